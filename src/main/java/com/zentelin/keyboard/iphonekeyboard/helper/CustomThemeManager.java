/*
 * Keeps a list of custom theme slots stored in the default shared preferences as one
 * Base64-serialized LinkedList, plus the selected slot's index under a second preference key. One
 * process-wide instance is created by initialize and fetched by getInstance, and each throws
 * IllegalStateException when called in the wrong order. The constructor reads the saved index
 * first and then loads the slots, giving each one a description whose preview file is built from
 * /themes/custom/<index>/preview.jpg. The getters read fields of the current slot and fall back to
 * fixed defaults when the index is out of range. Every change to the list rewrites the whole
 * serialized list, and notifyListeners pushes a fresh description list to each registered
 * listener.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.util.Base64Serializer;
import app.util.ThemeColors;
import app.util.ViewSnapshotStore;
import storage.ThemeManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomSlot;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomInstalledThemeDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Manages the custom theme slots and provides easy access to the current slot.
 */
public class CustomThemeManager {

    /**
     * Set only by initialize. Because the field is public, code that reads it directly skips the
     * null check that getInstance performs.
     */
    public static CustomThemeManager instance;

    public Context context;
    public List<IPhoneCustomSlot> slots;
    public Set<ThemeChangeListener> listeners = new HashSet<>();
    /**
     * -1 means the index has not been read yet. The constructor replaces it with the stored value
     * (default 0), which may point past the end of the slot list, so the getters compare it
     * against slots.size().
     */
    public int currentIndex = -1;

    public static final String PREVIEW_FILE = "/preview.jpg";
    public static final String CUSTOM_IMAGE_FILE = "/custom_theme_image.png";
    public static final String CUSTOM_THEME_DIR = "/themes/custom/";

    public interface ThemeChangeListener {
        void onThemesChanged(List<IPhoneInstalledThemeDescription> list);
    }

    /**
     * A second call throws, so the context and slot list held by the first instance are never
     * replaced.
     */
    public static void initialize(Context context) {
        if (instance != null)
            throw new IllegalStateException();
        instance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (instance == null)
            throw new IllegalStateException();
        return instance;
    }

    /**
     * readCurrentIndex runs before loadSlots, so currentIndex can exceed the list length, for
     * example stored index 2 with nothing saved yet gives an empty list.
     */
    public CustomThemeManager(Context context) {
        this.context = context;
        currentIndex = readCurrentIndex();

        loadSlots();
    }

    /** Opens a new slot at the end for a new theme, blank (listed as one to edit) until it is saved. */
    public void clearSlotState() {
        addSlot();
    }

    /**
     * Preferences are re-read only while currentIndex is still -1. resolveIndex returns its
     * argument unchanged, so the result is the raw index with no range check.
     */
    public int getCurrentIndex() {
        if (currentIndex == -1)
            currentIndex = readCurrentIndex();
        return resolveIndex(currentIndex);
    }

