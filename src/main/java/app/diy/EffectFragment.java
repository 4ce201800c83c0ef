/*
 * Builds the LED effect settings panel: picking an effect type and a tile mode, and setting
 * transparency, speed, color range and angle. Each change is saved through the ThemeManager
 * singleton and mirrored into static fields of CustomKeyboardFragment. Every effect control ends
 * in applyEffect, which hands those static fields and the parent's swatchColors to the parent's
 * keyboardView. The transparency bar instead calls the parent's applyTheme. onCreateView first
 * binds each panel's views and listeners, then restores the saved mode and effect.
 */
package app.diy;

import android.content.Context;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyDrawableFactory;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

public class EffectFragment extends Fragment {
    public View rootView;
    public Context context;
    public ImageView ivNone, ivLinear, ivRadial, ivSweep;
    public ImageView ivMirror, ivRepeat;
    public CustomKeyboardFragment settings;
    /**
     * Option cards whose visibility selectEffect switches for each effect type; cardType itself is
     * never hidden.
     */
    public CardView cardType, cardKeyTrans, cardMode, cardSpeed, cardColorRange, cardAngle;
    public SeekBar sbKeyTrans, sbSpeed, sbColorRange, sbAngle;
    public IPhoneCustomTextViewMainTitle txtKeyTrans, txtSpeed, txtColorRange, txtAngle;

    public EffectFragment(CustomKeyboardFragment keyCustomEffectsFragment, Context context2) {
        this.context = context2;
        this.settings = keyCustomEffectsFragment;
    }

    /**
     * Used by the fragment manager when it recreates the fragment.
     */
    public EffectFragment() {
    }

