/*
 * Walks shared storage depth first and turns each folder holding files with a listed extension
 * into a GalleryFolder, with its images newest first. The folders are then sorted by their cover's
 * modification time. Photos and videos are scanned separately into two ValueModels on the one
 * shared instance. Each getter rescans before returning its model, so subscribers get the fresh
 * list, and a result equal to the held one notifies no one.
 */
package im.actor.core.viewmodel.gallery;

import android.os.Environment;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.runtime.mvvm.ValueModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The albums on shared storage: each folder that holds image (or video) files is one album.
 * Hidden (dot) files and folders are left out.
 */
public class GalleryVM {

    private static final GalleryVM INSTANCE = new GalleryVM();

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return Long.compare(b.lastModified(), a.lastModified());
        }
    };

    private static final Comparator<GalleryFolder> NEWEST_COVER_FIRST = new Comparator<GalleryFolder>() {
        @Override
        public int compare(GalleryFolder a, GalleryFolder b) {
            return NEWEST_FIRST.compare(new File(a.getCoverPath()), new File(b.getCoverPath()));
        }
    };

    private final ValueModel<ArrayList<GalleryFolder>> imagesFolders = new ValueModel<>(new ArrayList<GalleryFolder>());
    private final ValueModel<ArrayList<GalleryFolder>> videosFolders = new ValueModel<>(new ArrayList<GalleryFolder>());

    public static GalleryVM getGalleryVM() {
        return INSTANCE;
    }

    /**
     * Scans shared storage again, so that each screen that binds sees the albums as they are now.
     */
    public ValueModel<ArrayList<GalleryFolder>> getGalleryImagesFolders() {
        // Scanning inside the getter means each call reads the disk. change compares the new list
        // with equals, so folders with equal ids, titles and image paths leave listeners silent.
        imagesFolders.change(scan(IMAGES));
        return imagesFolders;
    }

    public ValueModel<ArrayList<GalleryFolder>> getGalleryVideosFolders() {
        videosFolders.change(scan(VIDEOS));
        return videosFolders;
    }

    private static ArrayList<GalleryFolder> scan(List<String> extensions) {
        ArrayList<GalleryFolder> folders = new ArrayList<>();
        // Subfolders are added before their parents, but the final sort by cover time decides the
        // order.
        scan(Environment.getExternalStorageDirectory(), extensions, folders);
        Collections.sort(folders, NEWEST_COVER_FIRST);
        return folders;
    }

    private static void scan(File dir, List<String> extensions, ArrayList<GalleryFolder> folders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        ArrayList<File> media = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, extensions, folders);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                media.add(file);
            }
        }
        if (!media.isEmpty()) {
            Collections.sort(media, NEWEST_FIRST);
            ArrayList<GalleryImage> images = new ArrayList<>();
            for (File file : media) {
                images.add(new GalleryImage(file.getPath()));
            }
            // The id is the hash of the folder path, so one folder keeps the same id across
            // rescans.
            folders.add(new GalleryFolder(dir.getPath().hashCode(), dir.getName(), images));
        }
    }
}
