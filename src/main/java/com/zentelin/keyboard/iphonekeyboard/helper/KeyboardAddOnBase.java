/*
 * Holds an add-on's identity and descriptive fields together with two contexts, the app's own and
 * the add-on's package. getPackageName prefers an explicitly set packageName over the package
 * context's name. getAttrTransform uses both contexts to translate each attribute id, by name,
 * from the app's resources to the package's. It passes ids through untouched when the add-on lives
 * in the app itself or a context is missing.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.listener.AddOnInfo;

/**
 * An add-on (keyboard theme or quick text key) declared in this app's XML or in a plugin package.
 * Its resources are read through the package context; its attribute ids are mapped to the
 * plugin's own ids by getAttrTransform.
 */
public abstract class KeyboardAddOnBase {
    public final Context askContext;
    public final Context packageContext;
    public CharSequence id;
    public CharSequence name;
    public final CharSequence descriptionText;
    public final boolean hidden;
    public final int sortIndex;
    /** The owner of an add-on kept as files (an sd-card theme); otherwise the package context's. */
    public String packageName;

    protected KeyboardAddOnBase() {
        // With both contexts null, getAttrTransform returns its input and getPackageName returns
        // null until packageName is set.
        this(null, null, "", "", "", false, 0);
    }

    protected KeyboardAddOnBase(Context askContext, Context packageContext, CharSequence id, CharSequence name,
                                CharSequence description, boolean hidden, int sortIndex) {
        this.askContext = askContext;
        this.packageContext = packageContext;
        this.id = id;
        this.name = name;
        this.descriptionText = description;
        this.hidden = hidden;
        this.sortIndex = sortIndex;
    }

    public CharSequence getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getDescription() {
        return descriptionText;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public Context getPackageContext() {
        return packageContext;
    }

    public String getPackageName() {
        if (packageName != null) {
            return packageName;
        }
        // Used only when no packageName was set; null when there is no package context either.
        return packageContext == null ? null : packageContext.getPackageName();
    }

    /**
     * Maps attribute ids of this app to the same-named attributes of the add-on's package. Ids of
     * this app's own add-ons are returned as they are; an attribute the plugin lacks maps to 0.
     */
    public AddOnInfo.IntArrayTransform getAttrTransform() {
        return new AddOnInfo.IntArrayTransform() {
            @Override
            public int[] transform(int[] initialCodes) {
                // The same array is handed back, not a copy, so a caller that changes the result
                // changes its input.
                if (askContext == null || packageContext == null
                        || askContext.getPackageName().equals(packageContext.getPackageName())) {
                    return initialCodes;
                }
                int[] mapped = new int[initialCodes.length];
                for (int i = 0; i < initialCodes.length; i++) {
                    try {
                        // Each id is resolved to its entry name in the app, then that name is
                        // looked up as an attr in the add-on's package, using getPackageName and
                        // so the packageName override when set.
                        String attrName = askContext.getResources().getResourceEntryName(initialCodes[i]);
                        mapped[i] = packageContext.getResources().getIdentifier(attrName, "attr", getPackageName());
                    } catch (android.content.res.Resources.NotFoundException e) {
                        // An id the app itself cannot name keeps its original value rather than
                        // becoming 0.
                        mapped[i] = initialCodes[i];
                    }
                }
                return mapped;
            }
        };
    }
}
