/*
 * Builds an anchored popup on a translucent full-screen dialog. The builder-style setters only
 * record settings, and show() applies them. show() opens the dialog with the box hidden and waits
 * for the first layout, so the box's measured size is known. placeBox() then computes and clamps
 * the position and picks the arrow, and the box fades in. Overlay taps and direct dismiss() calls
 * share one path: fade out, then close the dialog, whose dismiss listener clears the dismissing
 * flag and tells the caller. Anchor view and screen position exclude each other; the last one set
 * wins, and with neither the box is centred.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * The sticker editor's option panels: a dialog over the whole screen, dimmed in the overlay
 * colour, holding the content in a rounded box with a small arrow. The box sits below its anchor
 * view (gravity 1) or above it (gravity 0), or at a given point on the screen, kept inside the
 * screen by the side margins. It fades in and out with the given durations and alphas.
 */
public class OptionsPopup {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    public interface PopupShowListener {
        void onShow();
    }

    public interface PopupDismissListener {
        void onDismissed();
    }

    private final Activity activity;
    private final Dialog dialog;
    private final FrameLayout overlay;
    private final LinearLayout popupBox;
    private final LinearLayout contentHost;
    private final View arrowTop;
    private final View arrowBottom;
    private final GradientDrawable contentBackground = new GradientDrawable();
    /**
     * Each of the two placement setters clears the other's field, so at most one of anchorView and
     * positionOnScreen is non-null.
     */
    private View anchorView;
    /**
     * Two entries in screen pixels, x then y; the box is centred horizontally on x.
     */
    private int[] positionOnScreen;
    /**
     * Any value other than GRAVITY_BOTTOM places the box above its anchor or point.
     */
    private int gravity = GRAVITY_BOTTOM;
    private int marginLeft;
    private int marginRight;
    private boolean dismissOnOutsideTouch = true;
    /**
     * Durations default to 0 and alphas to 1, so without the animation setters the box appears and
     * disappears at once at full opacity.
     */
    private long enterDuration;
    private float enterFrom = 1f;
    private float enterTo = 1f;
    private long exitDuration;
    private float exitFrom = 1f;
    private float exitTo = 1f;
    private PopupShowListener showListener;
    private PopupDismissListener dismissListener;
    /**
     * True from the start of the exit fade until the dialog's dismiss listener runs; it stops
     * repeated taps from starting a second fade.
     */
    private boolean dismissing;

