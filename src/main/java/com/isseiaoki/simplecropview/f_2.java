package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import callback.SaveCallback;
import reactive.SingleResult;

public class f_2 {

    public Bitmap b;
    public CropImageView a;
    public Bitmap.CompressFormat c;
    // negative means the view's quality is left unchanged
    public int d = -1;

    public f_2(CropImageView view, Bitmap bitmap) {

        this.a = view;
        this.b = bitmap;

    }

    /**
     * Only values that were set are pushed to the view. Quality 0 still counts, because only
     * negative values are skipped.
     */
    public final void a() {

        if (c != null) {
            a.setCompressFormat(c);
        }

        if (d >= 0) {
            a.setCompressQuality(d);
        }

    }

    public f_2 b(Bitmap.CompressFormat format) {
        this.c = format;
        return this;
    }

    public f_2 c(int quality) {
        this.d = quality;
        return this;
    }

    /**
     * a() runs first so the chosen format and quality apply to this save.
     */
    public void d(Uri uri, SaveCallback callback) {

        a();

        a.L0(uri, b, callback);

    }

    public SingleResult<Uri> e(Uri uri) {

        a();

        return a.K0(b, uri);

    }

}
