/*
 * Bottom-anchored, full-width guide dialog that shows one of two layouts depending on a type code.
 * dismiss is redirected through an exit animation whose end listener calls callDismiss, which
 * performs the real platform dismissal. The enter animation runs in onStart when animation is
 * enabled, and any touch on the content starts dismissal.
 */
package com.android.inputmethod.latin.setup;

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

import app.dialog.AnimationFactory;

import screen.ScreenMetrics;

import com.zentelin.keyboard.iphonekeyboard.R;

public class GuideDialogEnable extends Dialog {

    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;
    public View mDialogView;

    /**
     * Set by setAnimationEnable; chooses between the animated and the immediate show and dismiss
     * paths.
     */
    private boolean mIsShowAnim;

    /**
     * Only stored by setIcon.
     */
    private int mIcon;

    public interface OnNegativeListener {
        void onClick(GuideDialogEnable dialog);
    }

    public interface OnPositiveListener {
        void onClick(GuideDialogEnable dialog);
    }


/**
 * Host activity; the constructor requires the context to be a GuideActivity.
 */
GuideActivity sAct;

int d_type;
public GuideDialogEnable(Context context){
    this(context,0);
}
    public GuideDialogEnable(Context context,int type) {
        super(context, R.style.dialog_guidance);
        // A context of any other type fails this cast with ClassCastException.
        sAct=(GuideActivity)context;
        d_type=type;
        init();
    }



    /**
     * When animated, the dialog stays visible until the exit animation ends and its listener calls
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

    private void initAnimListener() {

        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the real dismissal after the animation callback has returned, not
                // inside it.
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
        });
    }

    private void initListener() {
        initAnimListener();

    }

    @SuppressLint("ResourceType")
    private void initView() {
        View view;
// Type 100 selects the enable layout; every other value, including the single-argument
// constructor's 0, selects the select layout.
if(d_type==100){
     view = View.inflate(getContext(), R.layout.iphone_guide_dialog_enable, null);
}else{
     view = View.inflate(getContext(), R.layout.iphone_guide_dialog_select, null);
}

        setContentView(view);

        resizeDialog();
        // The window's content frame is the view both animations run on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Returning false leaves the touch unconsumed, so the event keeps propagating after
        // dismissal starts.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                dismiss();


                return false;
            }
        });
    }



    /**
     * Stretches the window to the full screen width and pins it to the bottom edge.
     */
    private void resizeDialog() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenMetrics.screenSize(getContext()).x);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }



    private void startWithAnimation(boolean animate) {
        if (animate) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * Calls the platform dismiss directly, bypassing the animated override below.
     */
    public void callDismiss() {

        super.dismiss();
    }

    @Override
    public void dismiss() {

        dismissWithAnimation(mIsShowAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before initView sets the content, since window features
        // must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListener();

    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs on every show, so the enter animation replays each time.
        startWithAnimation(mIsShowAnim);
    }

    public GuideDialogEnable setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }



    public GuideDialogEnable setIcon(int icon) {
        mIcon = icon;
        return this;
    }


}
