/*
 * Static helpers for an input-method app. They check through InputMethodUtils whether the keyboard
 * is enabled and set as the default input method, then either send the user back to SplashActivity
 * or show a dialog that leads into system settings or the input method picker. The other methods
 * stand alone: screen size checks, package and JSON checks, date and version strings, an MD5 hex
 * digest, and small view and popup helpers. Several methods catch exceptions and return an empty
 * string, null, false or a fixed tier instead of throwing, so callers must handle those results.
 * The only shared state written here is the two static flags on BaseActivity2, set from the setup
 * dialog.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.InputMethodUtils;
import com.lorvilin.SplashActivity;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity2;
import app.diy.KeyboardSetupFragment;
import app.guide.GuideToast;

import org.json.JSONObject;

public class ActivityTracker
{
    /**
     * Restarts the app at SplashActivity when the keyboard is not enabled or is not the default
     * input method; when both hold, nothing happens. CLEAR_TASK together with NEW_TASK makes the
     * splash screen the only activity in a fresh task, and NEW_TASK also lets a non-Activity
     * context start it.
     */
    public static void redirectToSplashIfNeeded(Context context)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!InputMethodUtils.isInputMethodEnabled(context, inputMethodManager) || !InputMethodUtils.isDefaultInputMethod(context, inputMethodManager))
        {
            Intent intent = new Intent( context, SplashActivity.class);
            intent.addFlags(67108864);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a two-entry color list. The first entry matches a single view state and gives
     * pressedColor; the empty state set matches every other state, so normalColor is the fallback.
     * Order matters because the first matching entry wins.
     */
    public static ColorStateList pressedColorState(int normalColor, int pressedColor)
    {
        return new ColorStateList(new int[][]{new int[]{16842919}, new int[0]}, new int[]{pressedColor, normalColor});
    }

    /**
     * Opens a chooser for mail apps with the recipient taken from a string resource and no subject
     * or body. Any exception from starting the chooser, such as no app handling the intent, is
     * swallowed, so the call fails silently.
     */
    @SuppressLint({"WrongConstant"})
    public static void sendFeedbackEmail(Context context)
    {
        try
        {
            Intent intent = new Intent( "android.intent.action.SEND");
            intent.setType("message/rfc822");
            intent.putExtra( "android.intent.extra.EMAIL", new String[]{context.getString(R.string.melons_email_address)});
            context.startActivity( Intent.createChooser( intent, "Send Email").setFlags(268435456));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Today's date as yyyy-MM-dd in the default locale, or an empty string on any failure.
     */
    public static String getCurrentDate()
    {
        try
        {
            return new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * The installed versionCode as a decimal string, or an empty string if the package lookup
     * fails.
     */
    public static String getVersionCode(Context context)
    {
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Maps the default display width in pixels to a tier: above 720 gives 4, 481 to 720 gives 3,
     * 321 to 480 gives 2, and 320 or less gives 1. For example, 1080 yields 4 and 400 yields 2. If
     * the window service lookup or width read throws a RuntimeException, the result is 5.
     */
    public static int getScreenSizeTier(Context context)
    {
        int width;
        try
        {
            width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        catch (RuntimeException e)
        {
            return 5;
        }
        if (width > 720)
        {
            return 4;
        }
        if (width > 480)
        {
            return 3;
        }
        if (width > 320)
        {
            return 2;
        }
        if (width <= 240 && width > 240)
        {
            return 5;
        }
        return 1;
    }

    /**
     * Reports whether the package manager knows a package of that name; a null or empty name
     * returns false without a lookup. Only a not-found error maps to false; any other exception
     * reaches the caller.
     */
    @SuppressLint({"WrongConstant"})
    public static boolean isPackageInstalled( Context context, String packagename)
    {
        if (TextUtils.isEmpty( packagename))
        {
            return false;
        }
        try
        {
            context.getPackageManager().getPackageInfo( packagename, 1);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * True only when the text parses as a JSON object; a JSON array or any malformed text gives
     * false.
     */
    public static boolean isValidJson( String content)
    {
        try
        {
            new JSONObject( content);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * True only when the default display is at least 1000 pixels wide and 1700 high in the current
     * orientation. For example, 1080x1920 in portrait passes, while 720x1280, or the same
     * 1080x1920 screen in landscape, fails. A missing window service gives false.
     */
    public static boolean isLargeScreen(Context context)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
        {
            return false;
        }
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int  widthPixels = displayMetrics.widthPixels;
        if (widthPixels < 1000 || displayMetrics.heightPixels < 1700)
        {
            return false;
        }
        return true;
    }
    /**
     * Treats null and a list with no elements alike as empty.
     */
    public static boolean isListEmpty( List<?> list)
    {
        return list == null || list.size() < 1;
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as uppercase hex, 32 characters for the 16-byte
     * digest. It returns null if hashing fails, and a null content throws inside the try and also
     * yields null.
     */
    public static String md5Hex(String content)
    {
        char[] DIGITS_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try
        {
            byte[] bytes = content.getBytes( "UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance( "MD5");
            messageDigest.update(bytes);
            byte[] data = messageDigest.digest();
            char[] out = new char[(data.length * 2)];
            int i = 0;
            // two hex characters per byte, high nibble first
            for (byte nextData : data)
            {
                // i2 is the slot for the low nibble, and i advances by two per byte.
                int i2 = i + 1;
                // The byte is sign-extended before the shift, so the mask is what keeps the index
                // in 0..15. For example, byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA
                // and masks to 10, giving 'A'.
                out[i] = DIGITS_UPPER[(nextData >>> 4) & 15];
                i = i2 + 1;
                out[i2] = DIGITS_UPPER[nextData & 15];
            }
            return new String(out);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns true only when the keyboard is both enabled and the default input method. Otherwise
     * it returns false at once; if the context is an Activity, it also shows a dialog whose
     * positive button leads the user to the next missing step, and other contexts get no prompt.
     */
    @SuppressLint({"ResourceType"})
    public static boolean checkKeyboardEnabled( final Context context)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);

        if( InputMethodUtils.isInputMethodEnabled(context, inputMethodManager) && InputMethodUtils.isDefaultInputMethod(context, inputMethodManager) )
        {
            return true;
        }

        if( context instanceof Activity)
        {
            // The message is formatted with the app name, and the negative button only closes the
            // dialog.
            new AlertDialog.Builder(context).setMessage(String.format( context.getString(R.string.active_keyboard_msg), new Object[]{context.getString(R.string.app_name)})).setNegativeButton(17039360, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Re-checked at click time, so the step reflects the state when the
                            // user answers rather than when the dialog was built.
                            if (!InputMethodUtils.isInputMethodEnabled(context, inputMethodManager))
                            {
                                // Not enabled yet, so system settings come first: the static flag
                                // records that settings were opened, and the step-one hint is
                                // shown over them.
                                BaseActivity2.imeSettingsOpened = true;
                                Intent intent = new Intent( Settings.ACTION_INPUT_METHOD_SETTINGS);
                                intent.addFlags(1073741824);
                                context.startActivity(intent);
                                new GuideToast( context).showHint( false, String.format( context.getResources().getString(R.string.step1_text), new Object[]{context.getResources().getString(R.string.app_name).toUpperCase()}));
                                return;
                            }
                            // Already enabled but not default: the flag records that the picker
                            // was opened, the picker and the step-two hint are shown, and a
                            // broadcast with KeyboardSetupFragment.keyboardEnableAction is sent.
                            BaseActivity2.imePickerOpened = true;
                            inputMethodManager.showInputMethodPicker();
                            new GuideToast( context).showHint( true, String.format( context.getResources().getString(R.string.step2_text), new Object[]{context.getResources().getString(R.string.app_name).toUpperCase()}));
                            context.sendBroadcast(new Intent(KeyboardSetupFragment.keyboardEnableAction));
                        }
                    }).create().show();
        }
        // Reached whenever the keyboard is not ready, whether or not a dialog was shown; the
        // user's answer to the dialog never affects this return value.
        return false;
    }

    /**
     * Unregisters the listener from the tree observer the view has at the time of the call.
     */
    public static void removeGlobalLayoutListener( View anchorView, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener )
    {
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Marks the popup as not attached in the decor; setAttachedInDecor requires API 22.
     */
    @TargetApi(22)
    public static void detachFromDecor( PopupWindow popupWindow)
    {
        popupWindow.setAttachedInDecor( false);
    }

    /** False for a finishing or destroyed activity; any other context counts as alive. */
    public static boolean isActivityAlive(Context context)
    {
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            // Both checks are needed, because a finishing activity is not yet destroyed.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    /**
     * Compares only the night bits of the current configuration's uiMode, so other uiMode bits do
     * not affect the result and an undefined night mode counts as light.
     */
    public static boolean isDarkMode(Activity activity)
    {
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
