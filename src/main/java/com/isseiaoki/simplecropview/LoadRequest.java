/*
 * A builder for loading sourceUri into a CropImageView. It records the thumbnail flag, an optional
 * starting frame rect and a frame scale, then passes them to the view's callback or completable
 * load. A frame rect, when given, takes the place of the scale, so the scale only reaches the view
 * when the rect is null.
 */
package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

import callback.LoadCallback;
import reactive.CompletionResult;

public class LoadRequest {

    public CropImageView cropImageView;
    public Uri sourceUri;
    public boolean useThumbnail;
    /**
     * null means no starting frame, which lets initialFrameScale apply.
     */
    public RectF initialFrameRect;
    public float initialFrameScale;

    public LoadRequest(CropImageView view, Uri uri) {
        this.cropImageView = view;
        this.sourceUri = uri;
    }

    public void execute(LoadCallback callback) {

        // The scale is applied only when no frame rect is given. Unset, it is 0f.
        if (initialFrameRect == null) {
            cropImageView.setInitialFrameScale(initialFrameScale);
        }

        cropImageView.loadAsync(sourceUri, useThumbnail, initialFrameRect, callback);

    }

    public CompletionResult executeAsCompletable() {

        // Same rule as in execute, so both ways of loading treat the scale alike.
        if (initialFrameRect == null) {
            cropImageView.setInitialFrameScale(initialFrameScale);
        }

        // The rect goes to the view even when it is null.
        return cropImageView.loadAsCompletable(sourceUri, useThumbnail, initialFrameRect);

    }

    /**
     * A non-null rect makes both load methods skip setInitialFrameScale.
     */
    public LoadRequest initialFrameRect(RectF rect) {
        this.initialFrameRect = rect;
        return this;
    }

    public LoadRequest initialFrameScale(float scale) {
        this.initialFrameScale = scale;
        return this;
    }

    /**
     * Passed on as the useThumbnail flag of both loads.
     */
    public LoadRequest useThumbnail(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
        return this;
    }

}
