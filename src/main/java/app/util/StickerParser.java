/*
 * Parses sticker packs with Gson, keeps each pack's own JSON text, and turns bad input into null
 * or an empty list rather than an exception.
 */
package app.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;

import java.util.ArrayList;

/** Reads the packs of a sticker folder's package.json and of the server's answers. */
public class StickerParser {
    /** The pack, keeping its JSON text; null for empty text or text that is not a pack. */
    public static StickerPack parsePack(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            StickerPack pack = new Gson().fromJson(json, StickerPack.class);
            if (pack != null) {
                // The stored text is exactly the string given here.
                pack.setPackJson(json);
            }
            return pack;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The packs of a JSON array, each keeping its own JSON text; empty for text that is not one. */
    public static ArrayList<StickerPack> parseStickerPacks(String json) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        try {
            // Each element is serialized again and passed through parsePack, so every pack keeps
            // only its own object's text and a bad element is dropped alone.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                StickerPack pack = parsePack(element.toString());
                if (pack != null) {
                    packs.add(pack);
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            return packs;
        }
        return packs;
    }
}
