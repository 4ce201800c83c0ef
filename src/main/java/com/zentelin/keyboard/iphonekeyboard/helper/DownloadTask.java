package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Downloads each URL into destinationDir, naming the file after the last path segment. Percent
 * progress and the final result go to the listener.
 */
public class DownloadTask extends AsyncTask<List<String>, Integer, Void> {

  // GENERAL FIELDS.
  // -----------------------------------------------------------------------------------------------------------------
  // The interface that we publish updates to.
  public DownloadListener listener;
  public String destinationDir;
  public Context context;
  // The shared preferences.
  public SharedPreferences preferences;
  // A flag to indicate whether the operations finished without error.
  public boolean success = true;

  public DownloadTask(Context context, DownloadListener listener, SharedPreferences preferences, String destinationDir) {
    this.context = context;
    this.listener = listener;
    this.preferences = preferences;
    this.destinationDir = destinationDir;
  }

  @Override
  public Void doInBackground(List<String>... params) {
    // Only the first list in params is used.
    List<String> urls = params[0];
    for (String urls1 : urls) {
      try {
        // Open the URL for reading
        URL url = new URL(urls1);
        URLConnection conn = url.openConnection();
        conn.connect();
        // Get the file size for the progress indicator
        int lengthOfFile = conn.getContentLength();
        InputStream input = new BufferedInputStream(url.openStream());
        // Stream the data to the output file
        OutputStream output = new FileOutputStream(destinationDir + urls1.substring(urls1.lastIndexOf("/") + 1));
        byte data[] = new byte[1024];
        long total = 0;
        int count;
        while ((count = input.read(data)) != -1) {
          if (this.isCancelled()) {
            success = false;
            this.cancel(true);
            return null;
          }
          // These checks mark failure and cancel but do not leave the loop. The isCancelled check
          // on the next chunk ends the task.
          if (!AdPositions.getInstance(context).isDownloadAllowed(context)) {
            success = false;
            this.cancel(true);
          }
          if (!AdPositions.getInstance(context).canContinueDownload(context)) {
            success = false;
            this.cancel(true);
          }
          total += count;
          // Update the progress.
          publishProgress((int) (total * 100 / lengthOfFile));
          // Write the content to the file.
          output.write(data, 0, count);
        }
        // Flush all remaining bytes to the stream and close all streams.
        output.flush();
        output.close();
        input.close();
      } catch (Exception e) {
        Log.d("Errws", String.valueOf(e.getMessage()));
        success = false;
        this.cancel(true);
      }
    }
    return null;
  }

  /**
   * Buffers the whole body in memory. It throws EOFException before writing anything when fewer
   * bytes than the announced Content-Length arrive. The directory argument is opened as the output
   * file itself.
   */
  public final void downloadFile(String fileURL, File directory) throws IOException {
    URL url = new URL(fileURL);
    URLConnection urlConnection = url.openConnection();
    int contentLength = urlConnection.getContentLength();
    DataInputStream stream = new DataInputStream(url.openStream());
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    byte[] chunk = new byte[1024];
    int count;
    try {
      while ((count = stream.read(chunk)) != -1) {
        received.write(chunk, 0, count);
      }
    } finally {
      stream.close();
    }
    if (contentLength > 0 && received.size() < contentLength) {
      throw new EOFException();
    }
    byte[] buffer = received.toByteArray();
    DataOutputStream fos = new DataOutputStream(new FileOutputStream(directory));
    fos.write(buffer);
    fos.flush();
    fos.close();
  }

  @Override
  public void onCancelled(Void result) {
    listener.onFinished(false);
  }

  @Override
  public void onPostExecute(Void result) {
    listener.onFinished(success);
  }

  @Override
  public void onProgressUpdate(Integer... values) {
    listener.onProgress(values[0]);
  }

  public interface DownloadListener {

    /**
     * Invoked, when operations are finished.
     *
     * @param success Whether operations were successful.
     */
    void onFinished(boolean success);

    /**
     * Invoked, during operations, to indicate the current progress.
     *
     * @param progress The progress, 0 - 100.
     */
    void onProgress(int progress);
  }
}
