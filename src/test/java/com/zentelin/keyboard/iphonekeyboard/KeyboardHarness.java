/*
 * Stands in for the Android system around the keyboard under Robolectric. enable registers the
 * app's own input method service as the only installed, enabled and default method. show builds
 * one LatinIME and starts input on an editor's connection. The tap, type and find helpers then
 * drive the shown keyboard and its panels through the static ime field. Calls must go in that
 * order: enable before show, and show before any helper that reads ime, since they all dereference
 * it. The view searches walk the tree depth first and return the first match.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMainKeyboardView2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the system's part for the keyboard: the user turns it on and picks it in the system
 * settings, Android shows it on a focused editor, and a finger taps its keys.
 */
public class KeyboardHarness {

    /** The system's answer to which of the keyboard's subtypes the user enabled: all of them. */
    @Implements(InputMethodManager.class)
    public static class ShadowImeManager extends ShadowInputMethodManager {
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi,
                boolean allowsImplicitlyEnabledSubtypes) {
            // Copies imi's subtypes in index order and ignores allowsImplicitlyEnabledSubtypes; a
            // null imi gives an empty list, because the loop condition checks it before each call.
            List<InputMethodSubtype> subtypes = new ArrayList<>();
            for (int i = 0; imi != null && i < imi.getSubtypeCount(); i++) {
                subtypes.add(imi.getSubtypeAt(i));
            }
            return subtypes;
        }
    }

    /**
     * Set only by show and never reset in this class, so every later show and helper works on the
     * same service instance.
     */
    public static LatinIME ime;

    /** The keyboard enabled in the system settings and chosen as the default one. */
    public static void enable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the app's own service for the input method action; get(0) throws if the package
        // declares none and takes the first if it declares several.
        Intent intent = new Intent("android.view.InputMethod").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
        InputMethodInfo info = new InputMethodInfo(app, service);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both lists hold only this method, so the manager reports it as the one installed method
        // and the one enabled method.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        // The secure setting is given the method's id, the form the default input method setting
        // holds.
        Settings.Secure.putString(app.getContentResolver(), "default_input_method", info.getId());
    }

    /** Android starts the keyboard's service and shows it on the editor, which keeps the focus. */
    public static LatinIME show(View editor) {
        // The service is built and created only on the first show; later calls reuse it and only
        // start input again on the new editor.
        if (ime == null) {
            ime = Robolectric.buildService(LatinIME.class).create().get();
            // Reads the service's private mWindow and gives it a fresh Binder through setToken,
            // since nothing else supplies a window token here before showWindow.
            Object window = ReflectionHelpers.getField(ime, "mWindow");
            ReflectionHelpers.callInstanceMethod(window, "setToken",
                    ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new Binder()));
        }
        EditorInfo editorInfo = new EditorInfo();
        // The editor creates the connection and fills editorInfo; packageName is filled in
        // afterwards from the editor's context.
        InputConnection connection = editor.onCreateInputConnection(editorInfo);
        editorInfo.packageName = editor.getContext().getPackageName();
        // startInput goes through the service's InputMethod interface, so the keyboard is bound to
        // this connection before its window is shown.
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        method.startInput(connection, editorInfo);
        // After showing, window focus is reported to the editor's root view, so the editor keeps
        // the focus while the keyboard is up.
        ime.showWindow(true);
        ((ShadowViewRootImpl) Shadow.extract(editor.getRootView().getViewRootImpl())).callWindowFocusChanged(true);
        AppWalkthrough.waitFor(300);
        return ime;
    }

    /** The keyboard's window as the user sees it, saved under target/screens. */
    public static void screenshot(String name) {
        // ime.getWindow() is the service's dialog, and its getWindow() is the platform window
        // whose decor view is captured.
        AppWalkthrough.screenshot(ime.getWindow().getWindow().getDecorView(), name);
    }

    public static IPhoneMainKeyboardView2 keys() {
        return ime.mKeyboardSwitcher.getMainKeyboardView();
    }

    /** A finger taps the key with this code; a letter's key in either case. */
    public static void tap(int code) {
        IPhoneMainKeyboardView2 view = keys();
        // A positive code missing from the current layout falls back to its uppercase form, e.g.
        // 'y' (121) becomes 'Y' (89) once Shift has capitalised the letters; codes of zero or
        // below get no case mapping.
        Key key = view.getKeyboard().getKey(code);
        if (key == null && code > 0) {
            key = view.getKeyboard().getKey(Character.toUpperCase(code));
        }
        if (key == null) {
            throw new AssertionError("no key " + code + " on the keyboard");
        }
        // Taps the key's centre; y also adds the view's top padding, e.g. a key at mY 10 with
        // height 40 under 8 px of padding is tapped at y 38.
        float x = key.mX + key.mWidth / 2f;
        float y = key.mY + key.mHeight / 2f + view.getPaddingTop();
        AppWalkthrough.tap(view, x, y);
        AppWalkthrough.waitFor(100);
    }

    /** A view under the root showing this text, or null. */
    public static View findText(View root, String text) {
        // A match needs equal characters (contentEquals reads any CharSequence) and a view that is
        // shown with all its ancestors; a hidden match is passed over.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // Children are searched in index order; for a view that is not a group the loop condition
        // is false at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under the root of this type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Unlike findText, visibility is not checked, and root itself counts when it is of the
        // type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger taps the list item showing this text: the item's row takes the tap. */
    public static void tapItem(View root, String text) {
        row(root, text).performClick();
        AppWalkthrough.waitFor(100);
    }

    /** A finger taps the part with this id of the list item showing this text. */
    public static void tapItemPart(View root, String text, int partId) {
        // findViewById searches the row and its descendants, so partId must lie inside the same
        // list item.
        row(root, text).findViewById(partId).performClick();
        AppWalkthrough.waitFor(100);
    }

    /**
     * Climbs from the text's view to the ancestor whose parent is a RecyclerView, which is the
     * list item's own root view; without a RecyclerView above the text, the climb throws instead
     * of returning.
     */
    private static View row(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " is shown");
        }
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The root views of every window shown (screens, dialogs, popups), last shown last. */
    public static List<View> windows() {
        // Reads the views list of the platform's WindowManagerGlobal singleton, which holds one
        // root view for each window added.
        return ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
    }

    /** The strip's Menu, then the menu's item with this label, scrolled to when below. */
    public static void openMenuItem(String label) {
        tapStripWord("Menu");
        AppWalkthrough.waitFor(600);
        // The menu list is looked for inside the switcher's settingPageContainer, where the Menu
        // tap puts it.
        androidx.recyclerview.widget.RecyclerView menu =
                find(ime.mKeyboardSwitcher.settingPageContainer, androidx.recyclerview.widget.RecyclerView.class);
        // When the label is not among the rows laid out, the list jumps once to its last item; no
        // other scroll position is tried.
        if (findText(menu, label) == null) {
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            AppWalkthrough.waitFor(300);
        }
        tapItem(menu, label);
        AppWalkthrough.waitFor(300);
    }

    /** A finger taps the word on the suggestion strip. */
    public static void tapStripWord(String word) {
        // Only the switcher's suggestionStripView is searched, so the same word shown in another
        // window does not count.
        View view = findText(ime.mKeyboardSwitcher.suggestionStripView, word);
        if (view == null) {
            throw new AssertionError("the strip offers no " + word);
        }
        view.performClick();
        AppWalkthrough.waitFor(100);
    }

    /** Types the text a letter at a time. */
    public static void type(String text) {
        // Each char is passed to tap as its code, so letters get tap's uppercase fallback, and a
        // char with no key on the current layout page throws.
        for (char c : text.toCharArray()) {
            tap(c);
        }
    }
}
