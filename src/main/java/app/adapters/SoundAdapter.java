/*
 * Backs a list of sound setting rows, each with a seek bar and a percent label tied to the
 * keypress sound volume preference. getView reuses rows through the SoundViewHolder stored as the
 * view's tag and refreshes the seek bar from preferences. A listener that writes changes back is
 * installed only for rows whose looked-up label contains "key_volume". Each write goes through the
 * editor made in the constructor and is committed synchronously.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

import app.util.KeyboardAssets;

public class SoundAdapter  extends BaseAdapter {

    public Context context;
    public final LayoutInflater inflater;
    public ArrayList<IPhoneLabelCode> items;
    public static float volume;
    public SharedPreferences prefs;

    public SharedPreferences.Editor prefsEditor;

    public SoundAdapter(Context context, ArrayList<IPhoneLabelCode> items) {
        this.context = context;
        this.items = items;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    public static float getVolume() {
        return volume;
    }


    /**
     * Stores the given level under "soundLevel" together with the current
     * KeyboardAssets.soundProgress under "soundProgress" in one commit.
     */
    public void saveVolume(float soundLevel) {
        prefsEditor.putFloat("soundProgress", KeyboardAssets.soundProgress);
        prefsEditor.putFloat("soundLevel", soundLevel);
        prefsEditor.commit();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the row index itself.
        return (long) i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SoundViewHolder soundViewHolder;
        View view2;
        // A fresh view is inflated and tagged with a new holder; a recycled view gets its holder
        // back from the tag without a second findViewById pass.
        if (view == null) {
            view = this.inflater.inflate(R.layout.iphone_diy_sound_raw_item, (ViewGroup) null);
            soundViewHolder = new SoundViewHolder(view);
            view.setTag(soundViewHolder);
        } else {
            soundViewHolder = (SoundViewHolder) view.getTag();
        }
        // The music stream's maximum is committed as "maxSound" on every
        // getView call.
        int streamMaxVolume = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.prefsEditor.putInt("maxSound", streamMaxVolume).commit();
        // The value is read from the pref_key_sound key, falling back to
        // "pref_keypress_sound_volume" and then to 0.3. With neither set, this gives progress 30
        // and the label "30%".
        float f = this.prefs.getFloat(this.context.getResources().getString(R.string.pref_key_sound), this.prefs.getFloat("pref_keypress_sound_volume", 0.3f));
        soundViewHolder.seekBar.setProgress((int) (100.0f * f));
        soundViewHolder.percentText.setText((((int) (f * 100.0f)) + "%"));
        // The label checked is that of the item at the index stored in row i's getPosition, not
        // necessarily row i's own label.
        if (this.items.get(this.items.get(i).getPosition()).getLabel().contains("key_volume")) {
            final SoundViewHolder soundViewHolder2 = soundViewHolder;
            view2 = view;
            soundViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    // The handler ignores the fromUser flag. It stores progress / 100, so 45
                    // becomes 0.45 and the label shows "45%".
                    KeyboardAssets.loaded = true;
                    prefsEditor.putFloat(context.getResources().getString(R.string.pref_key_sound), ((float) i) / 100.0f).commit();
                    soundViewHolder2.percentText.setText((i + "%"));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            view2 = view;
        }
        return view2;
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public SeekBar seekBar;
        public IPhoneCustomTextViewSubTitle percentText;
        public SoundViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            seekBar = (SeekBar) rowView.findViewById(R.id.seekbarsound);
            percentText = (IPhoneCustomTextViewSubTitle) rowView.findViewById(R.id.sound_txt);
        }
    }
}
