/*
 * Stands in for the "media" authority with one in-memory SQLite table for all media kinds. Rows
 * are told apart by a media column taken from the URI's second path segment: for
 * .../external/images/media the segments are external, images, media, so the column gets "images".
 * Query and delete prepend that test to the caller's selection, so the caller must pass a
 * selection.
 */
package ph.talrolor.instasave;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The media store as the app's target platform (API 28) keeps it: rows named by their file path,
 * in the bucket of the file's folder. Robolectric's own refuses given file paths, as newer ones do.
 */
public class LegacyMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every new provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media TEXT, _data TEXT, title TEXT, mime_type TEXT,"
                + " date_added INTEGER, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString("_data"));
        values.put("media", uri.getPathSegments().get(1));
        // Strips only the last extension, so "mid.jpg" gets the title "mid".
        values.put("title", file.getName().replaceAll("\\.[^.]*$", ""));
        // The folder's name, for example "PInsta Image", becomes the bucket.
        values.put("bucket_display_name", file.getParentFile().getName());
        // The new row id is appended to the URI, so the returned URI names that row.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, "media = '" + uri.getPathSegments().get(1) + "' AND " + selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", "media = '" + uri.getPathSegments().get(1) + "' AND " + selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and always report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
