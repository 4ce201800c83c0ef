/*
 * Runs a text-entry screen that either adds a new text layer or rewrites an existing one, and
 * hands the result to the TextEditListener supplied through start. The caller picks the mode with
 * start. prepareInsert or prepareUpdate then fills in the header, the text and the language
 * spinner. The Done button dispatches to insertText or updateText according to mode, Back calls
 * cancelEditing, and each of those finishing paths ends with onEditFinished and mode NONE.
 * Choosing a language runs applyContentType, which switches the input type and starts or stops the
 * shared Transliterator; a font picked in FontFamilyDialogFragment waits in pendingFont until the
 * edit is committed.
 */
package com.dortalor.imageeditor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.dortalor.imageeditor.editor.TextLayer;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import java.util.ArrayList;

import app.base.BaseFragment;
import transliteration.CustomFont;
import transliteration.CustomFontManager;
import transliteration.Transliterator;
import app.util.CommonUtils;

public class AddOrEditTextFragment extends BaseFragment {
    public ImageView fontFamilyButton;
    public ImageView moveLeftButton;
    public ImageView moveRightButton;
    public ImageView transliterationCheck;
    public IPhoneCustomTextViewMainTitle checkTitle;
    public RelativeLayout transliterationToggle;
    public LinearLayout transliterationSuggestions;
    public View transliterationOptions;
    /**
     * Null while inserting; in UPDATE mode this is the layer whose text and font updateText
     * rewrites in place.
     */
    public TextLayer editingLayer;
    public EditText textInput;
    public ArrayAdapter<CustomFontLanguage> languageAdapter;
    public CustomFontLanguage selectedLanguage;
    public Spinner languageSpinner;
    public Transliterator.Listener transliterationCallback;
    public TextView headerText;
    public TextEditListener editListener;
    /**
     * Read by the Done button, applyContentType and shouldRetainState; NONE means no edit is in
     * progress.
     */
    public Mode mode;
    public Typeface typeface;
    public View backButton;
    public View doneButton;
    /**
     * Font chosen in the picker dialog but not yet applied; cancelEditing, insertText and
     * updateText all clear it.
     */
    public CustomFont pendingFont;
    /**
     * Mirrors the selected state of the transliteration check icon, which starts selected;
     * applyContentType reads it for every language other than ENGLISH.
     */
    public boolean transliterationEnabled = true;
    /**
     * Static, so one slot is shared by all instances: while it holds a dialog,
     * showFontFamilyDialog opens nothing, and the picker callbacks reset it to null.
     */
    public static FontFamilyDialogFragment fontFamilyDialog;

    public static AddOrEditTextFragment newInstance() {
        AddOrEditTextFragment addOrEditTextFragment = new AddOrEditTextFragment();
        return addOrEditTextFragment;
    }

    public AddOrEditTextFragment() {
    }


    /**
     * Makes the input field match selectedLanguage, which must already be set. ENGLISH gets a
     * plain multi-line field with transliteration stopped and its options hidden. Any other
     * language also turns off keyboard suggestions and shows the options row; it attaches the
     * Transliterator to the field, the suggestion strip and the logging callback when
     * transliterationEnabled is true, and stops it otherwise.
     */
    public void applyContentType() {
        log("setEtTextContentType : " + selectedLanguage);
        // The cursor position is saved before the input type and listeners change, so that it can
        // be put back afterwards.
        int position = textInput.getSelectionStart();
        textInput.setHint("Type " + selectedLanguage.getPlusEnglishCallingName(getActivity()) + " Here");
        switch (selectedLanguage) {
            case ENGLISH:
                Transliterator.getInstance(getActivity()).stopListening();
                textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                transliterationOptions.setVisibility(View.GONE);
                break;

            default:
                textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                if (transliterationEnabled) {
                    Transliterator.getInstance(getActivity()).startListening(textInput, transliterationSuggestions, transliterationCallback, selectedLanguage);
                    Transliterator.getInstance(getActivity()).transliterateNewWords(selectedLanguage);
                } else {
                    Transliterator.getInstance(getActivity()).stopListening();
                }
                transliterationOptions.setVisibility(View.VISIBLE);
                break;
        }
        // If the saved position is out of range, setSelection throws; the exception is swallowed
        // and the cursor stays where the changes left it.
        try {
            textInput.setSelection(position);
        } catch (Exception e) {
            // ignore
        }
        // During setup mode is still NONE, so the keyboard is not raised while the screen is
        // merely being built.
        if (mode != Mode.NONE) {
            focusAndShowKeyboard();
        }
    }


