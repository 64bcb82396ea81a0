package ph.talrolor.instasave.util;

/**
 * A saved video: its file path and its name.
 */
public class VideoItem {
    /**
     * The full path of the file; GalleryTest builds it from AppUtils.adFileName.
     */
    public String filePath;
    public String fileName;

    public VideoItem(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }
}
