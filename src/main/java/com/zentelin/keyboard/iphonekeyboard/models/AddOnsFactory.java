/*
 * Builds the add-ons of one kind, through the subclass's createAddOn, from the built-in XML
 * resource and, when readExternalPacks is set, from each plugin package's receiver meta-data XML.
 * loadAddOns clears both collections, parses every XML, then sorts by index. getAllAddOns and
 * loadAddOn load lazily when the list is empty. The one enabled id is kept in the default
 * preferences under prefix + "enabled_id", falls back to themeName, and is resolved by
 * currentAddOn.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardAddOnBase;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads add-ons of one kind from this app's built-in XML and from plugin packages whose receivers
 * answer the factory's action and carry its meta-data XML. The XML holds a root node with one
 * add-on node per add-on, with the attributes id, nameResId, description and index plus the
 * kind's own attributes. One add-on id is enabled at a time; it is kept in the preferences.
 */
public abstract class AddOnsFactory<E extends KeyboardAddOnBase> {
    public final Context context;
    public final SharedPreferences prefs;
    public final String logTag;
    public final String receiverAction;
    public final String receiverMetaData;
    public final String rootNodeTag;
    public final String addOnNodeTag;
    public final String prefix;
    public final String keyPrefix;
    /**
     * A value of 0 means no built-in add-ons: addFromXml returns at once on 0.
     */
    public final int buildInAddOnsResId;
    /** Id of the default add-on. */
    public final CharSequence themeName;
    public final boolean readExternalPacks;
    /**
     * Ordered by sort index after loadAddOns; addOnsById maps each id String to the same objects.
     */
    public final List<E> addOns = new ArrayList<>();
    public final Map<CharSequence, E> addOnsById = new HashMap<>();

