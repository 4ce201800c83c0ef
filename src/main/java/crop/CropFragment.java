/*
 * Builds the crop screen in code from the arguments Bundle that CropRequest fills. It decodes the
 * source picture into a CropImageView, adds a button per aspect-ratio pair, picks the starting
 * ratio, and can add a turn button. Done compresses the cropped bitmap into the destination and
 * reports through CropCallback: loadingProgress(true) first, then false just before the result.
 * Cancel only notifies the callback. title and callback live in plain fields set by newInstance,
 * not in the arguments.
 */
package crop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.edmodo.cropper.CropImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A full-screen crop dialog: the picture with a crop frame, a button per frame shape, a turn
 * button when turning is allowed, Cancel and Done. Done writes the framed part to the
 * destination and reports it.
 */
public class CropFragment extends DialogFragment {

    public static final String KEY_SOURCE = "crop_source";
    public static final String KEY_DESTINATION = "crop_destination";
    public static final String KEY_FORMAT = "crop_format";
    public static final String KEY_GESTURES = "crop_gestures";
    public static final String KEY_SELECTED_RATIO = "crop_selected_ratio";
    public static final String KEY_RATIO_TITLES = "crop_ratio_titles";
    public static final String KEY_RATIOS = "crop_ratios";
    public static final int RESULT_ERROR = 96;

    public CharSequence title;
    public CropCallback callback;
    public CropImageView cropImageView;

    /**
     * Sets title and callback directly on the new fragment; they are not kept in the arguments, so
     * a fragment from CropRequest.build() has neither, and the null checks drop its reports.
     */
    public static CropFragment newInstance(Bundle arguments, CharSequence title, CropCallback callback) {
        CropFragment fragment = new CropFragment();
        fragment.setArguments(arguments);
        fragment.title = title;
        fragment.callback = callback;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setContentView(buildContent());
        return dialog;
    }

    public View buildContent() {
        Activity activity = requireActivity();
        Bundle args = requireArguments();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(activity);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Any failure opening or decoding the source is reported as RESULT_ERROR through finish;
        // try-with-resources closes the stream either way.
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) args.getParcelable(KEY_SOURCE))) {
            cropImageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            finish(new CropResult(RESULT_ERROR, null, e));
        }
        LinearLayout ratios = new LinearLayout(activity);
        ratios.setGravity(Gravity.CENTER);
        String[] titles = args.getStringArray(KEY_RATIO_TITLES);
        final float[] values = args.getFloatArray(KEY_RATIOS);
        // titles and the float array are parallel: title i uses values[2i] and values[2i+1], the
        // layout CropRequest.Options.setAspectRatios writes.
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            addButton(ratios, titles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRatio(values, index);
                }
            });
        }
        // The starting ratio is KEY_SELECTED_RATIO (0 when absent) capped at the last title; for
        // example, 5 with three titles selects index 2.
        if (titles != null && titles.length > 0) {
            selectRatio(values, Math.min(args.getInt(KEY_SELECTED_RATIO), titles.length - 1));
        }
        int[] gestures = args.getIntArray(KEY_GESTURES);
        // gestures holds {scale, rotate, all}. The turn button appears when no gestures were set
        // or when rotate is non-zero, and each press turns the picture 90 degrees.
        if (gestures == null || gestures[1] != 0) {
            addButton(ratios, "Turn", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropImageView.rotateImage(90);
                }
            });
        }
        root.addView(ratios);
        LinearLayout actions = new LinearLayout(activity);
        actions.setGravity(Gravity.END);
        // Cancel only tells the callback; the button itself does not dismiss the dialog.
        addButton(actions, getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCroppingCancelled();
                }
            }
        });
        addButton(actions, "Done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
        root.addView(actions);
        return root;
    }

    public void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
    }

    /**
     * Fixes the frame shape and passes the ratio as whole numbers scaled by ten, so 16:9 becomes
     * 160:90 and 1.5:1 becomes 15:10; any finer fraction is rounded off.
     */
    public void selectRatio(float[] values, int index) {
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(Math.round(values[2 * index] * 10), Math.round(values[2 * index + 1] * 10));
    }

    /**
     * The format is the enum name that CropRequest.Options stored (PNG when absent), turned back
     * through valueOf, and compress uses quality 100. Any exception while opening, cropping or
     * writing ends in RESULT_ERROR with that exception; success reports RESULT_OK with the
     * destination.
     */
    public void cropAndSave() {
        if (callback != null) {
            callback.loadingProgress(true);
        }
        Bundle args = requireArguments();
        Uri destination = args.getParcelable(KEY_DESTINATION);
        String format = args.getString(KEY_FORMAT, Bitmap.CompressFormat.PNG.name());
        try (OutputStream out = requireActivity().getContentResolver().openOutputStream(destination)) {
            Bitmap cropped = cropImageView.getCroppedImage();
            cropped.compress(Bitmap.CompressFormat.valueOf(format), 100, out);
            finish(new CropResult(Activity.RESULT_OK, destination, null));
        } catch (Exception e) {
            finish(new CropResult(RESULT_ERROR, null, e));
        }
    }

    /**
     * Turns the loader off before handing over the result; with no callback, the result goes
     * nowhere.
     */
    public void finish(CropResult result) {
        if (callback != null) {
            callback.loadingProgress(false);
            callback.onCropFinish(result);
        }
    }

    /** RESULT_OK with the cropped file, or RESULT_ERROR (96) with what went wrong. */
    public static class CropResult {

        /**
         * errorCode holds Activity.RESULT_OK or RESULT_ERROR; in the shown code, output is set
         * only on success and error only on failure.
         */
        public final int errorCode;
        public final Uri output;
        public final Throwable error;

        public CropResult(int errorCode, Uri output, Throwable error) {
            this.errorCode = errorCode;
            this.output = output;
            this.error = error;
        }

        @Override
        public String toString() {
            return errorCode + " " + output + (error == null ? "" : " " + error);
        }
    }
}
