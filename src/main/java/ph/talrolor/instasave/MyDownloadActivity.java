/*
 * Hosts the downloads screen: a two-tab pager of image and video fragments with a tab strip, and a
 * back button that returns to HomeActivity. TabPagerAdapter keeps one fragment per tab, first
 * reusing fragments the fragment manager already holds, found by reflection, and otherwise
 * creating each on first request. onCreate also stores the instance in a static field, opens the
 * feedback component and, 1.4 s later, shows its dialog if the screen is still open.
 */
package ph.talrolor.instasave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import ph.talrolor.instasave.customview.CustomViewPager;
import ph.talrolor.instasave.customview.PagerSlidingTabStrip;
import ph.talrolor.instasave.feedback.FeedbackConfig;
import ph.talrolor.instasave.gallery.ImageFragment;
import ph.talrolor.instasave.gallery.VideoFragment;
import ph.talrolor.instasave.util.AppUtils;

public class MyDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and returned by getContext, so that call gives null until an instance has
     * been created.
     */
    public static MyDownloadActivity instance;
    /**
     * Both listener fields are static and set through the instance setters, so they stay shared
     * across instances.
     */
    protected static DownloadListener downloadListener;
    protected static StatusListener statusListener;
    Button backButton;
    private TabPagerAdapter pagerAdapter;
    /**
     * Tab order for the pager: images at position 0, videos at 1.
     */
    private TabType[] tabTypes = new TabType[]{TabType.IMAGES, TabType.VIDEOS};
    private CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    Handler handler = new Handler();

    public interface DownloadListener {
    }

    public interface StatusListener {
    }

    /**
     * Each tab keeps a display label; toString returns it, and getPageTitle upper-cases it.
     */
    public enum TabType {
        IMAGES("Images"),
        VIDEOS("Videos");

        private final String label;

        private TabType(String label) {
            this.label = label;
        }

        public String toString() {
            return this.label;
        }
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private static final Field activeFragmentsField;

        static {
            // Looks up the "mActive" field of the named fragment manager class once per class
            // load; if the lookup throws, the field stays null.
            Field f = null;
            try {
                f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
                f.setAccessible(true);
            } catch (Exception e) {
            }
            activeFragmentsField = f;
        }

        TabType[] tabs;
        Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fm, TabType[] tabs) {
            super(fm);
            this.tabs = tabs;
            this.fragments = new Fragment[tabs.length];
            try {
                // Reads the manager's active fragments so that existing image or video fragments
                // are placed back in their tab slots rather than created again. Any failure here,
                // including a null field, is swallowed, and every slot stays empty for getItem to
                // fill.
                ArrayList<Fragment> activeFragments = (ArrayList) activeFragmentsField.get(fm);
                if (activeFragments != null) {
                    Iterator it = activeFragments.iterator();
                    while (it.hasNext()) {
                        Fragment fragment = (Fragment) it.next();
                        // Only ImageFragment and VideoFragment instances are mapped; any other
                        // active fragment is skipped.
                        TabType tabType = fragment instanceof ImageFragment ? TabType.IMAGES : fragment instanceof VideoFragment ? TabType.VIDEOS : null;
                        if (tabType != null) {
                            assignFragment(tabType, fragment);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Puts the fragment in the slot of the first tab with that type; a type not in the tab
         * array is ignored.
         */
        private void assignFragment(TabType tabType, Fragment fragment) {
            for (int i = 0; i < this.tabs.length; i++) {
                if (this.tabs[i] == tabType) {
                    this.fragments[i] = fragment;
                    return;
                }
            }
        }

        public int getCount() {
            return this.fragments.length;
        }

        /**
         * Creates a slot's fragment only the first time it is asked for and returns the same
         * instance on later calls.
         */
        public Fragment getItem(int position) {
            if (this.fragments[position] == null) {
                switch (this.tabs[position]) {
                    case IMAGES:
                        this.fragments[position] = ImageFragment.newInstance();
                        break;
                    case VIDEOS:
                        this.fragments[position] = VideoFragment.newInstance();
                        break;
                }
            }
            return this.fragments[position];
        }

        /**
         * For example, IMAGES has the label "Images", so its title is "IMAGES".
         */
        public CharSequence getPageTitle(int position) {
            return this.tabs[position].toString().toUpperCase();
        }
    }

    /**
     * Accent and button colors come from colorPrimary, while the primary, text and icon colors
     * come from colorPrimaryDark.
     */
    private FeedbackConfig buildFeedbackConfig() {
        int accentColor = getResources().getColor(R.color.colorPrimary);
        int primaryColor = getResources().getColor(R.color.colorPrimaryDark);
        return new FeedbackConfig.Builder().setPrimaryColor(primaryColor).setAccentColor(accentColor).setTextColor(primaryColor).setButtonColor(accentColor).setAppName(getResources().getString(R.string.app_name)).setIconColor(primaryColor).setEmail("contact@developer.example").build();
    }

    public static Context getContext() {
        return instance;
    }

    void initViews() {
        this.viewPager = findViewById(R.id.main_vp);
        this.tabStrip = findViewById(R.id.tabs);
        this.tabStrip.setTypeface(Typeface.createFromAsset(getAssets(), "font/ada.otf"), Typeface.BOLD);
        // The adapter is built with the support fragment manager, which it scans for existing
        // fragments; it is attached to the pager before the tab strip binds to that pager.
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.tabTypes);
        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabStrip.setViewPager(this.viewPager);
        this.viewPager.setCurrentItem(0);
    }

    public void setStatusListener(StatusListener callback) {
        statusListener = callback;
    }

    public void setDownloadListener(DownloadListener callback) {
        downloadListener = callback;
    }

    /**
     * Back always opens HomeActivity and finishes this screen instead of returning to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    public void onClick(View v) {
        if (v == this.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        instance = this;
        AppUtils.initInterstitial(getApplicationContext());
        AppUtils.maybeShowInterstitial();
        initViews();
        // The feedback component is started right away, and its dialog is shown 1400 ms later only
        // if the activity is not finishing by then.
        buildFeedbackConfig().launch(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MyDownloadActivity.this.isFinishing()) {
                    MyDownloadActivity.this.buildFeedbackConfig().showFeedbackDialog(MyDownloadActivity.this);
                }
            }
        }, 1400);
    }
}
