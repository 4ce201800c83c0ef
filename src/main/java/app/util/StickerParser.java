package app.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;

/** Reads the pack a sticker folder's package.json describes. */
public class StickerParser {
    /** The pack, keeping its JSON text; null for empty text or text that is not a pack. */
    public static StickerPack parsePack(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            StickerPack pack = new Gson().fromJson(json, StickerPack.class);
            if (pack != null) {
                pack.setPackJson(json);
            }
            return pack;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
