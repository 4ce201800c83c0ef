/*
 * Sends sticker images from the keyboard into the focused editor, either by committing content
 * through the input connection or, when that fails, by opening a share chooser. sendSticker is the
 * entry point: it turns file paths into FileProvider URIs, checks which MIME types the current
 * editor declares through supportsMimeType, and commits through LatinIME.doCommitContent, storing
 * the outcome in the shared committed flag. A failed commit falls back to shareSticker, which
 * shares the URI directly or, for ".webp" URIs, first copies the file to the sticker cache on a
 * background task. Bitmap helpers render emoji text, centre it on a square or add a watermark, and
 * saveStickerBitmap writes the result to the cache, with SaveBitmapTask passing the saved path
 * back into sendSticker. loadEmojiList separately imports a JSON sticker list into the sticker
 * database.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import storage.ThemePaths;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.models.TextQuad;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiCodec;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerUtils {
    /**
     * Result of the most recent doCommitContent call made by sendSticker; being static it is
     * shared, overwritten by each commit attempt, and left unchanged by paths that only share.
     */
    public static boolean committed;
    /**
     * Only the EditorInfo is examined; the context and binding are not read, so an editor counts
     * as valid whenever it reports a package name.
     */
    public static boolean isEditorValid(Context context, EditorInfo editorInfo, InputBinding inputBinding) {
        return editorInfo != null && editorInfo.packageName != null;
    }

    /**
     * Rejects null, empty, and the literal text "null" in any letter case, so "NULL" gives false
     * while "nul" gives true.
     */
    public static boolean isUsableString(String input) {
        return input != null && !input.isEmpty() && !input.equalsIgnoreCase("null");
    }

    /**
     * Commits a content URI to the current editor inside one batch edit; the varargs MIME types
     * become the ClipDescription of the content, and the method throws before touching the
     * connection when none are given.
     */
    public static void commitStickerContent(@NonNull final InputMethodService inputMethodService, @NonNull final Uri accessibleContentUri, @Nullable final String... contentMimeTypes) {
        if (contentMimeTypes == null || contentMimeTypes.length <= 0) {
            throw new IllegalArgumentException("MIME type cannot be empty");
        }
        final InputConnection inputConnection = inputMethodService.getCurrentInputConnection();
        final EditorInfo editorInfo = inputMethodService.getCurrentInputEditorInfo();
        // Without a connection, or when the batch cannot begin, nothing is committed and no
        // endBatchEdit is needed because no batch was opened.
        if (inputConnection == null || !inputConnection.beginBatchEdit()) {
            return;
        }
        int flags = 0;
        // From API 25 the read grant travels with the commit flag, so the editor receives access
        // only for the committed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            // Older platforms need the read permission granted to the target app directly
            try {
                inputMethodService.grantUriPermission(editorInfo.packageName, accessibleContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
            }

        }

        // The URI string also serves as the clip label; the null third argument means no link URI
        // is attached.
        final InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(accessibleContentUri, new ClipDescription(accessibleContentUri.toString(), contentMimeTypes), null);
        // The commit result is not checked; endBatchEdit runs afterwards either way to close the
        // batch opened above.
        InputConnectionCompat.commitContent(inputConnection, editorInfo, inputContentInfoCompat, flags, null);
        inputConnection.endBatchEdit();
    }

    /**
     * Non-WebP URIs are shared as they are with a read grant; URIs ending in ".webp" go to
     * ShareStickerTask, which copies stickerPath, so in that case uri only decides the branch.
     * restrictToPackage limits the intent to packageName. Any exception, such as no matching
     * activity, is swallowed and nothing is shown.
     */
    public static void shareSticker(Context context, Uri uri, String stickerPath, String packageName, boolean restrictToPackage) {
        try {
            if (!uri.toString().endsWith(".webp")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK is needed because the context may be a service rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                if (restrictToPackage) {
                    intent.setPackage(packageName);
                }
                // setFlags replaces the chooser intent's own flags with NEW_TASK; the wrapped
                // intent keeps its read grant.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_sticker_using)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // WebP stickers are copied to a temporary file before sharing
                new ShareStickerTask(context, stickerPath, packageName, restrictToPackage).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Renders the text at a fixed 250px size, then scales it to a square whose side grows linearly
     * with sizeLevel. Example: widthAtLevel1 100, longPxAt2x 500, levelCount 4, sizeLevel 3 gives
     * 100 + (400 / 4) * 2 = 300. The integer division runs before the multiply, so the step per
     * level is truncated.
     */
    public static Bitmap createTextBitmap(String emoji, int sizeLevel, int longPxAt2x, int widthAtLevel1, int levelCount) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(250F);
        paint.setColor(Color.BLACK);

        StaticLayout tmpLayout = new StaticLayout(emoji, paint, longPxAt2x, Layout.Alignment.ALIGN_NORMAL, 1F, Float.MIN_VALUE, false);
        int width = (int) (tmpLayout.getLineWidth(0) + 0.5F);
        int height = (int) (-paint.ascent() + paint.descent() + 0.5F);
        // Empty or unmeasurable text yields a zero dimension, which createBitmap rejects, so a
        // longPxAt2x square is used instead.
        if (width < 1 || height < 1) {
            width = height = longPxAt2x;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tmpLayout.draw(new Canvas(bitmap));
        int size = widthAtLevel1 + (longPxAt2x - widthAtLevel1) / levelCount * (sizeLevel - 1);
        // The rendered bitmap is stretched to a square whatever its aspect ratio; filter false
        // means no smoothing.
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    /**
     * Centres the bitmap on a transparent square of side longPxWithWatermark and, when the source
     * is at least 50px wide, draws the watermark drawable near the bottom left. For a side of 512
     * the watermark is placed at x 9 (512 * 0.0195 truncated) and y 435 (512 * 0.85 truncated).
     */
    public static Bitmap addWatermark(Bitmap bitmap, int longPxWithWatermark, Context context) {
        final Bitmap image = Bitmap.createBitmap(longPxWithWatermark, longPxWithWatermark, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(image);
        // A source larger than the square gets negative offsets and is cropped evenly on both
        // sides.
        c.drawBitmap(bitmap, (longPxWithWatermark - bitmap.getWidth()) * .5f, (longPxWithWatermark - bitmap.getHeight()) * .5f, new Paint());
        if (bitmap.getWidth() >= 50) {
            final Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_watermark);
            final float ratio = ((float) watermark.getWidth()) / watermark.getHeight();
            final int resizedWmHeightPx = (int) (longPxWithWatermark * 0.25);
            // The scaled watermark's dimensions come from 25% of the side (128 for 512) and that
            // value divided by the drawable's width-to-height ratio.
            final int resizedWmWidthPx = (int) Math.round(resizedWmHeightPx / ratio);
            final int wsX = (int) (longPxWithWatermark * 0.0195);
            final int wsY = (int) (longPxWithWatermark * 0.85);
            final Bitmap resizedWmBitmap = Bitmap.createScaledBitmap(watermark, resizedWmHeightPx, resizedWmWidthPx, false);
            c.drawBitmap(resizedWmBitmap, wsX, wsY, new Paint());
        }

        return image;
    }

    /**
     * Same centring without a watermark: a 300x200 source on a 512 square lands at offsets 106 and
     * 156.
     */
    public static Bitmap padToSquare(Bitmap bitmap, int dimension) {
        final Bitmap image = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(image);
        c.drawBitmap(bitmap, (dimension - bitmap.getWidth()) * .5f, (dimension - bitmap.getHeight()) * .5f, new Paint());
        return image;
    }

    /**
     * Produces one entry per string of the emoji_for_voice array, in array order, each decoded by
     * EmojiCodec with type 0 and no description.
     */
    public static ArrayList<EmojiEntry> loadVoiceEmojis(Context context) {
        final ArrayList<EmojiEntry> entries = new ArrayList<EmojiEntry>();
        final String[] array = context.getResources().getStringArray(R.array.emoji_for_voice);
        for (int i = 0; i < array.length; i++) {
            EmojiEntry entry = new EmojiEntry();
            entry.setType(0);
            entry.setDescription(null);
            entry.setEmoji(EmojiCodec.decode(array[i]));
            entries.add(entry);
        }
        return entries;
    }

    public static Uri getStickerUri(final Context context, final String stickerPath) {
        if (stickerPath == null) {
            return null;
        }
        try {
            if (stickerPath.startsWith("/")) {
                final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".externalfiles", new File(stickerPath));
                return uri;
            }
            final int stickerId = context.getResources().getIdentifier(stickerPath, "drawable", context.getPackageName());
            final Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + stickerId);
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Codes 1, 2 and 3 map to gif, jpeg and webp; every other code, including 0 or negatives,
     * yields ".png".
     */
    public static String extensionForFormat(int format) {
        switch (format) {
            case 1:
                return ".gif";
            case 2:
                return ".jpeg";
            case 3:
                return ".webp";
            default:
                return ".png";
        }
    }

    public static boolean supportsMimeType(Context context, EditorInfo info, String mimeType, InputConnection inputConnection, InputBinding inputBinding) {
        if (info == null || inputConnection == null) return false;
        if (isEditorValid(context, info, inputBinding)) {
            // getContentMimeTypes gives an empty array when the editor declares none, so the loop
            // falls through to false.
            String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(info);
            for (String mime : mimeTypes) {
                if (ClipDescription.compareMimeTypes(mimeType, mime)) return true;
            }
        }
        return false;
    }

    /**
     * A null editor yields false through hasMimeType.
     */
    public static boolean supportsGif(@Nullable EditorInfo editorInfo) {
        return hasMimeType(editorInfo, "image/gif");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean hasMimeType(@Nullable EditorInfo editorInfo, String gifMimeType) {
        // A null editor or empty type returns false before any content types are read.
        if (editorInfo == null || TextUtils.isEmpty(gifMimeType)) return false;
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String mime : mimeTypes) {
            // Matching is tried in both orders: a wildcard in the requested type matches the
            // editor's concrete types, and a wildcard declared by the editor matches the request.
            if (ClipDescription.compareMimeTypes(mime, gifMimeType)
                    || ClipDescription.compareMimeTypes(gifMimeType, mime)) return true;
        }
        return false;
    }

    /**
     * Case-insensitive exact match against the four listed package names; pkg must be non-null.
     */
    public static boolean isWhatsAppPackage(String pkg) {
        return (pkg.equalsIgnoreCase("com.whatsapp") ||
                pkg.equalsIgnoreCase("com.whatsapp.w4b") ||
                pkg.equalsIgnoreCase("com.gbwhatsapp") ||
                pkg.equalsIgnoreCase("com.blueWAplus"));
    }

    /**
     * Maps the JSON file under the theme sticker path into memory, decodes it with the platform
     * default charset, parses its "emoji_list" array into TextQuad objects through Gson, and saves
     * each through EmojiStickerDatabase in file order. Any failure, such as a missing file, bad
     * JSON or a missing key, is swallowed, and entries saved before it stay saved.
     */
    public static void loadEmojiList(Context context) {
        try {
            FileInputStream fisJSON = new FileInputStream(ThemePaths.getEmojiStickerPath() + KeyboardAssets.emojiStickerJson);
            FileChannel fcJSON = fisJSON.getChannel();
            MappedByteBuffer bufferJSON = fcJSON.map(FileChannel.MapMode.READ_ONLY, 0, fcJSON.size());
            String stickers = Charset.defaultCharset().decode(bufferJSON).toString();

            JSONObject json = new JSONObject(stickers);
            JSONArray array = json.getJSONArray("emoji_list");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<TextQuad> type so Gson knows
            // the element type; Gson builds an ArrayList for a List target, which the assignment
            // relies on.
            Type listType = new TypeToken<List<TextQuad>>() {
            }.getType();
            ArrayList<TextQuad> list = gson.fromJson(array.toString(), listType);
            EmojiStickerDatabase dp = new EmojiStickerDatabase(context);
            for (int i = 0; i < list.size(); i++) {
                TextQuad data = list.get(i);
                dp.saveSticker(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decision order: nothing when both paths are null; this app's own editor gets a share
     * chooser; the listed packages get a commit of "image/webp.wasticker" when declared, else a
     * share; other editors try WebP, then GIF (only with a sticker path), then PNG, then sharing.
     * Most commit branches prefer the GIF URI over the sticker URI.
     */
    @SuppressLint("WrongConstant")
    public static void sendSticker(Context context, String stickerPathGif, String stickerPathSticker) {
        if (stickerPathGif == null && stickerPathSticker == null) return;

        // Reads the static LatinIME.lIme instance, which must be set and attached to an editor
        // when this runs.
        String target = LatinIME.lIme.getCurrentInputEditorInfo().packageName;
        Uri imageUriGif = null, imageUriSticker = null;
        if (stickerPathGif != null)
            imageUriGif = FileProvider.getUriForFile(context, context.getString(R.string.external_file_provider_authority), new File(stickerPathGif));
        if (stickerPathSticker != null)
            imageUriSticker = FileProvider.getUriForFile(context, context.getString(R.string.external_file_provider_authority), new File(stickerPathSticker));

        // Inside this app itself the sticker is offered through the share chooser
        if (target != null && target.equals(context.getPackageName())) {
            if (imageUriSticker != null)
                shareSticker(context, imageUriSticker, stickerPathSticker, target, false);
            else if (imageUriGif != null)
                shareSticker(context, imageUriGif, stickerPathGif, target, false);
            return;
        }

        InputConnection inputConnection = LatinIME.lIme.getCurrentInputConnection();
        if (isWhatsAppPackage(target)) {
            String imageFormat = "image/webp.wasticker";
            String mimeGif = "image/gif";
            if (supportsMimeType(LatinIME.lIme, LatinIME.lIme.getCurrentInputEditorInfo(), imageFormat, inputConnection, LatinIME.lIme.getCurrentInputBinding())) {
                inputConnection.beginBatchEdit();
                if (imageUriGif != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), imageFormat, imageUriGif, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriGif, stickerPathGif, target, true);
                } else if (imageUriSticker != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), mimeGif, imageUriSticker, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
                }
                inputConnection.endBatchEdit();

            } else if (imageUriSticker != null) {
                shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
            } else if (imageUriGif != null) {
                shareSticker(context, imageUriGif, stickerPathGif, target, true);
            }
            return;

        } else {
            // All three checks run up front; the branch below tests WebP first, then GIF only when
            // a sticker path exists, then PNG.
            boolean isGIFSupported = supportsMimeType(LatinIME.lIme, LatinIME.lIme.getCurrentInputEditorInfo(), "image/gif", inputConnection, LatinIME.lIme.getCurrentInputBinding());
            boolean isWEBPSupported = supportsMimeType(LatinIME.lIme, LatinIME.lIme.getCurrentInputEditorInfo(), "image/webp", inputConnection, LatinIME.lIme.getCurrentInputBinding());
            boolean isPNGSupported = supportsMimeType(LatinIME.lIme, LatinIME.lIme.getCurrentInputEditorInfo(), "image/png", inputConnection, LatinIME.lIme.getCurrentInputBinding());
            if (isWEBPSupported) {
                inputConnection.beginBatchEdit();
                if (imageUriGif != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/png", imageUriGif, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriGif, stickerPathGif, target, true);
                } else if (imageUriSticker != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/gif", imageUriSticker, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
                }
            } else if (stickerPathSticker != null && isGIFSupported) {
                inputConnection.beginBatchEdit();
                if (imageUriSticker != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/gif", imageUriSticker, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
                } else if (imageUriGif != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/png", imageUriGif, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriGif, stickerPathGif, target, true);
                }

            } else if (isPNGSupported) {
                inputConnection.beginBatchEdit();
                if (imageUriGif != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/png", imageUriGif, extensionForFormat(3));
                    if (!committed) {
                        // A failed PNG commit of a ".webp" URI decodes the image and hands it to
                        // SaveBitmapTask, which builds a 512px square, saves it, and calls
                        // sendSticker again with the saved path. For these targets the file is
                        // written as PNG with a ".png" name, so a second failure takes the share
                        // branch instead of repeating this one.
                        if (imageUriGif.toString().endsWith(".webp")) {
                            // Re-encode the WebP sticker and try sending it again
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Decode errors are swallowed here, so nothing is sent or shared
                                // when the image cannot be read.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUriGif);
                                new SaveBitmapTask(context, bitmap).execute();
                            } catch (Exception e) {
                            }
                        } else {
                            shareSticker(context, imageUriGif, stickerPathGif, target, true);
                        }
                    }
                } else if (imageUriSticker != null) {
                    committed = LatinIME.doCommitContent(LatinIME.lIme, inputConnection, LatinIME.lIme.getCurrentInputEditorInfo(), "image/gif", imageUriSticker, extensionForFormat(3));
                    if (!committed)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
                }
            } else {
                // No declared type matched: targets listed in ThemePaths.excludedShareApps get an
                // intent limited to their package, all others an open chooser; packageName only
                // serves as that flag.
                String packageName = null;
                if (ThemePaths.excludedShareApps != null && ThemePaths.excludedShareApps.contains(target))
                    packageName = target;
                if (packageName != null) {
                    if (stickerPathSticker != null)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, true);
                    else if (stickerPathGif != null)
                        shareSticker(context, imageUriGif, stickerPathGif, target, true);
                } else {
                    if (stickerPathSticker != null)
                        shareSticker(context, imageUriSticker, stickerPathSticker, target, false);
                    else if (stickerPathGif != null)
                        shareSticker(context, imageUriGif, stickerPathGif, target, false);
                }
                return;
            }
        }

        // Closes the batch opened in the WebP, GIF or PNG branch; the share-only branch returns
        // before reaching it.
        inputConnection.endBatchEdit();
    }

    /**
     * Writes to the fixed file "Sticker_Sample.png" in the sticker cache, so each call overwrites
     * the previous one. Listed messaging packages get WebP encoding, others PNG, while the name
     * stays ".png". The bitmap is recycled afterwards, so callers must not use it again. Returns
     * the file path, or null after any exception.
     */
    public static String saveStickerBitmap(Bitmap finalBitmap, String targetPkg) {

        try {
            File file = new File(ThemePaths.getStkCachePath() + "/");

            if (!file.exists()) {
                // mkdir creates only the last directory level; its result is not checked, so a
                // failure surfaces when the output stream opens.
                file.mkdir();
            }
            File fileImageSave;
            if (targetPkg.equals("com.facebook.orca"))
                fileImageSave = new File(file.getAbsolutePath() + File.separator + "Sticker_Sample" + ".png");
            else
                fileImageSave = new File(file.getAbsolutePath() + File.separator + "Sticker_Sample" + ".png");

            FileOutputStream out = new FileOutputStream(fileImageSave);
            finalBitmap.compress(StickerUtils.isWhatsAppPackage(targetPkg) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Files of 100 KB or more are written again at lower quality
            if ((fileImageSave.length() / 1024) < 100) {
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }
                return fileImageSave.getPath();
            } else {
                out = new FileOutputStream(fileImageSave);
                finalBitmap.compress(StickerUtils.isWhatsAppPackage(targetPkg) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }
                return fileImageSave.getPath();
            }

        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
            return null;
        }

    }

    /**
     * Runs the square-and-save step off the main thread and then re-enters sendSticker with the
     * saved file.
     */
    public static class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmap;
        public String packageName;
        public String savedPath;
        public Context context;

        public SaveBitmapTask(Context context, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.context = context;
            // The target package is captured on the calling thread at construction, so the
            // encoding matches the editor active when the task was created.
            this.packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The watermark setting is read when the task runs; both variants produce a 512px
            // square.
            Bitmap finalBitmap = Settings.getInstance().getCurrent().isShowBigmojiWatermark() ?
                    StickerUtils.addWatermark(bitmap, 512, context) :
                    StickerUtils.padToSquare(bitmap, 512);
            savedPath = StickerUtils.saveStickerBitmap(finalBitmap, packageName);
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread with the saved path as the GIF path and no sticker path; if
            // saving failed the path is null and sendSticker returns at once.
            StickerUtils.sendSticker(context, savedPath, null);
        }
    }

    /**
     * Copies stickerPath to the fixed cache file "Sticker_Sample1.png" in 1 KB chunks, overwriting
     * the previous copy, and returns its path or null on an IOException.
     */
    public static String copyStickerFile(String stickerPath) {
        String tempPath = ThemePaths.getStkCachePath() + "/" + "Sticker_Sample1.png";
        File tempFile = new File(tempPath);
        try {
            // A failure here is ignored because FileOutputStream creates the file itself when it
            // can.
            tempFile.createNewFile();
        } catch (IOException e) {

        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(stickerPath));
            bos = new BufferedOutputStream(new FileOutputStream(tempPath, false));
            byte[] buf = new byte[1024];
            int len = bis.read(buf);
            while (len != -1) {
                bos.write(buf, 0, len);
                len = bis.read(buf);
            }
        } catch (IOException e) {
            // A partial copy may stay on disk, but the null return makes ShareStickerTask share a
            // null stream.
            tempPath = null;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
            }
        }
        return tempPath;
    }

    /**
     * Copies the sticker in the background, then on the main thread shares the copy with the same
     * intent shareSticker builds.
     */
    public static class ShareStickerTask extends AsyncTask<Void, Void, String> {
        public Context context;
        public String stickerPath;
        public String packageName;
        public boolean restrictToPackage;

        public ShareStickerTask(Context context, String stickerPath, String packageName, boolean restrictToPackage) {
            this.stickerPath = stickerPath;
            this.context = context;
            this.packageName = packageName;
            this.restrictToPackage = restrictToPackage;
        }

        @Override
        public String doInBackground(Void... voids) {
            return StickerUtils.copyStickerFile(stickerPath);
        }

        @Override
        public void onPostExecute(String tempPath) {
            super.onPostExecute(tempPath);
            // The cache path is absolute, so getStickerUri takes the FileProvider branch; a null
            // path gives a null URI.
            Uri uri = StickerUtils.getStickerUri(context, tempPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            if (restrictToPackage) {
                intent.setPackage(packageName);
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_sticker_using)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }
    }
}
