/*
 * Plain holder of public, mutable theme settings with no behavior of its own; callers read and
 * write the fields directly. Fields without an initializer start as null, so any reader must
 * handle null for those. A few String fields start as "" instead, so for them empty and unset look
 * the same. Numeric-looking settings such as padding and text sizes are kept as Strings, so
 * whoever uses them has to parse them. The int fields ending in Trans all default to 255, the
 * booleans to false, and SoundVolume to 0.3f.
 */
package com.android.inputmethod.latin.utils;

public class AThemeSdCard {

    /**
     * Starts as "" rather than null, unlike most String fields here, so a check for null alone
     * will not show whether it was set.
     */
    public String  bgColor                          = "";
    /**
     * Defaults to 255; nothing in this class limits the value, so any range has to be enforced by
     * the code that sets it.
     */
    public int     TopTrans                         = 255;
    public int     KeyTrans                         = 255;
    public int     SparkleTrans                     = 255;
    /**
     * No initializer, so this and every other String field without one stays null until assigned.
     */
    public String  spaceKeyPress;
    public String  spaceKeyUp;
    public String  spaceSideIndicatorColor;

    public String  textShadowColor;

    public String  spaceTextColor;
    public String  setting_indicator_color;
    public String  keyHintLabelColor;
    public String  keyHintLetterColor;
    public String  shiftedLetterHintActivatedColor;
    public String  shiftedLetterHintInactivatedColor;
    public String  paletteContentColor;
    public String  keyPreviewTextColor;
    public String  keyTextColor;
    public String  keyTextInactivatedColor;
    public String  colorSuggested;
    public String  colorAutoCorrect;
    public String  colorTypedWord;
    public String  colorValidTypedWord;
    public String  functionalTextColor;
    public String  paletteBgColor;
    public String  keyPopup;
    public String  topMenuColor                     = "";
    public String  gestureTrailColor;
    public String  sideKeyPress;
    public String  sideKeyUp;
    public String  normalKeyPress;
    public String  normalKeyUp;
    /**
     * False by default, like every boolean here, so the related feature is off unless set.
     */
    public boolean is_text_shadow                   = false;

    public boolean isBgColorApply                   = false;
    /**
     * A float that starts at 0; it is independent of is_text_shadow, so setting one does not
     * change the other.
     */
    public float   textShadowRadius                 = 0;
    /**
     * Held as text, so any numeric use, for this and the size fields below, needs parsing by the
     * reader, and malformed text fails there.
     */
    public String  keyPadding;
    public String  keyTopTextRightPadding;
    public String  keyTextSize;
    public String  moreHintKeyTextSize;

    public int     AnimationTrans                   = 255;
    public int     FallingTrans                     = 255;
    public String  longPressDataBg;
    public String  longPressDataKeyPress;
    public String  longPressDataKeyUp;
    public String  background;
    public String  sugg_bg;
    public String  sugg_divider;
    public String  topMenuPress;
    public String  topHidePress;
    public String  topTransPress;
    public String  topVoicePress;
    public String  topEmojiPress;
    public String  topMenuUp;
    public String  topHideUp;
    public String  topTransUp;
    public String  topVoiceUp;
    public String  topEmojiUp;
    /**
     * The only field with a non-round default, 0.3f; nothing here clamps it.
     */
    public float   SoundVolume                      = 0.3f;
    public boolean is_effect_on                     = false;
    public String  clear_hint_press;
    public String  clear_hint_up;
    /**
     * These path fields start as "", while soundPath and fontStyle start as null, so readers need
     * different empty checks for the two groups.
     */
    public String  effect_path                      = "";
    public String  effect_new_path                  = "";
    public String  falling_path                     = "";
    public String  sparkle_path                     = "";
    public String  animation_path                   = "";
    public String  soundPath;
    public boolean isMenuColorApply                 = false;
    public String  fontStyle;
}
