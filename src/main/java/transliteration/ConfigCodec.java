/*
 * A single decoder: it trims the text, reads it as Base64 without line wrapping and turns the
 * bytes into UTF-8 text.
 */
package transliteration;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads the editor's config.dat files, which Transliterator.encode writes.
 */
public class ConfigCodec {

    /** The JSON text; "" for a missing or damaged file, which the JSON parser then refuses. */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
