/*
 * Hosts three sticker tabs, a local one plus "Sticker" and "Gif", in a ViewPager with a scrolling
 * title strip above it. loadTabs fills two parallel lists, titles in mDataList and fragments in
 * mFragments, with matching indexes. setupPager wraps those lists in a StickerPagerAdapter, builds
 * the title strip through setupTabs and binds the strip to the pager. onCreate calls bindViews
 * first because setupPager needs the pager and indicator views, then refresh, then setupPager a
 * second time, so the screen opens on the "Sticker" page at index 1.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.PagerIndicatorBinder;
import com.zentelin.keyboard.iphonekeyboard.listener.ActionListener;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;

import java.util.ArrayList;
import java.util.List;

import app.diy.StickerHomeFragment;
import app.diy.StickerHomeFragment2;
import app.diy.LocalStickerFragment;

import app.util.ActivityTracker;

import app.guide.CommonNavigator;
import app.guide.LinePagerIndicator;
import app.guide.ColorTransitionTitleView;

public class IPhoneStickerHomeActivity extends AppCompatActivity implements ActionListener {
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static IPhoneStickerHomeActivity instance;
    public boolean fromKeyboard = false;
    /**
     * Created once and reused across calls to loadTabs, unlike the other two tab fragments, which
     * are rebuilt each time.
     */
    public LocalStickerFragment ConfigFragment;
    public List<Fragment> mFragments = new ArrayList<>();
    public List<String> mDataList = new ArrayList<>();
    public IPhoneMagicIndicator indicator;
    public CommonNavigator navigator;
    public StickerPagerAdapter pagerAdapter;
    public Typeface typeface;
    public ViewPager viewPager;
    /**
     * Static and shared across instances; onCreate resets it, and onBackPressed checks it to keep
     * the screen open while it is true.
     */
    public static boolean downloading = false;

    class AddStickerClickListener implements View.OnClickListener {
        AddStickerClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Opens IPhoneGalleryStickerActivity from the add-personal-stickers row.
            startActivity(new Intent(IPhoneStickerHomeActivity.this, IPhoneGalleryStickerActivity.class));
        }
    }

    /**
     * Supplies the title strip: one title per entry of mDataList, plus a single line indicator in
     * the tab_sel_line2 color.
     */
    class TabNavigatorAdapter extends NavigatorAdapter {
        TabNavigatorAdapter() {
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public ItemsListener getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setMode(1);
            linePagerIndicator.setColors(IPhoneStickerHomeActivity.this.getResources().getColor(R.color.tab_sel_line2));
            return linePagerIndicator;
        }

        @Override
        public PageTransitionListener getTitleView(Context context, final int i) {
            ColorTransitionTitleView colorTransitionTitleView = new ColorTransitionTitleView(context);
            // Titles are shown in upper case, so "local" appears as "LOCAL"; tapping a title moves
            // the pager to the same index.
            colorTransitionTitleView.setText(mDataList.get(i).toUpperCase());
            colorTransitionTitleView.setTextSize(15.0f);
            colorTransitionTitleView.setTypeface(typeface);
            colorTransitionTitleView.setNormalColor(IPhoneStickerHomeActivity.this.getResources().getColor(R.color.tab_unsel_color));
            colorTransitionTitleView.setSelectedColor(IPhoneStickerHomeActivity.this.getResources().getColor(R.color.tab_sel_color));
            colorTransitionTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(i);
                }
            });
            return colorTransitionTitleView;
        }
    }

    /**
     * Pages come straight from the lists passed in, which are the activity's own lists, so
     * loadTabs changes them in place.
     */
    public class StickerPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<String> titles;

        public StickerPagerAdapter(FragmentManager fragmentManager, List<Fragment> list, List<String> list2) {
            super(fragmentManager);
            this.fragments = list;
            this.titles = list2;
        }

        @Override
        public int getCount() {
            // The page count follows the titles list but drops to zero when there are no
            // fragments; getItem returns null for an index past the end of fragments.
            return ActivityTracker.isListEmpty(this.fragments) ? 0 : this.titles.size();
        }

        @Override
        public Fragment getItem(int i) {
            if (!ActivityTracker.isListEmpty(this.fragments) && i < this.fragments.size()) {
                return this.fragments.get(i);
            }
            return null;
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            IPhoneStickerHomeActivity.this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // While the static downloading flag is set, back only shows a toast; otherwise, when the
        // screen was opened from the keyboard, KeyboardMainActivity is started before this screen
        // finishes.
        if (!downloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                intent.addFlags(67108864);
                startActivity(intent);
            }
            finish();
        } else {
            Toast.makeText(this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(1);
        } catch (Exception unused) {
        }
        setContentView(R.layout.iphone_activity_sticker_home);
        downloading = false;
        instance = this;
        // The tab titles use this typeface, so it must be loaded before setupTabs runs.
        this.typeface = Typeface.createFromAsset(getAssets(), "rotunda_medium.otf");
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception unused2) {
        }
        findViewById(R.id.iv_back_stk).setOnClickListener(new BackClickListener());
        // bindViews must come first because refresh and setupPager both use the pager and
        // indicator it finds.
        bindViews();
        refresh();
        setupPager();
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAction() {
    }

    /**
     * Rebuilds both lists, then rebuilds the pager and title strip from them.
     */
    public void refresh() {
        loadTabs();
        setupPager();
    }

    public void setupTabs() {
        this.navigator = new CommonNavigator(this);
        this.navigator.setScrollPivotX(0.65f);
        NavigatorAdapter navigatorAdapter = new TabNavigatorAdapter();
        this.navigator.setAdapter(navigatorAdapter);
        this.navigator.measure(0, 0);
        int maxWidth = 0;
        for (int i = 0; i < navigatorAdapter.getCount(); i++) {
            View view = (View) navigatorAdapter.getTitleView(this, i);
            view.measure(0, 0);
            if (maxWidth <= view.getMeasuredWidth()) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        this.navigator.setAdjustMode(false);
        this.indicator.setNavigator(this.navigator);
        PagerIndicatorBinder.bindIndicator(this.indicator, this.viewPager);
    }

    public void setupPager() {
        this.pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), this.mFragments, this.mDataList);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The offscreen limit equals the page count, three here, so every tab stays created while
        // the user switches pages.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        setupTabs();
        // Opens on index 1, the "Sticker" tab, rather than the local tab at 0.
        this.viewPager.setCurrentItem(1);
    }

    public void bindViews() {
        this.viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        this.indicator = (IPhoneMagicIndicator) findViewById(R.id.indicator);
        this.indicator.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.ll_add_personal_stickers)).setOnClickListener(new AddStickerClickListener());
    }

    /**
     * Clears and refills the lists in place, so adapters that hold them see the new contents. Each
     * add to mDataList is paired with an add to mFragments to keep the indexes aligned: 0 is
     * local, 1 is Sticker and 2 is Gif.
     */
    public final void loadTabs() {
        mDataList.clear();
        mDataList.add("local");
        List<Fragment> list = mFragments;
        // A null fragment list is replaced with a new empty one so the adds below have a list to
        // fill.
        if (list == null) {
            this.mFragments = new ArrayList<>();
        } else {
            list.clear();
        }
        if (this.ConfigFragment == null) {
            this.ConfigFragment = LocalStickerFragment.newInstance(1);
        }
        mFragments.add(this.ConfigFragment);
        mDataList.add("Sticker");
        mFragments.add(StickerHomeFragment.newInstance(this, "stk"));
        mDataList.add("Gif");
        mFragments.add(StickerHomeFragment2.newInstance(this, "gif"));
    }
}
