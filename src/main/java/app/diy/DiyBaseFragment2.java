/*
 * Pages through a caller-supplied list of child fragments under a row of scrolling, color-changing
 * title tabs, and shows camera and gallery icons only while both the outer activity pager and this
 * inner pager are on page 0. onViewCreated loads the title typeface, calls initViews to find the
 * views and attach the icon-visibility listener, then calls initPager, which builds the adapter
 * from fragments and titles and binds the indicator through initIndicator. The fragments and
 * titles lists must therefore be filled before onViewCreated runs. The icons live in static fields
 * shared by all instances, and onDestroyView clears them only when they still belong to the view
 * being destroyed.
 */
package app.diy;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PagerIndicatorBinder;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;

import app.guide.ColorTransitionTitleView;
import app.guide.CommonNavigator;
import app.guide.LinePagerIndicator;
import app.util.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public class DiyBaseFragment2 extends DiyBaseFragment {
    public List<String> titles = new ArrayList<>();
    public Typeface typeface;
    public Context context;
    public ViewPager viewPager;
    public DiyPagerAdapter pagerAdapter;
    public IPhoneMagicIndicator indicator;
    public CommonNavigator commonNavigator;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so the most recently created view's icons replace those of any earlier instance.
     */
    public static ImageView galleryIcon;
    public static ImageView cameraIcon;

    public class DiyPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<String> titles;

        public DiyPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // When fragments is non-empty, the count comes from titles, while getItem returns null
            // past the end of fragments, so titles must not be longer than fragments.
            return ActivityTracker.isListEmpty(fragments) ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (ActivityTracker.isListEmpty(fragments) || position >= fragments.size()) {
                return null;
            }
            return fragments.get(position);
        }

    }

    public void initIndicator() {
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        NavigatorAdapter commonNavigatorAdapter = new NavigatorAdapter() {
            @Override
            public int getCount() {
                // One tab is shown for each title, and a null titles list yields zero tabs.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public ItemsListener getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);

                linePagerIndicator.setColors(getResources().getColor(R.color.tab_sel_line));
                return linePagerIndicator;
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
                    public void onClick(View view) {
                        // Tapping a title moves the inner pager, and the bound indicator then
                        // follows the page change.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionTitleView;
            }

        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        commonNavigator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;

        for (int i = 0; i < commonNavigatorAdapter.getCount(); i++) {
            View view = (View) commonNavigatorAdapter.getTitleView(getActivity(), i);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (maxWidth <= view.getMeasuredWidth()) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        commonNavigator.setAdjustMode(false);



        // The navigator must have its adapter before it is attached, so the tabs can be built from
        // titles.
        indicator.setNavigator(commonNavigator);
        PagerIndicatorBinder.bindIndicator(indicator, viewPager);
    }

    public void initPager() {
        pagerAdapter = new DiyPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Using the page count as the limit keeps every page's fragment alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // Runs after setAdapter, so the indicator is bound to a pager that already has its pages.
        initIndicator();
        viewPager.setCurrentItem(0);
    }

    public void initViews(View rootView) {

        cameraIcon = (ImageView) rootView.findViewById(R.id.image_camera);
        galleryIcon = (ImageView) rootView.findViewById(R.id.image_gallery);
        // The listener captures this view's own icons, because the static fields may be replaced
        // by another instance's icons later.
        final ImageView ownCameraIcon = cameraIcon;
        final ImageView ownGalleryIcon = galleryIcon;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_diy_base);
        indicator = (IPhoneMagicIndicator) rootView.findViewById(R.id.indicator_diy_base);
        indicator.setVisibility(View.VISIBLE);

        // camera and gallery icons show only on the first tab
        int currentTab = IPhoneDiyActivity.viewPager.getCurrentItem();
        if ( currentTab != 0) {
            cameraIcon.setVisibility(View.GONE);
            galleryIcon.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // camera and gallery icons show only on the first tab
                int currentTab = IPhoneDiyActivity.viewPager.getCurrentItem();
                // When the outer tab is not 0, the icons are left as they are.
                if ( currentTab == 0) {
                    if( position == 0 ) {
                        ownCameraIcon.setVisibility(View.VISIBLE);
                        ownGalleryIcon.setVisibility(View.VISIBLE);
                    } else {
                        ownCameraIcon.setVisibility(View.GONE);
                        ownGalleryIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Null checks allow this to be called before initViews has run, in which case it does nothing.
     * The indicator is updated before the pager is moved.
     */
    public void selectPage(int position) {
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iphone_fragment_diy_base, container, false);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Compares by identity so that this instance does not clear icons set by another live
        // instance.
        if (root != null && cameraIcon == root.findViewById(R.id.image_camera)) {
            cameraIcon = null;
            galleryIcon = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The typeface must be loaded before initPager, because the title views built in
        // initIndicator apply it.
        context = MyKeyboardApplication.getContext();
        typeface = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");
        initViews(view);
        initPager();
    }
}
