/*
 * Builds every cool-font table at class load from a few rules. Each font number n picks a style
 * from STYLE and a decoration from DECORATION; glyph turns a letter into that style's character,
 * and decorate then adds a combining mark or wraps brackets around it. Most styled characters are
 * a base code point from ALPHABETS plus the letter's place in the alphabet. EXCEPTIONS and the
 * small-capitals, upside-down and superscript tables are looked up by index instead. letters,
 * digits and name join these glyphs into the public comma-separated tables and names, each
 * computed once in a static initialiser.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

/**
 * The cool-font tables: for each font, its 26 upper-case and 26 lower-case letters and (for some
 * fonts) its digits 0..9, comma-separated, and the font's name written in it. The glyphs come from
 * Unicode's styled alphabets (mathematical bold, script, fraktur, double-struck, sans-serif,
 * monospace, circled, squared, fullwidth, small capitals, ...), alone or decorated with a combining
 * mark or a pair of brackets.
 */
public class FontResources {

    /**
     * Each constant is both a row number of ALPHABETS and a value stored in STYLE, so the rows
     * there must follow these numbers. For example, ALPHABETS[SQUARED] is row 17, {0x1F130, 0, 0}.
     */
    private static final int PLAIN = 0, BOLD = 1, ITALIC = 2, BOLD_ITALIC = 3, SCRIPT = 4, BOLD_SCRIPT = 5,
            FRAKTUR = 6, DOUBLE_STRUCK = 7, BOLD_FRAKTUR = 8, SANS = 9, SANS_BOLD = 10, SANS_ITALIC = 11,
            SANS_BOLD_ITALIC = 12, MONOSPACE = 13, CIRCLED = 14, PARENTHESIZED = 15, FULLWIDTH = 16,
            SQUARED = 17, NEGATIVE_SQUARED = 18, NEGATIVE_CIRCLED = 19, SMALL_CAPS = 20, UPSIDE_DOWN = 21,
            SUPERSCRIPT = 22;
    /**
     * Per alphabet: the code point of 'A', of 'a' (0: the upper case serves both) and of '0' (0:
     * no digits of its own). Small capitals, upside-down and superscript letters use the tables
     * below instead.
     */
    private static final int[][] ALPHABETS = {
            {'A', 'a', 0},
            {0x1D400, 0x1D41A, 0x1D7CE},
            {0x1D434, 0x1D44E, 0},
            {0x1D468, 0x1D482, 0},
            {0x1D49C, 0x1D4B6, 0},
            {0x1D4D0, 0x1D4EA, 0},
            {0x1D504, 0x1D51E, 0},
            {0x1D538, 0x1D552, 0x1D7D8},
            {0x1D56C, 0x1D586, 0},
            {0x1D5A0, 0x1D5BA, 0x1D7E2},
            {0x1D5D4, 0x1D5EE, 0x1D7EC},
            {0x1D608, 0x1D622, 0},
            {0x1D63C, 0x1D656, 0},
            {0x1D670, 0x1D68A, 0x1D7F6},
            {0x24B6, 0x24D0, 0},
            {0x1F110, 0x249C, 0},
            {0xFF21, 0xFF41, 0xFF10},
            {0x1F130, 0, 0},
            {0x1F170, 0, 0},
            {0x1F150, 0, 0},
            {'A', 'a', 0},
            {'A', 'a', 0},
            {'A', 'a', 0},
    };
    /**
     * glyph reads this by letter position, a = 0 to z = 25, one UTF-16 char per letter, so the
     * string must stay 26 chars in alphabet order. Positions 18 and 23 hold the plain letters s
     * and x. Upper-case letters in this style never reach the table and stay ASCII capitals.
     */
    private static final String SMALL_CAPS_LOWER = "\u1D00\u0299\u1D04\u1D05\u1D07\uA730\u0262\u029C\u026A\u1D0A\u1D0B\u029F\u1D0D\u0274\u1D0F\u1D18\u01EB\u0280s\u1D1B\u1D1C\u1D20\u1D21x\u028F\u1D22";
    /**
     * The same 26-position rule applies. Several entries are plain ASCII letters: b gives q, d
     * gives p, n gives u, p gives d, q gives b and u gives n, while l, o, s, x and z give
     * themselves.
     */
    private static final String UPSIDE_DOWN_LOWER = "\u0250q\u0254p\u01DD\u025F\u0183\u0265\u1D09\u027E\u029El\u026Fuodb\u0279s\u0287n\u028C\u028Dx\u028Ez";
    /**
     * Plain capitals remain at H, I, N, O, S, X and Z, and M and W swap places. Every entry is a
     * single char, so charAt(index) returns a whole glyph.
     */
    private static final String UPSIDE_DOWN_UPPER = "\u2200\uA4ED\u0186\uA4F7\u018E\u2132\u2141HI\u017F\uA4D8\u02E5WNO\u0500\u038C\uA4E4S\uA4D5\uA4F5\u039BMX\u2144Z";
    /**
     * Position 16 holds the plain letter q, so superscript text shows an ordinary q there.
     */
    private static final String SUPERSCRIPT_LOWER = "\u1D43\u1D47\u1D9C\u1D48\u1D49\u1DA0\u1D4D\u02B0\u2071\u02B2\u1D4F\u02E1\u1D50\u207F\u1D52\u1D56q\u02B3\u02E2\u1D57\u1D58\u1D5B\u02B7\u02E3\u02B8\u1DBB";
    /**
     * Position 16 holds the plain capital Q. C, F, S, X, Y and Z use the same chars as
     * SUPERSCRIPT_LOWER, so those letters look alike in both cases.
     */
    private static final String SUPERSCRIPT_UPPER = "\u1D2C\u1D2E\u1D9C\u1D30\u1D31\u1DA0\u1D33\u1D34\u1D35\u1D36\u1D37\u1D38\u1D39\u1D3A\u1D3C\u1D3EQ\u1D3F\u02E2\u1D40\u1D41\u2C7D\u1D42\u02E3\u02B8\u1DBB";
    /**
     * digits() reads each of the three digit tables with charAt(d), so each must hold exactly ten
     * single chars in order from 0 to 9.
     */
    private static final String SUPERSCRIPT_DIGITS = "\u2070\u00B9\u00B2\u00B3\u2074\u2075\u2076\u2077\u2078\u2079";
    private static final String CIRCLED_DIGITS = "\u24EA\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468";
    private static final String NEGATIVE_CIRCLED_DIGITS = "\u24FF\u2776\u2777\u2778\u2779\u277A\u277B\u277C\u277D\u277E";
    /** Letters of the styled blocks that Unicode keeps in Letterlike Symbols instead: style, letters, glyphs. */
    private static final String[][] EXCEPTIONS = {
            {"" + ITALIC, "h", "\u210E"},
            {"" + SCRIPT, "BEFHILMRego", "\u212C\u2130\u2131\u210B\u2110\u2112\u2133\u211B\u212F\u210A\u2134"},
            {"" + FRAKTUR, "CHIRZ", "\u212D\u210C\u2111\u211C\u2128"},
            {"" + DOUBLE_STRUCK, "CHNPQRZ", "\u2102\u210D\u2115\u2119\u211A\u211D\u2124"},
    };

