/*
 * Stand-in for the Veve ad SDK, which is not served. It serves no ads: a tile banner never fills
 * and leaves its container empty.
 */
package com.veve.sdk.ads;

public class VeveAdRequest {
    private String fontPathName;
    private String fontColor;
    private int marginLeft;
    private int marginRight;

    public void setFontPathName(String fontPathName) {
        this.fontPathName = fontPathName;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setAdsContainerMarginLeft(int margin) {
        marginLeft = margin;
    }

    public void setAdsContainerMarginRight(int margin) {
        marginRight = margin;
    }
}
