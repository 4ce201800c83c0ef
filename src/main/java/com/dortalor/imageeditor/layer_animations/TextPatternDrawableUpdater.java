/*
 * Runs on the UI thread and sets the element view's foreground to the pre-rendered rotated pattern
 * drawable at a fixed index. It treats the view as a MagicTextView. Any exception, such as a
 * failed cast or an index out of range, is caught and ignored, so that frame is simply skipped.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.boilerplate.widgets.textview.MagicTextView;

public class TextPatternDrawableUpdater implements Runnable {
    /**
     * Fixed when the update is posted, so a later change to the animation's textPatternIndex does
     * not affect it.
     */
    public final int index;
    public final TextPatternAnimationStarter starter;

    public TextPatternDrawableUpdater(TextPatternAnimationStarter textPatternAnimationStarter, int textPatternIndex) {
        starter = textPatternAnimationStarter;
        index = textPatternIndex;
    }

    @Override
    public void run() {
        try {
            starter.animation.log("tempCurrentTextPatternDrawablesIndex : " + index + " || " + starter.animation.textPatternDrawables[index]);
            ((MagicTextView) starter.layer.getElementView()).setForegroundDrawable(starter.animation.textPatternDrawables[index]);
        } catch (Exception tempException) {
        }
    }
}
