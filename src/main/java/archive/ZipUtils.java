package archive;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks downloaded and bundled zip archives (themes, stickers, fonts, effects, dictionaries). */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Extracts every entry of zipFile into destination/subFolder ("" for destination itself),
     * keeping the archive's folders and replacing files already there. A broken archive is logged
     * and leaves what was extracted so far.
     */
    public static void unzip(String zipFile, String destination, String subFolder) {
        File target = subFolder == null || subFolder.isEmpty() ? new File(destination) : new File(destination, subFolder);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    copy(zip, out, buffer);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zipFile + " failed", e);
        }
    }

    private static void copy(InputStream in, File file, byte[] buffer) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
