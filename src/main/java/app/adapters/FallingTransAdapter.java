/*
 * A single-row list adapter that shows a slider for the keyboard's extra alpha (0–255) and keeps
 * it in step with default shared preferences under "falling_trans_tmp". Each bind reloads the
 * stored value into the shared KeyboardAssets.extraAlpha and the row's percentage label. Each
 * slider move writes the value back to preferences, updates the label and passes the alpha to the
 * hosting IPhoneDiyActivity. The context given to the constructor must be that activity, because
 * the slider callback casts to it.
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

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import app.util.KeyboardAssets;

import java.util.ArrayList;

public class FallingTransAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Context context;
    public int selectedIndex;
    /**
     * Set in the constructor to a third of the default display's height in pixels.
     */
    public int itemHeight = 0;
    public ArrayList<IPhoneLabelCode> items;

    public FallingTransAdapter(Context context, ArrayList<IPhoneLabelCode> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Integer division, so a 1920-pixel-tall display gives 640.
        itemHeight = metrics.heightPixels / 3;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    @Override
    public int getCount() {
        // Always one row, so getView is only asked for position 0, whatever the size of items.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FallingItemHolder holder;
        // Standard view recycling: a new row is inflated once and its holder is stored in the tag,
        // so reused views skip the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.iphone_diy_falling_raw_item, null);
            holder = new FallingItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (FallingItemHolder) view.getTag();
        }

        // Re-read on every bind so the slider shows the last stored value. It defaults to 255 when
        // nothing has been saved yet, and it also overwrites the static value other code reads.
        KeyboardAssets.extraAlpha = prefs.getInt("falling_trans_tmp", 255);

        // The item at this position holds an index into the same list, and only the item found at
        // that index decides whether the slider is wired up.
        if (items.get(items.get(position).getPosition()).getLabel()
                .contains("falling_trans")) {

            // Maps 0–255 to a whole percent, truncating, so 128 gives 12800 / 255 = 50 and 255
            // gives 100.
            int percentHalf = KeyboardAssets.extraAlpha * 100 / 255;
            holder.percentageText.setText(percentHalf + "%");
            holder.seekBar.setProgress(KeyboardAssets.extraAlpha);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Marks the shared assets as set before the new alpha is stored in them.
                    KeyboardAssets.loaded = true;
                    KeyboardAssets.extraAlpha = progress;

                    // commit() writes to preferences synchronously on every progress step, so the
                    // next bind reads the latest value.
                    prefsEditor.putInt("falling_trans_tmp", progress).commit();

                    int percentHalf = KeyboardAssets.extraAlpha * 100 / 255;
                    holder.percentageText.setText(percentHalf + "%");
                    ((IPhoneDiyActivity) context).setKeyboardAlpha(KeyboardAssets.extraAlpha);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        return view;
    }

    /**
     * Extends RecyclerView.ViewHolder but is used here only as the tag object that caches the
     * row's percentage label and slider.
     */
    public class FallingItemHolder extends RecyclerView.ViewHolder {

        public IPhoneCustomTextViewSubTitle percentageText;
        public View itemView;
        public SeekBar seekBar;

        public FallingItemHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.percentageText = itemView.findViewById(R.id.percentage);
            this.seekBar = (SeekBar) this.itemView.findViewById(R.id.falling_trans_seekBar);
        }
    }
}
