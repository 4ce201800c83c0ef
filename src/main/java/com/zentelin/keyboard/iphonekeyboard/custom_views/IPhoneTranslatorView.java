/*
 * Shows a translator panel inside the keyboard. Keys typed on the keyboard reach the search field
 * through insertChar and deleteBackward, and the source and target languages are kept in shared
 * preferences under transInLang and transOutLang. Send builds a query URL and runs TranslateTask,
 * which fetches the response on a background thread, joins the translated segments and commits
 * them through LatinIME.lIme. The constructor resolves theme colours through applyTheme and then
 * tints each child view. setInputService and setEditorInfo must be called before the close
 * handlers run, because those handlers pass the stored EditorInfo back to the service.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import app.util.ActivityTracker;
import com.android.inputmethod.keyboard.theme.ThemeFileSource;
import com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import app.util.ThemeColors;
import app.res.ResourceIds.StyleableIds.KeyboardStyleable;

import app.textsticker.LanguagePopup;
import storage.ThemePaths;
import app.util.TypedArrayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class IPhoneTranslatorView extends LinearLayout {
    /**
     * Null until setInputService is called; the mask, back, field and clear click handlers call it
     * without a null check.
     */
    public LatinIME inputService;
    public EditText searchEditText;
    /**
     * Handed back to onStartInputView when the panel is closed so the service can restart input
     * for the host field.
     */
    public EditorInfo editorInfo;
    public AppCompatImageView clearButton;
    public View searchBody;
    public RelativeLayout searchLayout;
    public Context context;
    public ImageView swapButton;

    /**
     * Display names from the string_language_in resource, copied into the list that the language
     * popup shows.
     */
    public String[] languages;

    public SharedPreferences prefs;
    /**
     * Assigned as soon as the response is parsed, before the emptiness check, so it can hold an
     * empty string after a failed translation.
     */
    public String translatedText;

    public ThemeColors themeColors;
    public ProgressBar progressBar;
    public TextView outLangView, inLangView;
    public ImageView sendButton;
    /**
     * Filled by applyTheme before the layout is inflated, then read by the theme block of the
     * constructor to colour the child views.
     */
    public int bgColor, hintColor, contentColor;

    public LanguagePopup languagePicker;

    public IPhoneTranslatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public IPhoneTranslatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Runs before inflate because it only computes colour fields and touches no child view; it
        // must finish before the theme block below reads bgColor, hintColor and contentColor.
        applyTheme(context);

        inflate(context, R.layout.iphone_translator_view, this);


        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        searchEditText = findViewById(R.id.et_search);
        AppCompatImageView backIV = findViewById(R.id.iv_search_back);
        clearButton = findViewById(R.id.iv_search_clear);
        searchBody = findViewById(R.id.search_body);
        View maskView = findViewById(R.id.view_mask);
        searchLayout = findViewById(R.id.rl_search);

        swapButton = findViewById(R.id.ivSwap);
        progressBar = findViewById(R.id.pbSend);
        sendButton = findViewById(R.id.ivSendTrans);
        inLangView = findViewById(R.id.tvInputLang);
        outLangView = findViewById(R.id.tvOutputLang);

        // Both labels default to English when nothing is stored, and setLanguageLabel shortens
        // long names.
        setLanguageLabel(inLangView, prefs.getString("transInLang", "English"));
        setLanguageLabel(outLangView, prefs.getString("transOutLang", "English"));

        // Starts idle: true hides the progress bar and shows the send button.
        setLoading(true);

        languages = getResources().getStringArray(R.array.string_language_in);


        ArrayList<String> string_language_in = new ArrayList<>(Arrays.asList(languages));


        languagePicker = new LanguagePopup(context, string_language_in);
        languagePicker.dismissIfShowing();


        inLangView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored at the label, and InLangClickListener reads the user's
                // pick from the lastSel preference.
                languagePicker.showWithLanguage(inLangView, "in", new InLangClickListener(), prefs);
            }
        });

        outLangView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languagePicker.showWithLanguage(outLangView, "out", new OutLangClickListener(), prefs);
            }
        });

        swapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored pair, swaps the two labels, then writes each value to the other
                // key, so the swap survives a restart of the view.
                String inLang = prefs.getString("transInLang", "English");
                String outLang = prefs.getString("transOutLang", "English");
                setLanguageLabel(inLangView, outLang);
                setLanguageLabel(outLangView, inLang);
                prefs.edit().putString("transInLang", outLang).commit();
                prefs.edit().putString("transOutLang", inLang).commit();
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(context)) {
                    String searchTerm = searchEditText.getText().toString();
                    // Empty or whitespace-only input sends no request and shows no message.
                    if (searchTerm.trim().equals("")) {
                    } else {
                        String inTranslateLang = prefs.getString("transInLang", "English");
                        String outTranslateLang = prefs.getString("transOutLang", "English");
                        // Display names map to request codes, for example "French" becomes "fr";
                        // "English" and any unlisted name fall through to "en".
                        String inCode = toLanguageCode(inTranslateLang);
                        String outCode = toLanguageCode(outTranslateLang);
                        translate(searchTerm, inCode, outCode);
                    }
                } else {
                    Toast.makeText(context, "No internet..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
/*Theme*/

        searchBody.setBackgroundColor(bgColor);
        searchLayout.setBackgroundColor(bgColor);

        // One tint list for both icons, using the content colour normally and the hint colour when
        // pressed.
        ColorStateList mColor = ActivityTracker.pressedColorState(contentColor, hintColor);
        backIV.setSupportImageTintList(mColor);
        clearButton.setSupportImageTintList(mColor);


        searchEditText.setTextColor(contentColor);
        searchEditText.setHintTextColor(hintColor);

        // tint the cursor through the hidden EditText field
        try {
            Field f = searchEditText.getClass().getDeclaredField("mCursorDrawableRes");
            // Any failure here is swallowed, so construction continues with the default cursor.
            f.setAccessible(true);
            f.set(searchEditText, contentColor);
        } catch (Exception ignored) {
        }

        inLangView.setTextColor(contentColor);
        outLangView.setTextColor(contentColor);
        swapButton.setColorFilter(contentColor);
        sendButton.setColorFilter(contentColor);
/*Theme End*/

        //hide when clicked outside search area
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                // Clears both static mode flags, sends -14 to the service, hides the panel,
                // empties the field and restarts the input view with the stored EditorInfo, in
                // that order.
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                searchEditText.setText("");
                inputService.onStartInputView(editorInfo, false);
            }
        });

        //hide on back press
        backIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                // Runs the same close steps as the mask handler, so the two should be changed
                // together.
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                searchEditText.setText("");
                inputService.onStartInputView(editorInfo, false);
            }
        });

        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field only forwards code -999 to the service; the text is left as it
                // is.
                inputService.onCodeInput(-999, -1, -1, false);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // Clearing the text also hides the clear button through the TextWatcher below.
                inputService.onCodeInput(-999, -1, -1, false);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only while the field holds at least one character.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes the selected range if there is one, otherwise the single char before the caret; for
     * "abc" with the caret at 3 it leaves "ab", and with the caret at 0 it does nothing.
     */
    public void deleteBackward() {
        int selectionStart = searchEditText.getSelectionStart();
        int selectionEnd = searchEditText.getSelectionEnd();
        Editable content = searchEditText.getText();
        if (selectionStart != selectionEnd) {
            content.replace(selectionStart, selectionEnd, "");
        } else if (selectionStart > 0) {
            content.delete(selectionStart - 1, selectionStart);
        }
    }

    public void translate(String translateText, String fromLanguage, String toLanguage) {

        try {
            // false shows the spinner in place of the send button; the catch below restores the
            // button if building the URL throws, otherwise onPostExecute restores it.
            setLoading(false);
            // The base URL comes from a string resource; for "hi there" from en to fr the query
            // ends "&sl=en&tl=fr&...&q=hi+there", because URLEncoder turns the space into a plus
            // sign.
            String fullurl = context.getString(R.string.translate_url) +
                    "?client=gtx" +
                    "&sl=" + fromLanguage +
                    "&tl=" + toLanguage +
                    "&dt=t&ie=UTF-8&oe=UTF-8" +
                    "&q=" + URLEncoder.encode(translateText, "UTF-8");

            TranslateTask jsonTask = new TranslateTask();

            jsonTask.execute(fullurl);
        } catch (Exception e) {
            setLoading(true);
        }


    }

    /**
     * doInBackground runs httpGet on a worker thread, and onPostExecute parses and commits the
     * result on the UI thread.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {
        public TranslateTask() {
        }

        @Override
        public String doInBackground(String... urls) {
            return httpGet(urls[0]);
        }

        @Override
        public void onPostExecute(String result) {

            // Matches only the exact sentinel that httpGet returns when the request throws before
            // any body is read.
            if (result.equals("[\"ERROR\"]")) {
                setLoading(true);
                Toast.makeText(context, context.getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Takes the first element of the response, an array of segments, and joins each
                // segment's first string; [[["Hola ","Hello "],["mundo","world"]]] gives "Hola
                // mundo".
                JSONArray mainarray = new JSONArray(result);
                JSONArray mainarray1 = mainarray.getJSONArray(0);
                String translatedtext = "";
                for (int i = 0; i < mainarray1.length(); i++) {
                    JSONArray subarray = mainarray1.getJSONArray(i);
                    translatedtext += subarray.getString(0);
                }

                translatedText = translatedtext;
                if (translatedText.length() == 0 || translatedText.isEmpty()) {
                    Toast.makeText(IPhoneTranslatorView.this.context, "Error in Translating, Please Try Again!", Toast.LENGTH_SHORT).show();
                } else {
                    translatedText = translatedtext;
                    // Commits through the static LatinIME.lIme instance rather than inputService,
                    // then empties the field for the next phrase.
                    LatinIME.lIme.onTextInput(translatedtext);
                    searchEditText.setText("");
                }

            } catch (Exception e) {
                Log.d("JSONFeedTask", e.getLocalizedMessage());
                Toast.makeText(IPhoneTranslatorView.this.context, "Error in Translating, Please Try Again!", Toast.LENGTH_SHORT).show();
            }
            // Restores the send button after every parse attempt, whether it succeeded or failed;
            // the sentinel branch restores it before returning.
            setLoading(true);
        }
    }

    @SuppressLint("ResourceType")
    public final void applyTheme(Context context) {
        KeyboardThemeAddOn theme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
        KeyboardThemeAddOn theme1 = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        // A non-zero palettes resource means the theme defines its own palette attributes;
        // otherwise fixed light colours are used.
        boolean isDefau = theme.getPalettesViewResId() != 0;
        themeColors = new ThemeColors();
        themeColors.darkBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        themeColors.lightBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);
        if (isDefau) {
            Context themeContext = theme.getPackageContext();
            int keyboardPaletteResID = theme.getPalettesViewResId();
            TypedArray themeAttrs = themeContext.obtainStyledAttributes(keyboardPaletteResID,
                    theme.getAttrTransform().transform(KeyboardStyleable.Palettes));

            TypedArray defaultAttrs = theme1.getPackageContext().obtainStyledAttributes(theme1
                    .getPalettesViewResId(), KeyboardStyleable.Palettes);
            // Index 0 gives the background and index 1 the content colour; if neither the theme
            // nor the fallback array has the attribute, the colour is 0.
            themeColors.paletteBgColor = TypedArrayUtils.getColorWithFallback(themeAttrs, defaultAttrs, 0
                    , 0);
            themeColors.paletteContentColor = TypedArrayUtils.getColorWithFallback(themeAttrs, defaultAttrs, 1
                    , 0);
            themeAttrs.recycle();
            defaultAttrs.recycle();
        } else {
            themeColors.paletteBgColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            themeColors.paletteContentColor = context.getResources().getColor(android.R.color.black);

        }
        // content colour with its alpha replaced
        themeColors.hintColor = themeColors.paletteContentColor & 16777215 | 2130706432;
        themeColors.translucentContentColor = themeColors.paletteContentColor & 16777215 | Integer.MIN_VALUE;
        bgColor = themeColors.paletteBgColor;
        hintColor = themeColors.hintColor;
        contentColor = themeColors.paletteContentColor;
        // For sd-card themes the tag holds the theme folder path, and the resources JSON inside
        // that folder supplies the palette colours.
        if (theme.subLabel.equals("sdcard")) {
            String path = theme.tag;
            AThemeSdCard addOnDesc = ThemePaths.themeSdCard;
            String json = null;
            try {
                File newFile = new File(path + ThemePaths.resourcesFileName);
                FileInputStream stream = new FileInputStream(newFile);
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                // The whole file is mapped into memory and decoded with the platform default
                // charset.
                json = Charset.defaultCharset().decode(bb).toString();
                stream.close();
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = new Gson();
                // If reading or parsing fails, addOnDesc keeps the shared ThemePaths.themeSdCard
                // value.
                addOnDesc = gson.fromJson(jsonObject.toString(), AThemeSdCard.class);
            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }
            try {
                TypedValue typedValue = new TypedValue();
                typedValue.density = AppUtils.getDensityDpi(context);
                ThemeFileSource sdCardTheme = new ThemeFileSourceImpl(path);
                // If a parse throws partway through, the colours already assigned stay and the
                // later ones keep their earlier values.
                bgColor = Color.parseColor(addOnDesc.paletteBgColor);
                int hintClr = Color.parseColor(addOnDesc.paletteContentColor);
                // Light content colours are lightened by 0.2 and dark ones darkened by 0.4 to form
                // the hint colour.
                hintColor = !AppUtils.isDarkColor(hintClr) ?
                        AppUtils.lightenColor(hintClr, 0.2f) : AppUtils.darkenColor(hintClr, 0.4f);
                contentColor = Color.parseColor(addOnDesc.paletteContentColor);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Casts the key code to one char and either inserts it at the caret or replaces the selection;
     * inserting 'l' into "helo" with the caret at 3 gives "hello".
     */
    public void insertChar(int primaryCode) {
        char keyChar;
        String textChar;
        keyChar = (char) primaryCode;
        textChar = Character.toString(keyChar);
        int selectionStart = searchEditText.getSelectionStart();
        int selectionEnd = searchEditText.getSelectionEnd();
        Editable content = searchEditText.getText();
        if (selectionStart == selectionEnd) {
            content.insert(selectionStart, textChar);
        } else {
            content.replace(selectionStart, selectionEnd, textChar);
        }
    }

    /**
     * Returns the joined body lines for status 200, an empty string for any other status, and the
     * ERROR sentinel after an exception.
     */
    public String httpGet(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);
            HttpResponse response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // The empty string returned for a non-200 status fails JSON parsing in onPostExecute
            // and ends in the generic error message.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                content.close();
            } else {
                Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.d("readJSONFeed", e.getLocalizedMessage());
            // If the exception comes partway through the read, the sentinel is appended after the
            // partial body, so onPostExecute does not match it and reports a parse error.
            sb.append("[\"ERROR\"]");
        }
        return sb.toString();
    }

    public void focusSearch() {
        // The field is made focusable first, because requestFocus does nothing on a view that
        // cannot take focus.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    /**
     * Stores the popup's last pick as the target language and then closes the popup.
     */
    public class OutLangClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String sel = prefs.getString("lastSel", "English");
            prefs.edit().putString("transOutLang", sel).commit();
            outLangView.setText(sel);

            // Replaces the full name set just above with the possibly shortened label.
            setLanguageLabel(outLangView, sel);

            languagePicker.dismissIfShowing();
        }
    }

    public class InLangClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String sel = prefs.getString("lastSel", "English");
            prefs.edit().putString("transInLang", sel).commit();
            inLangView.setText(sel);

            setLanguageLabel(inLangView, sel);

            languagePicker.dismissIfShowing();
        }
    }


    /**
     * Maps a display name from the language list to the code sent in the sl and tl query
     * parameters.
     */
    public final String toLanguageCode(String language) {
        switch (language) {
            case "Arabic":
                return "ar";
            case "Catalan":
                return "ca";
            case "Czech":
                return "cs";
            case "Danish":
                return "da";
            case "German":
                return "de";
            case "Greek":
                return "el";
            case "Spanish":
                return "es";
            case "Estonian":
                return "et";
            case "Persian":
                return "fa";
            case "Filipino":
                return "fil";
            case "French":
                return "fr";
            case "Hebrew":
                return "he";
            case "Hindi":
                return "hi";
            case "Haitian Creole":
                return "ht";
            case "Hungarian":
                return "hu";
            case "Indonesian":
                return "id";
            case "Italian":
                return "it";
            case "Japanese":
                return "ja";
            case "Korean":
                return "ko";
            case "Lithuanian":
                return "lt";
            case "Latvian":
                return "lv";
            case "Malay":
                return "ms";
            case "Norwegian":
                return "no";
            case "Dutch":
                return "nl";
            case "Polish":
                return "pl";
            case "Portuguese":
                return "pt";
            case "Romanian":
                return "ro";
            case "Russian":
                return "ru";
            case "Slovak":
                return "sk";
            case "Slovenian":
                return "sl";
            case "Swedish":
                return "sv";
            case "Thai":
                return "th";
            case "Turkish":
                return "tr";
            case "Ukrainian":
                return "uk";
            case "Vietnamese":
                return "vi";
            case "Chinese":
                return "zh_Hans";
            case "Taiwanese":
                return "zh-TW";
            case "Gujarati":
                return "gu-IN";
            case "Marathi":
                return "mr-IN";
            case "Tamil":
                return "ta-IN";
            case "Telugu":
                return "te-IN";
            case "Bengali":
                return "bn-IN";
            case "Malayalam":
                return "ml-IN";
            case "Punjabi":
                return "pa";
            case "Urdu":
                return "ur-IN";
            case "Kannada":
                return "kn-IN";
            case "Nepali":
                return "ne-NP";
            case "Bulgarian":
                return "bg";
            case "Burmese":
                return "my";
            case "Finnish":
                return "fi";
            case "Khmer":
                return "km-KH";
            default:
                return "en";
        }
    }

    /**
     * INVISIBLE keeps the new height in the layout while the body is not drawn.
     */
    public void setBodyHeight(int height) {
        ViewGroup.LayoutParams params = searchBody.getLayoutParams();
        params.height = height;
        searchBody.setLayoutParams(params);
        searchBody.setVisibility(INVISIBLE);
    }

    public void setInputService(LatinIME inputService) {
        this.inputService = inputService;
    }

    /**
     * Names longer than 8 chars keep their first 7 plus "..": "Indonesian" becomes "Indones..",
     * while "Japanese" at exactly 8 stays whole.
     */
    public void setLanguageLabel(TextView tv_lang, String sel) {
        if (sel.length() > 8) {
            tv_lang.setText(sel.substring(0, 7) + "..");
        } else {
            tv_lang.setText(sel);
        }
    }

    /**
     * true means idle, with the send button shown; false means a request is running, with the
     * progress bar shown.
     */
    public void setLoading(boolean flag) {
        if (flag) {
            progressBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the panel like the back button does, but sends no key code to the service and does
     * not restart the input view.
     */
    public void reset() {
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;
        setVisibility(GONE);
        searchEditText.setText("");

        try {
            // Any exception while dismissing the popup is swallowed so the reset still completes.
            if (languagePicker != null) {
                languagePicker.dismissIfShowing();
            }
        } catch (Exception e) {
        }
    }
}
