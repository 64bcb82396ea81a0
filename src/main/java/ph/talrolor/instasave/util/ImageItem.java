/*
 * A plain holder. GalleryTest builds these with an absolute file path and shows name as the
 * preview's title.
 */
package ph.talrolor.instasave.util;

/**
 * A saved image: its media-store id, its file path and its name.
 */
public class ImageItem {
    public String id;
    public String path;
    public String name;

    public ImageItem(String id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }
}
