/*
 * A bottom-anchored dialog, as wide as the screen, that shows a voice guide layout and can animate
 * in and out. Enter and exit animations are built in the constructor, and the dialog's content
 * view is looked up in onCreate. That view plays mAnimIn on each onStart and mAnimOut on dismiss.
 * When animation is on, dismiss only starts the exit animation; when it ends, its listener posts
 * callDismiss, which performs the real Dialog dismissal. Animation must be turned on with
 * setAnimationEnable before the dialog is shown for the enter animation to play.
 */
package com.android.inputmethod.latin.voice_dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.annotation.DrawableRes;

import app.dialog.AnimationFactory;

import com.zentelin.keyboard.iphonekeyboard.R;

import screen.ScreenMetrics;

public class VoiceDialogEnable extends Dialog {

    /**
     * The window's content frame, set in initView; both animations run on it, so it is null until
     * onCreate has run.
     */
    public View              mDialogView;

    /**
     * init runs here so both animations exist before onCreate attaches the exit listener.
     */
    public VoiceDialogEnable(Context context) {
        super(context, R.style.dialog_guidance);
        init();
    }

    /**
     * False by default, so show and dismiss happen at once unless setAnimationEnable(true) is
     * called.
     */
    private boolean mIsShowAnim;
    private AnimationSet    mAnimIn;
    private AnimationSet    mAnimOut;

    /**
     * With animation on, the dialog stays visible until mAnimOut ends and its listener calls
     * callDismiss.
     */
    private void dismissWithAnimation(boolean animate) {
        if (animate) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }

    private void init() {
        mAnimIn = AnimationFactory.enterAnimation(getContext());
        mAnimOut = AnimationFactory.exitAnimation(getContext());
    }

    /**
     * The end callback posts to the view's queue, so the dismissal runs after the animation
     * callback returns, not inside it.
     */
    private void initAnimListener() {
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        callDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because a window feature has to be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListener();
    }

    private void initListener() {
        initAnimListener();
    }

    public VoiceDialogEnable setIcon(@DrawableRes int resId) {
        mIcon = resId;
        return this;
    }

    private int mIcon;

    /**
     * Calls Dialog.dismiss directly, skipping the overridden dismiss, so the exit animation is not
     * started again.
     */
    public void callDismiss() {
        super.dismiss();
    }

    @SuppressLint("ResourceType")
    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.iphone_guide_voice_dialog, null);
        setContentView(rootView);
        resizeDialog();
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Returns false, so the touch is not consumed; any touch event on the layout starts a
        // dismissal.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    /**
     * Dialog.cancel, including a touch outside, also comes through here, so the exit animation
     * plays for those too.
     */
    @Override
    public void dismiss() {
        dismissWithAnimation(mIsShowAnim);
    }

    /**
     * onStart runs each time the dialog is shown, so the enter animation replays on every show.
     */
    @Override
    public void onStart() {
        super.onStart();
        startWithAnimation(mIsShowAnim);
    }

    public VoiceDialogEnable setAnimationEnable(boolean isShowAnim) {
        mIsShowAnim = isShowAnim;
        return this;
    }

    private void startWithAnimation(boolean animate) {
        if (animate) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * Width comes from ScreenMetrics' x value, truncated to int; height is left as it was, and the
     * bottom gravity anchors the dialog to the lower edge.
     */
    private void resizeDialog() {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (ScreenMetrics.screenSize(getContext()).x);
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    public interface OnPositiveListener {
        void onClick(VoiceDialogEnable dialog);
    }

    public interface OnNegativeListener {
        void onClick(VoiceDialogEnable dialog);
    }

}