    public final int readCurrentIndex() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                context.getResources().getString(R.string.pref_custom_keyboard_current), 0);
    }

    /**
     * Each getter from here on reads a field of the current slot. When currentIndex is outside
     * 0..size-1 it returns a fixed default: 0 for most fields, 1 for the two label colour indexes,
     * and MIRROR for the tile mode.
     */
    public int getBackgroundIndex() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).indexBackground;
        return 0;
    }

    public IPhoneCustomSlot getCurrentSlot() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex);
        return null;
    }

    public int getFuncKeyLabelColorIndex() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).indexFuncKeyLabelColor;
        return 1;
    }

    public int getKeyColorIndex() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).indexKeyColor;
        return 0;
    }

    public int getKeyLabelColorIndex() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).indexKeyLabelColor;
        return 1;
    }

    public int getKeyShapeIndex() {
        if(currentIndex >= 0 && currentIndex < slots.size()) {
            // A negative stored shape index is clamped to 0, so -1 becomes 0.
            if (slots.get(currentIndex).indexKeyShape >= 0)
                return slots.get(currentIndex).indexKeyShape;
            else return 0;
        }
        return 0;
    }

    public int getTopTransparency() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).top_transparancy;
        return 0;
    }
    public int getTransparency() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).transparency;
        return 0;
    }
    public int getLedEffectType() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).led_effect_type;
        return 0;
    }
    public int getLedEffectSpeed() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).led_effect_speed;
        return 0;
    }
    public int getLedEffectAngle() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).led_effect_angle;
        return 0;
    }
    public Shader.TileMode getLedEffectMode() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).led_effect_mode;
        return Shader.TileMode.MIRROR;
    }
    public int getLedEffectColorRange() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).led_effect_color_range;
        return 0;
    }


    public final int resolveIndex(int index) {
        return index;
    }

    public IPhoneCustomSlot getSlot(int index) {
        int resolvedIndex = resolveIndex(index);
        if(resolvedIndex >= 0 && resolvedIndex < slots.size())
            return slots.get(resolvedIndex);
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * getInstalledDescriptions is called once per listener, so each listener receives a separately
     * built list.
     */
    public void notifyListeners() {
        for (ThemeChangeListener hl : listeners) {
            hl.onThemesChanged(getInstalledDescriptions());
        }
    }

    public void removeListener(ThemeChangeListener hl) {
        listeners.remove(hl);
    }

    /**
     * The index must be in range or slots.get throws. The slot object stays in the list after
     * removeTheme, so the positions of later slots, and the preview paths derived from them, do
     * not shift.
     */
    public void deleteSlot(int index) {
        int resolvedIndex = resolveIndex(index);
        AddOnsFactory<KeyboardThemeAddOn> themeFactory = ThemeManager.themeFactory;
        if (themeFactory != null) {
            themeFactory.removeAddOn(slots.get(resolvedIndex).description.simple_id);
        }
        slots.get(resolvedIndex).removeTheme();
        saveSlots();

        boolean allDeleted = true;
        for (IPhoneCustomSlot slot : slots) {
            if (!slot.isDeleted()) {
                allDeleted = false;
                break;
            }
        }
    }

    public final void saveSlots() {
        if(slots!=null) {
            // A LinkedList copy is stored because readSlots accepts only a deserialized LinkedList
            // and discards anything else. A null list writes nothing.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getResources().getString(R.string.pref_custom_keyboard_slots), Base64Serializer.serialize(new LinkedList<IPhoneCustomSlot>(slots))).apply();
        }
    }

    /**
     * The passed slot replaces the one at the index and carries cts. The list is persisted,
     * rootView is snapshotted to that slot's preview path, and the slot becomes current in memory
     * only, without saveCurrentIndex. The description is rebuilt last so that it points at the
     * freshly written preview.
     */
    public void applyTheme(int index, IPhoneCustomSlot description, View rootView, IPhoneCustomThemeScheme cts) {
        int resolvedIndex = resolveIndex(index);
        description.cts = cts;
        slots.set(resolvedIndex, description);
        saveSlots();
        ViewSnapshotStore.saveViewSnapshot(context, rootView, getPreviewPathFor(resolvedIndex));
        currentIndex = resolvedIndex;
        description.description = createDescription(resolvedIndex);
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index falls back to 0, so index 5 with 3 slots selects slot 0. The
        // result is written both to the field and to preferences.
        if(index < 0 || index >= slots.size())
            index = 0;
        index = resolveIndex(index);
        currentIndex = index;
        saveCurrentIndex(index);
    }

    public final void saveCurrentIndex(int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getResources().getString(R.string.pref_custom_keyboard_current), index).apply();
    }

    public void addListener(ThemeChangeListener hl) {
        listeners.add(hl);
    }

    /**
     * Appends a blank slot without creating a description, unlike ensureSlots and loadSlots, then
     * persists. It returns 0 whatever position the new slot takes.
     */
    public int addSlot() {
        slots.add(new IPhoneCustomSlot());
        saveSlots();
        return 0;
    }

    /**
     * Appends maxIndex - index slots, so (2, 5) adds three. Each description uses slots.size()
     * before that slot's add, which is the new slot's own position. When index >= maxIndex nothing
     * is added, but the list is still saved.
     */
    public void ensureSlots(int index, int maxIndex) {
        for (int i = index; i < maxIndex; i++) {
            IPhoneCustomSlot slot = new IPhoneCustomSlot();
            slot.description = createDescription(slots.size());
            slots.add(slots.size(), slot);
        }
        saveSlots();
    }

    /**
     * The preview URI follows the index given. The display name comes from one string resource, so
     * every slot gets the same name.
     */
    public final IPhoneInstalledThemeDescription createDescription(int index) {
        File themeFile = ViewSnapshotStore.getThemeFile(context, getPreviewPathFor(index));
        Log.d("TAG", "file is oke, adding to installed theme");
        return new IPhoneCustomInstalledThemeDescription(
                Uri.fromFile(themeFile),
                context.getString(R.string.custom_theme_name), index);
    }

    public String getCurrentBackgroundPath() {
        return getBackgroundPath(currentIndex);
    }
    public String getBackgroundPath(int index) {
        StringBuilder builder = new StringBuilder();
        // A non-empty gif_bg_path wins; otherwise index 2 gives
        // /themes/custom/2/custom_theme_image.png. With a null or empty list the default path is
        // returned. Otherwise the index is not range-checked, and gif_bg_path must be non-null for
        // equals.
        if (slots != null && slots.size() >= 1 && !slots.get(index).gif_bg_path.equals("")) {
            builder.append(slots.get(index).gif_bg_path);
        } else {
            builder.append(CUSTOM_THEME_DIR);
            builder.append(index);
            builder.append(CUSTOM_IMAGE_FILE);
        }
        return builder.toString();
    }

    /**
     * Returns a path with "/" in front.
     */
    public String getPreviewPath() {
        return getPreviewPathFor(currentIndex);
    }
    public String getPreviewPathFor(int index) {
        // Index 3 gives "/themes/custom/3/preview.jpg".
        return CUSTOM_THEME_DIR + index + PREVIEW_FILE;
    }

    public List<IPhoneCustomSlot> loadSlots() {
        // Reads only on the first call, and later calls return the same list. Descriptions are
        // rebuilt from list positions rather than taken from the stored data.
        if (slots == null) {
            slots = readSlots();
            for (int i = 0; i < slots.size(); i++) {
                slots.get(i).description = createDescription(i);
            }
        }
        return slots;
    }

    public final List<IPhoneCustomSlot> readSlots() {
        // A missing preference gives an empty ArrayList, and so does a deserialized object that is
        // not a LinkedList.
        String slotsString = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.pref_custom_keyboard_slots), null);
        List<IPhoneCustomSlot> loadedSlots = new ArrayList<IPhoneCustomSlot>();
        if (slotsString == null)
            return loadedSlots;
        Object obj = Base64Serializer.deserialize(slotsString);
        if (obj instanceof LinkedList)
            loadedSlots = (LinkedList<IPhoneCustomSlot>) obj;
        return loadedSlots;
    }

    /**
     * Yields one entry per slot in list order, including slots kept in the list by deleteSlot.
     */
    public List<IPhoneInstalledThemeDescription> getInstalledDescriptions() {
        List<IPhoneInstalledThemeDescription> result = new ArrayList<IPhoneInstalledThemeDescription>();
        for (IPhoneCustomSlot slot : slots) {
            result.add(slot.description);
        }
        return result;
    }

    public int getLastIndex() {
        // Returns -1 when there are no slots.
        return slots.size() - 1;
    }

    /**
     * In range, this returns the slot's own list object, so changes made by the caller alter the
     * slot. Out of range, it falls back to ThemeColors.defaultColors.
     */
    public ArrayList<Integer> getColors() {
        if(currentIndex >= 0 && currentIndex < slots.size())
            return slots.get(currentIndex).al_rbg_colors;
        return ThemeColors.defaultColors(context);
    }
}
