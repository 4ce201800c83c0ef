// Stand-in for nguyenhoanglam ImagePicker (not served here): written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.picker.model.PickedImage;
import app.picker.model.PickerConfig;

/**
 * Photos go to the app's pictures folder (the config's camera directory inside it), shared with
 * the camera app through the app's FileProvider.
 */
public class DefaultCameraModule implements CameraModule {

    public String imagePath;

    @Override
    public Intent getCameraIntent(Activity activity, PickerConfig config) {
        String folder = config.getCameraDirectory() == null ? "Camera" : config.getCameraDirectory();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".externalfiles", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public void getImage(Context context, Intent data, OnImageReadyListener listener) {
        List<PickedImage> images = new ArrayList<>();
        if (imagePath != null && new File(imagePath).length() > 0) {
            File file = new File(imagePath);
            MediaScannerConnection.scanFile(context, new String[]{imagePath}, null, null);
            images.add(new PickedImage(0, file.getName(), imagePath));
        }
        imagePath = null;
        listener.onImageReady(images);
    }
}
