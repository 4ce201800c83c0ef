/*
 * Wraps one ImageView: cancel() stops both its view animation and its property animator, and
 * release() also drops the view, so later cancels do nothing.
 */
package preview;

import android.widget.ImageView;

/**
 * The clip art preview's picture slot: a new load cancels what the slot still shows or animates.
 */
public class IconTask {

    public ImageView imageView;

    public IconTask(ImageView imageView) {
        this.imageView = imageView;
    }

    public void cancel() {
        if (imageView != null) {
            imageView.clearAnimation();
            imageView.animate().cancel();
        }
    }

    public void release() {
        cancel();
        imageView = null;
    }
}
