/*
 * Delivers a GIF file from the keyboard into the app being edited. If the editor lists image/gif
 * among its content MIME types, the file is committed through the current input connection as a
 * FileProvider content URI with read access. Otherwise an ACTION_SEND image/gif activity in the
 * editor's own package is started with the file, and errors hand the path back to the callback.
 * Cache lookup, temp copy and delivery run on the AppExecutors executor. Further helpers share an
 * image to a named package, open a system chooser, or compose a feedback email.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import java.io.File;
import java.util.List;

public class GifShareHelper {
    
    public static boolean isGifSupported(EditorInfo attribute) {
        return hasGifMimeType(attribute);
    }
    
    public static void commitGif(Context context, String path, EditorInfo info, LatinIME ime, ShareCallback callback) {
        commitGifFile(context, path, info, ime, callback);
    }
    
    public static boolean sendGifToApp(Context context, EditorInfo info, String path) {
        return shareGifToTargetApp(context, info, path);
    }
    
    /**
     * Returns the file Glide already has cached for gifUrl, or null. onlyRetrieveFromCache forbids
     * a network fetch, so a cache miss makes get() throw, and that exception is swallowed. get()
     * blocks and Glide rejects it on the main thread, which is why loadAndCommitGif calls it from
     * the executor.
     */
    public static File getCachedGif(RequestManager manager, String gifUrl) {
        if (manager == null) {
            return null;
        }
        try {
            return manager.load(gifUrl).apply(new RequestOptions().onlyRetrieveFromCache(true)).downloadOnly(1, 1).get();
        } catch (Exception e) {}
        
        return null;
    }
    
    @SuppressLint("WrongConstant")
    public static int grantReadPermission(Uri contentUri, Context context, EditorInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        }
        try {
            context.grantUriPermission(
                info.packageName,
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } catch (Exception e) {
            DebugLog.e("tag", "grantUriPermission failed packageName=" + info.packageName + " contentUri=" + contentUri, e);
        }
        
        return 0;
    }
    
    public static interface ShareCallback {
        void onResult(String result);
    }
    
    /**
     * Needs a non-null context, info, ime and manager and a non-empty URL, or it returns at once;
     * type must also be non-null. On the executor it looks up the cached GIF, and a miss or a
     * missing file ends the task silently. The file is copied to a temp location and passed as the
     * first StickerUtils path when type is "stk", otherwise as the second. callback is never
     * invoked here.
     */
    public static void loadAndCommitGif(
        final String type,
        final Context context,
        final RequestManager manager,
        final String gifUrl,
        final EditorInfo info,
        final LatinIME ime,
        final ShareCallback callback) {
        if (context == null || info == null || ime == null || manager == null || TextUtils.isEmpty(gifUrl)) {
            return;
        }
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    File gifFile = getCachedGif(manager, gifUrl);
                    if (gifFile == null || !gifFile.exists() || TextUtils.isEmpty(gifFile.getAbsolutePath())) {
                        return;
                    }
                    String gifPath = StickerManager.copyGifToTemp(gifFile);
                    if (type.equals("stk")) {
                        StickerUtils.sendSticker(context, gifPath, null);
                    } else {
                        StickerUtils.sendSticker(context, null, gifPath);
                    }
                }
            });
    }
    
    /**
     * Both branches treat gifUrl as a local file path. Editors that accept image/gif get it
     * committed as content. Otherwise sending to the editor's app is tried, and if no matching
     * share activity exists the callback receives gifUrl.
     */
    public static void commitGifAsync(
        final Context context,
        final String gifUrl,
        final EditorInfo info,
        final LatinIME ime,
        final ShareCallback callback) {
        if (context == null || TextUtils.isEmpty(gifUrl) || info == null || ime == null) {
            return;
        }
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (isGifSupported(info)) {
                        commitGif(context, gifUrl, info, ime, callback);
                    } else {
                        if (!sendGifToApp(context, info, gifUrl)) {
                            if (callback != null) {
                                callback.onResult(gifUrl);
                            }
                        }
                    }
                }
            });
    }
    
    public static boolean hasGifMimeType(EditorInfo editorInfo) {
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String mimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, "image/gif")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * An empty path reports null to the callback. Any exception reports the path instead, for
     * example getUriForFile rejecting a file outside the provider's configured paths. The boolean
     * result of commitContent is not examined, so only exceptions reach the callback.
     */
    public static void commitGifFile(Context context, String gifPath, EditorInfo info, LatinIME ime, ShareCallback callback) {
        try {
            if (TextUtils.isEmpty(gifPath)) {
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            
            Uri gifUri =
                FileProvider.getUriForFile(context,
            context.getString(R.string.external_file_provider_authority), new File(gifPath));
            
            // Computed before commitContent so that on older API levels the explicit grant is
            // already in place when the editor reads the URI.
            int flags = grantReadPermission(gifUri, context, info);
            
            InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                gifUri,
                new ClipDescription("a gif", new String[] {"image/gif"}),
                null
            );
            
            InputConnectionCompat.commitContent(
                ime.getCurrentInputConnection(),
                info,
                inputContentInfo,
                flags,
                null);
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(gifPath);
            }
        }
    }
    
    /**
     * Lists activities that accept ACTION_SEND with type image/gif; both share-to-package methods
     * pick their target from this list.
     */
    public static List<ResolveInfo> queryGifShareTargets(Context context) {
        Intent aIntent = new Intent("android.intent.action.SEND", null);
        aIntent.addCategory("android.intent.category.DEFAULT");
        aIntent.setType("image/gif");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(aIntent, 0);
        return activities;
    }
    
    @SuppressLint("WrongConstant")
    public static boolean shareGifToTargetApp(Context context, EditorInfo info, String path) {
        List<ResolveInfo> activities = queryGifShareTargets(context);
        if (ActivityTracker.isListEmpty(activities)) {
            return false;
        }
        
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.packageName.equals(info.packageName)) {
                Uri gifUri = FileProvider.getUriForFile(context,
                    context.getString(R.string.external_file_provider_authority), new File(path));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(info.packageName.equals("com.tencent.mm") || info.packageName.equals("com.tencent.tim") ? "application/*" : "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, gifUri);
                shareIntent.setPackage(info.packageName);
                shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
                return true;
            }
        }
        
        return false;
        
    }
    
    @SuppressLint("WrongConstant")
    public static boolean shareImageToPackage(Context context, String packageName, String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        
        List<ResolveInfo> activities = queryGifShareTargets(context);
        if (ActivityTracker.isListEmpty(activities)) {
            return false;
        }
        
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                Uri imageUri = FileProvider.getUriForFile(context,
                    context.getString(R.string.external_file_provider_authority), new File(path));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setPackage(packageName);
                shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
                return true;
            }
        }
        
        return false;
        
    }
    
    @SuppressLint("WrongConstant")
    public static void shareGifViaChooser(Context context, String title, String subject, String chooserTitle, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/gif");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context,
            context.getString(R.string.external_file_provider_authority), new File(path)));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent = Intent.createChooser(shareIntent, title);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }
    
    @SuppressLint("WrongConstant")
    public static void sendFeedbackEmail(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.melons_email_address)});
            Intent shareIntent = Intent.createChooser(intent, "Send Email");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            
        }
    }
}
