/*
 * Holds the text, style, layout and icon settings of one displayed item as public fields. The long
 * constructor fills them all at once, and the empty one leaves them at defaults. Only some fields
 * have getters and setters, so the rest are accessed directly. Values are stored as given, with no
 * checks and nothing derived from other fields.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;

public class IPhoneStyledItem {
    /**
     * Kept for the object's lifetime, so holding this item also keeps the Context reachable.
     */
    public  Context context;
   public  String fontPath;
   public  boolean shadowEnabled;
   public  String secondaryText;
   /**
    * Kept as a String, unlike textColor, which is an int.
    */
   public  String backgroundColor;
   public  int gravity;
   public  int textColor;
   public  int depth;
   public  int sortOrder;
   public  String summaryText;
  public String primaryText;
  public String hintText;
  public boolean bold;
  public boolean italic;
  public boolean underlined;
  public boolean visible;
  public int paddingLeft;
  public int paddingTop;
  public int width;
  public String labelText;
  public int height;
  public int margin;
  /**
   * Stored as a float, but setTextSize accepts only an int.
   */
  public float textSize;

  public String iconUrl;
  public String iconName;
  public String tagName;

  public String packageName;
  public String titleText;
  public String subtitleText;
  public String footerText;
  public int rowIndex;
  public int columnIndex;
  public int spanCount;

    /**
     * The argument order differs from the field order: primaryText comes second after context, and
     * depth, sortOrder and summaryText come last. Many neighbouring parameters share a type, such
     * as the String and int runs, so swapped arguments compile without complaint; check each
     * position against the assignments below.
     */
    public IPhoneStyledItem(Context context, String primaryText, String fontPath, boolean shadowEnabled, String secondaryText, String backgroundColor, int gravity, int textColor, String hintText, boolean bold, boolean italic, boolean underlined, boolean visible, int paddingLeft, int paddingTop, int width, String labelText, int height, int margin, float textSize, String iconUrl, String iconName, String tagName, String packageName, String titleText, String subtitleText, String footerText, int rowIndex, int columnIndex, int spanCount, int depth, int sortOrder, String summaryText) {
        this.primaryText = primaryText;
        this.context = context;
        this.fontPath = fontPath;
        this.shadowEnabled = shadowEnabled;
        this.secondaryText = secondaryText;
        this.backgroundColor = backgroundColor;
        this.gravity = gravity;
        this.textColor = textColor;
        this.hintText = hintText;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.visible = visible;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.width = width;
        this.labelText = labelText;
        this.height = height;
        this.margin = margin;
        this.textSize = textSize;
        this.iconUrl = iconUrl;
        this.iconName = iconName;
        this.tagName = tagName;
        this.packageName = packageName;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.spanCount = spanCount;
        this.depth = depth;
        this.sortOrder = sortOrder;
        this.summaryText = summaryText;
    }

    /**
     * Leaves every string and the context null, every number 0, textSize 0f and every flag false.
     */
    public IPhoneStyledItem() {}


    public String getSubtitleText() {
        return subtitleText;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getHeight() {
        return height;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getMargin() {
        return margin;
    }

    public int getGravity() {
        return gravity;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The int is widened to float, so setTextSize(14) stores 14.0f. A fractional size such as
     * 13.5f can be set only through the constructor or the public field.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
