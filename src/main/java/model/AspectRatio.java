/*
 * CropRequest stores x and y as a pair per ratio, and CropFragment scales them by ten.
 */
package model;

/**
 * A crop frame shape the user can pick: its title and its width to height ratio.
 */
public class AspectRatio {

    public String title;
    public float x;
    public float y;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }
}
