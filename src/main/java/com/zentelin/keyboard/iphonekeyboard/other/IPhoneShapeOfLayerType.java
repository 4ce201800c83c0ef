/*
 * Lists the layer shapes, parses their stored names and maps each shape to its drawable. toString
 * returns the constant's name, so from() can read back what toString produced.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import com.zentelin.keyboard.iphonekeyboard.R;

public enum IPhoneShapeOfLayerType {
    CIRCLE,
    ARC,
    DIAGONAL,
    POLYGON,
    STAR;

    /**
     * Upper-cases the input and maps it first to an index, then to a constant, so "star" gives 4
     * and then STAR. An unknown name gets 65535 and returns null. A null argument throws
     * NullPointerException.
     */
    public static IPhoneShapeOfLayerType from(String str) {
        char index;
        switch (str.toUpperCase()) {
            case "DIAGONAL":
                index = 2;
                break;
            case "ARC":
                index = 1;
                break;
            case "CIRCLE":
                index = 0;
                break;
            case "POLYGON":
                index = 3;
                break;
            case "STAR":
                index = 4;
                break;
            default:
                index = 65535;
                break;
        }
        switch (index) {
            case 0:
                return CIRCLE;
            case 1:
                return ARC;
            case 2:
                return DIAGONAL;
            case 3:
                return POLYGON;
            case 4:
                return STAR;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return name().toUpperCase();
    }

    /**
     * Each of the five shapes has its own drawable, so the default of 0 can't be reached with the
     * current constants.
     */
    public int getThumbnailResource() {
        switch (this) {
            case CIRCLE:
                return R.drawable.ic_shape_of_layer_circle;
            case ARC:
                return R.drawable.ic_shape_of_layer_arc;
            case DIAGONAL:
                return R.drawable.ic_shape_of_layer_diagonal;
            case POLYGON:
                return R.drawable.ic_shape_of_layer_polygon;
            case STAR:
                return R.drawable.ic_shape_of_layer_star;
            default:
                return 0;
        }
    }
}
