/*
 * Centered, full-width prompt dialog with a done image button and a privacy-policy link that calls
 * back into the main keyboard activity. Builder-style setters store texts, listeners and
 * animations and return the dialog for chaining. onCreate inflates the layout and then wires
 * listeners, and dismiss routes through an exit animation whose end listener performs the real
 * dismissal via callDismiss.
 */
package com.android.inputmethod.latin.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.AnimationFactory;

import screen.ScreenMetrics;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;

public class PromptDialogEnable extends Dialog {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;
    public View mDialogView;
    private CharSequence mContent;
    private int mDialogType;
    private CharSequence mBtnText;
    private CharSequence mNoBtnTest;
    private boolean mIsShowAnim;
    private ImageView mPositiveBtn;
    private int mIcon;
    private OnNegativeListener mOnNegativeListener;
    public OnPositiveListener mOnPositiveListener;
    private CharSequence mTitle;
    private CharSequence mOtherContent;


    /**
     * This constructor alone sets sAct, and it requires the context to be a KeyboardMainActivity,
     * or the cast throws.
     */
    public PromptDialogEnable(Context context) {
        this(context, 0);
        sAct = (KeyboardMainActivity) context;

    }

    public PromptDialogEnable(Context context, int type) {
        super(context, R.style.color_dialog);
        init();
    }


    /**
     * Overrides the platform dismiss so every dismissal goes through the animation choice made by
     * setAnimationEnable.
     */
    @Override
    public void dismiss() {

        dismissWithAnimation(mIsShowAnim);
    }
    private void dismissWithAnimation(boolean animate) {
        if (animate) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }




    /**
     * Default enter and exit animations; setAnimationIn and setAnimationOut can replace them
     * before the dialog is shown.
     */
    private void init() {
        mAnimIn = AnimationFactory.enterAnimation(getContext());
        mAnimOut = AnimationFactory.exitAnimation(getContext());
    }

    /**
     * The listener is attached to whatever mAnimOut currently holds, so a replaced exit animation
     * needs it attached again.
     */
    private void initAnimListener() {

        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Deferring to the view's queue keeps the real dismissal out of the animation
                // callback itself.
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

        // Clicking done only forwards to the positive listener and does not dismiss the dialog;
        // the listener decides that.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveListener != null) {
                    mOnPositiveListener.onClick(PromptDialogEnable.this);
                }
            }
        });
    }

    /**
     * Host activity used by the privacy link's click handler.
     */
    KeyboardMainActivity sAct;

    @SuppressLint("ResourceType")
    private void initView() {
        View view = View.inflate(getContext(), R.layout.iphone_layout_promptdialog_enable, null);
        TextView txt_privacy=((TextView)view.findViewById(R.id.txt_privacy));
        txt_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy through the host activity.
                sAct.openPrivacyPolicy();
            }
        });
        setContentView(view);
        resizeDialog();

        // mPositiveBtn must be found here before initListener runs, because initListener attaches
        // the click handler to it.
        mPositiveBtn = (ImageView) view.findViewById(R.id.iv_done);
        // The window's content frame is the view both animations run on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
    }



    /**
     * Full screen width, centered vertically and horizontally.
     */
    private void resizeDialog() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ScreenMetrics.screenSize(getContext()).x);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before initView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // Runs after initView so mPositiveBtn and mDialogView already exist.
        initListener();

    }

    @Override
    public void onStart() {

        super.onStart();

        startWithAnimation(mIsShowAnim);
    }

    public PromptDialogEnable setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }

    private void startWithAnimation(boolean animate) {
        if (animate) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * The new enter animation takes effect the next time onStart runs.
     */
    public PromptDialogEnable setAnimationIn(AnimationSet animIn) {
        mAnimIn = animIn;
        return this;
    }

    /**
     * Re-registering the end listener keeps a replaced exit animation calling callDismiss; without
     * it, an animated dismiss would never close the dialog.
     */
    public PromptDialogEnable setAnimationOut(AnimationSet animOut) {
        mAnimOut = animOut;
        initAnimListener();
        return this;
    }


    /**
     * Resolves the string resource and delegates to the CharSequence overload.
     */
    public PromptDialogEnable setContentText(int resId) {
        return setContentText(getContext().getString(resId));
    }

    public PromptDialogEnable setContentText(CharSequence text) {
        mContent = text;
        return this;
    }

    public PromptDialogEnable setDialogType(int dialogType) {

        mDialogType = dialogType;

        return this;
    }

    public PromptDialogEnable setIcon(int icon) {
        mIcon = icon;
        return this;
    }

    public PromptDialogEnable setNegativeListener(OnNegativeListener listener) {
        mOnNegativeListener = listener;
        return this;
    }

    /**
     * Stores the button text in mNoBtnTest, then delegates to the listener-only overload.
     */
    public PromptDialogEnable setNegativeListener(CharSequence btnText, OnNegativeListener listener) {
        this.mNoBtnTest = btnText;
        return setNegativeListener(listener);
    }

    /**
     * Resolves the resource text, then stores both text and listener through the CharSequence
     * overload.
     */
    public PromptDialogEnable setPositiveListener(int resId, OnPositiveListener listener) {
        return setPositiveListener(getContext().getString(resId), listener);
    }

    public PromptDialogEnable setPositiveListener(OnPositiveListener listener) {
        mOnPositiveListener = listener;
        return this;
    }

    public PromptDialogEnable setPositiveListener(CharSequence btnText, OnPositiveListener listener) {

        this.mBtnText = btnText;
        return setPositiveListener(listener);
    }

    public PromptDialogEnable setTitleText(int resId) {
        return setTitleText(getContext().getString(resId));
    }

    public PromptDialogEnable setTitleText(CharSequence text) {
        mTitle = text;
        return this;
    }

    /**
     * Calls the platform dismiss directly, skipping the animated override.
     */
    public void callDismiss() {

        super.dismiss();
    }

    public interface OnNegativeListener {
        void onClick(PromptDialogEnable dialog);
    }

    public interface OnPositiveListener {
        void onClick(PromptDialogEnable dialog);
    }
}
