/*
 * Immutable integer width and height pair, with factories from a bitmap, a view, JSON or a scale
 * factor, and JSON output through toJson.
 */
package com.dortalor.boilerplate.utils;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class Size2 {
  public final int width;
  public final int height;

  /**
   * The casts truncate toward zero; for example, (10.9, -2.5) becomes 10 by -2.
   */
  public Size2(double width, double height) {
    this.width = (int) width;
    this.height = (int) height;
  }

  public Size2(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Uses integer division, so 5 by 3 halves to 2 by 1.
   */
  public static Size2 halve(Size2 s) {
    return new Size2(s.getWidth() / 2, s.getHeight() / 2);
  }

  /**
   * A null bitmap or view gives null rather than a zero size.
   */
  public static Size2 fromBitmap(Bitmap b) {
    if (b == null) {
      return null;
    }
    return new Size2(b.getWidth(), b.getHeight());
  }

  public static Size2 fromView(View v) {
    if (v == null) {
      return null;
    }
    return new Size2(v.getWidth(), v.getHeight());
  }

  public static Size2 parse(String s) throws JSONException {
    return fromJson(new JSONObject(s));
  }

  /**
   * Throws JSONException when "width" or "height" is missing or is not numeric; the format matches
   * what toJson writes.
   */
  public static Size2 fromJson(JSONObject json) throws JSONException {
    return new Size2(json.getInt("width"), json.getInt("height"));
  }

  /**
   * The product is truncated through the double constructor; for example, 5 by 3 scaled by 1.5
   * gives 7 by 4.
   */
  public static Size2 scale(Size2 size, float sc) {
    return new Size2(size.getWidth() * sc, size.getHeight() * sc);
  }

  public static Size2 copyOf(Size2 size) {
    return new Size2(size.getWidth(), size.getHeight());
  }

  @Override public boolean equals(final Object o) {
    if (o == null) return false;
    Size2 size = (Size2) o;
    return size.getWidth() == width && size.getHeight() == height;
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("width", this.width);
    json.put("height", this.height);
    return json;
  }

  @Override public String toString() {
    return "W: " + this.width + ", H: " + this.height;
  }
}
