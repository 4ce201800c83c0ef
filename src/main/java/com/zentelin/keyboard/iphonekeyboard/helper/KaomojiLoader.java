/*
 * Builds the kaomoji picker's category list from a JSON array stored in the app assets, each
 * element holding a category name and an array of kaomoji strings. loadKaomojis opens the asset,
 * has readStreamToString turn the stream into one string, then parses it with org.json into
 * KaomojiCategory objects in the array's order. Any exception during reading or parsing ends the
 * loop and the categories built so far are returned, so callers get an empty or shortened list
 * rather than an error.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zentelin.keyboard.iphonekeyboard.other.KaomojiCategory;

public class KaomojiLoader {

    /**
     * Returns a new list on every call; nothing is cached, so each call rereads and reparses the
     * asset.
     */
    public static List<KaomojiCategory> loadKaomojis(Context context) {
        List<KaomojiCategory> categoryList= new ArrayList<KaomojiCategory>();

        try {

            AssetManager assetManager = context.getAssets();

            // A missing asset makes open throw, which the outer catch turns into an empty list.
            String json = readStreamToString(assetManager.open("kaomoji/kaomoji.json"));

            // readStreamToString returns null when reading fails, and isEmpty treats null like an
            // empty string, so both cases skip parsing and yield an empty list.
            if(!TextUtils.isEmpty(json)){
                JSONArray jArray = new JSONArray(json);

                for(int i=0; i<jArray.length(); i++){
                    // An element that is not a JSON object makes getJSONObject throw, which ends
                    // the load with only the categories added before it.
                    JSONObject jObject = jArray.getJSONObject(i);
                    if(jObject != null){
                        KaomojiCategory category = new KaomojiCategory();

                        // Each recognized name is copied unchanged into the category; a name not
                        // listed here, including one with different capitalization or spacing,
                        // leaves setName uncalled, and a missing category_name key throws and ends
                        // the load.
                        switch (jObject.getString("category_name")){
                            case "Angry":
                                category.setName("Angry");
                                break;
                            case "Basic":
                                category.setName("Basic");
                                break;
                            case "Blushing":
                                category.setName("Blushing");
                                break;
                            case "Birthday":
                                category.setName("Birthday");
                                break;
                            case "Christmas":
                                category.setName("Christmas");
                                break;
                            case "Creepy":
                                category.setName("Creepy");
                                break;
                            case "Crying":
                                category.setName("Crying");
                                break;
                            case "Cute":
                                category.setName("Cute");
                                break;
                            case "Dongers":
                                category.setName("Dongers");
                                break;
                            case "Disapproval":
                                category.setName("Disapproval");
                                break;
                            case "Feces":
                                category.setName("Feces");
                                break;
                            case "FlipTable":
                                category.setName("FlipTable");
                                break;
                            case "Gun":
                                category.setName("Gun");
                                break;
                            case "Hugging":
                                category.setName("Hugging");
                                break;
                            case "Magical":
                                category.setName("Magical");
                                break;
                            case "Middle Finger":
                                category.setName("Middle Finger");
                                break;
                            case "Mustache":
                                category.setName("Mustache");
                                break;
                            case "Running":
                                category.setName("Running");
                                break;
                            case "Shrugging":
                                category.setName("Shrugging");
                                break;
                            case "Sleeping":
                                category.setName("Sleeping");
                                break;
                            case "Sparkling":
                                category.setName("Sparkling");
                                break;
                            // Matches the name spelled with a right single quotation mark, so a
                            // plain ASCII apostrophe in the JSON does not match this case.
                            case "New Year\u2019s":
                                category.setName("New Year\u2019s");
                                break;
                            case "Music":
                                category.setName("Music");
                                break;
                            case "Sadness":
                                category.setName("Sadness");
                                break;
                            case "Symbols":
                                category.setName("Symbols");
                                break;
                            case "Weird":
                                category.setName("Weird");
                                break;
                            case "Winking":
                                category.setName("Winking");
                                break;
                            case "Excited":
                                category.setName("Excited");
                                break;
                            case "Anger":
                                category.setName("Anger");
                                break;
                            case "Doubt":
                                category.setName("Doubt");
                                break;
                            case "Greeting":
                                category.setName("Greeting");
                                break;
                            case "Surprise":
                                category.setName("Surprise");
                                break;
                            case "Kissing":
                                category.setName("Kissing");
                                break;
                            case "Love":
                                category.setName("Love");
                                break;
                            case "Happy":
                                category.setName("Happy");
                                break;
                        }

                        // values must be present and be an array; otherwise getJSONArray throws
                        // and this category and every later one are dropped.
                        JSONArray valsArray = jObject.getJSONArray("values");

                        ArrayList<String> values= new ArrayList<>();
                        for(int j=0; j<valsArray.length(); j++){
                            // Entries keep the order they have in the JSON array.
                            values.add(valsArray.getString(j));
                        }

                        category.setValues(values);

                        categoryList.add(category);
                    }
                }

            }

        } catch (Exception e) {
        }
        // On success this holds one category per array element; after an exception it holds only
        // the elements parsed before it.
        return  categoryList;
    }

    /**
     * Reads the whole stream as UTF-8 and returns it, or null if reading throws; the reader, and
     * with it the stream, is closed afterwards.
     */
    public static String readStreamToString(InputStream inputStream) {
        String contents;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));

            //string builder
            StringBuilder builder = new StringBuilder();
            String aux = "";

            // readLine strips each line terminator, so lines are joined with no separator: "[\n{"
            // becomes "[{". This is harmless for whitespace between JSON tokens but joins the
            // pieces of any text that continued across lines.
            while ((aux = reader.readLine()) != null) {
                builder.append(aux);
            }

            contents = builder.toString();
        } catch (Exception e) {
            // null rather than partial text signals failure; the caller checks it with
            // TextUtils.isEmpty.
            contents = null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                // asset stream.
                reader.close();
            } catch (IOException ignored) {

            }
        }

        return contents;
    }
}
