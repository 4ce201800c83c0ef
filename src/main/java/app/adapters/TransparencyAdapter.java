/*
 * Shows a single list row with a seek bar that sets keyboard panel transparency on a 0 to 255
 * scale, along with a percent label. The value is stored in the preference "animation_trans_tmp",
 * mirrored in the static KeyboardAssets.tintValue, and applied through
 * IPhoneDiyActivity.setPanelAlpha on every change. The constructor also records a third of the
 * display height in itemHeight.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.KeyboardAssets;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

public class TransparencyAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<IPhoneLabelCode> items;
    public final LayoutInflater inflater;
    public int selectedIndex;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Set to a third of the display height in pixels; for example, a 1920 px tall display gives
     * 640.
     */
    public int itemHeight = 0;

    public TransparencyAdapter(Context context, ArrayList<IPhoneLabelCode> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Integer division drops any remainder.
        itemHeight = height / 3;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    @Override
    public int getCount() {
        // Always reports one row, so only position 0 is requested.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TransparencyHolder holderRef;
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.iphone_diy_sparkle_raw_item, null);
            holderRef = new TransparencyHolder(itemView);
            itemView.setTag(holderRef);
        } else {
            holderRef = (TransparencyHolder) itemView.getTag();
        }

        int alpha;

        // Each bind reloads the stored value, defaulting to 255, and overwrites the static tint.
        KeyboardAssets.tintValue = prefs.getInt("animation_trans_tmp", 255);
        // The item at position gives an index through getPosition, and the item at that index must
        // have a label containing "animation_trans". Only then are the seek bar and percent label
        // filled in and wired.
        if (items.get(items.get(position).getPosition()).getLabel().contains("animation_trans")) {
            // Integer percent of 255. For example, 128 gives 12800 / 255 = 50, 255 gives 100, and
            // 0 gives 0.
            alpha = (KeyboardAssets.tintValue * 100) / 255;
            holderRef.percentText.setText(alpha + "%");
            // Progress is in raw 0 to 255 units, not percent.
            holderRef.seekBar.setProgress(KeyboardAssets.tintValue);
            holderRef.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    KeyboardAssets.loaded = true;
                    KeyboardAssets.tintValue = progress;
                    // Every change, whether from the user or not, is committed synchronously.
                    prefsEditor.putInt("animation_trans_tmp", progress).commit();
                    int alpha = (KeyboardAssets.tintValue * 100) / 255;
                    holderRef.percentText.setText(alpha + "%");

                    ((IPhoneDiyActivity) context).setPanelAlpha(KeyboardAssets.tintValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        return itemView;
    }

    /**
     * Used only as a tag-held cache of the seek bar and percent label inside getView.
     */
    public class TransparencyHolder extends RecyclerView.ViewHolder {

        public View root;
        public SeekBar seekBar;
        public IPhoneCustomTextViewSubTitle percentText;

        public TransparencyHolder(View itemView) {
            super(itemView);
            root = itemView;

            percentText = itemView.findViewById(R.id.percentage);
            seekBar = root.findViewById(R.id.sparkle_trans_seekBar);

        }

    }
}
