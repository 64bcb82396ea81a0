/*
 * Behaves exactly as a plain ViewPager; only the constructor used for XML inflation is defined.
 */
package ph.talrolor.instasave.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image preview.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
