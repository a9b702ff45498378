package im.actor.core.entity;

/**
 * An image or video file on shared storage. Two images with the same path are equal, so a
 * selection outlives a rescan.
 */
public class GalleryImage {

    private final String path;

    public GalleryImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GalleryImage && path.equals(((GalleryImage) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
