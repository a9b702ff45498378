/*
 * Checks the storage scan against files created under Robolectric's external storage directory
 * with set modification times. Folders are read by subscribing and then unsubscribing at once. One
 * test covers grouping, ordering, the skipping of hidden and foreign files, and stable ids across
 * rescans. The other checks that the video and photo scans stay apart.
 */
package im.actor.core.viewmodel.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.runtime.mvvm.Value;
import im.actor.runtime.mvvm.ValueChangedListener;
import im.actor.runtime.mvvm.ValueModel;

@RunWith(RobolectricTestRunner.class)
public class GalleryVMTest {

    private static File write(String path, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * subscribe delivers the current value at once; unsubscribing right away keeps the shared
     * singleton's models free of test listeners.
     */
    private static ArrayList<GalleryFolder> folders(ValueModel<ArrayList<GalleryFolder>> model) {
        final ArrayList<GalleryFolder> folders = new ArrayList<>();
        ValueChangedListener<ArrayList<GalleryFolder>> listener = new ValueChangedListener<ArrayList<GalleryFolder>>() {
            @Override
            public void onChanged(ArrayList<GalleryFolder> val, Value<ArrayList<GalleryFolder>> valueModel) {
                folders.addAll(val);
            }
        };
        model.subscribe(listener);
        model.unsubscribe(listener);
        return folders;
    }

    private static List<String> names(GalleryFolder folder) {
        ArrayList<String> names = new ArrayList<>();
        for (GalleryImage image : folder.getImages()) {
            names.add(new File(image.getPath()).getName());
        }
        return names;
    }

    @Test
    public void groupsEachFolderOfImagesNewestFirst() throws IOException {
        write("DCIM/Camera/a.jpg", 1000);
        File newest = write("DCIM/Camera/b.JPG", 3000);
        write("DCIM/Camera/c.png", 2000);
        // The txt, mp4 and dot-named files have the newest times, so any of them leaking in would
        // change the order.
        write("DCIM/Camera/notes.txt", 9000);
        write("DCIM/Camera/clip.mp4", 9000);
        write("DCIM/Camera/.hidden.jpg", 9000);
        write("DCIM/Camera/Edited/d.gif", 500);
        // The dot folder is skipped whole, its jpg included.
        write("DCIM/.thumbnails/e.jpg", 9000);
        write("Pictures/f.webp", 4000);

        ArrayList<GalleryFolder> folders = folders(GalleryVM.getGalleryVM().getGalleryImagesFolders());
        // Pictures (cover at 4000), Camera (cover b.JPG at 3000), Edited (500); DCIM itself holds
        // no image and makes no album.
        assertEquals(3, folders.size());
        assertEquals("Pictures", folders.get(0).getTitle());
        GalleryFolder camera = folders.get(1);
        assertEquals("Camera", camera.getTitle());
        assertEquals(3, camera.getCount());
        assertEquals(Arrays.asList("b.JPG", "c.png", "a.jpg"), names(camera));
        assertEquals(newest.getPath(), camera.getCoverPath());
        assertEquals("Edited", folders.get(2).getTitle());
        // Ids come from folder paths, so Camera and its subfolder differ.
        assertNotEquals(camera.getId(), folders.get(2).getId());

        // The older file lands last in Camera, and the id stays the same because the path is
        // unchanged.
        write("DCIM/Camera/g.jpg", 100);
        GalleryFolder rescanned = folders(GalleryVM.getGalleryVM().getGalleryImagesFolders()).get(1);
        assertEquals(camera.getId(), rescanned.getId());
        assertEquals(4, rescanned.getCount());
    }

    @Test
    public void listsVideosApartFromPhotos() throws IOException {
        write("DCIM/Camera/a.jpg", 1000);
        write("DCIM/Camera/b.mp4", 2000);
        write("Movies/c.3gp", 1000);

        ArrayList<GalleryFolder> videos = folders(GalleryVM.getGalleryVM().getGalleryVideosFolders());
        // Camera's cover b.mp4 at 2000 sorts before the Movies cover c.3gp at 1000.
        assertEquals(2, videos.size());
        assertEquals(Arrays.asList("b.mp4"), names(videos.get(0)));
        assertEquals(Arrays.asList("c.3gp"), names(videos.get(1)));
        // The jpg in Camera appears only in the photo scan.
        assertEquals(Arrays.asList("a.jpg"), names(folders(GalleryVM.getGalleryVM().getGalleryImagesFolders()).get(0)));
    }
}
