/*
 * Full-screen pager over the images of one album, with a round checkbox that ticks or unticks the
 * image on screen. Album id, title, last position and total live in the arguments bundle. onResume
 * reads them and binds the folder model, and when the folder with the matching id arrives, its
 * images become the pager data and the stored position is selected. Page selection updates the
 * title, writes the position back to the arguments, reports the image through setSendCurrent and
 * syncs the checkbox. Each page is an ImageFragment keyed by its "position" argument and refreshed
 * in place when the data changes.
 */
package im.actor.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.runtime.mvvm.Value;
import im.actor.runtime.mvvm.ValueChangedListener;
import im.actor.sdk.util.Screen;
import im.actor.sdk.view.CircleAnimatedCheckBox;

import java.io.File;
import java.util.ArrayList;

public class ImageViewFragment extends BaseGalleryFragment {

    public static final int REQUEST_CODE_EFFECTS = 1;

    private CircleAnimatedCheckBox chb;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private ImagePagerAdapter adapter;

    int total;
    String albumTitle;
    int albumId = -1;
    /**
     * -1 means no page has been selected since the last resume; checkbox changes are ignored until
     * then.
     */
    int currentPosition = -1;

    int initPosition;

    ArrayList<GalleryImage> currentAlbum = new ArrayList<>();
    FrameLayout imageContainer;

    /**
     * Every value goes into the arguments bundle, which setArgs can later overwrite for reuse.
     */
    public static ImageViewFragment getInstance(int albumId, String albumTitle, int initPosition, int total) {
        ImageViewFragment imageViewFragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);
        args.putString("album_title", albumTitle);
        args.putInt("init_position", initPosition);
        args.putInt("total", total);
        imageViewFragment.setArguments(args);
        return imageViewFragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The views are built once; a reused instance returns the same container and keeps its
        // pager and adapter.
        if (pager == null) {
            imageContainer = new FrameLayout(getActivity());
            pager = new ViewPager(getActivity());
            viewGroup = pager;
            pager.setId(im.actor.sdk.R.id.pager);
            // Keeps two pages on each side of the current one alive, so short swipes do not reload
            // images.
            pager.setOffscreenPageLimit(2);
            adapter = new ImagePagerAdapter(getFragmentManager());
            pager.setAdapter(adapter);

            chb = new CircleAnimatedCheckBox(getActivity());
            chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignores checkbox changes made before any page is selected.
                    if (currentPosition != -1) {
                        setSelected(currentAlbum.get(currentPosition), isChecked);
                    }
                }
            });
            listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setTitle(formTitle(position));
                    // Writing the position back lets a later onResume reopen the same page.
                    getArguments().putInt("init_position", position);
                    GalleryImage image = currentAlbum.get(position);
                    setSendCurrent(image);
                    currentPosition = position;
                    chb.setChecked(isSelected(image));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            pager.addOnPageChangeListener(listener);
            imageContainer.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int size = Screen.dp(56);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            int m = Screen.dp(20);
            params.setMargins(0, m, m, 0);
            imageContainer.addView(chb, params);
        }
        return imageContainer;
    }

    @Override
    public void onResume() {
        // Arguments are re-read on every resume, because setArgs may have pointed this instance at
        // another album while it was off screen.
        currentPosition = -1;
        albumId = getArguments().getInt("album_id");
        albumTitle = getArguments().getString("album_title");
        initPosition = getArguments().getInt("init_position");
        total = getArguments().getInt("total");
        super.onResume();
        bind(getGalleryVM(), new ValueChangedListener<ArrayList<GalleryFolder>>() {
            @Override
            public void onChanged(ArrayList<GalleryFolder> val, Value<ArrayList<GalleryFolder>> valueModel) {
                // Only the folder with the matching id is used; if none matches, the previous
                // album and page stay as they were.
                for (GalleryFolder f : val) {
                    if (f.getId() == albumId) {
                        currentAlbum = f.getImages();
                        adapter.notifyDataSetChanged();
                        // ViewPager does not fire onPageSelected when the item is already current,
                        // so the next line calls it directly. The last viewed position is re-read
                        // from the args and kept below the album size, which may have shrunk.
                        initPosition = Math.min(getArguments().getInt("init_position"), currentAlbum.size() - 1);
                        // For example, init_position 5 with an album of 3 images gives min(5, 2) =
                        // 2, the last page.
                        pager.setCurrentItem(initPosition, false);
                        listener.onPageSelected(initPosition);
                    }
                }

            }
        });
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return currentAlbum.size();
        }

        /**
         * Copies the current path for the fragment's stored position into its arguments and
         * redraws it, or blanks it when that position is past the end of the album. Returning its
         * own index keeps the existing page fragment in its slot.
         */
        @Override
        public int getItemPosition(Object object) {
            final ImageFragment fragment = (ImageFragment) object;
            int position = fragment.getArguments().getInt("position", -1);
            if (position >= 0 && currentAlbum.size() > position) {
                fragment.getArguments().putString("path", currentAlbum.get(position).getPath());
                fragment.update();
            } else {
                fragment.hide();
            }
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            // New pages get no edited path, so update falls back to "path".
            return ImageFragment.getInstance(currentAlbum.get(position).getPath(), null, position);
        }
    }

    public static class ImageFragment extends Fragment {
        private SimpleDraweeView image;

        /**
         * "position" ties the page to an album index, which getItemPosition uses to refresh it
         * later.
         */
        public static ImageFragment getInstance(String path, String pathEdited, int position) {
            ImageFragment imageFragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("path", path);
            args.putString("pathEdited", pathEdited);
            args.putInt("position", position);
            imageFragment.setArguments(args);
            return imageFragment;
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            image = new SimpleDraweeView(getActivity());
            GenericDraweeHierarchy hierarchy = image.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            hierarchy.setFadeDuration(100);
            return image;
        }

        @Override
        public void onResume() {
            super.onResume();
            update();
        }

        /**
         * Clearing the URI on destroy detaches the image from the view.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            image.setImageURI(null);
        }

        /**
         * Before onCreateView there is no view, so nothing happens; onResume calls this again once
         * it exists. Bundle.getString returns the "path" default when "pathEdited" is absent or
         * null. The image is decoded at screen size.
         */
        public void update() {
            if (image != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(getArguments().getString("pathEdited", getArguments().getString("path")))))
                        .setResizeOptions(new ResizeOptions(Screen.getWidth(), Screen.getHeight()))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(request)
                        .build();
                this.image.setController(controller);
            }
        }

        /**
         * Blanks the page for a position the current album no longer has.
         */
        public void hide() {
            image.setImageURI(null);
        }
    }

    /**
     * Overwrites the existing bundle in place; the new values take effect at the next onResume.
     */
    public void setArgs(int albumId, String albumTitle, int initPosition, int total) {
        Bundle args = getArguments();
        args.putInt("album_id", albumId);
        args.putString("album_title", albumTitle);
        args.putInt("init_position", initPosition);
        args.putInt("total", total);
    }

    @Override
    String getTitle() {
        return formTitle(initPosition);
    }

    /**
     * For example, album "Camera", index 0, total 12 gives "Camera: 1 of 12".
     */
    private String formTitle(int current) {
        return "{album}: {current} of {total}".replace("{album}", albumTitle).replace("{current}", "" + (current + 1)).replace("{total}", "" + total);
    }
}
