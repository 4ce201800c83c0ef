/*
 * Plays a cooling animation and then reports a temperature drop built from the device reading and
 * two random offsets. onCreate sets up the views and starts country detection, and most of the
 * work happens in the onCountryResolved callback. That callback picks Celsius or Fahrenheit,
 * clamps the sensor reading to 30–50 °C, stores a higher and a lower value around it and their
 * difference, and plays the fan animation after four seconds. When the fan animation ends, its
 * listener shows the lower value as the current temperature and the higher one as the previous
 * temperature, and counts up to the difference. temperatureUnit, both stats objects and
 * temperatureDiff are written in the callback and read by the formatting methods and the end
 * listener.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCounterTextView;
import com.zentelin.keyboard.iphonekeyboard.helper.IPhoneTemperatureUnit;
import com.zentelin.keyboard.iphonekeyboard.helper.SensorHelper;
import com.zentelin.keyboard.iphonekeyboard.helper.TemperatureConverter;
import com.zentelin.keyboard.iphonekeyboard.utils.IPhoneCountryUtils;

import java.text.DecimalFormat;

import app.base.BaseActivity2;

import app.util.ActivityTracker;
import app.util.ActivityUtils;
import app.util.RandomUtils;

public class IPhoneCpuCoolActivity extends BaseActivity2 implements IPhoneCountryUtils.CountryListener {
    /**
     * Both stats objects are created with the activity, so the end listener can format them
     * without a null check even if the sensor block in onCountryResolved throws.
     */
    public TemperatureConverter maxTempStats = new TemperatureConverter();
    public TemperatureConverter minTempStats = new TemperatureConverter();
    public DecimalFormat decimalFormat = new DecimalFormat("0.0");
    public IPhoneCounterTextView temperatureCounter;
    public LottieAnimationView mainAnimation;
    public LottieAnimationView fanAnimation;
    public RelativeLayout boostLayout;
    public IPhoneTemperatureUnit temperatureUnit;
    public TextView currentTempText;
    public TextView previousTempText;
    /**
     * The gap between the two stats in the chosen unit; it keeps Java's default of 0 if the
     * temperature block throws.
     */
    public float temperatureDiff;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // Countries that use Fahrenheit
    public final String[] fahrenheitCountryCodes = { "US", "PW", "FM", "MH", "BS", "BZ", "LR", "KY" };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        // NEW_TASK with CLEAR_TOP returns to the main screen, clearing any activities above an
        // existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.iphone_activity_cool);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        mainAnimation = findViewById(R.id.cool_main);
        fanAnimation = findViewById(R.id.cool_fan);
        boostLayout = findViewById(R.id.post_boost_layout);
        temperatureCounter = findViewById(R.id.released_temperature_text_view);
        currentTempText = findViewById(R.id.current_temperature_text_view);
        previousTempText = findViewById(R.id.previous_temperature_text_view);

        // Celsius is the starting unit until the country callback decides.
        temperatureUnit = IPhoneTemperatureUnit.CELSIUS;

        ImageView closeIv = findViewById(R.id.iv_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView reboostIv = findViewById(R.id.iv_reboost);
        reboostIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this instance and starts a new one, which runs the whole detection and
                // animation sequence again.
                finish();
                Intent myIntent = new Intent(IPhoneCpuCoolActivity.this, IPhoneCpuCoolActivity.class);
                IPhoneCpuCoolActivity.this.startActivity(myIntent);
            }
        });

        // This activity is passed as both the context and the listener, so the rest of the flow
        // continues in onCountryResolved.
        IPhoneCountryUtils.detectCountry(this, this);
    }

    @Override
    public void onCountryResolved(String countryCode, IPhoneCountryUtils.Method method) {
        // Resets to Celsius on every call so that a second resolution cannot keep a stale
        // Fahrenheit choice.
        temperatureUnit = IPhoneTemperatureUnit.CELSIUS;
        // When the country came from the locale, the Fahrenheit list is skipped and the unit stays
        // Celsius.
        if (method != IPhoneCountryUtils.Method.LOCALE) {
            for (String fahrenheitCode : fahrenheitCountryCodes) {
                try {
                    // The comparison ignores case; a null country code throws inside the try and
                    // that entry is skipped.
                    if (fahrenheitCode.toUpperCase().equals(countryCode.toUpperCase())) {
                        temperatureUnit = IPhoneTemperatureUnit.FAHRENHEIT;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        try {
            TemperatureConverter temperatureConverter = SensorHelper.getTemperature();

            // Clamps the reading before any offsets are added: 27 °C becomes 30 and 55 °C becomes
            // 50.
            if (temperatureConverter.getCelsius() < 30) {
                temperatureConverter.setCelsius(30);
            } else if (temperatureConverter.getCelsius() > 50) {
                temperatureConverter.setCelsius(50);
            }

            int min = 0;
            int max = 8;
            // Each offset comes from RandomUtils.randomInRange with bounds 0 and 8. For example, a
            // reading of 42 °C with offsets 5 and 3 gives 47 as the higher value, 39 as the lower
            // value and a Celsius difference of 8.
            int plusMaxOri = RandomUtils.randomInRange(getRandom(), min, max);
            int minusMinOri = RandomUtils.randomInRange(getRandom(), min, max);

            maxTempStats.setCelsius(temperatureConverter.getCelsius() + plusMaxOri);
            minTempStats.setCelsius(temperatureConverter.getCelsius() - minusMinOri);

            temperatureDiff = temperatureUnit == IPhoneTemperatureUnit.CELSIUS
                    ? maxTempStats.getCelsius() - minTempStats.getCelsius()
                    : maxTempStats.getFahrenheit() - minTempStats.getFahrenheit();
        } catch (Exception ignored) {
        }

        // After a 4000 ms delay the fan becomes visible and starts playing; the end listener is
        // registered below, before the delay runs out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fanAnimation.setVisibility(View.VISIBLE);
                fanAnimation.playAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 4000);

            }
        }, 4000);

        fanAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips the view updates if the activity is no longer alive when the animation
                // finishes.
                if (ActivityUtils.isActivityAlive(IPhoneCpuCoolActivity.this)) {
                    boostLayout.setVisibility(View.VISIBLE);
                    mainAnimation.setVisibility(View.GONE);
                    fanAnimation.setVisibility(View.GONE);

                    // The lower value is shown as the current temperature and the higher one as
                    // the previous temperature.
                    currentTempText.setText(formatTemperature(minTempStats.getCelsius(), minTempStats.getFahrenheit()));
                    previousTempText.setText(formatTemperature(maxTempStats.getCelsius(), maxTempStats.getFahrenheit()));
                    temperatureCounter.setSuffix(getUnitSymbol());
                    temperatureCounter.setDecimalFormat(decimalFormat);
                    // Counts from 0 up to temperatureDiff, with 2000 as the duration argument,
                    // using the same one-decimal format and unit suffix.
                    temperatureCounter.animateCount(2000, 0f, temperatureDiff);
                }
            }
        });
    }

    /**
     * Picks the Celsius or Fahrenheit argument by the current unit and formats it with one decimal
     * place, so 39 in Celsius becomes "39.0°C".
     */
    public String formatTemperature(float celsius, float fahrenheit) {
        String unit = getUnitSymbol();
        float temperature = temperatureUnit == IPhoneTemperatureUnit.CELSIUS
                ? celsius
                : fahrenheit;
        return decimalFormat.format(temperature) + unit;
    }

    public String getUnitSymbol() {
        return temperatureUnit == IPhoneTemperatureUnit.CELSIUS
                ? "\u00b0C"
                : "\u00b0F";
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception from the splash redirect check is ignored so that resuming still
            // completes.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
