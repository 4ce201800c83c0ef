/*
 * Starts the root view invisible one parent width to the right of its place with no vertical
 * offset, e.g. (1080, 0) in a 1080×1920 parent. The view's own size is used without a parent.
 */
package com.dortalor.imageeditor.layer_animations;

import com.dortalor.imageeditor.editor.Layer;

/**
 * Slides the layer in from the right edge of the editor, fading in.
 */
public class SlideInFromRightOverallLayerAnimation extends ScaleBaseLayerAnimation {

    public SlideInFromRightOverallLayerAnimation(Layer layer1) {
        super(layer1, "Slide In From Right");
    }

    @Override
    public void prepareStart() {
        android.view.View parent = (android.view.View) this.layer.getRootView().getParent();
        float width = parent == null ? this.layer.getRootView().getWidth() : parent.getWidth();
        float height = parent == null ? this.layer.getRootView().getHeight() : parent.getHeight();
        setStartPose(0f, 1.0f, 1 * width, 0 * height);
    }
}
