/*
 * Holds a named group of images; the list starts empty and is filled in place through getImages,
 * which returns the live list.
 */
package app.picker.model;

import java.util.ArrayList;

/**
 * A device folder (bucket) and the images in it.
 */
public class Folder {

    public String folderName;
    public ArrayList<PickedImage> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<PickedImage> getImages() {
        return images;
    }
}
