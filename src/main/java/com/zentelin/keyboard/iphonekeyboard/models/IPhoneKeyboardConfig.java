/*
 * Holds the settings of one keyboard key or item as public fields. The long constructor fills them
 * all, and the empty one leaves them at Java defaults. Only some fields have getters and setters,
 * so the rest are read and written directly. No value is checked or derived from another;
 * everything is stored as given.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;

import java.util.ArrayList;

public class IPhoneKeyboardConfig {
    /**
     * Kept for the object's lifetime, so holding this config also keeps the Context reachable.
     */
    public Context context;

    /**
     * The constructor stores the caller's list itself rather than a copy, so later changes to that
     * list show up here.
     */
    public ArrayList<Integer> sequence;
    public String identifier;
    public String title;
    public String subtitle;
    public int keyCode;
    public int width;
    public String iconName;
    public boolean enabled;
    public boolean visible;
    public boolean selected;
    public boolean locked;
    public boolean pressed;
    public int repeatCount;
    public int maxLength;
    public int order;
    public String hint;
    public int textColorRes;
    public int backgroundRes;
    /**
     * Stored as a float, but setAlpha accepts only an int.
     */
    public float alpha;
    public String keyLabel;
    public String keyIcon;
    public String tooltip;
    public String shortcut;
    public int repeatDelay;
    public String description;
    public String previewText;
    public String mappedValue;
    /**
     * Has no constructor parameter, so it stays null until setLabel or a direct assignment.
     */
    public String label;
    public int rowCount;
        public int columnCount;
            public int rowHeight;
                public int columnWidth;
                    public int priority;
                        public boolean stickyFlag;
                            public int cornerRadius;
                                public int strokeWidth;
                                    public int shadowOffset;
                                        public int marginTop;
                                            public int marginLeft;

    /**
     * Leaves every object field null, every number 0, alpha 0f and every flag false.
     */
    public IPhoneKeyboardConfig() {}

    /**
     * The parameter order differs from the field declarations: context comes first and sequence
     * last. Neighbours of the same type, such as rowCount, columnCount, rowHeight and columnWidth,
     * can be swapped without a compile error, so check each position against the assignments below
     * when calling.
     */
    public IPhoneKeyboardConfig(Context context, String identifier, String title, String subtitle, int keyCode, int width, String iconName, boolean enabled, boolean visible, boolean selected, boolean locked, boolean pressed, int repeatCount, int maxLength, int order, String hint, int textColorRes, int backgroundRes, float alpha, String keyLabel, String keyIcon, String tooltip, String shortcut, int repeatDelay, String description, String previewText, String mappedValue, int rowCount, int columnCount, int rowHeight, int columnWidth, int priority, boolean stickyFlag, int cornerRadius, int strokeWidth, int shadowOffset, int marginTop, int marginLeft, ArrayList<Integer> sequence) {
        this.context = context;
        this.identifier = identifier;
        this.title = title;
        this.subtitle = subtitle;
        this.keyCode = keyCode;
        this.width = width;
        this.iconName = iconName;
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.locked = locked;
        this.pressed = pressed;
        this.repeatCount = repeatCount;
        this.maxLength = maxLength;
        this.order = order;
        this.hint = hint;
        this.textColorRes = textColorRes;
        this.backgroundRes = backgroundRes;
        this.alpha = alpha;
        this.keyLabel = keyLabel;
        this.keyIcon = keyIcon;
        this.tooltip = tooltip;
        this.shortcut = shortcut;
        this.repeatDelay = repeatDelay;
        this.description = description;
        this.previewText = previewText;
        this.mappedValue = mappedValue;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.rowHeight = rowHeight;
        this.columnWidth = columnWidth;
        this.priority = priority;
        this.stickyFlag = stickyFlag;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.shadowOffset = shadowOffset;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.sequence = sequence;
    }


    public String getPreviewText() {
        return previewText;
    }

    public String getShortcut() {
        return shortcut;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public String getMappedValue() {
        return mappedValue;
    }

    public int getRepeatDelay() {
        return repeatDelay;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * label is set only here or directly, never by either constructor.
     */
    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getDescription() {
        return description;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public void setMappedValue(String mappedValue) {
        this.mappedValue = mappedValue;
    }

    public void setRepeatDelay(int repeatDelay) {
        this.repeatDelay = repeatDelay;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * The int is widened to float, so setAlpha(1) stores 1.0f. A fractional value such as 0.5f can
     * be set only through the constructor or the public field.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
