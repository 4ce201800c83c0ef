/*
 * Models one update pushed from the server as JSON. It can turn that update into a system
 * notification with a downloaded thumbnail and can report an action status back to the server.
 * fromJson reads the common fields plus the one target field that the Type selects. The
 * constructor then pulls the thumbnail URL out of the nested image object. showErpNotification
 * loads the thumbnail on a thread pool and caches it on disk, then posts the notification, falling
 * back to the launcher icon when loading fails. The numeric id ties it together: equality, the
 * cached file name and the notification's default intent extra all use it.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.FbbApi;
import com.dortalor.boilerplate.utils.Orientation;
import com.dortalor.boilerplate.utils.Size2;
import app.util.CommonUtils;
import fileicon.FileIconLoader;
import bitmapfetch.BitmapFetcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class IPhoneErpUpdate {
    /**
     * Intent extra key that carries the timing method name when the timing method is anything
     * other than DEFAULT.
     */
    public final static String EXTRA_TIMING_METHOD = "INCOMING_ERP_UPDATE_TIMING_METHOD";

    /**
     * Unique update id used by equals, by the thumbnail file name and by intent extras.
     */
    public long id;
    public Type type;
    public String title;
    public String description;
    public String primaryActionText;
    public String thumbnailUrl;
    /**
     * Set only for NEW_TEMPLATE_AVAILABLE and otherwise left at -1. The same holds for the clip
     * art, quote and Facebook page fields, each under its own type.
     */
    public long contentId;
    public Orientation orientation;
    public long facebookPage;
    public String websiteLink;
    public int minVersionCode;
    public int maxVersionCode;
    public String appPackageName;
    public Size2 iconOptions;
    public Date createdDate;
    public long maxDateMillis;
    /**
     * Starts false when built from JSON and changes only through setShowing.
     */
    public boolean showing;
    /**
     * The nested "thumbnailImage" object as passed in; parseUrl stores it before reading its url.
     */
    public JSONObject rawJson;
    public long quoteCategory;
    public long clipArtCategory;
    public TimingMethod timingMethod;

    public boolean doActionDirectly;
    /**
     * Intent extra key that carries the update id when the timing method is DEFAULT.
     */
    public static final String EXTRA_ERP_UPDATE_ID = "INCOMING_ERP_UPDATE_ID";
    /**
     * Local broadcast action sent by showErpNotification, with the id under the extra key
     * "erpUpdateId".
     */
    public static final String ACTION_NEW_ERP_UPDATE_SHOWING = "NEW_ERP_UPDATE_SHOWING_NOTIFICATION";

    public static void logDebug(String msg) {
        CommonUtils.logEvent("ErpUpdate", msg);
    }

    /**
     * Builds an update from a server object. The keys id, type, title, description,
     * primaryActionText, the two version codes, maxDateInUtcMilliseconds and thumbnailImage are
     * required, and any missing one throws JSONException. Only the target key that matches the
     * parsed type is read. For example, "New Template Available" reads templateCategoryToDownload
     * into contentId, while the other target fields stay null or -1.
     */
    public static IPhoneErpUpdate fromJson(JSONObject json) throws JSONException {
        String packageNameToOpen = null;
        String websiteLinkToOpen = null;
        long contentId = -1;
        long clipArtCategoryId = -1;
        long quoteCategoryId = -1;
        long facebookPage = -1;
        Type type = Type.from(json.getString("type"));
        // A missing timingMethod key becomes "DEFAULT". Any unknown value also maps to DEFAULT
        // inside TimingMethod.from.
        TimingMethod timingMethod = TimingMethod.from(json.optString("timingMethod", "DEFAULT"));

        switch (type) {
            case OPEN_CUSTOM_APP_IN_PLAY_STORE:
                packageNameToOpen = json.getString("appPackageNameToOpen");
                break;
            case OPEN_CUSTOM_WEBSITE_IN_BROWSER:
                websiteLinkToOpen = json.getString("websiteLinkToOpen");
                break;
            case NEW_TEMPLATE_AVAILABLE:
                contentId = json.getLong("templateCategoryToDownload");
                break;
            case NEW_CLIP_ART_AVAILABLE:
                clipArtCategoryId = json.getLong("clipArtCategoryToDownload");
                break;
            case NEW_PAGE_POST_AVAILABLE:
                facebookPage = json.getLong("facebookPageToShow");
                break;
            case NEW_QUOTE_AVAILABLE:
                quoteCategoryId = json.getLong("quoteCategoryToShow");
                break;
            // Unrecognised type strings also arrive here as OTHER, because Type.from never returns
            // null, so the switch needs no null guard.
            case OTHER:
                break;
        }

        return new IPhoneErpUpdate(
                json.getLong("id"),
                type,
                json.getString("title"),
                json.getString("description"),
                json.getString("primaryActionText"),
                contentId,
                packageNameToOpen,
                websiteLinkToOpen,
                clipArtCategoryId,
                quoteCategoryId,
                facebookPage,
                json.getInt("minimumAppVersionCode"),
                json.getInt("maximumAppVersionCode"),
                json.getLong("maxDateInUtcMilliseconds"),
                false,
                json.getJSONObject("thumbnailImage"),
                timingMethod,
                json.optBoolean("doActionDirectly", false)
        );
    }

    /**
     * Copies the parameters without checking them. Orientation and iconOptions stay null until
     * parseDetails is called.
     */
    public IPhoneErpUpdate(long id,
                           Type type,
                           String title,
                           String description,
                           String primaryActionText,
                           long contentId,
                           String appPackageName,
                           String websiteLink,
                           long clipArtCategoryId,
                           long quoteCategoryId,
                           long facebookPage,
                           int minVersionCode,
                           int maxVersionCode,
                           long maxDateMillis,
                           boolean showing,
                           JSONObject jsonObject,
                           TimingMethod timingMethod,
                           boolean doActionDirectly) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.primaryActionText = primaryActionText;
        this.contentId = contentId;
        this.appPackageName = appPackageName;
        this.websiteLink = websiteLink;
        this.clipArtCategory = clipArtCategoryId;
        this.quoteCategory = quoteCategoryId;
        this.facebookPage = facebookPage;
        this.minVersionCode = minVersionCode;
        this.maxVersionCode = maxVersionCode;
        this.maxDateMillis = maxDateMillis;
        this.showing = showing;
        this.doActionDirectly = doActionDirectly;
        this.timingMethod = timingMethod;

        // A JSONException from parseUrl is swallowed, so an image object without "url" still
        // yields an update. Its thumbnailUrl is then null while rawJson is already set.
        try {
            parseUrl(jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Posts a notification for this update, using overrideBitmap as the big picture. On Android O
     * and later the "channel-01" channel is created first, because notifications without a
     * registered channel are not shown there.
     */
    public void showNotification(Context context, Bitmap overrideBitmap) {
        String channelId = "channel-01";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Erp Updates", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent targetIntent = new Intent(context, KeyboardMainActivity.class);

        // The opened activity receives exactly one of two extras: the update id for DEFAULT
        // timing, or the timing name such as "MORNING" for the other methods.
        if (timingMethod == TimingMethod.DEFAULT) {
            targetIntent.putExtra(IPhoneErpUpdate.EXTRA_ERP_UPDATE_ID, this.getId());
        } else {
            targetIntent.putExtra(IPhoneErpUpdate.EXTRA_TIMING_METHOD, timingMethod.toString());
        }

        NotificationCompat.Builder notificationBuilder;

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(this.getTitle());
        // The description may contain HTML. The summary gets the tags rendered away, while
        // setContentText below receives the raw string.
        bigPictureStyle.setSummaryText(Html.fromHtml(this.getDescription()).toString());

        if (overrideBitmap == null) {
            overrideBitmap = CommonUtils.decodeBitmapResource(context, R.drawable.ic_launcher);
        }

        bigPictureStyle.bigPicture(overrideBitmap);

        notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(this.getTitle())
                .setContentText(this.getDescription())
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(true)
                .setOngoing(false);

        // Wraps the intent in a task stack, so opening the notification starts
        // KeyboardMainActivity with a proper back stack. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent and replaces its extras with the newest ones.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(targetIntent);
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // Always uses notification id 1, so a newer update notification replaces the one already
        // shown instead of stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

    public String getAppPackageName() {
        return this.appPackageName;
    }

    public Type getType() {
        return this.type;
    }

    public long getContentId() {
        return this.contentId;
    }

    public long getClipArtCategory() {
        return this.clipArtCategory;
    }

    /**
     * Two objects are equal when their ids match. A boxed Long also counts, so an update with id
     * 42 equals Long.valueOf(42). Any other argument, including null, is logged and then throws
     * RuntimeException instead of returning false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IPhoneErpUpdate) {
            return ((IPhoneErpUpdate) obj).getId() == getId();
        } else if (obj instanceof Long) {
            return getId() == (long) obj;
        } else {
            logDebug("ErpUpdate equals, this should not happen");
            throw new RuntimeException("ErpUpdate equals, this should not happen : " + this + ",, " + obj);
        }
    }

    public String getDescription() {
        return this.description;
    }

    public long getId() {
        return this.id;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public Size2 getIconOptions() {
        return this.iconOptions;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public int getMaxVersionCode() {
        return maxVersionCode;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public String getWebsiteLink() {
        return this.websiteLink;
    }

    /**
     * Fills orientation from the "orientation" key and iconOptions from the same object through
     * Size2.fromJson. The constructor does not call it.
     */
    public void parseDetails(JSONObject obj) throws JSONException {
        orientation = Orientation.from(obj.getString("orientation"));
        iconOptions = Size2.fromJson(obj);
    }

    /**
     * Keeps the image object, then resolves its "url". A value starting with "/" is treated as
     * relative and prefixed with FbbApi.PORT_80_BASE_URL, so "/img/a.png" becomes that base plus
     * "/img/a.png". Any other value is used unchanged.
     */
    public void parseUrl(JSONObject obj) throws JSONException {
        this.rawJson = obj;
        String url = obj.getString("url");
        if (url.startsWith("/")) {
            url = FbbApi.PORT_80_BASE_URL + url;
        }
        thumbnailUrl = url;
    }

    public File getThumbnailDir() {
        return AppFileSystem.getErpUpdatesDir();
    }

    /**
     * Writes the bitmap as PNG to getThumbnailFile, creating the directory first. If the file
     * can't be opened it returns silently. A compress failure leaves a partial or empty file. The
     * stream is closed in every case once opened.
     */
    public void saveThumbnail(Bitmap thumb) {
        FileOutputStream fos;
        try {
            getThumbnailDir().mkdirs();
            fos = new FileOutputStream(getThumbnailFile().getAbsolutePath());
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Throwable e) {
            // a failed compress just leaves the thumbnail unsaved
        } finally {
            try {
                fos.close();
            } catch (IOException e2) {
            }
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public JSONObject getRawJson() { 
        return this.rawJson;
    }

    public long getMaxDateMillis() {
        return this.maxDateMillis;
    }

    public String getPrimaryActionText() {
        return this.primaryActionText;
    }

    public long getFacebookPage() {
        return this.facebookPage;
    }

    public long getQuoteCategory() {
        return this.quoteCategory;
    }

    @Override
    public String toString() {
        return (((this.id + " --- " + this.description + " --  -- ") + this.title + " ,, ") + this.iconOptions + " ,, ") + this.type + " ,, " + this.maxDateMillis;
    }

    /**
     * The file name comes from the id, so id 7 gives "thumb_7.png". That makes it a per-update
     * cache key on disk.
     */
    public String getThumbnailFileName() {
        return "thumb_" + this.id + ".png";
    }

    /**
     * Resolves in the same directory as getThumbnailDir, which saveThumbnail creates.
     */
    public File getThumbnailFile() {
        return new File(AppFileSystem.getErpUpdatesDir().getAbsolutePath(), getThumbnailFileName());
    }

    public boolean isShowing() {
        return this.showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public TimingMethod getTimingMethod() {
        return this.timingMethod;
    }

    /**
     * Starts the thumbnail load and returns at once. The notification is posted later from the
     * listener, with the launcher icon used if loading yields no bitmap. The local broadcast below
     * is therefore sent before the notification appears.
     */
    public void showErpNotification(final Context context) {
        loadThumbnailAsync(context, null, new FileIconLoader.FileIconLoadingListener() {

            @Override
            public void onFileIconLoadingComplete(Bitmap bitmap) {
                showNotification(context, bitmap);
            }

            @Override
            public void onFileIconLoadingError() {
                logDebug("onFileIconLoadingError, showing notification without id");
                showNotification(context, null);
            }
        });

        Intent intent = new Intent(ACTION_NEW_ERP_UPDATE_SHOWING);
        intent.putExtra("erpUpdateId", this.id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Inner class that reads id and type from the enclosing update. It supplies the request
     * parameters for the action-status endpoint, and every reply or error is only logged.
     */
    public class ErpStatusCallback implements FbbApi.PostObjectCallback {

        @Override
        public FbbApi.ApiEndpoints getEndpoint() {
            return FbbApi.ApiEndpoints.TRACK_ERP_UPDATE_ACTION_STATUS;
        }

        @Override
        public void onError(String err) {
            logDebug("onApiRequestError : " + err);
        }

        @Override
        public void onResponse(String str) {
            logDebug("onApiRequestAlways : " + "doSendActionStatusToServer");
        }

        @Override
        public void onObjectResult(JSONObject obj) {
            logDebug("onApiRequestDone : " + "doSendActionStatusToServer");
        }

        @Override
        public JSONObject getParams() throws JSONException {
            JSONObject params = new JSONObject();
            params.put("erpUpdateId", IPhoneErpUpdate.this.getId());
            // Stores the Type constant itself, not a string, as the parameter value.
            params.put("erpUpdateType", IPhoneErpUpdate.this.getType());
            return params;
        }
    }

    /**
     * Posts asynchronously and returns immediately. The outcome goes only to the debug log through
     * ErpStatusCallback.
     */
    public void sendActionStatus(final Context context) {
        logDebug("doSendActionStatusToServer : ");
        FbbApi.postApi(new ErpStatusCallback());
    }

    public enum Type {
        OPEN_CUSTOM_APP_IN_PLAY_STORE,
        NEW_TEMPLATE_AVAILABLE,
        OPEN_CUSTOM_WEBSITE_IN_BROWSER,
        OTHER,
        NEW_CLIP_ART_AVAILABLE,
        NEW_QUOTE_AVAILABLE,
        NEW_PAGE_POST_AVAILABLE;

        /**
         * Expects the human-readable, space-separated names that toString produces, compared in
         * upper case. "New Quote Available" becomes "NEW QUOTE AVAILABLE", then 2, then
         * NEW_QUOTE_AVAILABLE. Underscore forms such as "NEW_QUOTE_AVAILABLE" match nothing and
         * fall to OTHER. The intermediate numbers are not the enum ordinals.
         */
        public static Type from(String str) {
            char c = 65535;
            switch (str.toUpperCase()) {
                case "NEW CLIP ART AVAILABLE":
                    c = 0;
                    break;
                case "NEW PAGE POST AVAILABLE":
                    c = 1;
                    break;
                case "NEW QUOTE AVAILABLE":
                    c = 2;
                    break;
                case "NEW TEMPLATE AVAILABLE":
                    c = 3;
                    break;
                case "OPEN CUSTOM APP IN PLAY STORE":
                    c = 5;
                    break;
                case "OPEN CUSTOM WEBSITE IN BROWSER":
                    c = 4;
                    break;
            }
            switch (c) {
                case 0:
                    return NEW_CLIP_ART_AVAILABLE;
                case 1:
                    return NEW_PAGE_POST_AVAILABLE;
                case 2:
                    return NEW_QUOTE_AVAILABLE;
                case 3:
                    return NEW_TEMPLATE_AVAILABLE;
                case 4:
                    return OPEN_CUSTOM_WEBSITE_IN_BROWSER;
                case 5:
                    return OPEN_CUSTOM_APP_IN_PLAY_STORE;
                default:
                    return OTHER;
            }
        }

        /**
         * Gives the display names that from() parses back. "Other" matches no case in from() but
         * still comes back as OTHER through its default.
         */
        @Override
        public String toString() {
            switch (this) {
                case OPEN_CUSTOM_APP_IN_PLAY_STORE:
                    return "Open Custom App In Play Store";
                case OPEN_CUSTOM_WEBSITE_IN_BROWSER:
                    return "Open Custom Website In Browser";
                case NEW_TEMPLATE_AVAILABLE:
                    return "New Template Available";
                case NEW_CLIP_ART_AVAILABLE:
                    return "New Clip Art Available";
                case NEW_QUOTE_AVAILABLE:
                    return "New Quote Available";
                case NEW_PAGE_POST_AVAILABLE:
                    return "New Page Post Available";
                case OTHER:
                    return "Other";
                default:
                    return null;
            }
        }
    }

    public enum TimingMethod {
        MORNING,
        EVENING,
        DEFAULT;

        /**
         * Only "morning" and "evening", in any case, are recognised, and every other string gives
         * DEFAULT.
         */
        public static TimingMethod from(String str) {
            char c = 65535;
            switch (str.toUpperCase()) {
                case "EVENING":
                    c = 1;
                    break;
                case "MORNING":
                    c = 0;
                    break;
            }
            switch (c) {
                case 0:
                    return MORNING;
                case 1:
                    return EVENING;
                default:
                    return DEFAULT;
            }
        }

        /**
         * Returns the same text as name(). showNotification puts this value into
         * EXTRA_TIMING_METHOD.
         */
        @Override
        public String toString() {
            switch (this) {
                case MORNING:
                    return "MORNING";
                case EVENING:
                    return "EVENING";
                case DEFAULT:
                    return "DEFAULT";
                default:
                    return null;
            }
        }
    }

    /**
     * Runs loadThumbnailSync on AsyncTask.THREAD_POOL_EXECUTOR. Unless the task was cancelled, it
     * hands the listener either the bitmap or an error callback when the result is null. A null
     * iconSize is passed through and becomes 512 inside loadThumbnailSync.
     */
    public void loadThumbnailAsync(Context context, final Size2 iconSize, final FileIconLoader.FileIconLoadingListener listener) {
        new ExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public void onCompleted(boolean cancelled) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... urls) {
                return loadThumbnailSync(context, iconSize);
            }

            @Override
            public void onPostExecute(Bitmap result) {
                if (!isCancelled()) {
                    if (result == null) {
                        listener.onFileIconLoadingError();
                    } else {
                        listener.onFileIconLoadingComplete(result);
                    }
                }
            }
        }.executeOnDefault(new String[0]);
    }

    /**
     * Downloads the thumbnail only when the cached file is missing, so later calls read straight
     * from disk. An IOException during download returns null. A null fetch result or a failed save
     * still falls through to FileIconLoader, which then reads whatever file exists.
     */
    public Bitmap loadThumbnailSync(Context context, Size2 iconSize) {
        if (!getThumbnailFile().exists()) {
            try {
                Bitmap bmp = BitmapFetcher.fetchBitmap(getThumbnailUrl());
                if (bmp != null) saveThumbnail(bmp);
            } catch (IOException e8) {
                return null;
            }
        }

        if (iconSize == null) iconSize = FileIconLoader.IconSize.SIZE_512;

        IPhoneErpUpdate.logDebug("Getting getThumbnailSync for " + getThumbnailFile().getAbsolutePath());
        return FileIconLoader.loadFileIconSized(context, getThumbnailFile(), true, iconSize);
    }
}
