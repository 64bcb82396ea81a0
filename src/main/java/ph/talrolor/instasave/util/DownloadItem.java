/*
 * A plain holder filled once by the constructor, whose parameters come in the same order as the
 * fields. MediaDownloader treats only the exact mediaType "video" as a video; anything else, null
 * included, is handled as an image.
 */
package ph.talrolor.instasave.util;

/**
 * One media file of a post to download. An image is fetched from imageUrl, a video from videoUrl.
 */
public class DownloadItem {
    public String caption;
    public String owner;
    public String mediaId;
    public String imageUrl;
    public String mediaType;
    public String videoUrl;
    public String pageUrl;

    public DownloadItem(String caption, String owner, String mediaId, String imageUrl, String mediaType, String videoUrl, String pageUrl) {
        this.caption = caption;
        this.owner = owner;
        this.mediaId = mediaId;
        this.imageUrl = imageUrl;
        this.mediaType = mediaType;
        this.videoUrl = videoUrl;
        this.pageUrl = pageUrl;
    }
}
