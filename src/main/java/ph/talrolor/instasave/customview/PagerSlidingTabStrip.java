/*
 * Builds a row of equal-width text tabs inside a horizontal scroll view, one per page title of a
 * pager's adapter. Tab taps drive the pager, and a page-change listener added to the pager
 * recolours the tabs, so the two stay in step both ways. setViewPager needs the pager's adapter to
 * be set already. The chosen typeface is stored, so tabs built later use it too.
 */
package ph.talrolor.instasave.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ph.talrolor.instasave.R;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab shows its page, and the tab of
 * the current page is marked.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private Typeface typeface;
    private int typefaceStyle;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the single child to the viewport, so the weighted tabs share the full width
        // when they fit.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        // Tabs already built are restyled here; tabs built later pick up the stored fields.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, style);
        }
    }

    public void setViewPager(final ViewPager pager) {
        // Clears the tabs of an earlier call, so the titles are not doubled.
        tabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied to a final local so that each click listener captures its own tab's index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly; e.g. three tabs each get a third.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Marks the current page at once, since onPageSelected fires only on later changes.
        markTab(pager.getCurrentItem());
    }

    private void markTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Exactly one tab is selected and coloured; a position outside the range leaves every
            // tab transparent.
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? getResources().getColor(R.color.colorPrimaryDark) : Color.TRANSPARENT);
        }
    }
}
