/*
 * Scans the sticker root directory given by StickerManager and builds one StickerAddOn for each
 * sub-directory, attaching a StickerPack of IPhoneSticker entries read from that category's
 * sub-folders. In a category, icon.png sets the add-on icon and preview_img.webp is skipped. Every
 * other sub-folder is scanned for stickers, except a folder named gif in a category with exactly
 * seven entries. Sticker ids run on from 1 across all categories, and
 * StickerManager.sortStickersByOrder orders the collected add-ons before they are returned.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import app.util.StickerManager;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPackLoader {

    public static List<StickerAddOn> loadStickerPacks(Context context) {
        List<StickerAddOn> stickerAddOns = new ArrayList<>();
        File file = new File(StickerManager.getStickerRootFor(context));
        File[] fileList = file.listFiles();
        // listFiles gives null when the root is missing or cannot be listed, and the result is
        // then an empty list.
        if (fileList == null) {
            return stickerAddOns;
        }

        StickerAddOn stickerAddOn = new StickerAddOn();
        // Shared across categories: a category without sticker folders reuses the last list
        List<IPhoneSticker> iPhoneStickerArrayList = new ArrayList<>();
        // The counter is never reset, so ids are unique across packs: three stickers in the first
        // pack get 1 to 3, and the next pack starts at 4.
        int stk_id = 1;

        // Add-on and pack ids are positions in the unsorted listFiles array, so plain files count
        // too; a file at position 0 makes the first category id 1.
        for (int _o = 0; _o < fileList.length; _o++) {
            File categoryFile = fileList[_o];
            if (categoryFile.isDirectory()) {
                File[] fileListCat = categoryFile.listFiles();
                // When a category cannot be listed, the add-on built for the previous category (or
                // the initial empty one) is added again by the add below.
                if (fileListCat != null) {
                    String id = categoryFile.getName();
                    String root_dir = categoryFile.getPath();
                    stickerAddOn = new StickerAddOn();
                    stickerAddOn.setId(_o);
                    stickerAddOn.setName(id);
                    stickerAddOn.setFilePath(root_dir);

                    for (File file_o : fileListCat) {
                        if (file_o.getName().equals("icon.png")) {
                            String c_file_path = file_o.getPath();
                            stickerAddOn.setIconPath(c_file_path);
                            continue;
                        } else if(file_o.getName().equals("preview_img.webp")) {
                            continue;
                        } else {
                            if (file_o.isDirectory()) {
                                // In a seven-entry category the gif folder is not scanned for
                                // stickers. Its files serve as previews for stickers from the
                                // other folders.
                                if(fileListCat.length == 7 && file_o.getName().equals("gif")) {
                                    continue;
                                }
                                // Each sub-folder starts a fresh list, so when a category has
                                // several sticker folders only the last folder's stickers reach
                                // the pack.
                                iPhoneStickerArrayList = new ArrayList<>();
                                File file_gif = new File(file_o.getPath());
                                // The folder's listing is indexed with no null check, so each
                                // sub-folder must be listable.
                                File[] fileList_gif = file_gif.listFiles();

                                for (int h = 0; h < fileList_gif.length; h++) {
                                    if (fileList_gif[h].getName().equals("icon.png")) {
                                        // A sub-folder's icon.png path is stored as the add-on
                                        // description, which later becomes the pack's tab icon.
                                        stickerAddOn.setDescription(fileList_gif[h].getPath());
                                        continue;
                                    } else if(fileList_gif[h].getName().contains(".json")) {
                                        continue;
                                    } else {
                                        String stk_name = fileList_gif[h].getName();
                                        String stk_path = fileList_gif[h].getPath();

                                        IPhoneSticker o_sticker = new IPhoneSticker();
                                        o_sticker.setStickerId(stk_id);
                                        o_sticker.setName(stk_name);
                                        o_sticker.setFullUrl(stk_path);
                                        o_sticker.setLocalUrl(stk_path);

                                        // For example "smile.webp" gives category "smile.gif",
                                        // with preview and thumbnail at <category>/gif/smile.gif.
                                        // A name without a dot makes lastIndexOf return -1 and
                                        // substring throw.
                                        if(fileListCat.length == 7) {
                                            int extensionIndex = stk_name.lastIndexOf(".");
                                            String new_stk_name = stk_name.substring(0, extensionIndex);
                                            new_stk_name += ".gif";
                                            String root_gif_dir = categoryFile.getPath() + "/gif/";
                                            root_gif_dir += new_stk_name;

                                            o_sticker.setCategory(new_stk_name);
                                            o_sticker.setPreviewUrl(root_gif_dir);
                                            o_sticker.setThumbnailUrl(root_gif_dir);
                                        }
                                        iPhoneStickerArrayList.add(o_sticker);
                                        stk_id++;
                                    }
                                }
                            }
                        }
                    }

                    // The pack copies its icon and tab icon from the paths the add-on collected
                    // above, and takes the sticker list as it stands after the loop.
                    StickerPack stickerPack = new StickerPack();
                    stickerPack.setId(_o);
                    stickerPack.setName(categoryFile.getName());
                    stickerPack.setIdentifier(categoryFile.getPath());
                    stickerPack.setStickers(iPhoneStickerArrayList);
                    stickerPack.setIconUrl(stickerAddOn.getIconPath());
                    stickerPack.setTabIcon(stickerAddOn.getDescription());
                    stickerAddOn.setStickerPack(stickerPack);
                }

                stickerAddOns.add(stickerAddOn);
            }
        }

        StickerManager.sortStickersByOrder(context, stickerAddOns);
        return stickerAddOns;
    }
}
