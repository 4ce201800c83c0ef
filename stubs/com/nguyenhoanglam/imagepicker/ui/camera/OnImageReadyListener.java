// Stand-in for nguyenhoanglam ImagePicker (not served here): written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.camera;

import java.util.List;

import app.picker.model.PickedImage;

public interface OnImageReadyListener {

    void onImageReady(List<PickedImage> pickedImages);
}
