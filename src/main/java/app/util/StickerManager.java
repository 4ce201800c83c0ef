/*
 * Manages sticker packs stored as folders under the sticker root, one per pack id, each holding
 * package.json, icon.png and tab_icon.png. Export and update run on the disk executor. They write
 * the pack JSON, queue content-provider row operations through the helper StickerManager
 * singleton, apply them in one batch, and download icons with Glide into the pack folder. Loading
 * reads package.json back into StickerAddOn entries. The pack order lives in ThemeSettings as a
 * comma-separated id list, which sortStickersByOrder reapplies and rewrites.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerAddOnComparator;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeScanner;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackData;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import storage.ThemePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StickerManager {


  /**
   * Blocks the calling thread until Glide has fetched the URL into its cache, then copies the
   * result into dir under name. It must not run on the main thread, where Glide's blocking get
   * throws. The returned file is Glide's cached file, not the copy in dir. Interruption or a
   * failed load returns null.
   */
  public static File downloadIcon(Context ctx, String url, String dir, String name) {
    File copy = null;
    try {
      copy = Glide.with(ctx.getApplicationContext())
        .asFile()
        .load(url)
        .submit()
        .get();
      FileUtils2.copyFileToDir(copy, dir, name);
      return copy;
    } catch (InterruptedException e) {
    } catch (ExecutionException e) {
    }
    return copy;
  }


  public static void exportStickerPack(Context ctx, StickerPack pack, StickerCallback stickerCallback) {
  AppExecutors.getInstance().diskIO().execute(new Runnable() {
    @Override
    public void run() {
      // Each pack lives in a folder named after its id under the sticker root.
      String rootPath = StickerManager.getStickerRootFor(ctx) + "/" + pack.getId();


      // package.json is written first, so isStickerInstalled already reports the pack as installed
      // before the icons arrive.
      FileUtils2.writeTextFile(pack.getPackJson(), ctx, rootPath + "/package.json");
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();

      for (IPhoneSticker sticker : pack.getStickers()) {
        // Rows for every sticker are collected here and applied together in one call after the
        // loop.
        com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().addStickerRows(operations, "" + pack.getId(), sticker, null);
      }

      com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().applyOperations(ctx, operations);
      // Icons download one after another on this worker thread. A failed download leaves that icon
      // missing but does not stop the export.
      StickerManager.downloadIcon(ctx, pack.getIconUrl(), rootPath, "icon.png");
      StickerManager.downloadIcon(ctx, pack.getTabIcon(), rootPath, "tab_icon.png");

    }
  });

  }

  public static void exportTabIcon(Context ctx, StickerPack pack) {
    AppExecutors.getInstance().diskIO().execute(new Runnable() {
      @Override
      public void run() {
        String rootPath = StickerManager.getStickerRootFor(ctx);

        StickerManager.downloadIcon(ctx, pack.getTabIcon(), rootPath + "/" + pack.getId(), "tab_icon.png");

      }
    });

  }


  public static int getStickerState(StickerPackDetails stickerPack) {
    int state = 0;

    // Returns 0 when the license value names an existing file and 2 otherwise. A null value makes
    // the File constructor throw.
    if (StickerManager.fileExists(stickerPack.getLicense())) {
      state = 0;
    } else {
      state = 2;
    }
    return state;
  }

  public static int checkStickerState(StickerPack currentSticker) {

    int state = 1;
    // Returns 0 when the icon URL names an existing local file, which is the case once
    // installPackage has made it a path, and 2 otherwise.
    if (StickerManager.fileExists(currentSticker.getIconUrl())) {
      state = 0;
    } else {
      if (currentSticker.isFree()) {
        state = 2;
      } else {
        state = 2;
      }
    }
    return state;
  }

  /**
   * Every call overwrites the same temp.gif in glide_copy, so only the latest copy survives. A
   * null or missing file gives the empty string.
   */
  public static String copyGifToTemp(File file) {
    if (file != null && file.exists()) {
      String dir = StickerManager.getCopyDir(MyKeyboardApplication.getContext());


      File dest = new File(dir, "temp.gif");

      FileUtils2.copyFileToDir(file, dir, "temp.gif");
      return dest.getAbsolutePath();
    } else {
      return "";
    }
  }

  public static void deleteStickerById(int stickerId) {


    FileUtils2.deleteFolderByPath(StickerManager.getStickerRootFor(MyKeyboardApplication.getContext()) + "/" + stickerId);

    com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().deleteStickersForPack(stickerId);
  }

  /**
   * The folder is found by packageId while rows are removed by stickerId, so the two ids may
   * differ.
   */
  public static void deleteStickerByPath(int stickerId, String packageId) {


    FileUtils2.deleteFolderByPath(StickerManager.getStickerRootFor(MyKeyboardApplication.getContext()) + "/" + packageId);
    com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().deleteStickersForPack(stickerId);
  }

  public static String getCopyDir(Context context) {

    // This glide_copy folder under the private files directory is the one copyGifToTemp writes
    // into.
    return context.getFilesDir() + "/glide_copy";

  }


  /**
   * The description field holds the tab icon path. An entry is produced only when StickerParser
   * returns a pack; loadPackFromDir below does the same mapping.
   */
  public static StickerAddOn loadPackFromFile(File fileRoot) {
    StickerAddOn stickerAddOn = null;
    if (fileRoot != null) {
      String packageString = StickerManager.readPackageJson(fileRoot.getPath());
      StickerPack stickerPack = StickerParser.parsePack(packageString);
      if (stickerPack != null) {
        stickerAddOn = new StickerAddOn();
        stickerAddOn.setId(stickerPack.getId());
        stickerAddOn.setName(stickerPack.getName());
        stickerAddOn.setFilePath(fileRoot.getPath());
        stickerAddOn.setIconPath(fileRoot.getPath()+ "/icon.png");
        stickerAddOn.setDescription(fileRoot.getPath() + "/tab_icon.png");
        stickerAddOn.setStickerPack(stickerPack);
      }
    }
    return stickerAddOn;
  }

  public static StickerAddOn loadPackFromDir(File subDir) {

    StickerPack stickerPack;
    StickerAddOn stickerAddOn = null;
    if (subDir != null) {
      String packageString = readPackageJson(subDir.getPath());
      stickerPack = StickerParser.parsePack(packageString);
      if (stickerPack != null) {
        stickerAddOn = new StickerAddOn();
        stickerAddOn.setId(stickerPack.getId());
        stickerAddOn.setName(stickerPack.getName());
        stickerAddOn.setFilePath(subDir.getPath());
        stickerAddOn.setIconPath(subDir.getPath() + "/icon.png");
        stickerAddOn.setDescription(subDir.getPath() + "/tab_icon.png");
        stickerAddOn.setStickerPack(stickerPack);

      }
    }
    return stickerAddOn;

  }

  public static String getStickerRoot() {
    String path = ThemePaths.getStickerPath();

    return  path;
  }

  /**
   * The context is not used, so the result matches getStickerRoot.
   */
  public static String getStickerRootFor(Context ctx) {
    String path = ThemePaths.getStickerPath();


    return path;
  }

  public static List<StickerPackData> toStickerList(List<StickerPack> stickerPacks) {
    // Every entry gets type 3.
    return toStickerListWithOrder(stickerPacks,3);
  }

  public static List<StickerPackData> toStickerListWithOrder(List<StickerPack> stickerPacks,int type) {


  ArrayList<StickerPackData> stickerPackDatas = new ArrayList<>();

    // When ActivityTracker reports the list empty, a new empty list is returned.
    if (ActivityTracker.isListEmpty(stickerPacks)) {
      return stickerPackDatas;
    }

    for (StickerPack stickerPack : stickerPacks) {
      StickerPackData data = new StickerPackData();
      data.setType(type);
      data.setStickerPack(stickerPack);
      stickerPackDatas.add(data);
    }

    return stickerPackDatas;
  }


  public static String getFileExtension(String str) {
    if (TextUtils.isEmpty(str)) {
      return null;
    }
    str = str.trim();
    // The dot is kept, so "a.gif" gives ".gif". Null or an empty string gives null.
    return str.substring(str.lastIndexOf("."));
  }

  public static boolean isPurchased(Context context, StickerPack stickerPack) {
    boolean isPurchased = false;
    if (!stickerPack.isFree()) {
      MyKeyboardApplication.getStickerBuys(context).contains(stickerPack.getPlayPurchaseId());
    }
    return isPurchased;
  }


  public static String readPackageJson(String rootPath) {
    String packageString = null;
    // File joins the leading-slash child onto the parent, giving rootPath/package.json.
    File jsonFile = new File(rootPath, "/package.json");

    try {
      // length() is 0 both for a missing file and an empty one, so both cases skip reading.
      if (jsonFile.length() != 0) {
        FileInputStream fis = new FileInputStream(jsonFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
          while ((line = reader.readLine()) != null) {
            // Lines are joined without separators, which JSON parsing tolerates.
            sb.append(line);
          }
        }
        catch (Exception e) {
          // a read error returns what was read up to that point
          return String.valueOf(sb);
        }
        reader.close();
        fis.close();
        packageString = String.valueOf(sb);
      }
    }
    catch (Exception e) {

    }

    // String.valueOf on a null String gives the text "null", so a missing file returns "null", not
    // null, and callers hand that to StickerParser.
    return String.valueOf(packageString);
  }

  /**
   * Ids are joined with commas, so ids 5, 2 and 9 give "5,2,9". An empty list stores the empty
   * string.
   */
  public static void saveStickerOrder(Context context, List<StickerAddOn> stickerAddOns) {
    StringBuilder stringBuilder = new StringBuilder();
    for (StickerAddOn s : stickerAddOns) {
      stringBuilder.append(s.getId());
      if (!s.equals(stickerAddOns.get(stickerAddOns.size() - 1))) {
        stringBuilder.append(",");
      }
    }
    ThemeSettings.setStickerOrder(context, stringBuilder.toString());
  }

  public static void sortStickersByOrder(Context context, List<StickerAddOn> stickerCategories) {
    String stringOrder = ThemeSettings.getStickerOrder(context);
    if (!TextUtils.isEmpty(stringOrder)) {
      // Each pack's index becomes its position in the stored list, and packs not in the list keep
      // their current index. A non-numeric entry makes Integer.valueOf throw.
      String[] strings = stringOrder.split(",");
      for (StickerAddOn s : stickerCategories) {
        for (int i = 0; i < strings.length; i++) {
          if (Integer.valueOf(strings[i]) == s.getId()) {
            s.setIndex(i);
          }
        }
      }
    }
    // After sorting with StickerAddOnComparator, the order is saved back, so packs missing from
    // the stored list gain a place in it.
    Collections.sort(stickerCategories, new StickerAddOnComparator());
    saveStickerOrder(context, stickerCategories);
  }



  public static boolean isStickerInstalled(Context context, int stickerId) {
    Context ctx = context.getApplicationContext();
    // A pack counts as installed when its id folder holds package.json.
    File f = new File(StickerManager.getStickerRootFor(ctx) + "/" + stickerId + "/package.json");
    return f.exists();
  }

  public static boolean fileExists(String path) {
    // A null path throws from the File constructor.
    return new File(path).exists();
  }


  public interface StickerCallback {
  }

  /**
   * A pack just unpacked into its folder: the file names in its package.json (icons and
   * stickers) become paths in that folder, so the keyboard can show and send its stickers.
   * Addresses and paths are kept as they are.
   */
  public static void installPackage(Context context, File folder) {
    StickerPack pack = StickerParser.parsePack(readPackageJson(folder.getPath()));
    if (pack == null) {
      return;
    }
    pack.setIconUrl(inFolder(folder, pack.getIconUrl()));
    pack.setTabIcon(inFolder(folder, pack.getTabIcon()));
    for (IPhoneSticker sticker : pack.getStickers()) {
      sticker.setFullUrl(inFolder(folder, sticker.getFullUrl()));
      sticker.setLocalUrl(inFolder(folder, sticker.getLocalUrl()));
      sticker.setPreviewUrl(inFolder(folder, sticker.getPreviewUrl()));
    }
    // packJson is cleared before serializing so that the raw JSON is not nested inside the written
    // package.json.
    pack.setPackJson(null);
    FileUtils2.writeTextFile(new Gson().toJson(pack), context, folder.getPath() + "/package.json");
  }

  private static String inFolder(File folder, String name) {
    // Empty values, URLs with a scheme and absolute paths stay as they are, while "s1.png" in
    // folder /x/7 becomes /x/7/s1.png. Running it again changes nothing because the results are
    // already absolute.
    return TextUtils.isEmpty(name) || name.contains("://") || name.startsWith("/") ? name : new File(folder, name).getPath();
  }

  public static void updateSticker(Context context,StickerPack newPackage, StickerPack oldPackage) {
    // Nothing happens when either pack is null.
    if (newPackage !=null && oldPackage !=null) {



    AppExecutors.getInstance().diskIO().execute(new Runnable() {
      @Override
      public void run() {
        String rootPath = StickerManager.getStickerRootFor(context) + "/" + newPackage.getId();
        // the folder the pack was installed in
        for (StickerAddOn installed : ThemeScanner.loadThemes(context)) {
          // If ThemeScanner lists the pack, its folder path replaces the id-based default, and the
          // last match wins.
          if (installed.getId() == newPackage.getId()) {
            rootPath = installed.getFilePath();
          }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (IPhoneSticker newIPhoneSticker : newPackage.getStickers()) {
         for (IPhoneSticker oldIPhoneSticker : oldPackage.getStickers()) {
          // Only stickers present in both versions whose full URL changed get new rows. Stickers
          // added or dropped in the new version get none.
          if (newIPhoneSticker.getStickerId() == oldIPhoneSticker.getStickerId() && !newIPhoneSticker.getFullUrl().equals(oldIPhoneSticker.getFullUrl())) {
            com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().addStickerRows(operations, "" + newPackage.getId(), newIPhoneSticker, null);
          }


          }
        }

        com.zentelin.keyboard.iphonekeyboard.helper.StickerManager.getInstance().applyOperations(context, operations);

        // Each icon is downloaded only when its URL differs from the old one.
        if (!newPackage.getIconUrl().equals(oldPackage.getIconUrl())) {
          StickerManager.downloadIcon(context, newPackage.getIconUrl(), rootPath, "icon.png");
        }

        if (!newPackage.getTabIcon().equals(oldPackage.getTabIcon())) {
          StickerManager.downloadIcon(context, newPackage.getTabIcon(), rootPath, "tab_icon.png");
        }

        // installPackage re-reads the JSON just written from disk to make its file names absolute,
        // so these two steps must stay in this order.
        FileUtils2.writeTextFile(newPackage.getPackJson(), context, rootPath + "/package.json");
        installPackage(context, new File(rootPath));
      }
    });

    }
  }




}