    protected AddOnsFactory(Context context, String logTag, String receiverAction, String receiverMetaData,
                            String rootNodeTag, String addOnNodeTag, String prefix, int buildInAddOnsResId,
                            int defaultAddOnStringId, boolean readExternalPacks) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.logTag = logTag;
        this.receiverAction = receiverAction;
        this.receiverMetaData = receiverMetaData;
        this.rootNodeTag = rootNodeTag;
        this.addOnNodeTag = addOnNodeTag;
        this.prefix = prefix;
        this.keyPrefix = prefix;
        this.buildInAddOnsResId = buildInAddOnsResId;
        // The string is resolved once, here, and used as both the fallback enabled id and the
        // default add-on id.
        this.themeName = context.getString(defaultAddOnStringId);
        this.readExternalPacks = readExternalPacks;
    }

    /** Tells each factory of an installed, changed or removed package; one it concerns reloads. */
    public static void handlePackageChanged(Intent intent, Context context, AddOnsFactory<?>... factories) {
        // Null factories are skipped. In this class refreshView also just calls loadAddOns, so
        // both branches reload unless a subclass overrides refreshView or onPackageChanged.
        for (AddOnsFactory<?> factory : factories) {
            if (factory == null) {
                continue;
            }
            if (factory.onPackageChanged(intent)) {
                factory.refreshView();
            } else {
                factory.loadAddOns();
            }
        }
    }

    /**
     * Called once per add-on node with this.context as askContext and the context of the package
     * holding the XML as pluginContext; returning null skips that node.
     */
    public abstract E createAddOn(Context askContext, Context pluginContext, CharSequence prefId, CharSequence name,
                                  CharSequence description, boolean hidden, int sortIndex, AttributeSet attrs);

    /** Reads every add-on again, built-in ones first, ordered by their index. */
    public synchronized List<E> loadAddOns() {
        // Clearing first means a reload never duplicates entries, and add-ons of an uninstalled
        // plugin disappear.
        addOns.clear();
        addOnsById.clear();
        addFromXml(context, buildInAddOnsResId);
        if (readExternalPacks) {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed so that activityInfo.metaData is filled; without it every
            // receiver would be skipped below.
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(receiverAction), PackageManager.GET_META_DATA);
            for (ResolveInfo receiver : receivers) {
                ActivityInfo info = receiver.activityInfo;
                // This app's own receivers are skipped because its add-ons already came from the
                // built-in XML; a receiver without meta-data has no XML to read.
                if (info == null || info.metaData == null || info.packageName.equals(context.getPackageName())) {
                    continue;
                }
                try {
                    // The plugin context is used here only to read the plugin's resources, its XML
                    // and its strings.
                    Context pluginContext = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    // addPackage is told of the plugin before its XML is parsed, so it is called
                    // even when that XML later fails to load.
                    addPackage(String.valueOf(info.applicationInfo.loadLabel(pm)), info.packageName);
                    // getInt returns 0 when the meta-data has no value under receiverMetaData, and
                    // addFromXml treats 0 as no XML.
                    addFromXml(pluginContext, info.metaData.getInt(receiverMetaData));
                } catch (PackageManager.NameNotFoundException e) {
                    DebugLog.log(logTag, "Plugin package is gone: " + info.packageName);
                }
            }
        }
        // Collections.sort is stable, so add-ons with equal indexes keep their load order, with
        // built-ins ahead of plugins; for example indexes 2, 0, 2 become 0, 2, 2 with the two 2s
        // in their original order.
        Collections.sort(addOns, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                return Integer.compare(a.getSortIndex(), b.getSortIndex());
            }
        });
        // A copy is returned, whereas getAllAddOns hands out the live list.
        return new ArrayList<>(addOns);
    }

    private void addFromXml(Context pluginContext, int xmlResId) {
        if (xmlResId == 0) {
            return;
        }
        // try-with-resources closes the parser even when parsing throws.
        try (XmlResourceParser parser = pluginContext.getResources().getXml(xmlResId)) {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags named addOnNodeTag are read; the root node and any other tags
                // are passed over, and nesting is not checked.
                if (event != XmlPullParser.START_TAG || !addOnNodeTag.equals(parser.getName())) {
                    continue;
                }
                AttributeSet attrs = Xml.asAttributeSet(parser);
                String id = attrs.getAttributeValue(null, "id");
                // A reference such as "@string/x" is resolved through pluginContext, so the name
                // comes from the plugin's own resources. A plain text value gives 0 here and is
                // then used as the name as written, for example nameResId="Classic" gives the name
                // "Classic".
                int nameResId = attrs.getAttributeResourceValue(null, "nameResId", 0);
                CharSequence name = nameResId != 0 ? pluginContext.getText(nameResId) : attrs.getAttributeValue(null, "nameResId");
                String description = attrs.getAttributeValue(null, "description");
                // A node without an index attribute gets 0.
                int index = attrs.getAttributeIntValue(null, "index", 0);
                // Nodes without an id are skipped, after their other attributes have been read.
                if (id == null) {
                    continue;
                }
                // hidden is always false here, and a missing description becomes an empty string.
                E addOn = createAddOn(context, pluginContext, id, name, description == null ? "" : description, false, index, attrs);
                if (addOn != null) {
                    addOns.add(addOn);
                    // A second add-on with the same id replaces the first in addOnsById, while
                    // addOns keeps both.
                    addOnsById.put(id, addOn);
                }
            }
        } catch (Exception e) {
            DebugLog.log(logTag, "Can not read add-ons XML of " + pluginContext.getPackageName() + ": " + e);
        }
    }

    /** Hook told of each plugin package found, with its label. */
    public void addPackage(String label, String packageName) {
    }

    public List<E> getAllAddOns() {
        // An empty list triggers a full load, so a factory that finds no add-ons loads again on
        // every call.
        if (addOns.isEmpty()) {
            loadAddOns();
        }
        return addOns;
    }

    /** Returns the add-on with this id, or null when none has it. */
    public E loadAddOn(CharSequence id) {
        getAllAddOns();
        // The map's keys are Strings taken from the XML, so the id is looked up as a String;
        // another CharSequence type would not be equal to them.
        return id == null ? null : addOnsById.get(id.toString());
    }

    public void removeAddOn(CharSequence id) {
        // The add-on is dropped from both collections only until the next loadAddOns reads it
        // again.
        E addOn = addOnsById.remove(id.toString());
        if (addOn != null) {
            addOns.remove(addOn);
        }
    }

    public String getEnabledId() {
        // For a prefix "theme_" the key is "theme_enabled_id"; while that key is unset, the
        // default id themeName is returned.
        return prefs.getString(prefix + "enabled_id", themeName.toString());
    }

    public List<CharSequence> getEnabledAddOnIds() {
        List<CharSequence> ids = new ArrayList<>();
        // The list always holds exactly one id, because only one add-on is enabled at a time.
        ids.add(getEnabledId());
        return ids;
    }

    /** Enabling makes the add-on the only enabled one; disabling the enabled one goes back to the default. */
    public void setAddOnEnabled(CharSequence id, boolean enabled) {
        if (enabled) {
            prefs.edit().putString(prefix + "enabled_id", id.toString()).apply();
        } else if (id.toString().equals(getEnabledId())) {
            prefs.edit().remove(prefix + "enabled_id").apply();
        }
    }

    /** The enabled add-on; the default one when the enabled id is gone, else the first add-on. */
    public E currentAddOn() {
        // The result is null only when no add-ons are loaded at all.
        E addOn = loadAddOn(getEnabledId());
        if (addOn == null) {
            addOn = loadAddOn(themeName);
        }
        if (addOn == null && !addOns.isEmpty()) {
            addOn = addOns.get(0);
        }
        return addOn;
    }

    public void refreshView() {
        loadAddOns();
    }

    public void onFirstCreate(String packageName) {
        loadAddOns();
    }

    public void onLayoutChanged(String packageName) {
        loadAddOns();
    }

    /** Whether the package change concerns the add-on in use. */
    public boolean onPackageChanged(Intent packageIntent) {
        // The base answers false, so handlePackageChanged takes its loadAddOns branch for this
        // factory.
        return false;
    }

    /**
     * Base of the concrete factories, with the hooks of the quick text keys: a plugin's label and
     * package are handed to addPackage, and keys are built by createKey.
     */
    public abstract static class AddOnFactoryBase<E extends KeyboardAddOnBase> extends AddOnsFactory<E> {
        public AddOnFactoryBase(Context context, String logTag, String receiverAction, String receiverMetaData,
                                String rootNodeTag, String addOnNodeTag, String prefix, int buildInAddOnsResId,
                                int defaultAddOnStringId, boolean readExternalPacks) {
            super(context, logTag, receiverAction, receiverMetaData, rootNodeTag, addOnNodeTag, prefix,
                    buildInAddOnsResId, defaultAddOnStringId, readExternalPacks);
        }

        @Override
        public E createAddOn(Context askContext, Context pluginContext, CharSequence prefId, CharSequence name,
                             CharSequence description, boolean hidden, int sortIndex, AttributeSet attrs) {
            // The arguments are passed on by position, so description arrives as iconPack, hidden
            // as enabled and sortIndex as mode.
            return createKey(askContext, pluginContext, prefId, name, description, hidden, sortIndex, attrs);
        }

        public E createKey(Context prefContext, Context remoteContext, CharSequence prefId, CharSequence name,
                           CharSequence iconPack, boolean enabled, int mode, AttributeSet attrs) {
            // With this default createKey, every add-on node throws. addFromXml catches the
            // exception and stops reading that XML, so no add-ons of the kind load unless a
            // subclass overrides createKey.
            throw new UnsupportedOperationException(logTag + " does not create keys");
        }

        public String getEmojiNameAction() {
            return receiverAction;
        }

        public boolean acceptsSequence(CharSequence rawSequence) {
            return false;
        }

        public boolean isPrefixAllowed(CharSequence prefix) {
            return false;
        }

        /** Drops the loaded add-ons, so the next read loads them again. */
        public void reloadKeys() {
            // Nothing is read here; the next getAllAddOns or loadAddOn finds the list empty and
            // loads everything again.
            addOns.clear();
            addOnsById.clear();
        }

        public void onTextChanged(CharSequence changedSequence, boolean manualChange) {
        }

        public List<String> getPackageNames() {
            // Returns the distinct package names of the add-ons, in add-on order.
            List<String> names = new ArrayList<>();
            for (E addOn : getAllAddOns()) {
                if (!names.contains(addOn.getPackageName())) {
                    names.add(addOn.getPackageName());
                }
            }
            return names;
        }

        public String getEnabledEmojiId() {
            return getEnabledId();
        }
    }
}
