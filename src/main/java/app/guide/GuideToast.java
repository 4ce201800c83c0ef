/*
 * Shows a hint toast with a looping hand animation that demonstrates either turning a switch on or
 * ticking a checkbox. showHint sets the mode and view visibility, then scheduleSlide posts a
 * HandSlideTask that slides the hidden hand down 50dp. HandSlideEndListener then calls
 * animateDrop, which moves the hand back to 0 and branches to animateSwitchOn or
 * playRippleSequence. Both branches end in startHandLoop, which replays showHint until showCount
 * reaches 3 and then dismisses. handler and pendingTask hold the single pending step, and the
 * toast actually displayed is the static sharedToast, not this instance.
 */
package app.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.util.DisplayUtils;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneRippleView;

public class GuideToast extends Toast {

    public final int maxSteps = 100;
    /**
     * Once true, showHint returns at once and the replay loop stops; only the constructor sets it
     * back to false.
     */
    public boolean dismissed = false;
    public Context context;
    public View toastView;
    public SwitchCompat switchView;
    public ImageView handView;
    public TextView textView;
    public IPhoneRippleView rippleView;

    public ImageView checkboxView;
    public ImageView handLeftView;
    /**
     * handler and pendingTask hold the one scheduled animation step, so each new stage removes the
     * previous step before posting its own.
     */
    public Handler handler;
    public Runnable pendingTask;
    /**
     * currentText and checkMode store the last showHint arguments so startHandLoop can replay the
     * same hint.
     */
    public String currentText;
    public boolean checkMode = false;
    /**
     * Incremented on every showHint call that is not blocked by dismissed, so the hint is shown
     * three times: counts 1 and 2 trigger a replay, and count 3 triggers dismiss.
     */
    public int showCount = 0;
    /**
     * This is the toast that is shown and cancelled. Each constructor call replaces it, so only
     * the newest GuideToast's toast can be cancelled through it.
     */
    public static Toast sharedToast;

    public GuideToast(Context context) {
        super(context);
        this.context = context;

        // Inflated without a parent; showHint attaches it to sharedToast with setView.
        toastView = LayoutInflater.from(context).inflate(R.layout.iphone_custom_setting_guide_toast, null);
        switchView = toastView.findViewById(R.id.toast_switch);
        handView = toastView.findViewById(R.id.toast_hand);
        textView = toastView.findViewById(R.id.toast_text);
        rippleView = toastView.findViewById(R.id.toast_ripple);

        // 用于 checkbox 模式动画
        checkboxView = toastView.findViewById(R.id.toast_checkbox);
        handLeftView = toastView.findViewById(R.id.toast_hand_left);
        handView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.guide_cursor_move_icon_hand));

        resetCheckbox();  // 初始化 checkbox 图像

        dismissed = false;
        sharedToast = new Toast(context);
    }

    /**
     * Animates the hand's translationX back to 0 over 250ms, undoing the 20dp slide from
     * animateSwitchOn. These delayed posts are not stored in pendingTask, so the dismissed check
     * is what stops a queued replay.
     */
    public void startHandLoop() {
        float from = 0f;
        float targetX = handView.getTranslationX();
        ObjectAnimator returnAnim = ObjectAnimator.ofFloat(handView, "translationX",
                targetX, from);
        returnAnim.setDuration(250);
        returnAnim.start();

        // 前三次重新显示提示，之后关闭
        if (showCount < 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        showHint(checkMode, currentText);
                    }
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 600);
        }
    }

    /**
     * Removes any tracked animation step, then sets dismissed so queued replays and showHint calls
     * do nothing, and cancels sharedToast.
     */
    public void dismiss() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }

        if (toastView != null) {
            dismissed = true;
            sharedToast.cancel();
        }
    }

    /**
     * The 300ms delay makes the tick appear after the ripple has started.
     */
    public void selectCheckbox() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkboxView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.guide_rb_select));
            }
        }, 300);
    }

    /**
     * After 400ms, slides the hand 20dp right and checks the switch at the same time. When the
     * slide ends, startHandLoop resets translationX while the hand is hidden, and the next
     * showHint makes it visible again.
     */
    public void animateSwitchOn() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        switchView.setChecked(false);

        handler = new Handler();
        pendingTask = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator returnAnim = ObjectAnimator.ofFloat(handView, "translationX",
                        handView.getTranslationX(), DisplayUtils.dpToPx(context, 20));
                returnAnim.setDuration(250);
                returnAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        startHandLoop();
                        hide(handView);
                    }
                });
                returnAnim.start();
                switchView.setChecked(true);
            }
        };
        handler.postDelayed(pendingTask, 400);
    }

    /**
     * The target is hidden before the slide so the downward jump is not seen. HandSlideEndListener
     * makes it visible again, and the task is posted with no delay.
     */
    public final void scheduleSlide(ImageView targetView, boolean checkMode) {
        targetView.setVisibility(View.INVISIBLE);
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        switchView.setChecked(false);

        handler = new Handler();
        pendingTask = new HandSlideTask(this, targetView, checkMode);
        handler.post(pendingTask);
    }


    /**
     * Brings translationY from the 50dp set by HandSlideTask back to 0 over 300ms, so the hand
     * appears to drop in. The mode then picks the switch or the checkbox finish.
     */
    public void animateDrop(ImageView targetView, boolean checkMode) {

        float toY = 0;
        ObjectAnimator dropAnim = ObjectAnimator.ofFloat(targetView, "translationY",
                targetView.getTranslationY(), toY);
        dropAnim.setDuration(300);
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!checkMode)
                    animateSwitchOn();
                else
                    playRippleSequence();
            }
        });
        dropAnim.start();
    }

    /**
     * After 400ms, plays the ripple at (20dp, 10dp), schedules the tick, hides the left hand and
     * starts the replay loop.
     */
    public void playRippleSequence() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        switchView.setChecked(false);

        handler = new Handler();
        pendingTask = new Runnable() {
            @Override
            public void run() {
                rippleView.playRipple(DisplayUtils.dpToPx(context, 20)  ,DisplayUtils.dpToPx(context, 10));
                selectCheckbox();
                hide(handLeftView);
                startHandLoop();
            }
        };
        handler.postDelayed(pendingTask, 400);
    }

    /**
     * Called from the constructor and from every check-mode showHint, so each replay starts with
     * the checkbox unticked.
     */
    public final void resetCheckbox() {
        checkboxView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.guide_rb_unselect));
    }


    public void hide(View targetView) {
        targetView.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void showHint(boolean checkMode, String text) {
        if (dismissed)
            return;
        showCount++;
        this.checkMode = checkMode;
        this.currentText = text;

        if (checkMode) {
            checkboxView.setVisibility(View.VISIBLE);

            handLeftView.setVisibility(View.VISIBLE);

            switchView.setVisibility(View.GONE);

            handView.setVisibility(View.GONE);

            resetCheckbox();
        } else {
            checkboxView.setVisibility(View.GONE);

            handLeftView.setVisibility(View.GONE);

            switchView.setVisibility(View.VISIBLE);
            switchView.setChecked(false);

            handView.setVisibility(View.VISIBLE);
        }

        // Check mode animates handLeftView; switch mode animates handView. The other one is GONE.
        scheduleSlide(checkMode ? handLeftView : handView, checkMode);

        sharedToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        sharedToast.setDuration(Toast.LENGTH_LONG);
        textView.setText(text);
        sharedToast.setView(toastView);
        // The text is set before setView and show, so the first display already has the current
        // hint.
        sharedToast.show();
    }
}
