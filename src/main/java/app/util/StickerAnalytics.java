/*
 * Builds event parameter Bundles for sticker packs. Each method fills a new Bundle with
 * StickerName, formed from the id, an underscore and the pack's name or summary, and with
 * StickerFrom taken from the caller.
 */
package app.util;

import android.os.Bundle;

import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;

public class StickerAnalytics {


    public static void addStickerExtras(String packId, StickerPack stickerPack, String stickerFrom) {
        Bundle params = new Bundle();
        params.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        params.putString("StickerFrom", stickerFrom);


    }

    public static void addStickerInfoExtras(String packName, StickerPackDetails stickerPackDetails, String stickerFrom) {
        Bundle params = new Bundle();
        params.putString("StickerName", stickerPackDetails.getId() + "_" + stickerPackDetails.getSummary());
        params.putString("StickerFrom", stickerFrom);

    }

    public static void logStickerDownload(StickerPack stickerPack,String stickerFrom) {
        // Only this method checks for a null pack; the other two dereference theirs directly.
        if (stickerPack != null) {
            Bundle params = new Bundle();
            params.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
            params.putLong("StickerDownloadBtName", 0);
            params.putString("StickerFrom", stickerFrom);

        }
    }
}
