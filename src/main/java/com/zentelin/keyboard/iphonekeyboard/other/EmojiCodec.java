/*
 * Turns emoji resources into lists of EmojiEntry for the emoji pages. A page comes from one of
 * three sources: a popup keyboard XML read through parseKeys, the parallel text and output string
 * arrays of a quick text key, or the recent history held by TextInputHelper. parseKeys finds
 * attributes by name with the two small lookup helpers, so no styleable index table is needed.
 * decode stands apart and turns hex code point strings into text.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.TextInputHelper;
import com.zentelin.keyboard.iphonekeyboard.listener.AddOnInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Emoji pages from their resources: a popup keyboard XML of Key elements (keyLabel,
 * keyOutputText, keyIcon, popupKeyboard) or the two string arrays of a quick text key, the recent
 * emoji, and emoji written as hex code points.
 */
public final class EmojiCodec {
    private EmojiCodec() {
    }

    /** "1f600" or "1f468_200d_1f469": hex code points joined by '_', '-' or ' '. */
    public static CharSequence decode(String codePoints) {
        // The StringBuilder itself is returned as the CharSequence, with no copy made into a
        // String.
        final StringBuilder sb = new StringBuilder();
        // The input is trimmed, then split on any single separator. For example,
        // "1f468_200d_1f469" gives three pieces, each parsed in base 16 and appended as one code
        // point. A doubled separator yields an empty piece, which is skipped, and a piece that is
        // not hex throws NumberFormatException.
        for (String codePoint : codePoints.trim().split("[_\\- ]")) {
            if (!codePoint.isEmpty()) {
                sb.appendCodePoint(Integer.parseInt(codePoint, 16));
            }
        }
        return sb;
    }

    /** The page of a quick text key of this app: its popup keyboard, else its two arrays. */
    public static List<EmojiEntry> buildEmojiEntries(int popupKeyboardResId, int popupListOutputResId,
            int popupListTextResId) {
        // Resources come from the application context, so the ids must belong to this app's own
        // package.
        final Context context = MyKeyboardApplication.getContext();
        // A popup keyboard takes priority; the two arrays are read only when no keyboard id is
        // given.
        if (popupKeyboardResId != 0) {
            return parseKeys(context, popupKeyboardResId);
        }
        final Resources res = context.getResources();
        final String[] texts = res.getStringArray(popupListTextResId);
        final String[] outputs = res.getStringArray(popupListOutputResId);
        final List<EmojiEntry> entries = new ArrayList<>();
        // The loop stops at the shorter array. With 10 texts and 8 outputs you get 8 entries, and
        // the two extra texts are dropped.
        for (int i = 0; i < texts.length && i < outputs.length; i++) {
            final EmojiEntry entry = new EmojiEntry();
            entry.setEmoji(texts[i]);
            entry.text = outputs[i];
            entries.add(entry);
        }
        return entries;
    }

    /**
     * The variants of an emoji: the keys of its popup keyboard in the emoji's package. The
     * attribute transform is not needed, as the keys are read by attribute name.
     */
    public static List<EmojiEntry> buildEmojiEntries(Context packageContext, int popupKeyboardResId,
            AddOnInfo.IntArrayTransform transform) {
        // A missing context or a zero id gives Collections.emptyList(), which is immutable, so
        // callers must not add to the result.
        if (packageContext == null || popupKeyboardResId == 0) {
            return Collections.emptyList();
        }
        return parseKeys(packageContext, popupKeyboardResId);
    }

    /** The recently typed emoji, newest first. */
    public static List<EmojiEntry> createEmojiKeys(Context keyContext, TextInputHelper helper, String packageName) {
        final List<EmojiEntry> entries = new ArrayList<>();
        // Each history record holds the emoji in slot 0 and a drawable name in slot 1. A blank
        // name marks a text emoji and leaves resNames null.
        for (String[] record : helper.getHistory()) {
            final EmojiEntry entry = new EmojiEntry();
            entry.setEmoji(record[0]);
            if (!TextUtils.isEmpty(record[1].trim())) {
                entry.resNames = Collections.singletonList(record[1]);
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * A linear scan where the first attribute with the name wins. Returns null when the attribute
     * is absent.
     */
    private static String attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Returns 0 both when the attribute is absent and when its value is not a resource reference.
     */
    private static int resourceAttribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private static List<EmojiEntry> parseKeys(Context context, int xmlResId) {
        final List<EmojiEntry> entries = new ArrayList<>();
        final XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            // Walks every parser event up to the end of the document. Only start tags named Key
            // make entries; all other tags, and the attributes on them, are ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"Key".equals(parser.getName())) {
                    continue;
                }
                final EmojiEntry entry = new EmojiEntry();
                entry.setEmoji(attribute(parser, "keyLabel"));
                entry.text = attribute(parser, "keyOutputText");
                final int iconResId = resourceAttribute(parser, "keyIcon");
                if (iconResId != 0) {
                    entry.resNames = Collections.singletonList(context.getResources().getResourceEntryName(iconResId));
                }
                entry.category = resourceAttribute(parser, "popupKeyboard");
                // Type 1 marks a key with its own popup keyboard of variants, which
                // EmojiEntry.kind uses to enable the long press.
                entry.setType(entry.category != 0 ? 1 : 0);
                // getText falls back to the label, so a Key is dropped only when it has neither
                // keyOutputText nor keyLabel.
                if (entry.getText() != null) {
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            DebugLog.e("EmojiCodec", "bad emoji keyboard " + xmlResId + ": " + e);
        } finally {
            // The parser is closed in every case, including when parsing fails.
            parser.close();
        }
        return entries;
    }
}
