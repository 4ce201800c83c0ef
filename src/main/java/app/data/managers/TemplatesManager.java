/*
 * Loads template categories once, at construction, and splits them into featured ones
 * (isInstantTemplate true) and regular ones. loadTemplates prefers JSON cached in a string
 * preference. When that is null or empty, it reads the bundled asset and caches its text, so later
 * runs parse the preference instead of the asset. Parsing keeps elements in order and drops any
 * that throw JSONException. Id lookups scan one list and return the first match or null, and the
 * lazily created single instance is not synchronized.
 */
package app.data.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.models.TemplateCategory;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.CommonUtils;

public class TemplatesManager implements Logger {

    public static TemplatesManager instance;
    public ArrayList<TemplateCategory> regularTemplates, featuredTemplates;
    public Context context;

    public TemplatesManager(Context mContext) {
        // An Activity is replaced by its application context because the static instance keeps it.
        if (mContext instanceof Activity) {
            mContext = mContext.getApplicationContext();
        }
        this.context = mContext;
        regularTemplates = new ArrayList<>();
        featuredTemplates = new ArrayList<>();
        isTemplateDirEmpty();
        ArrayList<TemplateCategory> cats = loadTemplates();
        // Each category lands in exactly one list, and input order is kept within each.
        for(TemplateCategory cat: cats){
            if (cat.isInstantTemplate()) {
                featuredTemplates.add(cat);
            }else {
                regularTemplates.add(cat);
            }
        }
    }

    public static TemplatesManager getInstance(Context context) {
        // Once created, the instance is returned and the new context is ignored.
        if (instance != null) {
            return instance;
        }
        instance = new TemplatesManager(context);
        return instance;
    }

    public final ArrayList<TemplateCategory> parseTemplates(JSONArray array) {
        ArrayList<TemplateCategory> templates = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TemplateCategory cat = TemplateCategory.fromJson(array.getJSONObject(i));
                templates.add(cat);
            }catch (JSONException e){
            }
        }
        return templates;
    }

    public TemplateCategory getFeaturedTemplateById(long id) {
        // Searches only featured templates, so a regular category with the same id yields null
        // here.
        for(TemplateCategory template : featuredTemplates) {
            if (template.getCategoryId() == id) {
                return template;
            }
        }
        return null;
    }

    public ArrayList<TemplateCategory> getRegularTemplates() {
        return regularTemplates;
    }

    public TemplateCategory getRegularTemplateById(long id) {
        // Searches only regular templates, so a featured category with this id yields null.
        for(TemplateCategory template : regularTemplates) {
            if (template.getCategoryId() == id) {
                return template;
            }
        }
        return null;
    }

    public final ArrayList<TemplateCategory> loadTemplates() {
        String templatesJson = CommonUtils.getStringPref(this.context, TemplatePrefKeys.TEMPLATES_PREFS_KEY, null);
        // Once cached, changes to the bundled asset are not seen until the preference is cleared
        // or emptied.
        if (TextUtils.isEmpty(templatesJson)) {
            templatesJson = CommonUtils.readAssetAsString(this.context, "custom_sticker/editor" + File.separator + "templates" + File.separator + "configuration.json");
            CommonUtils.putStringPref(this.context, TemplatePrefKeys.TEMPLATES_PREFS_KEY, templatesJson);
        }

        try {
            // Invalid JSON, cached or from the asset, yields an empty list. The bad text stays in
            // the preference, so later loads fail the same way.
            JSONArray array = new JSONArray(templatesJson);
            return parseTemplates(array);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public boolean isTemplateDirEmpty() {
        File templatesDir = AppFileSystem.getTemplatesDir();
        String[] childrens = templatesDir.list();
        // File.list returns null when the path is not a directory or an I/O error occurs, and that
        // case also counts as empty.
        return childrens == null || childrens.length == 0;
    }

    @Override
    public void log(String msg) {
        CommonUtils.logEvent(getClass().getSimpleName(), msg);
    }

    @Override
    public void logWarning(String errorMsg) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), errorMsg);
    }

    @Override
    public void logError(String msg) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), msg);
    }

    public static class TemplatePrefKeys {
        public static final String TEMPLATES_PREFS_KEY = "TEMPLATE_CATEGORIES_JSON_SHARED_PREFS";
    }

}
