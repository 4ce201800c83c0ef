/*
 * When the hand slide from HandSlideTask ends, makes that view visible again and passes it to
 * GuideToast.animateDrop with the task's mode.
 */
package app.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HandSlideEndListener extends AnimatorListenerAdapter {

    public final HandSlideTask task;

    public HandSlideEndListener(HandSlideTask task) {
        this.task = task;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        task.view.setVisibility(View.VISIBLE);
        task.guideToast.animateDrop(task.view, task.checkMode);
    }
}
