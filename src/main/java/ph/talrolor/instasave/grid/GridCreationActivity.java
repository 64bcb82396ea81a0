/*
 * Has no layout of its own: it opens the system content picker, passes the picked URI as the "uri"
 * extra to CreateGridActivity, and finishes in every case so that it never stays behind.
 */
package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick a picture from the gallery and hands it on to CreateGridActivity. Cancelling
 * the pick closes it.
 */
public class GridCreationActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the pick is already under way and its result
        // still arrives.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data skips the hand-off, but the activity still
        // finishes.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, CreateGridActivity.class).putExtra("uri", data.getData().toString()));
        }
        finish();
    }
}
