// Stand-in for ShowcaseView's event listener (see targets/OverlayTarget). Written from the app's calls.
package showcase;

import android.view.MotionEvent;

public interface ShowcaseEventListener {

    void onShowcaseViewShow(ShowcaseOverlay showcaseView);

    void onShowcaseViewHide(ShowcaseOverlay showcaseView);

    void onShowcaseViewDidHide(ShowcaseOverlay showcaseView);

    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);
}
