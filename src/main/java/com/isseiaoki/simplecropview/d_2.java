package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

import callback.LoadCallback;
import reactive.CompletionResult;

public class d_2 {

    public CropImageView d;
    public Uri e;
    public boolean c;
    public RectF b;
    public float a;

    public d_2(CropImageView view, Uri uri) {
        this.d = view;
        this.e = uri;
    }

    public void a(LoadCallback callback) {

        // The scale is applied only when no frame rect is given. Unset, it is 0f.
        if (b == null) {
            d.setInitialFrameScale(a);
        }

        d.u0(e, c, b, callback);

    }

    public CompletionResult b() {

        if (b == null) {
            d.setInitialFrameScale(a);
        }

        return d.s0(e, c, b);

    }

    public d_2 c(RectF rect) {
        this.b = rect;
        return this;
    }

    public d_2 d(float scale) {
        this.a = scale;
        return this;
    }

    /**
     * Passed on as the useFrame flag of both loads.
     */
    public d_2 e(boolean useFrame) {
        this.c = useFrame;
        return this;
    }

}
