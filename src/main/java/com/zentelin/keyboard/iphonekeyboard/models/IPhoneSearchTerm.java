/*
 * Wraps one mutable search term; IPhoneLanguageOption overrides both accessors to use its own
 * keyword field.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneSearchTerm {
    public String term;
    public IPhoneSearchTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
