/*
 * Turns theme bitmaps into drawables. createNinePatchDrawable keeps a compiled nine-patch chunk
 * when the bitmap has one; otherwise it reads the border with marks and writes the binary chunk
 * with chunk. toSizedDrawable renders any drawable into a new bitmap of a fixed size.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Builds the drawables of theme images read from files. */
public class DrawableUtils {
    private static final int NO_COLOR = 0x00000001;

    /**
     * A nine-patch from a theme's ".9.png". A file compiled by aapt carries its chunk; a plain one
     * still has the 1-pixel border whose black marks give the stretch areas (top, left) and the
     * content padding (bottom, right), which is read here and cut off.
     */
    public static NinePatchDrawable createNinePatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        // A compiled chunk already carries the divs and padding, so the bitmap is used as it is,
        // with an empty Rect.
        if (chunk != null) {
            return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), srcName);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<Integer> xDivs = marks(bitmap, true, 0);
        List<Integer> yDivs = marks(bitmap, false, 0);
        List<Integer> xPadding = marks(bitmap, true, height - 1);
        List<Integer> yPadding = marks(bitmap, false, width - 1);
        // Cuts off the 1-pixel border. A bitmap under 3 pixels wide or high makes createBitmap
        // throw, because the inner size would be zero or negative.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        // Padding runs from each edge to the first or last mark. Example: width 22 (20 inside)
        // with bottom marks [4, 16] gives left 4 and right 20 - 16 = 4. A side with no marks gets
        // 0.
        Rect padding = new Rect(
                xPadding.isEmpty() ? 0 : xPadding.get(0),
                yPadding.isEmpty() ? 0 : yPadding.get(0),
                xPadding.isEmpty() ? 0 : width - 2 - xPadding.get(xPadding.size() - 1),
                yPadding.isEmpty() ? 0 : height - 2 - yPadding.get(yPadding.size() - 1));
        return new NinePatchDrawable(resources, content, chunk(xDivs, yDivs, padding), padding, srcName);
    }

    /**
     * A drawable drawn at exactly width x height pixels, a picture scaled to fill it and cropped
     * around its centre when centerCrop, else stretched; null stays null.
     */
    public static Drawable toSizedDrawable(Drawable drawable, int width, int height, boolean centerCrop) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int pictureWidth = drawable.getIntrinsicWidth();
        int pictureHeight = drawable.getIntrinsicHeight();
        if (centerCrop && pictureWidth > 0 && pictureHeight > 0) {
            // The larger factor makes the picture cover the whole bitmap. Example: 100x50 into
            // 80x80 gives max(0.8, 1.6) = 1.6, so the picture becomes 160x80 with bounds (-40, 0,
            // 120, 80), and 40 pixels fall outside on each side.
            float scale = Math.max(width / (float) pictureWidth, height / (float) pictureHeight);
            int scaledWidth = Math.round(pictureWidth * scale);
            int scaledHeight = Math.round(pictureHeight * scale);
            drawable.setBounds((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                    (width + scaledWidth) / 2, (height + scaledHeight) / 2);
        } else {
            // Also taken when the drawable has no intrinsic size and reports -1 or 0, as a
            // ColorDrawable does.
            drawable.setBounds(0, 0, width, height);
        }
        // setBounds changed the given drawable itself, and it keeps those bounds after this method
        // returns.
        drawable.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Start and end (exclusive) of each run of black border pixels along the top/bottom row
     * (horizontal) or the left/right column, in the coordinates of the image inside the border.
     */
    private static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<>();
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        boolean inside = false;
        // Skips the two corner pixels. Each change between black and non-black records i - 1, the
        // position inside the border, so starts and ends alternate: black border pixels 3..5 give
        // [2, 5].
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            // Only exact opaque black counts; grey or translucent black ends a run.
            boolean black = pixel == Color.BLACK;
            if (black != inside) {
                divs.add(i - 1);
                inside = black;
            }
        }
        // A run that reaches the last pixel before the corner is closed at length - 2, the inner
        // size.
        if (inside) {
            divs.add(length - 2);
        }
        return divs;
    }

    /** The serialized Res_png_9patch structure that NinePatch reads. */
    private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        // The buffer holds 32 header bytes plus 4 per div and 4 per colour, and all ints are
        // written in the device's byte order. Two x-divs and two y-divs cut a 3 x 3 grid, giving 9
        // colours and 32 + 4 * 13 = 84 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0);
        buffer.putInt(0);
        // Padding is written left, right, top, bottom, which differs from Rect's left, top, right,
        // bottom order.
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        // The four count bytes, the two zero ints before the padding, the 16 padding bytes and
        // this last zero int make up the 32-byte header.
        buffer.putInt(0);
        for (int x : xDivs) buffer.putInt(x);
        for (int y : yDivs) buffer.putInt(y);
        for (int i = 0; i < colors; i++) buffer.putInt(NO_COLOR);
        return buffer.array();
    }
}
