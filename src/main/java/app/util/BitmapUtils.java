package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

  /**
   * Draws the view into a new ARGB_8888 bitmap; returns null for a null view or when creating or
   * drawing throws.
   */
  public static Bitmap captureView(View view) {
    if (view == null) {
      Log.d("BitmapUtils", "view is null");
      return null;
    }
    Bitmap destImage = null;
    int w = view.getWidth();
    // A view that has not been measured reports 0, so a fixed 600x375 size is used instead.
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
      // Lays the view out at exactly w by h before drawing.
      view.layout(0, 0, w, h);
      view.draw(c);

    }
    catch (Exception ex) {
      return null;
    }
    return destImage;
  }

  /**
   * Writes a PNG, where the quality 100 has no effect; any error, including a null bitmap, is
   * swallowed.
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


}
