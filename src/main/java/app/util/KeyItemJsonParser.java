/*
 * Parses a JSON array of objects into ThemeData items appended to the caller's list; each item
 * keeps its object's full JSON text plus the h and w fields.
 */
package app.util;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zentelin.keyboard.iphonekeyboard.models.ThemeData;

public class KeyItemJsonParser
{

    /**
     * Null or empty text adds nothing, and optInt turns a missing h or w into 0. A JSONException,
     * for example from a non-object element, stops the loop, but items already appended stay, so
     * the list can end up partly filled.
     */
    public static void parseItems(List<ThemeData> list, String jsonStr)
    {
        try
        {
            if (!TextUtils.isEmpty( jsonStr))
            {
                JSONArray jsonArray = new JSONArray( jsonStr);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jbs = jsonArray.getJSONObject(i);
                    ThemeData item = new ThemeData();
                    item.setJson(jbs.toString());
                    item.setHeight(jbs.optInt("h"));
                    item.setWidth(jbs.optInt("w"));
                    list.add( item);
                }
            }
        }
        catch (JSONException e)
        {
        }
    }
}