    /** Decorations: nothing, a combining mark after each glyph, or brackets ("open|close") around it. */
    private static final String NONE = "";
    /**
     * Combining marks: decorate appends one after every glyph, letters and digits alike, so font
     * 23's 'A' becomes "A" followed by STRIKE, two chars in all.
     */
    private static final String STRIKE = "\u0336", UNDERLINE = "\u0332", DOUBLE_UNDERLINE = "\u0333",
            SLASH = "\u0338", OVERLINE = "\u0305", TILDE = "\u0334", DOT_BELOW = "\u0323",
            DIAERESIS = "\u0308", RING = "\u030A", CARON = "\u030C", ARROW_BELOW = "\u0354", ZIGZAG = "\u035B";
    /**
     * Bracket pairs are split at '|': SQUARE around 'A' gives "[A]". No pair contains a comma, so
     * the commas stay the only separators in the tables.
     */
    private static final String LENTICULAR = "\u3010|\u3011", CORNER = "\u300E|\u300F", SQUARE = "[|]",
            ROUND = "(|)", CURLY = "{|}", WHITE_SQUARE = "\u27E6|\u27E7", ANGLE = "\u300A|\u300B", TORTOISE = "\u3014|\u3015";

    /**
     * Equals what digits() returns for an undecorated font whose style has no digit column and no
     * digit table. For example, font 2 is ITALIC, so COOL_FONT_2_SYMBOLS is exactly this text.
     */
    public static final String DEFAULT_SYMBOLS = "0,1,2,3,4,5,6,7,8,9";


    /** Each font's alphabet and decoration, font 1 first. */
    private static final int[] STYLE = {
            BOLD, ITALIC, BOLD_ITALIC, SCRIPT, BOLD_SCRIPT, FRAKTUR,
            DOUBLE_STRUCK, BOLD_FRAKTUR, SANS, SANS_BOLD, SANS_ITALIC, SANS_BOLD_ITALIC,
            MONOSPACE, CIRCLED, PARENTHESIZED, FULLWIDTH, SQUARED, NEGATIVE_SQUARED,
            NEGATIVE_CIRCLED, SMALL_CAPS, UPSIDE_DOWN, SUPERSCRIPT, PLAIN, PLAIN,
            PLAIN, PLAIN, PLAIN, PLAIN, PLAIN, PLAIN,
            PLAIN, PLAIN, PLAIN, PLAIN, PLAIN, PLAIN,
            PLAIN, PLAIN, PLAIN, PLAIN, PLAIN, PLAIN,
            BOLD, BOLD, BOLD, BOLD, BOLD, BOLD,
            BOLD, SANS_BOLD, SANS_BOLD, SANS_BOLD, SANS_BOLD, SANS_BOLD,
            SANS_BOLD, SANS_BOLD, SCRIPT, SCRIPT, SCRIPT, SCRIPT,
            SCRIPT, SCRIPT, SCRIPT, DOUBLE_STRUCK, DOUBLE_STRUCK, DOUBLE_STRUCK,
            DOUBLE_STRUCK, DOUBLE_STRUCK, DOUBLE_STRUCK, DOUBLE_STRUCK, FRAKTUR, FRAKTUR,
            FRAKTUR, FRAKTUR, FRAKTUR, FRAKTUR, FRAKTUR, MONOSPACE,
            MONOSPACE, MONOSPACE, MONOSPACE, MONOSPACE, MONOSPACE, MONOSPACE,
            SMALL_CAPS, SMALL_CAPS, SMALL_CAPS, SMALL_CAPS, SMALL_CAPS, SMALL_CAPS,
            SMALL_CAPS, FULLWIDTH, FULLWIDTH, FULLWIDTH, FULLWIDTH, FULLWIDTH,
            FULLWIDTH, FULLWIDTH, SANS,
    };
    /**
     * Indexed by n - 1, like STYLE. Both arrays hold 99 entries, so a field for font 100 would
     * fail class initialisation with ArrayIndexOutOfBoundsException. Fonts 1..22 are undecorated,
     * and 23..42 are plain letters, each with a different mark or bracket pair. From font 43 the
     * marks STRIKE, UNDERLINE, SLASH, OVERLINE, TILDE, DOUBLE_UNDERLINE and DIAERESIS repeat in
     * step with STYLE's runs of seven: BOLD 43..49, SANS_BOLD 50..56, SCRIPT 57..63, DOUBLE_STRUCK
     * 64..70, FRAKTUR 71..77, MONOSPACE 78..84, SMALL_CAPS 85..91, FULLWIDTH 92..98, then SANS
     * with STRIKE at 99.
     */
    private static final String[] DECORATION = {
            NONE, NONE, NONE, NONE, NONE, NONE,
            NONE, NONE, NONE, NONE, NONE, NONE,
            NONE, NONE, NONE, NONE, NONE, NONE,
            NONE, NONE, NONE, NONE, STRIKE, UNDERLINE,
            DOUBLE_UNDERLINE, SLASH, OVERLINE, TILDE, DOT_BELOW, DIAERESIS,
            RING, CARON, ARROW_BELOW, ZIGZAG, LENTICULAR, CORNER,
            SQUARE, ROUND, CURLY, WHITE_SQUARE, ANGLE, TORTOISE,
            STRIKE, UNDERLINE, SLASH, OVERLINE, TILDE, DOUBLE_UNDERLINE,
            DIAERESIS, STRIKE, UNDERLINE, SLASH, OVERLINE, TILDE,
            DOUBLE_UNDERLINE, DIAERESIS, STRIKE, UNDERLINE, SLASH, OVERLINE,
            TILDE, DOUBLE_UNDERLINE, DIAERESIS, STRIKE, UNDERLINE, SLASH,
            OVERLINE, TILDE, DOUBLE_UNDERLINE, DIAERESIS, STRIKE, UNDERLINE,
            SLASH, OVERLINE, TILDE, DOUBLE_UNDERLINE, DIAERESIS, STRIKE,
            UNDERLINE, SLASH, OVERLINE, TILDE, DOUBLE_UNDERLINE, DIAERESIS,
            STRIKE, UNDERLINE, SLASH, OVERLINE, TILDE, DOUBLE_UNDERLINE,
            DIAERESIS, STRIKE, UNDERLINE, SLASH, OVERLINE, TILDE,
            DOUBLE_UNDERLINE, DIAERESIS, STRIKE,
    };

