/*
 * A ProgressBar forced into the platform's horizontal style at construction, with its maximum
 * fixed at 100 so that progress values read as percentages.
 */
package ph.talrolor.instasave.customview.progressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar for a progress from 0 to 100.
 */
public class HorizontalProgressView extends ProgressBar {

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