    /**
     * Entry point for each edit. The views must already exist, because prepareForMode writes to
     * headerText, textInput and languageSpinner. The listener passed here receives the outcome
     * through cancelEditing, insertText and updateText.
     */
    public void start(Mode mode, TextLayer editingContent, TextEditListener editListener) {
        this.mode = mode;
        this.editListener = editListener;
        prepareForMode(editingContent);
    }

    public final void setSelectedLanguage(CustomFontLanguage language) {
        log("setSelectedLanguage : " + language);
        this.selectedLanguage = language;


        applyContentType();
    }

    /**
     * NONE matches no case, so nothing is prepared in that mode.
     */
    public final void prepareForMode(TextLayer textLayer) {
        switch (mode) {
            case INSERT:
                prepareInsert();
                break;
            case UPDATE:
                prepareUpdate(textLayer);
                break;
        }
    }

    /**
     * Resets the form for a new layer: no target layer, empty text and the locale's language.
     */
    public final void prepareInsert() {
        this.editingLayer = null;
        headerText.setText("Add New Text");
        clearText();
        resetLanguageToLocale();
        // The index comes from the same list the adapter was built from, so index and language
        // stay aligned; the spinner listener then calls setSelectedLanguage with that item.
        languageSpinner.setSelection(CustomFontLanguage.getValuesAsList().indexOf(CustomFontLanguage.getLocaleLanguage()));
    }

    /**
     * Loads the layer's Unicode text and selects the language of the layer's current font, both in
     * the spinner and directly through setSelectedLanguage.
     */
    public final void prepareUpdate(TextLayer textLayer) {
        this.editingLayer = textLayer;
        headerText.setText("Update Text");
        textInput.setText(textLayer.getTextContentInUnicode());
        languageSpinner.setSelection(CustomFontLanguage.getValuesAsList().indexOf(textLayer.getCustomFont().getLanguage()));
        setSelectedLanguage(textLayer.getCustomFont().getLanguage());
    }

    public final void clearText() {
        textInput.setText("");
    }

    public final void resetLanguageToLocale() {
        setSelectedLanguage(CustomFontLanguage.getLocaleLanguage());
    }

    /**
     * Abandons the edit: flushes the Transliterator's cached words, asks the listener to drop its
     * pending edit, discards any picked font, then reports the edit finished.
     */
    public final void cancelEditing() {
        log("doCancel");
        Transliterator.getInstance(getActivity()).saveCachedWords();
        editListener.resetPendingEdit();
        pendingFont = null;
        editListener.onEditFinished();
        mode = Mode.NONE;
    }

    /**
     * Commits a new layer. Empty input only shows a toast, and the screen stays in INSERT mode.
     */
    public final void insertText() {
        String message = textInput.getText().toString();
        log("doInsert  : " + message + " , " + selectedLanguage);
        if (TextUtils.isEmpty(message)) {
            CommonUtils.showShortToast(getActivity(), "Text can't be empty");
        } else {
            try {
                // Text is trimmed only when something other than whitespace remains: "  hi "
                // becomes "hi", but "   " passes the empty check and is inserted unchanged.
                if (message.trim().length() != 0) {
                    message = message.trim();
                    log("Trimming text Content on Insert");
                }
            } catch (Exception ex) {
            }
            // A picked font becomes the default for later layers, stored in the English slot or
            // the locale slot according to the font's own language; the listener receives only the
            // text and the selected language.
            if (pendingFont != null) {
                if (pendingFont.getLanguage() == CustomFontLanguage.ENGLISH) {
                    TextLayer.LATEST_CUSTOM_FONT_ENGLISH = pendingFont;
                } else {
                    TextLayer.LATEST_CUSTOM_FONT_LOCALE = pendingFont;
                }
            }
            pendingFont = null;
            // The Transliterator's cached words are flushed before the listener is told about the
            // new text.
            Transliterator.getInstance(getActivity()).saveCachedWords();
            editListener.insertText(message, selectedLanguage);
            editListener.onEditFinished();
            mode = Mode.NONE;
        }
    }

