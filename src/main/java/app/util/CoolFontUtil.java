/*
 * Converts a single typed latin letter into a styled glyph taken from comma-separated tables, one
 * pair of tables per font id. styleChar is the entry point: it checks the current keyboard
 * language and the input, turns the letter into a zero-based position from 0 to 25, asks
 * getAlphabet for the upper- or lowercase table of the font id, and passes both to getGlyph, which
 * indexes the table. getAlphabet and getSymbols map a font id string to a constant held in
 * FontResources and split it on commas. Ids they do not list fall back to plain letters or to the
 * default symbol table. Every method is static and no mutable state is kept, so each call splits
 * its table afresh.
 */
package app.util;

import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.helper.FontResources;

/**
 * Holds only static helpers and a constant, so callers use it without creating an instance; the
 * three lookup methods share no data except the FontResources constants they read.
 */
public class CoolFontUtil {

    public static final String TAG = "CoolFontDataUtil";

    // Maps a single latin letter to its glyph in the given cool font; null if not applicable.
    public static String styleChar(String word, String id) {
        // The language comes from the application-wide setting on every call, so a change of
        // keyboard language affects the very next styled letter without any caching here.
        String lang = MyKeyboardApplication.getCurrentLanguage(MyKeyboardApplication.getContext());

        // TextUtils.isEmpty is true for both null and "", so a missing word returns null here
        // instead of failing on charAt below.
        if (TextUtils.isEmpty(word)) return null;
        // Only one-char input is styled, and the count is in UTF-16 units: a word of two letters,
        // or a single character outside the Basic Multilingual Plane (stored as a surrogate pair
        // of length 2), returns null.
        if (word.length() != 1) return null;
        // This is a substring test, so any language id that contains "indic" anywhere disables
        // styling and the caller gets null, even for a latin letter.
        if (lang.contains("indic")) return null;

        // Widening the char to int gives its UTF-16 code unit, which the range checks below
        // compare against the ASCII codes of the latin letters.
        int key = word.charAt(0);

        // Codes 97 to 122 are 'a' to 'z'; subtracting 97 gives the position in the lowercase
        // table, e.g. 'c' = 99 gives 99 - 97 = 2, the third entry.
        if (key >= 97 && key <= 122) {
            int code = key - 97;
            // With an id that getAlphabet does not know, the lowercase table is the plain letters,
            // so 'c' maps back to "c" and the caller sees the letter unchanged rather than null.
            String style = getGlyph(code, getAlphabet(id, false));
            return style;
        }

        // Codes 65 to 90 are 'A' to 'Z'; 'B' = 66 gives 66 - 65 = 1, the second entry of the
        // uppercase table for the same font id.
        if (key >= 65 && key <= 90) {
            int code = key - 65;
            String style = getGlyph(code, getAlphabet(id, true));
            return style;
        }

        if (key >= 65 && key <= 90) {
            int code = key - 65;
            String style = getGlyph(code, getAlphabet(id, true));
            return style;
        }

        // Digits, punctuation, spaces and letters outside the ASCII ranges, such as an accented
        // letter, end up here and get null, which callers receive the same way as for rejected
        // input.
        return null;
    }