    /**
     * After recreation through the no-argument constructor, this fills in context from the attach
     * call and settings from the parent fragment. Every listener and applyEffect dereference
     * settings, so the fragment needs a CustomKeyboardFragment parent or the two-argument
     * constructor.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
        if (this.settings == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.settings = (CustomKeyboardFragment) getParentFragment();
        }
    }

    /**
     * Binds the angle card, bar and label, then wires the bar so that each change saves the value,
     * shows it and reapplies the effect.
     */
    public void setupAngle() {
        this.cardAngle = (CardView) rootView.findViewById(R.id.cv_effect_angle);
        this.sbAngle = (SeekBar) rootView.findViewById(R.id.sb_angle);
        this.txtAngle = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.txt_angle);
        this.sbAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle goes into the static funcKeyStyle, which is the fifth argument
                // applyEffect passes to applyLedEffect.
                EffectFragment.this.settings.funcKeyStyle = progress;
                ThemeManager.getInstance().setLedEffectAngle(progress);
                EffectFragment.this.txtAngle.setText("" + progress);
                EffectFragment.this.applyEffect();
            }
        });
        // Loads the saved angle. SeekBar notifies its listener only when the progress actually
        // changes, so if the saved value equals the bar's current progress, the label is not set
        // and applyEffect is not called here.
        this.sbAngle.setProgress(ThemeManager.getInstance().getLedEffectAngle());
    }

    public void setupColorRange() {
        this.cardColorRange = (CardView) rootView.findViewById(R.id.cv_effect_color_range);
        this.sbColorRange = (SeekBar) rootView.findViewById(R.id.sb_color_range);
        this.txtColorRange = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.txt_color_range);
        this.sbColorRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Color range goes into the static keySpacingDp, which is applyEffect's fourth
                // argument.
                EffectFragment.this.settings.keySpacingDp = progress;
                ThemeManager.getInstance().setLedEffectColorRange(progress);
                EffectFragment.this.txtColorRange.setText("" + progress);
                EffectFragment.this.applyEffect();
            }
        });
        this.sbColorRange.setProgress(ThemeManager.getInstance().getLedEffectColorRange());
    }

    /**
     * Only wires the two mode icons; the first selection comes from restoreMode in onCreateView.
     */
    public void setupMode() {
        this.cardMode = (CardView) rootView.findViewById(R.id.cv_effect_mode);
        this.ivMirror = (ImageView) rootView.findViewById(R.id.iv_mode_mirror);
        this.ivRepeat = (ImageView) rootView.findViewById(R.id.iv_mode_repeat);
        this.ivMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectMode(R.id.iv_mode_mirror);
            }
        });
        this.ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectMode(R.id.iv_mode_repeat);
            }
        });
    }

    public void setupSpeed() {
        this.cardSpeed = (CardView) rootView.findViewById(R.id.cv_effect_speed);
        this.sbSpeed = (SeekBar) rootView.findViewById(R.id.sb_effect_speed);
        this.txtSpeed = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.txt_speed);
        this.sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Speed goes into the static keyHeightDp, which is applyEffect's third argument.
                EffectFragment.this.settings.keyHeightDp = progress;
                ThemeManager.getInstance().setLedEffectSpeed(progress);
                EffectFragment.this.txtSpeed.setText("" + progress);
                EffectFragment.this.applyEffect();
            }
        });
        this.sbSpeed.setProgress(ThemeManager.getInstance().getLedEffectSpeed());
    }

    /**
     * Each of the four type icons sends its own view id to selectEffect on click. This method only
     * wires the icons; restoreEffect makes the first selection.
     */
    public void setupType() {
        this.cardType = (CardView) rootView.findViewById(R.id.cv_effect_type);
        this.ivNone = (ImageView) rootView.findViewById(R.id.iv_effect_none);
        this.ivLinear = (ImageView) rootView.findViewById(R.id.iv_effect_linear);
        this.ivRadial = (ImageView) rootView.findViewById(R.id.iv_effect_radial);
        this.ivSweep = (ImageView) rootView.findViewById(R.id.iv_effect_sweep);
        this.ivNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectEffect(R.id.iv_effect_none);
            }
        });
        this.ivLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectEffect(R.id.iv_effect_linear);
            }
        });
        this.ivRadial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectEffect(R.id.iv_effect_radial);
            }
        });
        this.ivSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectFragment.this.selectEffect(R.id.iv_effect_sweep);
            }
        });
    }

    /**
     * Unlike the other bars, transparency updates KeyDrawableFactory's background alpha and the
     * stored transparency, then redraws through the parent's applyTheme rather than applyEffect.
     */
    public void setupKeyTrans() {
        this.cardKeyTrans = (CardView) rootView.findViewById(R.id.cv_key_trans);
        this.sbKeyTrans = (SeekBar) rootView.findViewById(R.id.sb_key_trans);
        this.txtKeyTrans = (IPhoneCustomTextViewMainTitle) rootView.findViewById(R.id.txt_key_trans);
        this.sbKeyTrans.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EffectFragment.this.txtKeyTrans.setText(Integer.toString(progress));
                KeyDrawableFactory.setBackgroundAlpha(progress);
                ThemeManager.getInstance().setTransparency(progress);
                EffectFragment.this.settings.applyTheme();
            }
        });
        // The starting value comes from getTopTransparency, while changes are saved with
        // setTransparency.
        this.sbKeyTrans.setProgress(ThemeManager.getInstance().getTopTransparency());
    }

    /**
     * Marks only the chosen type icon as selected and stores the type code in both the static
     * keyColorAlpha and ThemeManager. It then shows the option cards that type uses and reapplies
     * the effect. For example, iv_effect_radial stores 2 and shows transparency, speed and color
     * range while hiding mode and angle.
     */
    public void selectEffect(int selected) {
        int[] items = {R.id.iv_effect_none, R.id.iv_effect_linear, R.id.iv_effect_radial, R.id.iv_effect_sweep};
        for (int id : items) {
            if (selected == id) {
                this.rootView.findViewById(id).setSelected(true);
            } else {
                this.rootView.findViewById(id).setSelected(false);
            }
        }
        // The codes are none 0, linear 1, radial 2 and sweep 3. restoreEffect uses the same
        // mapping to turn a saved code back into an icon id.
        switch (selected) {
            case R.id.iv_effect_linear:
                CustomKeyboardFragment.keyColorAlpha = 1;
                ThemeManager.getInstance().setLedEffectType(1);
                this.cardKeyTrans.setVisibility(View.VISIBLE);
                this.cardMode.setVisibility(View.VISIBLE);
                this.cardSpeed.setVisibility(View.VISIBLE);
                this.cardColorRange.setVisibility(View.GONE);
                this.cardAngle.setVisibility(View.VISIBLE);
                break;
            // With no effect, every option card is hidden, including transparency.
            case R.id.iv_effect_none:
                CustomKeyboardFragment.keyColorAlpha = 0;
                ThemeManager.getInstance().setLedEffectType(0);
                this.cardKeyTrans.setVisibility(View.GONE);
                this.cardMode.setVisibility(View.GONE);
                this.cardSpeed.setVisibility(View.GONE);
                this.cardColorRange.setVisibility(View.GONE);
                this.cardAngle.setVisibility(View.GONE);
                break;
            case R.id.iv_effect_radial:
                CustomKeyboardFragment.keyColorAlpha = 2;
                ThemeManager.getInstance().setLedEffectType(2);
                this.cardKeyTrans.setVisibility(View.VISIBLE);
                this.cardMode.setVisibility(View.GONE);
                this.cardSpeed.setVisibility(View.VISIBLE);
                this.cardColorRange.setVisibility(View.VISIBLE);
                this.cardAngle.setVisibility(View.GONE);
                break;
            case R.id.iv_effect_sweep:
                CustomKeyboardFragment.keyColorAlpha = 3;
                ThemeManager.getInstance().setLedEffectType(3);
                this.cardKeyTrans.setVisibility(View.VISIBLE);
                this.cardMode.setVisibility(View.GONE);
                this.cardSpeed.setVisibility(View.VISIBLE);
                this.cardColorRange.setVisibility(View.GONE);
                this.cardAngle.setVisibility(View.GONE);
                break;
        }
        // Runs even when the id matches no case, so the keyboard is redrawn with unchanged
        // settings.
        applyEffect();
    }

    /**
     * Uses the same single-selection pattern as selectEffect, for the two tile modes. The chosen
     * Shader.TileMode goes to the static tileMode and to ThemeManager before the effect is
     * reapplied.
     */
    public void selectMode(int selected) {
        for (int id : new int[]{R.id.iv_mode_mirror, R.id.iv_mode_repeat}) {
            if (selected == id) {
                this.rootView.findViewById(id).setSelected(true);
            } else {
                this.rootView.findViewById(id).setSelected(false);
            }
        }
        switch (selected) {
            case R.id.iv_mode_mirror:
                CustomKeyboardFragment.tileMode = Shader.TileMode.MIRROR;
                ThemeManager.getInstance().setLedEffectMode(CustomKeyboardFragment.tileMode);
                break;
            case R.id.iv_mode_repeat:
                CustomKeyboardFragment.tileMode = Shader.TileMode.REPEAT;
                ThemeManager.getInstance().setLedEffectMode(CustomKeyboardFragment.tileMode);
                break;
        }
        applyEffect();
    }

    /**
     * Maps the static type code back to its icon id and selects it; for example, 3 becomes
     * iv_effect_sweep. Any code outside 0 to 3 returns early: no icon is selected, card visibility
     * stays as inflated, and applyEffect is not called from here.
     */
    public void restoreEffect() {
        int i = CustomKeyboardFragment.keyColorAlpha;
        if (i != 0) {
            if (i == 1) {
                i = R.id.iv_effect_linear;
            } else if (i == 2) {
                i = R.id.iv_effect_radial;
            } else if (i != 3) {
                return;
            } else {
                i = R.id.iv_effect_sweep;
            }
        } else {
            i = R.id.iv_effect_none;
        }
        selectEffect(i);
    }

    /**
     * Any tileMode other than MIRROR, null included, selects repeat. selectMode then writes REPEAT
     * back to the static field and to ThemeManager.
     */
    public void restoreMode() {
        selectMode(CustomKeyboardFragment.tileMode == Shader.TileMode.MIRROR ? R.id.iv_mode_mirror : R.id.iv_mode_repeat);
    }

    /**
     * Reads every effect setting from CustomKeyboardFragment's static fields, so values written by
     * other fragments are picked up too. It needs settings and its keyboardView to be non-null.
     */
    public void applyEffect() {
        this.settings.keyboardView.applyLedEffect(CustomKeyboardFragment.keyColorAlpha, CustomKeyboardFragment.tileMode, CustomKeyboardFragment.keyHeightDp, CustomKeyboardFragment.keySpacingDp, CustomKeyboardFragment.funcKeyStyle, this.settings.swatchColors);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The setup calls must come before the two restores, because selectEffect sets visibility
        // on the cards they bind. restoreMode always reapplies the effect, and restoreEffect does
        // too unless the stored type is out of range.
        this.rootView = inflater.inflate(R.layout.iphone_simple_led_effect_fragment, container, false);
        setupType();
        setupKeyTrans();
        setupMode();
        setupSpeed();
        setupColorRange();
        setupAngle();
        restoreMode();
        restoreEffect();
        return this.rootView;
    }
}
