/*
 * Base fragment that shows a banner asking the user to turn on this app's keyboard, and hides the
 * banner once that keyboard is the default input method. onViewCreated sets up the toolbar and the
 * banner. Tapping the banner either opens the system input-method settings, when the keyboard is
 * not enabled yet, or broadcasts keyboardEnableAction and opens the input-method picker. The
 * receiver registered in onCreate and removed in onDestroy answers that broadcast by starting a
 * 500 ms status poll on the toolbar. The poll reposts itself until the check passes, so polling
 * needs the toolbar that initToolbar sets.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.InputMethodUtils;
import app.guide.GuideToast;
import app.util.DisplayUtils;
import app.base.BaseActivity2;

public abstract class KeyboardSetupFragment
        extends DiyBaseFragment {
    /**
     * Static and mutable, yet read both when onCreate registers the filter and when a tap sends
     * the broadcast, so the two must see the same value for the poll to start.
     */
    public static String keyboardEnableAction = "keyboard.enable.action";
    public AppBarLayout appBar;
    public TextView bannerView;
    /**
     * Stays 0 until initToolbar measures the toolbar; getToolbarHeight treats 0 as unknown.
     */
    public int toolbarHeight;
    public Toolbar toolbar;
    public Runnable statusChecker;
    public BroadcastReceiver enableReceiver;
    public int retryCount;
    public Typeface keyboardTypeface;

    public KeyboardSetupFragment() {
        // Polls until the keyboard becomes the default input method, then hides the banner
        this.statusChecker = new Runnable() {
            public void run() {
                if (KeyboardSetupFragment.this.getActivity() != null) {
                    // Checks whether this app's keyboard is the current default input method,
                    // using the attached activity each time.
                    if (InputMethodUtils.isDefaultInputMethod(KeyboardSetupFragment.this.getActivity(), (InputMethodManager) KeyboardSetupFragment.this.getActivity().getSystemService("input_method"))) {
                        KeyboardSetupFragment.this.bannerView.setVisibility(View.GONE);
                    }
                    else if (KeyboardSetupFragment.this.getActivity() != null) {
                        if (KeyboardSetupFragment.this.toolbar != null) {
                            // Not the default yet, so the runnable reposts itself every 500 ms;
                            // the loop ends only when the check passes or the activity or toolbar
                            // is gone.
                            KeyboardSetupFragment.this.toolbar.postDelayed(KeyboardSetupFragment.this.statusChecker, 500L);
                        }
                    }
                }
            }
        };
        this.enableReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                // Needs a toolbar to post on, so a broadcast that arrives before onViewCreated
                // starts no poll.
                if (KeyboardSetupFragment.this.getActivity() != null && KeyboardSetupFragment.this.toolbar != null) {
                    KeyboardSetupFragment.this.toolbar.postDelayed(KeyboardSetupFragment.this.statusChecker, 500L);
                }
            }
        };
        this.retryCount = 0;
        // Loaded through the application context because the constructor runs before the fragment
        // has an activity.
        this.keyboardTypeface = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");
    }

    /**
     * Falls back to 56 dp converted to pixels when the toolbar has not been measured, for example
     * before initToolbar runs.
     */
    public int getToolbarHeight() {
        int height = this.toolbarHeight;
        if (height == 0) {
            height = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 56.0f);
        }
        return height;
    }

    public final void initToolbar(final View view) {
        this.appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        this.toolbar.setTitle(getResources().getString(R.string.app_name));
        // -1 is opaque white as an ARGB color int.
        this.toolbar.setTitleTextColor(-1);
        // Measuring with size 0 and mode 0 (UNSPECIFIED) gives the toolbar's natural height before
        // layout has happened.
        this.toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.toolbarHeight = this.toolbar.getMeasuredHeight();
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(this.toolbar);
    }

    public void setAppBarExpanded(final boolean b) {
        if (this.appBar != null) {
            this.appBar.setExpanded(b, true);
        }
    }

    public void attachActionBar() {
        if (this.toolbar != null && this.getActivity() != null) {
            ((AppCompatActivity) this.getActivity()).setSupportActionBar(this.toolbar);
        }
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Registered on the activity here and removed in onDestroy; both calls use getActivity, so
        // the fragment must be attached at both points.
        this.getActivity().registerReceiver(this.enableReceiver, new IntentFilter(KeyboardSetupFragment.keyboardEnableAction));
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.setHasOptionsMenu(true);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void onDestroy() {
        super.onDestroy();
        this.getActivity().unregisterReceiver(this.enableReceiver);
    }

    public void onResume() {
        super.onResume();
        if (this.getActivity() != null) {
            // Checked again on every resume, because the user comes back here from the system
            // settings or the picker; the banner shows only while the keyboard is not the default.
            this.bannerView.setVisibility(InputMethodUtils.isDefaultInputMethod(this.getActivity(), (InputMethodManager) this.getActivity().getSystemService("input_method")) ? View.GONE : View.VISIBLE);
        }
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initToolbar(view);
        (this.bannerView = (TextView) view.findViewById(R.id.activate_banner)).setText(String.format(this.getString(R.string.active_keyboard_msg), this.getString(R.string.app_name)));
        final FragmentActivity activity = this.getActivity();
        this.bannerView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(final View view) {
                final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                // Step one of two: when the keyboard is not enabled at all, send the user to the
                // system input-method settings with a step-one hint.
                if (!InputMethodUtils.isInputMethodEnabled(activity, inputMethodManager)) {
                    BaseActivity2.imeSettingsOpened = true;
                    final Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    intent.addFlags(1073741824);
                    activity.startActivity(intent);
                    new GuideToast(activity).showHint(false, String.format(activity.getResources().getString(R.string.step1_text), activity.getString(R.string.app_name).toUpperCase()));
                }
                else {
                    // Step two: the keyboard is enabled but not the default, so start the status
                    // poll and open the picker with a step-two hint.
                    KeyboardSetupFragment.this.getActivity().sendBroadcast(new Intent(KeyboardSetupFragment.keyboardEnableAction));
                    inputMethodManager.showInputMethodPicker();
                    new GuideToast(activity).showHint(true, String.format(activity.getResources().getString(R.string.step2_text), activity.getString(R.string.app_name).toUpperCase()));
                    activity.sendBroadcast(new Intent(KeyboardSetupFragment.keyboardEnableAction));
                }
            }
        });
    }
}
