/*
 * Builds pages on demand for a ViewPager: each position becomes a new ImageView that Glide fills
 * from the path of the item at that position in AppUtils.listeners, and the page is removed again
 * when the pager lets it go. The count is read live from the list, so the pager must be told
 * whenever the list changes.
 */
package ph.talrolor.instasave.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import ph.talrolor.instasave.util.AppUtils;

/**
 * One page per saved image in AppUtils.listeners, showing the whole image.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Activity activity;

    public PreviewPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return AppUtils.listeners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        // fitCenter scales the whole image to fit the page without cropping, unlike the
        // centre-cropped thumbnails of RecentAdapter.
        Glide.with(activity).load(AppUtils.listeners.get(position).path).fitCenter().into(page);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object that instantiateItem returns is the page view itself, so an identity check is
        // enough.
        return view == object;
    }
}