    // Comma-separated glyph table of the font style; plain letters for unknown ids.
    public static String[] getAlphabet(String id, boolean isUpper) {
        // The uppercase plain alphabet is the starting value, so an unknown id with isUpper true
        // yields 26 entries "A" to "Z" after the split.
        String alphabet = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";
        // With isUpper false the plain lowercase alphabet replaces it before the switch, so the
        // fallback always matches the requested case.
        if (!isUpper)
            alphabet = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z";

        // The id must be non-null: a switch on a null String throws NullPointerException. Matching
        // is exact and case-sensitive, so "Cool_Font_1" or "cool_font_1 " keeps the plain letters.
        switch (id) {
            // Each case picks the upper or lower table of one font by the flag; every id from
            // cool_font_1 to cool_font_99 has its own pair, so both cases of a letter stay within
            // the same font.
            case "cool_font_1":
                alphabet = isUpper ? FontResources.COOL_FONT_1_UPPER : FontResources.COOL_FONT_1_LOWER;
                break;
            case "cool_font_2":
                alphabet = isUpper ? FontResources.COOL_FONT_2_UPPER : FontResources.COOL_FONT_2_LOWER;
                break;
            case "cool_font_3":
                alphabet = isUpper ? FontResources.COOL_FONT_3_UPPER : FontResources.COOL_FONT_3_LOWER;
                break;
            case "cool_font_4":
                alphabet = isUpper ? FontResources.COOL_FONT_4_UPPER : FontResources.COOL_FONT_4_LOWER;
                break;
            case "cool_font_5":
                alphabet = isUpper ? FontResources.COOL_FONT_5_UPPER : FontResources.COOL_FONT_5_LOWER;
                break;
            case "cool_font_6":
                alphabet = isUpper ? FontResources.COOL_FONT_6_UPPER : FontResources.COOL_FONT_6_LOWER;
                break;
            case "cool_font_7":
                alphabet = isUpper ? FontResources.COOL_FONT_7_UPPER : FontResources.COOL_FONT_7_LOWER;
                break;
            case "cool_font_8":
                alphabet = isUpper ? FontResources.COOL_FONT_8_UPPER : FontResources.COOL_FONT_8_LOWER;
                break;
            case "cool_font_9":
                alphabet = isUpper ? FontResources.COOL_FONT_9_UPPER : FontResources.COOL_FONT_9_LOWER;
                break;
            case "cool_font_10":
                alphabet = isUpper ? FontResources.COOL_FONT_10_UPPER : FontResources.COOL_FONT_10_LOWER;
                break;
            case "cool_font_11":
                alphabet = isUpper ? FontResources.COOL_FONT_11_UPPER : FontResources.COOL_FONT_11_LOWER;
                break;
            case "cool_font_12":
                alphabet = isUpper ? FontResources.COOL_FONT_12_UPPER : FontResources.COOL_FONT_12_LOWER;
                break;
            case "cool_font_13":
                alphabet = isUpper ? FontResources.COOL_FONT_13_UPPER : FontResources.COOL_FONT_13_LOWER;
                break;
            case "cool_font_14":
                alphabet = isUpper ? FontResources.COOL_FONT_14_UPPER : FontResources.COOL_FONT_14_LOWER;
                break;
            case "cool_font_15":
                alphabet = isUpper ? FontResources.COOL_FONT_15_UPPER : FontResources.COOL_FONT_15_LOWER;
                break;
            case "cool_font_16":
                alphabet = isUpper ? FontResources.COOL_FONT_16_UPPER : FontResources.COOL_FONT_16_LOWER;
                break;
            case "cool_font_17":
                alphabet = isUpper ? FontResources.COOL_FONT_17_UPPER : FontResources.COOL_FONT_17_LOWER;
                break;
            case "cool_font_18":
                alphabet = isUpper ? FontResources.COOL_FONT_18_UPPER : FontResources.COOL_FONT_18_LOWER;
                break;
            case "cool_font_19":
                alphabet = isUpper ? FontResources.COOL_FONT_19_UPPER : FontResources.COOL_FONT_19_LOWER;
                break;
            case "cool_font_20":
                alphabet = isUpper ? FontResources.COOL_FONT_20_UPPER : FontResources.COOL_FONT_20_LOWER;
                break;
            case "cool_font_21":
                alphabet = isUpper ? FontResources.COOL_FONT_21_UPPER : FontResources.COOL_FONT_21_LOWER;
                break;
            case "cool_font_22":
                alphabet = isUpper ? FontResources.COOL_FONT_22_UPPER : FontResources.COOL_FONT_22_LOWER;
                break;
            case "cool_font_23":
                alphabet = isUpper ? FontResources.COOL_FONT_23_UPPER : FontResources.COOL_FONT_23_LOWER;
                break;
            case "cool_font_24":
                alphabet = isUpper ? FontResources.COOL_FONT_24_UPPER : FontResources.COOL_FONT_24_LOWER;
                break;
            case "cool_font_25":
                alphabet = isUpper ? FontResources.COOL_FONT_25_UPPER : FontResources.COOL_FONT_25_LOWER;
                break;
            case "cool_font_26":
                alphabet = isUpper ? FontResources.COOL_FONT_26_UPPER : FontResources.COOL_FONT_26_LOWER;
                break;
            case "cool_font_27":
                alphabet = isUpper ? FontResources.COOL_FONT_27_UPPER : FontResources.COOL_FONT_27_LOWER;
                break;
            case "cool_font_28":
                alphabet = isUpper ? FontResources.COOL_FONT_28_UPPER : FontResources.COOL_FONT_28_LOWER;
                break;
            case "cool_font_29":
                alphabet = isUpper ? FontResources.COOL_FONT_29_UPPER : FontResources.COOL_FONT_29_LOWER;
                break;
            case "cool_font_30":
                alphabet = isUpper ? FontResources.COOL_FONT_30_UPPER : FontResources.COOL_FONT_30_LOWER;
                break;
            case "cool_font_31":
                alphabet = isUpper ? FontResources.COOL_FONT_31_UPPER : FontResources.COOL_FONT_31_LOWER;
                break;
            case "cool_font_32":
                alphabet = isUpper ? FontResources.COOL_FONT_32_UPPER : FontResources.COOL_FONT_32_LOWER;
                break;
            case "cool_font_33":
                alphabet = isUpper ? FontResources.COOL_FONT_33_UPPER : FontResources.COOL_FONT_33_LOWER;
                break;
            case "cool_font_34":
                alphabet = isUpper ? FontResources.COOL_FONT_34_UPPER : FontResources.COOL_FONT_34_LOWER;
                break;
            case "cool_font_35":
                alphabet = isUpper ? FontResources.COOL_FONT_35_UPPER : FontResources.COOL_FONT_35_LOWER;
                break;
            case "cool_font_36":
                alphabet = isUpper ? FontResources.COOL_FONT_36_UPPER : FontResources.COOL_FONT_36_LOWER;
                break;
            case "cool_font_37":
                alphabet = isUpper ? FontResources.COOL_FONT_37_UPPER : FontResources.COOL_FONT_37_LOWER;
                break;
            case "cool_font_38":
                alphabet = isUpper ? FontResources.COOL_FONT_38_UPPER : FontResources.COOL_FONT_38_LOWER;
                break;
            case "cool_font_39":
                alphabet = isUpper ? FontResources.COOL_FONT_39_UPPER : FontResources.COOL_FONT_39_LOWER;
                break;
            case "cool_font_40":
                alphabet = isUpper ? FontResources.COOL_FONT_40_UPPER : FontResources.COOL_FONT_40_LOWER;
                break;
            case "cool_font_41":
                alphabet = isUpper ? FontResources.COOL_FONT_41_UPPER : FontResources.COOL_FONT_41_LOWER;
                break;
            case "cool_font_42":
                alphabet = isUpper ? FontResources.COOL_FONT_42_UPPER : FontResources.COOL_FONT_42_LOWER;
                break;
            case "cool_font_43":
                alphabet = isUpper ? FontResources.COOL_FONT_43_UPPER : FontResources.COOL_FONT_43_LOWER;
                break;
            case "cool_font_44":
                alphabet = isUpper ? FontResources.COOL_FONT_44_UPPER : FontResources.COOL_FONT_44_LOWER;
                break;
            case "cool_font_45":
                alphabet = isUpper ? FontResources.COOL_FONT_45_UPPER : FontResources.COOL_FONT_45_LOWER;
                break;
            case "cool_font_46":
                alphabet = isUpper ? FontResources.COOL_FONT_46_UPPER : FontResources.COOL_FONT_46_LOWER;
                break;
            case "cool_font_47":
                alphabet = isUpper ? FontResources.COOL_FONT_47_UPPER : FontResources.COOL_FONT_47_LOWER;
                break;
            case "cool_font_48":
                alphabet = isUpper ? FontResources.COOL_FONT_48_UPPER : FontResources.COOL_FONT_48_LOWER;
                break;
            case "cool_font_49":
                alphabet = isUpper ? FontResources.COOL_FONT_49_UPPER : FontResources.COOL_FONT_49_LOWER;
                break;
            case "cool_font_50":
                alphabet = isUpper ? FontResources.COOL_FONT_50_UPPER : FontResources.COOL_FONT_50_LOWER;
                break;
            case "cool_font_51":
                alphabet = isUpper ? FontResources.COOL_FONT_51_UPPER : FontResources.COOL_FONT_51_LOWER;
                break;
            case "cool_font_52":
                alphabet = isUpper ? FontResources.COOL_FONT_52_UPPER : FontResources.COOL_FONT_52_LOWER;
                break;
            case "cool_font_53":
                alphabet = isUpper ? FontResources.COOL_FONT_53_UPPER : FontResources.COOL_FONT_53_LOWER;
                break;
            case "cool_font_54":
                alphabet = isUpper ? FontResources.COOL_FONT_54_UPPER : FontResources.COOL_FONT_54_LOWER;
                break;
            case "cool_font_55":
                alphabet = isUpper ? FontResources.COOL_FONT_55_UPPER : FontResources.COOL_FONT_55_LOWER;
                break;
            case "cool_font_56":
                alphabet = isUpper ? FontResources.COOL_FONT_56_UPPER : FontResources.COOL_FONT_56_LOWER;
                break;
            case "cool_font_57":
                alphabet = isUpper ? FontResources.COOL_FONT_57_UPPER : FontResources.COOL_FONT_57_LOWER;
                break;

            case "cool_font_58":
                alphabet = isUpper ? FontResources.COOL_FONT_58_UPPER : FontResources.COOL_FONT_58_LOWER;
                break;
            case "cool_font_59":
                alphabet = isUpper ? FontResources.COOL_FONT_59_UPPER : FontResources.COOL_FONT_59_LOWER;
                break;
            case "cool_font_60":
                alphabet = isUpper ? FontResources.COOL_FONT_60_UPPER : FontResources.COOL_FONT_60_LOWER;
                break;
            case "cool_font_61":
                alphabet = isUpper ? FontResources.COOL_FONT_61_UPPER : FontResources.COOL_FONT_61_LOWER;
                break;
            case "cool_font_62":
                alphabet = isUpper ? FontResources.COOL_FONT_62_UPPER : FontResources.COOL_FONT_62_LOWER;
                break;
            case "cool_font_63":
                alphabet = isUpper ? FontResources.COOL_FONT_63_UPPER : FontResources.COOL_FONT_63_LOWER;
                break;
            case "cool_font_64":
                alphabet = isUpper ? FontResources.COOL_FONT_64_UPPER : FontResources.COOL_FONT_64_LOWER;
                break;
            case "cool_font_65":
                alphabet = isUpper ? FontResources.COOL_FONT_65_UPPER : FontResources.COOL_FONT_65_LOWER;
                break;
            case "cool_font_66":
                alphabet = isUpper ? FontResources.COOL_FONT_66_UPPER : FontResources.COOL_FONT_66_LOWER;
                break;
            case "cool_font_67":
                alphabet = isUpper ? FontResources.COOL_FONT_67_UPPER : FontResources.COOL_FONT_67_LOWER;
                break;
            case "cool_font_68":
                alphabet = isUpper ? FontResources.COOL_FONT_68_UPPER : FontResources.COOL_FONT_68_LOWER;
                break;
            case "cool_font_69":
                alphabet = isUpper ? FontResources.COOL_FONT_69_UPPER : FontResources.COOL_FONT_69_LOWER;
                break;
            case "cool_font_70":
                alphabet = isUpper ? FontResources.COOL_FONT_70_UPPER : FontResources.COOL_FONT_70_LOWER;
                break;
            case "cool_font_71":
                alphabet = isUpper ? FontResources.COOL_FONT_71_UPPER : FontResources.COOL_FONT_71_LOWER;
                break;
            case "cool_font_72":
                alphabet = isUpper ? FontResources.COOL_FONT_72_UPPER : FontResources.COOL_FONT_72_LOWER;
                break;
            case "cool_font_73":
                alphabet = isUpper ? FontResources.COOL_FONT_73_UPPER : FontResources.COOL_FONT_73_LOWER;
                break;
            case "cool_font_74":
                alphabet = isUpper ? FontResources.COOL_FONT_74_UPPER : FontResources.COOL_FONT_74_LOWER;
                break;
            case "cool_font_75":
                alphabet = isUpper ? FontResources.COOL_FONT_75_UPPER : FontResources.COOL_FONT_75_LOWER;
                break;
            case "cool_font_76":
                alphabet = isUpper ? FontResources.COOL_FONT_76_UPPER : FontResources.COOL_FONT_76_LOWER;
                break;
            case "cool_font_77":
                alphabet = isUpper ? FontResources.COOL_FONT_77_UPPER : FontResources.COOL_FONT_77_LOWER;
                break;
            case "cool_font_78":
                alphabet = isUpper ? FontResources.COOL_FONT_78_UPPER : FontResources.COOL_FONT_78_LOWER;
                break;
            case "cool_font_79":
                alphabet = isUpper ? FontResources.COOL_FONT_79_UPPER : FontResources.COOL_FONT_79_LOWER;
                break;
            case "cool_font_80":
                alphabet = isUpper ? FontResources.COOL_FONT_80_UPPER : FontResources.COOL_FONT_80_LOWER;
                break;
            case "cool_font_81":
                alphabet = isUpper ? FontResources.COOL_FONT_81_UPPER : FontResources.COOL_FONT_81_LOWER;
                break;

            case "cool_font_82":
                alphabet = isUpper ? FontResources.COOL_FONT_82_UPPER : FontResources.COOL_FONT_82_LOWER;
                break;
            case "cool_font_83":
                alphabet = isUpper ? FontResources.COOL_FONT_83_UPPER : FontResources.COOL_FONT_83_LOWER;
                break;
            case "cool_font_84":
                alphabet = isUpper ? FontResources.COOL_FONT_84_UPPER : FontResources.COOL_FONT_84_LOWER;
                break;
            case "cool_font_85":
                alphabet = isUpper ? FontResources.COOL_FONT_85_UPPER : FontResources.COOL_FONT_85_LOWER;
                break;
            case "cool_font_86":
                alphabet = isUpper ? FontResources.COOL_FONT_86_UPPER : FontResources.COOL_FONT_86_LOWER;
                break;
            case "cool_font_87":
                alphabet = isUpper ? FontResources.COOL_FONT_87_UPPER : FontResources.COOL_FONT_87_LOWER;
                break;
            case "cool_font_88":
                alphabet = isUpper ? FontResources.COOL_FONT_88_UPPER : FontResources.COOL_FONT_88_LOWER;
                break;
            case "cool_font_89":
                alphabet = isUpper ? FontResources.COOL_FONT_89_UPPER : FontResources.COOL_FONT_89_LOWER;
                break;
            case "cool_font_90":
                alphabet = isUpper ? FontResources.COOL_FONT_90_UPPER : FontResources.COOL_FONT_90_LOWER;
                break;
            case "cool_font_91":
                alphabet = isUpper ? FontResources.COOL_FONT_91_UPPER : FontResources.COOL_FONT_91_LOWER;
                break;
            case "cool_font_92":
                alphabet = isUpper ? FontResources.COOL_FONT_92_UPPER : FontResources.COOL_FONT_92_LOWER;
                break;
            case "cool_font_93":
                alphabet = isUpper ? FontResources.COOL_FONT_93_UPPER : FontResources.COOL_FONT_93_LOWER;
                break;
            case "cool_font_94":
                alphabet = isUpper ? FontResources.COOL_FONT_94_UPPER : FontResources.COOL_FONT_94_LOWER;
                break;
            case "cool_font_95":
                alphabet = isUpper ? FontResources.COOL_FONT_95_UPPER : FontResources.COOL_FONT_95_LOWER;
                break;
            case "cool_font_96":
                alphabet = isUpper ? FontResources.COOL_FONT_96_UPPER : FontResources.COOL_FONT_96_LOWER;
                break;

            case "cool_font_97":
                alphabet = isUpper ? FontResources.COOL_FONT_97_UPPER : FontResources.COOL_FONT_97_LOWER;
                break;

            case "cool_font_98":
                alphabet = isUpper ? FontResources.COOL_FONT_98_UPPER : FontResources.COOL_FONT_98_LOWER;
                break;

            // Any id not listed, including numbers above 99, leaves alphabet at its plain default
            // and no case raises an error.
            case "cool_font_99":
                alphabet = isUpper ? FontResources.COOL_FONT_99_UPPER : FontResources.COOL_FONT_99_LOWER;
                break;


        }
        // The result has one entry per comma-separated field, and an entry may span several chars,
        // so a glyph stored as a surrogate pair works. String.split drops trailing empty fields,
        // so a table ending in commas comes out shorter. styleChar reads positions 0 to 25, so
        // each table needs at least 26 fields.
        return alphabet.split(",");
    }

