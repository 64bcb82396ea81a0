/*
 * Loads one picture into MediaUtils.bitmap, which both the preview and the save task read, and
 * finishes at once if the picture can't be decoded. Each grid choice sets the row count and crops
 * a preview to the largest centred block of square tiles. Saving runs a background task that cuts
 * the same block into tiles, writes them as numbered JPEGs, passes each file to
 * MediaDownloader.addToMedia, and stores the folder in MediaUtils.path before opening
 * GridShareActivity, which reads that path.
 */
package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.MediaDownloader;

/**
 * Shows the picture of extra "uri" (a content URI from the picker, or a file path from the image
 * preview) cut to the chosen grid of three columns and one to three rows. Saving writes the square
 * tiles under "9Grid Albums" and opens GridShareActivity on them.
 */
public class CreateGridActivity extends AppCompatActivity implements View.OnClickListener {
    static final int COLUMNS = 3;
    /**
     * One preview resource per choice; a choice's index in this array is its row count minus one,
     * which onFilterSelected relies on.
     */
    private static final String[] CHOICES = {
            "android.resource://ph.talrolor.instasave/drawable/grid_3x1",
            "android.resource://ph.talrolor.instasave/drawable/grid_3x2",
            "android.resource://ph.talrolor.instasave/drawable/grid_3x3"};
    int rows = 3;
    ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_grid);
        // A missing extra or an unreadable picture leaves null here, which is handled just below.
        MediaUtils.bitmap = loadPicture(getIntent().getStringExtra("uri"));
        if (MediaUtils.bitmap == null) {
            Toast.makeText(this, "This picture can't be opened!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        preview = findViewById(R.id.imgPreview);
        RecyclerView choices = findViewById(R.id.rv_filters);
        choices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        choices.setAdapter(new FilterAdapter(this, CHOICES));
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // Starts on the last choice, 3x3, matching the initial value of rows.
        onFilterSelected(CHOICES.length - 1);
    }

    private Bitmap loadPicture(String uri) {
        if (uri == null) {
            return null;
        }
        // Strings without a scheme are taken as file paths; anything else is opened through the
        // content resolver.
        if (!uri.contains("://")) {
            return BitmapFactory.decodeFile(uri);
        }
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Picks the grid of the tapped choice: position 0 is 3x1, 1 is 3x2, 2 is 3x3. */
    public void onFilterSelected(int position) {
        // e.g. position 1 gives two rows, a 3 by 2 grid.
        rows = position + 1;
        MediaUtils.previewBitmap = cropToGrid(MediaUtils.bitmap, COLUMNS, rows);
        preview.setImageBitmap(MediaUtils.previewBitmap);
    }

    /** The centre of the picture that the largest columns by rows square tiles cover. */
    static Bitmap cropToGrid(Bitmap picture, int columns, int rows) {
        // The tile side is the smaller of width over columns and height over rows, in integer
        // division; e.g. 1000 by 900 with 3 by 2 gives min(333, 450) = 333, which crops 999 by 666
        // from x 0, y 117.
        int tile = Math.min(picture.getWidth() / columns, picture.getHeight() / rows);
        return Bitmap.createBitmap(picture, (picture.getWidth() - tile * columns) / 2,
                (picture.getHeight() - tile * rows) / 2, tile * columns, tile * rows);
    }

    /**
     * Cuts the centre of the picture into columns by rows square tiles, in reading order: the top
     * left tile first, the bottom right one last.
     */
    static List<Bitmap> cutTiles(Bitmap picture, int columns, int rows) {
        Bitmap grid = cropToGrid(picture, columns, rows);
        // The crop is an exact multiple of the tile side, so dividing its width by columns
        // recovers the side with no remainder.
        int tile = grid.getWidth() / columns;
        List<Bitmap> tiles = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Row-major order; e.g. with 3 columns, the first tile of the second row is index
                // 3 and is saved as tile_4.
                tiles.add(Bitmap.createBitmap(grid, column * tile, row * tile, tile, tile));
            }
        }
        return tiles;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            // Runs off the main thread; each tap starts another task, which writes to another
            // folder.
            new SaveTilesTask().execute();
        } else if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /** Writes the tiles into a new folder of "9Grid Albums", which MediaUtils.path then names. */
    class SaveTilesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied when the task is created, so a later grid choice does not change the rows being
         * saved.
         */
        final int gridRows = rows;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The current time in the folder name gives each save its own folder.
            File folder = new File(AppUtils.adFileName + "/9Grid Albums", "Grid_" + System.currentTimeMillis());
            folder.mkdirs();
            List<Bitmap> tiles = cutTiles(MediaUtils.bitmap, COLUMNS, gridRows);
            for (int i = 0; i < tiles.size(); i++) {
                // Numbered from 1 in reading order; GridShareActivity looks the tiles up by these
                // names until one is missing.
                File file = new File(folder, "tile_" + (i + 1) + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    tiles.get(i).compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Stops at the first failed write, leaving the earlier tiles on disk and
                    // MediaUtils.path unchanged.
                    return false;
                }
                MediaDownloader.addToMedia(CreateGridActivity.this, file, "image/*");
            }
            // Set only after every tile has been written, so GridShareActivity sees a complete
            // folder.
            MediaUtils.path = folder.getAbsolutePath();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the main thread, so starting an activity or showing a toast is allowed here.
            if (saved) {
                startActivity(new Intent(CreateGridActivity.this, GridShareActivity.class));
            } else {
                Toast.makeText(CreateGridActivity.this, "The grid could not be saved!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
