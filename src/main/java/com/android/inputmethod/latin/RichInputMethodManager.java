/*
 * Answers questions about input methods from the system's input method manager: which entry is
 * this keyboard's, which subtype is in use, whether a voice input method is enabled and whether
 * switching is possible. The single instance must get init before any other call, since the
 * manager and context it reads stay null until then. Both getCurrentSubtype and the
 * multiple-keyboards check find this keyboard's entry by matching the package name against the
 * installed list.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;

import java.util.List;
import java.util.Locale;

/**
 * The system's input method manager as this keyboard sees it: its own entry, the subtype in use
 * and whether the user can switch to another keyboard or language.
 */
public final class RichInputMethodManager {
    /**
     * Created at class load, but its fields stay null until init runs.
     */
    private static final RichInputMethodManager sInstance = new RichInputMethodManager();

    private Context mContext;
    private InputMethodManager mImm;

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        // The application context is stored, so the long-lived instance holds that context and not
        // the one passed in.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public InputMethodManager getInputMethodManager() {
        return mImm;
    }

    /** This keyboard's entry among the installed input methods, or null while it has none. */
    public InputMethodInfo getInputMethodInfoOfThisIme() {
        // Returns the first installed entry whose package equals this app's package.
        for (final InputMethodInfo imi : mImm.getInputMethodList()) {
            if (imi.getPackageName().equals(mContext.getPackageName())) {
                return imi;
            }
        }
        return null;
    }

    /**
     * The subtype the system reports for this keyboard, else the first subtype the keyboard
     * declares, else English with QWERTY.
     */
    public RichInputMethodSubtype getCurrentSubtype() {
        final InputMethodInfo imi = getInputMethodInfoOfThisIme();
        InputMethodSubtype subtype = mImm.getCurrentInputMethodSubtype();
        // A reported subtype that this keyboard does not declare, such as another keyboard's, is
        // replaced by this keyboard's first subtype. This happens only when the keyboard declares
        // at least one subtype.
        if (imi != null && (subtype == null || !hasSubtype(imi, subtype)) && imi.getSubtypeCount() > 0) {
            subtype = imi.getSubtypeAt(0);
        }
        // With no entry for this keyboard, the result is always English QWERTY, even if the system
        // reported a subtype.
        if (subtype == null || imi == null) {
            subtype = AdditionalSubtypeUtils.createAsciiEmojiCapableAdditionalSubtype("en_US", "qwerty");
        }
        return new RichInputMethodSubtype(subtype);
    }

    private static boolean hasSubtype(final InputMethodInfo imi, final InputMethodSubtype subtype) {
        for (int i = 0; i < imi.getSubtypeCount(); i++) {
            // Relies on InputMethodSubtype equality, not on identity.
            if (imi.getSubtypeAt(i).equals(subtype)) {
                return true;
            }
        }
        return false;
    }

    public Locale getCurrentSubtypeLocale() {
        return getCurrentSubtype().getLocale();
    }

    /** An enabled voice input method the keyboard can switch to, or null. */
    public InputMethodInfo getShortcutIme() {
        for (final InputMethodInfo imi : mImm.getEnabledInputMethodList()) {
            // Passing true includes subtypes the system enables implicitly. The first enabled
            // method with any subtype in "voice" mode wins.
            for (final InputMethodSubtype subtype : mImm.getEnabledInputMethodSubtypeList(imi, true)) {
                if ("voice".equals(subtype.getMode())) {
                    return imi;
                }
            }
        }
        return null;
    }

    /** A voice input method is enabled for the voice key. */
    public boolean isShortcutImeReady() {
        // The null check lets this return false before init, instead of failing inside
        // getShortcutIme.
        return mImm != null && getShortcutIme() != null;
    }

    /**
     * True when another keyboard is enabled or, with shouldIncludeAuxiliarySubtypes, this
     * keyboard has more than one enabled subtype.
     */
    public boolean hasMultipleEnabledIMEsOrSubtypes(final boolean shouldIncludeAuxiliarySubtypes) {
        final List<InputMethodInfo> enabled = mImm.getEnabledInputMethodList();
        // Two or more enabled input methods give true whatever the flag says; this keyboard's own
        // subtypes are only counted when it is the sole enabled one.
        if (enabled.size() > 1) {
            return true;
        }
        final InputMethodInfo imi = getInputMethodInfoOfThisIme();
        return shouldIncludeAuxiliarySubtypes && imi != null
                && mImm.getEnabledInputMethodSubtypeList(imi, true).size() > 1;
    }
}