    /**
     * Static initialisers run top to bottom, so these fields must stay below STYLE, DECORATION,
     * ALPHABETS and EXCEPTIONS, which letters() reads; placed above them, those arrays would still
     * be null. Font 1 is BOLD with no decoration: 'A' is 0x1D400 and 'Z' is 0x1D400 + 25 =
     * 0x1D419, each above 0xFFFF and so two UTF-16 chars.
     */
    public static final String COOL_FONT_1_UPPER = letters(1, true);
    /**
     * Lower case uses the second column, so 'a' is 0x1D41A and 'z' is 0x1D433.
     */
    public static final String COOL_FONT_1_LOWER = letters(1, false);
    /**
     * BOLD has its own digit column: '0' is 0x1D7CE and '9' is 0x1D7CE + 9 = 0x1D7D7.
     */
    public static final String COOL_FONT_1_SYMBOLS = digits(1);
    public static final String COOL_FONT_2_UPPER = letters(2, true);
    /**
     * 'h' is the only ITALIC letter taken from EXCEPTIONS. Its neighbours are computed: 'g' as
     * 0x1D44E + 6 = 0x1D454 and 'i' as 0x1D44E + 8 = 0x1D456.
     */
    public static final String COOL_FONT_2_LOWER = letters(2, false);
    /**
     * ITALIC's digit column is 0 and its decoration is NONE, so this equals DEFAULT_SYMBOLS.
     */
    public static final String COOL_FONT_2_SYMBOLS = digits(2);
    public static final String COOL_FONT_3_UPPER = letters(3, true);
    public static final String COOL_FONT_3_LOWER = letters(3, false);
    /**
     * SCRIPT capitals B, E, F, H, I, L, M and R come from EXCEPTIONS. The others are computed, 'A'
     * as 0x1D49C and 'C' as 0x1D49E.
     */
    public static final String COOL_FONT_4_UPPER = letters(4, true);
    /**
     * Lower-case e, g and o come from EXCEPTIONS. exception() matches case-sensitively, so 'b' is
     * computed here even though 'B' is listed.
     */
    public static final String COOL_FONT_4_LOWER = letters(4, false);
    public static final String COOL_FONT_5_UPPER = letters(5, true);
    public static final String COOL_FONT_5_LOWER = letters(5, false);
    /**
     * BOLD_SCRIPT has no digit column, so these are plain ASCII digits.
     */
    public static final String COOL_FONT_5_SYMBOLS = digits(5);
    /**
     * FRAKTUR's exceptions are all capitals (C, H, I, R, Z), so its lower-case table is pure
     * arithmetic from 0x1D51E.
     */
    public static final String COOL_FONT_6_UPPER = letters(6, true);
    public static final String COOL_FONT_6_LOWER = letters(6, false);
    /**
     * DOUBLE_STRUCK capitals C, H, N, P, Q, R and Z come from EXCEPTIONS.
     */
    public static final String COOL_FONT_7_UPPER = letters(7, true);
    public static final String COOL_FONT_7_LOWER = letters(7, false);
    /**
     * BOLD_FRAKTUR has no EXCEPTIONS row, so all 26 capitals are 0x1D56C plus the letter's index.
     */
    public static final String COOL_FONT_8_UPPER = letters(8, true);
    public static final String COOL_FONT_8_LOWER = letters(8, false);
    public static final String COOL_FONT_8_SYMBOLS = digits(8);
    public static final String COOL_FONT_9_UPPER = letters(9, true);
    public static final String COOL_FONT_9_LOWER = letters(9, false);
    public static final String COOL_FONT_10_UPPER = letters(10, true);
    public static final String COOL_FONT_10_LOWER = letters(10, false);
    /**
     * SANS_BOLD digits are 0x1D7EC + d, so '5' is 0x1D7F1.
     */
    public static final String COOL_FONT_10_SYMBOLS = digits(10);
    public static final String COOL_FONT_11_UPPER = letters(11, true);
    public static final String COOL_FONT_11_LOWER = letters(11, false);
    public static final String COOL_FONT_12_UPPER = letters(12, true);
    public static final String COOL_FONT_12_LOWER = letters(12, false);
    /**
     * SANS_BOLD_ITALIC has no digit column, so this is the same text as DEFAULT_SYMBOLS.
     */
    public static final String COOL_FONT_12_SYMBOLS = digits(12);
    public static final String COOL_FONT_13_UPPER = letters(13, true);
    public static final String COOL_FONT_13_LOWER = letters(13, false);
    /**
     * MONOSPACE digits run from 0x1D7F6 to 0x1D7FF.
     */
    public static final String COOL_FONT_13_SYMBOLS = digits(13);
    /**
     * CIRCLED capitals 0x24B6..0x24CF lie below 0xFFFF and take one char each, unlike the
     * mathematical alphabets above.
     */
    public static final String COOL_FONT_14_UPPER = letters(14, true);
    public static final String COOL_FONT_14_LOWER = letters(14, false);
    /**
     * PARENTHESIZED mixes planes: capitals from 0x1F110 take two chars each, while lower case from
     * 0x249C takes one.
     */
    public static final String COOL_FONT_15_UPPER = letters(15, true);
    public static final String COOL_FONT_15_LOWER = letters(15, false);
    public static final String COOL_FONT_16_UPPER = letters(16, true);
    public static final String COOL_FONT_16_LOWER = letters(16, false);
    /**
     * FULLWIDTH digits are 0xFF10..0xFF19, one char each.
     */
    public static final String COOL_FONT_16_SYMBOLS = digits(16);
    /**
     * SQUARED has 0 in the lower-case column, so glyph uses the capital base for both cases.
     */
    public static final String COOL_FONT_17_UPPER = letters(17, true);
    /**
     * So this is the same text as COOL_FONT_17_UPPER. Fonts 18 and 19 behave the same way.
     */
    public static final String COOL_FONT_17_LOWER = letters(17, false);
    public static final String COOL_FONT_18_UPPER = letters(18, true);
    public static final String COOL_FONT_18_LOWER = letters(18, false);
    public static final String COOL_FONT_19_UPPER = letters(19, true);
    public static final String COOL_FONT_19_LOWER = letters(19, false);
    /**
     * SMALL_CAPS keeps capitals as plain ASCII, so this reads "A,B,C,...,Z".
     */
    public static final String COOL_FONT_20_UPPER = letters(20, true);
    public static final String COOL_FONT_20_LOWER = letters(20, false);
    /**
     * UPSIDE_DOWN entries stay in A..Z order: the table changes each letter's shape but not the
     * sequence.
     */
    public static final String COOL_FONT_21_UPPER = letters(21, true);
    public static final String COOL_FONT_21_LOWER = letters(21, false);
    /**
     * SUPERSCRIPT letters come from the two superscript tables, never from ALPHABETS.
     */
    public static final String COOL_FONT_22_UPPER = letters(22, true);
    public static final String COOL_FONT_22_LOWER = letters(22, false);
    /**
     * From font 23 the style is PLAIN, so each entry is the ASCII capital followed by STRIKE.
     */
    public static final String COOL_FONT_23_UPPER = letters(23, true);
    public static final String COOL_FONT_23_LOWER = letters(23, false);
    /**
     * The digits get the same mark, each ASCII digit followed by STRIKE, through decorate() in
     * digits().
     */
    public static final String COOL_FONT_23_SYMBOLS = digits(23);
    public static final String COOL_FONT_24_UPPER = letters(24, true);
    public static final String COOL_FONT_24_LOWER = letters(24, false);
    public static final String COOL_FONT_24_SYMBOLS = digits(24);
    public static final String COOL_FONT_25_UPPER = letters(25, true);
    public static final String COOL_FONT_25_LOWER = letters(25, false);
    public static final String COOL_FONT_26_UPPER = letters(26, true);
    public static final String COOL_FONT_26_LOWER = letters(26, false);
    public static final String COOL_FONT_26_SYMBOLS = digits(26);
    public static final String COOL_FONT_27_UPPER = letters(27, true);
    public static final String COOL_FONT_27_LOWER = letters(27, false);
    public static final String COOL_FONT_27_SYMBOLS = digits(27);
    public static final String COOL_FONT_28_UPPER = letters(28, true);
    public static final String COOL_FONT_28_LOWER = letters(28, false);
    public static final String COOL_FONT_28_SYMBOLS = digits(28);
    public static final String COOL_FONT_29_UPPER = letters(29, true);
    /**
     * DOT_BELOW is used by font 29 only.
     */
    public static final String COOL_FONT_29_LOWER = letters(29, false);
    public static final String COOL_FONT_29_SYMBOLS = digits(29);
    public static final String COOL_FONT_30_UPPER = letters(30, true);
    public static final String COOL_FONT_30_LOWER = letters(30, false);
    public static final String COOL_FONT_30_SYMBOLS = digits(30);
    /**
     * RING, CARON, ARROW_BELOW and ZIGZAG appear only in fonts 31 to 34 and are not part of the
     * later cycle.
     */
    public static final String COOL_FONT_31_UPPER = letters(31, true);
    public static final String COOL_FONT_31_LOWER = letters(31, false);
    public static final String COOL_FONT_32_UPPER = letters(32, true);
    public static final String COOL_FONT_32_LOWER = letters(32, false);
    public static final String COOL_FONT_32_SYMBOLS = digits(32);
    public static final String COOL_FONT_33_UPPER = letters(33, true);
    public static final String COOL_FONT_33_LOWER = letters(33, false);
    public static final String COOL_FONT_33_SYMBOLS = digits(33);
    public static final String COOL_FONT_34_UPPER = letters(34, true);
    public static final String COOL_FONT_34_LOWER = letters(34, false);
    /**
     * The first bracket font: each letter sits between LENTICULAR's two halves, three chars per
     * entry.
     */
    public static final String COOL_FONT_35_UPPER = letters(35, true);
    public static final String COOL_FONT_35_LOWER = letters(35, false);
    public static final String COOL_FONT_35_SYMBOLS = digits(35);
    public static final String COOL_FONT_36_UPPER = letters(36, true);
    public static final String COOL_FONT_36_LOWER = letters(36, false);
    public static final String COOL_FONT_36_SYMBOLS = digits(36);
    /**
     * SQUARE gives "[A],[B],...,[Z]".
     */
    public static final String COOL_FONT_37_UPPER = letters(37, true);
    public static final String COOL_FONT_37_LOWER = letters(37, false);
    /**
     * The digits come out as "[0],[1],...,[9]".
     */
    public static final String COOL_FONT_37_SYMBOLS = digits(37);
    /**
     * ROUND gives "(A),(B),...", and the parentheses don't clash with the comma separators.
     */
    public static final String COOL_FONT_38_UPPER = letters(38, true);
    public static final String COOL_FONT_38_LOWER = letters(38, false);
    public static final String COOL_FONT_38_SYMBOLS = digits(38);
    /**
     * CURLY gives "{A},{B},...".
     */
    public static final String COOL_FONT_39_UPPER = letters(39, true);
    public static final String COOL_FONT_39_LOWER = letters(39, false);
    public static final String COOL_FONT_39_SYMBOLS = digits(39);
    public static final String COOL_FONT_40_UPPER = letters(40, true);
    public static final String COOL_FONT_40_LOWER = letters(40, false);
    public static final String COOL_FONT_40_SYMBOLS = digits(40);
    public static final String COOL_FONT_41_UPPER = letters(41, true);
    public static final String COOL_FONT_41_LOWER = letters(41, false);
    public static final String COOL_FONT_41_SYMBOLS = digits(41);
    /**
     * The last bracket font; from font 43 on, every font is both styled and marked.
     */
    public static final String COOL_FONT_42_UPPER = letters(42, true);
    public static final String COOL_FONT_42_LOWER = letters(42, false);
    public static final String COOL_FONT_42_SYMBOLS = digits(42);
    /**
     * Font 43 is BOLD with STRIKE: 'A' is the two chars of 0x1D400 followed by the mark, three
     * chars per entry.
     */
    public static final String COOL_FONT_43_UPPER = letters(43, true);
    public static final String COOL_FONT_43_LOWER = letters(43, false);
    /**
     * The digits are marked too: 0x1D7CE + d, then STRIKE.
     */
    public static final String COOL_FONT_43_SYMBOLS = digits(43);
    public static final String COOL_FONT_44_UPPER = letters(44, true);
    public static final String COOL_FONT_44_LOWER = letters(44, false);
    public static final String COOL_FONT_44_SYMBOLS = digits(44);
    public static final String COOL_FONT_45_UPPER = letters(45, true);
    public static final String COOL_FONT_45_LOWER = letters(45, false);
    public static final String COOL_FONT_45_SYMBOLS = digits(45);
    public static final String COOL_FONT_46_UPPER = letters(46, true);
    public static final String COOL_FONT_46_LOWER = letters(46, false);
    public static final String COOL_FONT_46_SYMBOLS = digits(46);
    public static final String COOL_FONT_47_UPPER = letters(47, true);
    public static final String COOL_FONT_47_LOWER = letters(47, false);
    public static final String COOL_FONT_47_SYMBOLS = digits(47);
    public static final String COOL_FONT_48_UPPER = letters(48, true);
    public static final String COOL_FONT_48_LOWER = letters(48, false);
    public static final String COOL_FONT_48_SYMBOLS = digits(48);
    /**
     * BOLD with DIAERESIS closes the BOLD run; font 50 starts SANS_BOLD with STRIKE again.
     */
    public static final String COOL_FONT_49_UPPER = letters(49, true);
    public static final String COOL_FONT_49_LOWER = letters(49, false);
    public static final String COOL_FONT_49_SYMBOLS = digits(49);
    public static final String COOL_FONT_50_UPPER = letters(50, true);
    public static final String COOL_FONT_50_LOWER = letters(50, false);
    public static final String COOL_FONT_50_SYMBOLS = digits(50);
    public static final String COOL_FONT_51_UPPER = letters(51, true);
    public static final String COOL_FONT_51_LOWER = letters(51, false);
    public static final String COOL_FONT_51_SYMBOLS = digits(51);
    public static final String COOL_FONT_52_UPPER = letters(52, true);
    public static final String COOL_FONT_52_LOWER = letters(52, false);
    /**
     * SANS_BOLD digits with OVERLINE: '0' is 0x1D7EC followed by the mark.
     */
    public static final String COOL_FONT_52_SYMBOLS = digits(52);
    public static final String COOL_FONT_53_UPPER = letters(53, true);
    public static final String COOL_FONT_53_LOWER = letters(53, false);
    public static final String COOL_FONT_53_SYMBOLS = digits(53);
    public static final String COOL_FONT_54_UPPER = letters(54, true);
    public static final String COOL_FONT_54_LOWER = letters(54, false);
    public static final String COOL_FONT_54_SYMBOLS = digits(54);
    public static final String COOL_FONT_55_UPPER = letters(55, true);
    public static final String COOL_FONT_55_LOWER = letters(55, false);
    public static final String COOL_FONT_55_SYMBOLS = digits(55);
    public static final String COOL_FONT_56_UPPER = letters(56, true);
    public static final String COOL_FONT_56_LOWER = letters(56, false);
    public static final String COOL_FONT_56_SYMBOLS = digits(56);
    /**
     * SCRIPT with STRIKE. Exceptions are resolved before the mark is added, so 'B' is the
     * EXCEPTIONS char plus STRIKE.
     */
    public static final String COOL_FONT_57_UPPER = letters(57, true);
    public static final String COOL_FONT_57_LOWER = letters(57, false);
    /**
     * SCRIPT has no digit column, so these are ASCII digits, each followed by STRIKE.
     */
    public static final String COOL_FONT_57_SYMBOLS = digits(57);
    public static final String COOL_FONT_58_UPPER = letters(58, true);
    public static final String COOL_FONT_58_LOWER = letters(58, false);
    public static final String COOL_FONT_58_SYMBOLS = digits(58);
    public static final String COOL_FONT_59_UPPER = letters(59, true);
    public static final String COOL_FONT_59_LOWER = letters(59, false);
    public static final String COOL_FONT_59_SYMBOLS = digits(59);
    public static final String COOL_FONT_60_UPPER = letters(60, true);
    public static final String COOL_FONT_60_LOWER = letters(60, false);
    public static final String COOL_FONT_60_SYMBOLS = digits(60);
    public static final String COOL_FONT_61_UPPER = letters(61, true);
    public static final String COOL_FONT_61_LOWER = letters(61, false);
    public static final String COOL_FONT_61_SYMBOLS = digits(61);
    public static final String COOL_FONT_62_UPPER = letters(62, true);
    public static final String COOL_FONT_62_LOWER = letters(62, false);
    public static final String COOL_FONT_62_SYMBOLS = digits(62);
    public static final String COOL_FONT_63_UPPER = letters(63, true);
    public static final String COOL_FONT_63_LOWER = letters(63, false);
    public static final String COOL_FONT_63_SYMBOLS = digits(63);
    /**
     * DOUBLE_STRUCK with STRIKE: 'C' comes from EXCEPTIONS and 'A' is 0x1D538, each followed by
     * the mark.
     */
    public static final String COOL_FONT_64_UPPER = letters(64, true);
    public static final String COOL_FONT_64_LOWER = letters(64, false);
    public static final String COOL_FONT_65_UPPER = letters(65, true);
    public static final String COOL_FONT_65_LOWER = letters(65, false);
    public static final String COOL_FONT_66_UPPER = letters(66, true);
    public static final String COOL_FONT_66_LOWER = letters(66, false);
    public static final String COOL_FONT_67_UPPER = letters(67, true);
    public static final String COOL_FONT_67_LOWER = letters(67, false);
    public static final String COOL_FONT_68_UPPER = letters(68, true);
    public static final String COOL_FONT_68_LOWER = letters(68, false);
    public static final String COOL_FONT_69_UPPER = letters(69, true);
    public static final String COOL_FONT_69_LOWER = letters(69, false);
    public static final String COOL_FONT_70_UPPER = letters(70, true);
    public static final String COOL_FONT_70_LOWER = letters(70, false);
    public static final String COOL_FONT_71_UPPER = letters(71, true);
    public static final String COOL_FONT_71_LOWER = letters(71, false);
    public static final String COOL_FONT_72_UPPER = letters(72, true);
    public static final String COOL_FONT_72_LOWER = letters(72, false);
    /**
     * FRAKTUR has no digit column, so these are ASCII digits, each followed by UNDERLINE.
     */
    public static final String COOL_FONT_72_SYMBOLS = digits(72);
    public static final String COOL_FONT_73_UPPER = letters(73, true);
    public static final String COOL_FONT_73_LOWER = letters(73, false);
    public static final String COOL_FONT_74_UPPER = letters(74, true);
    public static final String COOL_FONT_74_LOWER = letters(74, false);
    public static final String COOL_FONT_75_UPPER = letters(75, true);
    public static final String COOL_FONT_75_LOWER = letters(75, false);
    public static final String COOL_FONT_76_UPPER = letters(76, true);
    public static final String COOL_FONT_76_LOWER = letters(76, false);
    public static final String COOL_FONT_77_UPPER = letters(77, true);
    public static final String COOL_FONT_77_LOWER = letters(77, false);
    /**
     * The MONOSPACE run starts with STRIKE: 'A' is 0x1D670 followed by the mark.
     */
    public static final String COOL_FONT_78_UPPER = letters(78, true);
    public static final String COOL_FONT_78_LOWER = letters(78, false);
    public static final String COOL_FONT_79_UPPER = letters(79, true);
    public static final String COOL_FONT_79_LOWER = letters(79, false);
    public static final String COOL_FONT_80_UPPER = letters(80, true);
    public static final String COOL_FONT_80_LOWER = letters(80, false);
    public static final String COOL_FONT_81_UPPER = letters(81, true);
    public static final String COOL_FONT_81_LOWER = letters(81, false);
    public static final String COOL_FONT_82_UPPER = letters(82, true);
    public static final String COOL_FONT_82_LOWER = letters(82, false);
    public static final String COOL_FONT_83_UPPER = letters(83, true);
    public static final String COOL_FONT_83_LOWER = letters(83, false);
    /**
     * MONOSPACE digits with DOUBLE_UNDERLINE: '9' is 0x1D7FF followed by the mark.
     */
    public static final String COOL_FONT_83_SYMBOLS = digits(83);
    public static final String COOL_FONT_84_UPPER = letters(84, true);
    public static final String COOL_FONT_84_LOWER = letters(84, false);
    public static final String COOL_FONT_84_SYMBOLS = digits(84);
    /**
     * SMALL_CAPS with STRIKE keeps the capitals as ASCII, so COOL_FONT_85_UPPER and
     * COOL_FONT_85_SYMBOLS are the same text as font 23's; only the lower-case table differs.
     */
    public static final String COOL_FONT_85_UPPER = letters(85, true);
    public static final String COOL_FONT_85_LOWER = letters(85, false);
    public static final String COOL_FONT_85_SYMBOLS = digits(85);
    public static final String COOL_FONT_86_UPPER = letters(86, true);
    /**
     * Likewise, COOL_FONT_86_UPPER equals COOL_FONT_24_UPPER, both being ASCII capitals followed
     * by UNDERLINE.
     */
    public static final String COOL_FONT_86_LOWER = letters(86, false);
    public static final String COOL_FONT_87_UPPER = letters(87, true);
    public static final String COOL_FONT_87_LOWER = letters(87, false);
    public static final String COOL_FONT_88_UPPER = letters(88, true);
    public static final String COOL_FONT_88_LOWER = letters(88, false);
    /**
     * ASCII digits with OVERLINE, the same text as COOL_FONT_27_SYMBOLS.
     */
    public static final String COOL_FONT_88_SYMBOLS = digits(88);
    public static final String COOL_FONT_89_UPPER = letters(89, true);
    public static final String COOL_FONT_89_LOWER = letters(89, false);
    public static final String COOL_FONT_90_UPPER = letters(90, true);
    public static final String COOL_FONT_90_LOWER = letters(90, false);
    public static final String COOL_FONT_91_UPPER = letters(91, true);
    /**
     * FULLWIDTH with STRIKE: 'A' is 0xFF21, one char, followed by STRIKE.
     */
    public static final String COOL_FONT_91_LOWER = letters(91, false);
    public static final String COOL_FONT_92_UPPER = letters(92, true);
    public static final String COOL_FONT_92_LOWER = letters(92, false);
    public static final String COOL_FONT_93_UPPER = letters(93, true);
    public static final String COOL_FONT_93_LOWER = letters(93, false);
    public static final String COOL_FONT_94_UPPER = letters(94, true);
    public static final String COOL_FONT_94_LOWER = letters(94, false);
    public static final String COOL_FONT_95_UPPER = letters(95, true);
    public static final String COOL_FONT_95_LOWER = letters(95, false);
    public static final String COOL_FONT_96_UPPER = letters(96, true);
    public static final String COOL_FONT_96_LOWER = letters(96, false);
    /**
     * FULLWIDTH digits with TILDE: 0xFF10 + d, then the mark.
     */
    public static final String COOL_FONT_96_SYMBOLS = digits(96);
    public static final String COOL_FONT_97_UPPER = letters(97, true);
    public static final String COOL_FONT_97_LOWER = letters(97, false);
    public static final String COOL_FONT_98_UPPER = letters(98, true);
    public static final String COOL_FONT_98_LOWER = letters(98, false);
    /**
     * SANS with STRIKE: 'c' is 0x1D5BA + 2 = 0x1D5BC, then STRIKE.
     */
    public static final String COOL_FONT_99_UPPER = letters(99, true);
    public static final String COOL_FONT_99_LOWER = letters(99, false);

