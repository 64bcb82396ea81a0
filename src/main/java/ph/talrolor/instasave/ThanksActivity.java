/*
 * Shows the thanks layout and ends this screen with finish() when the btnClose view is tapped;
 * nothing else is read or kept.
 */
package ph.talrolor.instasave;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown on leaving the home screen: a thank-you and a button that closes the app.
 */
public class ThanksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with id btnClose, or findViewById returns null and the
        // next line throws.
        setContentView(R.layout.activity_thanks);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
