/*
 * Builds the themes home screen: a tab strip over a ViewPager of four theme pages, a search icon
 * and a row of icons that open feature screens. onCreateView runs the setup in order. It stores
 * the host activity in a static field, inflates the layout and wires the icons. initFragments then
 * fills the parallel tabTitles and fragments lists, and setupViewPager hands those same lists to
 * ThemePagerAdapter and builds the TabNavigatorAdapter tab strip from tabTitles, so tab and page
 * positions stay aligned. Every icon and search click handler must first pass
 * ActivityTracker.checkKeyboardEnabled before it launches anything.
 */
package com.zentelin.keyboard.iphonekeyboard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneBigmojiDownloadActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEffectListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEmojiArtOnlineActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFallingListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneNewEffectsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSearchThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSoundListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PagerIndicatorBinder;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;

import java.util.ArrayList;
import java.util.List;

import app.diy.ThemesFragment;
import app.diy.ThemesFragment2;
import app.diy.ThemesFragment3;
import app.diy.ThemesFragment4;

import app.util.ActivityTracker;

import app.guide.CommonNavigator;
import app.guide.LinePagerIndicator;
import app.guide.ColorTransitionTitleView;

public class IPhoneThemesHomeFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares it and it outlives any one view.
     * onCreateView reassigns it from KeyboardMainActivity.instance, and the icon handlers cast it
     * back to KeyboardMainActivity to call showAdIfDue.
     */
    public static Activity hostActivity;
    public CommonNavigator navigator;
    public ThemesFragment4 liveFragment;
    public ThemesFragment hotFragment;
    public ThemesFragment2 specialFragment;
    public IPhoneMagicIndicator magicIndicator;
    public ImageView searchButton;
    public SharedPreferences preferences;
    public Typeface tabTypeface;
    public RelativeLayout mainLayout;
    public ThemesFragment3 fancyFragment;
    public ViewPager viewPager;
    public ThemePagerAdapter pagerAdapter;
    /**
     * Parallel to fragments, so entry n is the tab label of page n. Both lists are filled together
     * in initFragments, and the same list objects go to ThemePagerAdapter, so they must keep equal
     * length.
     */
    public List<String> tabTitles = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    public View rootView;
    public String themeName;
    public RelativeLayout slideLayout;
    public ImageView emojiButton, emojiArtButton, soundsButton, languageButton, effect1Button, effect2Button, animButton, fallingButton;
    public ArrayList<IPhoneTextBundle> themes;

    /**
     * Needs viewPager and magicIndicator already found and tabTypeface already loaded, because the
     * title views are built from them; setupViewPager calls it only after the pager has its
     * adapter.
     */
    public void setupMagicIndicator() {
        this.navigator = new CommonNavigator(hostActivity);
        this.navigator.setScrollPivotX(0.65f);
        TabNavigatorAdapter tabNavigatorAdapter = new TabNavigatorAdapter();
        this.navigator.setAdapter(tabNavigatorAdapter);
        this.navigator.measure(0, 0);
        int i = 0;
        for (int i2 = 0; i2 < tabNavigatorAdapter.getCount(); i2++) {
            View view = (View) tabNavigatorAdapter.getTitleView(hostActivity, i2);
            view.measure(0, 0);
            if (i <= view.getMeasuredWidth()) {
                i = view.getMeasuredWidth();
            }
        }
        this.navigator.setAdjustMode(false);
        this.magicIndicator.setNavigator(this.navigator);
        PagerIndicatorBinder.bindIndicator(this.magicIndicator, this.viewPager);
    }

    /**
     * Supplies the tab strip with one title view per tabTitles entry and a single line indicator
     * shared by all tabs.
     */
    class TabNavigatorAdapter extends com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter {
        public TabNavigatorAdapter() {
        }

        @Override
        public int getCount() {
            // tabTitles is created at declaration, so this in practice returns its size, which is
            // 4 after initFragments.
            return tabTitles == null ? 0 : tabTitles.size();
        }

        @Override
        public com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setMode(1);
            // The indicator line is drawn in opaque white, independent of the selected and
            // unselected title colors below.
            linePagerIndicator.setColors(Color.parseColor("#ffffffff"));
            return linePagerIndicator;
        }

        @Override
        public PageTransitionListener getTitleView(Context context, final int i) {
            ColorTransitionTitleView commonPagerTitleView = new ColorTransitionTitleView(context);
            commonPagerTitleView.setText(IPhoneThemesHomeFragment.this.tabTitles.get(i).toUpperCase());
            commonPagerTitleView.setTextSize(15.0f);
            commonPagerTitleView.setTypeface(IPhoneThemesHomeFragment.this.tabTypeface);
            commonPagerTitleView.setNormalColor(IPhoneThemesHomeFragment.this.getResources().getColor(R.color.tab_unsel_color));
            commonPagerTitleView.setSelectedColor(IPhoneThemesHomeFragment.this.getResources().getColor(R.color.tab_sel_color));
            commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    IPhoneThemesHomeFragment.this.viewPager.setCurrentItem(i);
                }
            });
            return commonPagerTitleView;
        }
    }

    /**
     * Must run after rootView is inflated. Each id must exist in that layout; otherwise
     * findViewById returns null and the setOnClickListener call that follows throws a
     * NullPointerException.
     */
    public void bindIconClicks() {
        this.emojiButton = (ImageView) this.rootView.findViewById(R.id.iv_emoji);
        this.emojiArtButton = (ImageView) this.rootView.findViewById(R.id.iv_emojiArt);
        this.soundsButton = (ImageView) this.rootView.findViewById(R.id.iv_sounds);
        this.languageButton = (ImageView) this.rootView.findViewById(R.id.iv_lang);
        this.effect1Button = (ImageView) this.rootView.findViewById(R.id.iv_eff1);
        this.effect2Button = (ImageView) this.rootView.findViewById(R.id.iv_eff2);
        this.animButton = (ImageView) this.rootView.findViewById(R.id.iv_anim);
        this.fallingButton = (ImageView) this.rootView.findViewById(R.id.iv_falling);
        // Each button first checks ActivityTracker.checkKeyboardEnabled with hostActivity. Only when it
        // passes does the button open its screen and, for most buttons, ask the host to show an
        // ad.
        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneBigmojiDownloadActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        // Unlike the other icons, this one launches its screen without calling showAdIfDue.
        this.emojiArtButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneEmojiArtOnlineActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                }
            }
        });
        this.soundsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneSoundListActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        // The language screen is started without the isFromKb extra that the other icon intents
        // carry.
        this.languageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneLanguageManageActivity.class);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        this.effect1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneEffectListActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        this.effect2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneNewEffectsActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        this.animButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneAnimationListActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
        this.fallingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneFallingListActivity.class);
                    intent.putExtra("isFromKb", false);
                    IPhoneThemesHomeFragment.this.startActivity(intent);
                    ((KeyboardMainActivity) IPhoneThemesHomeFragment.hostActivity).showAdIfDue();
                }
            }
        });
    }

    /**
     * The adapter wraps the lists that initFragments has already filled, so it must run after
     * initFragments. The offscreen limit is then taken from the adapter's count, and
     * setupMagicIndicator relies on viewPager and magicIndicator being assigned here.
     */
    public void setupViewPager() {
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.viewPager_diy_base);
        this.magicIndicator = (IPhoneMagicIndicator) this.rootView.findViewById(R.id.indicator_diy_base);
        this.pagerAdapter = new ThemePagerAdapter(getChildFragmentManager(), this.fragments, this.tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With four pages the limit is 4, so every page other than the current one is kept alive
        // while swiping instead of being rebuilt.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        setupMagicIndicator();
        // Page 0 is the SPECIAL tab, so the screen always opens there.
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Rebuilds both lists in place, so an adapter already holding these list objects sees the new
     * contents. Entries are added in pairs so index n of each list describes the same page: 0
     * SPECIAL, 1 FANCY, 2 HOT, 3 LIVE. Each page is constructed with hostActivity, so this must
     * run after onCreateView sets it.
     */
    public final void initFragments() {
        this.tabTitles.clear();
        if (this.fragments == null) {
            this.fragments = new ArrayList();
        } else {
            this.fragments.clear();
        }
        this.specialFragment = new ThemesFragment2(hostActivity);
        this.tabTitles.add("SPECIAL");
        this.fragments.add(this.specialFragment);
        this.fancyFragment = new ThemesFragment3(hostActivity);
        this.tabTitles.add("FANCY");
        this.fragments.add(this.fancyFragment);
        this.hotFragment = new ThemesFragment(hostActivity);
        this.tabTitles.add("HOT");
        this.fragments.add(this.hotFragment);
        this.liveFragment = new ThemesFragment4(hostActivity);
        this.tabTitles.add("LIVE");
        this.fragments.add(this.liveFragment);
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        hostActivity = KeyboardMainActivity.instance;
        this.rootView = layoutInflater.inflate(R.layout.iphone_fragment_home_themes, viewGroup, false);
        this.slideLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_slide);
        this.mainLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_t_main);
        bindIconClicks();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        this.searchButton = (ImageView) this.rootView.findViewById(R.id.iv_search_theme);
        // The font is read from the application's assets rather than this fragment's context;
        // createFromAsset throws a RuntimeException if the font file cannot be found.
        this.tabTypeface = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityTracker.checkKeyboardEnabled(IPhoneThemesHomeFragment.hostActivity)) {
                    // Any exception from building or starting the intent is caught and dropped, so
                    // a failed launch leaves the user on this screen with no message.
                    try {
                        Intent intent = new Intent(IPhoneThemesHomeFragment.hostActivity, IPhoneSearchThemeActivity.class);
                        intent.setFlags(268435456);
                        intent.setFlags(536870912);
                        IPhoneThemesHomeFragment.this.startActivity(intent);
                    } catch (Exception unused) {
                    }
                }
            }
        });
        initFragments();
        setupViewPager();
        return this.rootView;
    }

    /**
     * Serves pages from the list object it is given, which is the same one this fragment fills,
     * through the child fragment manager so the pages belong to this fragment.
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<String> titles;

        public ThemePagerAdapter(FragmentManager fragmentManager, List<Fragment> list, List<String> list2) {
            super(fragmentManager);
            this.fragments = list;
            this.titles = list2;
        }

        /**
         * The count follows titles, not fragments, so it matches the real page count only while
         * both lists have the same length. If isListEmpty reports the fragment list empty, it
         * returns 0 even when titles remain.
         */
        public int getCount() {
            if (ActivityTracker.isListEmpty(this.fragments)) {
                return 0;
            }
            return this.titles.size();
        }

        /**
         * A position past the end returns null instead of throwing. For example, with four pages,
         * position 3 gives liveFragment and position 4 gives null.
         */
        public Fragment getItem(int i) {
            if (ActivityTracker.isListEmpty(this.fragments) || i >= this.fragments.size()) {
                return null;
            }
            return this.fragments.get(i);
        }
    }
}
