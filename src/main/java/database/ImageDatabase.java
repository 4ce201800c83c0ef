/*
 * Stores exported editor images in one SQLite table whose id column is the item id, so getByItemId
 * and delete find rows by it. open must run before any insert or query, since every method uses
 * the database field it sets. An insert fills empty caption and tags and a JSON size, then reads
 * the row back. Reads go through query, which returns rows with the highest id first and turns
 * each into an ExportedEditorImage.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortalor.boilerplate.utils.Size2;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;

import java.util.ArrayList;

/**
 * The sticker maker's exported images: one row per image, keyed by its item id, with the columns
 * ExportedEditorImage.fromCursor reads (id, file name, caption, language, size, page index,
 * flagged, tags). The page index is the sticker pack the image belongs to.
 */
public class ImageDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "exported_images.db";
    public static final String TABLE = "exported_images";
    public static final String COLUMNS = "id, file_name, caption, language, size, page_index, flagged, tags";

    public SQLiteDatabase database;

    public ImageDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_name is UNIQUE and id is the primary key, so a second insert of either fails;
        // flagged defaults to 0, and language stays null on insert.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, file_name TEXT NOT NULL UNIQUE, caption TEXT,"
                + " language TEXT, size TEXT NOT NULL, page_index INTEGER, flagged INTEGER DEFAULT 0, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /** Adds the image; throws SQLException when its id or file name is already there. */
    public ExportedEditorImage insertImage(String fileName, Size2 size, int pageIndex, long itemId) {
        ContentValues values = new ContentValues();
        values.put("id", itemId);
        values.put("file_name", fileName);
        values.put("caption", "");
        // The size is stored as JSON text; for example, 512 by 256 becomes
        // {"width":512,"height":256}.
        values.put("size", "{\"width\":" + size.getWidth() + ",\"height\":" + size.getHeight() + "}");
        values.put("page_index", pageIndex);
        values.put("tags", "");
        // insertOrThrow raises on a constraint conflict instead of returning -1, so the row is
        // read back only after a new one is added.
        database.insertOrThrow(TABLE, null, values);
        return getByItemId(itemId);
    }

    /** Adds an image found on disk when the table is built again from the files. */
    public void insertIndexedImage(String fileName, Size2 size, int pageIndex, long itemId) {
        insertImage(fileName, size, pageIndex, itemId);
    }

    public ExportedEditorImage getByItemId(long itemId) {
        ArrayList<ExportedEditorImage> images = query("id = ?", new String[]{String.valueOf(itemId)});
        return images.isEmpty() ? null : images.get(0);
    }

    public ArrayList<ExportedEditorImage> getAllImages() {
        return query(null, null);
    }

    public void delete(ExportedEditorImage image) {
        if (image != null) {
            database.delete(TABLE, "id = ?", new String[]{String.valueOf(image.imageId)});
        }
    }

    public ArrayList<ExportedEditorImage> query(String selection, String[] args) {
        ArrayList<ExportedEditorImage> images = new ArrayList<>();
        // Splitting COLUMNS on ", " gives the eight column names in order. A row that fromCursor
        // cannot turn into an image is logged and skipped, so the list can be shorter than the row
        // count.
        try (Cursor cursor = database.query(TABLE, COLUMNS.split(", "), selection, args, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                try {
                    images.add(ExportedEditorImage.fromCursor(cursor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return images;
    }
}
