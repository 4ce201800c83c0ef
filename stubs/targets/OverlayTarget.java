// Stand-in for ShowcaseView's view target: the served ShowcaseView 5.4.3 needs the old support
// library (support-v4 23), which cannot join this AndroidX build. Written from the app's calls.
package targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/** The view a tutorial overlay points at. */
public class OverlayTarget {

    public final View view;

    public OverlayTarget(View view) {
        this.view = view;
    }

    public OverlayTarget(int viewId, Activity activity) {
        this(activity.findViewById(viewId));
    }

    /** The view's centre on screen, or null when it is missing. */
    public Point getPoint() {
        // A missing view gives null here; ShowcaseView's ViewTarget has no such check and fails.
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
