/*
 * Draws keyboard key images into bitmaps and wraps them as drawables for the current custom theme.
 * setTheme must run before any create or get method, since all of them read the static theme to
 * choose the corner radius and whether background and border are drawn. Each bitmap is a fresh
 * ARGB_8888 image sized from dimension resources, with the key rectangle inset by the key margin,
 * painted with the single shared static Paint; that sharing is why every drawing step sets style,
 * color and alpha again.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;

public class KeyDrawableFactory {

    public static Paint paint = new Paint();
    /**
     * Used only as the corner radius that pickKeyCorner returns for key style 2.
     */
    public static int keyAlphaMax = 2000;
    /**
     * Fill and border alpha, 255 (opaque) until setBackgroundAlpha changes it.
     */
    public static int alpha = 255;
    public static IPhoneCustomThemeScheme theme;

    public static void drawKeyBackground(IPhoneCustomThemeScheme theme, Canvas canvas, Paint paint, RectF rectF, int lightcolor, int darkcolor, int corner, int alpha) {
        if (theme.keyShape.backgroundVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(theme.keyShape.backgroundLight ? lightcolor : darkcolor);
            // setAlpha comes after setColor because setColor replaces the alpha byte too; in the
            // other order the color's own alpha would win.
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rectF, (float)corner, (float)corner, paint);
        }

    }

    public static void drawKeyBorder(IPhoneCustomThemeScheme theme, Canvas canvas, Paint paint, RectF rectF, int lightcolor, int darkcolor, int corner, int alpha, float stroke) {
        if (theme.keyShape.borderVisible) {
            // The stroke is centered on the rectangle edge, so half of its width falls outside the
            // rectangle into the margin.
            paint.setStrokeWidth(stroke);
            paint.setStyle(Paint.Style.STROKE);
            // With backgroundLight set, the background is filled with lightcolor and the border
            // stroked with darkcolor; otherwise the two swap, so the border contrasts with the
            // fill.
            paint.setColor(theme.keyShape.backgroundLight ? darkcolor : lightcolor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rectF, (float)corner, (float)corner, paint);
        }

    }

    public static void fillKeyShape(Paint paint, int color, Canvas canvas, RectF rectF, int corner) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Opaque regardless of the alpha set by setBackgroundAlpha.
        paint.setAlpha(255);
        canvas.drawRoundRect(rectF, (float)corner, (float)corner, paint);
    }

    public static Bitmap createKeyBitmap(Context context, int lightcolor, int darkcolor, float width, float height) {
        float margin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float corner = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);
        float stroke = context.getResources().getDimension(R.dimen.custom_keyboard_stroke_width);
        // Float dimensions are truncated to whole pixels for the bitmap, while the key rectangle
        // keeps the float sizes.
        Bitmap bitmap = createBlankBitmap((int)width, (int)height);
        RectF rectF = makeKeyRect(margin, width, height);
        Canvas canvas = new Canvas(bitmap);
        int corner_ = pickKeyCorner(theme, (int)corner, keyAlphaMax);
        // The background is drawn before the border so the stroke lands on top of the fill.
        drawKeyBackground(theme, canvas, paint, rectF, lightcolor, darkcolor, corner_, alpha);
        drawKeyBorder(theme, canvas, paint, rectF, lightcolor, darkcolor, corner_, alpha, stroke);
        return bitmap;
    }

    public static Bitmap createDefaultKeyBitmap(Context context, int lightcolor, int darkcolor) {
        // Square bitmap: the same dimension serves as width and height.
        return createKeyBitmap(context, lightcolor, darkcolor, context.getResources().getDimension(R.dimen.custom_keyboard_bitmap), context.getResources().getDimension(R.dimen.custom_keyboard_bitmap));
    }

    public static Bitmap createTallKeyBitmap(Context context, int lightcolor, int darkcolor) {
        return createKeyBitmap(context, lightcolor, darkcolor, context.getResources().getDimension(R.dimen.custom_keyboard_bitmap), context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_height));
    }

    public static Bitmap createColorKeyBitmap(Context context, int color) {
        float width = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        float height = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        float margin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float corner = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);
        Bitmap bitmap = createBlankBitmap((int)width, (int)height);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = makeKeyRect(margin, width, height);
        int corner_ = pickKeyCorner(theme, (int)corner, keyAlphaMax);
        fillKeyShape(paint, color, canvas, rectF, corner_);
        return bitmap;
    }

    /**
     * keyStyleSquare 1 gives ifSquare, 2 gives ifCircled, and any other value gives 0, which draws
     * sharp right-angle corners.
     */
    public static int pickKeyCorner(IPhoneCustomThemeScheme theme, int ifSquare, int ifCircled) {
        if (theme.keyShape.keyStyleSquare == 1) {
            return ifSquare;
        } else {
            return theme.keyShape.keyStyleSquare == 2 ? ifCircled : 0;
        }
    }

    public static RectF makeKeyRect(float margin, float width, float height) {
        // Insets by margin on every side; for example width 100, height 80 and margin 4 give the
        // rectangle 4,4 to 96,76.
        return new RectF(margin, margin, width - margin, height - margin);
    }

    public static Bitmap createBlankBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static void setBackgroundAlpha(int percent){
        // Converts a transparency percent to a paint alpha with integer math: 0 gives 255, 40
        // gives 255*60/100 = 153, 100 gives 0; values outside 0 to 100 fall outside 0 to 255.
        alpha = (255 * (100 - percent))/100;
    }

    public static void setTheme(IPhoneCustomThemeScheme t){
        theme = t;
        // Antialiasing on the shared Paint smooths the rounded corners of every bitmap drawn
        // afterwards.
        paint.setAntiAlias(true);
    }

    public static Drawable getKeyFlatDrawable(Context ctx){
        return new LayeredDrawableBuilder(
                ctx.getResources(),
                createTallKeyBitmap(ctx,theme.keyColor.lightColor, theme.keyColor.darkColor))
                .setInset(2).setPadding(2).build();
    }

    public static Drawable getBackgroundDrawable(Context ctx){
        return new LayeredDrawableBuilder(
                ctx.getResources(),
                createColorKeyBitmap(ctx,theme.background.lightColor))
                .setInset(2).setPadding(2).build();
    }

    public static Drawable getKeyLightDrawable(Context ctx){
        return new LayeredDrawableBuilder(
                ctx.getResources(),
                createDefaultKeyBitmap(ctx,theme.keyColor.lightColor, theme.keyColor.darkColor))
                .setInset(2).setPadding(2).build();
    }

    /**
     * Passing darkColor as the light argument inverts the fill and border colors of the light
     * variant.
     */
    public static Drawable getKeyDarkDrawable(Context ctx){
        return new LayeredDrawableBuilder(
                ctx.getResources(),
                createDefaultKeyBitmap(ctx,theme.keyColor.darkColor, theme.keyColor.lightColor))
                .setInset(2).setPadding(2).build();
    }

    /**
     * baseColor for both arguments makes fill and border the same color.
     */
    public static Drawable getBaseKeyDrawable(Context ctx){
        return new LayeredDrawableBuilder(
                ctx.getResources(),
                createDefaultKeyBitmap(ctx,theme.keyColor.baseColor, theme.keyColor.baseColor))
                .setInset(2).setPadding(2).build();
    }
}
