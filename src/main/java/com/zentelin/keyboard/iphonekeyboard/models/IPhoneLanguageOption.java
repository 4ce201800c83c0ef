/*
 * Resolves a language name into codes and capability flags, using LanguageArrays built fresh from
 * the stored Context at construction and on every changeLanguage call. The name lives in keyword,
 * which getTerm and setTerm use instead of the inherited term field. The position of the name
 * among the input language names selects the input code, and mapValue fills shortName,
 * displayNameAlt and displayName from three pairs of arrays. isAvailable and isUnsupported depend
 * on whether the name is in the OCR text API list and the no-voice list.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;

import java.util.Arrays;

public class IPhoneLanguageOption extends IPhoneSearchTerm {
    /**
     * Holds the current name. The inherited term is set once by super(keyword), and neither
     * setTerm nor changeLanguage changes it afterwards.
     */
    public String keyword;
    public boolean isAvailable = false;
    /**
     * Starts true and becomes false only when the name is in the no-voice list.
     */
    public boolean isUnsupported = true;
    public boolean enabled = true;
    public String languageCode;
    public String displayName;
    public String displayNameAlt;
    public String shortName;
    public int index;
    public Context context;
    public String extraText;
    public Integer resourceId;

    public IPhoneLanguageOption(Context context, String keyword) {
        super(keyword);
        this.context = context;
        this.keyword = keyword;


        LanguageArrays languageArrays = new LanguageArrays(context);
        // index must fall inside getInputLanguageCodes(), or the array access on the next line
        // throws ArrayIndexOutOfBoundsException.
        index = languageArrays.indexOfLanguage(getTerm(), languageArrays.getInputLanguageNames());
        languageCode = languageArrays.getInputLanguageCodes()[index];
        shortName = languageArrays.mapValue(keyword, languageArrays.getInputLanguageNames(), languageArrays.getSpeechLanguageCodes());
        displayNameAlt = languageArrays.mapValue(keyword, languageArrays.getCameraOcrNames(), languageArrays.getOcrCodes());
        displayName = languageArrays.mapValue(keyword, languageArrays.getInputLanguageNames(), languageArrays.getInputLanguageCodes());

        extraText = "";

        // isAvailable becomes true only when displayNameAlt is non-empty and the name is listed in
        // getOcrTextApis().
        if (!getDisplayNameAlt().isEmpty()) {
            isAvailable = Arrays.asList(languageArrays.getOcrTextApis()).contains(keyword);
        }
        if (Arrays.asList(languageArrays.getNoVoiceMessages()).contains(keyword)) {
            isUnsupported = false;
        }
        enabled = true;
    }

    @Override
    public String getTerm() {
        return keyword;
    }

    @Override
    public void setTerm(String term) {
        this.keyword = term;
    }

    public IPhoneLanguagesVoiceModel getVoiceModel() {
        return IPhoneLanguagesVoiceModel.fromString(getDisplayName());
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNameAlt() {
        return displayNameAlt;
    }

    public String getShortName() {
        return shortName;
    }

    public int getIndex() {
        return index;
    }

    public String getExtraText() {
        return extraText;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isUnsupported() {
        return isUnsupported;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNameAlt(String displayNameAlt) {
        this.displayNameAlt = displayNameAlt;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    /**
     * Repeats the constructor's lookups for a new name, adds the Tagalog override, and sets both
     * flags from scratch so neither keeps its value from the previous language.
     */
    public void changeLanguage(String term) {
        // setTerm must run first because the index lookup below reads getTerm().
        setTerm(term);
        LanguageArrays languageArrays = new LanguageArrays(context);
        setIndex(languageArrays.indexOfLanguage(getTerm(), languageArrays.getInputLanguageNames()));
        setLanguageCode(languageArrays.getInputLanguageCodes()[getIndex()]);
        setShortName(languageArrays.mapValue(term, languageArrays.getInputLanguageNames(), languageArrays.getSpeechLanguageCodes()));
        setDisplayNameAlt(languageArrays.mapValue(term, languageArrays.getCameraOcrNames(), languageArrays.getOcrCodes()));
        setDisplayName(languageArrays.mapValue(term, languageArrays.getInputLanguageNames(), languageArrays.getInputLanguageCodes()));
        // Must run after setDisplayName because getVoiceModel parses getDisplayName(). A TAGALOG
        // voice model replaces the language code with fil, which the constructor does not do.
        if (getVoiceModel().equals(IPhoneLanguagesVoiceModel.TAGALOG)) {
            setLanguageCode("fil");
        }
        if (!getDisplayNameAlt().isEmpty()) {
            isAvailable = Arrays.asList(languageArrays.getOcrTextApis()).contains(keyword);
        } else {
            isAvailable = false;
        }
        // Unlike the constructor, this sets the flag both ways: false when the name is in the
        // no-voice list, true otherwise.
        isUnsupported = !Arrays.asList(languageArrays.getNoVoiceMessages()).contains(keyword);
    }
}
