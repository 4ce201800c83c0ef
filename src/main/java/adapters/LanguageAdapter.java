/*
 * Backs a single-choice list of language tags. getView shows each tag with its locale's own
 * display name and checks the row of the saved tag. A tap writes the tag to the default
 * preferences and redraws the list, so exactly one row stays checked.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice typing languages, one row per language tag such as "en-IN", shown by its display name.
 * The saved language is checked; a tap saves the row's tag under "lang_pos" and checks it.
 */
public class LanguageAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<String> languages;
    private String savedLang;

    public LanguageAdapter(Activity activity, ArrayList<String> languages, int selectedLang, String savedLang) {
        this.activity = activity;
        this.languages = languages;
        // savedLang is kept when it is in the list, or when the list is empty; otherwise it falls
        // back to the tag at index selectedLang. For example, the list [en-US, hi-IN] with saved
        // fr-FR and selectedLang 1 gives hi-IN, so selectedLang must then be a valid index.
        this.savedLang = languages.contains(savedLang) || languages.isEmpty() ? savedLang : languages.get(selectedLang);
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged; savedLang is
     * not checked again against the new list.
     */
    public void updateList(ArrayList<String> languages) {
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public String getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final String tag = languages.get(position);
        Locale locale = Locale.forLanguageTag(tag);
        // The name is written in the language itself, so hi-IN shows in Hindi, followed by the tag
        // in brackets.
        row.setText(locale.getDisplayName(locale) + " (" + tag + ")");
        row.setChecked(tag.equals(savedLang));
        // The listener is set on every bind, so a recycled row carries the tag of the row it now
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedLang = tag;
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang_pos", tag).apply();
                // Redraws every row, so the old check clears and the tapped row shows as checked.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
