/*
 * Runs a three-page help walkthrough in a ViewFlipper that the user steps through with the next
 * button or by swiping, with three dot images and the button's background kept in step with the
 * shown page by updateIndicators. Leaving by back or by the last page's button records a "help
 * seen" flag in the default shared preferences and opens HomeActivity in place of this screen. The
 * swipe listener and the button both move the flipper and then call updateIndicators, so the
 * indicators only change through that method.
 */
package ph.talrolor.instasave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import ph.talrolor.instasave.util.AppUtils;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The editor is taken once in onCreate and reused for every write of the help-seen flag, so
     * both fields are null until onCreate has run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView firstDot, secondDot, thirdDot;
    Button nextButton;
    private ViewFlipper flipper;
    /**
     * Built while the activity is constructed, before any view exists; it only receives events
     * once onCreate forwards the flipper's touches to it.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new SwipeListener());
    /**
     * Holds this activity, set in onCreate, and serves as the context for loading slide animations
     * both here and in the inner swipe listener.
     */
    Context context;

    /**
     * Repaints the dots from the flipper's current child: index 0, 1 or 2 makes the matching dot
     * active and the other two inactive. Only index 2 swaps the next button to the done drawable,
     * and any other index leaves every view as it was.
     */
    void updateIndicators() {
        if (this.flipper.getDisplayedChild() == 0) {
            this.firstDot.setImageResource(R.drawable.dot_active);
            this.secondDot.setImageResource(R.drawable.dot_dactive);
            this.thirdDot.setImageResource(R.drawable.dot_dactive);
            this.nextButton.setBackgroundResource(R.drawable.helpnext_selector);
        } else if (this.flipper.getDisplayedChild() == 1) {
            this.firstDot.setImageResource(R.drawable.dot_dactive);
            this.secondDot.setImageResource(R.drawable.dot_active);
            this.thirdDot.setImageResource(R.drawable.dot_dactive);
            this.nextButton.setBackgroundResource(R.drawable.helpnext_selector);
        } else if (this.flipper.getDisplayedChild() == 2) {
            this.firstDot.setImageResource(R.drawable.dot_dactive);
            this.secondDot.setImageResource(R.drawable.dot_dactive);
            this.thirdDot.setImageResource(R.drawable.dot_active);
            this.nextButton.setBackgroundResource(R.drawable.btnhelpdone_selector);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is written only when not yet set, and commit writes it synchronously, so it is
        // stored before the activity finishes.
        if (!this.prefs.getBoolean("isHelpshowp", false)) {
            this.prefsEditor.putBoolean("isHelpshowp", true);
            this.prefsEditor.commit();
        }
        // Back never returns to the previous screen: it always starts HomeActivity and finishes
        // this one.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == this.nextButton) {
            // On the last page the button acts as done: after saving the flag it leaves through
            // onBackPressed instead of advancing.
            if (this.flipper.getDisplayedChild() == 2) {
                if (!this.prefs.getBoolean("isHelpshowp", false)) {
                    this.prefsEditor.putBoolean("isHelpshowp", true);
                    this.prefsEditor.commit();
                }
                onBackPressed();
                return;
            }
            // Animations are set before each showNext because the swipe-back path installs the
            // left-moving pair on the same flipper.
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_in_from_right));
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_out_to_right));
            this.flipper.showNext();
            updateIndicators();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.maybeShowInterstitial();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        this.context = this;
        this.flipper = findViewById(R.id.viewflipper);
        this.nextButton = findViewById(R.id.btnHelpState);
        this.nextButton.setOnClickListener(this);
        // The listener returns true so that the flipper consumes the whole touch sequence,
        // starting with the down event; without it the detector would not get the later move and
        // up events and no fling would be seen.
        this.flipper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                HelpActivity.this.gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        this.firstDot = findViewById(R.id.dot1);
        this.secondDot = findViewById(R.id.dot2);
        this.thirdDot = findViewById(R.id.dot3);
        // API 28 and lower show one image on the third page; newer versions show another.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            ((ImageView) findViewById(R.id.s3)).setImageResource(R.drawable.sl3);
        } else {
            ((ImageView) findViewById(R.id.s3)).setImageResource(R.drawable.h3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // swiping left shows the next page, swiping right the previous one
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Compares the start and end x of the fling: a positive diff means the finger moved left.
         * The try block logs any exception and reports the fling as not handled.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diff = e1.getX() - e2.getX();
                // Needs both more than 120 px of travel and more than 200 px/s horizontal speed;
                // for example, from x 500 to x 300 at 800 px/s gives a diff of 200 and moves
                // forward.
                if (diff > 120.0f && Math.abs(velocityX) > 200.0f) {
                    // On the last page a forward fling is still consumed but does nothing, so the
                    // flipper does not wrap around to the first page.
                    if (HelpActivity.this.flipper.getDisplayedChild() != 2) {
                        HelpActivity.this.flipper.setInAnimation(AnimationUtils.loadAnimation(HelpActivity.this.context, R.anim.slide_in_from_right));
                        HelpActivity.this.flipper.setOutAnimation(AnimationUtils.loadAnimation(HelpActivity.this.context, R.anim.slide_out_to_right));
                        HelpActivity.this.flipper.showNext();
                        HelpActivity.this.updateIndicators();
                    }
                    return true;
                } else if ((-diff) > 120.0f && Math.abs(velocityX) > 200.0f) {
                    if (HelpActivity.this.flipper.getDisplayedChild() != 0) {
                        HelpActivity.this.flipper.setInAnimation(AnimationUtils.loadAnimation(HelpActivity.this.context, R.anim.slide_in_from_left));
                        HelpActivity.this.flipper.setOutAnimation(AnimationUtils.loadAnimation(HelpActivity.this.context, R.anim.slide_out_to_left));
                        HelpActivity.this.flipper.showPrevious();
                        HelpActivity.this.updateIndicators();
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
