/*
 * Hosts a tabbed sticker store: a ViewPager of child fragments with a scrollable title indicator
 * bound above it. onViewCreated loads the tab typeface and the activity listener, binds the views,
 * then calls setupPager, which builds StickerPagerAdapter and then setupIndicator. The fragments
 * and titles lists are passed to the adapter by reference, so the pager and the tabs read the same
 * lists. Page scrolls, page selections and destruction each call onUpdate on the hosting activity,
 * which must implement PanelLifecycle.
 */
package app.diy;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneAnyTextView;
import com.zentelin.keyboard.iphonekeyboard.helper.PagerIndicatorBinder;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PanelLifecycle;
import com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;

import app.guide.ColorTransitionTitleView;
import app.guide.CommonNavigator;
import app.guide.LinePagerIndicator;
import app.util.ActivityTracker;
import app.util.CommonUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreFragment extends DiyBaseFragment {
    public static final String TAG = "StoreFragment";
    public List<Fragment> fragments = new ArrayList<>();

    public ViewPager viewPager;

    public StickerPagerAdapter pagerAdapter;

    public Context context;
    public ImageView stickerSwitchIcon;
    public ImageView gifSwitchIcon;
    public PanelLifecycle pageListener;
    /** The tab titles' font, read when the view is created. */
    public Typeface typeface;

    /**
     * source holds the "from" argument; getInt gives 0 when the key is absent.
     */
    public int source;

    public RequestManager glide;
    public ImageView switchIcon;
    public Handler handler = new Handler();

    public IPhoneMagicIndicator indicator;
    public CommonNavigator commonNavigator;
    public List<String> titles = new ArrayList<>();

    public StickerStoreFragment() {
        // Required empty public constructor
    }

    public void setupIndicator() {
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        commonNavigator = new CommonNavigator(getContext());
        float f = 0.65F;
        // A pivot of 0.65 positions the selected title at that fraction of the strip's width when
        // it scrolls.
        commonNavigator.setScrollPivotX(f);
        NavigatorAdapter adapter = null;
        adapter = new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count follows titles, not fragments.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public ItemsListener getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The indicator line is 0 dp high, 30 dp wide and rounded by 3 dp, all converted
                // to pixels for the current display.
                indicator.setLineHeight(DisplayUtils.dpToPx(context, 0.0));
                indicator.setLineWidth(DisplayUtils.dpToPx(context, 30.0));
                indicator.setRoundRadius(DisplayUtils.dpToPx(context, 3.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.tab_sel_color));
                return indicator;
            }

            @Override
            public PageTransitionListener getTitleView(Context context, final int index) {
                ColorTransitionTitleView colorTransitionTitleView = new ColorTransitionTitleView(context);
                colorTransitionTitleView.setText(titles.get(index).toUpperCase());
                colorTransitionTitleView.setTextSize(15);
                colorTransitionTitleView.setTypeface(typeface);
                colorTransitionTitleView.setNormalColor(getResources().getColor(R.color.tab_unsel_color));
                colorTransitionTitleView.setSelectedColor(getResources().getColor(R.color.tab_sel_color));
                colorTransitionTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so each title's click opens its own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionTitleView;
            }
        };
        commonNavigator.setAdapter(adapter);
        commonNavigator.measure(0, 0);
        int maxWidth = 0;
        // Each title view is measured with unspecified size specs to find the widest one.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = (View) adapter.getTitleView(getActivity(), i);
            view.measure(0, 0);
            if (maxWidth <= view.getMeasuredWidth()) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        // With adjust mode off, titles keep their own widths and the strip scrolls, instead of all
        // titles sharing the width equally.
        commonNavigator.setAdjustMode(false);
        indicator.setNavigator(commonNavigator);
        PagerIndicatorBinder.bindIndicator(indicator, viewPager);
    }

    public void setupPager() {
        pagerAdapter = new StickerPagerAdapter(getFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every child page stays alive once created.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // The indicator is set up after the pager has its adapter, because bindIndicator ties it
        // to that pager.
        setupIndicator();
        viewPager.setCurrentItem(0);
    }

    public void bindViews(View v) {
        switchIcon = (ImageView) v.findViewById(R.id.iv_switch);
        stickerSwitchIcon = (ImageView) v.findViewById(R.id.iv_switch_stk);
        gifSwitchIcon = (ImageView) v.findViewById(R.id.iv_switch_gif);
        viewPager = (ViewPager) v.findViewById(R.id.id_stickynavlayout_viewpager);
        indicator = ((IPhoneMagicIndicator) v.findViewById(R.id.indicator));
        indicator.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Scroll and selection events both notify the activity so it can update its panel.
                if (pageListener != null)
                    pageListener.onUpdate();
            }

            @Override
            public void onPageSelected(int i) {
                if (pageListener != null)
                    pageListener.onUpdate();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void selectTab(int id) {
        // Null checks let this run before bindViews; nothing happens for a view that is not yet
        // bound.
        if (indicator != null)
            indicator.onPageSelected(id);
        if (viewPager != null)
            viewPager.setCurrentItem(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = this.getArguments().getInt("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iphone_melons_fragment_sticker, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageListener != null) {
            pageListener.onUpdate();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        context = MyKeyboardApplication.getContext();
        glide = Glide.with(this);
        // The typeface is read before setupPager because the title views built in setupIndicator
        // apply it.
        typeface = IPhoneAnyTextView.getCachedTypeface(context, "rotunda_medium.otf");
        // The cast throws ClassCastException if the hosting activity does not implement
        // PanelLifecycle.
        pageListener = (PanelLifecycle) getActivity();
        bindViews(v);
        setupPager();
    }

    /**
     * The adapter shares the fragment's lists rather than copying them.
     */
    public class StickerPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public List<String> titles;

        public StickerPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list or an out-of-range position gives null instead of throwing.
            return (ActivityTracker.isListEmpty(fragments) || (position >= fragments.size())) ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            // When fragments is non-empty the count is titles.size(), so the two lists must be the
            // same length; with 3 fragments and 3 titles there are 3 pages.
            return ActivityTracker.isListEmpty(fragments) ? 0 : titles.size();
        }
    }
}
