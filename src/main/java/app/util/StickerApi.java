/*
 * Lazily builds one Retrofit client for the sticker server and sends version checks through it
 * asynchronously. The scalars converter keeps responses as plain strings.
 */
package app.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Calls of the sticker server at the stored base URL, answered with the raw response text. */
public class StickerApi {
    private static com.zentelin.keyboard.iphonekeyboard.listener.StickerApi service;

    /** Posts the local packs' ids and versions; the answer lists the packs that have changed. */
    public static void checkUpdates(String versions, Callback<String> callback) {
        // enqueue returns at once, and on Android Retrofit delivers the callback on the main
        // thread.
        getService().getVersions(versions).enqueue(callback);
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The base URL, from the
     * stored setting or else the string resource, is read once, so a later change to the setting
     * is not picked up. Retrofit requires that URL to end with a slash.
     */
    private static synchronized com.zentelin.keyboard.iphonekeyboard.listener.StickerApi getService() {
        if (service == null) {
            Context context = MyKeyboardApplication.getContext();
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KeyboardAssets.baseUrl, context.getString(R.string.base_url));
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(com.zentelin.keyboard.iphonekeyboard.listener.StickerApi.class);
        }
        return service;
    }
}
