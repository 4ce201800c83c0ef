/*
 * Resolves a country code synchronously and calls the listener exactly once, on the calling
 * thread, reporting which source answered. Sources are tried in a fixed order: the SIM's country,
 * then the network's, then the default locale.
 */
package com.zentelin.keyboard.iphonekeyboard.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/** The user's country: from the SIM, else the mobile network, else the phone's language setting. */
public class IPhoneCountryUtils {
    public enum Method { SIM, NETWORK, LOCALE }

    public interface CountryListener {
        void onCountryResolved(String countryCode, Method method);
    }

    public static void detectCountry(Context context, CountryListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, both phone sources are skipped.
        if (telephony != null) {
            String sim = telephony.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                listener.onCountryResolved(sim, Method.SIM);
                return;
            }
            String network = telephony.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                listener.onCountryResolved(network, Method.NETWORK);
                return;
            }
        }
        // This can pass an empty code when the default locale has no country. The casing can also
        // differ from the two phone sources, so compare codes case-insensitively.
        listener.onCountryResolved(Locale.getDefault().getCountry(), Method.LOCALE);
    }
}
