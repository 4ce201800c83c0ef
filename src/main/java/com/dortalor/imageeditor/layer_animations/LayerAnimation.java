/*
 * Base for per-layer animations. It holds the target layer, speed, multiplier and interpolator,
 * converts itself to and from JSON, and for text layers runs a rotating text-pattern effect beside
 * the view animation. Duration is the speed's millisecond value times the multiplier, which
 * presets set to the enter value (1) or the exit value (6). beginTextPatternAnimations pre-renders
 * one tiled drawable per rotation angle and, after the start delay, hands off to
 * TextPatternAnimationStarter. That starter's background loop cycles textPatternIndex and posts
 * drawable swaps to the UI thread. stopTextPatternAnimations clears running to end that loop and
 * restores the pattern.
 */
package com.dortalor.imageeditor.layer_animations;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.util.CommonUtils;

import com.dortalor.imageeditor.editor.Layer;
import com.dortalor.imageeditor.editor.TextLayer;

import fileicon.FileIconLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LayerAnimation {
    public Layer layer;
    public String name;
    /**
     * Polled by the background pattern loop before and after each sleep; stopTextPatternAnimations
     * clears it to end the loop.
     */
    public boolean running;
    public Interpolator interpolator;
    /**
     * Starts at 6, equal to the exit multiplier, until a preset sets it.
     */
    public int multiplier = 6;
    /**
     * One drawable per entry of rotationAngles, in the same order, so textPatternIndex indexes
     * both.
     */
    public BitmapDrawable[] textPatternDrawables;
    public ArrayList<Integer> rotationAngles;
    /**
     * Advanced by the background loop and reset to 0 on begin and stop.
     */
    public int textPatternIndex;
    public LayerAnimationSpeed speed;
    public Handler handler;

    public LayerAnimation(Layer layer, String name) {
        this.layer = layer;
        this.name = name;
    }

    public void beginTextPatternAnimations(int startDelay) {
        // Returns early, leaving running untouched, unless this is a text layer with rotation
        // angles and a non-empty selected pattern.
        if (!(this.layer instanceof TextLayer)) {
            log("beginTextPatternAnimations skipping since not text layer");
            return;
        }
        if (rotationAngles == null) {
            log("beginTextPatternAnimations skipping since textPattenAnimationSettings is null");
            return;
        }
        final TextLayer textLayer = (TextLayer) this.layer;

        if (TextUtils.isEmpty(textLayer.getSelectedTextPattern())) {
            return;
        }
        Bitmap textPatternBitmap = textLayer.getSelectedTextPatternBitmap();
        textPatternDrawables = new BitmapDrawable[rotationAngles.size()];
        textPatternIndex = 0;
        int index = 0;
        // The GIF preference key is read here for every output type.
        int sleepTimeout = CommonUtils.getIntPref(textLayer.getParentActivity(), EditorAnimationPreset.gifSleepTimeoutKey, 50);
        int speedFactor;
        // NORMAL gives 4, SLOW 8, and FAST (the default branch) 2.
        switch (getSpeed()) {
            case NORMAL:
                speedFactor = 4;
                break;
            case SLOW:
                speedFactor = 8;
                break;
            default:
                speedFactor = 2;
                break;
        }
        // Milliseconds between pattern frames. With the preference default 50, NORMAL and
        // multiplier 6 this is 4 × 50 × 6 = 1200; with multiplier 1 it is 200.
        int sleep = speedFactor * sleepTimeout * getMultiplier();
        Bitmap tempBitmap;
        log("beginTextPatternAnimations beginning rotation : " + startDelay);
        // Each angle yields a rotated copy tiled in both directions, so the pattern still fills
        // the view after rotation.
        for (int angle : rotationAngles) {
            tempBitmap = FileIconLoader.rotateBitmap(textPatternBitmap, angle);
            BitmapDrawable tempDrawable = new BitmapDrawable(textLayer.getParentActivity().getResources(), tempBitmap);
            tempDrawable.setTileModeX(Shader.TileMode.REPEAT);
            tempDrawable.setTileModeY(Shader.TileMode.REPEAT);
            log("beginTextPatternAnimations rotating : " + angle + " | " + tempDrawable);
            textPatternDrawables[index++] = tempDrawable;
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a looper thread
        // such as the UI thread.
        handler = new Handler();
        // Set before posting so the loop's first check does not exit at once.
        running = true;
        // Delayed by startDelay, so the rotation begins when the view animation does.
        handler.postDelayed(new TextPatternAnimationStarter(this, sleep, speedFactor, textLayer), startDelay);
    }

    public void stopTextPatternAnimations() {
        // Cleared first, so a running loop stops even when one of the early returns below is
        // taken.
        running = false;

        log("stopTextPatternAnimations called");
        if (!(this.layer instanceof TextLayer)) {
            log("stopTextPatternAnimations skipping since not text layer");
            return;
        }
        if (rotationAngles == null) {
            log("stopTextPatternAnimations skipping since textPattenAnimationSettings is null");
            return;
        }
        final TextLayer textLayer = (TextLayer) this.layer;

        if (TextUtils.isEmpty(textLayer.getSelectedTextPattern())) {
            return;
        }
        textPatternIndex = 0;
        // The original pattern is restored on the UI thread through the view's message queue.
        textLayer.getElementView().post(new Runnable() {
            @Override
            public void run() {
                textLayer.updateTextPatternUsingFilename(textLayer.getSelectedTextPattern());
            }
        });
    }

    public static LayerAnimation createDefault(Layer layer1) {
        CommonUtils.logDebug("createDefault animation for : " + layer1.getClass().getSimpleName());
        return new FadeInOverallLayerAnimation(layer1);
    }

    public static LayerAnimation fromJson(Layer layer1, JSONObject obj) throws JSONException {
        LayerAnimation animation = null;
        // Maps a saved simple class name back to a new instance of that class.
        switch (obj.getString("className")) {
            case "SlideInFromBottomOverallLayerAnimation":
                animation = new SlideInFromBottomOverallLayerAnimation(layer1);
                break;
            case "SlideInFromTopOverallLayerAnimation":
                animation = new SlideInFromTopOverallLayerAnimation(layer1);
                break;
            case "SlideInFromLeftOverallLayerAnimation":
                animation = new SlideInFromLeftOverallLayerAnimation(layer1);
                break;
            case "SlideInFromRightOverallLayerAnimation":
                animation = new SlideInFromRightOverallLayerAnimation(layer1);
                break;
            case "SlideInFromTopLeftOverallLayerAnimation":
                animation = new SlideInFromTopLeftOverallLayerAnimation(layer1);
                break;
            case "SlideInFromTopRightOverallLayerAnimation":
                animation = new SlideInFromTopRightOverallLayerAnimation(layer1);
                break;
            case "SlideInFromBottomLeftOverallLayerAnimation":
                animation = new SlideInFromBottomLeftOverallLayerAnimation(layer1);
                break;
            case "SlideInFromBottomRightOverallLayerAnimation":
                animation = new SlideInFromBottomRightOverallLayerAnimation(layer1);
                break;
            case "FadeInAndScaleOutOverallLayerAnimation":
                animation = new FadeInAndScaleOutOverallLayerAnimation(layer1);
                break;
            case "FadeInAndScaleInOverallLayerAnimation":
                animation = new FadeInAndScaleInOverallLayerAnimation(layer1);
                break;
            case "NoneOverallLayerAnimation":
                animation = new NoneOverallLayerAnimation(layer1);
                break;
            case "FadeInOverallLayerAnimation":
                animation = new FadeInOverallLayerAnimation(layer1);
                break;
            default:
                break;
        }
        // interpolatorName is required by getString. A null result from an unrecognised name
        // leaves the interpolator to be created lazily by the subclass.
        Interpolator tempInterpolator = LayerAnimation.interpolatorFromName(obj.getString("interpolatorName"));
        if (tempInterpolator != null) {
            animation.setInterpolator(tempInterpolator);
        }
        // optInt yields 0 when speed is missing, which fromIntValue maps to NORMAL.
        animation.setSpeed(LayerAnimationSpeed.fromIntValue(obj.optInt("speed")));
        return animation;
    }

    public static Interpolator interpolatorFromName(String interpolator) {
        // Empty input gives the AccelerateDecelerate default. Both the simple class names written
        // by toJson and short aliases are accepted; any other name returns null.
        if (TextUtils.isEmpty(interpolator)) {
            return new AccelerateDecelerateInterpolator();
        }
        switch (interpolator) {
            case "AccelerateDecelerateInterpolator":
            case "Accelerate":
                return new AccelerateDecelerateInterpolator();
            case "FastOutSlowInInterpolator":
                return new FastOutSlowInInterpolator();
            case "FastOutLinearInInterpolator":
                return new FastOutLinearInInterpolator();
            case "LinearOutSlowInInterpolator":
                return new LinearOutSlowInInterpolator();
            case "OvershootInterpolator":
            case "Overshoot":
                return new OvershootInterpolator();
            case "AnticipateOvershootInterpolator":
                return new AnticipateOvershootInterpolator();
            case "DecelerateInterpolator":
            case "Decelerate":
                return new DecelerateInterpolator();
            case "LinearInterpolator":
                return new LinearInterpolator();
            case "BounceInterpolator":
            case "Bounce":
                return new BounceInterpolator();
        }
        return null;
    }

    public long getDoubleDuration() {
        return getDuration() * 2;
    }

    public String getName() {
        return name;
    }

    public Interpolator getInterpolator() {
        // Created once from the subclass on first use and cached after that.
        if (interpolator == null) {
            interpolator = createInterpolator();
        }
        return interpolator;
    }

    public LayerAnimationSpeed getSpeed() {
        // Lazily falls back to NORMAL.
        if (speed == null) {
            speed = LayerAnimationSpeed.getDefault();
        }
        return speed;
    }

    public int getFrameRate() {
        return 30;
    }

    public long getDuration() {
        return getSpeed().getIntValue() * getMultiplier();
    }

    public enum LayerAnimationSpeed {
        SLOW, NORMAL, FAST;

        /**
         * Only 900 and 300 are special; 600, 0 and any other value map to NORMAL, so values from
         * getIntValue round-trip.
         */
        public static LayerAnimationSpeed fromIntValue(int animDuration) {
            switch (animDuration) {
                case 900:
                    return SLOW;
                case 300:
                    return FAST;
                default:
                    return NORMAL;
            }
        }

        public static LayerAnimationSpeed getDefault() {
            return LayerAnimationSpeed.NORMAL;
        }

        public int getIntValue() {
            switch (this) {
                case NORMAL:
                    return 600;
                case SLOW:
                    return 900;
                // FAST and the default branch give 300 ms.
                default:
                    return 300;

            }
        }
    }

    /**
     * Presets use the enter multiplier when rev is true and the exit multiplier when it is false.
     */
    public int getEnterMultiplier() {
        return 1;
    }

    public int getExitMultiplier() {
        return 6;
    }

    public abstract Interpolator createInterpolator();

    public abstract void start(int delay);

    public abstract void prepareStart();

    public abstract int getTimingMode();

    public abstract long getTotalDuration();

    public abstract LayerAnimationTimingType getTimingType();

    public enum LayerAnimationTimingType {
        LETTER_BASED, WORD_BASED, OVERALL_BASED
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("className", getClass().getSimpleName());
        obj.put("friendlyName", getName());
        obj.put("speed", getSpeed().getIntValue());
        // An interpolator class not listed in interpolatorFromName reads back as null, and the
        // subclass default is used instead.
        obj.put("interpolatorName", getInterpolator().getClass().getSimpleName());
        return obj;
    }

    public void log(String text) {
        CommonUtils.logEvent(getClass().getSimpleName(), text);
    }

    @Override
    public String toString() {
        // Calling getInterpolator here creates and caches the interpolator as a side effect; speed
        // is printed as the raw field and may be null.
        return getName() + " -  : " + speed + " : " + getInterpolator() + " | " + rotationAngles;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setSpeed(LayerAnimationSpeed speed) {
        this.speed = speed;
    }

    public void setRotationAngles(ArrayList<Integer> rotationAngles) {
        this.rotationAngles = rotationAngles;
    }

    public abstract void reset();

    public boolean isSleepFrame(long frameCounter) {
        // Period multiplier × 50: 300 frames at 6 and 50 at 1. Only multiples of the period, frame
        // 0 among them, return false.
        return (frameCounter % (getMultiplier() * 10 * 5)) != 0;
    }

}
