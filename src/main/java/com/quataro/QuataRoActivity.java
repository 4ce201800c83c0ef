/*
 * Runs a nine-page swipeable tutorial with a row of dot indicators, a Next/Get Started button and
 * optional banner and full-screen ads. onCreate wires the views and a page listener that keeps
 * currentPage and the button label current. next() either advances a page, which also drives the
 * ad counter, or calls finishTutorial. finishTutorial either just closes (when started with
 * isFromHome) or records isTutorialDone and picks the next activity from file checks and theme
 * flags. Ad behaviour comes from the "PermissionBanner" and "PermissionFull" strings in default
 * SharedPreferences, where "ad-adx" alternates between the two loaders through a stored boolean.
 */
package com.quataro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.lorvilin.IPhoneCopyDataActivity;

import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;

import tutorial.TutorialPagerAdapter;

public class QuataRoActivity extends AppCompatActivity {

    /**
     * Index of the selected page. It starts at 0 and only onPageSelected changes it, so next()
     * always steps from the page last reported by the pager.
     */
    public int currentPage;

    public ViewPager viewPager;

    public SharedPreferences prefs;

    public LinearLayout dotsLayout;

    public TextView[] dots;

    public TextView promptText, skipButton;

    public TutorialPagerAdapter pagerAdapter;

    public Boolean isFromHome;

    public AdManager adManager;

    public SharedPreferences.Editor prefsEditor;

    public AppPrefs adCounter;

    /**
     * Page 8 is the last of nine, so from page 8 next_page becomes 9 and the tutorial ends instead
     * of moving on.
     */
    public void next(View view) {
        int next_page = currentPage + 1;
        if (next_page == 9) {
            finishTutorial();
        } else {
            viewPager.setCurrentItem(next_page);
            // The ad counter advances only on real page moves, never on the final button press.
            maybeShowFullAd();
        }
    }

