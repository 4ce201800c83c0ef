/*
 * Queries each package in WHATSAPP_PACKAGES in turn through that package's content provider. It
 * returns true at the first one that reports the sticker pack with the given identifier, and false
 * when none does.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (and WhatsApp Business) whether one of the app's sticker packs is added there,
 * through WhatsApp's sticker whitelist check provider.
 */
public class StickerPackHelper {

    public static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isStickerPackAdded(Context context, String identifier) {
        for (String whatsAppPackage : WHATSAPP_PACKAGES) {
            // The URI points at the package's sticker_whitelist_check provider and its
            // is_whitelisted path, with this app's provider authority and the pack identifier as
            // query parameters.
            Uri uri = new Uri.Builder().scheme("content")
                    .authority(whatsAppPackage + ".provider.sticker_whitelist_check")
                    .appendPath("is_whitelisted")
                    .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                    .appendQueryParameter("identifier", identifier)
                    .build();
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // Only a first row whose result column is 1 counts. A missing column throws, and
                // like any other failure this moves on to the next package.
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1) {
                    return true;
                }
            } catch (Exception ignored) {
                // WhatsApp is not installed or does not answer
            }
        }
        return false;
    }
}