    /**
     * The names are computed apart from the tables above, letter by letter through glyph, so they
     * follow the same style and decoration; font 1's name starts with 0x1D402 for 'C'.
     */
    public static final String coolFont1Name = name(1);
    public static final String coolFont2Name = name(2);
    public static final String coolFont3Name = name(3);
    public static final String coolFont4Name = name(4);
    public static final String coolFont5Name = name(5);
    public static final String coolFont6Name = name(6);
    public static final String coolFont7Name = name(7);
    public static final String coolFont8Name = name(8);
    public static final String coolFont9Name = name(9);
    public static final String coolFont10Name = name(10);
    public static final String coolFont11Name = name(11);
    public static final String coolFont12Name = name(12);
    public static final String coolFont13Name = name(13);
    public static final String coolFont14Name = name(14);
    public static final String coolFont15Name = name(15);
    public static final String coolFont16Name = name(16);
    public static final String coolFont17Name = name(17);
    public static final String coolFont18Name = name(18);
    public static final String coolFont19Name = name(19);
    public static final String coolFont20Name = name(20);
    /**
     * The upside-down name keeps left-to-right order, so the C glyph comes first.
     */
    public static final String coolFont21Name = name(21);
    public static final String coolFont22Name = name(22);
    /**
     * The space stays bare, so font 23's name has STRIKE after each of its eight letters but not
     * after the space.
     */
    public static final String coolFont23Name = name(23);
    public static final String coolFont24Name = name(24);
    public static final String coolFont25Name = name(25);
    public static final String coolFont26Name = name(26);
    public static final String coolFont27Name = name(27);
    public static final String coolFont28Name = name(28);
    public static final String coolFont29Name = name(29);
    public static final String coolFont30Name = name(30);
    public static final String coolFont31Name = name(31);
    public static final String coolFont32Name = name(32);
    public static final String coolFont33Name = name(33);
    public static final String coolFont34Name = name(34);
    public static final String coolFont35Name = name(35);
    public static final String coolFont36Name = name(36);
    /**
     * Font 37's name is "[C][o][o][l] [F][o][n][t]".
     */
    public static final String coolFont37Name = name(37);
    public static final String coolFont38Name = name(38);
    public static final String coolFont39Name = name(39);
    public static final String coolFont40Name = name(40);
    public static final String coolFont41Name = name(41);
    public static final String coolFont42Name = name(42);
    public static final String coolFont43Name = name(43);
    public static final String coolFont44Name = name(44);
    public static final String coolFont45Name = name(45);
    public static final String coolFont46Name = name(46);
    public static final String coolFont47Name = name(47);
    public static final String coolFont48Name = name(48);
    public static final String coolFont49Name = name(49);
    public static final String coolFont50Name = name(50);
    public static final String coolFont51Name = name(51);
    public static final String coolFont52Name = name(52);
    public static final String coolFont53Name = name(53);
    public static final String coolFont54Name = name(54);
    public static final String coolFont55Name = name(55);
    public static final String coolFont56Name = name(56);
    public static final String coolFont57Name = name(57);
    public static final String coolFont58Name = name(58);
    public static final String coolFont59Name = name(59);
    public static final String coolFont60Name = name(60);
    public static final String coolFont61Name = name(61);
    public static final String coolFont62Name = name(62);
    public static final String coolFont63Name = name(63);
    public static final String coolFont64Name = name(64);
    public static final String coolFont65Name = name(65);
    public static final String coolFont66Name = name(66);
    public static final String coolFont67Name = name(67);
    public static final String coolFont68Name = name(68);
    public static final String coolFont69Name = name(69);
    public static final String coolFont70Name = name(70);
    public static final String coolFont71Name = name(71);
    public static final String coolFont72Name = name(72);
    public static final String coolFont73Name = name(73);
    public static final String coolFont74Name = name(74);
    public static final String coolFont75Name = name(75);
    public static final String coolFont76Name = name(76);
    public static final String coolFont77Name = name(77);
    public static final String coolFont78Name = name(78);
    public static final String coolFont79Name = name(79);
    public static final String coolFont80Name = name(80);
    public static final String coolFont81Name = name(81);
    public static final String coolFont82Name = name(82);
    public static final String coolFont83Name = name(83);
    public static final String coolFont84Name = name(84);
    public static final String coolFont85Name = name(85);
    public static final String coolFont86Name = name(86);
    public static final String coolFont87Name = name(87);
    public static final String coolFont88Name = name(88);
    public static final String coolFont89Name = name(89);
    public static final String coolFont90Name = name(90);
    public static final String coolFont91Name = name(91);
    public static final String coolFont92Name = name(92);
    public static final String coolFont93Name = name(93);
    public static final String coolFont94Name = name(94);
    public static final String coolFont95Name = name(95);
    public static final String coolFont96Name = name(96);
    public static final String coolFont97Name = name(97);
    public static final String coolFont98Name = name(98);
    public static final String coolFont99Name = name(99);

