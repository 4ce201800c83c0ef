/*
 * Feeds a one-row list with a seek bar that sets the sparkle transparency. The stored value (0 to
 * 255, default 255) is loaded into the shared KeyboardAssets.tintBlue field on every getView and
 * shown as a percentage. Each change is written back to the default shared preferences and pushed
 * to the hosting activity's background alpha.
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
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;
import app.util.KeyboardAssets;

import java.util.ArrayList;

public class SparkleAdapter extends BaseAdapter{

    public final LayoutInflater inflater;
    public Context context;
    public ArrayList<IPhoneLabelCode> items;
    public int sectionHeight = 0;
    public int spacing;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;


    public SparkleAdapter(Context context, ArrayList<IPhoneLabelCode> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        Display windowManager = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getMetrics(dm);
        sectionHeight = dm.heightPixels / 3;

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();

    }

    public class SparkleViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SeekBar seekBar;
        public IPhoneCustomTextViewSubTitle percentageText;
        public SparkleViewHolder(View view) {
            super(view);
            this.itemView = view;

            percentageText = (IPhoneCustomTextViewSubTitle) view.findViewById(R.id.percentage);
            seekBar = (SeekBar) itemView.findViewById(R.id.sparkle_trans_seekBar);
        }
    }

    /**
     * Fixed at one row, so getView only ever binds position 0, whatever the size of items.
     */
    @Override
    public int getCount() {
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
    public View getView(int position, View view, ViewGroup parent) {
        final SparkleViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.iphone_diy_sparkle_raw_item, null);
            holder = new SparkleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SparkleViewHolder) view.getTag();
        }

        KeyboardAssets.tintBlue = prefs.getInt("sparkle_trans_tmp", 255);

        if (items.get(items.get(position).getPosition()).getLabel().contains("sparkle_trans")) {

            // Integer percentage of 255: 255 gives 100, 128 gives 50 and 0 gives 0.
            int transAlpha = (KeyboardAssets.tintBlue * 100) / 255;
            holder.percentageText.setText(transAlpha + "%");

            // The bar is set before the new listener is attached, so on a newly inflated row this
            // initial value is not written back to preferences.
            holder.seekBar.setProgress(KeyboardAssets.tintBlue);

            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    KeyboardAssets.loaded = true;
                    KeyboardAssets.tintBlue = progress;
                    // commit writes synchronously, so the value is stored before the percentage
                    // and background are updated.
                    prefsEditor.putInt("sparkle_trans_tmp", progress).commit();

                    int transAlpha = (KeyboardAssets.tintBlue * 100) / 255;
                    holder.percentageText.setText(transAlpha + "%");

                    ((IPhoneDiyActivity) context).setBackgroundAlpha(KeyboardAssets.tintBlue);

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
}
