/*
 * Shows a full-screen dialog in which the user picks a font for one language from two pages,
 * recently used and built-in, hosted in a ViewPager. newInstance stores the language, the sample
 * texts and a FontFamilySelectListener in fields; the pager creates each page once and passes
 * those values on, and each page reports a chosen font back to this dialog. A chosen font is saved
 * to the language's CustomFontManager repository and passed to the listener, and the dialog is
 * dismissed. The back arrow or system Back instead calls onFontFamilyCancelled. The tab
 * backgrounds follow the current page, whether the user taps a tab or swipes the pager.
 */
package com.dortalor.imageeditor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import adapters.BaseFragmentPagerAdapter;
import app.base.BaseDialogFragment;
import app.base.BaseFragment;
import transliteration.CustomFont;
import transliteration.CustomFontManager;

public class FontFamilyDialogFragment extends BaseDialogFragment
        implements InbuiltFontFragment.OnFontSelectedListener,
        RecentFontFragment.RecentFontListener {
    /**
     * Set only by newInstance; a null value marks a dialog rebuilt by the system, which
     * onCreateView closes.
     */
    public FontFamilySelectListener selectListener;
    public FontFamilyPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    /**
     * Created by the pager adapter on first request and reused after that, so each page is built
     * at most once per dialog.
     */
    public RecentFontFragment recentFragment = null;
    public InbuiltFontFragment inbuiltFragment = null;


    public CustomFontLanguage language;
    public String defaultDisplayText, defaultAsciiText;
    public RelativeLayout recentTab, inbuiltTab;

    public FontFamilyDialogFragment() {
    }

    /**
     * Used by both the back arrow and the dialog's Back key handler, so both cancel through
     * cancelSelection.
     */
    public static void closeFromBack(FontFamilyDialogFragment fontFamilyDialogFragment) {
        fontFamilyDialogFragment.cancelSelection();
    }

    /**
     * The values go into fields rather than fragment arguments, so they exist only on this
     * instance.
     */
    public static FontFamilyDialogFragment newInstance(CustomFontLanguage language, String displayText, String asciiDisplayText, FontFamilySelectListener fontFamilySelectListener) {
        FontFamilyDialogFragment fontFamilyDialogFragment = new FontFamilyDialogFragment();
        fontFamilyDialogFragment.selectListener = fontFamilySelectListener;
        fontFamilyDialogFragment.language = language;
        fontFamilyDialogFragment.defaultDisplayText = displayText;
        fontFamilyDialogFragment.defaultAsciiText = asciiDisplayText;
        return fontFamilyDialogFragment;
    }

    /**
     * The same steps as onFontSelected: remember the font in the language's repository, report it
     * to the listener, then close.
     */
    @Override
    public void onFontSelected2(CustomFont selectedFont) {
        log("onInbuiltFontSelected : " + selectedFont);
        CustomFontManager.getRepository(getActivity(), language).saveSelectedFont(selectedFont);
        selectListener.onFontFamilySelected(selectedFont);
        dismiss();

    }

    @Override
    public void onFontSelected(CustomFont selectedFont) {

        log("onRecentlyUsedFontSelected : " + selectedFont);

        CustomFontManager.getRepository(getActivity(), language).saveSelectedFont(selectedFont);

        selectListener.onFontFamilySelected(selectedFont);
        dismiss();

    }

    /**
     * Only logs; the dialog stays open.
     */
    @Override
    public void onClose() {
        log("onRecentlyUsedFontCancelled : ");

    }

    @Override
    public void onClose2() {
        log("onInbuiltFontCancelled : ");

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.iphone_fragment_select_font_family, container, false);
        return contentView;
    }

    @Override
    public void initViews() {
        // contentView must already be inflated by createView, since onLoadComplete looks up every
        // view from it.
        setupListeners();
        onLoadComplete();
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void onLoadComplete() {
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        pagerAdapter = new FontFamilyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, this keeps both page fragments alive while the other one is shown.
        viewPager.setOffscreenPageLimit(5);
        recentTab = contentView.findViewById(R.id.rl_recent);
        inbuiltTab = contentView.findViewById(R.id.rl_inbuilt);
        contentView.findViewById(R.id.iv_back_stk_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFromBack(FontFamilyDialogFragment.this);
            }
        });
        recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentTab.setBackgroundResource(R.drawable.select);
                inbuiltTab.setBackgroundResource(R.drawable.unselect);
                viewPager.setCurrentItem(0);
            }
        });
        inbuiltTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentTab.setBackgroundResource(R.drawable.unselect);
                inbuiltTab.setBackgroundResource(R.drawable.select);
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    @SuppressLint({"ResourceType"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed to closeFromBack, so the listener hears of the cancellation instead of
        // the dialog simply closing.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                closeFromBack(FontFamilyDialogFragment.this);
            }
        };
        dialog.getWindow().requestFeature(1);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recreated by the system, the dialog has lost newInstance's listener and language; its
        // font pages, which would need them too, are then not brought back either.
        super.onCreate(selectListener == null ? null : savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (selectListener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        createView(inflater, container);
        initViews();
        return contentView;
    }

    /**
     * Sizing happens in onStart, when the dialog's window exists, and MATCH_PARENT in both
     * directions makes the dialog fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);


        }
    }

    /**
     * Notifies the listener before dismissing; selectListener must be set.
     */
    public final void cancelSelection() {
        selectListener.onFontFamilyCancelled();
        dismiss();
    }


    public interface FontFamilySelectListener {
        void onFontFamilySelected(CustomFont selectedFont);

        void onFontFamilyCancelled();
    }

    /**
     * getCount is 2, so the pager only asks for positions 0 and 1, and the other titles and the
     * null result of getItem are never requested.
     */
    public class FontFamilyPagerAdapter extends BaseFragmentPagerAdapter {
        public FontFamilyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Recent";
                case 1:
                    return "In-built";
                case 2:
                    return "Downloaded";
                case 3:
                    return "Custom";
            }
            return "To Be Implemented";
        }

        @Override
        public BaseFragment getItem(int position) {
            switch (position) {
                case 0: {
                    if (recentFragment == null) {
                        recentFragment = RecentFontFragment.newInstance(language, defaultDisplayText, defaultAsciiText, FontFamilyDialogFragment.this);
                    }
                    return recentFragment;
                }
                case 1: {
                    if (inbuiltFragment == null) {
                        inbuiltFragment = InbuiltFontFragment.newInstance(language, defaultDisplayText, defaultAsciiText, FontFamilyDialogFragment.this);
                    }
                    return inbuiltFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Mirrors the tab click handlers, so the highlighted tab follows swipes as well.
     */
    public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                recentTab.setBackgroundResource(R.drawable.select);
                inbuiltTab.setBackgroundResource(R.drawable.unselect);
            } else if (position == 1) {
                recentTab.setBackgroundResource(R.drawable.unselect);
                inbuiltTab.setBackgroundResource(R.drawable.select);
            }
            log(" vp page changed :  " + position);
        }
    }
}
