/*
 * Bitmap helpers that capture a view into an ARGB_8888 image, write a bitmap as PNG, scale with
 * the aspect ratio kept, mask one bitmap with another, and decode drawable resources at a reduced
 * sample size. captureView's result can go straight to saveBitmap, and a null capture is absorbed
 * there. The remaining helpers stand alone. resizeBitmap and loadScaledResource pass straight
 * through to scaleBitmap and decodeScaledResource.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

  public static Bitmap captureView(View view) {
    if (view == null) {
      Log.d("BitmapUtils", "view is null");
      return null;
    }
    Bitmap destImage = null;
    int w = view.getWidth();
    // A view that has not been laid out reports zero size, so the capture falls back to 600 by 375
    // pixels and can still produce a bitmap.
    if (w <= 0) {
      Log.d("BitmapUtils", "problem getting w");
      w = 600;
    }
    int h = view.getHeight();
    if (h <= 0) {
      Log.d("BitmapUtils", "problem getting h");
      h = 375;
    }
    try {
      destImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(destImage);
      // Forcing layout to these bounds makes draw render at the chosen size, and it also sets the
      // view's position to the top-left corner.
      view.layout(0, 0, w, h);
      view.draw(c);

    }
    catch (Exception ex) {
      // If allocation or drawing fails, for example for lack of memory on a large view, the caller
      // gets null instead of a partial image.
      return null;
    }
    return destImage;
  }

  /**
   * The PNG encoder ignores the quality value of 100 because the format is lossless. Any failure
   * is swallowed, including a null bitmap or an unwritable path, so callers cannot tell whether
   * the file was written.
   */
  public static void saveBitmap(File outFile, Bitmap destImage) {
    try {
      FileOutputStream stream = new FileOutputStream(outFile);
      try {
        destImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
      finally {
        try {
          stream.close();
        }
        catch (IOException ex) {
          // ignore
        }
      }
    }
    catch (Exception ex) {
      // saving is best effort
    }
  }


  public static int dpToPx(Context context, float dp) {
    return DisplayUtils.dpToPx(context, dp);
  }

  /** The bitmap scaled, keeping its proportions, to the largest size inside maxWidth x maxHeight. */
  public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
    // The smaller ratio fits both limits. For a 400x200 bitmap in a 100x100 box, scale is
    // min(0.25, 0.5) = 0.25, giving 100x50.
    float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
    // Rounding can reach zero for very thin images, so each side is kept at 1 pixel or more, which
    // createScaledBitmap requires.
    int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
    int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
    return scaleBitmap(bitmap, maxWidth, maxHeight);
  }

  /** The image's pixels kept only where the mask (of the same size) is not transparent. */
  public static Bitmap mergeBitmaps(Bitmap image, Bitmap mask) {
    Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(image, 0, 0, null);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // DST_IN keeps the image already drawn only where the mask has alpha, weighted by that alpha,
    // and clears it everywhere else.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawBitmap(mask, 0, 0, paint);
    return result;
  }

  /** A drawable resource decoded at a sample size near width x height, then scaled to exactly that size. */
  public static Bitmap decodeScaledResource(Context context, int resId, int width, int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass fills only outWidth and outHeight and decodes no pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resId, options);
    int sample = 1;
    // The sample size doubles while one more halving would still leave both sides at or above the
    // target. A 1000x800 resource asked at 200x200 gets sample 4 (250x200), because 8 would give
    // 125x100.
    while (options.outWidth / (sample * 2) >= Math.max(1, width) && options.outHeight / (sample * 2) >= Math.max(1, height)) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId, options);
    // A resource that cannot be decoded gives null. Otherwise the sampled bitmap is stretched to
    // exactly the requested size without keeping its proportions.
    return decoded == null ? null : Bitmap.createScaledBitmap(decoded, Math.max(1, width), Math.max(1, height), true);
  }

  public static Bitmap loadScaledResource(Context context, int resId, int width, int height) {
    return decodeScaledResource(context, resId, width, height);
  }
}
