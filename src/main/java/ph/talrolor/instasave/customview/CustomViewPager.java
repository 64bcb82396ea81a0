/*
 * A ViewPager that changes nothing; the two-argument constructor lets layouts inflate it from XML.
 */
package ph.talrolor.instasave.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the My Downloads tabs.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
