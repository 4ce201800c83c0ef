/*
 * Lists kaomoji strings as outlined labels that stretch to fill their row in a flexbox layout.
 * Tapping a label sends its text to the input method, when one is set, and records it in the
 * kaomoji history. The border and text use the theme's accent color, which is applied once when
 * each holder is created.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.KaomojiHistory;
import app.util.ThemeColors;

import java.util.List;

public class KaomojiAdapter extends RecyclerView.Adapter<KaomojiAdapter.KaomojiHolder> {
    public LatinIME ime;
    public KaomojiHistory inputHandler;
    public Context context;
    public List<String> items;
    public LayoutInflater inflater;
    public ThemeColors colorScheme;

    public KaomojiAdapter(Context context, List<String> items, KaomojiHistory inputHandler, ThemeColors colorScheme, LatinIME ime) {
        this.context = context;
        // Stored by reference, so changes to the caller's list show up after the next notify.
        this.items = items;
        this.inputHandler = inputHandler;
        this.colorScheme = colorScheme;
        this.ime = ime;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public KaomojiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KaomojiHolder(context, inflater.inflate(R.layout.iphone_quick_text_kaomoji_flow_item, parent, false), colorScheme);
    }

    @Override
    public void onBindViewHolder(@NonNull KaomojiHolder holder, int position) {
        String text = items.get(position);

        holder.label.setText(text);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no input method, the tapped text is still added to history.
                    if (ime != null) {
                        ime.onTextInput(text);
                    }
                    inputHandler.addHistory(text);
                } catch (Exception e) {

                }
            }
        });
        ViewGroup.LayoutParams layoutParams = holder.label.getLayoutParams();
        // Flex grow is set only when the item is laid out by a FlexboxLayoutManager; there it
        // widens labels to fill each row.
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams flexboxLayoutParams =
                    (FlexboxLayoutManager.LayoutParams) layoutParams;
            flexboxLayoutParams.setFlexGrow(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class KaomojiHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public KaomojiHolder(Context context, View itemView, ThemeColors colors) {
            super(itemView);
            label = itemView.findViewById(R.id.flow_item);
            GradientDrawable button = (GradientDrawable) context.getResources().getDrawable(R.drawable.setting_page_layout_item_unselected_bg);
            // The stroke width comes from the divider_height dimension, and its color is the
            // accent color.
            button.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), colors.accentColor);
            label.setBackground(button);
            label.setTextColor(colors.accentColor);
        }

    }
}
