/*
 * Both animations come from one builder that pairs a scale around the view's centre with a fade,
 * running together for 250 ms.
 */
package app.dialog;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/** How the keyboard-setup dialogs appear (growing in while fading in) and leave (the reverse). */
public class AnimationFactory {
    private static final long DURATION = 250;

    public static AnimationSet enterAnimation(Context context) {
        return scaleAndFade(0.8f, 1f, 0f, 1f);
    }

    public static AnimationSet exitAnimation(Context context) {
        return scaleAndFade(1f, 0.8f, 1f, 0f);
    }

    private static AnimationSet scaleAndFade(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        // true makes the scale and the fade share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(DURATION);
        // Keeps the final frame, so after the exit animation a view stays faded out until
        // something else changes it.
        set.setFillAfter(true);
        return set;
    }
}
