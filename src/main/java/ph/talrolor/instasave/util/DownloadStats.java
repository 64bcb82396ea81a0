package ph.talrolor.instasave.util;

/**
 * Held by VideoPreviewActivity; it keeps nothing yet.
 */
public class DownloadStats {
}
