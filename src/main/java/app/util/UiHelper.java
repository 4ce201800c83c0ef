/*
 * View helpers: circular reveal and hide animations built on ViewAnimationUtils, dp to pixel
 * conversion, a large-screen check, and Snackbars styled with app colors. animateReveal and
 * revealView both lead into animateCircular, which checks ViewAnimationHelper first and returns
 * false when no animation was started. The Snackbar helpers chain the same way: showSnackbar calls
 * showSnackbarAction, which builds through makeSnackbar and shows nothing when that returns null.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.ViewAnimationHelper;

public class UiHelper
{
    /**
     * Reveal duration in milliseconds; revealView passes the same value as a literal.
     */
    public static final int DEFAULT_REVEAL_DURATION = 270;

    /**
     * Passes a centre of 0,0, which is not negative, so the circle grows or shrinks from the
     * view's top-left corner rather than its centre.
     */
    @TargetApi(21)
    public static boolean animateReveal( final View view, final AnimatorListenerAdapter listenerAdapter, final boolean reveal, final int duration)
    {
        return animateCircular( view, listenerAdapter, reveal, 0, 0, duration);
    }

    /**
     * Starts a circular clip animation and returns true, or returns false without touching the
     * view when ViewAnimationHelper refuses. A negative centre coordinate means the view's centre
     * on that axis. The full radius is twice the half-diagonal, that is, the whole diagonal, so
     * the circle covers the view even from a corner; for example, a 400x300 view gives half-sizes
     * 200 and 150, radius 250 and a full radius of 500.
     */
    public static boolean animateCircular( final View view,
                                           final AnimatorListenerAdapter listener,
                                           final boolean reveal,
                                           int centerX,
                                           int centerY,
                                           long duration )
    {
        if( !ViewAnimationHelper.canAnimate( view))
        {
            return false;
        }

        int width = view.getWidth() / 2;
        int height = view.getHeight() / 2;
        float radius = (float) Math.hypot( width, height);

        if (centerX < 0)
        {
            centerX = width;
        }
        if (centerY < 0)
        {
            centerY = height;
        }

        Animator circularReveal;
        // Reveal grows from 0 with acceleration; hide shrinks with deceleration and leaves the
        // view INVISIBLE when it ends.
        if( reveal)
        {
            circularReveal = ViewAnimationUtils.createCircularReveal( view, centerX, centerY, 0.0f, radius * 2.0f);
            circularReveal.setInterpolator(new AccelerateInterpolator());
        }
        else
        {
            circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, radius * 2.0f, 0.0f);
            circularReveal.setInterpolator(new DecelerateInterpolator());
            circularReveal.addListener( new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    view.setVisibility( View.INVISIBLE);
                }
            });
        }

        // The caller's listener is added after the internal one, so in the hide case the view is
        // already invisible when the caller's onAnimationEnd runs.
        if (listener != null)
        {
            circularReveal.addListener( listener);
        }
        // A duration of zero or less keeps the animator's default.
        if (duration > 0)
        {
            circularReveal.setDuration( duration);
        }
        // The view is made visible in both modes so the clip animation has something to show.
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
        return true;
    }

    @TargetApi(21)
    public static boolean revealView(View view, AnimatorListenerAdapter listenerAdapter)
    {
        return animateReveal(view, listenerAdapter, true, 270);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 3 dp at density
     * 1.5 is 4.5, which gives 5 pixels.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rule as ActivityTracker.isLargeScreen: at least 1000 by 1700 pixels in the current
     * orientation, and false if the window service is missing.
     */
    public static boolean isLargeScreen(Context context)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
        if( windowManager == null )
        {
            return false;
        }
        windowManager.getDefaultDisplay().getMetrics( displayMetrics);
        if( displayMetrics.widthPixels < 1000 || displayMetrics.heightPixels < 1700)
        {
            return false;
        }
        return true;
    }
    public static void showSnackbar( Activity activity, CharSequence message)
    {
        showSnackbarAction( activity, message, null, null);
    }

    /**
     * An action is set only when a listener is given, and a null title then becomes empty text.
     * Nothing is shown if makeSnackbar returns null.
     */
    public static void showSnackbarAction( Activity activity, CharSequence message, String actionTitle, View.OnClickListener onClickListener)
    {
        Snackbar snackbar = makeSnackbar( activity, message);
        if (snackbar != null)
        {
            if (onClickListener != null)
            {
                if (actionTitle == null)
                {
                    actionTitle = "";
                }
                snackbar.setAction( actionTitle, onClickListener);
            }
            snackbar.show();
        }
    }

    /**
     * Returns null when the activity is null or lacks the view with the given id. Otherwise the
     * Snackbar is anchored to that view, with app colors for the action text and background, and
     * is returned without being shown.
     */
    @SuppressLint({"ResourceType"})
    public static Snackbar makeSnackbar( Activity activity, CharSequence message)
    {
        if (activity == null || activity.findViewById( 16908290) == null)
        {
            return null;
        }

        Snackbar make = Snackbar.make(activity.findViewById( 16908290), message, 0);
        make.setActionTextColor(ContextCompat.getColor( activity.getBaseContext(), R.color.redraw_color_orange));
        make.getView().setBackgroundColor(ContextCompat.getColor( activity.getBaseContext(), R.color.colorPrimaryDark));
        return make;
    }
}
