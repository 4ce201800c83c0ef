/*
 * Runnable posted by LayerAnimation.beginTextPatternAnimations once the start delay has passed. It
 * spawns a background thread that repeats up to 1000 times: sleep for sleepTimeout ms, advance the
 * animation's textPatternIndex cyclically, and post a TextPatternDrawableUpdater to the text
 * layer's view. The loop ends as soon as the animation's running flag is false; the flag is
 * checked both before and after each sleep.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.TextLayer;

public class TextPatternAnimationStarter implements Runnable {
    public final LayerAnimation animation;
    public final TextLayer layer;
    public final int speedFactor;
    /**
     * The computed per-frame interval (speed factor × preference × multiplier), not the raw
     * preference value.
     */
    public final int sleepTimeout;

    public TextPatternAnimationStarter(LayerAnimation animation, int sleepTimeout, int speedFactor, TextLayer textLayer) {
        this.animation = animation;
        this.sleepTimeout = sleepTimeout;
        this.speedFactor = speedFactor;
        layer = textLayer;
    }

    @Override
    public void run() {
        // Sleeping happens on a separate thread so the handler's looper thread is never blocked;
        // each begin call starts its own thread.
        Thread animationThread = new Thread(new TextPatternAnimationLoop());
        animationThread.start();
    }

    public class TextPatternAnimationLoop implements Runnable {
        @Override
        public void run() {
            animation.log(" ``` beginTextPatternAnimations inside thread sleepTimeout : (" + sleepTimeout + " : " + speedFactor + ") : " + animation.running);
            // Bounds the loop: at 1200 ms per step, 1000 steps last about 20 minutes.
            for (int i = 0; i < 1000; i++) {
                if (!animation.running) {
                    return;
                }
                try {
                    Thread.sleep((long) sleepTimeout);
                } catch (InterruptedException interruptedException) {
                }
                if (!animation.running) {
                    return;
                }
                animation.log("beginTextPatternAnimations inside thread : " + animation.textPatternIndex);
                animation.textPatternIndex++;
                // Wraps around: with 4 angles the indexes go 1, 2, 3, 0, 1 and so on. The first
                // frame shown is 1, because begin sets 0 and the loop increments before posting.
                if (animation.textPatternIndex >= animation.rotationAngles.size()) {
                    animation.textPatternIndex = 0;
                }
                // Copied into a final local so each posted update shows this step's index even if
                // the loop moves on before the UI thread runs it.
                int textPatternIndex = animation.textPatternIndex;
                layer.getElementView().post(new TextPatternDrawableUpdater(TextPatternAnimationStarter.this, textPatternIndex));
            }
        }
    }
}
