/*
 * Creates and versions keyboard.db, which holds one sticker table with pack id, sticker id,
 * description, local and remote URL and an integer priority. It defines only the schema and runs
 * no queries.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyboardDatabaseHelper extends SQLiteOpenHelper {

    public KeyboardDatabaseHelper(Context context) {
        super(context, "keyboard.db", (SQLiteDatabase.CursorFactory) null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE sticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_pack_id TEXT, sticker_id TEXT, description TEXT, local_url TEXT, url TEXT, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS sticker");
        onCreate(sQLiteDatabase);
    }
}
