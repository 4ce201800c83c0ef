/*
 * A builder for saving a bitmap through a CropImageView. The setters record the compress format
 * and quality. build() copies only the values that were set into the view, and execute or
 * executeAsSingle run build() before starting the save, so the chosen values apply to that save.
 */
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import callback.SaveCallback;
import reactive.SingleResult;

public class SaveRequest {

    public Bitmap image;
    public CropImageView cropImageView;
    /**
     * null means the view's current format is kept.
     */
    public Bitmap.CompressFormat compressFormat;
    // negative means the view's quality is left unchanged
    public int compressQuality = -1;

    public SaveRequest(CropImageView view, Bitmap bitmap) {

        this.cropImageView = view;
        this.image = bitmap;

    }

    /**
     * Only values that were set are pushed to the view. Quality 0 still counts, because only
     * negative values are skipped.
     */
    public final void build() {

        if (compressFormat != null) {
            cropImageView.setCompressFormat(compressFormat);
        }

        if (compressQuality >= 0) {
            cropImageView.setCompressQuality(compressQuality);
        }

    }

    public SaveRequest compressFormat(Bitmap.CompressFormat format) {
        this.compressFormat = format;
        return this;
    }

    /**
     * Any value of 0 or more is pushed to the view by build(); a negative one keeps the view's
     * own.
     */
    public SaveRequest compressQuality(int quality) {
        this.compressQuality = quality;
        return this;
    }

    /**
     * build() runs first so the chosen format and quality apply to this save.
     */
    public void execute(Uri uri, SaveCallback callback) {

        build();

        cropImageView.saveAsync(uri, image, callback);

    }

    public SingleResult<Uri> executeAsSingle(Uri uri) {

        // Same order as execute: the settings reach the view before the save starts.
        build();

        return cropImageView.saveAsSingle(image, uri);

    }

}
