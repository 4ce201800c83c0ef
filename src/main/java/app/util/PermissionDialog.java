/*
 * Builds and shows the app's dialogs: a permission guide, a delete confirmation, a bottom key-size
 * panel and an animated sort guide. The first two use AlertDialog and return early for a null or
 * finishing activity. The key-size panel reads the key size scale for the current theme from
 * ThemeSettings, saves it on every slider change, reports each change to a FloatValueListener, and
 * attaches to the window of a given view. The sort guide loops animations on four views, can be
 * closed by tapping only after three seconds, and cancels its animations on dismissal.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.listener.FloatValueListener;

public class PermissionDialog
{
    /**
     * Click listener that does nothing, so its button simply closes the dialog.
     */
    public static final class NoOpClickListener implements DialogInterface.OnClickListener {
        public NoOpClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Returns null without showing anything when the activity is null or finishing; otherwise the
     * dialog is already showing when it is returned. Its only button, labelled Enable, is the
     * negative button and runs the caller's listener. The dismiss listener is attached before
     * show, so it covers every way the dialog closes.
     */
    public static Dialog createPermissionDialog( Activity activity, DialogInterface.OnDismissListener dialogOnDismissListener, DialogInterface.OnClickListener onClickListener)
    {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder( activity);
        builder.setMessage(String.format( activity.getString(R.string.contacts_permission_guide_text), new Object[]{activity.getString(R.string.app_name)}));
        builder.setNegativeButton("Enable", onClickListener);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener( dialogOnDismissListener);

        dialog.show();

        return dialog;
    }

    /**
     * Confirmation dialog with title and message from resources; only the positive button runs the
     * caller's listener, and the negative one just closes. Nothing is shown for a null or
     * finishing activity.
     */
    @SuppressLint({"ResourceType"})
    public static void showDeleteDialog(Activity activity, DialogInterface.OnClickListener listener)
    {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(String.format( activity.getString(R.string.delete_dialog_message), new Object[]{activity.getString(R.string.app_name)})).setTitle(R.string.delete_dialog_title).setNegativeButton(17039360, new NoOpClickListener()).setPositiveButton(17039370, listener).create().show();
    }

    /**
     * Shows a full-width bottom panel with a slider for the current theme's key size scale,
     * attached to the window of decodeView. Outside touches do not cancel it. Every slider change
     * is saved at once, so closing the panel commits nothing extra.
     */
    @SuppressLint({"WrongConstant"})
    public static Dialog showFontSizeDialog(final Context context, View decodeView, final FloatValueListener listener)
    {
        final CharSequence themeId = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn().getId();
        // The scale is stored per theme id and defaults to 1.0 when none is saved.
        final float currentScale = ThemeSettings.getKeySizeScale(context, themeId, 1.0f);

        final Dialog dialog = new Dialog(context, R.style.FontSizeDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.iphone_setting_page_adjust_key_size, null);
        dialog.setContentView(view);

        TextView defaultText = (TextView) view.findViewById(R.id.size_default);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.size_size_seek_bar);

        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adjust_size_ll);
        defaultText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting the slider to 20 fires onProgressChanged when the progress actually
                // changes, which saves (20+80)/100 = 1.0 and notifies the listener; the explicit
                // save below also stores 1.0 directly.
                seekBar.setProgress(20);
                ThemeSettings.setKeySizeScale( context, themeId, 1.0f);
            }
        });
        // Slider progress is the scale as a percentage minus 80, so 1.0 gives 20 and 1.5 gives 70.
        // It is set before the change listener is attached, so opening the panel neither saves nor
        // notifies.
        seekBar.setProgress(((int) (currentScale * 100)) - 80);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Inverse of the mapping above: progress 0 means 0.8, 20 means 1.0 and 70 means
                // 1.5. It runs for changes made in code as well as user drags.
                float valueFromSeekbar = ( progress + 80) / 100.0f;

                ThemeSettings.setKeySizeScale( context, themeId, valueFromSeekbar);

                listener.onProgress( valueFromSeekbar);
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Borrowing decodeView's window token with the attached-dialog type makes the panel a
        // sub-window of that view's window, so decodeView must already be attached to a window.
        layoutParams.token = decodeView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.height = -1;
        layoutParams.width = -1;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.FontSizeDialogAnimation);
        dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable( context, R.drawable.transparent));
        dialogWindow.addFlags(131072);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Read after show. The panel's content gets a bottom margin equal to decodeView's height,
        // so it sits just above that view instead of covering it.
        int bottomMargin = decodeView.getHeight();

        LinearLayout.LayoutParams param = ( LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        param.setMargins(0, 0, 0, bottomMargin);

        linearLayout.setLayoutParams( param);

        // Confirm only dismisses, since values were already saved as the slider moved.
        TextView textView4 = (TextView) view.findViewById(R.id.size_ensure);
        textView4.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shows a full-screen guide in which four views slide and fade in a loop over an image sized
     * to the screen width; it returns the dialog already showing.
     */
    public static Dialog showStickerSortGuide(final Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.FontSizeDialog);
        final View view = LayoutInflater.from( context).inflate(R.layout.dortalor_sort_guide_dialog, null);
        dialog.setContentView(view);

        final View bottomView = view.findViewById(R.id.item_bottom);
        final View topView = view.findViewById(R.id.item_top);
        final View leftView = view.findViewById(R.id.item_left);
        final View rightView = view.findViewById(R.id.item_right);
        View imageView = view.findViewById(R.id.image_keyboard);

        ViewGroup.LayoutParams mLayoutParams = imageView.getLayoutParams();
        mLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // Keeps a 1080:606 aspect ratio at full width; for example, 1080 pixels wide gives 606
        // high, and 720 gives 404.
        mLayoutParams.height = (context.getResources().getDisplayMetrics().widthPixels * 606) / 1080;

        // Offsets are given in dp and converted to pixels; at density 2.0 the vertical travel is
        // 136 pixels and the horizontal travel 80.
        float transYTop = 68.0f * context.getResources().getDisplayMetrics().density;
        float transXLeft = 40.0f * context.getResources().getDisplayMetrics().density;
        // Seven keyframes spread evenly over the 5-second set duration, about 833 ms apart: the
        // view moves out, holds, returns and then rests. The alpha tracks use nine keyframes about
        // 625 ms apart and dip to 0.4 twice.
        final ObjectAnimator topAnimY = ObjectAnimator.ofFloat(topView, "translationY", new float[]{0.0f, transYTop, transYTop, transYTop, 0.0f, 0.0f, 0.0f});
        final ObjectAnimator topAnimAlpha = ObjectAnimator.ofFloat(topView, "alpha", new float[]{1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f});
        topAnimY.setRepeatCount(ValueAnimator.INFINITE);
        topAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);
        // Bottom and right mirror top and left with negated offsets, so each pair moves toward the
        // other.
        float transYBottom = -transYTop;
        final ObjectAnimator bottomAnimY = ObjectAnimator.ofFloat(bottomView, "translationY", new float[]{0.0f, transYBottom, transYBottom, transYBottom, 0.0f, 0.0f, 0.0f});
        final ObjectAnimator bottomAnimAlpha = ObjectAnimator.ofFloat(bottomView, "alpha", new float[]{1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f});
        bottomAnimY.setRepeatCount(ValueAnimator.INFINITE);
        bottomAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator leftAnimX = ObjectAnimator.ofFloat(leftView, "translationX", new float[]{0.0f, transXLeft, transXLeft, transXLeft, 0.0f, 0.0f, 0.0f});
        final ObjectAnimator leftAnimAlpha = ObjectAnimator.ofFloat(leftView, "alpha", new float[]{1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f});
        leftAnimX.setRepeatCount(ValueAnimator.INFINITE);
        leftAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);
        float transXRight = -transXLeft;
        final ObjectAnimator rightAnimX = ObjectAnimator.ofFloat(rightView, "translationX", new float[]{0.0f, transXRight, transXRight, transXRight, 0.0f, 0.0f, 0.0f});
        final ObjectAnimator rightAnimAlpha = ObjectAnimator.ofFloat(rightView, "alpha", new float[]{1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f});
        rightAnimX.setRepeatCount(ValueAnimator.INFINITE);
        rightAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        // All eight animators start together. The set's 5-second duration overrides each
        // animator's own duration, and the start delay holds them for one second after start.
        animatorSet.play(topAnimY).with(topAnimAlpha).with(bottomAnimAlpha).with(bottomAnimY).with(leftAnimX).with(leftAnimAlpha).with(rightAnimX).with(rightAnimAlpha);
        animatorSet.setDuration(5000L);
        animatorSet.setStartDelay(1000L);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Every animator repeats without end, so each one must be cancelled here or it
                // keeps running after the dialog is gone.
                topAnimY.cancel();
                topAnimAlpha.cancel();
                bottomAnimY.cancel();
                bottomAnimAlpha.cancel();
                leftAnimX.cancel();
                leftAnimAlpha.cancel();
                rightAnimX.cancel();
                rightAnimAlpha.cancel();
            }
        });
        // Tap-to-dismiss is installed only after three seconds, so taps before then do nothing.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }, 3000L);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = -1;
        layoutParams.width = -1;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations( R.style.FontSizeDialogAnimation);
        dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable( context, R.drawable.transparent));
        dialogWindow.addFlags(131072);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Started after show, so the one-second delay counts from when the dialog appears.
        animatorSet.start();
        return dialog;
    }
}
