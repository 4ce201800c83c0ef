/*
 * Content provider over a sticker table held by KeyboardDatabaseHelper. The path sticker addresses
 * the whole table and sticker/<number> a single row. delete and update turn the single-row form
 * into a rowid clause combined with the caller's selection, while query answers only the table
 * form. Every operation locks on Object.class, so calls through this provider run one at a time.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public final class StickerProvider extends ContentProvider {
    public static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    private static final int COLLECTION = 1;
    private static final int SINGLE = 2;

    public static final Uri AUTHORITY_URI = Uri
            .parse("content://com.zentelin.anysoft.iphonekeyboard.inputmethod.sticker");

    public KeyboardDatabaseHelper dbHelper;

    static {
        URI_MATCHER.addURI("com.zentelin.anysoft.iphonekeyboard.inputmethod.sticker", "sticker",
                COLLECTION);
        URI_MATCHER.addURI("com.zentelin.anysoft.iphonekeyboard.inputmethod.sticker", "sticker/#",
                SINGLE);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new KeyboardDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        synchronized (Object.class) {

            switch (URI_MATCHER.match(uri)) {
            case COLLECTION:
                return dbHelper.getReadableDatabase().query(
                        "sticker", projection,
                        selection, selectionArgs, null, null, sortOrder);

            case SINGLE:
                // A single-row query returns null rather than a cursor.
                return null;

            default:
                return null;
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (Object.class) {
            // The URI's match is not checked. The new rowid is appended to the given uri, and
            // SQLiteDatabase.insert returns -1 on failure, which gives a uri ending in /-1.
            return ContentUris.withAppendedId(uri, dbHelper
                    .getWritableDatabase()
                    .insert("sticker", null, values));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        synchronized (Object.class) {
            return dbHelper.getWritableDatabase().delete(
                    "sticker", selectionFor(uri, selection),
                    argsFor(uri, selectionArgs));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        synchronized (Object.class) {
            return dbHelper.getWritableDatabase().update(
                    "sticker", values, selectionFor(uri, selection),
                    argsFor(uri, selectionArgs));
        }
    }

    /**
     * For uri sticker/7 with selection name=?, this gives rowid=? AND (name=?). The parentheses
     * keep an OR in the caller's clause from bypassing the id check.
     */
    private static String selectionFor(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) != SINGLE) {
            return selection;
        }
        String idClause = "rowid=?";
        if (selection == null || selection.length() == 0) {
            return idClause;
        }
        return idClause + " AND (" + selection + ")";
    }

    /**
     * The id goes first to fill the leading rowid=? placeholder. For example, sticker/7 with {a}
     * gives {7, a}, and with null args gives {7}.
     */
    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != SINGLE) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
