/*
 * Turns a JSON array of sticker objects into sticker models with Gson, dropping bad elements.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Reads the stickers of the server's sticker list. */
public class JsonParser {
    /** The stickers of the array; an element that is not a sticker is skipped. */
    public static List<IPhoneSticker> parseStickers(JSONArray array) {
        final List<IPhoneSticker> stickers = new ArrayList<>();
        final Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Each element is turned back into text and read on its own. A non-object element,
                // or one Gson rejects, throws here and is skipped while the rest still load, and a
                // null result is dropped.
                final IPhoneSticker sticker = gson.fromJson(array.getJSONObject(i).toString(), IPhoneSticker.class);
                if (sticker != null) {
                    stickers.add(sticker);
                }
            } catch (JSONException | JsonParseException ignored) {
            }
        }
        return stickers;
    }
}
