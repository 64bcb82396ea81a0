/*
 * download walks the items in order and picks the folder and URL by mediaType. It streams each
 * item into a file, registers the file with the media store and posts onSuccess. On an IOException
 * it deletes the partial file and posts onFailure instead. Every listener call goes through one
 * main-thread Handler, so progress, success and failure arrive in the order they were posted. Each
 * item's failure is reported on its own, and the loop then moves on to the next item.
 */
package ph.talrolor.instasave.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ph.talrolor.instasave.grid.MediaUtils;

/**
 * Saves media files into "PInsta Image" or "PInsta Video" under AppUtils.adFileName and adds them
 * to the media store. It works on the calling thread, which must not be the main one, and reports
 * to the listener on the main thread, since listeners update views.
 */
public class MediaDownloader {
    private final Context context;
    private final String fileName;
    private final DownloadListener listener;
    private final int requestId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onProgress(int requestId, int progress);

        void onSuccess(int requestId, String path);

        void onFailure(int requestId);
    }

    public MediaDownloader(Context context, String fileName, String extension, DownloadListener listener, int requestId) {
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
        this.requestId = requestId;
    }

    public void download(ArrayList<DownloadItem> items) {
        for (DownloadItem item : items) {
            boolean video = "video".equals(item.mediaType);
            File folder = new File(AppUtils.adFileName, video ? "PInsta Video" : "PInsta Image");
            final File file = new File(folder, fileName);
            try {
                // The result of mkdirs is not checked. A folder that can't be made surfaces later
                // as the FileOutputStream's IOException.
                folder.mkdirs();
                save(video ? item.videoUrl : item.imageUrl, file);
                // This runs only after save has returned, so a half-written file never reaches the
                // media store.
                addToMedia(context, file, video ? "video/*" : "image/*");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(requestId, file.getAbsolutePath());
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Removing the partial file means a failed item leaves nothing under its name.
                file.delete();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(requestId);
                    }
                });
            }
        }
    }

    /**
     * A media store that refuses the row (newer ones refuse a given file path) leaves the saved file
     * unlisted there, but saved all the same.
     */
    public static void addToMedia(Context context, File file, String type) {
        try {
            MediaUtils.addToMedia(context, file, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Copies the answer of url into file, reporting each new whole percent when the size is known. */
    private void save(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the item, so an error page is never saved as media.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length. In that case percent stays 0 until the
            // final 100.
            long total = connection.getContentLength();
            reportProgress(0);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // done is a long, so done * 100 can't overflow on large files. For example,
                    // with total 20000 and 8192-byte reads, percent goes 40, 81, then 100.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only increases are posted, so each whole percent is reported once rather
                    // than once per buffer.
                    if (percent > reported) {
                        reported = percent;
                        reportProgress(percent);
                    }
                }
                // Guarantees that 100 is posted once the stream ends, even when the length is
                // unknown or smaller than the data.
                if (reported < 100) {
                    reportProgress(100);
                }
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
    }

    private void reportProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(requestId, percent);
            }
        });
    }
}
