/*
 * Holds a language's code, name, native name and flag URL as mutable strings, with a getter and
 * setter for each. The constructor takes them in declaration order and stores them unchecked;
 * flagUrl is kept as raw text and nothing here loads it.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneLanguageInfo {
   public String code;
   public String name;
   public String nativeName;
   public String flagUrl;

    public IPhoneLanguageInfo(String code, String name, String nativeName, String flagUrl) {
        this.code = code;
        this.name = name;
        this.nativeName = nativeName;
        this.flagUrl = flagUrl;
    }

    public String getCode() {
        return code;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }
}
