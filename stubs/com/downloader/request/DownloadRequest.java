/*
 * Replacement for PRDownloader (com.mindorks.android:prdownloader), which is not served: the
 * download API the app calls, downloading for real over HttpURLConnection on a background thread
 * and reporting on the main thread.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final File target;
    private final File partial;
    /**
     * Ids count up from 1 for each request, so the same url and file downloaded twice gets two
     * ids, whereas the library derives the id from the url, directory and file name.
     */
    private final int id = NEXT_ID.getAndIncrement();
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        target = new File(builder.dirPath, builder.fileName);
        partial = new File(builder.dirPath, builder.fileName + ".temp");
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. Nothing pauses or cancels it here, so those listeners are kept unused. */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        run();
        return id;
    }

    /** Picks up from the bytes a broken earlier attempt saved (HTTP Range). */
    private void run() {
        EXECUTOR.execute(() -> {
            if (startListener != null) MAIN.post(startListener::onStartOrResume);
            try {
                target.getParentFile().mkdirs();
                long done = partial.exists() ? partial.length() : 0;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    connection.disconnect();
                    fail(new Error(true, false, "HTTP " + status + " for " + url));
                    return;
                }
                boolean append = status == HttpURLConnection.HTTP_PARTIAL;
                if (!append) done = 0;
                long length = connection.getContentLengthLong();
                final long total = length < 0 ? -1 : length + done;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial, append)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        final Progress progress = new Progress(done, total);
                        if (progressListener != null) MAIN.post(() -> progressListener.onProgress(progress));
                    }
                } finally {
                    connection.disconnect();
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot move " + partial + " to " + target);
                }
                MAIN.post(downloadListener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                fail(new Error(false, true, e.getMessage()));
            }
        });
    }

    private void fail(Error error) {
        MAIN.post(() -> downloadListener.onError(error));
    }
}
