/*
 * Adapts an Android AnimatorListenerAdapter to the app's AnimatorCallback interface by forwarding
 * each of the four callbacks to the matching adapter method. The Animator argument is always
 * passed as null, so the wrapped adapter must not use it.
 */
package app.util;

import android.animation.AnimatorListenerAdapter;

import app.anim.AnimatorCallbackHelper.AnimatorCallback;

public class AdapterCallback implements AnimatorCallback
{
    private final AnimatorListenerAdapter adapter;

    public AdapterCallback(AnimatorListenerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationStart()
    {
        adapter.onAnimationStart( null);
    }

    @Override
    public void onAnimationRepeat()
    {
        adapter.onAnimationRepeat( null);
    }

    @Override
    public void onAnimationCancel()
    {
        adapter.onAnimationCancel( null);
    }

    @Override
    public void onAnimationEnd()
    {
        adapter.onAnimationEnd( null);
    }
}
