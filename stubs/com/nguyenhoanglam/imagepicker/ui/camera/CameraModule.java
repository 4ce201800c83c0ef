// Stand-in for nguyenhoanglam ImagePicker (not served here): written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.picker.model.PickerConfig;

public interface CameraModule {

    /** An intent that lets the camera app write a new photo file, or null if none can be made. */
    Intent getCameraIntent(Activity activity, PickerConfig config);

    /** Reports the photo taken through the last intent (an empty list when there is none). */
    void getImage(Context context, Intent data, OnImageReadyListener listener);
}
