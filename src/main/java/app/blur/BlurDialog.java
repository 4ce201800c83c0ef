/*
 * Shows a bitmap in an alert dialog with a seek bar, blurs it on a background executor whenever
 * the user releases the bar, and hands the last blurred result to a listener when OK is pressed.
 * The dialog must be made through newInstance, which supplies the source bitmap and the listener
 * that onCreateDialog, blurImage and the OK handler read. onCreateDialog builds the title and
 * content views through createView, and then initViews binds the image view and the seek bar. Each
 * blur starts again from sourceBitmap, so radii do not add up, and blurredBitmap holds only the
 * most recent successful result.
 */
package app.blur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;

import java.util.concurrent.Executor;

import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import transliteration.BlurUtils;

public class BlurDialog extends BaseDialogFragment {

    public ImageView imageView;
    public SeekBar seekBar;
    public BlurResultListener listener;

    public Bitmap sourceBitmap;
    public Bitmap blurredBitmap;

    /**
     * Fields are set directly rather than through arguments, so they are lost if the system
     * recreates the fragment. blurredBitmap starts null, which the OK handler reads as no blur
     * done.
     */
    public static BlurDialog newInstance(Bitmap originalImage, BlurResultListener blurResultListener){
        BlurDialog blurDialog = new BlurDialog();
        blurDialog.listener = blurResultListener;
        blurDialog.sourceBitmap = originalImage;
        blurDialog.blurredBitmap = null;
        return blurDialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Both views are inflated against the given container but not attached to it;
        // onCreateDialog uses rootView as the custom title and contentView as the body.
        contentView = inflater.inflate(R.layout.iphone_fragment_simple_image_blur, container, false);
        rootView = inflater.inflate(R.layout.iphone_simple_blur_title, container, false);
        return contentView;
    }

    @Override
    public void initViews() {
        setupListeners();
        // Must run after createView, since both helpers look up their views inside contentView.
        initImageView();
        initSeekBar();
    }





    @Override
    public void setupListeners() {

    }

    public final void initImageView()
    {
        imageView = contentView.findViewById(R.id.imageView);
        imageView.setImageBitmap(sourceBitmap);
    }

    public final void initSeekBar()
    {
        seekBar = contentView.findViewById(R.id.sbBlurRadius);
        seekBar.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    public void blurImage(final int radius){

        // The cast assumes the host is a BaseActivity, which supplies the progress dialog shown
        // here and closed in onPostExecute.
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showIndeterminateDialog("Blurring Image", "Please wait...");


        new ExecutorAsyncTask<String, Integer, Bitmap>(){

            @Override
            public void onCompleted(boolean b) {

            }

            @Override
            public Executor getExecutor() {
                return ExecutorAsyncTask.ThreadPools.primaryExecutor;
            }

            @Override
            public Bitmap doInBackground(String... strings) {
                // Always blurs the untouched source rather than the previous result, so going from
                // radius 40 to radius 10 gives a lighter image.
                return BlurUtils.blurBitmap(sourceBitmap, radius);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                activity.dismissProgressDialog();
                // A null result leaves the shown image and blurredBitmap as they were. If several
                // blurs overlap, whichever finishes last wins.
                if (bitmap != null) {
                    blurredBitmap = bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnDefault();

    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setPositiveButton("OK", new OkClickListener())
                .setNegativeButton("Cancel", new CancelClickListener());
        // Fills contentView and rootView before the builder needs them; initViews then works on
        // those inflated views.
        createView(LayoutInflater.from(getActivity()), null);

        builder.setCustomTitle(rootView);
        builder.setView(contentView);
        initViews();
        return builder.create();
    }

    public interface BlurResultListener{
        public void onImageBlurred(Bitmap blurredBitmap);
        public void onImageBlurringCancelled();
    }

    public class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Bitmap result = blurredBitmap;
            BlurResultListener responder = listener;
            // Null means no blur ever finished, so OK reports a cancel instead; the alert dialog
            // closes itself after either call.
            if (result == null){
                responder.onImageBlurringCancelled();
            }else {
                responder.onImageBlurred(result);

            }
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only closes the dialog; unlike OK with no blur, the listener is not told.
            dialogInterface.dismiss();
        }
    }

    public class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Keep the blur radius within 1..250
            int r = seekBar.getProgress();
            // For example, a progress of 0 becomes radius 1 and a progress of 300 becomes 250;
            // values in between pass unchanged.
            if (r<=0)
                r = 1;

            if (r > 250)
                r = 250;

            blurImage(r);
        }
    }
}
