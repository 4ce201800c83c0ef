// Stand-in for nguyenhoanglam ImagePicker (not served here): written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.camera;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

/**
 * The camera-only screen: the picker screen opens the camera at once for a camera-only config.
 */
public class CameraActivty extends ImagePickerActivity {
}
