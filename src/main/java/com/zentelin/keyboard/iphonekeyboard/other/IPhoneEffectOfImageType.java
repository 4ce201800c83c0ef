/*
 * Lists the photo filter effects and maps each one to its name, its FilterPresets filter and a
 * thumbnail drawable. Parsing a stored name with from() gives a constant back, and getFilter
 * builds that constant's ImageFilter. processFilter runs a bitmap through that filter. toString
 * returns the constant's name, so from() can read back any string that toString produced.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.graphics.Bitmap;

import com.zentelin.keyboard.iphonekeyboard.R;

public enum IPhoneEffectOfImageType {
    STAR_LIT,
    BLUE_MESS,
    LIME_STUTTER,
    AWE_STRUCK_VIBE,
    NIGHT_WHISPER,
    CLARENDON,
    OLD_MAN,
    MARS,
    RISE,
    APRIL,
    AMAZON,
    HAAN,
    ADELE,
    CRUZ,
    METROPOLIS,
    AUDREY;

    /**
     * Parses in two steps: the upper-cased input picks an index, then the index picks a constant.
     * Case does not matter, so "night_whisper" becomes "NIGHT_WHISPER", then index 4, then
     * NIGHT_WHISPER. An unknown name gets index 65535, which matches no case and returns null. A
     * null argument throws NullPointerException at toUpperCase.
     */
    public static IPhoneEffectOfImageType from(String str) {
        char index;
        switch (str.toUpperCase()) {
            case "AMAZON":
                index = 10;
                break;
            case "CLARENDON":
                index = 5;
                break;
            case "HAAN":
                index = 11;
                break;
            case "AWE_STRUCK_VIBE":
                index = 3;
                break;
            case "NIGHT_WHISPER":
                index = 4;
                break;
            case "BLUE_MESS":
                index = 1;
                break;
            case "ADELE":
                index = 12;
                break;
            case "CRUZ":
                index = 13;
                break;
            case "OLD_MAN":
                index = 6;
                break;
            case "LIME_STUTTER":
                index = 2;
                break;
            case "APRIL":
                index = 9;
                break;
            case "MARS":
                index = 7;
                break;
            case "RISE":
                index = 8;
                break;
            case "STAR_LIT":
                index = 0;
                break;
            case "METROPOLIS":
                index = 14;
                break;
            case "AUDREY":
                index = 15;
                break;
            default:
                index = 65535;
                break;
        }
        switch (index) {
            case 0:
                return STAR_LIT;
            case 1:
                return BLUE_MESS;
            case 2:
                return LIME_STUTTER;
            case 3:
                return AWE_STRUCK_VIBE;
            case 4:
                return NIGHT_WHISPER;
            case 5:
                return CLARENDON;
            case 6:
                return OLD_MAN;
            case 7:
                return MARS;
            // The char literals '\b', '\t', '\n', '\f' and '\r' have the values 8, 9, 10, 12 and
            // 13. The second switch therefore covers each index from 0 to 15 once.
            case '\b':
                return RISE;
            case '\t':
                return APRIL;
            case '\n':
                return AMAZON;
            case 11:
                return HAAN;
            case '\f':
                return ADELE;
            case '\r':
                return CRUZ;
            case 14:
                return METROPOLIS;
            case 15:
                return AUDREY;
            default:
                return null;
        }
    }

    /**
     * Turns underscores into spaces for display, so AWE_STRUCK_VIBE shows as "AWE STRUCK VIBE".
     * The constant names are already upper case, so toUpperCase leaves them unchanged.
     */
    public String getFriendlyName() {
        return name().toUpperCase().replace("_", " ");
    }

    @Override
    public String toString() {
        return name().toUpperCase();
    }

    /**
     * Calls the matching FilterPresets factory each time, so each call builds a separate filter
     * object. Each constant has its own case, so the null default can't be reached with the
     * current constants.
     */
    public imagefilter.ImageFilter getFilter(Context context) {
        switch (this) {
            case STAR_LIT:
                return filterpresets.FilterPresets.starLit(context);
            case BLUE_MESS:
                return filterpresets.FilterPresets.blueMess(context);
            case AWE_STRUCK_VIBE:
                return filterpresets.FilterPresets.aweStruckVibe(context);
            case LIME_STUTTER:
                return filterpresets.FilterPresets.limeStutter(context);
            case NIGHT_WHISPER:
                return filterpresets.FilterPresets.nightWhisper(context);
            case CLARENDON:
                return filterpresets.FilterPresets.clarendon(context);
            case OLD_MAN:
                return filterpresets.FilterPresets.oldMan(context);
            case MARS:
                return filterpresets.FilterPresets.mars(context);
            case RISE:
                return filterpresets.FilterPresets.rise(context);
            case APRIL:
                return filterpresets.FilterPresets.april(context);
            case AMAZON:
                return filterpresets.FilterPresets.amazon(context);
            case HAAN:
                return filterpresets.FilterPresets.haan(context);
            case ADELE:
                return filterpresets.FilterPresets.adele(context);
            case CRUZ:
                return filterpresets.FilterPresets.cruz(context);
            case METROPOLIS:
                return filterpresets.FilterPresets.metropolis(context);
            case AUDREY:
                return filterpresets.FilterPresets.audrey(context);
            default:
                return null;
        }
    }

    /**
     * Only the first five effects have their own icons, and these are the shape-of-layer drawables
     * that IPhoneShapeOfLayerType also uses. Every other effect falls back to the one shared
     * stk_thumb_rotate drawable.
     */
    public int getThumbnailResource() {
        switch (this) {
            case STAR_LIT:
                return R.drawable.ic_shape_of_layer_circle;
            case BLUE_MESS:
                return R.drawable.ic_shape_of_layer_arc;
            case AWE_STRUCK_VIBE:
                return R.drawable.ic_shape_of_layer_diagonal;
            case LIME_STUTTER:
                return R.drawable.ic_shape_of_layer_polygon;
            case NIGHT_WHISPER:
                return R.drawable.ic_shape_of_layer_star;
            default:
                return R.drawable.stk_thumb_rotate;
        }
    }

    /**
     * Builds a new filter through getFilter and applies it to the bitmap.
     */
    public Bitmap processFilter(Context context, Bitmap bitmap) {
        return getFilter(context).apply(bitmap);
    }
}
