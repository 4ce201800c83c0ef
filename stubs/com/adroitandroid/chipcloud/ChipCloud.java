/*
 * Replacement for ChipCloud (com.adroitandroid:chipcloud), which is not served: a flow layout of
 * label chips that wrap to new rows; in single mode a tap selects one chip and deselects the
 * others, and the listener hears both.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ChipCloud extends FlowLayout {
    public enum Mode { SINGLE, MULTI, REQUIRED, NONE }

    /**
     * Fixed colours; in ChipCloud, Configure lets the app pick the selected and deselected
     * colours, and this stub has no setters for them.
     */
    private static final int SELECTED = 0xFF1565C0;
    private static final int UNSELECTED = 0xFFE0E0E0;

    private Mode mode = Mode.SINGLE;
    private ChipListener listener;
    private int selected = -1;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addChip(String label, boolean allCaps, int textSize, Typeface typeface) {
        final int index = getChildCount();
        TextView chip = new TextView(getContext());
        chip.setText(allCaps ? label.toUpperCase() : label);
        if (textSize > 0) chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (typeface != null) chip.setTypeface(typeface);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setOnClickListener(v -> toggle(index));
        addView(chip);
        paint(index, false);
    }

    private void toggle(int index) {
        if (mode == Mode.NONE) return;
        if (selected == index) {
            if (mode == Mode.REQUIRED) return;
            selected = -1;
            paint(index, false);
            if (listener != null) listener.chipDeselected(index);
            return;
        }
        // In MULTI mode too, the previously selected chip is deselected here, so at most one chip
        // is ever selected, unlike ChipCloud, which keeps several selected in that mode.
        if (selected >= 0) {
            int previous = selected;
            paint(previous, false);
            if (listener != null) listener.chipDeselected(previous);
        }
        selected = index;
        paint(index, true);
        if (listener != null) listener.chipSelected(index);
    }

    private void paint(int index, boolean on) {
        TextView chip = (TextView) getChildAt(index);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(chip.getPaddingTop() * 2);
        background.setColor(on ? SELECTED : UNSELECTED);
        chip.setBackground(background);
        chip.setTextColor(on ? Color.WHITE : Color.BLACK);
    }

    public static class Configure {
        private ChipCloud chipCloud;
        private String[] labels = new String[0];
        private Mode mode = Mode.SINGLE;
        private boolean allCaps;
        private FlowLayout.Gravity gravity = FlowLayout.Gravity.LEFT;
        private int textSize;
        private int verticalSpacing;
        private int minHorizontalSpacing;
        private Typeface typeface;
        private ChipListener listener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Configure textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Configure verticalSpacing(int spacing) {
            verticalSpacing = spacing;
            return this;
        }

        public Configure minHorizontalSpacing(int spacing) {
            minHorizontalSpacing = spacing;
            return this;
        }

        public Configure typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Configure chipListener(ChipListener listener) {
            this.listener = listener;
            return this;
        }

        /** Replaces the cloud's chips with the labels, none selected. */
        public void build() {
            chipCloud.removeAllViews();
            chipCloud.mode = mode;
            chipCloud.listener = listener;
            chipCloud.selected = -1;
            chipCloud.gravity = gravity;
            chipCloud.verticalSpacing = verticalSpacing;
            chipCloud.minHorizontalSpacing = minHorizontalSpacing;
            for (String label : labels) {
                chipCloud.addChip(label, allCaps, textSize, typeface);
            }
        }
    }
}
