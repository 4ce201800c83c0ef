/*
 * Holds only the AnimatorCallback interface: four no-argument hooks that match an animation's
 * lifecycle events.
 */
package app.anim;

/** Animation callbacks that do not need the Animator itself. */
public class AnimatorCallbackHelper {
    public interface AnimatorCallback {
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationCancel();

        void onAnimationEnd();
    }
}
