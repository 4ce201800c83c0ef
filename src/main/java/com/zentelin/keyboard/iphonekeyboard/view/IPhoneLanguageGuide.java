/*
 * A full-size overlay that dims the keyboard and draws a rounded outline around the spacebar's
 * horizontal range in the bottom quarter, with the guide text centred above. setSpaceKeyRange
 * supplies the range in pixels and redraws the view. The static isLanguageSupported check is
 * separate: a locale counts only when its language is listed and it has at least one layout.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;

import app.util.DictionaryManager;

/**
 * A one-time hint over the keyboard: it dims the keys, marks the spacebar row and tells how to
 * change the language.
 */
public class IPhoneLanguageGuide extends View {
    private final Paint dimPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int spaceFrom;
    private int spaceTo;

    public IPhoneLanguageGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 170 of 255 makes the dimming about two-thirds black.
        dimPaint.setColor(Color.argb(170, 0, 0, 0));
        markPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 2dp, converted to pixels for the screen density.
        markPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A text size of 16sp, which follows the user's font scale.
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
    }

    /** Languages that have keyboard layouts of their own. */
    public static boolean isLanguageSupported(String locale) {
        final Context context = MyKeyboardApplication.getContext();
        // The language is the part before the first '_'. "en_US" gives "en", and a locale without
        // '_' is used whole.
        final String language = locale.split("_")[0];
        for (String entry : context.getResources().getStringArray(R.array.language_layouts)) {
            // The ':' stops a short code from matching a longer one, so "e" does not match
            // "en:...". A listed language still fails when the full locale has no layouts.
            if (entry.startsWith(language + ":")) {
                return !DictionaryManager.getLayouts(context, locale).isEmpty();
            }
        }
        return false;
    }

    public void setSpaceKeyRange(int from, int to) {
        // The values are x positions in this view's own pixels.
        spaceFrom = from;
        spaceTo = to;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        // The row starts three quarters down the view. For a height of 400 it starts at 300, and
        // the text baseline sits at 150.
        final float rowTop = getHeight() * 3 / 4f;
        // The corner radius is 12 raw pixels and is not scaled for density.
        canvas.drawRoundRect(new RectF(spaceFrom, rowTop, spaceTo, getHeight()), 12, 12, markPaint);
        canvas.drawText(getContext().getString(R.string.language_guide_text), getWidth() / 2f, rowTop / 2f, textPaint);
    }
}
