/*
 * Connects the picker view to the device. fetchImages asks the ImageFetcher for images and folders
 * and reports results to the attached view on the main thread. startCamera and handleCameraResult
 * go through a DefaultCameraModule to capture photos and deliver them. filterExistingImages drops
 * selections whose files are gone before showing them. The view comes from BasePresenter, and
 * isViewAttached guards the asynchronous paths.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.nguyenhoanglam.imagepicker.ui.camera.CameraModule;
import com.nguyenhoanglam.imagepicker.ui.camera.DefaultCameraModule;
import com.nguyenhoanglam.imagepicker.ui.camera.OnImageReadyListener;

import java.io.File;
import java.util.List;

import common.BasePresenter;
import loader.ImageLoaderCallback;
import app.picker.model.Folder;
import app.picker.model.PickedImage;
import app.picker.model.PickerConfig;

public class ImagePickerPresenter extends BasePresenter<ImagePickerView> {

    public ImageFetcher imageFetcher;
    public CameraModule cameraModule = new DefaultCameraModule();
    /**
     * Bound to the main looper so loader callbacks, which may arrive on another thread, are posted
     * back to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImagePickerPresenter(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    /**
     * Release resources.
     */
    public void releaseResources() {
        imageFetcher.release();
    }

    /**
     * Open the device camera.
     */
    public void startCamera(Activity activity, PickerConfig config, int requestCode) {
        Context context = activity.getApplicationContext();
        Intent intent = cameraModule.getCameraIntent(activity, config);
        // A null intent from the camera module is reported with a long toast instead of launching
        // anything.
        if (intent == null) {
            Toast.makeText(
                    context,
                    context.getString(R.string.imagepicker_error_create_image_file),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Passes the captured images to the view.
     */
    public void handleCameraResult(Context context, Intent data, final PickerConfig config) {
        cameraModule.getImage(context, data, new OnImageReadyListener() {
            @Override
            public void onImageReady(List<PickedImage> pickedImages) {
                // The config's shouldShowCameraImages flag picks showCameraImages over showImages
                // for the captured list.
                if (!config.shouldShowCameraImages()) {
                    getView().showImages(pickedImages);
                } else {
                    getView().showCameraImages(pickedImages);
                }
            }
        });
    }

    /**
     * Fetch data from device.
     */
    public void fetchImages(final boolean isFolderMode) {
        if (!isViewAttached()) {
            return;
        }
        getView().setLoading(true);

        imageFetcher.loadImages(isFolderMode, new ImageLoaderCallback() {
            @Override
            public void onImagesLoaded(final List<PickedImage> images, final List<Folder> folders) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted task because the view may have detached
                        // while images were loading.
                        if (isViewAttached()) {
                            getView().showImagesAndFolders(images, folders);
                            // Emptiness is judged on folders when that list is non-null, otherwise
                            // on images; e.g. a null folder list with 0 images shows the empty
                            // state, while 3 images turn loading off.
                            if ((folders != null ? folders : images).isEmpty()) {
                                getView().showEmpty();
                            } else {
                                getView().setLoading(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final Throwable throwable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().showError(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Edits the caller's list in place, then passes it to showImages.
     */
    public void filterExistingImages(List<PickedImage> selectedImages) {
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (int i = 0; i < selectedImages.size(); i++) {
                PickedImage image = selectedImages.get(i);
                File file = new File(image.getPath());
                if (!file.exists()) {
                    selectedImages.remove(i);
                    // Steps back after a removal so the element that shifted into index i is
                    // checked too: for [a, missing b, c], removing b at i=1 resets i to 0, and the
                    // loop increment checks c at index 1.
                    i--;
                }
            }
        }

        getView().showImages(selectedImages);
    }
}
