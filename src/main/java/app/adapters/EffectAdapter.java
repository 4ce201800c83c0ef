/*
 * Shows a single list row holding a switch that turns the key preview effect on or off. The switch
 * starts from the stored preference, and each toggle writes the preference, marks KeyboardAssets
 * as loaded, and copies the state into the current layout's pressed flag. Turning it off also
 * dismisses the popup in the hosting IPhoneDiyActivity.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.KeyboardAssets;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

public class EffectAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<IPhoneLabelCode> items;
    public final LayoutInflater inflater;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public EffectAdapter(Context context, ArrayList<IPhoneLabelCode> items, boolean pickerStyleEnabled) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    @Override
    public int getCount() {
        // Always reports one row whatever the size of items, so only position 0 is ever requested.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EffectHolder holderReference;
        View itemView = convertView;
        // A new row view is inflated only when there is none to reuse; the holder rides along in
        // the view's tag.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.iphone_diy_effect_raw_item, null);
            holderReference = new EffectHolder(itemView);
            itemView.setTag(holderReference);
        } else {
            holderReference = (EffectHolder) itemView.getTag();
        }

        // If the preference is absent, the switch starts as off.
        holderReference.previewSwitch.setChecked(prefs.getBoolean(context.getString(R.string.pref_key_preview_enabled), false));
        holderReference.previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardAssets.loaded = true;
                prefsEditor.putBoolean(context.getString(R.string.pref_key_preview_enabled), isChecked);
                // commit writes the preference synchronously before the layout and popup are
                // updated.
                prefsEditor.commit();
                // currentLayout may be null, in which case only the preference changes.
                if (KeyboardAssets.currentLayout != null) {
                    KeyboardAssets.currentLayout.pressed = isChecked;
                }
                // This cast requires the adapter's context to be an IPhoneDiyActivity.
                if (!isChecked) {
                    ((IPhoneDiyActivity) context).dismissPopup();
                }

            }
        });

        return itemView;
    }

    /**
     * Used only as a tag-held cache of row views inside getView.
     */
    public class EffectHolder extends RecyclerView.ViewHolder {

        public View root;
        public SwitchCompat previewSwitch;
        public IPhoneCustomTextViewMainTitle effectTitle;

        public EffectHolder(View itemView) {
            super(itemView);
            root = itemView;
            previewSwitch = itemView.findViewById(R.id.checkBox2);
            effectTitle = root.findViewById(R.id.effect_textpopup);

        }

    }
}
