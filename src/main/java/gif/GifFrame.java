/*
 * A frame holds either a bitmap or a cache file, plus its time; loadBitmap turns a file-backed
 * frame into a mutable bitmap before encoding.
 */
package gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * One captured frame of an animated export, kept in memory or, past the memory limit, in a
 * cache file that loadBitmap reads back when the frame is encoded.
 */
public class GifFrame {

    public Bitmap bitmap;
    public File file;
    public long time;

    public GifFrame(Bitmap bitmap, long time) {
        this.bitmap = bitmap;
        this.time = time;
    }

    public GifFrame(File file, long time) {
        this.file = file;
        this.time = time;
    }

    /** Reads the cached file once; a frame held in memory is left as it is. */
    public void loadBitmap() {
        // Decodes only when there is no live bitmap and the file is present; a failed decode
        // leaves bitmap null.
        if ((bitmap == null || bitmap.isRecycled()) && file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
    }
}
