/*
 * Posted by GuideToast.scheduleSlide. It slides the still-invisible hand view from its current
 * translationY down to 50dp over 200ms, and HandSlideEndListener continues the sequence with the
 * drop back to 0.
 */
package app.guide;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import app.util.DisplayUtils;

public class HandSlideTask implements Runnable {
    public final GuideToast guideToast;
    public final ImageView view;
    public final boolean checkMode;

    public HandSlideTask(GuideToast guideToast, ImageView view, boolean checkMode) {
        this.guideToast = guideToast;
        this.view = view;
        this.checkMode = checkMode;
    }

    @Override
    public void run() {
        // Converted to pixels with the toast's context; animateDrop later animates the same view
        // from this value back to 0.
        float toY = DisplayUtils.dpToPx(guideToast.context, 50);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY",
                view.getTranslationY(), toY);
        anim.setDuration(200);
        anim.addListener(new HandSlideEndListener(this));
        anim.start();
    }
}
