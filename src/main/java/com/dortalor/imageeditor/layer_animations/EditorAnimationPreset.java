/*
 * Base for presets that schedule layer animations across the editor. It holds the editor, a
 * duration factor and an optional order type, and rebuilds a concrete preset from JSON by its
 * class name. Subclasses choose multipliers and start delays in applyAnimationMode and
 * beginLayerAnimations. They rely on the shared helpers here to order layers, put every animation
 * into its pre-start pose and reset them. The base and loop durations, the sleep timeouts and the
 * sleep-frame test are all derived from the same duration factor.
 */
package com.dortalor.imageeditor.layer_animations;

import android.content.Context;

import app.util.CommonUtils;

import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EditorAnimationPreset {
    public Editor editor;
    /**
     * Feeds getBaseDuration, getSleepTimeout and isSleepFrame; at the default 6 the base duration
     * is 3600 ms.
     */
    public int durationFactor = 6;
    /**
     * Keys of int preferences read by getSleepTimeout, and the GIF key also by
     * LayerAnimation.beginTextPatternAnimations.
     */
    public static String gifSleepTimeoutKey = "SLEEP_TIMEOUT_FOR_MAIN_WHILE_LOOP_GIF";
    public static String mp4SleepTimeoutKey = "SLEEP_TIMEOUT_FOR_MAIN_WHILE_LOOP_MP4";

    public String presetName;

    public EditorAnimationPreset(Editor editor, String presetName) {
        log3("EditorAnimationPreset : " + editor);
        this.editor = editor;
        this.presetName = presetName;
    }

    public enum EditorAnimationOrderType {
        CUSTOM, TOP_TO_BOTTOM;

        public static void log(String text) {
            CommonUtils.logEvent(EditorAnimationOrderType.class.getSimpleName(), text);
        }

        public static EditorAnimationOrderType getDefault() {
            return TOP_TO_BOTTOM;
        }

        /**
         * CUSTOM returns the editor's list as given. TOP_TO_BOTTOM sorts the returned list in
         * place before returning it.
         */
        public ArrayList<Layer> getAnimatableLayersInOrder(Editor editor) {
            if (this == CUSTOM) {
                return editor.getAnimatableLayers();
            } else if (this == TOP_TO_BOTTOM) {
                ArrayList<Layer> animatableLayers = editor.getAnimatableLayers();
                Collections.sort(animatableLayers, new AnimatableLayerComparator());
                return animatableLayers;
            } else {
                return editor.getAnimatableLayers();
            }
        }

        public class AnimatableLayerComparator implements Comparator<Layer> {
            @Override
            public int compare(Layer input1, Layer input2) {
                log("Diff compare : " + input2.getLayerType().name() + " | " + input1.getLayerType().name() + " || " + (input2.getPosition().y - input1.getPosition().y));
                // Orders by ascending y, so the layer placed higher is animated first.
                // Collections.sort is stable, so layers with equal y keep the editor's order.
                return input1.getPosition().y - input2.getPosition().y;
            }
        }
    }

    public static EditorAnimationPreset fromJson(Editor editor, JSONObject obj) throws JSONException {
        // getString throws JSONException when className is missing; an unknown name returns null.
        // The names match the simple class names written by toJson, so renaming a subclass stops
        // saved data from loading.
        switch (obj.getString("className")) {
            case "FadeInAllLayersEditorAnimationPreset":
                return new FadeInAllLayersEditorAnimationPreset(editor);
            case "CustomEditorAnimationPreset":
                return new CustomEditorAnimationPreset(editor);
            default:
                return null;
        }
    }

    public static EditorAnimationPreset createDefault(Editor editor) {
        return new FadeInAllLayersEditorAnimationPreset(editor);
    }

    public long getBaseDuration() {
        // With factor 6: 6 × 100 × 6 = 3600 ms; getLoopDuration doubles this to 7200.
        return getDurationFactor() * 100 * 6;
    }

    public long getLoopDuration() {
        return getBaseDuration() * 2;
    }

    public String getPresetName() {
        return presetName;
    }

    public EditorAnimationOrderType orderType;

    public EditorAnimationOrderType getOrderType() {
        // Null falls back to the subclass default, so setOrderType(null) restores it.
        if (orderType == null) {
            return getDefaultOrderType();
        }
        return orderType;
    }

    public abstract EditorAnimationOrderType getDefaultOrderType();

    public int getSleepTimeout(Context context, boolean isGif) {
        if (isGif) {
            // With factor 6 and the preference defaults: GIF 6 × 50 = 300, MP4 6 × 40 = 240.
            return getDurationFactor() * CommonUtils.getIntPref(context, gifSleepTimeoutKey, 50);
        } else {
            return getDurationFactor() * CommonUtils.getIntPref(context, mp4SleepTimeoutKey, 40);
        }
    }

    public void log3(String text) {
        CommonUtils.logEvent(getClass().getSimpleName(), text);
    }

    public int getDurationFactor() {
        return durationFactor;
    }

    public int getFrameRate() {
        return 30;
    }

    public void updateLayerIndexes() {
        EditorAnimationOrderType edType = getOrderType();
        // Only for computed orders: gives layers indexes 0, 10, 20 and so on in sorted order,
        // keeping each layer's timing mode. A CUSTOM order keeps its existing indexes.
        if (getOrderType() != EditorAnimationOrderType.CUSTOM) {
            int counter = -1;
            for (Layer layer : edType.getAnimatableLayersInOrder(editor)) {
                layer.setAnimationIndexAndMode(++counter * 10, layer.getAnimationTimingMode());
            }
        }
    }

    public void setDurationFactor(int durationFactor) {
        this.durationFactor = durationFactor;
    }

    public abstract void applyAnimationMode(boolean rev);

    public void stopSelectedAnimations() {
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            if (layer.getSelectedAnimation() != null) {
                // prepareStart sets each view to its starting pose, for example alpha 0, so every
                // layer is hidden before any delayed start runs.
                layer.getSelectedAnimation().prepareStart();
            }
        }
    }

    public abstract void start();

    public abstract void beginLayerAnimations(boolean rev);

    public void resetSelectedAnimations() {
        for (Layer layer : getOrderType().getAnimatableLayersInOrder(editor)) {
            if (layer.getSelectedAnimation() != null) {
                layer.getSelectedAnimation().reset();
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        // Only the class and friendly names are written; orderType and durationFactor are not
        // stored, so fromJson yields a preset with the default values.
        JSONObject obj = new JSONObject();
        obj.put("className", getClass().getSimpleName());
        obj.put("friendlyName", getPresetName());
        return obj;
    }

    public void setOrderType(EditorAnimationOrderType orderType) {
        this.orderType = orderType;
    }

    public abstract long getTotalDuration();


    @Override
    public String toString() {
        return super.toString();
    }


    public boolean isSleepFrame(long frameCounter, boolean isGif) {
        if (isGif) {
            // Period 10 × 6 × 5 = 300 at factor 6. Every frame is a sleep frame except multiples
            // of the period, so frame 0 is not. The MP4 period is 8 × 6 × 5 = 240.
            if ((frameCounter % (10 * getDurationFactor() * 5)) != 0) {
                return true;
            }
        } else {
            if ((frameCounter % (8 * getDurationFactor() * 5)) != 0) {
                return true;
            }
        }
        return false;
    }
}
