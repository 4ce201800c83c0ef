/*
 * Keeps the keyboard theme add-ons and the set of enabled theme ids, both loaded from a theme
 * factory that the constructor creates and stores statically. init creates one shared instance and
 * getInstance returns it, throwing until init has run. Callers change the in-memory list by
 * removing a theme object, removing one by id, or refilling an entry from the current custom slot.
 * Removing by id and refilling also change which add-on the factory marks as enabled. Registered
 * listeners hear of changes only when notifyListeners is called.
 */
package storage;

import android.content.Context;
import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerCategory;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.adapters.ThemeListAdapter2;
import events.ListenerCollection;
import events.ListenerList;

public class ThemeManager {

    /**
     * Static, so constructing another ThemeManager replaces the factory that every instance uses.
     */
    public static AddOnsFactory<KeyboardThemeAddOn> themeFactory;
    public Context context;
    public List<KeyboardThemeAddOn> themes;
    public static ThemeManager instance;
    /**
     * Ids of enabled add-ons. reloadThemes refills it from the factory; removeThemeById and
     * replaceTheme reset it to a single id.
     */
    public final Set<CharSequence> themeIds = new HashSet<CharSequence>();
    public final ListenerCollection<ThemeListener> listeners
            = new ListenerList<ThemeListener>();

    public ThemeManager(Context context) {
        this.context = context;
        themeFactory = createThemeFactory();
        reloadThemes();
    }

    /**
     * Throws IllegalStateException until init(Context) has created the instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls ignore the context they are given.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    /**
     * Scans in list order and returns the description of the first theme whose simple_id equals
     * simpleId. Themes without a description are skipped, and the method returns null when nothing
     * matches.
     */
    public IPhoneInstalledThemeDescription findDescriptionBySimpleId(String simpleId) {
        List<KeyboardThemeAddOn> themes = this.themes;
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).themeDescription != null && themes.get(i).themeDescription.simple_id.equals(simpleId)) {
                return themes.get(i).themeDescription;
            }
        }
        return null;
    }

    public AddOnsFactory<KeyboardThemeAddOn> createThemeFactory() {
        return MyKeyboardApplication.getKeyboardThemeFactory(context);
    }

    /**
     * Clearing first drops ids from an earlier load. themes then holds the list returned by
     * getAllAddOns.
     */
    public final void reloadThemes() {
        this.themeIds.clear();
        this.themeIds.addAll(themeFactory.getEnabledAddOnIds());
        this.themes = themeFactory.getAllAddOns();
    }

    /**
     * Listeners are told only when this is called, so code that edits themes must call it after
     * the change.
     */
    public void notifyListeners() {
        for (ThemeListener listener : listeners) {
            listener.onThemesChanged();
        }
    }

    public void removeListener(ThemeListener listener) {
        // Walks with the iterator so that entries can be removed during the walk. Every entry that
        // is the same object as listener is removed.
        Iterator<ThemeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (listener == iterator.next()) {
                try {
                    iterator.remove();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * Finds the first theme whose id is the same object as theme.id (==). It then removes the
     * given theme from the theme list and from the category's stickers. If the category is left
     * empty it is dropped from the adapter, and the adapter redraws. The break stops after this
     * first match.
     */
    public void removeTheme(KeyboardThemeAddOn theme, ThemeListAdapter2 adapter, StickerCategory category) {

        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).id == theme.id) {

                themes.remove(theme);

                category.stickers.remove(theme);
                if (category.stickers.size() == 0) {
                    adapter.categories.remove(category);
                }

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes the first theme whose id equals id; TextUtils.equals also treats two nulls as equal.
     * The enabled set then holds only the first remaining theme's id, and the factory marks that
     * theme enabled. If the list becomes empty, the set stays empty.
     */
    public void removeThemeById(String id) {
        for (int i = 0; i < themes.size(); i++) {
            if (TextUtils.equals(themes.get(i).id, id)) {
                themes.remove(i);

                themeIds.clear();
                if (!themes.isEmpty()) {
                    themeIds.add(themes.get(0).getId());
                    themeFactory.setAddOnEnabled(themes.get(0).getId(), true);
                }
                break;
            }
        }
    }

    /**
     * For every theme that has params and whose simple_id matches, builds a theme from the current
     * custom slot's description and writes it into that entry. The enabled set is reset to the
     * slot's id whether or not re-keying happened. Example: an entry stored under id A that
     * matches simpleId B ends up stored under B, carrying the slot's description and params.
     */
    public void replaceTheme(String simpleId) {

        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).params != null && themes.get(i).themeDescription.simple_id.equals(simpleId)) {

                IPhoneInstalledThemeDescription addOnDescription
                        = CustomThemeManager.getInstance().getCurrentSlot().getDescription();

                KeyboardTheme addOn
                        = new KeyboardThemeProvider(context).getCurrentTheme(addOnDescription);

                // Re-keys the factory map only when the old id is present. The old key is removed
                // before the put, so the theme is never held under both ids.
                if (themeFactory.addOnsById.containsKey(themes.get(i).id)) {
                    themeFactory.addOnsById.remove(themes.get(i).id);

                    themes.get(i).themeDescription = addOnDescription;
                    themes.get(i).params = addOn;
                    themes.get(i).id = simpleId;

                    themeFactory.addOnsById.put(simpleId, themes.get(i));
                }

                themeIds.clear();
                themeIds.add(addOnDescription.simple_id);
                themeFactory.setAddOnEnabled(addOnDescription.simple_id, true);
            }
        }
    }

    public interface ThemeListener {
        void onThemesChanged();
    }

}
