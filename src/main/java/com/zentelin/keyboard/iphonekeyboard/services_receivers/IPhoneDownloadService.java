/*
 * Started service that, depending on the intent, downloads and unzips a dictionary, refreshes the
 * base sticker packs, or checks installed sticker packs for updates. A "local" extra takes
 * precedence; otherwise a "type" of "base_sticker_update" reloads base packs, and anything else
 * runs the update check on the disk I/O executor. The update check reads each pack file under the
 * sticker root and sends an id/version JSON list to StickerApi. Each returned pack whose id
 * matches a local one is passed to updateSticker. Dictionary downloads are skipped when the
 * extracted file already exists, and they show and dismiss a progress dialog through the
 * activity's static instance.
 */
package com.zentelin.keyboard.iphonekeyboard.services_receivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerManager;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import com.androidnetworking.AndroidNetworking;

import archive.ZipUtils;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DictionaryManager;
import app.util.KeyboardAssets;
import app.util.StickerParser;
import app.util.StickerApi;
import app.util.StorageUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Simple service used to download/update new sticker packs/custom dictionaries.
 */
public class IPhoneDownloadService extends Service {
    public static final String TAG = "DownloadService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns before any work starts.
        if (intent == null)
            return START_NOT_STICKY;
        String localeToDownload = intent.getStringExtra("local");
        if (!TextUtils.isEmpty(localeToDownload)) {
            downloadDictionary(localeToDownload);
        } else {
            String type = intent.getStringExtra("type");
            if ("base_sticker_update".equals(type)) {
                reloadBaseStickers();
            } else {
                updateStickersInBackground();
            }
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    public final void updateStickersInBackground() {
        // Listing files and calling the network run off the calling thread.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                updateStickers();
            }
        });
    }

    public final void updateStickers() {
        File root = new File(app.util.StickerManager.getStickerRootFor(this));
        final File[] files = root.listFiles();
        // A missing or unreadable root makes listFiles return null, and an empty root leaves
        // nothing to send; both end here without a request.
        if (files == null) return;
        if (files.length == 0) return;
        JSONArray array = null;
        try {
            array = new JSONArray();
            final ArrayList<StickerAddOn> stickers = new ArrayList<>();
            for (File f : files) {
                // Files that fail to load as a pack come back null and are neither sent nor
                // compared later.
                StickerAddOn sticker = app.util.StickerManager.loadPackFromFile(f);
                if (sticker != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", sticker.getId());
                    obj.put("ver", sticker.getStickerPack().getVersion());
                    array.put(obj);
                    stickers.add(sticker);
                }
            }
            // For example, two packs give [{"id":3,"ver":2},{"id":5,"ver":1}].
            String param = array.toString();
            DebugLog.error(TAG, "sticker update param = " + param);
            // The response arrives asynchronously; the final stickers list lets the callback match
            // the returned packs against the local ones.
            StickerApi.checkUpdates(param, new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    DebugLog.error(TAG, "sticker update = " + t.getMessage());
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String result = response.body();
                    if (result != null) {
                        DebugLog.error(TAG, "sticker update = " + result);
                        final ArrayList<StickerPack> result_stickers = StickerParser.parseStickerPacks(result);
                        for (StickerPack pack : result_stickers) {
                            // Each returned pack is compared with every local pack, and the server
                            // pack is passed along with the matching local pack.
                            for (StickerAddOn sticker : stickers) {

                                if (pack.getId() == sticker.getId())
                                    app.util.StickerManager.updateSticker(getApplicationContext(), pack, sticker.getStickerPack());
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            Log.v("aa", e.getMessage());
        }
    }

    public final void reloadBaseStickers() {
        StickerManager.getInstance().fetchStickerPacks();
    }

    public final void downloadDictionary(final String locale) {
        // The base URL comes from default preferences, with an empty default. For a dictionary
        // named xx, the URL is the base followed by "Dictionaries/xx.zip".
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KeyboardAssets.baseUrl, "");
        String dictionaryName = DictionaryManager.getDictionaryName(getApplicationContext(), locale);
        String fileName = dictionaryName + ".zip";
        final String url = baseUrl + "Dictionaries/" + fileName;


        DebugLog.error(TAG, "start download dictionary url:" + url);

        // The test is for dictDir/name/name, meaning the extracted file, so a later call skips the
        // download only if the archive contains a file named after the dictionary.
        final File dictFile = new File(StorageUtils.getDictDirectory(getApplicationContext()), dictionaryName + "/" + dictionaryName);
        if (!dictFile.exists()) {
            try {
                // The static activity instance may be null or gone, and any exception from it is
                // swallowed so the download still starts.
                IPhoneLanguageManageActivity.instance.showProgressDialog();
            } catch (Exception ex) {

            }

            // The archive is saved as name.zip inside dictDir/name, which is the same folder the
            // completion handler unzips into.
            AndroidNetworking
                    .download(url,
                            StorageUtils.getDictDirectory(getApplicationContext()) + "/" + dictionaryName,
                            fileName)
                    .setTag("downloadTest")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            DebugLog.error(locale, "onDownloadSuccess:");
                            String packFolder = StorageUtils.getDictDirectory(getApplicationContext()) + "/" + dictionaryName;
                            File dictZip = new File(packFolder, fileName);
                            // The archive is extracted into its own folder and then deleted, so
                            // only the extracted content remains.
                            if (dictZip.exists() && !dictZip.isDirectory()) {
                                ZipUtils.unzip(dictZip.getPath(), packFolder, "");
                                dictZip.delete();
                            }
                            try {
                                IPhoneLanguageManageActivity.instance.dismissProgressDialog();
                            } catch (Exception ex) {

                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            try {
                                IPhoneLanguageManageActivity.instance.dismissProgressDialog();
                            } catch (Exception ex) {

                            }
                            DebugLog.error(TAG, "onDownloadFailed:");
                        }


                    });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
