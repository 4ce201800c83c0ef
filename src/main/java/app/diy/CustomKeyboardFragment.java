/*
 * Runs the keyboard customization screen: an eight-page ViewPager of editor fragments, a row of
 * eight icons that tracks the pager's position, and a live keyboard preview themed from
 * ThemeManager's current scheme. onCreateView inflates the layout and calls initViews, which wires
 * the pager, icons and preview. It then copies the manager's stored selection indices and LED
 * effect settings into static fields and pushes the LED settings to the keyboard view. The screen
 * closes through finishWithKeyboard, which restores the previous slot, or finishWithResult, which
 * commits the slot and returns RESULT_OK. The position-to-icon order appears in setupIconClicks,
 * in selectTab's arrays, in onPageSelected and in the adapter's getItem, and all four must stay in
 * the same order.
 */
package app.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMainKeyboardView2;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneSuggestionStripView2;

import java.util.ArrayList;

public class CustomKeyboardFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance and readable without a reference to the fragment;
     * onCreateView sets it from the manager's keyShapeIndex.
     */
    public static int keyShape;
    /**
     * Set in onCreateView from the manager's funcKeyLabelColorIndex.
     */
    public static int ledEffect;
    /**
     * This field and the four below are filled in onCreateView from the manager's LED effect
     * getters and then passed together to keyboardView.setLedEffect; the initial 20, 50 and MIRROR
     * only hold until that point.
     */
    public static int keyColorAlpha; //led effect type
    public static int keyHeightDp = 20; //led effect speed
    public static int keySpacingDp = 50; //led effect color range
    public static int funcKeyStyle; //led effect angle
    public static Shader.TileMode tileMode = Shader.TileMode.MIRROR; //led effect mode
    public static int bgColor;
    public static int keyColor;
    public static int fontColor;
    public IPhoneCustomTextViewMainTitle titleView;
    public ViewPager pager;
    public CustomPagerAdapter pagerAdapter;
    /**
     * Set in onCreateView before initViews runs; every findViewById in this class goes through it,
     * so initViews, setupIconClicks and selectTab must not run earlier.
     */
    public View rootView;
    /**
     * Only the one-argument constructor sets this; an instance made by the no-argument constructor
     * leaves it null.
     */
    public IPhoneCustomActivity activity;
    public RelativeLayout keyboardContainer;
    public LinearLayout keyboardBgLayout;
    public ImageView bgColorIcon,bgImageIcon;
    public ImageView fontColorIcon;
    public ImageView keyColorIcon;
    public ImageView keyShapeIcon;
    public ImageView funcFontColorIcon;
    public ImageView ledEffectIcon;
    public ImageView rgbIcon;
    public LinearLayout previewLayout;
    public IPhoneSuggestionStripView2 suggestionStrip;
    public IPhoneMainKeyboardView2 keyboardView;
    public ArrayList<Integer> swatchColors;

    /**
     * The fragment framework re-creates fragments through the no-argument constructor, so this one
     * has to exist.
     */
    public CustomKeyboardFragment() {
    }

    /**
     * Keeps a reference to the hosting activity.
     */
    public CustomKeyboardFragment(IPhoneCustomActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the eight tab icons and gives each a click handler that highlights it and moves the
     * pager to its page 0 to 7, matching the order of CustomPagerAdapter.getItem.
     */
    public void setupIconClicks() {
        bgColorIcon = (ImageView) rootView.findViewById(R.id.iv_simple_bg_color);
        bgImageIcon = (ImageView) rootView.findViewById(R.id.iv_simple_bg_image);
        fontColorIcon = (ImageView) rootView.findViewById(R.id.iv_simple_font_color);
        keyColorIcon = (ImageView) rootView.findViewById(R.id.iv_simple_key_color);
        keyShapeIcon = (ImageView) rootView.findViewById(R.id.iv_simple_key_shape);
        funcFontColorIcon = (ImageView) rootView.findViewById(R.id.iv_simple_func_font_color);
        ledEffectIcon = (ImageView) rootView.findViewById(R.id.iv_simple_led_effect);
        rgbIcon = (ImageView) rootView.findViewById(R.id.iv_simple_rgb);

        bgColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_bg_color);
                // Changing the page also fires onPageSelected, which maps the position back to
                // this same icon id and calls selectTab again.
                pager.setCurrentItem(0);
            }
        });
        bgImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_bg_image);
                pager.setCurrentItem(1);
            }
        });

        fontColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_font_color);
                pager.setCurrentItem(2);
            }
        });
        keyColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_key_color);
                pager.setCurrentItem(3);
            }
        });
        keyShapeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_key_shape);
                pager.setCurrentItem(4);
            }
        });
        funcFontColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_func_font_color);
                pager.setCurrentItem(5);
            }
        });
        ledEffectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_led_effect);
                pager.setCurrentItem(6);
            }
        });
        rgbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(R.id.iv_simple_rgb);
                pager.setCurrentItem(7);
            }
        });
    }


    /**
     * Builds the pager before the first selectTab call, because selectTab needs titleView and
     * rootView to be in place.
     */
    public final void initViews() {
        titleView = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.txt_name);
        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new CustomPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Starts on the first tab so that the title and icon highlight match page 0, the pager's
        // initial page.
        selectTab(R.id.iv_simple_bg_color);
        setupIconClicks();


        previewLayout = (LinearLayout) rootView.findViewById(R.id.image_keyboard_preview);
        // The preview is as tall as the default keyboard plus the diy_top_height dimension; for
        // example, 700 px plus 120 px gives an 820 px high preview.
        int heightPx = (int) (ResourceUtils.getDefaultKeyboardHeight(getResources()) + getResources().getDimension(R.dimen.diy_top_height));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        previewLayout.setLayoutParams(layoutParams);

        suggestionStrip = (IPhoneSuggestionStripView2) rootView.findViewById(R.id.suggestion_strip_view);
        keyboardContainer = (RelativeLayout) rootView.findViewById(R.id.keyboard_container);
        keyboardBgLayout = (LinearLayout) rootView.findViewById(R.id.ll_kb_bg);
        keyboardView = (IPhoneMainKeyboardView2) rootView.findViewById(R.id.keyboard_view);
        keyboardView.showPreviewKeyboard();


        // The theme is built here and then again inside applyTheme, which also updates the
        // suggestion strip and the background layouts.
        IPhoneCustomThemeScheme themeScheme = ThemeManager.getInstance().getThemeScheme();
        KeyboardTheme mainTheme = KeyboardThemeProvider.buildTheme(getContext(), themeScheme);
        keyboardView.setKeyboardTheme(mainTheme);
        // Runs before onCreateView copies the manager's indices into the static fields, so the
        // first preview is drawn from the theme scheme alone.
        applyTheme();
        keyboardView.setLayerType(View.LAYER_TYPE_HARDWARE,null);


    }

    /**
     * Discards the edits: the previous slot is restored and the live keyboard theme is refreshed
     * before the host activity closes.
     */
    public void finishWithKeyboard() {
        ThemeManager tm = ThemeManager.getInstance();
        tm.restorePreviousSlot();
        IPhoneKeyboardSwitcher2.getInstance().refreshTheme();

        // When the screen was opened from the keyboard, the main activity is relaunched with
        // CLEAR_TOP so that it comes back as the top screen. The host activity is finished in
        // either case, so getActivity() must be non-null when this runs.
        if (IPhoneCustomActivity.isFromKeyboard) {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Keeps the edits: it clears the isSwipeColorExternal preference, commits the slot using the
     * preview layout, and reports RESULT_OK with an empty intent before the same relaunch and
     * finish steps as finishWithKeyboard.
     */
    public void finishWithResult() {
        PrefUtils.putBoolean2(getContext(), "isSwipeColorExternal", false);

        ThemeManager tm = ThemeManager.getInstance();
        tm.commitSlot(previewLayout);

        Intent returnIntent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, returnIntent);

        if (IPhoneCustomActivity.isFromKeyboard) {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        getActivity().finish();
    }


    /**
     * The argument is compared with icon view ids, not with a page position. The matching icon
     * gets its pressed drawable and sets the title, and every other icon gets its unpressed
     * drawable; for example, R.id.iv_simple_key_color matches at i = 3, which gives the title "Key
     * Color" and the simple_key_color_press image. If no id matches, all icons are drawn unpressed
     * and the title stays unchanged.
     */
    public void selectTab(int tabIndex) {
        String[] titles = {"Background Color", "Background Image", "Font Color", "Key Color", "Key Shape", "Func Font Color", "LED", "RGB"};
        int[] imageIds = {R.id.iv_simple_bg_color, R.id.iv_simple_bg_image, R.id.iv_simple_font_color, R.id.iv_simple_key_color, R.id.iv_simple_key_shape, R.id.iv_simple_func_font_color, R.id.iv_simple_led_effect, R.id.iv_simple_rgb};
        int[] imgLightIds = {R.drawable.simple_bg_color_press, R.drawable.simple_bg_image_press, R.drawable.simple_font_color_press, R.drawable.simple_key_color_press, R.drawable.simple_key_shape_press, R.drawable.simple_func_font_color_press, R.drawable.simple_led_press, R.drawable.simple_rgb_press};
        int[] imgDarkIds = {R.drawable.simple_bg_color_unpress, R.drawable.simple_bg_image_unpress, R.drawable.simple_font_color_unpress, R.drawable.simple_key_color_unpress, R.drawable.simple_key_shape_unpress, R.drawable.simple_func_font_color_unpress, R.drawable.simple_led_unpress, R.drawable.simple_rgb_unpress};

        for (int i = 0; i < imageIds.length; i++) {
            ImageView imageView;
            if (imageIds[i] == tabIndex) {
                titleView.setText(titles[i]);
                imageView = (ImageView) rootView.findViewById(imageIds[i]);
                imageView.setImageResource(imgLightIds[i]);
            } else {
                imageView = (ImageView) rootView.findViewById(imageIds[i]);
                imageView.setImageResource(imgDarkIds[i]);
            }
        }
    }


    // refreshes the preview from the current theme scheme
    public void applyTheme() {
        // Builds a new KeyboardTheme from the scheme on every call, so the preview always reflects
        // the manager's current state.
        IPhoneCustomThemeScheme themeScheme = ThemeManager.getInstance().getThemeScheme();
        KeyboardTheme mainTheme = KeyboardThemeProvider.buildTheme(getContext(), themeScheme);
        keyboardView.setKeyboardTheme(mainTheme);
        suggestionStrip.updateTheme(mainTheme, themeScheme);

        previewLayout.setBackgroundColor(themeScheme.background.lightColor);

        // The keyboard area shows the background image when the scheme has one, and otherwise its
        // base color; the outer preview always takes the light color.
        if (themeScheme.background.isBackgroundImage()) {
            keyboardBgLayout.setBackground(themeScheme.background.backgroundImage);
        } else {
            keyboardBgLayout.setBackgroundColor(themeScheme.background.baseColor);
        }

        // lIme is read as a static field, so it must already be set before any applyTheme call,
        // including the first one from initViews.
        LatinIME.lIme.loadKB();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_custom_keyboard, container, false);

        // initViews must come after the inflate so that rootView is non-null for every lookup.
        initViews();

        // These are the manager's saved choices; keyColor takes keyLabelColorIndex and fontColor
        // takes keyColorIndex, exactly as assigned here.
        ThemeManager tm = ThemeManager.getInstance();
        bgColor = tm.backgroundIndex;
        keyColor = tm.keyLabelColorIndex;
        fontColor = tm.keyColorIndex;
        keyShape = tm.keyShapeIndex;
        ledEffect = tm.funcKeyLabelColorIndex;

        keyColorAlpha = tm.getLedEffectType();
        keyHeightDp = tm.getLedEffectSpeed();
        keySpacingDp = tm.getLedEffectColorRange();
        funcKeyStyle = tm.getLedEffectAngle();
        tileMode = tm.getLedEffectMode();
        swatchColors = tm.getAlRgbColors();
        // The argument order is type, mode, speed, color range, angle, then the RGB color list,
        // which matches the getters above.
        keyboardView.setLedEffect(keyColorAlpha, tileMode, keyHeightDp, keySpacingDp, funcKeyStyle, swatchColors);
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sets the pager to the page that was just selected, so the current page stays the same.
        pager.setCurrentItem(position);
        int tabIndex;

        // Maps positions to icon ids in the same order as setupIconClicks. The default branch
        // falls back to the first icon, although an 8-page adapter only reports positions 0 to 7.
        switch (position) {
            case 0:
                tabIndex = R.id.iv_simple_bg_color;
                break;
            case 1:
                tabIndex = R.id.iv_simple_bg_image;
                break;
            case 2:
                tabIndex = R.id.iv_simple_font_color;
                break;
            case 3:
                tabIndex = R.id.iv_simple_key_color;
                break;
            case 4:
                tabIndex = R.id.iv_simple_key_shape;
                break;
            case 5:
                tabIndex = R.id.iv_simple_func_font_color;
                break;
            case 6:
                tabIndex = R.id.iv_simple_led_effect;
                break;
            case 7:
                tabIndex = R.id.iv_simple_rgb;
                break;
            default:
                tabIndex = R.id.iv_simple_bg_color;
                break;
        }

        selectTab(tabIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * FragmentPagerAdapter keeps the fragments it has created in the child FragmentManager, so
     * getItem runs only for pages that have no fragment yet. Each new page receives this fragment
     * and the current context.
     */
    public class CustomPagerAdapter extends FragmentPagerAdapter {

        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at eight, one page for each tab icon; changing it requires changing the icon
            // row, selectTab's arrays and onPageSelected too.
            return 8;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ColorPickerFragment(CustomKeyboardFragment.this, getContext());
                case 1:
                    return new BackgroundImageFragment(CustomKeyboardFragment.this ,getContext());
                case 2:
                    return new FontColorFragment(CustomKeyboardFragment.this, getContext());
                case 3:
                    return new KeyColorFragment(CustomKeyboardFragment.this, getContext());
                case 4:
                    return new KeyShapeFragment(CustomKeyboardFragment.this, getContext());
                case 5:
                    return new FuncFontColorFragment(CustomKeyboardFragment.this, getContext());
                case 6:
                    return new EffectFragment(CustomKeyboardFragment.this, getContext());
                case 7:
                    return new ColorFragment(CustomKeyboardFragment.this, getContext());
            }
            return new ColorPickerFragment(CustomKeyboardFragment.this, getContext());
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Returns empty because the tab name is shown in titleView by selectTab, not by the
            // pager.
            return "";
        }
    }
}
