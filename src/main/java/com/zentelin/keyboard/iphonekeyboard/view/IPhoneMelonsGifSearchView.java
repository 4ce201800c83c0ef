/*
 * Shows a GIF search panel inside the keyboard and fills it with results from the GIPHY API. The
 * constructor resolves theme colors through applyThemeColors, inflates the layout, tints its views
 * and wires the close, clear and field-tap handlers. Text reaches the field through inputCharacter
 * and deleteBackward, which edit its Editable at the current selection. submitSearch reads the
 * query and calls performSearch, which sets up the grid and starts an asynchronous search whose
 * SearchC callback hands the response to showResults. setInputService and setEditorInfo must be
 * called before any handler or search runs, because those paths use both fields.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.inputmethod.keyboard.theme.ThemeFileSource;
import com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import app.res.ResourceIds.StyleableIds;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.GifHistoryStore;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.listener.GlidePauseScrollListener;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;
import app.util.ThemeColors;

import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import app.adapters.GifAdapter;

import org.json.JSONObject;

import app.util.ActivityTracker;
import app.util.TypedArrayUtils;

public class IPhoneMelonsGifSearchView extends LinearLayout {
    /**
     * Receives key codes from the click handlers and restarts the input view on close; it stays
     * null until setInputService is called.
     */
    public LatinIME inputService;
    public EditText searchInput;
    /**
     * History store handed to every GifAdapter that showResults builds.
     */
    public GifHistoryStore prefs;
    /**
     * Passed to onStartInputView when the panel closes and to each GifAdapter.
     */
    public EditorInfo editorInfo;
    /**
     * Resolved by applyThemeColors, which the constructor runs before any view is tinted.
     */
    public int textColor;
    public int hintColor;
    public int backgroundColor;
    public ThemeColors palette;
    public ProgressBar loadingProgress;
    public RecyclerView resultsRecycler;
    public AppCompatImageView clearButton;
    public View searchBody;
    public LinearLayout searchLayout;
    public LinearLayout failedLayout;
    public Button retryButton;
    public ImageView poweredLogo;
    /**
     * Built lazily on the first performSearch and reused after that.
     */
    public GPHApi gphApiClient;


    public IPhoneMelonsGifSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public IPhoneMelonsGifSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before the tinting below, which reads backgroundColor, textColor and hintColor.
        applyThemeColors(context);

        inflate(context, R.layout.iphone_gif_search_view, this);

        searchInput = findViewById(R.id.gif_search);
        AppCompatImageView backView = findViewById(R.id.iv_search_back);
        clearButton = findViewById(R.id.iv_search_clear);
        searchBody = findViewById(R.id.search_body);
        View mask = findViewById(R.id.view_mask);

        resultsRecycler = findViewById(R.id.flow_recycler_view);
        loadingProgress = findViewById(R.id.loading_progress);
        retryButton = findViewById(R.id.retry);
        failedLayout = findViewById(R.id.ll_failed);
        searchLayout = findViewById(R.id.ll_search);
        poweredLogo = findViewById(R.id.poweredlogo);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The logo shows unless the preference "IsShowPoweredLogo" is set to false; a missing key
        // counts as true.
        boolean isShow = prefs.getBoolean("IsShowPoweredLogo", true);
        poweredLogo.setVisibility(isShow ? View.VISIBLE : View.GONE);

        searchBody.setBackgroundColor(backgroundColor);
        searchLayout.setBackgroundColor(backgroundColor);
        // One ColorStateList built from textColor and hintColor, so the back and clear icons share
        // the same tint.
        ColorStateList colorStateList = ActivityTracker.pressedColorState(textColor, hintColor);
        backView.setSupportImageTintList(colorStateList);
        clearButton.setSupportImageTintList(colorStateList);
        searchInput.setTextColor(textColor);
        searchInput.setHintTextColor(hintColor);

        try {
            Field field = searchInput.getClass().getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchInput, textColor);
        } catch (Exception ignored) {
        }
        TextView tvManualInfo = findViewById(R.id.tv_hint);
        tvManualInfo.setTextColor(textColor);

        // The mask and the back arrow close the panel the same way: they clear both global mode
        // flags, send code -14, hide the view, empty the field and restart the input view with the
        // saved editorInfo.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                // Emptying the field also fires the text watcher, which hides the clear button.
                searchInput.setText("");
                inputService.onStartInputView(editorInfo, false);
            }
        });
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                searchInput.setText("");
                inputService.onStartInputView(editorInfo, false);
            }
        });

        // Tapping the field, and tapping clear after it empties the text, both send code -24 to
        // the input service.
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputService.onCodeInput(-24, -1, -1, false);
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                inputService.onCodeInput(-24, -1, -1, false);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
                // The clear button is shown only while the field holds text.
                clearButton.setVisibility(TextUtils.isEmpty(charSequence) ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Assigns the field, not the local of the same name above; the store wraps the application
        // context's default preferences.
        this.prefs = new GifHistoryStore(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    @SuppressLint("ResourceType")
    public final void applyThemeColors(Context context) {
        boolean isValidPaletteColors;
        KeyboardThemeAddOn defaultTheme = MyKeyboardApplication.getKeyboardThemeFactory(context).getFallbackTheme();
        KeyboardThemeAddOn currentTheme = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).currentAddOn();
        // A palette view resource id of 0 means the theme declares no palette style, so the
        // built-in colors in the else branch are used.
        isValidPaletteColors = defaultTheme.getPalettesViewResId() != 0;

        palette = new ThemeColors();
        palette.darkSettingBackground = context.getResources().getColor(R.color.default_dark_setting_background_color);
        palette.lightSettingBackground = context.getResources().getColor(R.color.default_light_setting_background_color);

        if (isValidPaletteColors) {
            Context keyboardThemeContext = defaultTheme.getPackageContext();
            TypedArray keyboardAttrs = keyboardThemeContext.obtainStyledAttributes(
                    defaultTheme.getPalettesViewResId(),
                    defaultTheme.getAttrTransform().transform(StyleableIds.KeyboardStyleable.Palettes));

            // The current theme's attributes are read with the untransformed styleable array,
            // unlike the fallback theme's.
            TypedArray currentKeyboardAttrs = currentTheme.getPackageContext().obtainStyledAttributes(
                    currentTheme.getPalettesViewResId(),
                    StyleableIds.KeyboardStyleable.Palettes);

            // Attribute index 0 supplies the background color and index 1 the content color; both
            // arrays are passed, with 0 as the last argument.
            palette.backgroundColor = TypedArrayUtils.getColorWithFallback(keyboardAttrs, currentKeyboardAttrs, 0, 0);
            palette.hintColor = TypedArrayUtils.getColorWithFallback(keyboardAttrs, currentKeyboardAttrs, 1, 0);

            // Both TypedArrays are recycled as soon as the two colors are read.
            keyboardAttrs.recycle();
            currentKeyboardAttrs.recycle();
        } else {
            palette.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            palette.hintColor = context.getResources().getColor(android.R.color.black);
        }

        // Keeps the RGB of the content color and replaces its alpha: 0xFF202020 becomes 0x7F202020
        // here and 0x80202020 on the next line.
        palette.dimmedTextColor = (palette.hintColor & 0x00FFFFFF) | 0x7f000000;
        palette.semiTransparentTextColor = (palette.hintColor & 0x00FFFFFF) | 0x80000000;
        backgroundColor = palette.backgroundColor;


        // The view's hintColor takes the dimmed value, while textColor takes the palette's
        // full-strength content color.
        hintColor = palette.dimmedTextColor;
        textColor = palette.hintColor;

        if (defaultTheme.subLabel.equals("sdcard")) {

            KeyboardThemeAddOn kbAddOn = defaultTheme;
            // For sdcard themes the tag holds the theme directory path, and the resources file
            // name is appended to it.
            String themeDir = kbAddOn.tag;
            // Starts from the shared ThemePaths value, so a failed read or parse below leaves that
            // value in use.
            AThemeSdCard temp = ThemePaths.themeSdCard;

            try {
                File themeDirectory = new File(themeDir + ThemePaths.resourcesFileName);
                FileInputStream f = new FileInputStream(themeDirectory);

                FileChannel fc = f.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer map = fc.map(FileChannel.MapMode.READ_ONLY, 0L, fc.size());
                String data = Charset.defaultCharset().decode(map).toString();
                f.close();

                JSONObject resource = new JSONObject(data);

                // The text is parsed as a JSONObject first, so malformed JSON fails here and falls
                // into the catch.
                temp = new Gson().fromJson(resource.toString(), AThemeSdCard.class);


            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }
            try {
                TypedValue dpi = new TypedValue();
                dpi.density = AppUtils.getDensityDpi(context);
                ThemeFileSource builder = new ThemeFileSourceImpl(themeDir);


                // Color.parseColor throws on a malformed string; if only the content color fails,
                // backgroundColor has already changed while hintColor and textColor keep their
                // palette values.
                int mainColor = Color.parseColor(temp.paletteBgColor);
                backgroundColor = mainColor;
                int mutedColor = Color.parseColor(temp.paletteContentColor);

                // A dark content color gives a hint darkened by 0.4; any other gives one lightened
                // by 0.2.
                if (AppUtils.isDarkColor(mutedColor))
                    hintColor = AppUtils.darkenColor(mutedColor, 0.4f);
                else
                    hintColor = AppUtils.lightenColor(mutedColor, 0.2f);


                textColor = Color.parseColor(temp.paletteContentColor);

            } catch (Exception e) {
            }

        }
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    @SuppressLint("WrongConstant")
    public final void showResults(final LinearLayout failedLayout, final ProgressBar loadingProgress, final RecyclerView resultsRecycler,
                              final RequestManager glide, final ListMediaResponse result, Throwable error) {
        if (result == null || result.getData() == null) {
            failedLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            DebugLog.log("sss", "result size = " + result.getData().size());
            resultsRecycler.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            resultsRecycler.setAdapter(new GifAdapter(getContext(), result.getData(), inputService, getEditorInfo(), prefs, palette, glide));
        }
    }

    /**
     * A selected range is removed; with no selection, one char before the caret is deleted, so
     * "cats" with the caret at 4 becomes "cat". A caret at 0 changes nothing.
     */
    public void deleteBackward() {
        int selectionStart = searchInput.getSelectionStart();
        int selectionEnd = searchInput.getSelectionEnd();
        Editable editable = searchInput.getText();
        if (selectionStart != selectionEnd) {
            editable.replace(selectionStart, selectionEnd, "");
        } else if (selectionStart > 0) {
            editable.delete(selectionStart - 1, selectionStart);
        }
    }

    /**
     * The cast keeps only the low 16 bits of the code, so 0x41 inserts "A" but 0x1F600 would
     * become 0xF600. A selection is replaced by the character; otherwise it is inserted at the
     * caret.
     */
    public void inputCharacter(int code) {
        String character = Character.toString((char) code);
        int selectionStart = searchInput.getSelectionStart();
        int selectionEnd = searchInput.getSelectionEnd();
        Editable editable = searchInput.getText();
        if (selectionStart == selectionEnd) {
            editable.insert(selectionStart, character);
        } else {
            editable.replace(selectionStart, selectionEnd, character);
        }
    }

    /**
     * The field is made focusable first, because requestFocus does nothing on a view that cannot
     * take focus.
     */
    public void requestSearchFocus() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
    }

    public void setEditorInfo(EditorInfo info) {
        this.editorInfo = info;
    }

    /**
     * Shows the spinner and hides the results and the failure layout, then sets up the grid and
     * sends the query. The grid has 4 columns in landscape and 2 otherwise, falling back to 2 if
     * the configuration cannot be read. The response arrives later through SearchC.
     */
    public final void performSearch(String query, RecyclerView recycler, ProgressBar loading,
                               LinearLayout failedLayout) {
        recycler.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);

        RequestManager requestManager = Glide.with(getContext());
        // Pauses Glide requests during scrolling through the same RequestManager that the adapter
        // later loads images with.
        recycler.addOnScrollListener(new GlidePauseScrollListener(requestManager));
        int numColumns;
        try {
            numColumns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        } catch (Exception e) {
            numColumns = 2;
        }
        recycler.setLayoutManager(new StaggeredGridLayoutManager(numColumns, StaggeredGridLayoutManager.VERTICAL));

        // The API key is read from the "ApiKey" preference, defaulting to empty, only when the
        // client is first built.
        if (gphApiClient == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String apiKey = pref.getString("ApiKey", "");

            gphApiClient = new GPHApiClient(apiKey);
        }

        // Requests up to 60 GIFs for the query, with the other search options left null.
        gphApiClient.search(
                query,
                MediaType.gif,
                60,
                null,
                null,
                null,
                new SearchC(failedLayout, loading, recycler, requestManager)
        ).isDone();
    }

    /**
     * An empty query does nothing. Otherwise the body is shown and the retry button is rebound to
     * the current query, so a retry repeats the last submitted search.
     */
    public void submitSearch() {
        final String query = searchInput.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            searchBody.setVisibility(VISIBLE);
            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSearch(query, resultsRecycler, loadingProgress, failedLayout);
                }
            });
            performSearch(query, resultsRecycler, loadingProgress, failedLayout);

            Bundle arguments = new Bundle();
            arguments.putString("name", query);
            String appName = inputService.getCurrentInputEditorInfo() != null ? inputService.getCurrentInputEditorInfo().packageName : null;
            arguments.putString("session", appName);

        }
    }

    /**
     * Hides the panel and clears its state like the back arrow, but sends no key code and does not
     * restart the input view.
     */
    public void closeSearch() {
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;

        setVisibility(GONE);
        searchInput.setText("");
    }

    /**
     * Gives the result area the height passed in and leaves it INVISIBLE, so it keeps its space
     * until submitSearch makes it visible.
     */
    public void setBodyHeight(int suggestionsHeight) {
        ViewGroup.LayoutParams layoutParams = searchBody.getLayoutParams();
        layoutParams.height = suggestionsHeight;
        searchBody.setLayoutParams(layoutParams);
        searchBody.setVisibility(INVISIBLE);
    }

    public void setInputService(LatinIME service) {
        inputService = service;

    }

    /**
     * Holds the views and RequestManager of one request and forwards the completed response to
     * showResults.
     */
    public final class SearchC implements CompletionHandler<ListMediaResponse> {
        public final LinearLayout layout;
        public final ProgressBar progress;
        public final RecyclerView recycler;
        public final RequestManager requestManager;

        public SearchC(LinearLayout layout, ProgressBar progress, RecyclerView recycler, RequestManager requestManager) {
            this.layout = layout;
            this.progress = progress;
            this.recycler = recycler;
            this.requestManager = requestManager;
        }

        @Override
        public void onComplete(ListMediaResponse result, Throwable error) {
            showResults(layout, progress, recycler, requestManager, result, error);
        }
    }

}
