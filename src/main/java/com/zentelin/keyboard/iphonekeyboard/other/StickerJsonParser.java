/*
 * Streams a contents.json into WallpaperPack objects, one readPack call per element of
 * "sticker_packs" and one readSticker call per element of "stickers". Unknown keys are skipped at
 * every level. A pack without an identifier or a tray image aborts the whole parse, while a
 * sticker without an image file is only dropped. The caller owns the stream, which is closed when
 * parsing ends.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zentelin.keyboard.iphonekeyboard.models.WallpaperItem;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a WhatsApp contents.json: "sticker_packs", each with "identifier", "name", "publisher",
 * "tray_image_file", "publisher_website", "android_play_store_link" and its "stickers" (an
 * "image_file" with its "emojis"). The file is read leniently, since the sticker editor leaves a
 * comma after the last sticker it adds.
 */
public class StickerJsonParser {

    public static List<WallpaperPack> parse(InputStream contentsInputStream) throws IOException {
        List<WallpaperPack> packs = new ArrayList<>();
        // Try-with-resources closes the reader, and with it the given stream, even when parsing
        // throws.
        try (JsonReader reader = new JsonReader(new InputStreamReader(contentsInputStream, "UTF-8"))) {
            // Lenient mode also accepts other non-standard syntax, such as unquoted names and
            // single quotes.
            reader.setLenient(true);
            reader.beginObject();
            while (reader.hasNext()) {
                // Every top-level key other than "sticker_packs" is skipped. If that key appears
                // twice, packs from both arrays are appended.
                if (!"sticker_packs".equals(reader.nextName())) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    // One bad pack throws and ends the parse, so no partial list is returned.
                    packs.add(readPack(reader));
                }
                reader.endArray();
            }
            reader.endObject();
        }
        return packs;
    }

    private static WallpaperPack readPack(JsonReader reader) throws IOException {
        // The website and store link default to ""; name and publisher stay null when absent.
        String id = null, name = null, publisher = null, tray = null, website = "", storeLink = "";
        List<WallpaperItem> stickers = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("identifier")) {
                id = reader.nextString();
            } else if (key.equals("name")) {
                name = reader.nextString();
            } else if (key.equals("publisher")) {
                publisher = reader.nextString();
            } else if (key.equals("tray_image_file")) {
                tray = reader.nextString();
            } else if (key.equals("publisher_website")) {
                website = reader.nextString();
            } else if (key.equals("android_play_store_link")) {
                storeLink = reader.nextString();
            } else if (key.equals("stickers")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // In lenient mode an extra comma reads as a null element. [{...},] gives one
                    // sticker and then a null, which is consumed here and skipped.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        continue;
                    }
                    WallpaperItem sticker = readSticker(reader);
                    // A sticker without an image_file comes back as null and is left out.
                    if (sticker != null) {
                        stickers.add(sticker);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // IllegalStateException is not an IOException, so it passes through parse unchecked.
        if (id == null || tray == null) {
            throw new IllegalStateException("a sticker pack needs an identifier and a tray image");
        }
        WallpaperPack pack = new WallpaperPack(id, name, publisher, tray, "", website, "", storeLink, false);
        // The stickers are attached after construction, replacing the pack's items list.
        pack.items = stickers;
        return pack;
    }

    private static WallpaperItem readSticker(JsonReader reader) throws IOException {
        String imageFile = null;
        List<String> emojis = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("image_file")) {
                imageFile = reader.nextString();
            } else if (key.equals("emojis")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    emojis.add(reader.nextString());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Null tells readPack to drop this sticker. The emojis may be an empty list.
        return imageFile == null ? null : new WallpaperItem(imageFile, emojis);
    }
}
