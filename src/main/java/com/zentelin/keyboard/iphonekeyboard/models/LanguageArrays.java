/*
 * Holds lazily loaded language and OCR string arrays from the app resources and provides lookups
 * over them. Each getter reads its array from the Context's resources on first use, keeps it in a
 * field, and returns that field on every later call. indexOfLanguage and mapValue then search
 * these arrays case-insensitively to find a position or a value in a parallel array.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.content.res.TypedArray;

import com.zentelin.keyboard.iphonekeyboard.R;

public class LanguageArrays {

    public Context context;
    public String[] ocrCodes;
    public String[] inputLanguageNames, inputLanguageCodes;
    public String[] cameraOcrNames;
    public String[] outputLanguageCodes;
    public String[] speechLanguageCodes;
    public String[] ocrTextApis;
    public String[] noVoiceMessages;
    /**
     * These typed-array fields are never assigned in this class and stay null unless set from
     * outside.
     */
    public TypedArray ocrTypedArray, speechTypedArray, cameraTypedArray;

    public LanguageArrays(Context context) {
        this.context = context;
    }

    public String[] getCameraOcrNames() {
        if (cameraOcrNames == null)
            cameraOcrNames = context.getResources().getStringArray(R.array.cameraOcr);
        return cameraOcrNames;
    }

    public String[] getInputLanguageCodes() {
        if (inputLanguageCodes == null)
            inputLanguageCodes = context.getResources().getStringArray(R.array.str_code_language_in);
        return inputLanguageCodes;
    }

    public String[] getOutputLanguageCodes() {
        if (outputLanguageCodes == null)
            outputLanguageCodes = context.getResources().getStringArray(R.array.str_code_language_out);
        return outputLanguageCodes;
    }

    public String[] getOcrCodes() {
        if (ocrCodes == null)
            ocrCodes = context.getResources().getStringArray(R.array.Ocr_Code);
        return ocrCodes;
    }


    public String[] getSpeechLanguageCodes() {
        if (speechLanguageCodes == null)
            speechLanguageCodes = context.getResources().getStringArray(R.array.str_code_speech_in);
        return speechLanguageCodes;
    }

    public String[] getInputLanguageNames() {
        if (inputLanguageNames == null) {
            inputLanguageNames = context.getResources().getStringArray(R.array.str_language_in);
        }
        return inputLanguageNames;
    }

    /**
     * Case-insensitive lookup. When value matches nothing, it returns the index of "English" in
     * the same array, or -1 when "English" is missing too.
     */
    public int indexOfLanguage(String value, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (value.equalsIgnoreCase(array[i]))
                return i;
        }
        // Stops the fallback when the lookup for "English" itself has failed, so a missing
        // "English" ends at -1 instead of recursing forever.
        if ("English".equalsIgnoreCase(value))
            return -1;
        return indexOfLanguage("English", array);
    }

    /**
     * Treats keys and destArray as parallel arrays: a case-insensitive match at keys[i] returns
     * destArray[i]. It returns an empty string when nothing matches. destArray must have an
     * element at every index that keys can match.
     */
    public String mapValue(String value, String[] keys, String[] destArray) {
        for (int i = 0; i < keys.length; i++) {
            if (value.equalsIgnoreCase(keys[i])) {
                return destArray[i];
            }
        }
        return "";
    }

    public String[] getNoVoiceMessages() {
        if (noVoiceMessages == null) {
            noVoiceMessages = context.getResources().getStringArray(R.array.noVoice);
        }
        return noVoiceMessages;
    }


    public String[] getOcrTextApis() {
        if (ocrTextApis == null)
            ocrTextApis = context.getResources().getStringArray(R.array.Ocr_TextAPI);
        return ocrTextApis;
    }

}
