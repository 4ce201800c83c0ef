/*
 * Reads styled attributes from a primary TypedArray, falling back to a second TypedArray and then
 * to a default. Most methods pass the fallback read as the default argument of the primary read,
 * so the fallback array is read even when the primary has a value. The pixel-size, fraction,
 * drawable and string variants instead check the primary result first. getStateForKeyboard and
 * hasAttr are separate helpers: one for a key's background state, the other for whether an
 * attribute name exists in the app package.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.utils.ResourceUtils;

public class TypedArrayUtils {
  /**
   * These three shared static drawables are the same objects for every key passed to
   * getStateForKeyboard.
   */
  public static final ColorDrawable redDrawable = new ColorDrawable(0xffff0000);
  public static final ColorDrawable greenDrawable = new ColorDrawable(0xff00ff00);
  public static final ColorDrawable blueDrawable = new ColorDrawable(0xff0000ff);

  public static boolean getBooleanWithFallback(
    TypedArray a, TypedArray fallbackA, int index, boolean defaultValue) {
    // The fallback's value, or else defaultValue, becomes the primary's default, so the primary
    // wins whenever it has the attribute. With the primary missing and the fallback true, the
    // result is true.
    return a.getBoolean(index, fallbackA.getBoolean(index, defaultValue));
  }

  public static int getColorWithFallback(
    TypedArray a, TypedArray fallbackA, int index, int defaultValue) {
    return a.getColor(index, fallbackA.getColor(index, defaultValue));
  }

  public static float getFloatDimensionWithFallback(
    TypedArray a, TypedArray fallbackA, int index, float defaultValue) {
    return a.getDimension(index, fallbackA.getDimension(index, defaultValue));
  }

  public static float getDimensionOrFraction(TypedArray a, TypedArray fallbackA,
    int index, int base, float defaultValue) {
    // ResourceUtils decides per index whether the value is a dimension or a fraction of base, and
    // the fallback array's result serves as the primary's default.
    return ResourceUtils.getDimensionOrFraction(a, index, base,
      ResourceUtils.getDimensionOrFraction(fallbackA, index, base, defaultValue));
  }

  public static int getDimensionPixelOffset(TypedArray a,
    TypedArray fallbackA, int index, int defaultValue) {
    return a.getDimensionPixelOffset(index,
      fallbackA.getDimensionPixelOffset(index, defaultValue));
  }

  public static int getDimensionPixelSizeWithFallback(TypedArray a,
    TypedArray fallbackA, int index) {
    final int value = ResourceUtils.getDimensionPixelSize(a, index);
    // The code treats -1 as absent, and if the fallback also lacks the value, -1 goes back to the
    // caller.
    if (value != -1) {
      return value;
    }
    return ResourceUtils.getDimensionPixelSize(fallbackA, index);
  }

  public static int getDimensionPixelSizeOrDefault(TypedArray a,
                                           TypedArray fallbackA, int index, int defaultValue) {
    return a.getDimensionPixelSize(index, fallbackA.getDimensionPixelSize(index, defaultValue));
  }

  public static Drawable getDrawableWithFallback(TypedArray a,
    TypedArray fallbackA, int index) {
    final Drawable result = a.getDrawable(index);
    // A drawable missing from both arrays gives null.
    return (result != null) ? result : fallbackA.getDrawable(index);
  }

  public static float getFloatWithFallback(TypedArray a, TypedArray fallbackA,
    int index, float defaultValue) {
    return a.getFloat(index, fallbackA.getFloat(index, defaultValue));
  }

  public static float getFractionWithFallback(TypedArray a, TypedArray fallbackA, int index) {
    final float value = ResourceUtils.getFraction(a, index);
    // -1.0f is treated as absent, so a real fraction of exactly -1 would fall through to the
    // fallback array.
    if (value != -1.0f) {
      return value;
    }
    return ResourceUtils.getFraction(fallbackA, index);
  }

  public static float getFractionOrDefault(TypedArray a,
                                     TypedArray fallbackA, int index, float defaultValue) {
    // The fallback is resolved first and passed as the primary's default, so the order is primary,
    // then fallback, then defaultValue.
    final float fallbackValue =
      ResourceUtils.getFraction(fallbackA, index, defaultValue);
    return ResourceUtils.getFraction(a, index, fallbackValue);
  }

  public static float getFractionScaled(TypedArray a, TypedArray fallbackA,
                                        int index, int base, int pbase, float defaultValue) {
    // base scales plain fractions and pbase scales parent-relative ones, following
    // TypedArray.getFraction.
    return a.getFraction(index, base, pbase, fallbackA.getFraction(index, base, pbase, defaultValue));
  }


  public static int getIntWithFallback(TypedArray a, TypedArray fallbackA,
    int index, int defaultValue) {
    return a.getInt(index, fallbackA.getInt(index, defaultValue));
  }

  public static int getResourceIdWithFallback(TypedArray a, TypedArray fallbackA,
    int index, int defaultValue) {
    return a.getResourceId(index, fallbackA.getResourceId(index, defaultValue));
  }

  public static int[] getStateForKeyboard(Key k) {
    // Passes the three shared drawables as candidate backgrounds and returns the state array of
    // whichever one Key.selectBackgroundDrawable returns.
    return k.selectBackgroundDrawable(redDrawable, greenDrawable, blueDrawable).getState();
  }

  public static String getStringWithFallback(TypedArray a, TypedArray fallbackA,
    int index) {
    final String result = a.getString(index);
    // An empty primary string also falls back, unlike the drawable case, which checks only null.
    // The fallback's string is returned even if it is empty or null.
    return !TextUtils.isEmpty(result) ? result : fallbackA.getString(index);
  }

  /**
   * @return false if the attribute specified by attrName does not exist
   */
  public static boolean hasAttr(Context context, String attrName)  {
    // The name is looked up only in the app's own package, so framework attributes are not found.
    return (context.getResources().getIdentifier(attrName, "attr", context.getPackageName()) != 0);
  }
}
