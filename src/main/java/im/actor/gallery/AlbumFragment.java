/*
 * Shows the images of one album in a three-column grid of square Fresco views and opens the image
 * viewer on a tap. The album id and title live in the fragment's arguments. onResume copies them
 * into fields and then binds to the activity's folder model, whose listener picks out the folder
 * with that id and hands its images to the adapter. One ImageViewFragment is created lazily and
 * re-pointed on later taps.
 */
package im.actor.gallery;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.runtime.mvvm.Value;
import im.actor.runtime.mvvm.ValueChangedListener;
import im.actor.sdk.util.Screen;

import java.io.File;
import java.util.ArrayList;

/**
 * The images of one album in a grid. Like ImageViewFragment it is re-pointed through setArgs and
 * re-reads its args on resume.
 */
public class AlbumFragment extends BaseGalleryFragment {

    private RecyclerView recyclerView;
    private ImagesAdapter adapter;
    private ImageViewFragment imageViewFragment;
    /**
     * A third of the screen width, read from system metrics when the fragment is built; it is both
     * the cell height and the decode size.
     */
    private int imageSize = Screen.getWidth() / 3;

    /**
     * Package-visible fields, filled in onResume from the arguments.
     */
    int albumId;
    String albumTitle;

    public static AlbumFragment getInstance(int albumId, String albumTitle) {
        AlbumFragment albumFragment = new AlbumFragment();
        // setArgs writes into the existing bundle, so the bundle must exist before the first call.
        albumFragment.setArguments(new Bundle());
        albumFragment.setArgs(albumId, albumTitle);
        return albumFragment;
    }

    public void setArgs(int albumId, String albumTitle) {
        Bundle args = getArguments();
        args.putInt("album_id", albumId);
        args.putString("album_title", albumTitle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so returning to this fragment reuses the grid and its
        // adapter.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(container.getContext());
            viewGroup = recyclerView;
            recyclerView.setBackgroundColor(Color.BLACK);
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 3));
            adapter = new ImagesAdapter();
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    @Override
    public void onResume() {
        // Read before super.onResume, which shows getTitle() in the action bar.
        albumId = getArguments().getInt("album_id");
        albumTitle = getArguments().getString("album_title");
        super.onResume();
        bind(getGalleryVM(), new ValueChangedListener<ArrayList<GalleryFolder>>() {
            @Override
            public void onChanged(ArrayList<GalleryFolder> val, Value<ArrayList<GalleryFolder>> valueModel) {
                // Folders are matched by id, the hash of the folder path; if none matches, the
                // grid keeps its previous images.
                for (GalleryFolder f : val) {
                    if (f.getId() == albumId) {
                        adapter.setImages(f.getImages());
                    }
                }
            }
        });
    }

    @Override
    String getTitle() {
        return albumTitle;
    }

    public class ImagesAdapter extends RecyclerView.Adapter<ImageHolder> {

        ArrayList<GalleryImage> images = new ArrayList<>();

        /**
         * The list is used as given, not copied.
         */
        public void setImages(ArrayList<GalleryImage> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleDraweeView view = new SimpleDraweeView(parent.getContext());
            // The width fills the column and the fixed height of a third of the screen makes each
            // cell square.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize));
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.bind(images.get(position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while a fragment animation runs are ignored.
                    if (!isOnTransition()) {
                        int position = getAdapterPosition();
                        int total = adapter.getItemCount();
                        // Tapping the third of four cells passes position 2 and total 4.
                        if (imageViewFragment == null) {
                            imageViewFragment = ImageViewFragment.getInstance(albumId, albumTitle, position, total);
                        } else {
                            imageViewFragment.setArgs(albumId, albumTitle, position, total);
                        }
                        ((GalleryActivity) getActivity()).showFragment(imageViewFragment, true, true);
                    }
                }
            });
        }

        public void bind(GalleryImage galleryImage) {
            // The image is decoded at the cell size rather than its full resolution, and the old
            // controller is passed so the view can reuse it when rebound.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(galleryImage.getPath())))
                    .setResizeOptions(new ResizeOptions(imageSize, imageSize))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(request)
                    .build();
            image.setController(controller);
        }
    }
}
