/*
 * Models wallpaper categories and keeps three static lists, one for 3D, one for live and one for
 * standard categories, which other code reads. fetchCategories stores the SharedPreferences in the
 * static prefs field, requests the category JSON through Volley, and passes the response to
 * LoadCategoriesTask. That task parses the JSON in the background, sorts each category into a list
 * by its type, fills in its items, and then calls the listener on the main thread. The lists are
 * appended to and never cleared here, so loading twice adds every category again. Each category
 * keeps an order list of indices, which lets getItem return items in shuffled order without
 * changing the items array.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;

import app.util.KeyboardAssets;
import network.EffectListRequest;
import network.VolleyQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPhoneWallPCategory {

    /**
     * Set by fetchCategories; LoadCategoriesTask reads it to build local file paths, so it must be
     * set before that task runs.
     */
    public static SharedPreferences prefs;

    public final String name;
    public CategoryType type;
    public final String iconUrl;
    public final List<Integer> order;
    public final IPhoneWallPaperItem[] items;

    public static List<IPhoneWallPCategory> dwallCategories = new ArrayList<>();
    public static List<IPhoneWallPCategory> gifCategories = new ArrayList<>();
    public static List<IPhoneWallPCategory> standardCategories = new ArrayList<>();

    public static String cacheFileName = "mywall.json";

    public void setPosition(int position) {
        this.position = position;
    }

    public int position;


    /**
     * The items array is kept by reference; LoadCategoriesTask fills its slots after the category
     * has already been created and added to a list.
     */
    public IPhoneWallPCategory(String n, IPhoneWallPaperItem[] i, String iu, CategoryType c) {
        this.name = n;
        this.items = i;
        this.iconUrl = iu;
        this.type = c;
        this.order = app.util.AppUtils.integerRange(i.length);
    }

    public static void setStandardCategories(List<IPhoneWallPCategory> x) {
        standardCategories = x;
    }

    public static List getDwallCategories() {
        return dwallCategories;
    }

    public static List getGifCategories() {
        return gifCategories;
    }

    public static List getStandardCategories() {
        return standardCategories;
    }

    /**
     * Only the index list is shuffled, so items keeps its order while getItem follows the new one.
     * For example, with order [2,0,1], getItem(0) returns items[2].
     */
    public void shuffleOrder() {
        Collections.shuffle(order);
    }

    public int getItemCount() {
        return items.length;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getItemName(final Integer index) {
        return getItem(index).getPath();
    }

    public boolean isItemPremium(final Integer index) {
        // Returns the item's isFavorite flag.
        return getItem(index).isFavorite();
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * index is a position in display order, and order maps it to a slot in items.
     */
    public IPhoneWallPaperItem getItem(final Integer index) {
        return items[order.get(index)];
    }

    public boolean isDwallType() {
        return type == CategoryType.DWALL;
    }

    public boolean isGifType() {
        return type == CategoryType.GIF;
    }

    /**
     * Checks the same condition as isGifType.
     */
    public boolean isGifTypeAlt() {
        return type == CategoryType.GIF;
    }

    public boolean isKnownType() {
        return type == CategoryType.RATE ||
                type == CategoryType.STD ||
                type == CategoryType.UNKNOWN ||
                type == CategoryType.UNKNOWN;
    }

    public boolean isRateType() {
        return type == CategoryType.RATE;
    }

    public enum CategoryType { STD,
                               RATE,
                               GIF,
                               UNKNOWN,
                               DWALL,
                               FAVORITES}

    public static List<IPhoneWallPCategory> getGifCategoriesList() {
        return gifCategories;
    }

    public static List<IPhoneWallPCategory> getDwallCategoriesList() {
        return dwallCategories;
    }

    public static List<IPhoneWallPCategory> getStandardCategoriesList() {
        return standardCategories;
    }

    /**
     * Returns null for a negative i or an i past the end: with 3 categories, i = 3 gives 3 < 4, so
     * the result is null.
     */
    public static IPhoneWallPCategory getGifCategory(int i) {
        if (gifCategories == null || i < 0 || gifCategories.size() < (i + 1)) {
            return null;
        }
        return gifCategories.get(i);
    }

    public static IPhoneWallPCategory getStandardCategory(int i) {
        if (standardCategories == null || i < 0 || standardCategories.size() < (i + 1)) {
            return null;
        }
        return standardCategories.get(i);
    }

    public interface CategoryListener {
        void onLoadComplete();
        void onItemSelected(final Integer i);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean checkFileExists(final String s) {
        return fileExists(s);
    }

    /**
     * Parses the JSON off the main thread and fills the static lists; the listener is called on
     * the main thread once parsing ends.
     */
    public static class LoadCategoriesTask extends AsyncTask<String, Integer, String> {
        public String json;
        public CategoryListener listener;

        public LoadCategoriesTask(final String json, final CategoryListener listener) {
            this.json = json;
            this.listener = listener;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // Any exception stops parsing silently: categories added before it stay in their
                // lists, and the listener is still called.
                JSONArray categories = new JSONArray(json);
                for (int i = 0; i < categories.length(); i++) {

                    JSONObject category = categories.getJSONObject(i);
                    String name = category.getString("title");
                    String iconUrl = category.getString("icon");
                    String type = category.getString("type");
                    final CategoryType c;
                    // Maps "static" to STD, "live" to GIF, "rate" to RATE and "3d" to DWALL; any
                    // other string becomes UNKNOWN.
                    if(type.equals("static")) {
                        c = CategoryType.STD;
                    } else if(type.equals("live")) {
                        c = CategoryType.GIF;
                    } else if(type.equals("rate")) {
                        c = CategoryType.RATE;
                    } else if(type.equals("3d")) {
                        c = CategoryType.DWALL;
                    } else {
                        c = CategoryType.UNKNOWN;
                    }

                    JSONArray wallpapers = category.getJSONArray("items");

                    IPhoneWallPaperItem[] items = new IPhoneWallPaperItem[wallpapers.length()];
                    final IPhoneWallPCategory cat = new IPhoneWallPCategory(name, items, iconUrl, c);
                    // position is the category's index in the whole JSON array, not its index in
                    // the list it joins. The last branch takes everything that is neither 3D nor
                    // live, so RATE and UNKNOWN categories join the standard list.
                    if(cat.isDwallType()){
                        cat.setPosition(i);
                        (getDwallCategories()).add(cat);
                    } else if(cat.isGifTypeAlt()){
                        cat.setPosition(i);
                        (getGifCategories()).add(cat);
                    } else if(!(cat.isGifTypeAlt() || cat.isDwallType())){
                        cat.setPosition(i);
                        (getStandardCategories()).add(cat);
                    }

                    for(int j = 0; j < wallpapers.length(); j++) {

                        // Local path = the WallaperDataPath preference + "/" + the entry. If the
                        // preference is missing, string concatenation yields "null/name", which
                        // does not exist, so the entry falls through to the remote branch.
                        String wallpaperFile = prefs.getString( "WallaperDataPath", null)+"/"+wallpapers.getString(j);
                        final IPhoneWallPaperItem item;
                        // prefer the locally stored copy when it exists
                        if(checkFileExists(wallpaperFile)) {
                            // The local path is used with false as the third argument; otherwise
                            // the bare entry name is used with true.
                            item = new IPhoneWallPaperItem(wallpaperFile, true, false);
                        } else {
                            item = new IPhoneWallPaperItem(wallpapers.getString(j), true, true);
                        }
                        item.setCategory(cat);
                        items[j] = item;
                    }
                }

            } catch (Exception ex) {
            }
            return null;
        }


        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String fUrl) {
            // Runs on the main thread and is called even when parsing stopped early.
            listener.onLoadComplete();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public static void setGifCategories(final List<IPhoneWallPCategory> gifCategories) {
        IPhoneWallPCategory.gifCategories = gifCategories;
    }

    public static void setDwallCategories(final List<IPhoneWallPCategory> dwallCategories) {
        IPhoneWallPCategory.dwallCategories = dwallCategories;
    }

    /**
     * Stores prefs statically first, because LoadCategoriesTask reads it later. Without a network
     * connection it only shows a toast and never calls the listener.
     */
    public static void fetchCategories(final Context context, final CFAlertDialog.Builder builder, final CategoryListener listener, final SharedPreferences prefs){

        IPhoneWallPCategory.prefs = prefs;

        if(AppUtils.isNetworkAvailable(context)) {

            // URL = the baseUrl preference + jsonDir + mywallFile; a missing preference leaves an
            // empty prefix.
            final String url = prefs.getString( KeyboardAssets.baseUrl,"") + KeyboardAssets.jsonDir + KeyboardAssets.mywallFile;
            final EffectListRequest req = new EffectListRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            (new LoadCategoriesTask(s, listener)).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The toast appears only if builder.show() throws. A null builder leaves
                            // the error silent.
                            try {
                                if (builder != null)
                                    builder.show();
                            } catch (Exception e) {
                                Toast.makeText(context, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // The request runs asynchronously; its response starts LoadCategoriesTask.
            VolleyQueue.getInstance(context).add(req);
        } else{
            Toast.makeText(context, "No Internet...!", Toast.LENGTH_SHORT).show();
        }
    }
}