    /**
     * Commits changes to editingLayer, which prepareUpdate set. Empty input shows a toast and
     * keeps the screen open; otherwise the text is trimmed by the same rule as in insertText and
     * set as both of the layer's text values.
     */
    public final void updateText() {
        log("doUpdate");
        if (TextUtils.isEmpty(textInput.getText())) {
            CommonUtils.showShortToast(getActivity(), "Text can't be empty");
        } else {
            String text = textInput.getText().toString();
            try {
                if (text.trim().length() != 0) {
                    text = text.trim();
                    log("Trimming text Content on Update");
                }
            } catch (Exception ex) {
            }
            if (selectedLanguage != CustomFontLanguage.ENGLISH) {
                editingLayer.setTextContent(text, text);
                // A picked font is used only when its language equals the selected language.
                // Otherwise the layer keeps its font, unless that font's language differs, in
                // which case the language's repository supplies one. For example, a layer with an
                // ENGLISH font that is switched to another language, with no font picked, gets
                // that language's repository font.
                if (pendingFont != null && pendingFont.getLanguage() == selectedLanguage) {
                    editingLayer.setCustomFont(pendingFont);
                } else if (editingLayer.getCustomFont().getLanguage() != selectedLanguage) {
                    editingLayer.setCustomFont(CustomFontManager.getRepository(getActivity(), selectedLanguage).getFont());
                }
                pendingFont = null;
                editListener.updateText(editingLayer);
                editListener.onEditFinished();
                mode = Mode.NONE;
            } else {
                editingLayer.setTextContent(text, text);
                // The same font rule as in the branch above.
                if (pendingFont != null && pendingFont.getLanguage() == selectedLanguage) {
                    editingLayer.setCustomFont(pendingFont);
                } else if (editingLayer.getCustomFont().getLanguage() != selectedLanguage) {
                    editingLayer.setCustomFont(CustomFontManager.getRepository(getActivity(), selectedLanguage).getFont());
                }
                pendingFont = null;
                Transliterator.getInstance(getActivity()).saveCachedWords();
                editListener.updateText(editingLayer);
                editListener.onEditFinished();
                mode = Mode.NONE;
            }
        }
    }

    /**
     * Opens the picker for the current language with its default sample texts; the callback only
     * stores the result in pendingFont, so nothing changes on screen until the edit is committed.
     */
    public final void showFontFamilyDialog() {
        if (fontFamilyDialog == null) {
            fontFamilyDialog = FontFamilyDialogFragment.newInstance(selectedLanguage,
                    selectedLanguage.getDefaultDisplayText(),
                    selectedLanguage.getDefaultDisplayTextInAscii(),
                    new FontFamilyPickerCallback()
            );
            fontFamilyDialog.show(getActivity().getSupportFragmentManager(), "fragment_select_font_family_direct");
        }
    }

