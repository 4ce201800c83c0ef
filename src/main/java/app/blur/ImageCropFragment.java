/*
 * Shows a bitmap in a full-screen CropImageView and reports either the cropped result or a
 * cancellation to the CropListener. onCreateDialog builds a title-less, transparent dialog whose
 * system back key goes through the same cancel path as the back button. onCreateView inflates the
 * layout and runs initViews, which wires the buttons, finds the crop view, upscales small images
 * and displays them. onStart stretches the window to fill the screen. Apply passes
 * cropView.getCroppedImage() to the listener and dismisses.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.edmodo.cropper.CropImageView;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.boilerplate.utils.Size2;

import app.base.BaseDialogFragment;
import fileicon.FileIconLoader;

public class ImageCropFragment extends BaseDialogFragment {

    public Bitmap sourceBitmap;
    public CropImageView cropView;
    public CropListener listener;

    public static ImageCropFragment newInstance(Bitmap bitmap, CropListener cropListener) {

        ImageCropFragment fragment = new ImageCropFragment();

        fragment.listener = cropListener;
        fragment.sourceBitmap = bitmap;

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.iphone_fragment_crop_image, container, false);
    }

    @Override
    public void initViews() {

        setupListeners();
        // Wires the back arrow to cancel and the OK button to apply; setupListeners itself does
        // nothing here.
        onBeforeShow();

        // Must run before setImageBitmap below, since it assigns cropView.
        setupCropView();

        // Small images are scaled up before cropping
        if (sourceBitmap.getWidth() < FileIconLoader.IconSize.SIZE_512_ALT.getWidth() && sourceBitmap.getHeight() < FileIconLoader.IconSize.SIZE_512_ALT.getHeight()) {
            // Both sides must be under the threshold, so an image with only one short side keeps
            // its size.
            log(" scaling image" + Size2.fromBitmap(sourceBitmap));
            // Replaces sourceBitmap, so the crop view and the cropped result work on the resized
            // copy.
            sourceBitmap = FileIconLoader.resizeBitmap(sourceBitmap, FileIconLoader.IconSize.SIZE_768_ALT);
            log(" scaled image" + Size2.fromBitmap(sourceBitmap));
        } else {
            log("Not scaling image" + Size2.fromBitmap(sourceBitmap));
        }


        cropView.setImageBitmap(sourceBitmap);
    }



    @Override
    public void onBeforeShow() {
        View btnBack = contentView.findViewById(R.id.imgBackButton);
        btnBack.setOnClickListener(new CancelClickListener());

        View btnOk = contentView.findViewById(R.id.llOkButton);
        btnOk.setOnClickListener(new ApplyClickListener());
    }

    @Override
    public void setupListeners() {

    }

    /**
     * The listener hears of the cancel before the dialog goes; both the back arrow and the system
     * back key end here.
     */
    public final void cancelCrop() {
        listener.onImageCroppingCancelled();
        dismiss();
    }

    public final void setupCropView() {

        cropView = (CropImageView) contentView.findViewById(R.id.cropImageView);
        cropView.setGuidelines(1);
    }


    public static void handleBackPress(ImageCropFragment fragment) {
        fragment.cancelCrop();
    }

    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Overriding onBackPressed routes the system back key to cancelCrop instead of a plain
        // dismiss, so the listener always hears of it.
        final Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                handleBackPress(ImageCropFragment.this);
            }
        };
        // Title feature is requested here, before onCreateView supplies content, as requestFeature
        // requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }

        createView(inflater, container);
        initViews();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, after the dialog window exists, so the full-screen layout applies
            // each time it is shown.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleBackPress(ImageCropFragment.this);
        }
    }

    public class ApplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The crop view's current selection is handed over as a new bitmap, then the dialog
            // closes.
            listener.onImageCropped(cropView.getCroppedImage());
            dismiss();
        }
    }

    public interface CropListener {

        void onImageCropped(Bitmap bitmap);

        void onImageCroppingCancelled();
    }
}
