/*
 * Runnable that carries the inputs of one sticker-suggestion request and passes text to
 * StickerManager.suggestStickers. configure sets the public fields, so it must precede run when an
 * instance is reused. run goes ahead only when the current language is "en", "en_us" or has an
 * available dictionary. It then dispatches on updateMode: 1 uses the text around the cursor, 0
 * uses typedWord, and any other value does nothing.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerManager;

import app.util.DictionaryManager;

public class SuggestionTask implements Runnable {
    /**
     * 0 selects the typed-word path and 1 the cursor-text path; the default is 0.
     */
    public int updateMode = 0;

    public RichInputConnection inputConnection;
    public LatinIME latinIme;
    public WordComposer wordComposer;
    public String typedWord;

    public void configure(int updateMode, String typedWord, RichInputConnection inputConnection, LatinIME latinIme, WordComposer wordComposer) {
        this.updateMode = updateMode;
        this.inputConnection = inputConnection;
        this.latinIme = latinIme;
        this.wordComposer = wordComposer;
        this.typedWord = typedWord;
    }

    public final void updateFromCursorText() {
        if (inputConnection == null) return;
        if (wordComposer == null) return;
        if (latinIme == null) return;
        // No suggestions are made while the composer is in batch mode.
        if (wordComposer.isBatchMode()) return;

        // At most 1024 characters are read on each side of the cursor.
        CharSequence beforeCursorText = inputConnection.getTextBeforeCursor(1024, 0);
        CharSequence afterCursorText = inputConnection.getTextAfterCursor(1024, 0);

        boolean emptyBefore = TextUtils.isEmpty(beforeCursorText);
        boolean emptyAfter = TextUtils.isEmpty(afterCursorText);
        String textToUse;
        // Both sides are joined without a separator. For example, before "hi th" and after "ere"
        // give "hi there", and the cursor position is not passed on.
        if (emptyBefore && emptyAfter) {
            textToUse = "";
        } else if (emptyBefore) {
            textToUse = afterCursorText.toString();
        } else if (emptyAfter) {
            textToUse = beforeCursorText.toString();
        } else {
            textToUse = beforeCursorText.toString() + afterCursorText.toString();
        }

        // With no text around the cursor, the composer's typed word is used instead.
        if (TextUtils.isEmpty(textToUse))
            textToUse = wordComposer.getTypedWord();

        StickerManager.getInstance().suggestStickers(wordComposer, inputConnection, textToUse, latinIme);
    }

    public final void updateFromTypedWord() {
        // Unlike the cursor path, wordComposer is not checked for null here, and an empty typed
        // word skips the call.
        if (!TextUtils.isEmpty(typedWord) && inputConnection != null && latinIme != null)
            StickerManager.getInstance().suggestStickers(wordComposer, inputConnection, typedWord, latinIme);
    }

    @Override
    public void run() {
        String currentLocale = MyKeyboardApplication.getCurrentLanguage(MyKeyboardApplication.getContext());
        // Locales are matched as exact strings, so only "en" and "en_us" bypass the dictionary
        // check.
        if (!TextUtils.isEmpty(currentLocale) && (currentLocale.equals("en") || currentLocale.equals("en_us") || DictionaryManager.isAvailable(MyKeyboardApplication.getContext(), currentLocale))) {
            if (updateMode == 1)
                updateFromCursorText();
            else if (updateMode == 0)
                updateFromTypedWord();
        }
    }
}