    /** Font number n's 26 letters in one case, comma-separated. */
    private static String letters(int n, boolean upper) {
        // Walks 'a'..'z', upper-casing each letter when asked, so both tables list the alphabet in
        // the same order.
        StringBuilder table = new StringBuilder();
        for (char c = 'a'; c <= 'z'; c++) {
            // A comma goes before every entry but the first: 26 entries, 25 commas and no trailing
            // comma.
            if (c > 'a') table.append(',');
            table.append(glyph(n, upper ? Character.toUpperCase(c) : c));
        }
        return table.toString();
    }

    /** Font number n's digits 0..9, comma-separated. */
    private static String digits(int n) {
        // n must be 1..99. STYLE[n - 1] picks the style here, and the same n picks the decoration
        // in decorate.
        int style = STYLE[n - 1];
        StringBuilder table = new StringBuilder();
        for (int d = 0; d <= 9; d++) {
            if (d > 0) table.append(',');
            String digit;
            // The three digit tables are tried first because their styles have 0 in ALPHABETS'
            // digit column and would otherwise get ASCII digits. Next a nonzero column gives base
            // + d as a code point, two chars above 0xFFFF; failing that, the ASCII digit is used.
            if (style == SUPERSCRIPT) digit = String.valueOf(SUPERSCRIPT_DIGITS.charAt(d));
            else if (style == CIRCLED) digit = String.valueOf(CIRCLED_DIGITS.charAt(d));
            else if (style == NEGATIVE_CIRCLED) digit = String.valueOf(NEGATIVE_CIRCLED_DIGITS.charAt(d));
            else if (ALPHABETS[style][2] != 0) digit = new String(Character.toChars(ALPHABETS[style][2] + d));
            else digit = String.valueOf((char) ('0' + d));
            // decorate gets the same n as the letters do, so a font's digits always carry its
            // letters' mark or brackets.
            table.append(decorate(n, digit));
        }
        return table.toString();
    }