    public OptionsPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.iphone_options_popup);
        overlay = (FrameLayout) dialog.findViewById(R.id.flOverlay);
        popupBox = (LinearLayout) dialog.findViewById(R.id.llPopup);
        contentHost = (LinearLayout) dialog.findViewById(R.id.llContent);
        arrowTop = dialog.findViewById(R.id.vArrowTop);
        arrowBottom = dialog.findViewById(R.id.vArrowBottom);
        // 12 dp converted to pixels for this screen, e.g. 33 px at density 2.75.
        contentBackground.setCornerRadius(12 * activity.getResources().getDisplayMetrics().density);
        contentBackground.setColor(Color.WHITE);
        contentHost.setBackground(contentBackground);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnOutsideTouch) {
                    dismiss();
                }
            }
        });
        // The box takes its own taps, so a tap on the content stops here instead of reaching the
        // overlay's click listener and closing the popup.
        popupBox.setClickable(true);
        // Runs on every close of the dialog, not only on the faded one, so the flag is reset and
        // the listener told in all cases.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                dismissing = false;
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
    }

    /** The dialog that hosts the popup; its window holds the content box R.id.llContent. */
    public Dialog getHostActivity() {
        return dialog;
    }

    public OptionsPopup setContentView(View content) {
        // A view can have only one parent, and adding it while it sits elsewhere throws, so it is
        // detached first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // The box holds one content view at a time; any earlier one is removed.
        contentHost.removeAllViews();
        contentHost.addView(content);
        return this;
    }

    public OptionsPopup setBackgroundColor(int color) {
        contentBackground.setColor(color);
        return this;
    }

    public OptionsPopup setPopupBackgroundColor(int color) {
        return setBackgroundColor(color);
    }

    public OptionsPopup setArrowColor(int color) {
        arrowTop.setBackgroundColor(color);
        arrowBottom.setBackgroundColor(color);
        return this;
    }

    public OptionsPopup setOverlayColor(int color) {
        overlay.setBackgroundColor(color);
        return this;
    }

    public OptionsPopup setDimColor(int color) {
        return setOverlayColor(color);
    }

    public OptionsPopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        this.positionOnScreen = null;
        return this;
    }

    public OptionsPopup setPositionOnScreen(int[] position) {
        this.positionOnScreen = position;
        this.anchorView = null;
        return this;
    }

    public OptionsPopup setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public OptionsPopup setPosition(int gravity) {
        return setGravity(gravity);
    }

    /** Space kept between the box and the left and right screen edges. */
    public OptionsPopup setMargins(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    /**
     * Alias: these values are the box's side margins from the screen edges, not padding inside the
     * box.
     */
    public OptionsPopup setContentPadding(int left, int right) {
        return setMargins(left, right);
    }

    public OptionsPopup setOffset(int left, int right) {
        return setMargins(left, right);
    }

    public OptionsPopup setEnterAnimation(long duration, float fromAlpha, float toAlpha) {
        enterDuration = duration;
        enterFrom = fromAlpha;
        enterTo = toAlpha;
        return this;
    }

    public OptionsPopup setExitAnimation(long duration, float fromAlpha, float toAlpha) {
        exitDuration = duration;
        exitFrom = fromAlpha;
        exitTo = toAlpha;
        return this;
    }

    /** Whether the popup takes key focus (back closes it); without it, touches outside pass on. */
    public OptionsPopup setFocusable(boolean focusable) {
        Window window = dialog.getWindow();
        if (window != null) {
            if (focusable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        return this;
    }

    public OptionsPopup setOutsideTouchable(boolean dismissOnOutsideTouch) {
        return setDismissOnOutsideTouch(dismissOnOutsideTouch);
    }

    public OptionsPopup setDismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
        this.dismissOnOutsideTouch = dismissOnOutsideTouch;
        // Sets the dialog's own flag as well, so the overlay click and any touch the dialog itself
        // treats as outside follow the same setting.
        dialog.setCanceledOnTouchOutside(dismissOnOutsideTouch);
        return this;
    }

    public OptionsPopup setOnShowListener(PopupShowListener listener) {
        this.showListener = listener;
        return this;
    }

    public OptionsPopup setOnDismissListener(PopupDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public OptionsPopup show() {
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and a full-size layout let the overlay cover the
            // whole screen in its own colour.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // INVISIBLE still takes part in layout, so the box gets measured but never shows for a
        // frame at its unplaced position.
        popupBox.setVisibility(View.INVISIBLE);
        // Added before show() so it catches the first layout, when getWidth() and getHeight() are
        // real; it removes itself so later layouts don't move or fade the box again.
        popupBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                placeBox();
                popupBox.setVisibility(View.VISIBLE);
                popupBox.setAlpha(enterFrom);
                popupBox.animate().alpha(enterTo).setDuration(enterDuration).start();
            }
        });
        dialog.show();
        // Called right after the dialog opens, before the box has been placed and faded in.
        if (showListener != null) {
            showListener.onShow();
        }
        return this;
    }

    /** Fades out, then closes; the dismiss listener runs once the dialog is gone. */
    public void dismiss() {
        // Repeated calls during the fade, or calls while the dialog is closed, do nothing.
        if (dismissing || !dialog.isShowing()) {
            return;
        }
        dismissing = true;
        popupBox.setAlpha(exitFrom);
        popupBox.animate().alpha(exitTo).setDuration(exitDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }).start();
    }

    private void placeBox() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int x;
        int y;
        // below decides both the position and the arrow: the top arrow shows when the box hangs
        // below the anchor, the bottom arrow when it sits above.
        boolean below = gravity == GRAVITY_BOTTOM;
        if (anchorView != null) {
            Rect anchor = new Rect();
            // The anchor's visible bounds in screen coordinates; the box is centred on their
            // centre x and touches their bottom or top edge.
            anchorView.getGlobalVisibleRect(anchor);
            x = anchor.centerX() - popupBox.getWidth() / 2;
            y = below ? anchor.bottom : anchor.top - popupBox.getHeight();
        } else if (positionOnScreen != null) {
            x = positionOnScreen[0] - popupBox.getWidth() / 2;
            y = below ? positionOnScreen[1] : positionOnScreen[1] - popupBox.getHeight();
        } else {
            x = (metrics.widthPixels - popupBox.getWidth()) / 2;
            y = (metrics.heightPixels - popupBox.getHeight()) / 2;
        }
        // Clamped to marginLeft through width − marginRight − box width. E.g. screen 1080, box
        // 400, marginRight 20, anchor centre 1000: x = 800, clamped to 660. If the box is wider
        // than that range, max wins and it starts at marginLeft.
        x = Math.max(marginLeft, Math.min(x, metrics.widthPixels - marginRight - popupBox.getWidth()));
        // Vertically only the screen edges bound the box; a box placed above an anchor near the
        // top is pushed down to 0.
        y = Math.max(0, Math.min(y, metrics.heightPixels - popupBox.getHeight()));
        arrowTop.setVisibility(below ? View.VISIBLE : View.GONE);
        arrowBottom.setVisibility(below ? View.GONE : View.VISIBLE);
        popupBox.setX(x);
        popupBox.setY(y);
    }
}
