/*
 * Draws a RadioGroup's Button children as one joined segmented control. Each child gets a text
 * ColorStateList and a checked/unchecked background. Colours and stroke come from tintColor,
 * textColor and strokeWidth. Corners are rounded only at the group's outer ends. These values
 * start from resources, are overridden by XML attributes in the inflating constructor, and are
 * applied by updateChildren after inflation and on each colour change. CornerRadiiHelper picks
 * each child's radii from its index, the child count and the orientation.
 */
package com.dortalor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zentelin.keyboard.iphonekeyboard.R;
import app.res.ResourceIds.StyleableIds;

public class SegmentedGroup extends RadioGroup {
    /**
     * Fill and stroke colour of checked segments, and stroke colour of unchecked ones.
     */
    public int tintColor;
    public int textColor = Color.WHITE;
    public Resources resources;
    /**
     * Read only when cornerHelper is built, which copies it into its radius arrays; changing it
     * later does not reshape corners.
     */
    public Float cornerRadius;
    /**
     * Border thickness in pixels, also used as the overlap between neighbouring segments.
     */
    public int strokeWidth;
    public CornerRadiiHelper cornerHelper;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        tintColor = resources.getColor(R.color.radio_button_selected_color);
        strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);

        // Attributes must load before the helper is built, so an XML corner radius reaches the
        // radius arrays.
        loadAttributes(attrs);
        cornerHelper = new CornerRadiiHelper(cornerRadius);
    }

    /**
     * Groups created in code skip loadAttributes and keep the resource defaults.
     */
    public SegmentedGroup(Context context) {
        super(context);
        resources = getResources();
        tintColor = resources.getColor(R.color.radio_button_selected_color);
        strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);

        cornerHelper = new CornerRadiiHelper(cornerRadius);
    }


    /**
     * Reads segmentedGroupAttrs by index: 0 stroke width, 1 text colour, 2 corner radius, 3 tint.
     * Each falls back to the constructor's resource default, with white for text; recycle in
     * finally runs even if a read throws.
     */
    @SuppressLint("ResourceType")
    public final void loadAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs, StyleableIds.KeyboardStyleable.segmentedGroupAttrs, 0, 0);

        try {
            strokeWidth = (int) attributes.getDimension(0, getResources().getDimension(R.dimen.radio_button_stroke_border));
            cornerRadius = attributes.getDimension(2, getResources().getDimension(R.dimen.radio_button_conner_radius));
            tintColor = attributes.getColor(3, getResources().getColor(R.color.radio_button_selected_color));
            textColor = attributes.getColor(1, getResources().getColor(android.R.color.white));
        } finally {
            attributes.recycle();
        }
    }

    public void updateColors(int tintColor, int textColor) {
        this.tintColor = tintColor;
        this.textColor = textColor;
        updateChildren();
    }

    /**
     * Styles every child. For all but the last, it swaps in layout params carrying a negative
     * trailing margin so neighbouring borders overlap. Children must use RadioGroup.LayoutParams
     * or the cast throws.
     */
    public void updateChildren() {
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            styleButton(child);
            if (i == count - 1) {
                break;
            }
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) child.getLayoutParams();
            // The copy keeps only width, height and weight, so any earlier margins or gravity on
            // the child are dropped.
            params = new RadioGroup.LayoutParams(params.width, params.height, params.weight);
            // Overlap neighbouring buttons by the stroke width so borders don't double up
            if (getOrientation() == HORIZONTAL) {
                params.setMargins(0, 0, -strokeWidth, 0);
            } else {
                params.setMargins(0, 0, 0, -strokeWidth);
            }
            child.setLayoutParams(params);
        }
    }

    /**
     * Each child must be a Button and both drawable resources GradientDrawables, or the casts
     * below throw ClassCastException.
     */
    @SuppressWarnings("deprecation")
    public final void styleButton(View child) {

        int checkedDrawableId = cornerHelper.getCheckedDrawableId();
        int uncheckedDrawableId = cornerHelper.getUncheckedDrawableId();

        // ColorStateList uses the first matching row: pressed gives gray whether checked or not,
        // unpressed unchecked gives white, and unpressed checked gives textColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                Color.GRAY,
                Color.WHITE,
                textColor};
        ColorStateList myList = new ColorStateList(states, colors);
        Button radioButton = ((Button) child);
        radioButton.setTextColor(myList);

        // mutate() gives each button its own drawable state, so recolouring or reshaping one
        // leaves the others loaded from the same resource unchanged.
        Drawable checkedDrawable = resources.getDrawable(checkedDrawableId).mutate();
        Drawable uncheckedDrawable = resources.getDrawable(uncheckedDrawableId).mutate();

        ((GradientDrawable) checkedDrawable).setColor(tintColor);
        ((GradientDrawable) checkedDrawable).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) checkedDrawable).setCornerRadii(cornerHelper.getRadii(child));
        ((GradientDrawable) uncheckedDrawable).setCornerRadii(cornerHelper.getRadii(child));

        // Checked segments are filled and stroked in tintColor, unchecked ones get only the tinted
        // stroke.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        radioButton.setBackground(stateListDrawable);
    }

    /**
     * Runs once XML children are attached, so the first styling covers buttons declared in the
     * layout.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        updateChildren();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateChildren();
    }

    public class CornerRadiiHelper {

        public final int checkedDrawableId;
        public final int uncheckedDrawableId;
        /**
         * Each array follows GradientDrawable.setCornerRadii order: x/y pairs for top-left,
         * top-right, bottom-right, bottom-left. The horizontal first array rounds the left side
         * and the last the right; the vertical ones round top and bottom.
         */
        public final float[] horizontalFirstRadii;
        public final float[] horizontalLastRadii;
        public final float[] middleRadii;
        public final float[] singleRadii;
        public final float[] verticalFirstRadii;
        public final float[] verticalLastRadii;

        /**
         * Both keys start at -1, so the first updateRadii call always computes.
         */
        public int position = -1;
        public int childCount = -1;
        public float[] radii;
        public final float smallRadius;
        public float radius;

        public CornerRadiiHelper(float radius) {
            checkedDrawableId = R.drawable.radio_checked;
            uncheckedDrawableId = R.drawable.radio_unchecked;

            // Interior corners use 0.1dp, which is 0.3px at density 3.
            smallRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1F, SegmentedGroup.this.getResources().getDisplayMetrics());
            this.radius = radius;

            horizontalFirstRadii = new float[]{radius, radius, smallRadius, smallRadius, smallRadius, smallRadius, radius, radius};
            horizontalLastRadii = new float[]{smallRadius, smallRadius, radius, radius, radius, radius, smallRadius, smallRadius};

            middleRadii = new float[]{smallRadius, smallRadius, smallRadius, smallRadius, smallRadius, smallRadius, smallRadius, smallRadius};
            singleRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

            verticalFirstRadii = new float[]{radius, radius, radius, radius, smallRadius, smallRadius, smallRadius, smallRadius};
            verticalLastRadii = new float[]{smallRadius, smallRadius, smallRadius, smallRadius, radius, radius, radius, radius};
        }

        public final int indexOfView(View child) {
            return SegmentedGroup.this.indexOfChild(child);
        }

        /**
         * For a view not in the group the index is -1, which falls to middleRadii unless there is
         * exactly one child.
         */
        public float[] getRadii(View view) {
            updateRadii(getChildCount(), indexOfView(view));
            return radii;
        }

        public final int getChildCount() {
            return SegmentedGroup.this.getChildCount();
        }

        public int getCheckedDrawableId() {
            return R.drawable.radio_checked;
        }

        public int getUncheckedDrawableId() {
            return R.drawable.radio_unchecked;
        }

        /**
         * Recomputes only when count or position changed. With three horizontal children, position
         * 2 equals childCount - 1 and gets horizontalLastRadii, position 1 gets middleRadii, and a
         * lone child gets singleRadii.
         */
        public final void updateRadii(int childCount, int position) {
            if (this.childCount != childCount || this.position != position) {
                this.childCount = childCount;
                this.position = position;

                if (childCount == 1) {
                    radii = singleRadii;
                } else if (position == 0) {
                    radii = (getOrientation() == HORIZONTAL) ? horizontalFirstRadii : verticalFirstRadii;
                } else if (position == childCount - 1) {
                    radii = (getOrientation() == HORIZONTAL) ? horizontalLastRadii : verticalLastRadii;
                } else {
                    radii = middleRadii;
                }
            }
        }
    }
}
