/*
 * Draws a Keyboard's keys with the theme's backgrounds, icons and label colours, and turns touches
 * into calls on LatinIME. onTouchEvent finds the key under the finger and hands it to pressKey,
 * which marks it pressed, reports the press, schedules either the delete repeat or the hold
 * callback, and shows the preview popup. releasePressedKey undoes those steps and schedules the
 * preview's dismissal. currentKey, repeating and the handler's three runnables are the press state
 * that these methods share, and cancelGesture and clearState reset it. The key's input is sent on
 * ACTION_UP, unless the delete repeat has already sent it, and onDraw asks for the next frame
 * while an LED effect is moving.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.custom_views.TapEffectView;
import com.zentelin.keyboard.iphonekeyboard.listener.PanelLifecycle;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;

import app.util.ThemeColors;

/**
 * Draws the keys of a keyboard with the theme's key backgrounds and label colours, and turns
 * touches into key presses for the IME: a press on touch down, the input on release, repeats
 * while delete is held, the preview above the pressed key and the finger's trail.
 */
public class IPhoneMainKeyboardView2 extends View implements PanelLifecycle {
    /**
     * Delete starts repeating 400 ms after the press and then repeats every 50 ms, so a one-second
     * hold sends 13 repeats (at 400, 450 … 1000 ms) and nothing more on release.
     */
    private static final long REPEAT_START_DELAY = 400L;
    private static final long REPEAT_INTERVAL = 50L;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trail = new Path();
    /**
     * Posts to the main looper, the thread that touch events and drawing run on, so the runnables
     * read and write currentKey without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Keyboard keyboard;
    private KeyboardTheme keyboardTheme;
    /**
     * While this is null, onTouchEvent ignores every touch.
     */
    private LatinIME keyboardActionListener;
    /**
     * The key under the finger during a press; null when no press is running or the finger is over
     * no key.
     */
    private Key currentKey;
    private PopupWindow previewPopup;
    private TextView previewText;
    private boolean keyPreviewPopupOn = true;
    private int keyPreviewDismissDelay;
    private boolean showTrail;
    /**
     * Multiplies both the label size in onDraw and the preview text size in showPreview.
     */
    private float labelScale = 1f;
    private boolean languageOnSpacebar;
    /**
     * Set once repeatKey has fired; ACTION_UP then skips its own onCodeInput, so releasing delete
     * after a repeat adds no extra delete.
     */
    private boolean repeating;
    /**
     * Six values in this order: show-up start X and Y scale, show-up duration, dismiss end X and Y
     * scale, dismiss duration; null means the preview shows and hides at once.
     */
    private float[] previewAnimation;
    private boolean shortcutImeReady;
    private TapEffectView tapEffect;
    private int ledType;
    /**
     * Tile mode for the linear and radial gradients; the sweep gradient takes none.
     */
    private Shader.TileMode ledMode = Shader.TileMode.MIRROR;
    private int ledSpeed;
    private int ledColorRange;
    private int ledAngle;
    /**
     * Holds at least two colours whenever ledType is not 0, because applyLedEffectColors turns the
     * effect off otherwise.
     */
    private int[] ledColors;
    private final Matrix ledMatrix = new Matrix();
    /**
     * Last move position in view coordinates, with the top padding included, where the floating
     * preview word is drawn.
     */
    private float fingerX;
    private float fingerY;

