/*
 * Holds one album: an id, a title and its images in the order given, with the first image as its
 * cover. Equality compares all three. The hash uses only the id, which equal folders always share.
 */
package im.actor.core.entity;

import java.util.ArrayList;

/**
 * A folder of images (or videos), newest first; the newest is its cover.
 */
public class GalleryFolder {

    private final int id;
    private final String title;
    private final ArrayList<GalleryImage> images;

    public GalleryFolder(int id, String title, ArrayList<GalleryImage> images) {
        this.id = id;
        this.title = title;
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Needs at least one image, since an empty list throws here.
     */
    public String getCoverPath() {
        return images.get(0).getPath();
    }

    public int getCount() {
        return images.size();
    }

    public ArrayList<GalleryImage> getImages() {
        return images;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GalleryFolder)) {
            return false;
        }
        GalleryFolder folder = (GalleryFolder) o;
        return id == folder.id && title.equals(folder.title) && images.equals(folder.images);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
