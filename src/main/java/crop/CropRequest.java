/*
 * Collects crop settings in a Bundle under CropFragment's keys. of stores the source and
 * destination Uris, withOptions copies an Options bundle into it, and build hands that Bundle to a
 * new CropFragment with no title or callback. An Options can be filled in any order before
 * withOptions, because putAll copies its entries at that moment.
 */
package crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import model.AspectRatio;

/**
 * What to crop (a picture and where the crop goes) and how; build() makes the crop dialog.
 */
public class CropRequest {

    public final Bundle arguments = new Bundle();

    public static CropRequest of(Uri source, Uri destination) {
        CropRequest request = new CropRequest();
        request.arguments.putParcelable(CropFragment.KEY_SOURCE, source);
        request.arguments.putParcelable(CropFragment.KEY_DESTINATION, destination);
        return request;
    }

    /**
     * putAll overwrites keys already present, so a later withOptions call wins for any key both
     * set.
     */
    public CropRequest withOptions(Options options) {
        arguments.putAll(options.bundle);
        return this;
    }

    public CropFragment build() {
        CropFragment fragment = new CropFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /** The format of the cropped file, the gestures the picture allows and the frame shapes. */
    public static class Options {

        public final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(CropFragment.KEY_FORMAT, format.name());
        }

        /** 1 allows, 0 forbids: zooming the picture, turning it, both. */
        public void setAllowedGestures(int scale, int rotate, int all) {
            // CropFragment reads only the rotate entry, index 1.
            bundle.putIntArray(CropFragment.KEY_GESTURES, new int[]{scale, rotate, all});
        }

        /** The frame shapes offered, the one at selectedIndex chosen first. */
        public void setAspectRatios(int selectedIndex, AspectRatio... ratios) {
            // Flattens the ratios into titles plus x,y pairs; for example, [1:1, 16:9] gives
            // values {1, 1, 16, 9}.
            String[] titles = new String[ratios.length];
            float[] values = new float[ratios.length * 2];
            for (int i = 0; i < ratios.length; i++) {
                titles[i] = ratios[i].title;
                values[2 * i] = ratios[i].x;
                values[2 * i + 1] = ratios[i].y;
            }
            bundle.putInt(CropFragment.KEY_SELECTED_RATIO, selectedIndex);
            bundle.putStringArray(CropFragment.KEY_RATIO_TITLES, titles);
            bundle.putFloatArray(CropFragment.KEY_RATIOS, values);
        }
    }
}
