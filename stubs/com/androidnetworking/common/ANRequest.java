/*
 * Replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is
 * not served: the file download API the app calls, downloading for real over HttpURLConnection on
 * a background thread and reporting on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    /**
     * Tag and priority are stored but never used: every download runs in the order it was started
     * on this pool, and none can be cancelled by tag, unlike the library, which orders requests by
     * priority and cancels them by tag.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Priority priority;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
        priority = builder.priority;
    }

    public Object getTag() {
        return tag;
    }

    public Priority getPriority() {
        return priority;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Downloads in the background; the file is written under a temporary name and renamed when complete. */
    public void startDownload(final DownloadListener listener) {
        EXECUTOR.execute(() -> {
            File target = new File(dirPath, fileName);
            File partial = new File(dirPath, fileName + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    connection.disconnect();
                    throw new ANError(status, "HTTP " + status + " for " + url, null);
                }
                final long total = connection.getContentLengthLong();
                target.getParentFile().mkdirs();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        final long bytes = done;
                        final DownloadProgressListener progress = progressListener;
                        if (progress != null) {
                            MAIN.post(() -> progress.onProgress(bytes, total));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot move " + partial + " to " + target);
                }
                MAIN.post(listener::onDownloadComplete);
            } catch (ANError error) {
                partial.delete();
                MAIN.post(() -> listener.onError(error));
            } catch (IOException | RuntimeException e) {
                partial.delete();
                MAIN.post(() -> listener.onError(new ANError(0, e.getMessage(), e)));
            }
        });
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
