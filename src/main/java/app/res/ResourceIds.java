/*
 * Holds hard-coded integer resource identifiers, grouped into nested classes by resource kind,
 * along with styleable attribute arrays and the index constants used to read those arrays. Nothing
 * here computes anything or changes state, since every member is static and final. The literal int
 * fields are compile-time constants, so Java copies their values into each class that uses them,
 * and those classes must be rebuilt after a value here changes. The int[] fields are not
 * constants: they are set when the class initializes, some from literal lists and some by
 * referring to R.styleable arrays.
 */
package app.res;

import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * Serves only as a namespace: it declares no instance members, and each nested class groups the
 * ids of one resource kind.
 */
public final class ResourceIds {

    /**
     * Declaration order does not follow value order: layoutItemA through layoutItemD hold larger
     * values than layoutItem0 through layoutItem25, so a field's suffix says nothing about where
     * its id sits.
     */
    public static final class LayoutIds {
        public static final int layoutItemA = 2131429126;
        public static final int layoutItemB = 2131429127;
        public static final int layoutItemC = 2131429205;
        public static final int layoutItemD = 2131429207;
        public static final int layoutItem0 = 2131427400;
        public static final int layoutItem1 = 2131427417;
        public static final int layoutItem2 = 2131427419;
        public static final int layoutItem3 = 2131427420;
        public static final int layoutItem4 = 2131427426;
        public static final int layoutItem5 = 2131427427;
        public static final int layoutItem6 = 2131427499;
        public static final int layoutItem7 = 2131427527;
        public static final int layoutItem8 = 2131427621;
        public static final int layoutItem9 = 2131427672;
        public static final int layoutItem10 = 2131427814;
        public static final int layoutItem11 = 2131427877;
        public static final int layoutItem12 = 2131427938;
        public static final int layoutItem13 = 2131427940;
        public static final int layoutItem14 = 2131428010;
        public static final int layoutItem15 = 2131428026;
        public static final int layoutItem16 = 2131428333;
        public static final int layoutItem17 = 2131428334;
        public static final int layoutItem18 = 2131428534;
        public static final int layoutItem19 = 2131428601;
        public static final int layoutItem20 = 2131428603;
        public static final int layoutItem21 = 2131428604;
        public static final int layoutItem22 = 2131428605;
        public static final int layoutItem23 = 2131428761;
        public static final int layoutItem24 = 2131428762;
        public static final int layoutItem25 = 2131429054;
    }

    public static final class AnimIds {
        public static final int animItem0 = 2131492875;
        public static final int animItem1 = 2131492926;
        public static final int animItem2 = 2131492968;
    }

    /**
     * The fifteen values run consecutively, one step per field, from idItem0 at 2131624399 up to
     * idItem14 at 2131624413.
     */
    public static final class IdIds {
        public static final int idItem0 = 2131624399;
        public static final int idItem1 = 2131624400;
        public static final int idItem2 = 2131624401;
        public static final int idItem3 = 2131624402;
        public static final int idItem4 = 2131624403;
        public static final int idItem5 = 2131624404;
        public static final int idItem6 = 2131624405;
        public static final int idItem7 = 2131624406;
        public static final int idItem8 = 2131624407;
        public static final int idItem9 = 2131624408;
        public static final int idItem10 = 2131624409;
        public static final int idItem11 = 2131624410;
        public static final int idItem12 = 2131624411;
        public static final int idItem13 = 2131624412;
        public static final int idItem14 = 2131624413;
    }

    /**
     * The values form two consecutive runs: dimenItem0 to dimenItem4 step by one from 2131165301,
     * and dimenItem5 to dimenItem19 step by one from 2131165932.
     */
    public static final class DimenIds {
        public static final int dimenItem0 = 2131165301;
        public static final int dimenItem1 = 2131165302;
        public static final int dimenItem2 = 2131165303;
        public static final int dimenItem3 = 2131165304;
        public static final int dimenItem4 = 2131165305;
        public static final int dimenItem5 = 2131165932;
        public static final int dimenItem6 = 2131165933;
        public static final int dimenItem7 = 2131165934;
        public static final int dimenItem8 = 2131165935;
        public static final int dimenItem9 = 2131165936;
        public static final int dimenItem10 = 2131165937;
        public static final int dimenItem11 = 2131165938;
        public static final int dimenItem12 = 2131165939;
        public static final int dimenItem13 = 2131165940;
        public static final int dimenItem14 = 2131165941;
        public static final int dimenItem15 = 2131165942;
        public static final int dimenItem16 = 2131165943;
        public static final int dimenItem17 = 2131165944;
        public static final int dimenItem18 = 2131165945;
        public static final int dimenItem19 = 2131165946;
    }

    /**
     * colorItem0 to colorItem2 are consecutive, while the remaining four values are spaced apart.
     */
    public static final class ColorIds {
        public static final int colorItem0 = 2131100405;
        public static final int colorItem1 = 2131100406;
        public static final int colorItem2 = 2131100407;
        public static final int colorItem3 = 2131100418;
        public static final int colorItem4 = 2131100434;
        public static final int colorItem5 = 2131100445;
        public static final int colorItem6 = 2131100446;
    }

    public static final class StringIds {
        public static final int stringItem0 = 2131886194;
        public static final int stringItem1 = 2131886779;
    }

