/*
 * Builds a horizontal strip in code: a menu button, then two slots of equal weight holding the
 * single-line typed word and a row of suggestions, with only one of them visible, then the GIF and
 * translator buttons. Button and suggestion taps go to the static LatinIME.lIme and do nothing
 * while it is null; buttons send their key code, suggestions call pickSuggestion. setSuggestions
 * switches between the two slots, and the theme methods set colours through setTextColor, which
 * new suggestion views copy.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip above the keys: the menu, GIF search and translator buttons, and between them the
 * words offered for what is typed, or the word being typed.
 */
public class IPhoneSuggestionStripView2 extends LinearLayout {
    /**
     * Shown when no suggestions are offered; its colour is also the one new suggestion views take.
     */
    private final TextView wordView;
    private final LinearLayout suggestionViews;
    private final TextView[] buttons;

    public IPhoneSuggestionStripView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final TextView menu = addButton(context.getString(R.string.strip_menu), Key.CODE_SETTINGS);
        wordView = new TextView(context);
        wordView.setGravity(Gravity.CENTER);
        wordView.setSingleLine();
        wordView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Zero width with weight 1 makes a slot fill what the wrap-content buttons leave; the GONE
        // slot takes no space.
        addView(wordView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        suggestionViews = new LinearLayout(context);
        suggestionViews.setVisibility(GONE);
        addView(suggestionViews, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        final TextView gif = addButton(context.getString(R.string.strip_gif), Key.CODE_GIF_SEARCH);
        final TextView translate = addButton(context.getString(R.string.strip_translate), Key.CODE_TRANSLATOR);
        // setTextColor walks this array, so it can only run after this line.
        buttons = new TextView[] {menu, gif, translate};
        setTextColor(Color.DKGRAY);
    }

    private TextView addButton(CharSequence label, final int code) {
        final TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        final int padding = Math.round(getResources().getDisplayMetrics().density * 12);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LatinIME.lIme != null) {
                    // -1, -1 stand for "no touch point", since a strip tap comes from no key.
                    LatinIME.lIme.onCodeInput(code, -1, -1, false);
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Suggestion views already shown keep their old colour; only new ones copy wordView's colour.
     */
    private void setTextColor(int color) {
        wordView.setTextColor(color);
        for (TextView button : buttons) {
            button.setTextColor(color);
        }
    }

    /** The strip takes the theme's top colours; the word and buttons its label colour. */
    public void updateTheme(KeyboardTheme theme, IPhoneCustomThemeScheme scheme) {
        if (scheme != null) {
            // A custom scheme wins. The theme's label colour is used only when no scheme is given,
            // and nothing changes when neither is usable.
            setBackgroundColor(scheme.topColor);
            setTextColor(scheme.topMenuColor);
        } else if (theme != null && theme.textColors != null && theme.textColors.labelColors != null) {
            setTextColor(theme.textColors.labelColors.getDefaultColor());
        }
    }

    /** The keyboard's strip: the theme's strip background and suggestion colour. */
    public void updateTheme(KeyboardTheme theme) {
        // The theme must not be null; without an icon style, nothing changes.
        if (theme.iconStyle != null) {
            setBackground(theme.iconStyle.backgroundDrawable);
            setTextColor(theme.iconStyle.fontColor);
        }
    }

    public void setTypedWord(CharSequence word) {
        wordView.setText(word);
    }

    /**
     * The offered words in place of the typed one, each picked by a tap; the typed word when
     * none is offered.
     */
    public void setSuggestions(CharSequence typedWord, List<String> words) {
        // The list must not be null; old suggestion views are dropped before the new ones are
        // built.
        suggestionViews.removeAllViews();
        // An empty list shows the typed word, and any words hide it.
        wordView.setVisibility(words.isEmpty() ? VISIBLE : GONE);
        suggestionViews.setVisibility(words.isEmpty() ? GONE : VISIBLE);
        wordView.setText(typedWord);
        for (final String word : words) {
            final TextView view = new TextView(getContext());
            view.setText(word);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            // Each view takes the current theme colour at creation.
            view.setTextColor(wordView.getCurrentTextColor());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LatinIME.lIme != null) {
                        // Each listener keeps its own word, so a tap picks the word shown on that
                        // view.
                        LatinIME.lIme.pickSuggestion(word);
                    }
                }
            });
            suggestionViews.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** No word: the strip shows only its buttons. */
    public void clear() {
        // An empty list brings back the typed-word slot, here with empty text.
        setSuggestions("", new ArrayList<String>());
    }
}
