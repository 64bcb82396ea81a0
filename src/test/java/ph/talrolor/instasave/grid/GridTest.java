/*
 * Tests the grid maker: CreateGridActivity.cutTiles on its own, saving tiles reached from the
 * image preview and from the picker, and sharing one tile from GridShareActivity. Native graphics
 * mode gives real bitmap pixels, so positions() paints each pixel with its own coordinates and
 * assertTileAt can tell from a tile's top-left pixel where it was cut. setUp writes a 900 by 600
 * PNG of that picture into PInsta Image under fresh storage. saveGrid presses save and returns the
 * files of the single album folder that the save made.
 */
package ph.talrolor.instasave.grid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ph.talrolor.instasave.LegacyMediaStore;
import ph.talrolor.instasave.R;
import ph.talrolor.instasave.TestSupport;
import ph.talrolor.instasave.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.instasave.TestSupport.waitFor;

/**
 * The grid maker: cutting a picture into square tiles, from the image preview and the picker, and
 * sharing a tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
    private File picture;

    /** A picture whose every pixel says where it is: red is x / 4, green is y / 4. */
    private static Bitmap positions(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x / 4, y / 4, 0));
            }
        }
        return bitmap;
    }

    /**
     * The corner's red and green give the tile's origin to within one 4-pixel step, and the
     * tolerance of 1 allows for small changes from JPEG saving.
     */
    private static void assertTileAt(Bitmap tile, int size, int left, int top) {
        assertEquals(size, tile.getWidth());
        assertEquals(size, tile.getHeight());
        int corner = tile.getPixel(0, 0);
        assertEquals(left / 4, Color.red(corner), 1);
        assertEquals(top / 4, Color.green(corner), 1);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        picture = new File(AppUtils.adFileName + "/PInsta Image/wide.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            positions(900, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void cuttingTakesTheCentreInSquareTilesInReadingOrder() {
        // 900 by 600 cut 3 by 3 gives 200-pixel squares from the centre 600 by 600, so the columns
        // start at 150, 350 and 550; tile 5 is row 1, column 2, at 550, 200.
        List<Bitmap> wide = CreateGridActivity.cutTiles(positions(900, 600), 3, 3);
        assertEquals(9, wide.size());
        assertTileAt(wide.get(0), 200, 150, 0);
        assertTileAt(wide.get(5), 200, 550, 200);
        // 600 by 900 cut 3 by 1 gives one row of 200-pixel tiles centred on the height: (900 -
        // 200) / 2 = 350, and the third tile starts at x 400.
        List<Bitmap> tall = CreateGridActivity.cutTiles(positions(600, 900), 3, 1);
        assertEquals(3, tall.size());
        assertTileAt(tall.get(2), 200, 400, 350);
    }

    private File[] saveGrid(CreateGridActivity create) throws Exception {
        // The albums folder is new with each test's storage, so exactly one album folder means
        // this save made it.
        File albums = new File(AppUtils.adFileName, "9Grid Albums");
        create.findViewById(R.id.btnSave).performClick();
        // The share screen starting marks the save as done, so the tiles are read only after it.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(GridShareActivity.class, shadowOf(shadowOf(create).getNextStartedActivity()).getIntentClass());
        File[] grids = albums.listFiles();
        assertEquals(1, grids.length);
        return grids[0].listFiles();
    }

    @Test
    public void imagePreviewPictureCutThreeByTwoGivesSixTilesInTheMediaStore() throws Exception {
        LegacyMediaStore.install();
        Intent fromPreview = new Intent().putExtra("uri", picture.getAbsolutePath());
        CreateGridActivity create = Robolectric.buildActivity(CreateGridActivity.class, fromPreview).setup().get();
        RecyclerView choices = create.findViewById(R.id.rv_filters);
        // The second choice in the list is the 3 by 2 cut, and the preview keeps the picture's
        // 600-pixel height.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(600, MediaUtils.previewBitmap.getHeight());
        File[] tiles = saveGrid(create);
        assertEquals(6, tiles.length);
        // 3 by 2 on 900 by 600 gives 300-pixel tiles; tile_4 starts the second row at 0, 300, so
        // the files are numbered from 1 in reading order.
        Bitmap fourth = BitmapFactory.decodeFile(new File(tiles[0].getParentFile(), "tile_4.jpg").getPath());
        assertTileAt(fourth, 300, 0, 300);
        // All six tiles are found in the media store, with the album folder's name as their
        // bucket.
        assertEquals(6, create.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{tiles[0].getParentFile().getName()}, null).getCount());
    }

    @Test
    public void pickedPictureCutThreeByThreeGivesNineTilesAndCancelCloses() throws Exception {
        GridCreationActivity picker = Robolectric.buildActivity(GridCreationActivity.class).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a file URI from the picker starts CreateGridActivity with it, and the cut made
        // there gives nine 200-pixel tiles.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent create = shadowOf(picker).getNextStartedActivity();
        File[] tiles = saveGrid(Robolectric.buildActivity(CreateGridActivity.class, create).setup().get());
        assertEquals(9, tiles.length);
        assertEquals(200, BitmapFactory.decodeFile(tiles[0].getPath()).getWidth());

        GridCreationActivity cancelled = Robolectric.buildActivity(GridCreationActivity.class).setup().get();
        // A cancelled pick closes the picker without starting the grid screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void shareScreenNumbersTheTilesAndSendsTheTappedOneToInstagram() throws Exception {
        File[] tiles = saveGrid(Robolectric.buildActivity(CreateGridActivity.class, new Intent().putExtra("uri", picture.getAbsolutePath())).setup().get());
        // An Instagram launcher is registered as resolvable, so the share screen finds the app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, instagram);

        GridShareActivity share = Robolectric.buildActivity(GridShareActivity.class).setup().get();
        RecyclerView grid = share.findViewById(R.id.rv_grid);
        // Idling lets the grid bind its cells before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first cell is numbered 9, so the numbers count down from the tile count.
        assertEquals("9", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtNumber)).getText().toString());
        // Tapping the cell at position 2 and then share sends tile_3.jpg to the Instagram package.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cell).performClick();
        share.findViewById(R.id.btnShare).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("tile_3.jpg"));
    }
}
