/*
 * Collects tile_1.jpg, tile_2.jpg and so on from MediaUtils.path, stopping at the first missing
 * number, and shows them in a grid with as many columns as CreateGridActivity cuts. The selection
 * lives in the static selectedPath, which is set to the first tile on create and changed through
 * onImageSelected. Share sends that file to the Instagram app if it is installed, and otherwise
 * opens its store page.
 */
package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ph.talrolor.instasave.R;

/**
 * Shows the tiles of the grid saved in MediaUtils.path, numbered in the order to post them, and
 * shares the selected tile to Instagram.
 */
public class GridShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this screen; the last value is kept until onCreate resets it.
     */
    static String selectedPath;

    /** Called by GridAdapter when a tile is tapped. */
    public static void onImageSelected(String path) {
        selectedPath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_share);
        List<String> tiles = new ArrayList<>();
        // A gap ends the list; e.g. with tiles 1 to 6 present, the loop stops at 7.
        for (int i = 1; new File(MediaUtils.path, "tile_" + i + ".jpg").exists(); i++) {
            tiles.add(new File(MediaUtils.path, "tile_" + i + ".jpg").getAbsolutePath());
        }
        // GridAdapter marks the first tile as selected until one is tapped.
        onImageSelected(tiles.isEmpty() ? null : tiles.get(0));
        RecyclerView grid = findViewById(R.id.rv_grid);
        grid.setLayoutManager(new GridLayoutManager(this, CreateGridActivity.COLUMNS));
        // The screen width in pixels is handed to GridAdapter.
        grid.setAdapter(new GridAdapter(this, tiles, getResources().getDisplayMetrics().widthPixels));
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnShare && selectedPath != null) {
            shareToInstagram();
        }
    }

    /** Sends the selected tile to Instagram, or opens Instagram's store page when it is missing. */
    void shareToInstagram() {
        // getLaunchIntentForPackage returns null when the package isn't installed or visible,
        // which leads to the store path below.
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // MediaUtils.getFileUri supplies the URI, and the read flag lets the receiving app
            // open it.
            share.putExtra(Intent.EXTRA_STREAM, MediaUtils.getFileUri(this, new File(selectedPath)));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Pinning the package sends the share straight to that app, with no chooser.
            share.setPackage("com.instagram.android");
            startActivity(share);
            return;
        }
        Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
    }
}
