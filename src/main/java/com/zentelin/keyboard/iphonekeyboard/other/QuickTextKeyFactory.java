/*
 * Creates quick-text (emoji) keys from add-on XML attributes and keeps one group of emoji entries
 * for each loaded key. The constructor hands fixed action strings, the XML resource and the
 * default-id string to the base factory, then loads add-ons at once. reloadKeys rebuilds keyGroups
 * from a fresh loadAddOns, and getKeyGroups triggers that lazily while the groups are empty. The
 * enabled emoji package id is stored in shared preferences, and changing it removes a stored
 * history entry and reloads. addPackage collects parallel label and package-name lists.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Factory for all quick text keys. Handles {@link QuickTextKey} instances.
 */
public class QuickTextKeyFactory extends AddOnsFactory.AddOnFactoryBase<QuickTextKey> {
    public static final String TAG = "QuickTextKeyFactory";
    /**
     * One list of EmojiEntry per QuickTextKey, in the order loadAddOns returns the keys; it is
     * only filled by reloadKeys, not by the constructor.
     */
    public final List<List<EmojiEntry>> keyGroups = new ArrayList<>();
    /**
     * labels and packageNames are parallel: index i of one belongs to index i of the other,
     * because addPackage appends to both together.
     */
    public final List<String> labels = new ArrayList<>();
    public final List<String> packageNames = new ArrayList<>();

    public QuickTextKeyFactory(Context context) {
        super(context, "ASK_QKF",
                "com.sticker.keyboard.plugin.new.KEYBOARD_EMOJI",
                "com.sticker.melons.keyboard.emoji.EMOJI_ICON",
                "QuickTextKeys", "QuickTextKey", "quick_text_",
                R.xml.quick_text_keys, R.string.settings_default_quick_text_key_id,
                true);
        loadAddOns();
    }

    @Override
    public String getEmojiNameAction() {
        return "com.sticker.melons.keyboard.emoji.EMOJI_NAME";
    }

    @Override
    public boolean acceptsSequence(CharSequence rawSequence) {
        // Every sequence is accepted, so no input is filtered here.
        return true;
    }

    @Override
    public boolean isPrefixAllowed(CharSequence prefix) {
        return true;
    }

    @Override
    public void reloadKeys() {
        // The base reload runs first, then the groups are rebuilt from the add-ons loaded now.
        super.reloadKeys();
        List<QuickTextKey> available = loadAddOns();
        // Clearing before refilling stops repeated reloads from stacking duplicate groups.
        keyGroups.clear();
        for (QuickTextKey k : available) {
            keyGroups.add(EmojiCodec.buildEmojiEntries(
                    k.getPopupKeyboardResId(),
                    k.getPopupListOutputResId(), k.getPopupListTextResId()));
        }
    }

    @Override
    public void onTextChanged(CharSequence changedSequence, boolean manualChange) {

    }

    @Override
    public void addPackage(String label, String pname) {
        // Duplicates are judged by package name only. For example, addPackage("A","p") then
        // addPackage("B","p") keeps only A, and addPackage("", "q") adds nothing.
        if (!TextUtils.isEmpty(label) && !packageNames.contains(pname)) {
            labels.add(label);
            packageNames.add(pname);
        }
    }

    @Override
    public QuickTextKey createKey(Context prefContext, Context remoteContext, CharSequence prefId, CharSequence name, CharSequence iconPack, boolean enabled, int mode, AttributeSet attrs) {
        // Attributes are read with no namespace, and 0 is the value used for an absent attribute.
        int popupKeyboardResId = attrs.getAttributeResourceValue(null, "popupKeyboard", 0);
        int popupListTextResId = attrs.getAttributeResourceValue(null, "popupListText", 0);
        int popupListOutputResId = attrs.getAttributeResourceValue(null, "popupListOutput", 0);
        int popupListIconsResId = attrs.getAttributeResourceValue(null, "popupListIcons", 0);
        int iconResId = attrs.getAttributeResourceValue(null, "keyIcon", 0);
        int keyLabelResId = attrs.getAttributeResourceValue(null, "iconPreview", 0);

        // A key needs an icon plus either a popup keyboard or both list text and list output. For
        // example, popupKeyboard 0, text 5, output 0 throws, while popupKeyboard 7 with text 0
        // passes if the icon is set. popupListIcons and iconPreview are optional.
        if ((popupKeyboardResId == 0 && (popupListTextResId == 0 || popupListOutputResId == 0)) || iconResId == 0)
            throw new RuntimeException(String.format(Locale.US, "Missing details for creating QuickTextKey! prefId %s, popupKeyboardResId: %d, popupListTextResId: %d, popupListOutputResId: %d, (iconResId: %d)",
                    prefId,
                    popupKeyboardResId,
                    popupListTextResId,
                    popupListOutputResId,
                    iconResId));
        return new QuickTextKey(prefContext, remoteContext, prefId, name, popupKeyboardResId, popupListTextResId, popupListOutputResId, popupListIconsResId, iconResId, keyLabelResId, enabled, iconPack, mode);
    }

    public List<List<EmojiEntry>> getKeyGroups() {
        // If a reload yields no keys, every call to this method reloads again.
        if (keyGroups.size() == 0) reloadKeys();
        return keyGroups;
    }

    @SuppressLint("WrongConstant")
    public Context createEmojiContext() {
        try {
            // Builds a context for the enabled emoji package and returns null if that package is
            // not installed, so callers must handle null.
            return context.createPackageContext(getEnabledEmojiId(), Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException nnfe) {
            return null;
        }
    }


    public void refresh() {
        reloadKeys();
    }

    public void setEnabledEmojiId(String newEmojiId) {
        // Passing the id that is already enabled does nothing, which avoids a needless reload; a
        // null argument throws here.
        if (!newEmojiId.equals(getEnabledEmojiId())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("quick_text_enabled_emoji_id", newEmojiId);
            editor.remove("HistoryQuickTextKey_encoded_history_key");
            // apply writes asynchronously, but the reload that follows still runs right away.
            editor.apply();

            reloadKeys();
        }

    }

    @Override
    public List<String> getPackageNames() {
        return packageNames;
    }

    @Override
    public String getEnabledEmojiId() {
        // When nothing is stored, the app's own package name is the enabled id.
        return prefs.getString(prefix + "enabled_emoji_id", context.getPackageName());
    }
}
