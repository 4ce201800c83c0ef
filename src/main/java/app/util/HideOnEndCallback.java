/*
 * AnimatorCallback that hides its view when an animation ends. INVISIBLE keeps the view's layout
 * space, and start, repeat and cancel are ignored.
 */
package app.util;

import android.view.View;

import app.anim.AnimatorCallbackHelper.AnimatorCallback;

public class HideOnEndCallback implements AnimatorCallback
{
    private final View view;
    public HideOnEndCallback(View view)
    {
        this.view = view;
    }
    @Override
    public void onAnimationStart() {}

    @Override
    public void onAnimationRepeat() {}

    @Override
    public void onAnimationCancel() {}

    @Override
    public void onAnimationEnd()
    {
        this.view.setVisibility(View.INVISIBLE);
    }
}