    /**
     * Back closes the screen without finishTutorial, so isTutorialDone is not written and no
     * follow-up activity starts.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Any exception from the orientation request is ignored so that creation still
            // continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.iphone_activity_tutorial);

        // The extra defaults to false. It decides whether Skip is shown, the last-page label and
        // whether finishTutorial just closes.
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        adCounter = new AppPrefs(getApplicationContext());
        try {
            // The default keyboard theme is loaded only when both isSkipUserTheme and
            // isUserThemeAbsent return false. Failures are swallowed so the tutorial still opens.
            if (!ThemePaths.isSkipUserTheme()) {
                if (!ThemePaths.isUserThemeAbsent()) {
                    MyKeyboardApplication.getKeyboardThemeFactory(this).loadDefaultTheme();
                }
            }
        } catch (Exception ignored) {
        }

        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.dotsLayout);
        promptText = findViewById(R.id.promptText);
        skipButton = findViewById(R.id.tvSkip);
        if (isFromHome) {
            skipButton.setVisibility(View.VISIBLE);
            dotsLayout.setGravity(Gravity.CENTER);
        } else {
            skipButton.setVisibility(View.GONE);
            dotsLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        skipButton.setOnClickListener(v -> finishTutorial());
        pagerAdapter = new TutorialPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added after this call, so the dots for the initial page 0 are drawn
        // here.
        updateDots(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateDots(i);
                currentPage = i;
                // On the last page the label becomes "Done" for home launches and "Get Started"
                // otherwise. Every other page shows "Next".
                if (i == 8) {
                    promptText.setText(isFromHome ? "Done" : "Get Started");
                } else {
                    promptText.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        RelativeLayout relativeLayout = findViewById(R.id.ad_container);
        loadBannerAd(relativeLayout);
    }

    /**
     * The total is checked before it is incremented. For example, with getClickCount() returning 3
     * and totals read as 3, 4, 5 and 6, ads fire at 3 and 6.
     */
    public final void maybeShowFullAd() {
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            showFullAd();
            // Both helpers read the same "PermissionFull" value: the first schedules the ad and
            // the second posts the show.
            toggleFullAd();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * All nine dots are rebuilt on every call, and the old views are removed first so the row
     * never grows. Dot i turns opaque black while the rest stay at 0x88 alpha, so i must lie in
     * 0..8.
     */
    public void updateDots(int i) {
        dots = new TextView[9];
        dotsLayout.removeAllViews();
        for (int i2 = 0; i2 < dots.length; i2++) {
            dots[i2] = new TextView(this);
            dots[i2].setText(Html.fromHtml("\u2022"));
            dots[i2].setTextSize(getResources().getDimension(R.dimen.dp_15));
            dots[i2].setTextColor(Color.parseColor("#88000000"));
            dotsLayout.addView(dots[i2]);
        }
        if (dots.length > 0) {
            dots[i].setTextColor(Color.parseColor("#ff000000"));
        }
    }

    public void finishTutorial() {
        if (isFromHome) {
            finish();
        } else {
            try {
                Intent intent;
                // The target path is the name of the first asset in "TextStickerFonts" under the
                // sticker font directory. An empty asset folder throws here, and the catch then
                // leaves the activity open.
                File file = new File(new File(ThemePaths.getTextStkFontPath(), new File(getAssets().list("TextStickerFonts")[0]).getName()).getPath());

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // commit() writes synchronously, so the flag is stored before the next activity
                // starts.
                editor.putBoolean("isTutorialDone", true);
                editor.commit();

                // If the font file or the custom sticker directory is missing, the data-copy
                // screen runs. Otherwise the user-theme screen opens only when
                // IsShowPhotoSetOption is true, the theme isn't skipped and no user theme exists.
                // Everything else goes to the main screen.
                if (!(file.exists() && ThemePaths.getStkCustomPath() != null && new File(ThemePaths.getStkCustomPath()).exists())) {
                    intent = new Intent(this, IPhoneCopyDataActivity.class);
                } else if (prefs.getBoolean("IsShowPhotoSetOption", false) && !ThemePaths.isSkipUserTheme() && ThemePaths.isUserThemeAbsent()) {
                    intent = new Intent(this, IPhoneUserThemeActivity.class);
                } else {
                    intent = new Intent(this, KeyboardMainActivity.class);
                }
                this.startActivity(intent);
                this.finish();
            } catch (Exception ignored) {
            }
        }
    }

    public final void loadBannerAd(final RelativeLayout relativeLayout) {
        if (prefs.getString("PermissionBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("PermissionBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("PermissionBanner", "none").equals("ad-adx")) {
            // In "ad-adx" mode the stored flag alternates between calls. The default true loads
            // the first loader and stores false, and the next creation then loads the second
            // loader and stores true.
            if (prefs.getBoolean("PermissionBannerAds", true)) {
                prefsEditor.putBoolean("PermissionBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            } else {
                prefsEditor.putBoolean("PermissionBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Any other value, including the default "none", hides and empties the banner
            // container.
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    public final void showFullAd() {
        if (prefs.getString("PermissionFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this, getApplicationContext());
        } else if (prefs.getString("PermissionFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(this, getApplicationContext());
        } else if (prefs.getString("PermissionFull", "none").equals("ad-adx")) {
            // In "ad-adx" mode both kinds are scheduled, and toggleFullAd later chooses which one
            // to show.
            adManager.scheduleAdmobFull(this, getApplicationContext());
            adManager.scheduleAdxFull(this, getApplicationContext());
        }
    }

    public final void toggleFullAd() {
        if (prefs.getString("PermissionFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("PermissionFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("PermissionFull", "none").equals("ad-adx")) {
            // "PermissionFullAds" flips on each show, starting with postAdmobFullShow, so the two
            // kinds alternate. Unknown modes post nothing.
            if (prefs.getBoolean("PermissionFullAds", true)) {
                prefsEditor.putBoolean("PermissionFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("PermissionFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
}
