/*
 * Shows the fonts the repository reports as recently used for one language in a grid, each
 * previewed in its own typeface, and passes a tapped font to a RecentFontListener. The factory
 * stores the language and preview texts both in fields and in the arguments bundle. onCreateView
 * reads them back from the bundle before building the view, and the listener, which is not in the
 * bundle, is looked up again from the parent fragment or activity. View creation then runs
 * initViews, setupListeners and initGrid in turn.
 */
package com.dortalor.imageeditor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import app.base.BaseFragment;
import transliteration.CustomFont;
import transliteration.CustomFontManager;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentFontFragment extends BaseFragment {

    public RecentFontListener listener;
    public CustomFontLanguage language;

    public GridView gridView;
    public String sampleText;
    public String fallbackText;

    /**
     * Keys written by newInstance and read by onCreateView; both sides must use the same ones.
     */
    private static final String ARG_LANGUAGE = "language";
    private static final String ARG_SAMPLE_TEXT = "sampleText";
    private static final String ARG_FALLBACK_TEXT = "fallbackText";

    /**
     * The listener, language and texts are set here, so the fragment must be created through
     * this factory. The language and texts are also kept in the arguments for recreation.
     */
    public static RecentFontFragment newInstance(CustomFontLanguage language, String sampleText,
                                                 String fallbackText, RecentFontListener listener) {
        RecentFontFragment fragment = new RecentFontFragment();
        fragment.listener = listener;
        fragment.language = language;
        fragment.sampleText = sampleText;
        fragment.fallbackText = fallbackText;
        Bundle args = new Bundle();
        args.putSerializable(ARG_LANGUAGE, language);
        args.putString(ARG_SAMPLE_TEXT, sampleText);
        args.putString(ARG_FALLBACK_TEXT, fallbackText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.iphone_fragment_recently_used_font, container, false);
        return rootView;
    }

    @Override
    public void initViews() {
        setupListeners();
    }

    @Override
    public void setupListeners() {
        initGrid();
    }

    /**
     * The adapter reads the recent list once at construction, so the grid shows the list as it
     * stood when the view was created.
     */
    public final void initGrid() {
        gridView = rootView.findViewById(R.id.gvRecentlyUsedFonts);

        final RecentFontAdapter adapter = new RecentFontAdapter(getActivity(), sampleText, fallbackText, language);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener stays null when neither the factory, the parent fragment nor the
                // activity supplies one, and taps are then ignored.
                if (listener != null) {
                    listener.onFontSelected((CustomFont) adapter.getItem(position));
                }
            }
        });
    }

    public interface RecentFontListener {
        void onClose();

        void onFontSelected(CustomFont font);
    }

    /*Adapterclass*/
    public static class RecentFontAdapter extends BaseAdapter {
        /**
         * Keyed by font id. getView returns the cached row and ignores convertView, so each font's
         * row is inflated once per adapter.
         */
        public HashMap<String, View> viewCache = new HashMap<>();

        public Context context;
        public LayoutInflater inflater;
        public ArrayList<CustomFont> fonts;

        public String sampleText;
        public String fallbackText;
        public CustomFontLanguage language;

        public RecentFontAdapter(Context context, String sampleText, String fallbackText, CustomFontLanguage language) {
            this.context = context;
            this.sampleText = sampleText;
            this.fallbackText = fallbackText;
            this.language = language;
            inflater = LayoutInflater.from(context);

            fonts = CustomFontManager.getRepository(context, language).getRecentFonts();
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items share id 0; the click listener goes by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomFont font = fonts.get(position);
            if (viewCache.containsKey(font.getId())) {
                return viewCache.get(font.getId());
            }

            View rowView = inflater.inflate(R.layout.iphone_item_tv_select_font_family, parent, false);
            TextView displayText = rowView.findViewById(R.id.tvDisplayText);
            TextView fontFamilyNameText = rowView.findViewById(R.id.tvFontFamilyName);
            fontFamilyNameText.setText(font.getName());

            // Only turns the badge on; other rows keep whatever visibility the layout gives it.
            if (language == CustomFontLanguage.HINDI && font.isUnicodeSupported()) {
                rowView.findViewById(R.id.imgUnicodeLogo).setVisibility(View.VISIBLE);
            }

            // Unlike the built-in list, rows here mark fonts whose isLocal() is true.
            rowView.findViewById(R.id.imgLocalFontIndicator).setVisibility(font.isLocal() ? View.VISIBLE : View.GONE);

            String text;
            // Unicode fonts preview sampleText, uppercased with the English locale for all-caps
            // fonts, so "abc" becomes "ABC"; other fonts preview fallbackText as is.
            if (font.isUnicodeSupported()) {
                CommonUtils.logDebug("Setting u value for " + font.getName() + " - (" + sampleText + ")");

                text = sampleText;
                if (font.isAllCaps()) {
                    text = text.toUpperCase(CommonUtils.getEnglishLocale());
                }
            } else {
                CommonUtils.logDebug("Setting a value for " + font.getName() + " - (" + fallbackText + ")");
                text = fallbackText;
            }
            displayText.setText(text);

            displayText.setTypeface(font.getTypeface(context));

            viewCache.put(font.getId(), rowView);
            return rowView;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle values replace the fields set by the factory; without a bundle the factory values
        // stay. This must come before createView and initViews, which read language and texts.
        Bundle args = getArguments();
        if (args != null) {
            language = (CustomFontLanguage) args.getSerializable(ARG_LANGUAGE);
            sampleText = args.getString(ARG_SAMPLE_TEXT);
            fallbackText = args.getString(ARG_FALLBACK_TEXT);
        }
        // A listener set by the factory wins; otherwise the parent fragment is tried before the
        // activity.
        if (listener == null) {
            if (getParentFragment() instanceof RecentFontListener) {
                listener = (RecentFontListener) getParentFragment();
            } else if (getActivity() instanceof RecentFontListener) {
                listener = (RecentFontListener) getActivity();
            }
        }
        createView(inflater, container);
        initViews();
        return rootView;
    }

}
