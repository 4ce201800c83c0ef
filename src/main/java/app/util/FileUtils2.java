/*
 * File-system helpers for recursive deletion, copying a file into a folder or into the app's cache
 * as a .gif, reading a stream as text and writing a text file. The copy and write helpers create
 * missing parent folders first, then stream in 1 KB chunks. They swallow IOException, so callers
 * learn of failure only through a null return (cacheGifToDisk) or not at all. Creation results are
 * logged through DebugLog.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils2 {


    public static void deleteFolderByPath(String folderPath) {
        File folder = new File(folderPath);
        deleteDirectoryRecursively(folder);
    }

    /**
     * Null, missing or non-directory input returns at once. Children are deleted first, because
     * File.delete fails on a non-empty directory, and delete results are not checked.
     */
    public static void deleteDirectoryRecursively(File folder) {
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }
        File[] files = folder.listFiles();
        for(File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteDirectoryRecursively(f);
            }
        }

        folder.delete();
    }

    public static void deleteFile(final File file) {
        // Directories are left alone here; deleteDirectoryRecursively handles them.
        if (file == null || !file.exists() || file.isDirectory()) {
            return;
        }
        file.delete();
    }

    /**
     * read the data from stream as String
     */
    public static String readStreamAsString(InputStream inputStream) {
        StringBuilder srBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line breaks and none are added back, so "a\nb" comes out as
                // "ab".
                srBuilder.append(line);
            }
            return srBuilder.toString();
        } catch (Exception e) {
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Does nothing when the source is null or missing. An existing target file is overwritten, and
     * IOExceptions are dropped silently.
     */
    public static void copyFileToDir(File sourceFile, String toDirPath, String fileName) {
        if (sourceFile == null || !sourceFile.exists()) {
            return;
        }
        File toDir = new File(toDirPath);
        File outFile = new File(toDir, fileName);
        try {
            if (!toDir.exists()) {
                boolean mkdirs = toDir.mkdirs();
                DebugLog.e("file", "create path = " + mkdirs);
            }
            if (!outFile.exists()) {
                boolean newFile = outFile.createNewFile();
                DebugLog.e("file", "create file = " + newFile);
            }
            FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
        } catch (IOException e) {}

    }

    /**
     * Copies into cacheDir/image_manager_disk_cache/<fileName>.gif and returns that file, or null
     * on IOException.
     */
    public static File cacheGifToDisk(Context context, File sourceFile, String fileName) {
        File diskCache = new File(context.getCacheDir(), "image_manager_disk_cache");
        File outFile = new File(diskCache, fileName + ".gif");
        try {
            if (!diskCache.exists()) {
                boolean mkdirs = diskCache.mkdirs();
                DebugLog.e("file", "create path = " + mkdirs);
            }
            if (!outFile.exists()) {
                boolean newFile = outFile.createNewFile();
                DebugLog.e("file", "create file = " + newFile);
            }
            FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
            return outFile;
        } catch (IOException e) {}
        return null;
    }

    /**
     * The path must have a parent folder component, which is created if missing. Text is written
     * with the platform default charset, and failures are only logged.
     */
    public static void writeTextFile(String content, Context context, String path) {
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                boolean mkdirs = file.getParentFile().mkdirs();
                DebugLog.e("file", "create path = " + mkdirs);
            }

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
