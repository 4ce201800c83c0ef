/*
 * Shows a single-choice list dialog driven by a ChoiceState, and passes sticker sharing on to a
 * share activity's launcher. showLayoutDialog inflates the list layout, attaches a
 * LayoutListAdapter and shows the dialog, then hands the adapter the dialog and listener. Tapping
 * a row dismisses the dialog, writes the chosen index and value into the same ChoiceState the
 * caller passed in, and calls the listener with it.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerShareActivity;

import java.util.List;

public class ShareDialogs {
    
    public interface OnChoiceListener {
        void onSelected(ChoiceState choice);
    }
    
    public static void showLayoutDialog(
        final Context context,
        final ChoiceState choiceState,
        final OnChoiceListener onSelectedListener
    ) {
        final View layout = View.inflate(context, R.layout.iphone_dialog_languages_layout, null);
        final LayoutListAdapter adapter = new LayoutListAdapter(context, choiceState);
        ListView listView = (ListView) layout.findViewById(R.id.list);
        listView.setAdapter(adapter);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle("Layout");
        final AlertDialog dialog = builder.show();
        // These can follow show() because the row click handler reads dialog and listener when a
        // row is tapped, not when it is bound.
        adapter.setDialog(dialog);
        adapter.setListener(onSelectedListener);
    }
    
    public static class LayoutListAdapter extends BaseAdapter {
        public Context context;
        public ChoiceState choices;
        public AlertDialog dialog;
        public OnChoiceListener listener;
        
        public LayoutListAdapter(Context context, ChoiceState choices) {
            this.context = context;
            this.choices = choices;
        }
        
        public void setDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }
        
        public void setListener(OnChoiceListener listener) {
            this.listener = listener;
        }
        
        @Override
        public int getCount() {
            // A null ChoiceState shows an empty list.
            if (choices == null) {
                return 0;
            }
            
            return choices.items.size();
        }
        
        @Override
        public Object getItem(int position) {
            if (choices == null) {
                return null;
            }
            
            return choices.items.get(position);
        }
        
        @Override
        public long getItemId(int p1) {
            return p1;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their views in an ItemViewHolder tag, so findViewById runs only
            // when a row is first inflated.
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.iphone_dialog_languages_layout_item, null);
                holder = new ItemViewHolder();
                holder.checkBox = (RadioButton) convertView.findViewById(androidx.appcompat.R.id.checkbox);
                holder.textView = (TextView) convertView.findViewById(androidx.emoji.R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            
            final String item = this.choices.items.get(position);
            
            holder.textView.setText(item);
            // The constructor leaves selectedIndex at 0, so until a choice is made row 0 is
            // checked whatever defaultIndex holds.
            if (position == this.choices.selectedIndex) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            
            // With the radio button not clickable, taps fall through to the row's click listener
            // set below.
            holder.checkBox.setClickable(false);
            
            convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The choice is written back only when a listener is set; without one, the
                        // tap just closes the dialog.
                        if (listener != null) {
                            choices.selectedIndex = position;
                            choices.selectedValue = item;
                            listener.onSelected(choices);
                        }
                    }
                });
            
            if (convertView instanceof ViewGroup) {
                ((ViewGroup) convertView).requestDisallowInterceptTouchEvent(false);
            }
            
            return convertView;
        }
        
    }
    
    public static class ItemViewHolder {
        public RadioButton checkBox;
        public TextView textView;
    }
    
    /**
     * Shared between caller and adapter: items fills the rows, selectedIndex drives the checked
     * row, and a tap updates selectedIndex and selectedValue in place.
     */
    public static class ChoiceState {
        public List<String> items;
        public int defaultIndex;
        public int selectedIndex;
        public String selectedValue;
        
        public ChoiceState(List<String> items, int defaultIndex) {
            this.items = items;
            this.defaultIndex = defaultIndex;
        }
    }
    
    public static void shareSticker(
        final Context context,
        final String gifPath,
        final String jpgPath,
        Bundle bundle) {
        IPhoneStickerShareActivity.launch(context, gifPath, jpgPath, bundle);
    }
}
