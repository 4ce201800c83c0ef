/*
 * A builder over CropImageView for one crop of sourceUri. The chaining setters only record sizes.
 * build() copies them into the view, and execute or executeAsSingle run build() before starting
 * the crop, so the sizes always apply to that crop. The fields are public and can also be set
 * directly before executing.
 */
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import callback.CropCallback;
import reactive.SingleResult;

public class CropRequest {

    public CropImageView cropImageView;
    public Uri sourceUri;
    // output size; setting one side clears the other
    public int outputWidth;
    public int outputHeight;

    // size values passed to setOutputMaxSize before cropping
    public int outputMaxWidth;
    public int outputMaxHeight;

    public CropRequest(CropImageView view, Uri uri) {
        this.cropImageView = view;
        this.sourceUri = uri;
    }

    /**
     * Output sizes of 0 or below leave the view's values unchanged. The maximum sizes are always passed
     * to setOutputMaxSize.
     */
    public final void build() {

        if (outputWidth > 0) {
            cropImageView.setOutputWidth(outputWidth);
        }

        if (outputHeight > 0) {
            cropImageView.setOutputHeight(outputHeight);
        }

        // Runs whether or not the maximum sizes were set, so unset ones reach the view as 0.
        cropImageView.setOutputMaxSize(outputMaxWidth, outputMaxHeight);

    }

    public void execute(CropCallback callback) {

        build();

        // build() above has already pushed the sizes into the view, so this crop uses them.
        cropImageView.cropAsync(sourceUri, callback);

    }

    public SingleResult<Bitmap> executeAsSingle() {

        build();

        return cropImageView.cropAsSingle(sourceUri);

    }

    /**
     * outputHeight and outputWidth cancel each other, so the last call wins. For example,
     * outputWidth(800).outputHeight(600) leaves width 0
     * and height 600.
     */
    public CropRequest outputHeight(int height) {
        this.outputHeight = height;
        this.outputWidth = 0;
        return this;
    }

    public CropRequest outputMaxHeight(int height) {
        outputMaxHeight = height;
        return this;
    }

    /**
     * Unlike outputWidth and outputHeight, the two maximum sizes are independent and do not clear
     * each other.
     */
    public CropRequest outputMaxWidth(int width) {
        outputMaxWidth = width;
        return this;
    }

    public CropRequest outputWidth(int width) {
        outputWidth = width;
        outputHeight = 0;
        return this;
    }

}
