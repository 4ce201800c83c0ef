/*
 * Lists art strings as plain text rows built in code. A tap types the string through the running
 * LatinIME instance. On page -1 a long press deletes the string from both the art_custom
 * preference list and the shown list; items is held by reference, so that removal also changes the
 * caller's list.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of emoji art in the keyboard: each art is typed with a tap. On the custom page
 * (page -1) a long press removes the art from the saved custom list.
 */
public class EmojiArtAdapter2 extends RecyclerView.Adapter<EmojiArtAdapter2.ArtHolder> {
    public final Context context;
    public final List<String> items;
    public final int page;
    public final int textColor;

    public EmojiArtAdapter2(Context context, List<String> items, int page, int textColor) {
        this.context = context;
        this.items = items;
        this.page = page;
        this.textColor = textColor;
    }

    @Override
    public ArtHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TextView textView = new TextView(context);
        // 8 dp converted to pixels; for example, density 2.75 gives 22 px on each side.
        final int padding = Math.round(context.getResources().getDisplayMetrics().density * 8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(textColor);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ArtHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ArtHolder holder, int position) {
        final String art = items.get(position);
        holder.text.setText(art);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lIme is a static that may be null when no keyboard instance exists, and the tap
                // is then ignored.
                if (LatinIME.lIme != null) {
                    LatinIME.lIme.onTextInput(art);
                }
            }
        });
        // Other pages set null explicitly, so a holder recycled from the custom page loses its
        // long-press deletion.
        holder.text.setOnLongClickListener(page != -1 ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                final ArrayList<String> custom = AppUtils.getStringList(prefs, "art_custom");
                // remove(Object) drops only the first equal string, so an art saved twice is still
                // there once.
                custom.remove(art);
                final SharedPreferences.Editor editor = prefs.edit();
                AppUtils.saveStringList(custom, "art_custom", editor);
                // The preferences are updated before the shown list, and notifyDataSetChanged
                // rebinds every row because the removed index is not tracked.
                items.remove(art);
                notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ArtHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ArtHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