    // Comma-separated symbol table of the font style; the case flag does not change the result.
    public static String[] getSymbols(String id, boolean isUpper) {

        // Ids without a dedicated symbol table keep this default, so every id gets a usable array
        // instead of null.
        String alphabet = FontResources.DEFAULT_SYMBOLS;
        // As in getAlphabet, a null id makes the String switch throw NullPointerException, and the
        // match is exact and case-sensitive.
        switch (id) {
            // Only a subset of font ids has a dedicated symbol table; others such as cool_font_3
            // or cool_font_4 fall back to the default symbols even though they have their own
            // letter tables.
            case "cool_font_1":
                alphabet = isUpper ? FontResources.COOL_FONT_1_SYMBOLS : FontResources.COOL_FONT_1_SYMBOLS;
                break;
            case "cool_font_2":
                alphabet = isUpper ? FontResources.COOL_FONT_2_SYMBOLS : FontResources.COOL_FONT_2_SYMBOLS;
                break;
            case "cool_font_5":
                alphabet = isUpper ? FontResources.COOL_FONT_5_SYMBOLS : FontResources.COOL_FONT_5_SYMBOLS;
                break;
            case "cool_font_8":
                alphabet = isUpper ? FontResources.COOL_FONT_8_SYMBOLS : FontResources.COOL_FONT_8_SYMBOLS;
                break;
            case "cool_font_10":
                alphabet = isUpper ? FontResources.COOL_FONT_10_SYMBOLS : FontResources.COOL_FONT_10_SYMBOLS;
                break;
            case "cool_font_12":
                alphabet = isUpper ? FontResources.COOL_FONT_12_SYMBOLS : FontResources.COOL_FONT_12_SYMBOLS;
                break;
            case "cool_font_13":
                alphabet = isUpper ? FontResources.COOL_FONT_13_SYMBOLS : FontResources.COOL_FONT_13_SYMBOLS;
                break;
            case "cool_font_16":
                alphabet = isUpper ? FontResources.COOL_FONT_16_SYMBOLS : FontResources.COOL_FONT_16_SYMBOLS;
                break;
            case "cool_font_23":
                alphabet = isUpper ? FontResources.COOL_FONT_23_SYMBOLS : FontResources.COOL_FONT_23_SYMBOLS;
                break;
            case "cool_font_24":
                alphabet = isUpper ? FontResources.COOL_FONT_24_SYMBOLS : FontResources.COOL_FONT_24_SYMBOLS;
                break;
            case "cool_font_26":
                alphabet = isUpper ? FontResources.COOL_FONT_26_SYMBOLS : FontResources.COOL_FONT_26_SYMBOLS;
                break;
            case "cool_font_27":
                alphabet = isUpper ? FontResources.COOL_FONT_27_SYMBOLS : FontResources.COOL_FONT_27_SYMBOLS;
                break;
            case "cool_font_28":
                alphabet = isUpper ? FontResources.COOL_FONT_28_SYMBOLS : FontResources.COOL_FONT_28_SYMBOLS;
                break;
            case "cool_font_29":
                alphabet = isUpper ? FontResources.COOL_FONT_29_SYMBOLS : FontResources.COOL_FONT_29_SYMBOLS;
                break;
            case "cool_font_30":
                alphabet = isUpper ? FontResources.COOL_FONT_30_SYMBOLS : FontResources.COOL_FONT_30_SYMBOLS;
                break;
            case "cool_font_32":
                alphabet = isUpper ? FontResources.COOL_FONT_32_SYMBOLS : FontResources.COOL_FONT_32_SYMBOLS;
                break;
            case "cool_font_33":
                alphabet = isUpper ? FontResources.COOL_FONT_33_SYMBOLS : FontResources.COOL_FONT_33_SYMBOLS;
                break;
            case "cool_font_35":
                alphabet = isUpper ? FontResources.COOL_FONT_35_SYMBOLS : FontResources.COOL_FONT_35_SYMBOLS;
                break;
            case "cool_font_36":
                alphabet = isUpper ? FontResources.COOL_FONT_36_SYMBOLS : FontResources.COOL_FONT_36_SYMBOLS;
                break;
            case "cool_font_37":
                alphabet = isUpper ? FontResources.COOL_FONT_37_SYMBOLS : FontResources.COOL_FONT_37_SYMBOLS;
                break;
            case "cool_font_38":
                alphabet = isUpper ? FontResources.COOL_FONT_38_SYMBOLS : FontResources.COOL_FONT_38_SYMBOLS;
                break;
            case "cool_font_39":
                alphabet = isUpper ? FontResources.COOL_FONT_39_SYMBOLS : FontResources.COOL_FONT_39_SYMBOLS;
                break;
            case "cool_font_40":
                alphabet = isUpper ? FontResources.COOL_FONT_40_SYMBOLS : FontResources.COOL_FONT_40_SYMBOLS;
                break;
            case "cool_font_41":
                alphabet = isUpper ? FontResources.COOL_FONT_41_SYMBOLS : FontResources.COOL_FONT_41_SYMBOLS;
                break;
            case "cool_font_42":
                alphabet = isUpper ? FontResources.COOL_FONT_42_SYMBOLS : FontResources.COOL_FONT_42_SYMBOLS;
                break;
            case "cool_font_43":
                alphabet = isUpper ? FontResources.COOL_FONT_43_SYMBOLS : FontResources.COOL_FONT_43_SYMBOLS;
                break;
            case "cool_font_44":
                alphabet = isUpper ? FontResources.COOL_FONT_44_SYMBOLS : FontResources.COOL_FONT_44_SYMBOLS;
                break;
            case "cool_font_45":
                alphabet = isUpper ? FontResources.COOL_FONT_45_SYMBOLS : FontResources.COOL_FONT_45_SYMBOLS;
                break;
            case "cool_font_46":
                alphabet = isUpper ? FontResources.COOL_FONT_46_SYMBOLS : FontResources.COOL_FONT_46_SYMBOLS;
                break;
            case "cool_font_47":
                alphabet = isUpper ? FontResources.COOL_FONT_47_SYMBOLS : FontResources.COOL_FONT_47_SYMBOLS;
                break;
            case "cool_font_48":
                alphabet = isUpper ? FontResources.COOL_FONT_48_SYMBOLS : FontResources.COOL_FONT_48_SYMBOLS;
                break;
            case "cool_font_49":
                alphabet = isUpper ? FontResources.COOL_FONT_49_SYMBOLS : FontResources.COOL_FONT_49_SYMBOLS;
                break;
            case "cool_font_50":
                alphabet = isUpper ? FontResources.COOL_FONT_50_SYMBOLS : FontResources.COOL_FONT_50_SYMBOLS;
                break;
            case "cool_font_51":
                alphabet = isUpper ? FontResources.COOL_FONT_51_SYMBOLS : FontResources.COOL_FONT_51_SYMBOLS; 
                break;
            case "cool_font_52":
                alphabet = isUpper ? FontResources.COOL_FONT_52_SYMBOLS : FontResources.COOL_FONT_52_SYMBOLS;
                break;
            case "cool_font_53":
                alphabet = isUpper ? FontResources.COOL_FONT_53_SYMBOLS : FontResources.COOL_FONT_53_SYMBOLS;
                break;
            case "cool_font_54":
                alphabet = isUpper ? FontResources.COOL_FONT_54_SYMBOLS : FontResources.COOL_FONT_54_SYMBOLS;
                break;
            case "cool_font_55":
                alphabet = isUpper ? FontResources.COOL_FONT_55_SYMBOLS : FontResources.COOL_FONT_55_SYMBOLS;
                break;
            case "cool_font_56":
                alphabet = isUpper ? FontResources.COOL_FONT_56_SYMBOLS : FontResources.COOL_FONT_56_SYMBOLS;
                break;
            case "cool_font_57":
                alphabet = isUpper ? FontResources.COOL_FONT_57_SYMBOLS : FontResources.COOL_FONT_57_SYMBOLS;
                break;
            case "cool_font_58":
                alphabet = isUpper ? FontResources.COOL_FONT_58_SYMBOLS : FontResources.COOL_FONT_58_SYMBOLS;
                break;
            case "cool_font_59":
                alphabet = isUpper ? FontResources.COOL_FONT_59_SYMBOLS : FontResources.COOL_FONT_59_SYMBOLS;
                break;
            case "cool_font_60":
                alphabet = isUpper ? FontResources.COOL_FONT_60_SYMBOLS : FontResources.COOL_FONT_60_SYMBOLS;
                break;
            case "cool_font_61":
                alphabet = isUpper ? FontResources.COOL_FONT_61_SYMBOLS : FontResources.COOL_FONT_61_SYMBOLS;
                break;
            case "cool_font_62":
                alphabet = isUpper ? FontResources.COOL_FONT_62_SYMBOLS : FontResources.COOL_FONT_62_SYMBOLS;
                break;
            case "cool_font_63":
                alphabet = isUpper ? FontResources.COOL_FONT_63_SYMBOLS : FontResources.COOL_FONT_63_SYMBOLS;
                break;
            case "cool_font_72":
                alphabet = isUpper ? FontResources.COOL_FONT_72_SYMBOLS : FontResources.COOL_FONT_72_SYMBOLS;
                break;
            case "cool_font_83":
                alphabet = isUpper ? FontResources.COOL_FONT_83_SYMBOLS : FontResources.COOL_FONT_83_SYMBOLS;
                break;
            case "cool_font_84":
                alphabet = isUpper ? FontResources.COOL_FONT_84_SYMBOLS : FontResources.COOL_FONT_84_SYMBOLS;
                break;
            case "cool_font_85":
                alphabet = isUpper ? FontResources.COOL_FONT_85_SYMBOLS : FontResources.COOL_FONT_85_SYMBOLS;
                break;
            case "cool_font_88":
                alphabet = isUpper ? FontResources.COOL_FONT_88_SYMBOLS : FontResources.COOL_FONT_88_SYMBOLS;
                break;
            case "cool_font_96":
                alphabet = isUpper ? FontResources.COOL_FONT_96_SYMBOLS : FontResources.COOL_FONT_96_SYMBOLS;
                break;


        }
        // Split on commas with the same rule as the letter tables: trailing empty fields are
        // dropped, so callers that index this array must keep positions within the resulting
        // length.
        return alphabet.split(",");
    }


    /**
     * Returns the entry at pos in the given table, or null when the table itself is null;
     * styleChar passes positions 0 to 25, while other callers choose their own positions.
     */
    public static String getGlyph(int pos, String[] alpha) {
        // Starting at null lets a null table fall straight through to the return without a
        // separate branch.
        String str = null;
        // Arrays from getAlphabet or getSymbols are never null, since split always returns an
        // array, so this check only changes the result when a caller passes null directly.
        if (alpha != null) {
            // The index is not bounded here: a pos below zero or at or beyond the array length
            // throws ArrayIndexOutOfBoundsException. For an element from split, String.valueOf
            // returns the element itself, e.g. pos 2 of the plain lowercase table gives "c".
            str = String.valueOf(alpha[pos]);
        }
        // The caller receives either the glyph string or null, and styleChar passes this value on
        // unchanged, so null from a null table looks the same to its callers as rejected input.
        return str;
    }
}