    /** The name shown in the font list, written in the font itself. */
    private static String name(int n) {
        StringBuilder name = new StringBuilder();
        for (char c : "Cool Font".toCharArray()) {
            // Only the space bypasses glyph, so it gets no mark or brackets and stays a plain
            // space.
            name.append(c == ' ' ? " " : glyph(n, c));
        }
        return name.toString();
    }

    /**
     * c must be an ASCII letter. Any other char gives an index outside 0..25, which the lookup
     * tables reject and the arithmetic turns into an unrelated code point.
     */
    private static String glyph(int n, char c) {
        int style = STYLE[n - 1];
        boolean upper = Character.isUpperCase(c);
        // 'C' and 'c' both give 2; the case is kept in upper.
        int index = Character.toLowerCase(c) - 'a';
        String letter;
        if (style == SMALL_CAPS) {
            // Small capitals replace only lower case; a capital is returned as the char it came in
            // as.
            letter = upper ? String.valueOf(c) : String.valueOf(SMALL_CAPS_LOWER.charAt(index));
        } else if (style == UPSIDE_DOWN) {
            // The table is chosen by case and read at index; every entry in these tables is one
            // char.
            letter = String.valueOf((upper ? UPSIDE_DOWN_UPPER : UPSIDE_DOWN_LOWER).charAt(index));
        } else if (style == SUPERSCRIPT) {
            letter = String.valueOf((upper ? SUPERSCRIPT_UPPER : SUPERSCRIPT_LOWER).charAt(index));
        } else {
            // EXCEPTIONS take precedence over the arithmetic; styles without a matching row get
            // null back from exception().
            letter = exception(style, c);
            if (letter == null) {
                // The lower-case base is used only for a lower-case letter in a style with a
                // nonzero second column. SANS_BOLD 'c' is 0x1D5EE + 2 = 0x1D5F0, while SQUARED 'c'
                // uses 0x1F130 + 2 = 0x1F132, the same glyph as 'C'.
                int base = upper || ALPHABETS[style][1] == 0 ? ALPHABETS[style][0] : ALPHABETS[style][1];
                // toChars gives a surrogate pair for a code point above 0xFFFF and a single char
                // below it.
                letter = new String(Character.toChars(base + index));
            }
        }
        // The decoration comes last and applies to whichever glyph was chosen, exception chars
        // included.
        return decorate(n, letter);
    }

    private static String exception(int style, char c) {
        // A letter must match both the row's style, parsed from its string, and a char in the
        // row's letter list; that position picks the char at the same position in the glyph list.
        // SCRIPT 'e' is at index 8 of "BEFHILMRego", so the ninth glyph is used.
        for (String[] exception : EXCEPTIONS) {
            int at = exception[1].indexOf(c);
            if (Integer.parseInt(exception[0]) == style && at >= 0) {
                return String.valueOf(exception[2].charAt(at));
            }
        }
        // No row matches this style and letter, so glyph falls back to the arithmetic.
        return null;
    }

    private static String decorate(int n, String glyph) {
        // DECORATION is indexed by font, not by style, so two fonts with the same style can differ
        // only here.
        String decoration = DECORATION[n - 1];
        int bar = decoration.indexOf('|');
        // bar > 0 marks a bracket pair; for a combining mark or NONE, indexOf returns -1.
        if (bar > 0) {
            // The text before '|' opens and the text after it closes: "[|]" around "7" gives
            // "[7]".
            return decoration.substring(0, bar) + glyph + decoration.substring(bar + 1);
        }
        // A combining mark follows the glyph it modifies, and NONE leaves the glyph unchanged.
        return glyph + decoration;
    }
}
