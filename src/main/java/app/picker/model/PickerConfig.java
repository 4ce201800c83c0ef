/*
 * Holds the picker's settings as one Serializable object, so every field type must itself be
 * Serializable, as ImageFile and PickedImage are. The fields are public, and several have only a
 * setter, so readers use the field directly. The only derived value is shouldShowCameraImages,
 * which combines two flags.
 */
package app.picker.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the picker screen shows and allows; the builders fill it and the screen reads it from
 * the "ImagePickerConfig" extra.
 */
public class PickerConfig implements Serializable {

    /**
     * Every field starts at Java's default of false, 0 or null. An unset limit is therefore 0, and
     * unset titles and selectedImages are null.
     */
    public boolean showCamera;
    public boolean returnAfterCapture;
    public String folderTitle;
    public boolean multipleMode;
    public String doneTitle;
    public boolean folderMode;
    public String imageTitle;
    public String limitMessage;
    public boolean allowMultiple;
    public int maxSize;
    public boolean showNumberIndicator;
    public String cameraDirectory;
    public int limit;
    public ImageFile imageFile;
    public ArrayList<PickedImage> selectedImages;
    public boolean showTimer;
    public String imageDirectory;
    public String statusBarTitle;
    public String limitHint;
    public String emptyMessage;
    public boolean cameraOnly;
    public int requestCode;
    public boolean keepScreenOn;
    public boolean alwaysShowDoneButton;

    /**
     * The getters and setters only read and write the matching field, with no checks. A negative
     * limit or an empty title is stored as given.
     */
    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isReturnAfterCapture() {
        return returnAfterCapture;
    }

    public void setReturnAfterCapture(boolean returnAfterCapture) {
        this.returnAfterCapture = returnAfterCapture;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public boolean isMultipleMode() {
        return multipleMode;
    }

    public void setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
    }

    public String getDoneTitle() {
        return doneTitle;
    }

    public void setDoneTitle(String doneTitle) {
        this.doneTitle = doneTitle;
    }

    public boolean isFolderMode() {
        return folderMode;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getLimitMessage() {
        return limitMessage;
    }

    public void setLimitMessage(String limitMessage) {
        this.limitMessage = limitMessage;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        // allowMultiple and multipleMode are separate fields, and setting one leaves the other
        // unchanged.
        this.allowMultiple = allowMultiple;
    }

    public void setMaxSize(int maxSize) {
        // maxSize and limit are likewise independent, and neither setter looks at the other.
        this.maxSize = maxSize;
    }

    public void setShowNumberIndicator(boolean showNumberIndicator) {
        this.showNumberIndicator = showNumberIndicator;
    }

    public String getCameraDirectory() {
        return cameraDirectory;
    }

    public void setCameraDirectory(String cameraDirectory) {
        this.cameraDirectory = cameraDirectory;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setImageFile(ImageFile imageFile) {
        // There is no null check, so storing null differs from storing ImageFile.DEFAULT, which is
        // a real object with a null path.
        this.imageFile = imageFile;
    }

    public ArrayList<PickedImage> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<PickedImage> selectedImages) {
        // Stores the caller's list object itself, so changes made to it before the config is
        // serialized show up here.
        this.selectedImages = selectedImages;
    }

    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
    }

    public void setImageDirectory(String imageDirectory) {
        this.imageDirectory = imageDirectory;
    }

    public void setStatusBarTitle(String statusBarTitle) {
        this.statusBarTitle = statusBarTitle;
    }

    public void setLimitHint(String limitHint) {
        this.limitHint = limitHint;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public boolean isCameraOnly() {
        return cameraOnly;
    }

    public void setCameraOnly(boolean cameraOnly) {
        this.cameraOnly = cameraOnly;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isAlwaysShowDoneButton() {
        return alwaysShowDoneButton;
    }

    public void setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
        this.alwaysShowDoneButton = alwaysShowDoneButton;
    }

    /**
     * Camera captures made from the picker screen join its grid; captures in camera-only mode
     * go back to the caller.
     */
    public boolean shouldShowCameraImages() {
        // Example: with cameraOnly and returnAfterCapture both false, the result is true. Setting
        // either flag makes it false.
        return !cameraOnly && !returnAfterCapture;
    }
}
