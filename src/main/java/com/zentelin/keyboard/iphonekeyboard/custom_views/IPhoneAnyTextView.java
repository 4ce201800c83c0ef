/*
 * A TextView whose typeface comes from a font asset named by the custom typeface attribute. A
 * static name-to-Typeface map keeps each asset from being decoded more than once, and all
 * instances share it. Both XML constructors go through applyTypeface, while the code-only
 * constructor keeps the default font. getCachedTypeface offers the same cache to other callers.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class IPhoneAnyTextView extends TextView {
    /**
     * Keyed by the asset path as written in the attribute; nothing removes entries, so a loaded
     * font stays cached while the class is loaded.
     */
    public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /** The asset font of this name, decoded once and then taken from typefaceCache. */
    public static Typeface getCachedTypeface(Context context, String name) {
        Typeface typeface = typefaceCache.get(name);
        if (typeface == null) {
            // Unlike applyTypeface, this method does not catch the exception createFromAsset
            // throws for a missing asset, so it reaches the caller.
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaceCache.put(name, typeface);
        }
        return typeface;
    }

    public IPhoneAnyTextView(Context context) {
        super(context);
    }

    public IPhoneAnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs, this);
    }

    public IPhoneAnyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs, this);
    }

    public static void applyTypeface(AttributeSet attrs, TextView textView) {
        // In the layout editor's preview mode nothing is loaded and the default typeface stays.
        if (!textView.isInEditMode()) {
            TypedArray array = textView.getContext().obtainStyledAttributes(attrs, new int[]{R.attr.typeface});
            // An unset attribute gives null. That goes to createFromAsset, whose exception is
            // caught, and the default typeface stays.
            String typefaceName = array.getString(0);
            Typeface typeface = null;

            if (typefaceCache.containsKey(typefaceName)) {
                typeface = typefaceCache.get(typefaceName);
                textView.setTypeface(typeface);
            } else {
                try {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), typefaceName);
                    typefaceCache.put(typefaceName, typeface);
                    textView.setTypeface(typeface);
                } catch (Exception e) {
                    // Missing or invalid font asset: keep the default typeface
                }
            }
            // Reached on the cache-hit, success and failure paths alike, because the catch block
            // does not return.
            array.recycle();
        }
    }
}
