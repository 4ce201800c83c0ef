/*
 * Stores emoji sticker records in a local SQLite table and reads them back. Each row holds a
 * unicode key plus an image URL and two audio URLs, taken from the four texts of a TextQuad.
 * saveSticker writes one row, getEmojiSticker looks one up by its unicode key and getStickerCount
 * counts the rows. Each of these three closes the helper before it returns, so every call reopens
 * the database through getWritableDatabase.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentelin.keyboard.iphonekeyboard.models.TextQuad;

public class EmojiStickerDatabase extends SQLiteOpenHelper {
    public EmojiStickerDatabase(Context context) {
        super(context, "emoji.db", (SQLiteDatabase.CursorFactory) null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE emojiSticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, unicode TEXT, img_url TEXT, sendAudioURL TEXT, enlargeAudioURL TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS emojiSticker");
        onCreate(sQLiteDatabase);
    }

    /**
     * Maps the quad's first to fourth text onto unicode, img_url, sendAudioURL and
     * enlargeAudioURL. Any exception is swallowed, so a failed save gives the caller no signal.
     */
    public void saveSticker(TextQuad emojiSticker) {
        try {
            ContentValues contentValues = new ContentValues(4);
            contentValues.put("unicode", emojiSticker.getFirstText());
            contentValues.put("img_url", emojiSticker.getSecondText());
            contentValues.put("sendAudioURL", emojiSticker.getThirdText());
            contentValues.put("enlargeAudioURL", emojiSticker.getFourthText());
            // insert returns -1 when it fails. In that case the table is created, but the row that
            // was passed in is not inserted a second time.
            if (((int) getWritableDatabase().insert("emojiSticker", null, contentValues)) == -1) {
                getWritableDatabase().execSQL("CREATE TABLE emojiSticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, unicode TEXT, img_url TEXT, sendAudioURL TEXT, enlargeAudioURL TEXT)");
            }
            close();
        } catch (Exception e) {
        }
    }

    @SuppressLint({"Range"})
    public TextQuad getEmojiSticker(String str) {
        Cursor rawQuery = getWritableDatabase().rawQuery("SELECT * FROM emojiSticker WHERE unicode = ?", new String[]{String.valueOf(str)});
        TextQuad emojiSticker = null;
        // Each matching row replaces the previous result, so with duplicate unicode keys the last
        // row returned wins. With no match the loop never runs and the method returns null.
        for (rawQuery.moveToFirst(); !rawQuery.isAfterLast(); rawQuery.moveToNext()) {
            emojiSticker = new TextQuad();
            emojiSticker.setFirstText(rawQuery.getString(rawQuery.getColumnIndex("unicode")));
            emojiSticker.setSecondText(rawQuery.getString(rawQuery.getColumnIndex("img_url")));
            emojiSticker.setThirdText(rawQuery.getString(rawQuery.getColumnIndex("sendAudioURL")));
            emojiSticker.setFourthText(rawQuery.getString(rawQuery.getColumnIndex("enlargeAudioURL")));
        }
        rawQuery.close();
        close();
        return emojiSticker;
    }

    public int getStickerCount() {
        int i = 0;
        // Returns 0 when the query throws, for example when the table does not exist.
        try {
            Cursor rawQuery = getWritableDatabase().rawQuery("SELECT * FROM emojiSticker", null);
            i = rawQuery.getCount();
            rawQuery.close();
        } catch (Exception ignored) {
        }
        close();
        return i;
    }
}
