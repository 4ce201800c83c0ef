/*
 * Keeps a keyword index of stickers in a content provider and shows matching stickers in a popup
 * while the user types. fetchStickerPacks downloads a sticker list and stores it under pack id
 * "-1". syncStickerPacks stores stickers from installed add-on packs under their own pack ids.
 * Both turn each keyword of a sticker's description into one insert row, and all rows go in a
 * single batch. suggestStickers matches the typed word against those rows by priority, and
 * updateStickerPriority raises the priority of a chosen sticker. The single instance holds the
 * shared state: the popup, the result list and one debounced suggestion task run on the main
 * thread.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.custom_views.StickerSearchPopup;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.SearchSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.other.SuggestionTask;

import app.util.ActivityTracker;
import app.util.DisplayUtils;
import app.util.JsonParser;
import app.util.KeyboardAssets;
import app.util.ThemeSettings;

import network.EffectListRequest;
import network.VolleyQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class StickerManager {
    /**
     * Queries in suggestStickers go through this URI, while inserts and updates go to
     * StickerProvider.AUTHORITY_URI.
     */
    public static final Uri stickerUri;
    public static final StickerManager instance;
    static {
        instance = new StickerManager();
        stickerUri = new Uri.Builder().scheme("content").authority("com.zentelin.anysoft.iphonekeyboard.inputmethod.sticker").appendPath("sticker").build();
    }

    public StickerSearchPopup stickerPopup;
    public Handler mainHandler;
    public SuggestionTask suggestionTask;
    /**
     * Holds the results of the latest suggestStickers query. It is cleared and refilled on each
     * call and handed to the popup, so the popup shares this same list object.
     */
    public List<SearchSticker> stickers;

    public StickerManager() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.suggestionTask = null;
        this.stickers = new ArrayList<SearchSticker>();
    }

    public static StickerManager getInstance() {
        return StickerManager.instance;
    }

    public void dismissPopup() {
        if(this.stickerPopup != null && this.stickerPopup.isShowing()) {
            this.stickerPopup.cancelAndDismiss();
        }
    }

    /**
     * Deletes every row whose sticker_pack_id equals n as text. fetchStickerPacks passes -1 to
     * clear the downloaded stickers. Any exception is swallowed, so a failed delete goes
     * unreported.
     */
    public void deleteStickersForPack(final int n) {
        try {
            final Uri build = new Uri.Builder().scheme("content").authority("com.zentelin.anysoft.iphonekeyboard.inputmethod.sticker").appendPath("sticker").build();
            final ContentResolver contentResolver = MyKeyboardApplication.getContext().getContentResolver();
            final StringBuilder sb = new StringBuilder();
            sb.append(n);
            contentResolver.delete(build, "sticker_pack_id = ?", new String[]{sb.toString()});
        }
        catch (Exception e) {
        }
    }

    public void fetchStickerPacks() {
        final StringBuilder sb = new StringBuilder();
        sb.append(PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getContext()).getString(KeyboardAssets.baseUrl, ""));
        sb.append(KeyboardAssets.jsonDir);
        sb.append(KeyboardAssets.msgStickersFile);
        final String string = sb.toString();
        final EffectListRequest effectListRequest = new EffectListRequest(string, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // An empty body leaves the stored stickers untouched.
                if(TextUtils.isEmpty(response)) {
                    return;
                }
                // The old downloaded rows are removed before the new body is parsed, so if parsing
                // then fails, no downloaded stickers remain.
                StickerManager.this.deleteStickersForPack(-1);
                ThemeSettings.onStickersDownloaded(MyKeyboardApplication.getContext());
                AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<IPhoneSticker> parsedStickers = JsonParser.parseStickers(new JSONArray(response));
                            if(!ActivityTracker.isListEmpty(parsedStickers)) {
                                final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
                                for(final IPhoneSticker phoneSticker : parsedStickers) {
                                    // Downloaded stickers get pack id "-1", the id cleared above,
                                    // and an empty local URL, so only their remote URL is stored.
                                    StickerManager.this.addStickerRows(list, "-1", phoneSticker, "");
                                }
                                StickerManager.this.applyOperations(MyKeyboardApplication.getContext(), list);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
            }
        });
        VolleyQueue.getInstance(MyKeyboardApplication.getContext()).add(effectListRequest);
    }

    /**
     * Runs all queued inserts as one applyBatch on the authority of StickerProvider.AUTHORITY_URI.
     * A null context or an empty list does nothing, and an exception from the batch is swallowed.
     */
    public void applyOperations(final Context context, final ArrayList<ContentProviderOperation> list) {
        if(context != null) {
            if(ActivityTracker.isListEmpty(list)) {
                return;
            }
            try {
                context.getContentResolver().applyBatch(StickerProvider.AUTHORITY_URI.getAuthority(), list);
            }
            catch (Exception e) {
            }
        }
    }


    public boolean isNotNavigationAction(final EditorInfo editorInfo) {
        // Masking with 0xFF keeps only the IME action. The result is false for Go (2), Search (3)
        // and Next (5) and true for every other action, such as Send (4) or Done (6).
        final int n = editorInfo.imeOptions & 0xFF;
        return n != 3 && n != 2 && n != 5;
    }

    public boolean isTextInputType(final EditorInfo editorInfo) {
        final int inputType = editorInfo.inputType;
        // Compares the whole inputType value, with class, variation and flags together, against a
        // fixed list, and only an exact match gives false. Example: 3, a plain phone field, gives
        // false, while 1, a plain text field, gives true.
        return inputType != 3 && inputType != 2 && inputType != 4 && inputType != 0 && inputType != 16 && inputType != 32 && inputType != 8192 && inputType != 4096 && inputType != 0 && inputType != 16 && inputType != 32 && inputType != 48 && inputType != 128 && inputType != 112 && inputType != 16 && inputType != 144 && inputType != 208 && inputType != 224;
    }

    public void syncStickerPacks() {
        if(ThemeSettings.shouldSkipStickerSync(MyKeyboardApplication.getContext())) {
            return;
        }
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor. Null add-ons, add-ons without a pack and packs
                // with no stickers are skipped.
                final List<StickerAddOn> loadThemes = ThemeScanner.loadThemes(MyKeyboardApplication.getContext());
                if(!ActivityTracker.isListEmpty(loadThemes)) {
                    final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
                    for(final StickerAddOn stickerAddOn : loadThemes) {
                        if(stickerAddOn != null) {
                            final StickerPack stickerPack = stickerAddOn.getStickerPack();
                            if(stickerPack == null) {
                                continue;
                            }
                            final List<IPhoneSticker> stickers = stickerPack.getStickers();
                            if(ActivityTracker.isListEmpty(stickers)) {
                                continue;
                            }
                            for(final IPhoneSticker phoneSticker : stickers) {
                                // Rows take the pack id as text and the sticker's local URL. No
                                // rows for the pack are deleted before these inserts.
                                StickerManager.this.addStickerRows(list, String.valueOf(stickerPack.getId()), phoneSticker, phoneSticker.getLocalUrl());
                            }
                        }
                    }
                    StickerManager.getInstance().applyOperations(MyKeyboardApplication.getContext(), list);
                }
            }
        });
    }

    /**
     * s is the pack id text and s2 the local URL stored in each row. An empty description or a
     * null list adds nothing.
     */
    public void addStickerRows(final ArrayList<ContentProviderOperation> list, final String s, final IPhoneSticker phoneSticker, final String s2) {
        final String description = phoneSticker.getDescription();
        if(TextUtils.isEmpty(description)) {
            return;
        }
        if(list == null) {
            return;
        }
        // A description may hold several keywords separated by "&&"
        final String[] split = description.split("&&");
        // split never returns null, but a description made only of separators, such as "&&",
        // splits to an empty array, and then one row stores the whole text. Duplicates are removed
        // before lowercasing, so "cat&&Cat" gives two rows that are both stored as "cat". A
        // leading separator, as in "&&cat", also gives a row with an empty keyword.
        if(split != null && split.length != 0) {
            for (final String description2 : this.distinctStrings(split)) {
                this.addStickerRow(list, s, description2, phoneSticker, s2);
            }
        }
        else {
            this.addStickerRow(list, s, description, phoneSticker, s2);
        }
    }

    /**
     * Each row starts at priority 0, which updateStickerPriority later raises. The description is
     * lowercased just as suggestStickers lowercases the typed word, so the two compare equal.
     * Allowing a yield lets a long batch release its transaction between inserts.
     */
    public final void addStickerRow(final ArrayList<ContentProviderOperation> list, final String s, final String description2, final IPhoneSticker phoneSticker, final String s2) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("sticker_pack_id", s);
        contentValues.put("sticker_id", Integer.valueOf(phoneSticker.getStickerId()));
        contentValues.put("description", description2.toLowerCase());
        contentValues.put("local_url", s2);
        contentValues.put("url", phoneSticker.getFullUrl());
        contentValues.put("priority", Integer.valueOf(0));
        list.add(ContentProviderOperation.newInsert(StickerProvider.AUTHORITY_URI).withValues(contentValues).withYieldAllowed(true).build());
    }

    /**
     * anObject is the typed word. The result is true only when at least one sticker matches; when
     * none match, the popup is still shown, with an empty list.
     */
    public boolean suggestStickers(final WordComposer wordComposer, final RichInputConnection richInputConnection, final String anObject, final LatinIME latinIME) {
        try {
            if(this.stickerPopup != null) {
                this.stickerPopup.cancelAndDismiss();
            }
            (this.stickerPopup = new StickerSearchPopup(MyKeyboardApplication.getContext())).cancelAndDismiss();
            if(!TextUtils.isEmpty(anObject) && latinIME != null && latinIME.getCurrentInputEditorInfo() != null && richInputConnection != null) {
                // Words shorter than 2 or longer than 30 characters are ignored; "a" returns false
                // without a query.
                if(anObject.length() >= 2 && anObject.length() <= 30) {
                    if(this.isTextInputType(latinIME.getCurrentInputEditorInfo()) && this.isNotNavigationAction(latinIME.getCurrentInputEditorInfo())) {
                        final String lowerCase = anObject.toLowerCase();
                        final ContentResolver contentResolver = MyKeyboardApplication.getContext().getContentResolver();
                        this.stickers.clear();
                        // Matches descriptions equal to the lowercased word, highest priority
                        // first. Typing "Cat" finds rows stored as "cat" but not "cats".
                        final Cursor query = contentResolver.query(StickerManager.stickerUri, new String[] { "_id", "sticker_pack_id", "sticker_id", "description", "local_url", "url", "priority" }, " _id in (select _id from sticker where description = ?)", new String[] { lowerCase }, "priority desc");
                        if(query != null) {
                            if(query.moveToFirst()) {
                                do {
                                    final SearchSticker searchSticker = new SearchSticker(query.getInt(query.getColumnIndex("_id")), query.getString(query.getColumnIndex("sticker_pack_id")), query.getString(query.getColumnIndex("sticker_id")), query.getString(query.getColumnIndex("description")), query.getString(query.getColumnIndex("local_url")), query.getString(query.getColumnIndex("url")), query.getInt(query.getColumnIndex("priority")));
                                    // Duplicates, as judged by SearchSticker.equals, are dropped,
                                    // and the first one, which has the higher priority, is kept.
                                    if(!this.stickers.contains(searchSticker)) {
                                        this.stickers.add(searchSticker);
                                    }
                                } while(query.moveToNext());
                            }
                            query.close();
                        }
                        final int offset = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 10.0f);
                        this.stickerPopup.setSearchKeyword(lowerCase);
                        this.stickerPopup.show2(IPhoneKeyboardSwitcher2.getInstance().getMainKeyboardFrame(), offset, offset, this.stickers, latinIME, richInputConnection, wordComposer);
                        if(this.stickers.size() <= 0) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        }
        catch (SQLiteException e) {
        }
        return false;
    }

    /**
     * Debounced: the one shared task is reconfigured, any pending run is removed, and the task is
     * posted again 300 ms later. Of several calls within 300 ms, only the last one runs, with the
     * last arguments.
     */
    public void showSuggestionsDelayed(final WordComposer wordComposer, final RichInputConnection richInputConnection, final LatinIME latinIME) {
        if(this.suggestionTask == null) {
            this.suggestionTask = new SuggestionTask();
        }
        this.suggestionTask.configure(1, null, richInputConnection, latinIME, wordComposer);
        this.mainHandler.removeCallbacks(this.suggestionTask);
        this.mainHandler.postDelayed(this.suggestionTask, 300L);
    }

    public void showTypedSuggestionsDelayed(final RichInputConnection richInputConnection, final LatinIME latinIME, String s) {
        if(this.suggestionTask == null) {
            this.suggestionTask = new SuggestionTask();
        }
        // Uses the same shared task, so calling either delayed method cancels a pending run of the
        // other.
        this.suggestionTask.configure(0, s, richInputConnection, latinIME, null);
        this.mainHandler.removeCallbacks(this.suggestionTask);
        this.mainHandler.postDelayed(this.suggestionTask, 300L);
    }

    /**
     * The output follows the HashSet's order, not the input order. The comparison is
     * case-sensitive, so "cat" and "Cat" both stay.
     */
    public String[] distinctStrings(final String[] a) {
        final HashSet<String> set = new HashSet<String>();
        for (int length = a.length, i = 0; i < length; ++i) {
            set.add(a[i]);
        }
        final String[] array = new String[set.size()];
        set.toArray(array);
        return array;
    }

    /**
     * Rewrites every column of the row with this _id and sets priority to 1 plus the sticker's
     * index; index 3 gives priority 4. Because suggestStickers sorts by priority descending, a
     * raised row comes before rows still at 0. A null sticker does nothing.
     */
    public void updateStickerPriority(final SearchSticker searchSticker) {
        if(searchSticker == null) {
            return;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("sticker_pack_id", searchSticker.getStickerPackId());
        contentValues.put("sticker_id", searchSticker.getStickerId());
        contentValues.put("description", searchSticker.getDescription());
        contentValues.put("local_url", searchSticker.getLocalUrl());
        contentValues.put("url", searchSticker.getUrl());
        contentValues.put("priority", Integer.valueOf(1 + searchSticker.getIndex()));
        final Context context = MyKeyboardApplication.getContext();
        final StringBuilder sb = new StringBuilder();
        sb.append(searchSticker.getId());
        context.getContentResolver().update(StickerProvider.AUTHORITY_URI, contentValues, "_id = ?", new String[] { sb.toString() });
    }
}