    /**
     * styleItem0 to styleItem9 form one consecutive run, and styleItem10 and styleItem11 form a
     * second consecutive pair further on.
     */
    public static final class StyleIds {
        public static final int styleItem0 = 2131952212;
        public static final int styleItem1 = 2131952213;
        public static final int styleItem2 = 2131952214;
        public static final int styleItem3 = 2131952215;
        public static final int styleItem4 = 2131952216;
        public static final int styleItem5 = 2131952217;
        public static final int styleItem6 = 2131952218;
        public static final int styleItem7 = 2131952219;
        public static final int styleItem8 = 2131952220;
        public static final int styleItem9 = 2131952221;
        public static final int styleItem10 = 2131952554;
        public static final int styleItem11 = 2131952555;
    }

    /**
     * Twelve consecutive values, from drawableItem0 at 2131231498 through drawableItem11 at
     * 2131231509.
     */
    public static final class DrawableIds {
        public static final int drawableItem0 = 2131231498;
        public static final int drawableItem1 = 2131231499;
        public static final int drawableItem2 = 2131231500;
        public static final int drawableItem3 = 2131231501;
        public static final int drawableItem4 = 2131231502;
        public static final int drawableItem5 = 2131231503;
        public static final int drawableItem6 = 2131231504;
        public static final int drawableItem7 = 2131231505;
        public static final int drawableItem8 = 2131231506;
        public static final int drawableItem9 = 2131231507;
        public static final int drawableItem10 = 2131231508;
        public static final int drawableItem11 = 2131231509;
    }

    /**
     * Each value here also appears in a StyleableIds array. attrItem1 to attrItem6 equal positions
     * 0 to 5 of styleableAttrIds, and attrItem0, attrItem7 and attrItem8 equal positions 5, 6 and
     * 8 of styleableAttrIdsExtra. Changing an id here without changing the matching array entry
     * leaves the two out of step.
     */
    public static final class AttrIds {
        public static final int attrItem0 = 2130969124;
        public static final int attrItem1 = 2130969126;
        public static final int attrItem2 = 2130969127;
        public static final int attrItem3 = 2130969128;
        public static final int attrItem4 = 2130969129;
        public static final int attrItem5 = 2130969130;
        public static final int attrItem6 = 2130969131;
        public static final int attrItem7 = 2130969133;
        public static final int attrItem8 = 2130969135;
    }

    /**
     * Each index constant names a position in one of the two arrays below, so an index only has
     * meaning together with its own array. Inserting or removing an array entry shifts every later
     * position, and the index constants must be moved to match.
     */
    public static final class StyleableIds {
        // Indices into styleableAttrIds
        public static final int styleableIndex0 = 0;
        public static final int styleableIndex1 = 1;
        public static final int styleableIndex2 = 2;
        public static final int styleableIndex3 = 3;
        public static final int styleableIndex4 = 4;
        public static final int styleableIndex5 = 5;
        /**
         * This is the last valid position: styleableAttrIds holds seven entries, numbered 0
         * through 6, so this index reads the final one.
         */
        public static final int styleableIndex6 = 6;

        // Indices into styleableAttrIdsExtra
        public static final int styleableIndex7 = 0;
        /**
         * Numbering starts again at 0 here because these indices address styleableAttrIdsExtra,
         * not styleableAttrIds. For example, styleableIndex12 is 5, which reads the same attribute
         * id that AttrIds.attrItem0 holds.
         */
        public static final int styleableIndex8 = 1;
        public static final int styleableIndex9 = 2;
        public static final int styleableIndex10 = 3;
        public static final int styleableIndex11 = 4;
        public static final int styleableIndex12 = 5;
        public static final int styleableIndex13 = 6;
        public static final int styleableIndex14 = 7;
        public static final int styleableIndex15 = 8;
        /**
         * Reads position 9, which is the tenth and last entry of styleableAttrIdsExtra.
         */
        public static final int styleableIndex16 = 9;

        // Attribute ids of the first styleable
        public static final int[] styleableAttrIds = {2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
                2130969131, 2130969132};

        // Attribute ids of the second styleable, framework attributes first
        public static final int[] styleableAttrIdsExtra = {16844082, 16844083, 16844095, 16844143, 16844144,
                2130969124, 2130969133, 2130969134, 2130969135, 2130970269};

        /** The styleables of the keyboard's themes and views; each index follows its declare-styleable. */
        public static final class KeyboardStyleable {
            /**
             * Unlike the literal arrays above, these fields refer to R.styleable arrays, so their
             * contents come from R when this class initializes rather than being written out here.
             */
            public static final int[] Km = R.styleable.KeyboardTheme;
            public static final int[] Palettes = R.styleable.KeyboardPalettes;
            public static final int[] PolygonShapeView = R.styleable.PolygonShapeView;
            public static final int[] StarShapeView = R.styleable.StarShapeView;
            public static final int[] segmentedGroupAttrs = R.styleable.SegmentedGroup;
        }

        /**
         * KEYBOARD_ATTRS takes its array from R.styleable.KeyboardInputView in the same way the
         * KeyboardStyleable fields do, kept in a separate holder class.
         */
        public static final class Styleable {
            public static final int[] KEYBOARD_ATTRS = R.styleable.KeyboardInputView;
        }
    }

    /**
     * The only integer resource id, held like the other literal ids as a compile-time constant.
     */
    public static final class IntegerIds {
        public static final int integerItem0 = 2131034112;
    }
}
