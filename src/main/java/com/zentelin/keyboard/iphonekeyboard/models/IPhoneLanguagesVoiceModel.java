/*
 * Maps the language codes used for speech input to enum constants; fromString does a linear,
 * case-insensitive search over all values.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

/**
 * The speech recognition languages, by the input language code that names them.
 */
public enum IPhoneLanguagesVoiceModel {
    ENGLISH("en"), SPANISH("es"), FRENCH("fr"), GERMAN("de"), ITALIAN("it"), PORTUGUESE("pt"),
    RUSSIAN("ru"), HINDI("hi"), ARABIC("ar"), CHINESE("zh-CN"), JAPANESE("ja"), KOREAN("ko"),
    TAGALOG("tl"), UNKNOWN("");

    public final String code;

    IPhoneLanguagesVoiceModel(String code) {
        this.code = code;
    }

    /** The model of a language code; UNKNOWN for a code without one. */
    public static IPhoneLanguagesVoiceModel fromString(String code) {
        for (IPhoneLanguagesVoiceModel model : values()) {
            // Matching is exact apart from case, so "ZH-cn" finds CHINESE while "en-US" finds
            // nothing. A null code matches no constant and yields UNKNOWN.
            if (model.code.equalsIgnoreCase(code)) {
                return model;
            }
        }
        return UNKNOWN;
    }
}