    /**
     * Reports false when idle. During an edit it first cancels the edit, so the listener gets
     * resetPendingEdit and onEditFinished, and then reports true.
     */
    @Override
    public boolean shouldRetainState() {
        if (mode == Mode.NONE) {
            return false;
        }
        cancelEditing();
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.iphone_fragment_add_or_edit_text, container, false);
    }

    @Override
    public void initViews() {
        setupListeners();
    }

    /**
     * Looks up the header buttons and wires Back to cancelEditing, Done to the mode dispatch and
     * the font button to the picker dialog.
     */
    @Override
    public void onBeforeShow() {
        backButton = rootView.findViewById(R.id.imgBackButton);
        backButton.setOnClickListener(new BackClickListener());
        doneButton = rootView.findViewById(R.id.imgDoneButton);
        doneButton.setOnClickListener(new DoneClickListener());
        fontFamilyButton = (ImageView) rootView.findViewById(R.id.llChooseFontFamily);
        fontFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFontButtonClicked(AddOrEditTextFragment.this);
            }
        });
    }

    @Override
    public void onLoadComplete() {
        headerText = (TextView) rootView.findViewById(R.id.tvHeaderDisplayName);

    }

    /**
     * The order matters. mode is set to NONE before anything can trigger applyContentType, and
     * headerText and textInput are found before the spinner is built. initLanguageSpinner runs
     * last because resetLanguageToLocale needs textInput and the transliteration views.
     */
    @Override
    public void setupListeners() {
        mode = AddOrEditTextFragment.Mode.NONE;
        onLoadComplete();
        onBeforeShow();
        initTextInput();
        initLanguageSpinner();
    }

    /**
     * Acts only when the field has focus: it clears the focus and hides the soft keyboard using
     * the field's window token.
     */
    public void hideKeyboard() {
        if (textInput != null && textInput.hasFocus()) {
            textInput.clearFocus();
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createView must run before initViews, which reads rootView; the typeface is loaded
        // before initViews because initTextInput applies it.
        rootView = createView(inflater, container);
        typeface = AppUtils.loadAppTypeface(getActivity());
        initViews();
        return rootView;
    }

    /**
     * The adapter lists CustomFontLanguage.getValuesAsList in order, the same list that
     * prepareInsert and prepareUpdate index into.
     */
    public void initLanguageSpinner() {
        languageSpinner = (Spinner) rootView.findViewById(R.id.spLanguage);
        languageAdapter = new ArrayAdapter<CustomFontLanguage>(getActivity(), R.layout.iphone_item_custom_font_language, R.id.textView,
                CustomFontLanguage.getValuesAsList());
        languageSpinner.setOnItemSelectedListener(new LanguageSpinnerListener());
        languageSpinner.setAdapter(languageAdapter);
        // Applies the locale language directly, so the field is configured before any spinner
        // callback arrives.
        resetLanguageToLocale();


    }

    /**
     * Finds the input field and the transliteration controls, applies the app typeface and wires
     * the cursor buttons and the transliteration toggle.
     */
    public void initTextInput() {
        textInput = (EditText) rootView.findViewById(R.id.etTextContent);
        textInput.setTypeface(typeface);
        transliterationSuggestions = (LinearLayout) rootView.findViewById(R.id.llTransliterationSuggestions);
        transliterationCallback = new LoggingTransliterationListener();
        transliterationOptions = rootView.findViewById(R.id.llTransliterationOptions);
        moveLeftButton = (ImageView) rootView.findViewById(R.id.llMoveCursorToLeftButton);
        moveRightButton = (ImageView) rootView.findViewById(R.id.llMoveCursorToRightButton);
        transliterationCheck = (ImageView) rootView.findViewById(R.id.iv_check);
        checkTitle = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.tv_check);
        transliterationToggle = (RelativeLayout) rootView.findViewById(R.id.chkEnableTransliteration);
        checkTitle.setTypeface(typeface);
        transliterationCheck.setSelected(true);
        moveLeftButton.setOnClickListener(new CursorLeftClickListener());
        moveRightButton.setOnClickListener(new CursorRightClickListener());
        transliterationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the icon's current selection; applyContentType
                // then starts or stops transliteration for the current language.
                transliterationEnabled = !transliterationCheck.isSelected();
                transliterationCheck.setSelected(transliterationEnabled);
                applyContentType();
            }
        });
    }

    /**
     * Moves the cursor one character left, from 3 to 2 for example; at position 0 or below it does
     * nothing and returns false.
     */
    public boolean moveCursorLeft() {
        int position = textInput.getSelectionStart();
        if (position <= 0) {
            return false;
        }
        textInput.setSelection(position - 1);
        return true;
    }

    /**
     * Moves the cursor one character right; with the text "ab" and the cursor at 2 it returns
     * false, and with the cursor at 1 it moves it to 2.
     */
    public boolean moveCursorRight() {
        int position = textInput.getSelectionStart();
        try {
            if (position >= textInput.getText().length()) {
                return false;
            }
        } catch (Exception e) {
            //ignore
        }
        textInput.setSelection(position + 1);
        return true;
    }

    /**
     * Focus is requested at once, but showSoftInput runs 100 ms later from the field's message
     * queue, and only when isHardKeyboardShown reports false.
     */
    public void focusAndShowKeyboard() {
        if (textInput != null) {
            textInput.requestFocus();
            textInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isHardKeyboardShown(AddOrEditTextFragment.this)) {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(textInput, 0);
                    }
                }
            }, 100);
        }
    }


    /**
     * Implemented by the caller of start; this class calls every member except removeText.
     */
    public interface TextEditListener {
        void updateText(TextLayer textLayer);

        void insertText(String text, CustomFontLanguage language);

        void removeText(TextLayer textLayer);

        void onEditFinished();

        void resetPendingEdit();
    }

    public static void onBackClicked(AddOrEditTextFragment textEditFragment) {
        textEditFragment.cancelEditing();
    }

    public static void onInsertClicked(AddOrEditTextFragment textEditFragment) {
        textEditFragment.insertText();
    }

    public static void onUpdateClicked(AddOrEditTextFragment textEditFragment) {
        textEditFragment.updateText();
    }

    public static void onFontButtonClicked(AddOrEditTextFragment textEditFragment) {
        textEditFragment.showFontFamilyDialog();
    }

    public static void applySelectedLanguage(AddOrEditTextFragment textEditFragment, CustomFontLanguage item) {
        textEditFragment.setSelectedLanguage(item);
    }

    /**
     * Returns the fragment's isActivityGone result, so focusAndShowKeyboard shows the soft
     * keyboard only while that result is false.
     */
    public static boolean isHardKeyboardShown(AddOrEditTextFragment textEditFragment) {
        return textEditFragment.isActivityGone();
    }

    /**
     * INSERT and UPDATE select the Done action; NONE means idle.
     */
    public enum Mode {
        INSERT, UPDATE, NONE
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackClicked(AddOrEditTextFragment.this);
        }
    }

    /**
     * In NONE mode Done does nothing.
     */
    public class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mode == Mode.INSERT) {
                onInsertClicked(AddOrEditTextFragment.this);
            } else if (mode == Mode.UPDATE) {
                onUpdateClicked(AddOrEditTextFragment.this);
            }
        }
    }

    public class CursorLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            moveCursorLeft();
        }
    }

    public class CursorRightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            moveCursorRight();
        }
    }

    public class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {
        public LanguageSpinnerListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The language is fetched from the adapter by position, so it follows the order of the
            // list the spinner was built with.
            applySelectedLanguage(AddOrEditTextFragment.this, (CustomFontLanguage) languageSpinner.getAdapter().getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Only logs each transliteration request, its results and its failures; it never changes the
     * text.
     */
    public class LoggingTransliterationListener implements Transliterator.Listener {
        @Override
        public void onRequestStarted(String suggestion) {
            log("onStartTransliterate : " + suggestion);

        }

        @Override
        public void onRequestSucceeded(String originalText, String suggestion, ArrayList<String> results) {
            log("onTransliterateSuccessful : " + originalText + "," + suggestion);

        }

        @Override
        public void onRequestFailed(String originalText, String suggestion) {
            log("onTransliterateError : " + originalText + " , " + suggestion);

        }
    }

    /**
     * Both outcomes clear the static dialog slot, so the font button can open a new picker
     * afterwards.
     */
    public class FontFamilyPickerCallback implements FontFamilyDialogFragment.FontFamilySelectListener {

        @Override
        public void onFontFamilySelected(CustomFont selectedFont) {
            // The font waits here until insertText or updateText applies it.
            pendingFont = selectedFont;
            fontFamilyDialog = null;
        }

        @Override
        public void onFontFamilyCancelled() {
            fontFamilyDialog = null;
        }
    }

}
