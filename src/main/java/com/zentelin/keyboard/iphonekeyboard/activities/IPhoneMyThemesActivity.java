/*
 * Shows the user's locally stored themes in a one-page ViewPager and manages a text box for trying
 * out the keyboard. Tapping the floating show-keyboard image calls onHide, which after a delay
 * reveals the input row and forces the soft keyboard up. onShow reverses this; it runs on pause,
 * on stop, and when a layout change shows the keyboard closing. onLayoutChange sets keyboardShown
 * from how far the root view's bottom moves, and isReady reports that flag through PanelLifecycle.
 * onUpdate slides and fades the image aside while the keyboard is closed, and
 * ShowKeyboardAnimRunnable, posted on the shared handler, brings it back.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.listener.PanelLifecycle;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity2;

import app.diy.LocalThemeFragment;

import app.util.ActivityTracker;
import app.util.DisplayUtils;

public class IPhoneMyThemesActivity extends BaseActivity2
        implements View.OnLayoutChangeListener,
        PanelLifecycle
{

    /**
     * hideKeyboardImage clears the text and is visible only while the box has text;
     * showKeyboardImage opens the input row and is GONE while that row is open.
     */
    public ImageView hideKeyboardImage,showKeyboardImage;

    public ViewPager viewPager;
    public RelativeLayout inputTextLayout;
    public EditText inputText;

    /**
     * Becomes true on a layout change that shrinks the root view by more than touchThreshold, and
     * false again when it grows back by more than that margin.
     */
    public boolean keyboardShown;
    public Handler handler = new Handler();
    /**
     * Minimum change in the root view's bottom, in pixels, that counts as the keyboard opening or
     * closing; initViews sets it to a quarter of the screen height.
     */
    public int touchThreshold = 0;
    public Runnable showKeyboardAnimRunnable = new ShowKeyboardAnimRunnable();

    public InputMethodManager inputMethodManager;
    /**
     * Holds whichever slide or fade animation was started last, so onDestroy can cancel it.
     */
    public AnimatorSet animatorSet;
    /**
     * Set when the activity object is created; onUpdate waits until 1500 ms have passed since this
     * time.
     */
    public long lastInteractionTime = System.currentTimeMillis();

    // receives the "action.addon.changed" broadcast
    public AddonChangeReceiver addonReceiver;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){

        }
        setContentView(R.layout.iphone_activity_my_themes);
        // initViews must run before setupViewPager, which reads viewPager, and before onShow or
        // onHide can run, since both use the views it looks up.
        initViews();
        setupViewPager();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        addonReceiver = new IPhoneMyThemesActivity.AddonChangeReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(addonReceiver, new IntentFilter("action.addon.changed"));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        }catch (Exception e){

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A GONE show-keyboard image means the input row is open, so it is collapsed and the soft
        // keyboard dismissed when the activity leaves the screen.
        if (showKeyboardImage != null && showKeyboardImage.getVisibility() == View.GONE) {
            onShow();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Collapses the input row and soft keyboard whenever the activity loses the foreground,
        // whether or not the row was open.
        onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a running animation so it stops driving showKeyboardImage once the activity is
        // gone.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (addonReceiver != null) {
            unregisterReceiver(addonReceiver);
        }
    }

    /**
     * Pages over a fixed list of fragments given at construction; the page count is the list size,
     * and position n returns the n-th fragment.
     */
    public static class ThemesPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public ThemesPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public class AddonChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("meta_data");
            if (!TextUtils.isEmpty(type)) {
                type.equals("com.sticker.melons.keyboard.emoji.EMOJI_NAME");
            }
        }
    }

    public final void initViews() {
        findViewById(R.id.iv_back_mythemes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        inputTextLayout = (RelativeLayout) findViewById(R.id.input_text_rel);
        showKeyboardImage = (ImageView) findViewById(R.id.show_keyboard);
        hideKeyboardImage = (ImageView) findViewById(R.id.hide_keyboard_img);
        inputText = (EditText) findViewById(R.id.input_text);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear image only when the box holds at least one character.
                if (inputText.getText().toString().length() > 0) {
                    hideKeyboardImage.setVisibility(View.VISIBLE);
                } else {
                    hideKeyboardImage.setVisibility(View.GONE);
                }
            }
        });
        hideKeyboardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this image again.
                inputText.setText(null);
            }
        });
        showKeyboardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHide();
            }
        });

        // For example, a 2000 px tall screen gives a threshold of 500 px.
        touchThreshold = DisplayUtils.getScreenHeight(this) / 4;

        CoordinatorLayout rootView = (CoordinatorLayout) findViewById(R.id.root_view);
        // Every layout of the root view is passed to onLayoutChange, which is how keyboard opening
        // and closing are detected.
        rootView.addOnLayoutChangeListener(this);
    }

    public final void setupViewPager() {
        try {
            List<Fragment> fragments = new ArrayList<>();
            Bundle bundle = null;

            LocalThemeFragment localThemeFragment = (LocalThemeFragment) Fragment.instantiate(this, LocalThemeFragment.class.getName(), bundle);
            fragments.add(localThemeFragment);

            // The list holds only the LocalThemeFragment, so the pager has a single page.
            IPhoneMyThemesActivity.ThemesPagerAdapter fmPagerAdapter = new IPhoneMyThemesActivity.ThemesPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fmPagerAdapter);
        }catch (Exception e){
            // If building the pager fails, the error is logged and the pager is left without an
            // adapter.
            Log.e("aa",e.getMessage());
        }
    }

    @Override
    public void onShow() {
        // Hides the input row, dismisses the soft keyboard, and makes the box unfocusable so a
        // touch cannot bring the keyboard back; the floating image becomes the way to reopen it.
        inputTextLayout.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        inputText.setFocusable(false);
        inputText.setFocusableInTouchMode(false);
        inputText.clearFocus();
        showKeyboardImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // Opens the input row only when ActivityTracker.checkKeyboardEnabled passes; otherwise the
        // tap does nothing.
        if (ActivityTracker.checkKeyboardEnabled(this)) {
            // Runs 300 ms later; focusability must be restored before requestFocus, because onShow
            // made the box unfocusable and focus would not be taken otherwise.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputText.setText(null);
                    inputText.setFocusable(true);
                    inputText.setFocusableInTouchMode(true);
                    inputText.requestFocus();
                    inputTextLayout.setVisibility(View.VISIBLE);
                    inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
                    showKeyboardImage.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    @Override
    public void onUpdate() {
        // Acts only while the keyboard is closed and at least 1500 ms have passed since
        // lastInteractionTime.
        if (!keyboardShown) {
            if (System.currentTimeMillis() - lastInteractionTime >= 1500) {
                // An alpha below 1 means the image is already faded aside, so only the restore is
                // rescheduled instead of starting another slide.
                if (showKeyboardImage.getAlpha() < 1F) {
                    handler.removeCallbacks(showKeyboardAnimRunnable);
                    handler.postDelayed(showKeyboardAnimRunnable, 1500);
                    return;
                }
                animatorSet = new AnimatorSet();
                // Slides the image right by half its width plus 10 dp while fading it to 40% over
                // 500 ms; for example, 120 px wide at 3x density gives 60 + 30 = 90 px.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(showKeyboardImage, "translationX",
                        new float[]{(showKeyboardImage.getWidth() / 2 + DisplayUtils.dpToPx(this, 10f))});
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(showKeyboardImage, "alpha", new float[]{0.4F});
                animatorSet.setDuration(500);
                animatorSet.play(oa1).with(oa2);
                animatorSet.start();

                // Removing pending callbacks first leaves a single restore pending, which runs
                // 1500 ms later.
                handler.removeCallbacks(showKeyboardAnimRunnable);
                handler.postDelayed(showKeyboardAnimRunnable, 1500);
            }
        }
    }

    // the root view shrinks when the soft keyboard opens and grows back when it closes
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layouts where either bottom is 0 are ignored. With a 500 px threshold, a bottom going
        // from 2000 to 1200 (a drop of 800) marks the keyboard shown; going from 1200 back to 2000
        // calls onShow and clears the flag.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > touchThreshold) {
            keyboardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > touchThreshold) {
            onShow();
            keyboardShown = false;
        }
    }

    @Override
    public boolean isReady() {
        return keyboardShown;
    }

    /**
     * Returns the image to translation 0 and full opacity over 500 ms, replacing animatorSet so
     * that onDestroy cancels this latest animation.
     */
    public final class ShowKeyboardAnimRunnable implements Runnable {

        @Override
        public void run() {
            animatorSet = new AnimatorSet();
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(showKeyboardImage, "translationX", new float[]{0});
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(showKeyboardImage, "alpha", new float[]{1F});
            animatorSet.setDuration(500);
            animatorSet.play(oa1).with(oa2);
            animatorSet.start();
        }
    }

}
