/*
 * Shows the folders of the activity's current mode as a two-column grid of album cells, each with
 * a cover and a "title | count" caption. The adapter's list is replaced each time the bound folder
 * model changes. Tapping a cell opens the album screen with that folder's id and title, reusing
 * one AlbumFragment instance, and shows it animated and on the back stack through the activity.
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
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import im.actor.core.entity.GalleryFolder;
import im.actor.runtime.mvvm.Value;
import im.actor.runtime.mvvm.ValueChangedListener;
import im.actor.sdk.util.Screen;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends BaseGalleryFragment {

    private AlbumFragment albumFragment;
    private RecyclerView recyclerView;
    /**
     * A third of the screen height per row, so about three rows of albums fit at once.
     */
    private int folderHeight = Screen.getHeight() / 3;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view and its binding are built once per fragment instance, and later calls return
        // the same RecyclerView, for example after this grid comes back from the back stack.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(container.getContext());
            // Also stored in the base class field viewGroup.
            viewGroup = recyclerView;
            recyclerView.setBackgroundColor(Color.BLACK);
            final GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            final AlbumsAdapter adapter = new AlbumsAdapter();
            recyclerView.setAdapter(adapter);

            // Each new folder list replaces the adapter's data in full.
            bind(getGalleryVM(), new ValueChangedListener<ArrayList<GalleryFolder>>() {
                @Override
                public void onChanged(final ArrayList<GalleryFolder> val, Value<ArrayList<GalleryFolder>> valueModel) {
                    adapter.setFolders(val);
                }
            });
        }
        return recyclerView;
    }

    @Override
    String getTitle() {
        return getString(im.actor.sdk.R.string.chat_attach_gallery);
    }

    public class AlbumsAdapter extends RecyclerView.Adapter<AlbumHolder> {

        ArrayList<GalleryFolder> folders = new ArrayList<>();

        /**
         * Keeps the given list itself and redraws every cell.
         */
        public void setFolders(ArrayList<GalleryFolder> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(im.actor.cloud.R.layout.gallery_album_item, parent);
            view.getLayoutParams().height = folderHeight;
            return new AlbumHolder(view);
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            holder.bind(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }


    public class AlbumHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView title;
        /**
         * A quarter of the screen width, used as the square decode size for the cover.
         */
        private int size;
        private int albumId;
        private String albumTitle;

        public AlbumHolder(View itemView) {
            super(itemView);
            size = Screen.getWidth() / 4;
            image = itemView.findViewById(im.actor.club.R.id.image);
            title = itemView.findViewById(im.actor.club.R.id.title);
            // The listener reads albumId and albumTitle at click time, so a recycled cell opens
            // whichever folder bind gave it last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOnTransition()) {
                        // One album screen is created and then reused; later taps only rewrite its
                        // arguments.
                        if (albumFragment == null) {
                            albumFragment = AlbumFragment.getInstance(albumId, albumTitle);
                        } else {
                            albumFragment.setArgs(albumId, albumTitle);
                        }
                        ((GalleryActivity) getActivity()).showFragment(albumFragment, true, true);
                    }
                }
            });
        }

        public void bind(GalleryFolder folder) {
            albumId = folder.getId();
            albumTitle = folder.getTitle();
            // Without a cover path, the image is cleared, so a recycled cell keeps no old cover.
            if (folder.getCoverPath() != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(folder.getCoverPath())))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(request)
                        .build();
                image.setController(controller);
            } else {
                image.setController(null);
            }
            // Caption shape, for example "Camera | 42".
            title.setText(folder.getTitle() + " | " + folder.getCount());
        }
    }
}
