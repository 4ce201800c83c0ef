/*
 * Handles the crop dialog's result for one image layer. On cancel or an error it only dismisses
 * the dialog. On success it loads the cropped temporary file as a 512 icon, then gives the layer
 * the original file path and has it refresh its thumbnail from the cropped file. It uses the
 * activity's cropDialog field, so cropImageForLayer must have shown that dialog before any
 * callback arrives.
 */
package com.dortalor.imageeditor.activities;

import android.graphics.Bitmap;

import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.imageeditor.editor.ImageLayer;

import crop.CropCallback;
import crop.CropFragment;

import fileicon.FileIconLoader;

import java.io.File;

public class ImageCropListener implements CropCallback {

    private final EditorActivity activity;
    private final ImageLayer layer;
    private final String filePath;
    private final File tempFile;

    public ImageCropListener(EditorActivity activity, ImageLayer layer, String filePath, File tempFile) {
        this.activity = activity;
        this.layer = layer;
        this.filePath = filePath;
        this.tempFile = tempFile;
    }

    @Override
    public void loadingProgress(boolean progress) {
        activity.log2("onCropFinish loadingProgress : " + progress);


    }

    @Override
    public void onCropFinish(CropFragment.CropResult result) {
        // 96 is the crop error result code
        if (result.errorCode == 96) {
            activity.log2("onCropFinish Error : " + result);
            activity.cropDialog.dismiss();
            return;
        }
        activity.log2("onCropFinish Success : " + result);
        activity.cropDialog.dismiss();
        activity.log2("updateImageLayer with bitmap : " + filePath);
        // The loaded bitmap is only logged in the callback; the layer is updated through its own
        // methods.
        new FileIconLoader(activity.getApplicationContext(), tempFile, new ThumbnailLoadCallback(), true, FileIconLoader.IconSize.SIZE_512).executeOnDefault(new String[0]);
    }

    @Override
    public void onCroppingCancelled() {
        activity.log2("onCroppingCancelled : ");
        activity.cropDialog.dismiss();

    }

    public class ThumbnailLoadCallback implements FileIconLoader.FileIconLoadingListener {
        @Override
        public void onFileIconLoadingComplete(final Bitmap modeIcon) {
            activity.log2("updateThumbnailBasedOnCroppedImageFile for update mode : new bitmap : " + Size2.fromBitmap(modeIcon));
            // The layer gets the uncropped source path before its thumbnail is refreshed from the
            // cropped file.
            layer.setFilePath(filePath);
            layer.updateThumbnailBasedOnCroppedImageFile(false);
        }

        @Override
        public void onFileIconLoadingError() {
            activity.log2("onFileIconLoadingError in updateThumbnailBasedOnCroppedImageFile : " + tempFile);
        }
    }


}
