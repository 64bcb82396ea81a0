/*
 * Keeps two values in private shared preferences, a launch count and an answered flag, through a
 * static handle that initialize must set before launch, showFeedbackDialog or a button answer
 * runs. launch adds one to the count per call. showFeedbackDialog returns silently until the count
 * reaches three, and stops for good once Rate or Feedback sets the flag; Later leaves the flag
 * unset. The Builder collects colours, an app name and a mail address, and the built instance
 * reads them when the dialog is shown or answered.
 */
package ph.talrolor.instasave.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user, in the app's colours, to rate the app on the store or to send feedback by mail.
 * Launches are counted; the question comes from the third launch on, until the user has answered.
 */
public class FeedbackConfig {
    private static final String PREFS = "feedback";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_ANSWERED = "answered";
    private static final int FIRST_ASKING_LAUNCH = 3;
    /**
     * Static, so that every instance and the static answered() share one handle; it stays null
     * until initialize is called.
     */
    private static SharedPreferences prefs;

    private final Builder settings;

    private FeedbackConfig(Builder settings) {
        this.settings = settings;
    }

    public static void initialize(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void launch(Activity activity) {
        // A read-modify-write committed with apply(), which writes to disk in the background but
        // updates the in-memory value at once, so a following showFeedbackDialog sees the new
        // count.
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public void showFeedbackDialog(final Activity activity) {
        // e.g. counts 1 and 2 return here; from 3 on, the dialog shows on every call until it is
        // answered.
        if (prefs.getBoolean(KEY_ANSWERED, false) || prefs.getInt(KEY_LAUNCHES, 0) < FIRST_ASKING_LAUNCH) {
            return;
        }
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("Enjoying " + settings.appName + "?");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(settings.primaryColor);
        title.setPadding(padding, padding, padding, padding);
        TextView stars = new TextView(activity);
        stars.setText("\u2605\u2605\u2605\u2605\u2605");
        stars.setTextSize(28);
        stars.setGravity(Gravity.CENTER);
        stars.setTextColor(settings.iconColor);
        TextView message = new TextView(activity);
        message.setText("Rate us on the store, or tell us what we can do better.");
        message.setTextColor(settings.textColor);
        message.setPadding(padding, padding, padding, padding);
        content.addView(title);
        content.addView(stars);
        content.addView(message);

        // show() has to come before the getButton calls below, because the dialog's buttons exist
        // only once it is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Marked as answered before leaving, so the question never returns, even
                        // if the store cannot be opened.
                        answered();
                        String packageName = activity.getPackageName();
                        // The market scheme is tried first; when no app handles it, the store's
                        // web page for the same package opens instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answered();
                        // A mailto SENDTO limits the choice to mail apps; the subject is added as
                        // an extra.
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + settings.email));
                        mail.putExtra(Intent.EXTRA_SUBJECT, settings.appName + " feedback");
                        activity.startActivity(Intent.createChooser(mail, "Send feedback"));
                    }
                })
                .setNeutralButton("Later", null)
                .show();
        // Colours are applied after showing. A builder colour that was never set stays 0, which is
        // fully transparent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(settings.accentColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(settings.buttonColor);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(settings.buttonColor);
    }

    private static void answered() {
        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    /**
     * Plain setters that return the builder for chaining; nothing is validated. build passes the
     * builder itself, so later setter calls still change a FeedbackConfig that is already built.
     */
    public static class Builder {
        /**
         * The fields are package-private so that the outer class reads them directly.
         */
        int primaryColor;
        int accentColor;
        int textColor;
        int buttonColor;
        int iconColor;
        String appName;
        String email;

        public Builder setPrimaryColor(int color) {
            this.primaryColor = color;
            return this;
        }

        public Builder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setIconColor(int color) {
            this.iconColor = color;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public FeedbackConfig build() {
            return new FeedbackConfig(this);
        }
    }
}
