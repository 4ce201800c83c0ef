package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import callback.CropCallback;
import reactive.SingleResult;

public class c_2 {

    public CropImageView a;
    public Uri b;
    // output size; setting one side clears the other
    public int c;
    public int d;

    // size values passed to S0 before cropping
    public int e;
    public int f;

    public c_2(CropImageView view, Uri uri) {
        this.a = view;
        this.b = uri;
    }

    /**
     * Output sizes of 0 or below leave the view's values unchanged. e and f are always passed to
     * S0.
     */
    public final void a() {

        if (c > 0) {
            a.setOutputWidth(c);
        }

        if (d > 0) {
            a.setOutputHeight(d);
        }

        a.S0(e, f);

    }

    public void b(CropCallback callback) {

        a();

        a.K(b, callback);

    }

    public SingleResult<Bitmap> c() {

        a();

        return a.J(b);

    }

    /**
     * d and g cancel each other, so the last call wins. For example, g(800).d(600) leaves width 0
     * and height 600.
     */
    public c_2 d(int height) {
        this.d = height;
        this.c = 0;
        return this;
    }

    public c_2 e(int height) {
        f = height;
        return this;
    }

    public c_2 f(int width) {
        e = width;
        return this;
    }

    public c_2 g(int width) {
        c = width;
        d = 0;
        return this;
    }

}
