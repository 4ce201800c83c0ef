/*
 * Receives the crop dialog's reports: the loader turned on and off around saving, the save result,
 * or a cancel.
 */
package crop;

/**
 * What the crop dialog reports.
 */
public interface CropCallback {

    /** The cropped picture is being written (true) or is done (false). */
    void loadingProgress(boolean showLoader);

    void onCropFinish(CropFragment.CropResult result);

    void onCroppingCancelled();
}
