/*
 * Shows a dialog where the user touches an image to sample a color, then returns it on OK.
 * newInstance stores the bitmap and listener in fields. onCreateDialog inflates the layout through
 * createView, and initViews then finds the preview and image views and shows the possibly scaled
 * bitmap. The first touch snapshots the ImageView into pixelBitmap, and every touch reads the
 * pixel under the finger from that snapshot into selectedColor and paints the preview. OK passes
 * selectedColor to the listener; Cancel only dismisses.
 */
package app.blur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentelin.keyboard.iphonekeyboard.R;

import app.base.BaseDialogFragment;
import app.util.CommonUtils;
import fileicon.FileIconLoader;

public class ColorPickerFragment extends BaseDialogFragment {

    /**
     * Starts as white, so pressing OK without touching the image reports white.
     */
    public int selectedColor = Color.WHITE;
    public ColorPickListener pickListener;
    public Bitmap sourceBitmap;
    /**
     * Snapshot of the ImageView as drawn, so touch coordinates index its pixels directly whatever
     * scaling the view applies. It is cleared in initViews and rebuilt lazily on the next touch.
     */
    public Bitmap pixelBitmap;
    public ImageView imageView;
    public View colorPreview;

    public static ColorPickerFragment newInstance(Bitmap bitmap, ColorPickListener listener) {
        ColorPickerFragment pickerFragment = new ColorPickerFragment();

        pickerFragment.pickListener = listener;
        pickerFragment.sourceBitmap = bitmap;

        return pickerFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.iphone_fragment_pick_color_from_image, container, false);
    }

    @Override
    public void initViews() {
        // bindTouchListener must run before the scaling below, because it is what assigns
        // imageView.
        setupListeners();
        bindTouchListener();



        // When resizeBitmap returns null, the unscaled source stays in use.
        Bitmap bitmap = FileIconLoader.resizeBitmap(sourceBitmap, FileIconLoader.IconSize.SIZE_768);

        if (bitmap != null) {
            sourceBitmap = bitmap;
        }

        imageView.setImageBitmap(sourceBitmap);
        // Forces the next touch to capture a fresh snapshot of the image just set.
        pixelBitmap = null;
    }

    @Override
    public void setupListeners() {
        colorPreview = contentView.findViewById(R.id.tvSelectedColor);
    }

    /**
     * Called from the first touch, when the view has a size; a zero width or height makes
     * createBitmap throw, which the touch handler's catch absorbs.
     */
    public Bitmap captureImageView() {
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        imageView.layout(0, 0, imageView.getWidth(), imageView.getHeight());

        imageView.draw(canvas);

        return bitmap;
    }

    public final void bindTouchListener() {

        imageView = (ImageView) contentView.findViewById(R.id.imageView);
        imageView.setOnTouchListener(new TouchPickListener());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (pickListener == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Pick Color From Image")
                .setPositiveButton("OK", new OkClickListener())
                .setNegativeButton("Cancel", new DialogCancelListener());

        // Must come before setView, and initViews after it, since both use the contentView this
        // assigns.
        createView(LayoutInflater.from(getActivity()), null);

        builder.setView(contentView);

        initViews();

        return builder.create();
    }

    public class TouchPickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {


                if (pixelBitmap == null) {
                    pixelBitmap = captureImageView();
                }

                // Coordinates are view-relative and truncated, e.g. a touch at (120.7, 45.2) reads
                // pixel (120, 45); a finger dragged outside the view makes getPixel throw, and the
                // catch returns false.
                int pixel = pixelBitmap.getPixel((int) event.getX(), (int) event.getY());

                int r = Color.red(pixel);
                int b = Color.blue(pixel);
                int g = Color.green(pixel);

                // Only red, green and blue are passed, so the sampled pixel's alpha does not reach
                // selectedColor.
                selectedColor = CommonUtils.makeColor(r, g, b);

                colorPreview.setBackgroundColor(selectedColor);

                // Returning true keeps move events coming, so dragging updates the color live.
                return true;
            } catch (Exception ignored) {

            }

            return false;
        }
    }

    public class OkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            pickListener.onColorPicked(selectedColor);
        }
    }

    public class DialogCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public interface ColorPickListener {

        void onColorPicked(int color);
    }
}
