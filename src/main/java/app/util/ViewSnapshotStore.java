/*
 * Renders a view into a bitmap and saves it as a PNG at a subpath under the theme root, creating
 * parent folders first. A failure raises nothing to the caller.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import storage.ThemePaths;

public class ViewSnapshotStore {

  public static File getThemeFile(Context ctx, String subpath) {
    final File dir = new File(ThemePaths.getMainPath(), subpath);
    dir.getParentFile().mkdirs();
    return dir;
  }


  public static void saveViewSnapshot(Context ctx, View view, String subpath) {
    File outFile = getThemeFile(ctx, subpath);
    Bitmap destImage = BitmapUtils.captureView(view);
    BitmapUtils.saveBitmap(outFile, destImage);
  }

}
