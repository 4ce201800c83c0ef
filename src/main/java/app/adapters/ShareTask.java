/*
 * Runs on the disk executor and shares a cached GIF as a file with the app that owns the current
 * input field. It copies the cached file, exposes the copy through a FileProvider content URI, and
 * opens a chooser limited to that app's image/gif send activities. When no such activity matches,
 * or any step throws, it types the URL as text instead. When the GIF is not in Glide's cache, it
 * does nothing, with no fallback.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.FileUtils2;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareTask implements Runnable {

    public final GifLoadRunnable loadRunnable;

    public ShareTask(GifLoadRunnable loadRunnable2) {
        this.loadRunnable = loadRunnable2;

    }

    @Override
    @SuppressLint("WrongConstant")
    public void run() {
        GifAdapter adapter = this.loadRunnable.callback.adapter;
        // Null here means the GIF was not in Glide's cache or could not be read.
        File shareFile = GifAdapter.getCachedFile(adapter, loadRunnable.url);
        if (shareFile != null) {
            try {
                // The cached file is copied through FileUtils2 and wrapped with the authority
                // named in resources, so the receiving app reads it through a content URI rather
                // than a file path.
                Uri cacheUri = FileProvider.getUriForFile(GifAdapter.getContext(adapter),GifAdapter.getContext(adapter).getString(R.string.external_file_provider_authority),FileUtils2.cacheGifToDisk(GifAdapter.getContext(adapter),shareFile, shareFile.getName()));

                // The returned value is the read flag on API 25 and above, or 0 after an explicit
                // grant on older versions; it is added to both the target intents and the chooser.
                int grantFlags = GifAdapter.grantUriPermission(adapter,cacheUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/gif");
                List<ResolveInfo> activities = GifAdapter.getContext(adapter).getPackageManager().queryIntentActivities(shareIntent, 0);
                ArrayList<Intent> finalIntents = new ArrayList<>();
                // only offer the app that owns the current input field
                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo resolveInfo = activities.get(i);
                    String packageName = resolveInfo.activityInfo.packageName;
                    // This is an exact, case-sensitive match against the editor's package, unlike
                    // the lower-cased check in hasGifShareTarget.
                    if (packageName.equals(GifAdapter.getEditorInfo(adapter).packageName)) {
                        Intent intent = new Intent();
                        intent.setComponent(
                                new ComponentName(packageName, resolveInfo.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/gif");
                        intent.putExtra(Intent.EXTRA_STREAM, cacheUri);
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(grantFlags);
                        finalIntents.add(
                                new LabeledIntent(intent, packageName,
                                        resolveInfo.loadLabel(GifAdapter.getContext(adapter).getPackageManager()), resolveInfo.icon));
                    }
                }
                // This can happen even after hasGifShareTarget returned true, because the two
                // checks compare package names differently.
                if (finalIntents.size() == 0) {
                    GifAdapter.fallbackInsertGifUrl(adapter,this.loadRunnable.url);
                    return;
                }
                // The first matching intent becomes the chooser's target, and all matches are also
                // passed as initial intents.
                Intent chooser = Intent.createChooser(finalIntents.get(0), "Share Gif");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalIntents.toArray(new Intent[finalIntents.size()]));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.addFlags(grantFlags);
                GifAdapter.getContext(adapter).startActivity(chooser);
            } catch (Exception e) {
                GifAdapter.fallbackInsertGifUrl(adapter,this.loadRunnable.url);
            }
        }
    }
}
