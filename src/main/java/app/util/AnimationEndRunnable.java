/*
 * Calls the wrapped adapter's onAnimationEnd with a null Animator, so the end callback can fire
 * without a real animation.
 */
package app.util;

import android.animation.AnimatorListenerAdapter;

public class AnimationEndRunnable implements Runnable
{
    private final AnimatorListenerAdapter adapter;

    public AnimationEndRunnable( AnimatorListenerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        adapter.onAnimationEnd(null);
    }
}
