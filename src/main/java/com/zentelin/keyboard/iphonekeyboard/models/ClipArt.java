/*
 * Pairs a clip-art file name with its category and locates the file inside that category's
 * directory, from which it renders a sized bitmap either on the calling thread or in a background
 * task that reports to a listener. The JSON form keeps only the file name and the category id, so
 * turning it back into an object needs a lookup of the category by id.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.Size2;
import fileicon.FileIconLoader;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipArt  {
    public String filename;
    public ClipArtCategory category;

    public ClipArt(String filename, ClipArtCategory category){
        this.filename =  filename;
        this.category = category;
    }

    public File getFile() {
        return new File( category.getDirectory(), filename );
    }

    public String getFilename() {
        return this.filename;
    }

    /**
     * Runs renderBitmap off the calling thread on Android's shared thread pool and hands the
     * result to the listener only when the task was not cancelled; a null bitmap, such as when the
     * file can't be loaded, is reported through the error callback instead.
     */
    public void loadIconAsync(final Context context, final Size2 size, FileIconLoader.FileIconLoadingListener fileIconLoadingListener) {
        new ExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public void onCompleted(boolean success) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... params) {
                return renderBitmap(context, size);
            }

            @Override
            public void onPostExecute(final Bitmap result) {
                if (!isCancelled()) {
                    if (result != null) {
                        fileIconLoadingListener.onFileIconLoadingComplete(result);
                    } else {
                        fileIconLoadingListener.onFileIconLoadingError();
                    }
                }
            }
        }.executeOnDefault(new String[0]);
    }

    public Bitmap renderBitmap(Context context, Size2 size2){
        return FileIconLoader.loadFileIconSized(context, getFile(), true, size2);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("filename", this.filename);
        json.put("clipArtCategoryId", this.category.getCategoryId());
        return json;
    }

    @Override
    public String toString() {
        return category + " , " + getFilename();
    }
}
