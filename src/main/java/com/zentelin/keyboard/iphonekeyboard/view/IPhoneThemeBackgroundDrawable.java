/*
 * Wraps a portrait background and an optional landscape background as one Drawable, and picks
 * which of the two to paint each time it draws. In STRETCH mode the pick compares each image's
 * aspect ratio with the current bounds; in FILL_HEIGHT_STRETCH_WIDTH mode it follows the screen
 * orientation. setBounds stores the new bounds and passes them to both images. Each image is
 * either stretched to the bounds or scaled evenly to cover them and centered. Alpha and color
 * filter go to both images, and opacity is combined from both. Without a landscape image, the
 * portrait image is used for everything.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.Nullable;

import java.io.Serializable;

import pl.droidsonroids.gif.GifDrawable;

/**
 * <pre>
 *
 *     1. Automatically switch between the portrait background and the Landscape background based on the orientation of the screen
 *     2. Scales images that are not nine-patch according to the scale mode
 *     3. Reports whether the portrait background is a GIF
 *
 * </pre>
 */
public class IPhoneThemeBackgroundDrawable extends Drawable implements Serializable {

    /**
     * Used only to read the current orientation, so a rotation takes effect without rebuilding
     * this drawable.
     */
    private final Context mContext;
    private final Drawable mPortrait;
    /**
     * May be null; then every query and draw falls back to mPortrait alone.
     */
    private final Drawable mLandscape;
    private final ScaleMode mScaleMode;

    /**
     * Defaults to STRETCH, so the image is chosen by aspect ratio rather than by orientation.
     */
    public IPhoneThemeBackgroundDrawable(Context context, Drawable portrait, @Nullable Drawable landscape) {
        this(context, portrait, landscape, ScaleMode.STRETCH);
    }

    public IPhoneThemeBackgroundDrawable(Context context, Drawable portrait, @Nullable Drawable landscape, ScaleMode scaleMode) {
        mContext = context;
        mPortrait = portrait;
        mLandscape = landscape;
        mScaleMode = scaleMode;
    }

    /**
     * True whenever there is no landscape image, whatever the device orientation.
     */
    private boolean isPortrait() {
        return mLandscape == null
                || (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private Drawable selectDrawable() {
        if (mLandscape == null) {
            return mPortrait;
        } else if (mScaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH) {
            return isPortrait() ? mPortrait : mLandscape;
        } else if (mScaleMode == ScaleMode.STRETCH) {
            final float imageWidthH = mLandscape.getIntrinsicWidth();
            final float imageHeightH = mLandscape.getIntrinsicHeight();
            final float scaledWidthH = getBounds().width();
            final float scaledHeightH = getBounds().height();

            final float imageWidthV = mPortrait.getIntrinsicWidth();
            final float imageHeightV = mPortrait.getIntrinsicHeight();
            final float scaledWidthV = getBounds().width();
            final float scaledHeightV = getBounds().height();

            // 以最短边的尺寸为 1 作为单位比对
            // The size of the shortest side is used as the unit for comparison
            final float imageRataH = Math.min(imageWidthH, imageHeightH);
            final float imageRataV = Math.min(imageWidthV, imageHeightV);
            // Both candidates are measured against the shortest side of the bounds, so a 1080x720
            // area becomes 1.5 by 1.
            final float longestRate = Math.min(scaledWidthV, scaledHeightV);

            // 当前与原图的拉升变化比例
            // The stretch ratio of the current bounds relative to the original image
            final float fillWidthRateH = scaledWidthH / longestRate;
            final float fillHeightRateH = scaledHeightH / longestRate;
            final float imageWidthRateH = imageWidthH / imageRataH;
            final float imageHeightRateH = imageHeightH / imageRataH;
            final float widthRateDtH = fillWidthRateH - imageWidthRateH;
            final float heightRateDtH = fillHeightRateH - imageHeightRateH;

            final float fillWidthRateV = scaledWidthV / longestRate;
            final float fillHeightRateV = scaledHeightV / longestRate;
            final float imageWidthRateV = imageWidthV / imageRataV;
            final float imageHeightRateV = imageHeightV / imageRataV;
            final float widthRateDtV = fillWidthRateV - imageWidthRateV;
            final float heightRateDtV = fillHeightRateV - imageHeightRateV;

            // 采用拉升比例偏差最小化的方法针对选图
            // Select the image whose aspect ratio deviates least from the drawing area
            final double diffH = (widthRateDtH * widthRateDtH) + (heightRateDtH * heightRateDtH);
            final double diffV = (widthRateDtV * widthRateDtV) + (heightRateDtV * heightRateDtV);
            return (diffH < diffV) ? mLandscape : mPortrait;
        } else {
            // Reached only when mScaleMode is null, since both enum values are handled above.
            throw new IllegalStateException();
        }
    }

    private void setDrawableBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            final float imageWidth = drawable.getIntrinsicWidth();
            final float imageHeight = drawable.getIntrinsicHeight();

            // Nine-patches, drawables without an intrinsic size (-1) and STRETCH mode all take the
            // exact bounds with no aspect scaling.
            if (drawable instanceof NinePatchDrawable || imageWidth == -1 || imageHeight == -1 || mScaleMode == ScaleMode.STRETCH) {
                drawable.setBounds(left, top, right, bottom);
            } else if (mScaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH) {
                // The larger factor makes the image cover both dimensions: a 100x50 image in
                // 300x300 gives factors 3 and 6, so 6 and a 600x300 result.
                float imageWidthRate = right / imageWidth;
                float imageHeightRate = bottom / imageHeight;
                float finalRate = Math.max(imageWidthRate, imageHeightRate);

                int stretchedWidth = (int) (imageWidth * finalRate);
                int stretchedHeight = (int) (imageHeight * finalRate);
                // Overflow becomes a negative offset split evenly, so the 600-wide example starts
                // at -150 and spreads past both edges equally.
                int widthCenter = (right - stretchedWidth) / 2;
                int heightCenter = (bottom - stretchedHeight) / 2;

                drawable.setBounds(
                        widthCenter,
                        heightCenter,
                        widthCenter + stretchedWidth,
                        heightCenter + stretchedHeight);
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Chosen on every draw, so a new size or a rotation switches images with no extra calls.
        Drawable drawable = selectDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Goes by orientation alone, even in STRETCH mode where draw picks by aspect ratio.
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        if (mLandscape != null) {
            // resolveOpacity keeps the less opaque of the two, since either image may be the one
            // drawn.
            return Drawable.resolveOpacity(mPortrait.getOpacity(), mLandscape.getOpacity());
        } else {
            return mPortrait.getOpacity();
        }
    }

    /**
     * Only the portrait image is checked; a GIF used only as the landscape image returns false.
     */
    public boolean isGifDrawable() {
        return mPortrait instanceof GifDrawable;
    }

    @Override
    public void setAlpha(int alpha) {
        mPortrait.setAlpha(alpha);
        if (mLandscape != null) {
            mLandscape.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Stored first because selectDrawable reads getBounds() when choosing an image.
        super.setBounds(left, top, right, bottom);
        // Both images are sized because a later draw may pick either one.
        setDrawableBounds(mPortrait, left, top, right, bottom);
        setDrawableBounds(mLandscape, left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPortrait.setColorFilter(colorFilter);
        if (mLandscape != null) {
            mLandscape.setColorFilter(colorFilter);
        }
    }

    public enum ScaleMode {
        STRETCH,
        FILL_HEIGHT_STRETCH_WIDTH,
    }
}