    /**
     * Sends the pressed key's code with the repeat flag set, then posts itself again. It runs
     * until releasePressedKey or cancelGesture removes it, or until it finds currentKey null.
     */
    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            if (currentKey != null && keyboardActionListener != null) {
                repeating = true;
                keyboardActionListener.onCodeInput(currentKey.mCode, currentKey.mX, currentKey.mY, true);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    /**
     * Fires once, after the long-press delay, for any held key except delete.
     */
    private final Runnable holdKey = new Runnable() {
        @Override
        public void run() {
            if (currentKey != null && keyboardActionListener != null) {
                keyboardActionListener.onHoldKey(currentKey.mCode);
            }
        }
    };

    /**
     * Closes the preview bubble. It is posted after a release and removed whenever a new preview
     * is shown.
     */
    private final Runnable dismissPreview = new Runnable() {
        @Override
        public void run() {
            if (previewPopup != null) {
                previewPopup.dismiss();
            }
        }
    };

    public IPhoneMainKeyboardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeCap(Paint.Cap.ROUND);
        // The trail is 4 dp wide, for example 12 px at density 3.
        trailPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setKeyboardActionListener(LatinIME listener) {
        keyboardActionListener = listener;
    }

    /**
     * The LED effect on the key labels: a gradient of the colours (type 1 linear at the angle,
     * 2 radial over the colour range, 3 sweep, 0 none) that moves at the speed.
     */
    public void setLedEffect(int type, Shader.TileMode mode, int speed, int colorRange, int angle,
            ArrayList<Integer> colors) {
        // A null or empty list becomes an empty array, which applyLedEffectColors then treats as
        // no effect.
        applyLedEffectColors(type, mode, speed, colorRange, angle,
                colors == null || colors.isEmpty() ? new int[0] : ThemeColors.toIntArray(colors));
    }

    public void applyLedEffect(int type, Shader.TileMode mode, int speed, int colorRange, int angle,
            ArrayList<Integer> colors) {
        setLedEffect(type, mode, speed, colorRange, angle, colors);
    }

    /** The colours end without the swatch list's end marker. */
    public void applyLedEffectColors(int type, Shader.TileMode mode, int speed, int colorRange, int angle,
            int[] colors) {
        // Fewer than two colours force type 0, because the gradients need at least two.
        ledType = colors.length >= 2 ? type : 0;
        ledMode = mode != null ? mode : Shader.TileMode.REPEAT;
        ledSpeed = speed;
        ledColorRange = colorRange;
        ledAngle = angle;
        ledColors = colors;
        invalidate();
    }

    private Shader ledShader() {
        // The offset grows with time: milliseconds modulo 100000, times the speed, divided by 100.
        // At speed 10 it rises by 100 each second and starts again from 0 every 100 seconds.
        final float offset = (System.currentTimeMillis() % 100000L) * ledSpeed / 100f;
        final float width = Math.max(getWidth(), 1);
        final Shader shader;
        if (ledType == 2) {
            // The radius is the colour range as a percentage of the width, at least 1 px. For
            // example, a width of 1080 and a range of 50 give 540.
            shader = new RadialGradient(getWidth() / 2f, getHeight() / 2f,
                    Math.max(width * Math.max(ledColorRange, 1) / 100f, 1f), ledColors, null, ledMode);
            // The scale runs from 1 to just under 2 as the offset moves through one width, then
            // starts again.
            ledMatrix.setScale(1f + (offset % width) / width, 1f + (offset % width) / width,
                    getWidth() / 2f, getHeight() / 2f);
        } else if (ledType == 3) {
            shader = new SweepGradient(getWidth() / 2f, getHeight() / 2f, ledColors, null);
            // The sweep turns by the offset in degrees, modulo 360.
            ledMatrix.setRotate(offset % 360f, getWidth() / 2f, getHeight() / 2f);
        } else {
            // One colour run spans half the view's width. The matrix turns it by ledAngle about
            // the origin, then slides it sideways by the offset modulo the width.
            shader = new LinearGradient(0, 0, width / 2f, 0, ledColors, null, ledMode);
            ledMatrix.setRotate(ledAngle);
            ledMatrix.postTranslate(offset % width, 0);
        }
        // A new shader is built each frame, and the one Matrix field is reused for its position.
        shader.setLocalMatrix(ledMatrix);
        return shader;
    }

    /** The tap effect that plays where keys are touched; null for none. */
    public void setEffect(TapEffectView effect) {
        tapEffect = effect;
    }

    public void setKeyboardTheme(KeyboardTheme theme) {
        keyboardTheme = theme;
        invalidate();
    }

    /** An editor's preview: the English QWERTY keys at the default keyboard size. */
    public void showPreviewKeyboard() {
        // A blank EditorInfo carries no IME action, so the enter key shows the theme's plain enter
        // icon; getKeyboard(0) takes the layout with element id 0.
        setKeyboard(new KeyboardLayoutSet.Builder(getContext(), new EditorInfo())
                .setScreenSize(ResourceUtils.getDefaultKeyboardWidth(getResources()),
                        ResourceUtils.getDefaultKeyboardHeight(getResources()))
                .setSubtype(new RichInputMethodSubtype(
                        AdditionalSubtypeUtils.createAsciiEmojiCapableAdditionalSubtype("en_US", "qwerty")))
                .build().getKeyboard(0));
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        // The trail setting is read only here, so a change shows on the next setKeyboard.
        showTrail = Settings.getInstance().getCurrent() != null && Settings.getInstance().getCurrent().mShowsGestureTrail;
        // The measured size follows the keyboard's occupied size, so a new keyboard needs a new
        // layout pass.
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setKeyPreviewPopup(boolean previewEnabled, int delay) {
        keyPreviewPopupOn = previewEnabled;
        keyPreviewDismissDelay = delay;
    }

    /**
     * With custom parameters the preview grows from the start scales over the show-up duration
     * and shrinks to the end scales over the dismiss duration; else it shows and hides at once.
     */
    public void setKeyPreviewAnimation(boolean hasCustomAnimationParams, float showUpStartXScale,
            float showUpStartYScale, int showUpDuration, float dismissEndXScale, float dismissEndYScale,
            int dismissDuration) {
        previewAnimation = hasCustomAnimationParams ? new float[] {showUpStartXScale, showUpStartYScale,
                showUpDuration, dismissEndXScale, dismissEndYScale, dismissDuration} : null;
    }

    /** The voice key is drawn faded while no voice input method is ready. */
    public void setShortcutImeReady(boolean ready) {
        shortcutImeReady = ready;
        invalidate();
    }

    /** The spacebar names the language unless the format type is 0. */
    public void setLanguageOnSpacebar(boolean animate, int formatType, boolean hasMultipleEnabledIMEsOrSubtypes) {
        languageOnSpacebar = formatType != 0;
        invalidate();
    }

    /** The labels' font (null for the default) and their shadow (radius 0 for none). */
    public void setLabelStyle(Typeface typeface, float shadowRadius, int shadowColor) {
        labelPaint.setTypeface(typeface);
        if (shadowRadius > 0) {
            labelPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        } else {
            labelPaint.clearShadowLayer();
        }
        invalidate();
    }

    /** Label size as a factor of the default, from the font size dialog. */
    public void setProgress(float value) {
        labelScale = value;
        invalidate();
    }

    /**
     * Left edge of the space key in keyboard coordinates, or 0 when there is no keyboard or no
     * space key.
     */
    public int getSpaceKeyFrom() {
        final Key space = keyboard != null ? keyboard.getKey(Key.CODE_SPACE) : null;
        return space != null ? space.mX : 0;
    }

    /**
     * Right edge of the space key: a key at mX 200 that is 600 wide gives 800.
     */
    public int getSpaceKeyTo() {
        final Key space = keyboard != null ? keyboard.getKey(Key.CODE_SPACE) : null;
        return space != null ? space.mX + space.mWidth : 0;
    }

    public void dismissPreviewState() {
        // Removing the pending callback before running it closes the bubble now, and no later
        // dismissal fires.
        handler.removeCallbacks(dismissPreview);
        dismissPreview.run();
    }

    /** Stops a running press: no repeat, no hold, no trail. */
    public void cancelGesture() {
        // Unlike releasePressedKey, this sends no input, runs no dismiss animation and leaves the
        // preview open; clearState closes it as well.
        handler.removeCallbacks(repeatKey);
        handler.removeCallbacks(holdKey);
        trail.reset();
        if (currentKey != null) {
            currentKey.mPressed = false;
            currentKey = null;
        }
        invalidate();
    }

    public void clearState() {
        cancelGesture();
        dismissPreviewState();
    }

    public void releaseResources() {
        // Drops every pending repeat, hold and dismissal. With the popup reference gone, the next
        // showPreview builds a new popup and text view.
        handler.removeCallbacksAndMessages(null);
        previewPopup = null;
    }

    public void clearView() {
        clearState();
        // Without a keyboard, onDraw draws nothing, touches are ignored and onMeasure falls back
        // to View's default.
        keyboard = null;
        invalidate();
    }

    @Override
    public boolean isReady() {
        return keyboard != null;
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onHide() {
        // Hiding only resets the press and the preview; visibility is left unchanged.
        clearState();
    }

    @Override
    public void onUpdate() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The width is resolved against the parent's spec, but the height always is the keyboard's
        // occupied height plus padding. For example, 700 plus 10 top and 20 bottom gives 730.
        setMeasuredDimension(resolveSize(keyboard.mOccupiedWidth, widthMeasureSpec),
                keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * The pressed state is added first because the empty state set matches every state; in the
     * other order the pressed face would never show.
     */
    private static Drawable defaultBackground(int color, int pressedColor, float radius) {
        final GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(radius);
        final GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        pressed.setCornerRadius(radius);
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {}, normal);
        return states;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        // Each key face is inset 3 dp on every side, so neighbouring faces are 6 dp apart.
        final int gap = Math.round(3 * density);
        final KeyboardTheme theme = keyboardTheme;
        // Without theme faces, an empty ButtonDrawables is used, and each missing face falls back
        // to the default drawables built below.
        final KeyboardTheme.ButtonDrawables faces = theme != null && theme.buttonDrawables != null
                ? theme.buttonDrawables : new KeyboardTheme.ButtonDrawables();
        final Drawable keyBackground = faces.primaryState != null ? faces.primaryState
                : defaultBackground(Color.WHITE, Color.LTGRAY, 5 * density);
        final Drawable functionalBackground = faces.secondaryState != null
                ? faces.secondaryState : defaultBackground(0xFFADB3BC, Color.WHITE, 5 * density);
        // The spacebar has its own face when the theme gives one, otherwise the normal key face.
        final Drawable spaceBackground = faces.primaryStateCopy != null ? faces.primaryStateCopy : keyBackground;
        final ColorStateList labelColors = theme != null && theme.textColors != null ? theme.textColors.labelColors : null;
        final ColorStateList functionalColors = theme != null && theme.textColors != null ? theme.textColors.fontColors : null;
        // With an LED effect the shader colours the label text in place of the paint colour, whose
        // alpha still applies; the shader is set once for all keys of this frame.
        labelPaint.setShader(ledType != 0 ? ledShader() : null);
        for (final Key key : keyboard.getKeys()) {
            final Drawable background = key.selectBackgroundDrawable(keyBackground, functionalBackground, spaceBackground);
            // Key coordinates start under the top padding, so every rectangle is shifted down by
            // it.
            background.setBounds(key.mX + gap, key.mY + gap + getPaddingTop(), key.mX + key.mWidth - gap,
                    key.mY + key.mHeight - gap + getPaddingTop());
            background.draw(canvas);
            final Drawable icon = keyIcon(theme, key);
            if (icon != null) {
                // The icon is a square half the key's height, centred. For example, a 120 × 160
                // key gets an 80 px icon that is 20 px in from the left and 40 px down.
                final int size = key.mHeight / 2;
                final int left = key.mX + (key.mWidth - size) / 2;
                final int top = key.mY + getPaddingTop() + (key.mHeight - size) / 2;
                icon.setBounds(left, top, left + size, top + size);
                icon.draw(canvas);
                // A key drawn with an icon gets no label.
                continue;
            }
            // The spacebar label is blank unless the language is to be shown.
            final String label = key.isSpacebar() && !languageOnSpacebar ? "" : key.mLabel != null ? key.mLabel : "";
            final ColorStateList colors = key.isFunctional() ? functionalColors : labelColors;
            // The colour is picked for the face's current drawable state, and is black when the
            // theme has no colour list.
            labelPaint.setColor(colors != null ? colors.getColorForState(background.getState(), Color.BLACK) : Color.BLACK);
            if (key.mCode == Key.CODE_SHORTCUT && !shortcutImeReady) {
                // This fades only the current key, because the next key's setColor sets a full
                // ARGB colour again.
                labelPaint.setAlpha(0x60);
            }
            final boolean word = label.length() > 1;
            // Labels of more than one character get 28% of the key height, single characters 45%.
            // A 160 px key at scale 1 gives 44.8 px and 72 px.
            labelPaint.setTextSize(key.mHeight * (word ? 0.28f : 0.45f) * labelScale);
            canvas.drawText(label, key.mX + key.mWidth / 2f,
                    key.mY + getPaddingTop() + key.mHeight / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f, labelPaint);
        }
        if (!trail.isEmpty()) {
            // The trail and the word above it are drawn after the keys, so they lie on top.
            trailPaint.setColor(InputView.getSwipeColor());
            canvas.drawPath(trail, trailPaint);
            // The floating preview: the word being typed above the finger.
            if (keyboardActionListener != null && Settings.getInstance().getCurrent().mShowsFloatingPreview) {
                // The shader is cleared so the word shows in the swipe colour; the next onDraw
                // sets the shader again before the keys.
                labelPaint.setShader(null);
                labelPaint.setColor(InputView.getSwipeColor());
                // The baseline is kept at least one text size from the top, so the word never
                // leaves the view.
                canvas.drawText(keyboardActionListener.mInputLogic.mWordComposer.getTypedWord(), fingerX,
                        Math.max(fingerY - 40 * density, labelPaint.getTextSize()), labelPaint);
            }
        }
        if (ledType != 0 && ledSpeed > 0) {
            // Keeps redrawing each frame while the LED moves; at speed 0 the gradient is drawn
            // once and stays.
            postInvalidateOnAnimation();
        }
    }

    /**
     * The theme's icon of shift (by shift state), delete and enter (by the editor's action), or
     * null for a key drawn with its label.
     */
    private Drawable keyIcon(KeyboardTheme theme, Key key) {
        // Without a theme, every key is drawn with its label.
        if (theme == null) {
            return null;
        }
        if (key.mCode == Key.CODE_SHIFT && theme.candidateStyle != null && keyboard.mId.isAlphabetKeyboard()) {
            final int element = keyboard.mId.mElementId;
            // The shift icon depends on the order of KeyboardId element ids: shift-locked or above
            // gives the locked icon, anything above plain alphabet gives the pressed icon, and
            // plain alphabet gives the normal one.
            return element >= KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED ? theme.candidateStyle.shiftLocked
                    : element > KeyboardId.ELEMENT_ALPHABET ? theme.candidateStyle.shiftPressed
                    : theme.candidateStyle.shiftNormal;
        }
        if (key.mCode == Key.CODE_DELETE) {
            // Delete always draws the theme's functionKeyBackground as its icon.
            return theme.functionKeyBackground;
        }
        if (key.mCode != Key.CODE_ENTER || theme.keyImages == null) {
            return null;
        }
        final EditorInfo editorInfo = keyboard.mId.mEditorInfo;
        // Only the action bits of imeOptions are compared. A null EditorInfo counts as 0, and any
        // action not listed gets the plain enter icon.
        switch (editorInfo == null ? 0 : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
        case EditorInfo.IME_ACTION_GO:
            return theme.keyImages.go;
        case EditorInfo.IME_ACTION_SEARCH:
            return theme.keyImages.search;
        case EditorInfo.IME_ACTION_SEND:
            return theme.keyImages.send;
        case EditorInfo.IME_ACTION_NEXT:
            return theme.keyImages.next;
        case EditorInfo.IME_ACTION_DONE:
            return theme.keyImages.done;
        default:
            return theme.keyImages.enter;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null || keyboardActionListener == null) {
            return false;
        }
        // Only y loses the top padding, matching the key rectangles in onDraw, which are shifted
        // only vertically.
        final int x = (int) event.getX();
        final int y = (int) event.getY() - getPaddingTop();
        if (tapEffect != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_UP)) {
            // The tap effect gets raw view coordinates, with true on down and false on up.
            tapEffect.sendTouch((int) event.getX(), (int) event.getY(),
                    event.getActionMasked() == MotionEvent.ACTION_DOWN);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            trail.reset();
            // The path is started even with the trail off. It then holds only this move, which
            // Path.isEmpty counts as empty, so nothing is drawn.
            trail.moveTo(event.getX(), event.getY());
            pressKey(keyboard.getKeyAt(x, y));
            return true;
        case MotionEvent.ACTION_MOVE:
            fingerX = event.getX();
            fingerY = event.getY();
            if (showTrail) {
                trail.lineTo(event.getX(), event.getY());
            }
            final Key key = keyboard.getKeyAt(x, y);
            // Sliding onto another key releases the old one without input and presses the new one;
            // sliding off all keys presses null. Input thus goes only to the key under the finger
            // at release.
            if (key != currentKey) {
                releasePressedKey();
                pressKey(key);
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            final Key released = currentKey;
            // Both values are read before releasePressedKey clears them.
            final boolean repeated = repeating;
            releasePressedKey();
            trail.reset();
            if (released != null && !repeated) {
                // The touch point in keyboard coordinates is passed, not the key's centre.
                keyboardActionListener.onCodeInput(released.mCode, x, y, false);
            }
            // The release is always reported, with code 0 when the finger ended over no key.
            keyboardActionListener.onReleaseKey(released != null ? released.mCode : 0);
            invalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled touch sends neither input nor release.
            cancelGesture();
            dismissPreviewState();
            return true;
        default:
            return true;
        }
    }

    private void pressKey(Key key) {
        currentKey = key;
        // Reset for every press, including a press on no key, so a repeat on an earlier key cannot
        // suppress this key's input.
        repeating = false;
        if (key == null) {
            return;
        }
        key.mPressed = true;
        // The press is reported at the key's centre.
        keyboardActionListener.onPressKey(key.mCode, key.mX + key.mWidth / 2, key.mY + key.mHeight / 2);
        if (key.mCode == Key.CODE_DELETE) {
            // Delete gets the auto-repeat and every other key gets one hold callback; the two are
            // never scheduled together for the same press.
            handler.postDelayed(repeatKey, REPEAT_START_DELAY);
        } else {
            handler.postDelayed(holdKey, Settings.getInstance().getCurrent().mLongPressDelay);
        }
        // Functional keys and the spacebar get no bubble.
        if (keyPreviewPopupOn && !key.isFunctional() && !key.isSpacebar()) {
            showPreview(key);
        }
        invalidate();
    }

    private void releasePressedKey() {
        // Removing both runnables first stops a repeat or hold that is still pending from firing
        // after the finger has left the key.
        handler.removeCallbacks(repeatKey);
        handler.removeCallbacks(holdKey);
        if (currentKey != null) {
            currentKey.mPressed = false;
            currentKey = null;
        }
        // Only one dismissal is ever pending; a delay of 0 closes the bubble on the next message
        // loop turn.
        handler.removeCallbacks(dismissPreview);
        if (previewAnimation != null && previewText != null) {
            // The shrink starts now and runs alongside the dismiss delay; if that delay is
            // shorter, the popup closes mid-animation.
            previewText.animate().scaleX(previewAnimation[3]).scaleY(previewAnimation[4])
                    .setDuration((long) previewAnimation[5]).start();
        }
        handler.postDelayed(dismissPreview, keyPreviewDismissDelay);
    }

    /** The pressed letter, larger, in a bubble above the key. */
    private void showPreview(Key key) {
        // Without a window token the popup cannot be shown, so no preview appears.
        if (getWindowToken() == null) {
            return;
        }
        // One popup and text view are built on first use, then reused for every later key.
        if (previewPopup == null) {
            previewText = new TextView(getContext());
            previewText.setGravity(Gravity.CENTER);
            previewText.setTextColor(Color.BLACK);
            previewText.setBackground(new ColorDrawable(Color.WHITE));
            previewPopup = new PopupWindow(previewText);
            previewPopup.setClippingEnabled(false);
            previewPopup.setTouchable(false);
        }
        // Cancels the dismissal posted by the previous key's release, so sliding across keys keeps
        // one bubble open.
        handler.removeCallbacks(dismissPreview);
        previewText.setText(key.mLabel);
        if (previewAnimation != null) {
            previewText.setScaleX(previewAnimation[0]);
            previewText.setScaleY(previewAnimation[1]);
            previewText.animate().scaleX(1f).scaleY(1f).setDuration((long) previewAnimation[2]).start();
        }
        // Unit 0 is pixels: 60% of the key height times the label scale.
        previewText.setTextSize(0, key.mHeight * 0.6f * labelScale);
        previewPopup.setWidth(key.mWidth);
        previewPopup.setHeight(key.mHeight);
        final int[] location = new int[2];
        getLocationInWindow(location);
        final int px = location[0] + key.mX;
        // The bubble sits one key height above the key. For example, a view at window y 1500 with
        // 10 px top padding, and a key at mY 0 that is 160 high, gives 1350.
        final int py = location[1] + getPaddingTop() + key.mY - key.mHeight;
        // An open bubble is moved and resized in place rather than shown a second time.
        if (previewPopup.isShowing()) {
            previewPopup.update(px, py, key.mWidth, key.mHeight);
        } else {
            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, px, py);
        }
    }
}
