/*
 * Builds and drives a layered image editor inside a zoomable root view. Its first child is a frame
 * container that holds one child view per Layer, in the same order as the layers list, alongside a
 * bottom button panel and a floating panel of per-layer options. The editor is filled from
 * saved-state JSON, from an EditorTemplate, or from its size and layout types, and it serialises
 * back to template or draft JSON. Export draws the container onto bitmaps. For animations,
 * doRenderAnimation times a view animation whose start launches a background frame-capture loop
 * and whose end stops it, after which stopCachingBitmaps hands the frames to a GIF or MP4 encoder
 * on another thread and reports through EditorCallbacks. Shared mutable state includes the static
 * last-created instance, the DraftTemplateHelper ratios and the bitmap held on the EditorSizeType
 * constants.
 */
package com.dortalor.imageeditor.editor;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.EditorTemplate;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.NetworkErrors;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.boilerplate.widgets.zoomablelayout.ZoomLayout;
import com.dortalor.imageeditor.layer_animations.CustomEditorAnimationPreset;
import com.dortalor.imageeditor.layer_animations.EditorAnimationPreset;
import com.waynejo.androidndkgif.GifEncoder;

import app.base.BaseActivity;
import app.util.CommonUtils;
import fileicon.FileIconLoader;

import gif.GifFrame;

import transliteration.Mp4Encoder;
import transliteration.Transliterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editor {

    public static final String BASE_IMAGE_FILE_PATH = "BASE_IMAGE_FILE_PATH";
    public static final String TEMPLATE_FILENAME = "TEMPLATE_FILENAME";
    public static final String TEMPLATE_CATEGORY_ID = "TEMPLATE_CATEGORY_ID";
    public static final String TEMPLATE_IS_INSTANT = "TEMPLATE_IS_INSTANT";
    public static final String IMAGE_LAYER_TO_ADD_FILE_PATH = "IMAGE_LAYER_TO_ADD_FILE_PATH";
    /**
     * Preference keys used by the static setters below and by the scaling and padding getters;
     * each value is stored through CommonUtils preferences, so it outlives any one editor.
     */
    public static final String LAYER_CONTAINER_PADDING_PERCENTAGE_TO_USE = "LAYER_CONTAINER_PADDING_PERCENTAGE_TO_USE";
    public static final String EDITOR_CANVAS_SCALING_TO_USE = "EDITOR_CANVAS_SCALING_TO_USE";
    public static final String EDITOR_CANVAS_SCALING_TO_USE_FOR_GIF_CANVAS = "EDITOR_CANVAS_SCALING_TO_USE_FOR_GIF_CANVAS";
    public static final String IS_EXPORT_AS_GIF_ENABLED = "IS_EXPORT_AS_GIF_ENABLED";
    public static final String IS_EXPORT_AS_MP4_ENABLED = "IS_EXPORT_AS_MP4_ENABLED";
    public static final String IS_ANIMATION_REPEAT_COUNT_ENABLED = "IS_ANIMATION_REPEAT_COUNT_ENABLED";
    public static final String IS_MEME_IMAGES_DISABLED_STR = "IS_MEME_IMAGES_DISABLED_STR";
    /**
     * Set to each newly constructed editor, so it holds the most recent one;
     * setWorkInProgress(true) clears it to null.
     */
    private static Editor sharedInstance;
    /**
     * Cleared to null by every updateBackgroundColor call; serialised alongside backgroundColor.
     */
    protected String backgroundPattern = null;
    /**
     * Upper bound that size is fitted into; it is fixed at construction, while size changes with
     * updateRootViewSize.
     */
    Size2 maxSize;
    EditorSizeType editorSizeType;
    EditorLayoutType editorLayoutType;
    EditorLayoutPreset editorLayoutPreset;

    /**
     * Colour 0 is fully transparent, and updateBackgroundTypeHint shows the transparent-mode
     * background for it.
     */
    protected int backgroundColor = 0;

    /**
     * These two flags are only set from saved-state JSON, and at most one of them is true after
     * initializeFromSavedInstanceStateConfiguration.
     */
    protected boolean isFromDraftTemplate;
    protected boolean isFromExporedEditorImageTemplate;
    /**
     * Stays 0 unless saved state carried a draft or exported-image flag; hasBaseDraftTemplate
     * tests it against 0.
     */
    protected long baseDraftTemplateId;

    /**
     * Chooses the draft folder over the finished-works folder in getDraftDirectory.
     */
    protected boolean isWorkInProgress;
    /**
     * Starts as the creation time in milliseconds and is replaced by an exported image's id when
     * one is saved or attached; it names the draft directory.
     */
    protected long sessionId;

    protected String selectedAspectRatio = null;

    /**
     * Read once in initializeRootView; every later size change mutates this same object and
     * reapplies it to rootView.
     */
    protected FrameLayout.LayoutParams rootViewLayoutParams;
    protected LinearLayout llButtonPanelControls;
    protected View llButtonPanelExportButton;
    Size2 size;

    BaseActivity parentActivity;
    Context context;
    EditorTemplate template;
    /**
     * Non-null means the editor is being restored, and this restore takes precedence over template
     * loading in initialize.
     */
    JSONObject savedInstanceStateConfiguration;

    /* Root View and parent views */
    ZoomLayout rootView;
    FrameLayout buttonPanel;
    FrameLayout floatingOverlayLayerButtonPanel;

    /* Layouts */
    FrameLayout layerContainer;
    /**
     * Kept in step with layerContainer's children by addLayer and removeLayer, so a list index is
     * also the view's drawing order.
     */
    ArrayList<Layer> layers;
    /* Misc */
    Layer selectedLayer;
    int parentStickerPackId;
    long stickerItemIdToEdit;
    EditorCallbacks parentListener;

    /* Animation rendering */
    ArrayList<GifFrame> bitmapsForGifs;
    /**
     * Full-screen overlay found by id when rendering starts; it is shown during capture and hidden
     * two seconds after frames are handed to an encoder.
     */
    View blockingOverlayView;
    View touchBlockingView;
    /**
     * Created with defaults on first render if neither the template nor the saved state supplied
     * one.
     */
    EditorAnimationPreset selectedEditorAnimationPreset;
    /**
     * Duration of the timing animation and input to the GIF scaling bands; a preset total of 0 is
     * replaced by 3000 ms.
     */
    long totalAnimationDuration;
    /**
     * Passed as the compress quality for cached frames and embedded in output file names.
     */
    int compressionQuality = 100;
    /**
     * Loop flag for the capture loop; onAnimationEnd clears it, and the frame threads read it to
     * detect the final frame.
     */
    boolean continueBitmapRecording = false;
    /**
     * Counts frames actually drawn on the UI thread; each frame thread keeps its own copy of the
     * value taken at draw time.
     */
    int currentThreadIndex = 0;
    boolean isAnimationPreviewRunning = false;
    boolean isRendingForGif = false;
    boolean isResetDefaultValueOfLayerOptionTutorialShown = false;
    public boolean isSavingDraftInProgress = false;
    boolean isSetAnimationIndexDoneAtLeaseOnce = false;
    /**
     * Guard that makes stopCachingBitmaps act once per render even though both the last frame
     * thread and the delayed end callback call it.
     */
    boolean isStopCachingDone = false;
    /**
     * Last GIF frame, left unrecycled by saveGifToTempFolder and passed to onExportAsGifImageDone.
     */
    Bitmap lastGifFrameBitmap = null;
    /**
     * Counts frames requested by the capture loop; a frame thread whose index equals it after
     * recording stops is treated as the last one.
     */
    int maxNumberOfThreads = 0;
    /**
     * Milliseconds the final GIF frame is held, in 400 ms repeats; the default 2000 gives five
     * repeats.
     */
    int selectedEditorAnimationLastFrameDelay = 2000;
    /**
     * 0 leaves the encoded GIF untouched; any other value is written into it by
     * tryChangeLoopCountOfGifFile.
     */
    int selectedEditorAnimationRepeatCount = 0;


    /**
     * Stores every argument before calling initialize, because initialize reads the views, types
     * and template set here; the context kept is the application context, while parentActivity
     * must be a BaseActivity and also serves as the layers' SimpleLayerCallbacks.
     */
    public Editor(Activity activity, ZoomLayout rootView, EditorTemplate editorTemplate, JSONObject savedInstanceStateConfiguration, EditorSizeType editorSizeType, EditorLayoutType editorLayoutType, EditorLayoutPreset editorLayoutPreset, int parentStickerPackId,long stickerItemIdToEdit, FrameLayout buttonPanel, final FrameLayout floatingOverlayLayerButtonPanel, final Size2 maxSize, EditorCallbacks parentListener) {
        // Registers this editor as the shared instance before initialization, so code reached from
        // initialize can already find it.
        sharedInstance = this;
        this.parentActivity = (BaseActivity) activity;
        context = activity.getApplicationContext();
        template = editorTemplate;
        this.savedInstanceStateConfiguration = savedInstanceStateConfiguration;
        this.rootView = rootView;
        this.editorSizeType = editorSizeType;
        this.editorLayoutType = editorLayoutType;
        this.editorLayoutPreset = editorLayoutPreset;
        this.buttonPanel = buttonPanel;
        this.floatingOverlayLayerButtonPanel = floatingOverlayLayerButtonPanel;
        size = maxSize;
        this.maxSize = maxSize;
        this.parentStickerPackId = parentStickerPackId;
        this.stickerItemIdToEdit=stickerItemIdToEdit;
        this.parentListener = parentListener;
        isFromDraftTemplate = false;
        isFromExporedEditorImageTemplate = false;
        isWorkInProgress = true;
        // A fresh session id from the clock, so a new editor gets its own draft directory.
        sessionId = new Date().getTime();
        initialize();
    }

    /**
     * Fallback render used by exportAsBitmap when drawing to a new full-size bitmap fails.
     */
    private Bitmap exportAsBitmapUsingDrawingCache() {
        layerContainer.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before caching is switched off, because disabling the cache
        // releases the bitmap it returned.
        Bitmap cachedBitmap = Bitmap.createBitmap(layerContainer.getDrawingCache());
        layerContainer.setDrawingCacheEnabled(false);
        log("exportAsBitmapUsingDrawingCache using drawing cache : " + cachedBitmap + " || " + cachedBitmap.getByteCount());
        return cachedBitmap;
    }

    /**
     * Returns a fixed 2000 whatever the context.
     */
    public static int getCustomDelayWhenMakingShapeOfLayerFromConfiguration(Context context) {
        return 2000;
    }

    /**
     * Fraction of the root view width used as container padding on all four sides; the default is
     * 0.05.
     */
    public static float getLayerContainerPaddingPercentageToUse(Context context) {
        return CommonUtils.getFloatPref(context, LAYER_CONTAINER_PADDING_PERCENTAGE_TO_USE, 0.05F);
    }

    public static Editor getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Sets up views, then loads content from exactly one source: saved state, template, or the
     * size and layout types of a new editor. Load errors are only logged, so a partly loaded
     * editor still opens.
     */
    private void initialize() {
        layers = new ArrayList<>();
        // The root view goes first, because it sets rootViewLayoutParams, which the padding
        // calculation below reads.
        initializeRootView();
        initializeButtonPanel();
        initializeFloatingOverlayLayerButtonPanel();
        // The container for layer views must be the root view's first child.
        layerContainer = (FrameLayout) rootView.getChildAt(0);
        // Clipping is off so that layers dragged into the padding or past the container edge stay
        // visible.
        layerContainer.setClipChildren(false);
        layerContainer.setClipToPadding(false);
        layerContainer.setBackgroundColor(Color.TRANSPARENT);
        // For example, a width of 1000 px and the default 0.05 give 50 px of padding on each side.
        int paddingInPx = (int) (((float) rootViewLayoutParams.width) * getLayerContainerPaddingPercentageToUse(getParentActivity()));
        log("paddingInPx : " + paddingInPx + " | total : " + rootViewLayoutParams.width + " | " + getLayerContainerPaddingPercentageToUse(getParentActivity()));
        layerContainer.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        if (savedInstanceStateConfiguration != null) {
            try {
                initializeFromSavedInstanceStateConfiguration();
            } catch (Exception e) {
                log("Error initialing editor from savedInstanceStateConfiguration " + e);
            }
        } else if (template == null) {
            // A new editor without a template gets the CUSTOM base image, if any, and then any
            // split-layout placeholder layers.
            addBaseBitmapAsLayerIfRequired();
            addLayoutTypeLayersIfRequired();
        } else {
            try {
                initializeFromTemplate();
            } catch (Exception e) {
                log("Error initialing editor from template " + e);
            }
        }
        // The saved state's or template's "backgroundColor" is set again after loading, with no
        // pattern; a new editor starts at 0.
        updateBackgroundColor(savedInstanceStateConfiguration != null ? savedInstanceStateConfiguration.optInt("backgroundColor", 0)
                : template != null ? template.getJson().optInt("backgroundColor", 0) : 0);
        // Run after the colour is set, so the hint reflects the final background colour.
        updateBackgroundTypeHint();
        isResetDefaultValueOfLayerOptionTutorialShown = false;
    }


    public static void setAnimationRepeatCountEnabled(Context context, boolean isOn) {
        CommonUtils.putBooleanPref(context, IS_ANIMATION_REPEAT_COUNT_ENABLED, isOn);
    }

    public static void setIsExportAsGifEnabled(Context context, boolean isOn) {
        CommonUtils.putBooleanPref(context, IS_EXPORT_AS_GIF_ENABLED, isOn);
    }

    public static void setIsExportAsMp4Enabled(Context context, boolean isOn) {
        CommonUtils.putBooleanPref(context, IS_EXPORT_AS_MP4_ENABLED, isOn);
    }

    public static void setIsMemeImagesDisabled(Context context, boolean isEnabled) {
        CommonUtils.putBooleanPref(context, IS_MEME_IMAGES_DISABLED_STR, isEnabled);
    }

    public static void setLastGifFrameDelay(Context context, int delayInMs) {
        CommonUtils.putIntPref(context, "NORMAL_GIF_FRAME_DELAY", delayInMs);
    }

    public static void setLayerContainerPaddingPercentageToUse(Context context, float value) {
        CommonUtils.putFloatPref(context, LAYER_CONTAINER_PADDING_PERCENTAGE_TO_USE, value);
    }

    /**
     * Saved under the key that getNormalGifFrameDelay reads; when it is unset, that getter falls
     * back to 40 ms per frame.
     */
    public static void setNormalGifFrameDelay(Context context, int delayInMs) {
        CommonUtils.putIntPref(context, "NORMAL_GIF_FRAME_DELAY", delayInMs);
    }

    /**
     * A non-zero stored value overrides the size-based ladder in getRequiredScalingFactor; storing
     * 0 restores the ladder.
     */
    public static void setRequiredScalingFactor(Context context, float scalingFactor) {
        CommonUtils.putFloatPref(context, EDITOR_CANVAS_SCALING_TO_USE, scalingFactor);
    }

    /**
     * A non-zero stored value overrides the duration bands in getScalingFactorForGifCanvas.
     */
    public static void setRequiredScalingFactorForGifCanvas(Context context, float scalingFactor) {
        CommonUtils.putFloatPref(context, EDITOR_CANVAS_SCALING_TO_USE_FOR_GIF_CANVAS, scalingFactor);
    }

    /**
     * Frames whose index is above this limit are written to disk instead of kept in memory; the
     * default 0 sends every frame to disk.
     */
    public static void setThreadIndexLimitForCachingBitmapInMemory(Context context, int limit) {
        CommonUtils.putIntPref(context, "THREAD_INDEX_LIMIT_FOR_CACHING_BITMAP_IN_MEMORY", limit);
    }

    /**
     * Blocking capture loop, run on the background thread started by ClsAnimStart. Each pass
     * sleeps, then asks the UI thread to draw the container into a new scaled bitmap and start a
     * worker that stores the frame. It returns once onAnimationEnd clears continueBitmapRecording,
     * but frames already posted can still arrive afterwards.
     */
    private void startCachingBitmapsSync() {
        log(" startCachingBitmapsSync  ");
        // Resets all per-render counters and the frame list, so a second render starts clean.
        continueBitmapRecording = true;
        isStopCachingDone = false;
        maxNumberOfThreads = 0;
        currentThreadIndex = 0;
        bitmapsForGifs = new ArrayList<>();

        layerContainer.setDrawingCacheEnabled(true);
        layerContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        layerContainer.buildDrawingCache();

        Size2 viewSize = Size2.fromView(layerContainer);
        int originalWidth = viewSize.width;
        int originalHeight = viewSize.height;
        // Scale depends on both the container size and the animation length; longer animations get
        // smaller frames.
        float scalingFactorToUse = getScalingFactorForGifCanvas(new Size2(originalWidth, originalHeight), totalAnimationDuration);
        int actualStartingWidth = (int) (((float) originalWidth) * scalingFactorToUse);
        int actualStartingHeight = (int) (((float) originalHeight) * scalingFactorToUse);
        // Odd dimensions are rounded up to even; for example, 721 px at factor 1.0 becomes a 722
        // px bitmap, with the drawn content still 721 px wide.
        int scaledWidthToUse = actualStartingWidth % 2 != 0 ? actualStartingWidth + 1 : actualStartingWidth;
        int scaledHeightToUse = actualStartingHeight % 2 != 0 ? actualStartingHeight + 1 : actualStartingHeight;
        // Read once per render, so a preference change takes effect on the next render only.
        int threadIndexLimitForCachingBitmapInMemory = getThreadIndexLimitForCachingBitmapInMemory();
        log(" startCachingBitmapsSync : " + scalingFactorToUse);
        log(" threadIndexLimitForCachingBitmapInMemory : " + threadIndexLimitForCachingBitmapInMemory);
        log(" scaledWidthToUse : " + scaledWidthToUse);
        log(" scaledHeightToUse : " + scaledHeightToUse);
        final int finalScaledWidthToUse = scaledWidthToUse;
        final int finalScaledHeightToUse = scaledHeightToUse;
        CommonUtils.getCurrentTimeMillis();
        // The interval between frame requests comes from the preset and differs between GIF and
        // MP4 rendering.
        int sleepTimeout = selectedEditorAnimationPreset.getSleepTimeout(getParentActivity(), isRendingForGif);
        // Captures one frame per timeout until the animation end clears continueBitmapRecording
        while (continueBitmapRecording) {
            try {
                // An interrupted sleep is ignored, and the loop just requests the next frame
                // early.
                Thread.sleep((long) sleepTimeout);
            } catch (InterruptedException e) {
            }
            // Counted on this thread before the UI runnable runs, so it can be ahead of
            // currentThreadIndex while draws are pending.
            maxNumberOfThreads++;
            log(" creating bitmap  : " + maxNumberOfThreads);
            // Drawing must happen on the UI thread because it touches the live view hierarchy.
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int currentThreadIndexForInnerThread;
                    final Bitmap bitmap = Bitmap.createBitmap(finalScaledWidthToUse, finalScaledHeightToUse, Bitmap.Config.ARGB_8888);
                    // Bitmap.createBitmap throws rather than returning null on failure, so a
                    // failure here propagates out of the UI runnable.
                    if (bitmap == null) {
                        log("Bitmap is null . skipping main while loop");
                        return;
                    }
                    // The frame's index is taken and published in one step on the UI thread, so
                    // indexes run 1, 2, 3 without gaps.
                    currentThreadIndexForInnerThread = currentThreadIndex + 1;
                    currentThreadIndex = currentThreadIndexForInnerThread;
                    Canvas canvas = new Canvas(bitmap);
                    // Lays the container out at its unscaled size, so the scaled canvas shows the
                    // same arrangement as the screen.
                    layerContainer.layout(0, 0, originalWidth, originalHeight);
                    canvas.scale(scalingFactorToUse, scalingFactorToUse);
                    layerContainer.draw(canvas);
                    log(" starting thread : " + currentThreadIndexForInnerThread + " / " + maxNumberOfThreads);
                    // Storing the frame, possibly compressing it to disk, runs off the UI thread
                    // so it does not block the next draw.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Frames past the in-memory limit are written to the cache folder instead
                            if (currentThreadIndexForInnerThread > threadIndexLimitForCachingBitmapInMemory) {
                                // Disk frames keep only the cache file, with a random suffix added
                                // to the index to keep names distinct; the in-memory bitmap is
                                // then recycled.
                                GifFrame savedFrame = new GifFrame(saveGifPartToTempFolder(bitmap, "editor_" + currentThreadIndexForInnerThread + "_" + CommonUtils.randomInRange(10, 50000)), CommonUtils.getCurrentTimeMillis());
                                // The list is shared with every frame thread and with the snapshot
                                // in stopCachingBitmaps, so all access locks on it.
                                synchronized (bitmapsForGifs) {
                                    bitmapsForGifs.add(savedFrame);
                                }
                                bitmap.recycle();
                            } else {
                                synchronized (bitmapsForGifs) {
                                    bitmapsForGifs.add(new GifFrame(bitmap, CommonUtils.getCurrentTimeMillis()));
                                }
                            }
                            log(" done thread using canvas draw : " + currentThreadIndexForInnerThread + " / " + maxNumberOfThreads);
                            // Only the thread holding the highest requested index, and only after
                            // recording has stopped, triggers finalisation.
                            if (currentThreadIndexForInnerThread == maxNumberOfThreads && !continueBitmapRecording) {
                                try {
                                    // Waits one base duration of the preset before finalising,
                                    // which gives earlier frame threads time to store their
                                    // frames.
                                    Thread.sleep((long) selectedEditorAnimationPreset.getBaseDuration());
                                } catch (InterruptedException e) {
                                }
                                getParentActivity().runOnUiThread(new ShowStopCachingRunnable());
                            }
                        }

                        public class ShowStopCachingRunnable implements Runnable {
                            @Override
                            public void run() {
                                stopCachingBitmaps(bitmapsForGifs);
                            }
                        }
                    }).start();
                    // Progress checkpoints: the 20th, 50th and 80th drawn frame move the dialog to
                    // 20, 50 and 65 percent.
                    if (Editor.this.currentThreadIndex == 20) {
                        getParentActivity().updateProgressDialog((String) null, (String) null, 20);
                    }
                    if (Editor.this.currentThreadIndex == 50) {
                        getParentActivity().updateProgressDialog((String) null, (String) null, 50);
                    }
                    if (Editor.this.currentThreadIndex == 80) {
                        getParentActivity().updateProgressDialog((String) null, (String) null, 65);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread from either the last frame thread or ClsBmpRecord; only the first call
     * does work. It resets the layer animations, snapshots the frames, starts the chosen encoder
     * and schedules the overlay to hide.
     */
    private void stopCachingBitmaps(ArrayList<GifFrame> frames) {
        if (isStopCachingDone) {
            log("isStopCachingDone is true. So skipping");
            return;
        }
        selectedEditorAnimationPreset.resetSelectedAnimations();
        isStopCachingDone = true;
        ArrayList<GifFrame> frameSnapshot;
        // Copies under the same lock the frame threads use, so the encoder iterates a stable list
        // even if a late frame is still being added.
        synchronized (frames) {
            frameSnapshot = new ArrayList<>(frames);
        }
        // Set by doRenderAnimation: true encodes a GIF, false an MP4.
        if (isRendingForGif) {
            stopCachingBitmaps_Gif(frameSnapshot);
        } else {
            stopCachingBitmaps_Mp4(frameSnapshot);
        }
        try {
            // The overlay hides two seconds later, whatever the encoder's progress; both the post
            // and the hide swallow exceptions.
            blockingOverlayView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        blockingOverlayView.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Encodes the frame snapshot to a GIF on a new thread, patches its repeat count, and reports
     * success or failure through parentListener from that thread.
     */
    private void stopCachingBitmaps_Gif(final ArrayList<GifFrame> frames) {
        new Thread(new Runnable() {

            public class ShowSavingGifRunnable implements Runnable {
                @Override
                public void run() {
                    Editor.this.getParentActivity().updateProgressDialog("Saving Gif File", "Almost done", 75);
                }
            }

            @Override
            public void run() {
                GifEncoder gifEncoder = new GifEncoder();
                try {
                    getParentActivity().runOnUiThread(new ShowSavingGifRunnable());
                    // The first frame fixes the GIF size; an empty snapshot throws here and is
                    // reported as a failed export.
                    frames.get(0).loadBitmap();
                    Size2 gifSize = Size2.fromBitmap(frames.get(0).bitmap);
                    File baseFile = Editor.this.saveGifToTempFolder(frames, gifSize, gifEncoder, Editor.this.selectedEditorAnimationPreset);
                    // saveGifToTempFolder returns null after any encoding exception, which becomes
                    // a failure callback.
                    if (baseFile == null) {
                        Editor.this.parentListener.onExportAsGifImageFailed("Failed to generate gif : File not generated");
                        return;
                    }
                    Editor.this.tryChangeLoopCountOfGifFile(baseFile);
                    // lastGifFrameBitmap was set by saveGifToTempFolder during the call above.
                    Editor.this.parentListener.onExportAsGifImageDone(baseFile, Editor.this.lastGifFrameBitmap, gifSize);
                } catch (Exception e) {
                    NetworkErrors.reportNonNetworkError(Editor.this.context, e, "Gif Export Failed");
                    Editor.this.parentListener.onExportAsGifImageFailed("Failed to generate gif : " + e.toString());
                } catch (Error err) {
                    // Errors such as running out of memory also dismiss the progress dialog, which
                    // the Exception branch leaves to the listener.
                    Editor.this.getParentActivity().dismissProgressDialog();
                    NetworkErrors.reportFatalError(Editor.this.context, err, "Gif Export Failed");
                    Editor.this.parentListener.onExportAsGifImageFailed("Failed to generate gif : " + err.toString());
                }
            }
        }).start();
    }

    /**
     * Encodes the frame snapshot to an MP4 on a new thread; success is reported through the
     * encoder's onFinished callback, and this thread reports no failure.
     */
    private void stopCachingBitmaps_Mp4(final ArrayList<GifFrame> frames) {
        new Thread(new Runnable() {

            public class ShowMp4SaveFinishRunnable implements Runnable {
                @Override
                public void run() {
                    Editor.this.getParentActivity().updateProgressDialog("Saving Mp4 File", "Almost done", 85);
                }
            }

            public class ShowMp4SaveStartRunnable implements Runnable {
                @Override
                public void run() {
                    Editor.this.getParentActivity().updateProgressDialog("Saving Mp4 File", "Almost done", 75);
                }
            }

            @Override
            public void run() {
                // The output goes to the external cache directory, named with the quality and the
                // current time in milliseconds.
                final File mp4VideoFile = new File(AppFileSystem.getExternalCacheFilesDir(getParentActivity()), CommonUtils.sanitizeFileName("editor_" + compressionQuality + "_") + "_" + CommonUtils.getCurrentTimeMillis() + ".mp4");
                log("Mp4 File save path : " + mp4VideoFile.getAbsolutePath());
                getParentActivity().runOnUiThread(new ShowMp4SaveStartRunnable());
                // Loads the first frame from disk if needed; its size fixes the video dimensions.
                frames.get(0).loadBitmap();
                final Size2 mp4Size = Size2.fromBitmap(frames.get(0).bitmap);
                Mp4Encoder mp4Encoder = new Mp4Encoder();
                // begin must precede addFrame, and finish must follow the last frame, for
                // onFinished to report the file.
                mp4Encoder.begin(mp4Size.width, mp4Size.height, mp4VideoFile.getAbsolutePath(), new Mp4Encoder.EncodeListener() {
                    @Override
                    public void onFinished() {
                        log("mp4 Video onFinished");
                        Editor.this.parentListener.onExportAsMp4VideoDone(mp4VideoFile, mp4Size);
                    }

                    @Override
                    public void onStarted() {
                        log("mp4 Video onStarted");
                    }
                });
                // Starts at -1 so that the first increment gives index 0, matching lastIndex =
                // size - 1.
                int counter = -1;
                Iterator<GifFrame> it = frames.iterator();
                while (it.hasNext()) {
                    GifFrame mp4Frame = it.next();
                    counter++;
                    mp4Frame.loadBitmap();
                    int lastIndex = frames.size() - 1;
                    Bitmap mp4Bitmap = mp4Frame.bitmap;
                    // Every frame but the last is added with arguments 1 and false; the last gets
                    // 50 and true.
                    if (counter != lastIndex) {
                        mp4Encoder.addFrame(mp4Bitmap, 1, false);
                    } else {
                        mp4Encoder.addFrame(mp4Bitmap, 50, true);
                    }
                }
                log("Added all frames");
                getParentActivity().runOnUiThread(new ShowMp4SaveFinishRunnable());
                // Called after the progress update is posted, so the dialog shows 85 percent
                // before encoding completes.
                mp4Encoder.finish();
            }
        }).start();
    }

    // Writes the repeat count straight into the encoded gif at a fixed byte offset
    private void tryChangeLoopCountOfGifFile(File baseFile) {
        log("baseFile ( " + selectedEditorAnimationRepeatCount + ") : " + baseFile.getName());
        // A repeat count of 0 leaves the encoder's output as written.
        if (selectedEditorAnimationRepeatCount == 0) {
            log("selectedEditorAnimationRepeatCount is already zero. No need to edit file");
            return;
        }
        try {
            // Opened read-write and overwritten in place; any exception, including a missing file,
            // is swallowed and leaves the GIF unchanged.
            RandomAccessFile accessFile = new RandomAccessFile(baseFile, "rw");
            accessFile.seek(797);
            // RandomAccessFile.write(int) stores only the low 8 bits, so counts above 255 wrap;
            // for example, 300 is written as 44.
            accessFile.write(selectedEditorAnimationRepeatCount);
            accessFile.close();
        } catch (Exception e) {
        }
    }


    /**
     * Only CUSTOM adds a layer: one ImageLayer built from the path and bitmap stored on the CUSTOM
     * constant, sized to fill the editor. Other size types add nothing.
     */
    public void addBaseBitmapAsLayerIfRequired() {
        if (editorSizeType == EditorSizeType.CUSTOM) {
            log("addBaseBitmapAsLayerIfRequired : " + editorSizeType.baseImageFilePath);
            Layer baseLayer = new ImageLayer(this, editorSizeType.baseImageFilePath, editorSizeType.baseBitmap, (Layer.SimpleLayerCallbacks) parentActivity);
            addLayer(baseLayer);
            log("Setting size of base Layer : " + getSize());
            // Sized after addLayer, so the layer's view is already in the container.
            baseLayer.updateElementViewSize(getSize());
        }
    }

    /**
     * Appends on top, since the last child draws above earlier ones.
     */
    public void addLayer(Layer layer) {
        addLayer(layer, layers.size());
    }

    /**
     * Inserts at the same index in the list and in the container, keeping the two in step. An
     * index outside 0..size makes ArrayList.add throw before any view is added.
     */
    public void addLayer(Layer layer, int index) {
        log("addLayer (" + index + ") : (" + layers.size() + ") " + (layers.size() - index));
        layers.add(index, layer);
        layerContainer.addView(layer.getRootView(), index);
    }

    /**
     * Null layout type adds nothing; otherwise the enum places its placeholder image layers.
     */
    public void addLayoutTypeLayersIfRequired() {
        if (editorLayoutType != null) {
            editorLayoutType.addLayoutTypeLayers(this);
        }
    }

    /**
     * Undoes setSelectedLayer: every layer becomes clickable and opaque again, the button panel
     * returns and the floating panel hides.
     */
    public void clearSelectedLayer() {
        Iterator<Layer> it = layers.iterator();
        while (it.hasNext()) {
            Layer currentLayer = it.next();
            if (currentLayer != null) {
                currentLayer.getRootView().setClickable(true);
                currentLayer.getRootView().setAlpha(1.0f);
            }
        }
        // Safe to call with nothing selected; only the view states above are reset.
        if (selectedLayer != null) {
            selectedLayer.setSelected(false);
            selectedLayer = null;
        }
        llButtonPanelControls.setVisibility(View.VISIBLE);
        hideFloatingOverlayLayerButtonPanel();
    }

    /**
     * Starts an animated export. It shows a blocking overlay and progress dialog, starts the
     * preset's layer animations, and runs a near-invisible alpha animation on rootView purely as a
     * timer. Its start launches the capture loop on a background thread and its end stops it.
     * shouldRenderForGif chooses the GIF or MP4 encoder used after capture.
     */
    public void doRenderAnimation(final boolean shouldRenderForGif) {
        log("doRenderAnimation starting (" + shouldRenderForGif + ") \n\n\n\n --- ");
        isRendingForGif = shouldRenderForGif;
        if (selectedEditorAnimationPreset == null) {
            selectedEditorAnimationPreset = EditorAnimationPreset.createDefault(this);
        }
        blockingOverlayView = getParentActivity().findViewById(R.id.flViewForBlockingAllTouchesInEditorAndButtonsWhenRenderingAnimations);
        // Tapping the overlay hides it, but capture carries on.
        blockingOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockingOverlayView.setVisibility(View.GONE);
            }
        });
        blockingOverlayView.setVisibility(View.VISIBLE);
        isAnimationPreviewRunning = true;
        // Until an animation index has been set at least once, the preset is switched to CUSTOM
        // ordering.
        if (!isSetAnimationIndexDoneAtLeaseOnce) {
            selectedEditorAnimationPreset.setOrderType(EditorAnimationPreset.EditorAnimationOrderType.CUSTOM);
        }
        final BaseActivity baseActivity = getParentActivity();
        selectedEditorAnimationPreset.beginLayerAnimations(false);
        totalAnimationDuration = selectedEditorAnimationPreset.getTotalDuration();
        // A zero total would give a zero-length timer and no frames, so 3000 ms is used instead.
        if (totalAnimationDuration == 0) {
            log("totalAnimationDuration is 0  || Need to use a temp holder ");
            totalAnimationDuration = 3000;
        }
        // Total seconds are truncated before doubling: 3500 ms gives 3 * 2 + 10 = 16 seconds,
        // while 30000 ms gives 70, which is shown as up to 1 minute.
        int maxSeconds = (int) (((totalAnimationDuration / 1000) * 2) + 10);
        baseActivity.showProgressDialog("Rendering Animation", maxSeconds > 60 ? "It may take up to 1 minute. Please do not press back/home button" : "It may take up to " + maxSeconds + " seconds. Please do not press back/home button");
        log("totalAnimationDuration : " + totalAnimationDuration);
        log("maxSeconds : " + maxSeconds);
        // Animating alpha from 0.999 to 1.0 changes nothing visible but lasts
        // totalAnimationDuration, which drives the start and end callbacks.
        rootView.setAlpha(0.999f);
        rootView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1.0f).translationX(0.0f).setDuration(totalAnimationDuration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The capture loop sleeps and blocks, so it gets its own thread instead of the UI
                // thread.
                new Thread(new ClsAnimStart()).start();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                log("onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Stops the capture loop; frames already requested still finish.
                continueBitmapRecording = false;
                // After one loop duration of the preset, finalisation is forced unless the last
                // frame thread already did it.
                new Handler().postDelayed(new ClsBmpRecord(), selectedEditorAnimationPreset.getLoopDuration());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                log("onAnimationCancel");
            }

            // Runs the blocking capture loop on the thread created in onAnimationStart.
            public class ClsAnimStart implements Runnable {
                @Override
                public void run() {
                    startCachingBitmapsSync();
                }
            }

            // Fallback finaliser posted after the animation ends; the isStopCachingDone check here
            // and in stopCachingBitmaps prevents a second encode.
            public class ClsBmpRecord implements Runnable {
                @Override
                public void run() {
                    if (!isStopCachingDone) {
                        stopCachingBitmaps(bitmapsForGifs);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the clip art from its template JSON with no parent, gives it a new id, then
     * replaces its bitmap with a mutable copy, so edits to either layer's bitmap do not affect the
     * other.
     */
    public ClipArtLayer duplicateLayer(ClipArtLayer baseLayer) throws JSONException {
        ClipArtLayer newLayer = new ClipArtLayer(this, null, baseLayer.toTemplateJsonObject(), (Layer.SimpleLayerCallbacks) parentActivity);
        newLayer.generateNewId();
        newLayer.bitmap = baseLayer.bitmap.copy(baseLayer.bitmap.getConfig(), true);
        newLayer.getElementView().setImageBitmap(newLayer.bitmap);
        return newLayer;
    }

    /**
     * The mutable bitmap copy goes into the constructor, and the view is then pointed at it
     * explicitly.
     */
    public ImageLayer duplicateLayer(ImageLayer baseLayer) throws JSONException {
        ImageLayer newLayer = new ImageLayer(this, null, baseLayer.toTemplateJsonObject(), baseLayer.bitmap.copy(baseLayer.bitmap.getConfig(), true), (Layer.SimpleLayerCallbacks) parentActivity);
        newLayer.generateNewId();
        newLayer.getElementView().setImageBitmap(newLayer.bitmap);
        return newLayer;
    }

    /**
     * Returned as ImageLayer, although the object built is a TaggedImageLayer with its own bitmap
     * copy and a new id.
     */
    public ImageLayer duplicateLayer(TaggedImageLayer baseLayer) throws JSONException {
        TaggedImageLayer newLayer = new TaggedImageLayer(this, null, baseLayer.toTemplateJsonObject(), baseLayer.bitmap.copy(baseLayer.bitmap.getConfig(), true), (Layer.SimpleLayerCallbacks) parentActivity);
        newLayer.generateNewId();
        newLayer.getElementView().setImageBitmap(newLayer.bitmap);
        return newLayer;
    }

    /**
     * Type dispatcher used for any layer. CharacterLayer is tested before TextLayer and
     * TaggedImageLayer before ImageLayer, because each is assignable to the broader type and would
     * otherwise be duplicated as it. Background frames and unknown types return null; a JSON
     * failure also returns null.
     */
    public Layer duplicateLayer(Layer baseLayer) {
        try {
            Layer newLayer = null;
            if (baseLayer instanceof BackgroundFrameLayer) {
                // background frames are not duplicated
            } else if (baseLayer instanceof CharacterLayer) {
                newLayer = duplicateLayer((CharacterLayer) baseLayer);
            } else if (baseLayer instanceof TextLayer) {
                newLayer = duplicateLayer((TextLayer) baseLayer);
            } else if (baseLayer instanceof TaggedImageLayer) {
                newLayer = duplicateLayer((TaggedImageLayer) baseLayer);

            } else if (baseLayer instanceof ClipArtLayer) {
                newLayer = duplicateLayer((ClipArtLayer) baseLayer);
            } else if (baseLayer instanceof ImageLayer) {
                newLayer = duplicateLayer((ImageLayer) baseLayer);
            }
            if (newLayer == null) {
                return newLayer;
            }
            // The copy is offset 50 px up and left so it does not sit exactly on the original.
            Point basePosition = newLayer.getPosition();
            int x1 = basePosition.x;
            int y = basePosition.y;
            // Only a positive coordinate moves, and it clamps at 0: (30, 200) becomes (0, 150),
            // while (0, 0) and negative values stay put.
            if (x1 > 0) {
                int i;
                x1 -= 50;
                if (x1 < 0) {
                    i = 0;
                } else {
                    i = x1;
                }
                x1 = i;
            }
            if (y > 0) {
                int i2;
                y -= 50;
                if (y < 0) {
                    i2 = 0;
                } else {
                    i2 = y;
                }
                y = i2;
            }
            newLayer.setPosition(new Point(x1, y));
            return newLayer;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Copies only through template JSON, so the new layer shares no bitmap with the original.
     */
    public TextLayer duplicateLayer(CharacterLayer baseLayer) throws JSONException {
        CharacterLayer newLayer = new CharacterLayer(this, null, baseLayer.toTemplateJsonObject(), (Layer.SimpleLayerCallbacks) parentActivity);
        newLayer.generateNewId();
        return newLayer;
    }

    /**
     * Same JSON round trip as for characters, with a fresh id.
     */
    public TextLayer duplicateLayer(TextLayer baseLayer) throws JSONException {
        TextLayer newLayer = new TextLayer(this, null, baseLayer.toTemplateJsonObject(), (Layer.SimpleLayerCallbacks) parentActivity);
        newLayer.generateNewId();
        return newLayer;
    }

    /**
     * Full-resolution render of the container. On any Exception or Error it requests garbage
     * collection and retries through the drawing cache, whose failure is not caught.
     */
    public Bitmap exportAsBitmap() {
        try {
            // ARGB_8888 costs 4 bytes per pixel, so a 1080 x 1080 container needs 4,665,600 bytes.
            Bitmap cachedBitmap = Bitmap.createBitmap(layerContainer.getWidth(), layerContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(cachedBitmap);
            layerContainer.layout(0, 0, layerContainer.getWidth(), layerContainer.getHeight());
            layerContainer.draw(cacheCanvas);
            return cachedBitmap;
        } catch (Exception ex) {
            CommonUtils.runGarbageCollection();
            return exportAsBitmapUsingDrawingCache();
        } catch (Error err) {
            CommonUtils.runGarbageCollection();
            return exportAsBitmapUsingDrawingCache();
        }
    }

    /**
     * Scaled render: a factor of 0.5 on a 1000 x 800 container gives a 500 x 400 bitmap. A factor
     * that rounds either side down to 0 makes createBitmap throw.
     */
    public Bitmap exportAsBitmapForTemporaryUse(float requiredFactor) {
        int originalWidth = layerContainer.getWidth();
        int originalHeight = layerContainer.getHeight();
        Bitmap cachedBitmap = Bitmap.createBitmap((int) (((float) originalWidth) * requiredFactor), (int) (((float) originalHeight) * requiredFactor), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cachedBitmap);
        layerContainer.layout(0, 0, originalWidth, originalHeight);
        cacheCanvas.scale(requiredFactor, requiredFactor);
        layerContainer.draw(cacheCanvas);
        return cachedBitmap;
    }

    /**
     * Renders a thumbnail and hands it to the listener on the calling thread. An empty editor
     * reports a loading error instead of an empty image.
     */
    public void exportAsBitmapWithScale(FileIconLoader.FileIconLoadingListener iconLoadingListener) {
        if (layers.size() == 0) {
            iconLoadingListener.onFileIconLoadingError();
            return;
        }
        Bitmap  newBitmap=null;
        try {
            int originalWidth = layerContainer.getWidth();
            int originalHeight = layerContainer.getHeight();

            // The factor comes from FileIconLoader, with the container's own size passed as the
            // target.
            float scalingFactor = (float) FileIconLoader.getScaleFactor(originalWidth, originalHeight, new Size2(originalWidth, originalHeight));
            float scaledWidth = ((float) originalWidth) * scalingFactor;
            float scaledHeight = ((float) originalHeight) * scalingFactor;
            newBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(newBitmap);
            layerContainer.layout(0, 0, originalWidth, originalHeight);
            cacheCanvas.scale(scalingFactor, scalingFactor);
            layerContainer.draw(cacheCanvas);
            log(" ~~~~~~~~~~\n - scalingFactor : " + scalingFactor);

            log("original Size : " + originalWidth + ", " + originalHeight);
            log("scaled Size : " + scaledWidth + ", " + scaledHeight);
            log(" ~~~~~~~~~~\n\n exportWithScale - done : ");

        } catch (Error ex) {
            log("using backup exportAsBitmap due to Error : " + ex);
            newBitmap = null;
        } catch (Exception e) {
            log("using backup exportAsBitmap due to Exception : " + e);
            newBitmap = null;
        }
        // Any Exception or Error above falls back to a full-size exportAsBitmap before the
        // thumbnail scaling.
        if(newBitmap==null)
            newBitmap = exportAsBitmap();
        Bitmap newSizedBitmap = FileIconLoader.scaleToThumbnail(newBitmap);
        log("export and resize : " + Size2.fromBitmap(newBitmap) + " to " + Size2.fromBitmap(newSizedBitmap));
        iconLoadingListener.onFileIconLoadingComplete(newSizedBitmap);
    }

    /**
     * Returns a new list, so sorting leaves the drawing order in layers untouched. Layers are in
     * ascending animation index, and Collections.sort is stable, so equal indexes keep their
     * drawing order.
     */
    public ArrayList<Layer> getAnimatableLayers() {
        ArrayList<Layer> sorted = new ArrayList<>();
        Iterator<Layer> it = layers.iterator();
        while (it.hasNext()) {
            sorted.add(it.next());
        }
        Collections.sort(sorted, new Comparator<Layer>() {
            @Override
            public int compare(Layer lhs, Layer rhs) {
                return lhs.getAnimationIndex() - rhs.getAnimationIndex();
            }
        });
        return sorted;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The folder depends on the current isWorkInProgress and sessionId: session 123 maps to the
     * draft folder's subfolder "123" while in progress, and otherwise to the works folder's.
     */
    public File getDraftDirectory() {
        return isWorkInProgress ? new File(AppFileSystem.getDraftWorksDir(), new StringBuilder().append(sessionId).append("").toString()) : new File(AppFileSystem.getMyWorksDir(), new StringBuilder().append(sessionId).append("").toString());
    }

    /**
     * Unlike getDraftDirectory, this picks the folder from isFromDraftTemplate and uses the given
     * id.
     */
    public File getDraftDirectoryFor(long id) {
        return isFromDraftTemplate ? new File(AppFileSystem.getDraftWorksDir(), id + "") : new File(AppFileSystem.getMyWorksDir(), id + "");
    }

    /**
     * Returns -1 when the layer is not in the editor.
     */
    public int getIndexOfLayer(Layer baseLayer) {
        return layers.indexOf(baseLayer);
    }

    /**
     * Linear scan returning the first match by id, or null.
     */
    public Layer getLayerById(int layerId) {
        Iterator<Layer> it = layers.iterator();
        while (it.hasNext()) {
            Layer cLayer = it.next();
            if (cLayer.getId() == layerId) {
                return cLayer;
            }
        }
        return null;
    }

    /**
     * Only the left value is read, since initialize pads all four sides equally.
     */
    public int getLayerContainerPaddingInPx() {
        return layerContainer.getPaddingLeft();
    }

    /**
     * Returns the live list; adding or removing through it bypasses the container views that
     * addLayer and removeLayer keep in step.
     */
    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public Size2 getMaxSize() {
        return maxSize;
    }

    /**
     * Per-frame delay in milliseconds used for every GIF frame except the held final ones; the
     * default is 40.
     */
    public int getNormalGifFrameDelay() {
        return CommonUtils.getIntPref(getParentActivity(), "NORMAL_GIF_FRAME_DELAY", 40);
    }

    public BaseActivity getParentActivity() {
        return parentActivity;
    }

    public int getParentStickerPackId() {
        return parentStickerPackId;
    }

    public long getStickerItemIdToEdit()
    {
        return stickerItemIdToEdit;
    }

    /**
     * A non-zero preference wins. Otherwise larger canvases get smaller factors: 1200 x 900
     * exceeds 1000 and gives 2.0, 700 x 500 exceeds 550 and gives 2.5, and 500 x 500 gives 3.0.
     * Either side alone can move the size into a band.
     */
    public float getRequiredScalingFactor(Size2 originalSize) {
        float scalingFactorToUse;
        float scalingFactorFromCloud = CommonUtils.getFloatPref(context, EDITOR_CANVAS_SCALING_TO_USE, 0.0f);
        if (scalingFactorFromCloud != 0.0f) {
            return scalingFactorFromCloud;
        }
        if (originalSize.width > 1800 || originalSize.height > 1800) {
            scalingFactorToUse = 1.25f;
        } else if (originalSize.width > 1500 || originalSize.height > 1500) {
            scalingFactorToUse = 1.5f;
        } else if (originalSize.width > 1000 || originalSize.height > 1000) {
            scalingFactorToUse = 2.0f;
        } else if (originalSize.width > 800 || originalSize.height > 800) {
            scalingFactorToUse = 2.25f;
        } else if (originalSize.width > 550 || originalSize.height > 550) {
            scalingFactorToUse = 2.5f;
        } else {
            scalingFactorToUse = 3.0f;
        }
        log("Using Scaling Factor : " + scalingFactorToUse + " for - " + originalSize + " to reach : " + Size2.scale(originalSize, scalingFactorToUse));
        return scalingFactorToUse;
    }

    /**
     * A non-zero preference wins. Otherwise the animation length picks a cap: under 5000 ms caps
     * at 1400 px, over 15000 ms at 900 px, and anything from 5000 to 15000 inclusive at 1000 px. A
     * canvas within its cap gets 1.0, so it is never enlarged; a larger one is fitted into a
     * square of the cap by FileIconLoader.
     */
    public float getScalingFactorForGifCanvas(Size2 originalSize, long duration) {
        float scalingFactorToUse;
        float scalingFactorFromCloud = CommonUtils.getFloatPref(context, EDITOR_CANVAS_SCALING_TO_USE_FOR_GIF_CANVAS, 0.0f);
        if (scalingFactorFromCloud != 0.0f) {
            return scalingFactorFromCloud;
        }
        double computeScaleFactor;
        if (duration < 5000) {
            if (originalSize.width > 1400 || originalSize.height > 1400) {
                computeScaleFactor = (double) FileIconLoader.getScaleFactor(originalSize.getWidth(), originalSize.getHeight(), new Size2(1400, 1400));
            } else {
                computeScaleFactor = 1.0d;
            }
            scalingFactorToUse = (float) computeScaleFactor;
        } else if (duration > 15000) {
            if (originalSize.width > 900 || originalSize.height > 900) {
                computeScaleFactor = (double) FileIconLoader.getScaleFactor(originalSize.getWidth(), originalSize.getHeight(), new Size2(900, 900));
            } else {
                computeScaleFactor = 1.0d;
            }
            scalingFactorToUse = (float) computeScaleFactor;
        } else {
            if (originalSize.width > 1000 || originalSize.height > 1000) {
                computeScaleFactor = (double) FileIconLoader.getScaleFactor(originalSize.getWidth(), originalSize.getHeight(), new Size2(1000, 1000));
            } else {
                computeScaleFactor = 1.0d;
            }
            scalingFactorToUse = (float) computeScaleFactor;
        }
        log("Using Scaling Factor : " + scalingFactorToUse + " for - " + originalSize + " to reach : " + Size2.scale(originalSize, scalingFactorToUse));
        return scalingFactorToUse;
    }

    public int getSelectedEditorAnimationLastFrameDelay() {
        return selectedEditorAnimationLastFrameDelay;
    }

    public Layer getSelectedLayer() {
        return selectedLayer;
    }

    public Size2 getSize() {
        return size;
    }

    /**
     * Returns the stored limit, or 0 when none is set; both paths give the stored value.
     */
    public int getThreadIndexLimitForCachingBitmapInMemory() {
        int bitmapCachinglimitFromCloud = CommonUtils.getIntPref(getParentActivity(), "THREAD_INDEX_LIMIT_FOR_CACHING_BITMAP_IN_MEMORY", 0);
        if (bitmapCachinglimitFromCloud != 0) {
            return bitmapCachinglimitFromCloud;
        }
        return 0;
    }

    /**
     * Returns true when the press is consumed: by deselecting a layer, or because the animation
     * preview is blocking touches.
     */
    public boolean handleBackPressed() {
        if (getSelectedLayer() != null) {
            clearSelectedLayer();
            return true;
        } else if (!isTouchBlockedForAnimationPreview()) {
            return false;
        } else {
            log("isTouchBlockedForAnimationPreview is true");
            return true;
        }
    }

    /**
     * Forwards a floating-panel button to the selected layer; with no selection the click is
     * ignored.
     */
    public void handleFloatingOverlayLayerButtonPanelButtonClick(View clickedView) {
        if (selectedLayer != null) {
            selectedLayer.handleFloatingOverlayLayerButtonPanelButtonClick(clickedView);
        }
    }

    /**
     * Only saved state that carried a draft or exported-image flag sets a positive id.
     */
    public boolean hasBaseDraftTemplate() {
        return baseDraftTemplateId > 0;
    }

    public void hideFloatingOverlayLayerButtonPanel() {
        floatingOverlayLayerButtonPanel.setVisibility(View.GONE);
    }

    /**
     * Builds the bottom row, in order: add-layer buttons, the common-options hook and the export
     * button. Overrides must call super, which creates the row every other hook adds to.
     */
    @CallSuper
    public void initializeButtonPanel() {
        llButtonPanelControls = new LinearLayout(parentActivity);
        // -2 is WRAP_CONTENT, so the row sizes to its buttons and is centred in the panel.
        llButtonPanelControls.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        initializeButtonPanelControls_AddLayerButtons();
        initializeButtonPanelControls_CommonOptionsButton();
        initializeButtonPanelControls_ExportButton();
        buttonPanel.addView(llButtonPanelControls);
        llButtonPanelControls.setVisibility(View.VISIBLE);
    }

    @CallSuper
    public void initializeButtonPanelControls_AddLayerButton_ClipArt() {
        View buttonView = LayoutInflater.from(context).inflate(R.layout.iphone_stk_home_bottom_button_sticker1, null);
        llButtonPanelControls.addView(buttonView);
        buttonView.setOnClickListener(new ClsAddLayerClickClipart());
    }

    @CallSuper
    public void initializeButtonPanelControls_AddLayerButton_Emoticon() {
        View buttonView = LayoutInflater.from(context).inflate(R.layout.iphone_stk_home_bottom_button_sticker, null);
        llButtonPanelControls.addView(buttonView);
        buttonView.setOnClickListener(new ClsAddLayerClickCharacter());
    }

    @CallSuper
    public void initializeButtonPanelControls_AddLayerButton_Image() {
        View buttonView = LayoutInflater.from(context).inflate(R.layout.iphone_stk_home_bottom_button_image, null);
        llButtonPanelControls.addView(buttonView);
        buttonView.setOnClickListener(new ClsAddLayerClickImage());
    }

    @CallSuper
    public void initializeButtonPanelControls_AddLayerButton_Text() {
        View buttonView = LayoutInflater.from(context).inflate(R.layout.iphone_stk_home_bottom_button_text, null);
        llButtonPanelControls.addView(buttonView);
        buttonView.setOnClickListener(new ClsAddLayerButtonClick());
    }

    /**
     * Button order is text, image, emoticon, clip art; each button only notifies parentListener.
     */
    public void initializeButtonPanelControls_AddLayerButtons() {
        initializeButtonPanelControls_AddLayerButton_Text();
        initializeButtonPanelControls_AddLayerButton_Image();
        initializeButtonPanelControls_AddLayerButton_Emoticon();
        initializeButtonPanelControls_AddLayerButton_ClipArt();
    }

    /**
     * Empty hook for subclasses; it runs between the add-layer buttons and the export button.
     */
    @CallSuper
    public void initializeButtonPanelControls_CommonOptionsButton() {
    }

    /**
     * Export only confirms first; the actual export is left to parentListener after SAVE.
     */
    @CallSuper
    public void initializeButtonPanelControls_ExportButton() {
        llButtonPanelExportButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_home_bottom_button_save, null);
        llButtonPanelControls.addView(llButtonPanelExportButton);
        llButtonPanelExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmExportDialog();
            }
        });
    }

    /**
     * Wires the floating panel: close button, one shared click listener for every tagged option,
     * and a drag handle on the header. The panel root must be a LinearLayout at child 0.
     */
    public void initializeFloatingOverlayLayerButtonPanel() {
        floatingOverlayLayerButtonPanel.findViewById(R.id.imgCloseFloatingOverlayLayerButtonPanel).setOnClickListener(new ClsHideFloatingOverlay());
        ClsFloatingOverlay onClickListener = new ClsFloatingOverlay();
        LinearLayout floatingOverlayLayerButtonPanelRoot = (LinearLayout) floatingOverlayLayerButtonPanel.getChildAt(0);
        // Untagged children get no click handler, and
        // updateFloatingOverlayButtonPanelBasedOnSelectedLayer also leaves them visible whatever
        // the selection.
        for (int i = 0; i < floatingOverlayLayerButtonPanelRoot.getChildCount(); i++) {
            if (floatingOverlayLayerButtonPanelRoot.getChildAt(i).getTag() != null) {
                floatingOverlayLayerButtonPanelRoot.getChildAt(i).setOnClickListener(onClickListener);
            }
        }
        floatingOverlayLayerButtonPanel.findViewById(R.id.tvFloatingOverlayLayerButtonPanelHeader).setOnTouchListener(new ClsFloatingOverlayTouch());
    }

    /**
     * Rebuilds the editor from the JSON written by toJsonObject or toDraftJsonObject. It rescales
     * the saved size to this screen, recreates layers by class name, then restores animation
     * settings. Any missing required key throws JSONException, which initialize logs.
     */
    public void initializeFromSavedInstanceStateConfiguration() throws JSONException {
        // The draft flag is checked first; when both flags are true, only the draft one takes
        // effect.
        if (savedInstanceStateConfiguration.optBoolean("isFromDraftTemplate", false)) {
            baseDraftTemplateId = savedInstanceStateConfiguration.getLong("sessionId");
            isFromDraftTemplate = true;
            isFromExporedEditorImageTemplate = false;
        } else if (savedInstanceStateConfiguration.optBoolean("isFromExportedEditorImageTemplate", false)) {
            baseDraftTemplateId = savedInstanceStateConfiguration.getLong("sessionId");
            isFromExporedEditorImageTemplate = true;
            isFromDraftTemplate = false;
        }
        // Sets the shared scaling ratios from the saved size before any layer is built; layers
        // restored below are then built while those ratios apply.
        DraftTemplateHelper.doInit(this, Size2.fromJson(savedInstanceStateConfiguration.getJSONObject("size")));
        // For example, a saved 1000 x 2000 canvas on a 1080 x 1620 max size uses the smaller ratio
        // 0.81 and becomes 810 x 1620.
        Size2 rootViewSize = DraftTemplateHelper.convertSizeUsingRatio(Size2.fromJson(savedInstanceStateConfiguration.getJSONObject("size")));
        updateRootViewSize(rootViewSize);
        try {
            updateBackgroundTypeHint();
        } catch (Exception e) {
        }
        JSONArray layerConfigurations = savedInstanceStateConfiguration.getJSONArray("layers");
        Layer.SimpleLayerCallbacks layerCallbacks = (Layer.SimpleLayerCallbacks) parentActivity;
        for (int i = 0; i < layerConfigurations.length(); i++) {
            Layer newLayer = null;
            JSONObject layerConfiguration = layerConfigurations.getJSONObject(i);
            log("layerConfiguration : " + layerConfiguration);
            // Entries without a className, or with an unlisted one, are skipped without error.
            if (layerConfiguration.has("className")) {
                String className = layerConfiguration.getString("className");
                switch (className) {
                    case "ClipArtLayer":
                        newLayer = new ClipArtLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    case "CharacterLayer":
                        newLayer = new CharacterLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    case "BackgroundFrameLayer":
                        newLayer = new BackgroundFrameLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    case "ImageLayer":
                        newLayer = new ImageLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    case "TextLayer":
                        newLayer = new TextLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    case "TaggedImageLayer":
                        newLayer = new TaggedImageLayer(this, null, layerConfiguration, layerCallbacks);
                        break;
                    default:
                        break;
                }
                log("Added layer " + newLayer);
                if (newLayer != null) {
                    addLayer(newLayer);
                }
            }
        }
        // Presets other than CustomEditorAnimationPreset recompute layer animation indexes from
        // the layers just added, so this must follow the layer loop.
        if (savedInstanceStateConfiguration.has("selectedEditorAnimationPreset")) {
            selectedEditorAnimationPreset = EditorAnimationPreset.fromJson(this, savedInstanceStateConfiguration.getJSONObject("selectedEditorAnimationPreset"));
            if (!(selectedEditorAnimationPreset instanceof CustomEditorAnimationPreset)) {
                selectedEditorAnimationPreset.updateLayerIndexes();
            }
        }
        // Missing delay or repeat keys keep the field defaults of 2000 ms and 0.
        if (savedInstanceStateConfiguration.has("selectedEditorAnimationLastFrameDelay")) {
            setSelectedEditorAnimationLastFrameDelay(savedInstanceStateConfiguration.optInt("selectedEditorAnimationLastFrameDelay", 2000));
        }
        if (savedInstanceStateConfiguration.has("selectedEditorAnimationRepeatCount")) {
            setSelectedEditorAnimationRepeatCount(savedInstanceStateConfiguration.optInt("selectedEditorAnimationRepeatCount", 0));
        }
    }

    /**
     * Loads from the EditorTemplate: it attaches the editor, sizes the root view, adds every
     * non-null layer in template order, then applies any animation settings.
     */
    public void initializeFromTemplate() throws JSONException {
        // The template gets the editor before building layers, since getLayer constructs layers
        // against it.
        template.attachEditor(this);
        log("initializeFromTemplate : " + template.getJson());
        // The template's size is applied directly, with no ratio conversion.
        updateRootViewSize(template.getSize());
        try {
            updateBackgroundTypeHint();
        } catch (Exception e) {
        }
        for (int i = 0; i < template.getLayerCount(); i++) {
            Layer newLayer = template.getLayer(i, (Layer.SimpleLayerCallbacks) parentActivity);
            if (newLayer != null) {
                addLayer(newLayer);
            }
        }
        // As with saved state, non-custom presets recompute layer indexes after all layers exist.
        if (template.hasAnimationPreset()) {
            selectedEditorAnimationPreset = EditorAnimationPreset.fromJson(this, template.getAnimationPreset());
            if (!(selectedEditorAnimationPreset instanceof CustomEditorAnimationPreset)) {
                selectedEditorAnimationPreset.updateLayerIndexes();
            }
        }
        if (template.hasAnimationLastFrameDelay()) {
            setSelectedEditorAnimationLastFrameDelay(template.getAnimationLastFrameDelay());
        }
        if (template.hasAnimationRepeatCount()) {
            setSelectedEditorAnimationRepeatCount(template.getAnimationRepeatCount());
        }
    }

    /**
     * Sizes the root view from a layout preset if one is given, otherwise from the size type, and
     * makes a touch-up on it clear the selection. Overrides must call super, since initialize
     * relies on rootViewLayoutParams being set here.
     */
    @CallSuper
    public void initializeRootView() {
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);
        rootViewLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // A layout preset takes over sizing completely, and the size type is then ignored here.
        if (editorLayoutPreset != null) {
            editorLayoutPreset.initEditor(this);
        } else {
            if (editorSizeType == EditorSizeType.LANDSCAPE) {
                setSelectedAspectRatio("4:3");
            } else if (editorSizeType == EditorSizeType.CUSTOM) {
                // CUSTOM fits the base bitmap into the root view's current size.
                size = FileIconLoader.scaledSizeForBitmap(editorSizeType.baseBitmap, new Size2(rootView.getWidth(), rootView.getHeight()));
                // 17 is CENTER and 49 is TOP with CENTER_HORIZONTAL: with a max height of 1600, a
                // height of 1200 (under 1250) is centred, while 1300 is pinned to the top.
                if (size.getHeight() < getMaxSize().getHeight() - 350) {
                    rootViewLayoutParams.gravity = 17;
                } else {
                    rootViewLayoutParams.gravity = 49;
                }
                rootViewLayoutParams.width = size.width;
                rootViewLayoutParams.height = size.height;
                rootView.setLayoutParams(rootViewLayoutParams);
            } else if (editorSizeType == EditorSizeType.PORTRAIT) {
                // PORTRAIT keeps the root view's current width and height and only applies them
                // through updateRootViewSize.
                updateRootViewSize(new Size2(rootView.getWidth(), rootView.getHeight()));
            }
        }
        // A touch-up on the root view deselects, which is how tapping outside a layer clears the
        // selection.
        rootView.setOnMotionEventUpListener(new ClsClearSelectedLayer());
    }

    /**
     * Blocking counts as active whenever the view exists and is visible or invisible; only GONE
     * releases it.
     */
    public boolean isTouchBlockedForAnimationPreview() {
        return touchBlockingView != null && touchBlockingView.getVisibility() != View.GONE;
    }

    /**
     * Tagged with the runtime class name, so subclasses log under their own names.
     */
    public void log(String string) {
        CommonUtils.logEvent(getClass().getSimpleName(), string);
    }

    public void logError(String string) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), string);
    }

    public void logWarning(String string) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), string);
    }

    /**
     * Stores template JSON under "editorConfiguration"; if serialising fails, nothing is stored.
     */
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("editorConfiguration", toJsonObject().toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Removes both list entry and view; the selection is not cleared, even when this layer is
     * selected.
     */
    public void removeLayer(Layer layer) {
        layers.remove(layer);
        layerContainer.removeView(layer.getRootView());
    }

    /**
     * Writes an editable copy under the exported image's id. Its folder follows getDraftDirectory,
     * so isWorkInProgress picks draft or works. It writes uniqueId.dat holding the image base
     * name, then config.dat holding the encoded draft JSON. Returns the result of writing
     * config.dat, or false on any exception.
     */
    public boolean saveAsEditableExportedEditorImage(ExportedEditorImage exportedImage) throws Exception {
        log("saveAsEditableExportedEditorImage : " + isSavingDraftInProgress);
        try {
            isSavingDraftInProgress = true;
            // Adopts the image id as the session before the directory is resolved, so the id names
            // the folder.
            sessionId = exportedImage.getImageId();
            File destinationDirectory = getDraftDirectory();
            // An existing folder is passed to deleteRecursively; a missing one is created.
            if (destinationDirectory.exists()) {
                AppFileSystem.deleteRecursively(destinationDirectory, false);
            } else {
                destinationDirectory.mkdirs();
            }
            JSONObject configuration = toDraftJsonObject();
            log("saveAsEditableExportedEditorImage config : " + configuration.toString(2));
            File configurationFile = new File(destinationDirectory, "config.dat");
            // The configuration is stored encoded through Transliterator, not as plain JSON.
            String configurationContent = Transliterator.encode(configuration.toString());
            // The progress flag is cleared before the writes, so it only covers building the JSON.
            isSavingDraftInProgress = false;
            CommonUtils.writeStringToFile(new File(destinationDirectory, "uniqueId.dat").getAbsolutePath(), exportedImage.getFileBaseName());
            return CommonUtils.writeStringToFile(configurationFile.getAbsolutePath(), configurationContent);
        } catch (Exception e) {
            isSavingDraftInProgress = false;
            return false;
        }
    }

    /**
     * Saves one captured frame to the external cache, named from the given name plus the current
     * time. It returns null if the stream cannot be opened or written.
     */
    public File saveGifPartToTempFolder(Bitmap bitmap, String uniqueName) {
        File baseFile = new File(AppFileSystem.getExternalCacheFilesDir(getParentActivity()), CommonUtils.sanitizeFileName(uniqueName) + "_" + CommonUtils.getCurrentTimeMillis() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(baseFile.getAbsolutePath())) {
            log("Saving bitmap to temp cache : " + baseFile.getName());
            // Compressed as PNG, which is lossless, with compressionQuality passed along.
            bitmap.compress(Bitmap.CompressFormat.PNG, compressionQuality, outputStream);
            return baseFile;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Encodes the frames at a fixed per-frame delay, then holds the last frame by repeating it.
     * Every bitmap except the last is recycled once encoded. Returns the GIF, or null after
     * reporting any exception.
     */
    public File saveGifToTempFolder(ArrayList<GifFrame> bitmaps, Size2 gifSize, GifEncoder gifEncoder, EditorAnimationPreset animationPreset) {
        try {
            File baseFile = new File(AppFileSystem.getExternalCacheFilesDir(getParentActivity()), CommonUtils.sanitizeFileName("editor_" + compressionQuality + "_") + "_" + CommonUtils.getCurrentTimeMillis() + ".gif");
            log("Gif File save path : " + baseFile.getAbsolutePath());
            gifEncoder.init(gifSize.getWidth(), gifSize.getHeight(), baseFile.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
            // Read once, so all frames use the same delay.
            int normalFrameDelayToUse = getNormalGifFrameDelay();
            int counter = 0;
            for (GifFrame gifFrame : bitmaps) {
                if (gifFrame != null) {
                    gifFrame.loadBitmap();
                    if (gifFrame.bitmap != null) {
                        gifEncoder.encodeFrame(gifFrame.bitmap, normalFrameDelayToUse);
                        // Progress checkpoints: with 30 frames, counter 15 shows 85 percent and
                        // counter 20 (30 / 1.5) shows 95; with 10 frames, 10 / 1.5 is not a whole
                        // number, so only 85 appears.
                        if (counter == bitmaps.size() / 2) {
                            getParentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getParentActivity().updateProgressDialog("Saving Gif File", "Almost done", 85);
                                }
                            });
                        } else if (((double) counter) == ((double) bitmaps.size()) / 1.5d) {
                            getParentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getParentActivity().updateProgressDialog("Saving Gif File", "Almost done", 95);
                                }
                            });
                        }
                        counter++;
                        // the last frame is kept for the repeated tail frames below
                        if (counter != bitmaps.size()) {
                            gifFrame.bitmap.recycle();
                        }
                        continue;
                    }
                }
                counter++;
            }
            // The hold is split into 400 ms frames using integer division: 2000 ms gives 5
            // repeats, 1000 ms gives 2 (800 ms), and under 400 ms gives none.
            int numberOfLastLoops = getSelectedEditorAnimationLastFrameDelay() / 400;
            for (int i = 0; i < numberOfLastLoops; i++) {
                log("Encoding last frame : " + i);
                // Relies on the last frame's bitmap not having been recycled in the loop above.
                gifEncoder.encodeFrame(bitmaps.get(bitmaps.size() - 1).bitmap, 400);
            }
            // Kept for onExportAsGifImageDone, so this bitmap stays owned by the caller of the
            // export.
            lastGifFrameBitmap = bitmaps.get(bitmaps.size() - 1).bitmap;
            gifEncoder.close();
            log("created gif : " + baseFile.getAbsolutePath());
            return baseFile;
        } catch (Exception e) {
            NetworkErrors.reportNonNetworkError(context, e, "Gif Export Failed During Encode");
            return null;
        }
    }

    /**
     * Stores the ratio string, then sizes the root view to a square whose side is the shorter side
     * of the max size: 1080 x 1600 gives 1080 x 1080.
     */
    public void setSelectedAspectRatio(String aspect) {
        log("setSelectedAspectRatio : " + aspect);
        selectedAspectRatio = aspect;
        Size2 maxSize = getMaxSize();
        double actualWidth;
        double actualHeight;
        // A square that fits the shorter side of the max size
        if (maxSize.getHeight() > maxSize.getWidth()) {
            actualWidth = maxSize.getWidth();
            actualHeight = maxSize.getWidth();
        } else {
            actualWidth = maxSize.getHeight();
            actualHeight = maxSize.getHeight();
        }
        if (actualWidth > maxSize.getWidth() || actualHeight > maxSize.getHeight()) {
            updateRootViewSize(FileIconLoader.scaledSizeFor(new Size2(actualWidth, actualHeight), maxSize));
        } else {
            updateRootViewSize(new Size2(actualWidth, actualHeight));
        }
    }

    /**
     * Delay in milliseconds for holding the last GIF frame; it is serialised with the editor.
     */
    public void setSelectedEditorAnimationLastFrameDelay(int delay) {
        selectedEditorAnimationLastFrameDelay = delay;
    }

    /**
     * Written into the encoded GIF by tryChangeLoopCountOfGifFile unless 0.
     */
    public void setSelectedEditorAnimationRepeatCount(int count) {
        selectedEditorAnimationRepeatCount = count;
    }

    /**
     * Selects a layer: it clears any previous selection, dims every other layer to half opacity
     * and makes it unclickable, keeps the chosen one interactive, hides the bottom buttons and
     * shows the floating panel filtered for this layer's type. A null layer throws at setSelected.
     */
    public void setSelectedLayer(final Layer layer) {
        clearSelectedLayer();
        selectedLayer = layer;
        selectedLayer.setSelected(true);
        llButtonPanelControls.setVisibility(View.INVISIBLE);
        // All layers are dimmed first, and then the selected one is restored below, which avoids
        // comparing each layer with the selection.
        for (Layer cLayer : layers) {
            if (cLayer != null) {
                cLayer.getRootView().setClickable(false);
                cLayer.getRootView().setAlpha(0.5f);
            }
        }

        layer.getRootView().setClickable(true);
        layer.getRootView().setAlpha(1.0f);
        // Tutorials wait 100 ms and only show if the layer is still selected then, so a quick
        // deselect skips them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (layer != null && layer.isSelected) {
                        layer.showTutorialsIfNecessary();
                    }
                } catch (Exception e) {
                }
            }
        }, 100);
        // Made visible before filtering, so the filter can hide it again when no option applies.
        floatingOverlayLayerButtonPanel.setVisibility(View.VISIBLE);
        updateFloatingOverlayButtonPanelBasedOnSelectedLayer();
    }

    /**
     * Starting work in progress drops the shared instance; an exported image, if given, replaces
     * the session id, which moves getDraftDirectory to that id.
     */
    public void setWorkInProgress(boolean isWip, ExportedEditorImage exportedImage) {
        isWorkInProgress = isWip;
        if (isWip) {
            sharedInstance = null;
        }
        if (exportedImage != null) {
            sessionId = exportedImage.getImageId();
        }
    }

    /**
     * Bottom-sheet confirmation: SAVE calls onExportToDiskButtonClicked and closes, while CANCEL
     * or dismissal does nothing else.
     */
    public void showConfirmExportDialog() {
        CFAlertDialog.Builder alertDialog = new CFAlertDialog.Builder(parentActivity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(R.string.editorStringItem_SaveStickerTitle)
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25.0f)
                .setMessage(R.string.editorStringItem_SaveStickerDescription)
                .setCancelable(true);
        alertDialog.addButton("SAVE", -1, parentActivity.getResources().getColor(R.color.btn_apply_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
            parentListener.onExportToDiskButtonClicked();
            dialogInterface.dismiss();
        });
        alertDialog.addButton("CANCEL", -1, parentActivity.getResources().getColor(R.color.btn_cancel_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Shows the toast once per editor; the flag is reset to false in initialize.
     */
    public void showResetDefaultValueOfLayerOptionTutorialIfRequired() {
        if (!isResetDefaultValueOfLayerOptionTutorialShown) {
            isResetDefaultValueOfLayerOptionTutorialShown = true;
            CommonUtils.showLongToast(parentActivity, parentActivity.getResources().getString(R.string.resetDefaultValueOfLayerOptionTutorialTitle));
        }
    }

    /**
     * Draft form of toJsonObject: it adds sessionId and isWorkInProgress and uses each layer's
     * draft JSON. Overrides must call super and extend the returned object.
     */
    @CallSuper
    public JSONObject toDraftJsonObject() throws JSONException {
        JSONObject editorData = new JSONObject();
        // The session id is what initializeFromSavedInstanceStateConfiguration reads as the base
        // draft id.
        editorData.put("sessionId", sessionId);
        editorData.put("isWorkInProgress", isWorkInProgress);
        editorData.put("maxSize", getMaxSize().toJson());
        editorData.put("size", getSize().toJson());
        editorData.put("editorSizeType", editorSizeType.toString());
        editorData.put("editorLayoutType", editorLayoutType.toString());
        editorData.put("backgroundColor", backgroundColor);
        // org.json removes a key when given a null value, so backgroundPattern is absent whenever
        // no pattern is set.
        editorData.put("backgroundPattern", backgroundPattern);
        if (selectedEditorAnimationPreset != null) {
            editorData.put("selectedEditorAnimationPreset", selectedEditorAnimationPreset.toJson());
        }
        editorData.put("selectedEditorAnimationLastFrameDelay", selectedEditorAnimationLastFrameDelay);
        editorData.put("selectedEditorAnimationRepeatCount", selectedEditorAnimationRepeatCount);
        JSONArray layerDatas = new JSONArray();
        int i = 0;
        // Layers are stored in drawing order, which initializeFromSavedInstanceStateConfiguration
        // replays through addLayer.
        for (Layer layer : getLayers()) {
            layerDatas.put(i, layer.toDraftJsonObject());
            i++;
        }
        editorData.put("layers", layerDatas);
        return editorData;
    }

    /**
     * Template form, saved for instance state and returned by toTemplate; it stores each layer's
     * template JSON. Overrides must call super.
     */
    @CallSuper
    public JSONObject toJsonObject() throws JSONException {
        JSONObject editorData = new JSONObject();
        editorData.put("maxSize", getMaxSize().toJson());
        editorData.put("size", getSize().toJson());
        editorData.put("editorSizeType", editorSizeType.toString());
        // A null layout type leaves the key absent, since org.json drops null values.
        editorData.put("editorLayoutType", editorLayoutType != null ? editorLayoutType.toString() : null);
        editorData.put("backgroundColor", backgroundColor);
        editorData.put("backgroundPattern", backgroundPattern);
        if (selectedEditorAnimationPreset != null) {
            editorData.put("selectedEditorAnimationPreset", selectedEditorAnimationPreset.toJson());
        }
        editorData.put("selectedEditorAnimationLastFrameDelay", selectedEditorAnimationLastFrameDelay);
        editorData.put("selectedEditorAnimationRepeatCount", selectedEditorAnimationRepeatCount);
        JSONArray layerDatas = new JSONArray();
        int i = 0;
        for (Layer layer : getLayers()) {
            layerDatas.put(i, layer.toTemplateJsonObject());
            i++;
        }
        editorData.put("layers", layerDatas);
        return editorData;
    }

    public JSONObject toTemplate() throws JSONException {
        return toJsonObject();
    }

    /**
     * Setting a colour always clears any background pattern and repaints the layer container.
     */
    public void updateBackgroundColor(int newBackgroundColor) {
        backgroundColor = newBackgroundColor;
        backgroundPattern = null;
        log("onOK : " + newBackgroundColor);
        layerContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * Updates the root view's frame: colour 0 gets the transparent-mode drawable, and a one-dp
     * padding is applied in either case. Exceptions are swallowed.
     */
    public void updateBackgroundTypeHint(){
        try {
            String colorStr=null;
            if(backgroundColor==0){
                colorStr="transparent";
            }else if(backgroundColor==0){
                colorStr="default";
            }else{
                colorStr= CommonUtils.colorDrawableToString(new ColorDrawable(backgroundColor));
            }
            if(colorStr=="transparent"){
                rootView.setBackgroundResource(R.drawable.bg_editor_in_transparent_mode);
            }else{
                rootView.setBackgroundResource(R.drawable.bg_card_material_normal);
            }
            int padding=CommonUtils.dpToPx(parentActivity,1.0f);
            rootView.setPadding(padding,padding, padding,padding);
        } catch (Exception ex) {
        }
    }
    /**
     * Shows only the tagged options whose tag contains the selected layer's class name, and hides
     * the panel if none match. The match is a substring test: a tag of "TaggedImageLayer" also
     * matches an ImageLayer, but a tag of "ImageLayer" does not match a TaggedImageLayer.
     */
    public void updateFloatingOverlayButtonPanelBasedOnSelectedLayer() {
        if (selectedLayer != null) {
            boolean isOptionEnabled = false;
            // Assumes the same panel structure as initializeFloatingOverlayLayerButtonPanel: a
            // LinearLayout at child 0.
            LinearLayout floatingOverlayLayerButtonPanelRoot = (LinearLayout) floatingOverlayLayerButtonPanel.getChildAt(0);
            for (int i = 0; i < floatingOverlayLayerButtonPanelRoot.getChildCount(); i++) {
                Object optionTag = floatingOverlayLayerButtonPanelRoot.getChildAt(i).getTag();
                if (optionTag != null) {
                    // Each option's tag lists the layer class names it applies to
                    if (optionTag.toString().indexOf(selectedLayer.getClass().getSimpleName()) == -1) {
                        floatingOverlayLayerButtonPanelRoot.getChildAt(i).setVisibility(View.GONE);
                    } else {
                        floatingOverlayLayerButtonPanelRoot.getChildAt(i).setVisibility(View.VISIBLE);
                        isOptionEnabled = true;
                    }
                }
            }
            // Positioning runs only when the panel stays visible.
            if (isOptionEnabled) {
                updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
            } else {
                floatingOverlayLayerButtonPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the floating panel below the selected layer if there is room, else above it, else
     * near the top of the screen. Any exception leaves the panel where it was.
     */
    public void updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition() {
        try {
            Rect visibleRect = new Rect();
            selectedLayer.getElementView().getGlobalVisibleRect(visibleRect);
            int layerTopY = visibleRect.top;
            // Free space is measured against the full screen size from the application's screen
            // info.
            int freeSpaceOnRight = MyKeyboardApplication.getDeviceScreenInfo().widthPixels - (selectedLayer.getPosition().x + selectedLayer.getSize().width);
            int freeSpaceOnBottom = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - (layerTopY + selectedLayer.getSize().height);
            FrameLayout.LayoutParams floatingOverlayLayerButtonPanelRootLayoutParams = (FrameLayout.LayoutParams) floatingOverlayLayerButtonPanel.getLayoutParams();
            floatingOverlayLayerButtonPanelRootLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Text layers need 310 dp of room, other layers 300 dp.
            int spaceNeeded = selectedLayer instanceof TextLayer ? CommonUtils.dpToPx(getContext(), 310.0f) : CommonUtils.dpToPx(getContext(), 300.0f);
            // For example, at 3 px per dp, 300 dp is 900 px. On a 2000 px screen, a layer at top
            // 1200 and 300 px high leaves 500 px below, so the panel goes above at 1200 - 900 - 5
            // = 295.
            if (freeSpaceOnBottom > spaceNeeded) {
                floatingOverlayLayerButtonPanelRootLayoutParams.topMargin = layerTopY + selectedLayer.getSize().height;
                floatingOverlayLayerButtonPanelRootLayoutParams.leftMargin = selectedLayer.getPosition().x;
            } else if (layerTopY > spaceNeeded) {
                floatingOverlayLayerButtonPanelRootLayoutParams.topMargin = (layerTopY - spaceNeeded) - 5;
                floatingOverlayLayerButtonPanelRootLayoutParams.leftMargin = selectedLayer.getPosition().x;
            } else {
                // With no room above or below, the panel sits 5 px from the top, at the right edge
                // if more than 120 dp is free on the right, and otherwise at the left edge.
                floatingOverlayLayerButtonPanelRootLayoutParams.topMargin = 5;
                int paddingBetWeen = CommonUtils.dpToPx(getContext(), 120.0f);
                if (freeSpaceOnRight > paddingBetWeen) {
                    floatingOverlayLayerButtonPanelRootLayoutParams.leftMargin = (MyKeyboardApplication.getDeviceScreenInfo().widthPixels - paddingBetWeen) - 20;
                } else {
                    floatingOverlayLayerButtonPanelRootLayoutParams.leftMargin = 0;
                }
            }
            floatingOverlayLayerButtonPanel.setLayoutParams(floatingOverlayLayerButtonPanelRootLayoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Records the new size and resizes the root view, choosing its gravity from how much shorter
     * it is than the max height.
     */
    public void updateRootViewSize(Size2 newSize) {
        size = newSize;
        rootViewLayoutParams.width = newSize.getWidth();
        rootViewLayoutParams.height = newSize.getHeight();
        log(new StringBuilder().append("updateRootViewSize ").append(newSize.getHeight()).append(",").append(getMaxSize().getHeight()).append(" ,, ").append(newSize.getHeight() < getMaxSize().getHeight() - 200).toString());
        // 17 is CENTER and 49 is TOP with CENTER_HORIZONTAL; heights more than 350 px below the
        // max height are centred.
        if (newSize.getHeight() < getMaxSize().getHeight() - 350) {
            log("Setting to CENTER ");
            rootViewLayoutParams.gravity = 17;
        } else {
            log("Setting to CENTER Gravity.TOP|Gravity.CENTER_HORIZONTAL");
            rootViewLayoutParams.gravity = 49;
        }
        rootView.setLayoutParams(rootViewLayoutParams);
    }

    /**
     * Static scaling shared by every editor. doInit sets one uniform ratio from a saved canvas
     * size to the current max size, and the convert methods apply it with truncation, so 999 *
     * 0.81 gives 809.
     */
    public static class DraftTemplateHelper {
        /**
         * Both start at 1.0, so converts before any doInit leave sizes unchanged.
         */
        static double heightRatio = 1.0d;
        static double widthRatio = 1.0d;

        public static int convertHeightUsingRatio(int height) {
            return (int) (((double) height) * heightRatio);
        }

        public static Size2 convertSizeUsingRatio(Size2 size) {
            return new Size2(convertWidthUsingRatio(size.getWidth()), convertHeightUsingRatio(size.getHeight()));
        }

        public static int convertWidthUsingRatio(int width) {
            return (int) (((double) width) * widthRatio);
        }

        /**
         * Uses the smaller of the two ratios for both axes, so the converted canvas keeps its
         * aspect ratio and fits the max size.
         */
        private static void doInit(Editor editor, Size2 originalSize) {
            Size2 maxSize = editor.getMaxSize();
            widthRatio = (((double) maxSize.getWidth()) * 1.0d) / ((double) originalSize.getWidth());
            heightRatio = (((double) maxSize.getHeight()) * 1.0d) / ((double) originalSize.getHeight());
            heightRatio = Math.min(widthRatio, heightRatio);
            widthRatio = heightRatio;
        }
    }

    /**
     * Layout presets that split a new canvas into placeholder image layers: P and L add none,
     * P_1X_1X stacks two, P_1X_1X_1X stacks three, and L_2X places two side by side.
     */
    public enum EditorLayoutType {
        P,
        P_1X_1X,
        P_1X_1X_1X,
        L,
        L_2X;

        /**
         * Parses the exact names produced by toString; null or anything else gives null, which
         * means no layout layers.
         */
        public static EditorLayoutType from(String str) {
            if (str == null) {
                return null;
            }
            switch (str) {
                case "L":
                    return L;
                case "P":
                    return P;
                case "L_2X":
                    return L_2X;
                case "P_1X_1X_1X":
                    return P_1X_1X_1X;
                case "P_1X_1X":
                    return P_1X_1X;
                default:
                    return null;
            }
        }

        /**
         * Returns null for every editor, so placeholder layers start without a bitmap.
         */
        public static Bitmap getDefaultBitmapForImageLayer(Editor editor) {
            return null;
        }

        /**
         * Cells are sized from the current editor size, so this must run after the root view is
         * sized. The first layer computes the element size and the other layers reuse it.
         */
        public void addLayoutTypeLayers(Editor editor) {
            Size2 editorSize = editor.getSize();
            switch (this) {
                // Halves the height: 1080 x 1600 gives two 1080 x 800 cells at y 0 and 800.
                case P_1X_1X:
                    Size2 eachLayerSize = new Size2(editorSize.getWidth(), editorSize.getHeight() / 2);
                    Layer topLeftLayer = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    Size2 calculateMaxSizeForElementView = topLeftLayer.calculateMaxSizeForElementView(eachLayerSize);
                    topLeftLayer.updateElementViewSize(calculateMaxSizeForElementView);
                    topLeftLayer.setPosition(new Point(0, 0));
                    Layer bottomRightLayer = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    bottomRightLayer.updateElementViewSize(calculateMaxSizeForElementView);
                    bottomRightLayer.setPosition(new Point(0, eachLayerSize.getHeight()));
                    editor.addLayer(topLeftLayer);
                    editor.addLayer(bottomRightLayer);
                    return;
                // Thirds are truncated: a height of 1600 gives 533 px cells at y 0, 533 and 1066.
                case P_1X_1X_1X:
                    Size2 eachLayerSize2 = new Size2(editorSize.getWidth(), editorSize.getHeight() / 3);
                    Layer topLeftLayer2 = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    Size2 calculateMaxSizeForElementView2 = topLeftLayer2.calculateMaxSizeForElementView(eachLayerSize2);
                    topLeftLayer2.updateElementViewSize(calculateMaxSizeForElementView2);
                    topLeftLayer2.setPosition(new Point(0, 0));
                    Layer middleLayer = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    middleLayer.updateElementViewSize(calculateMaxSizeForElementView2);
                    middleLayer.setPosition(new Point(0, eachLayerSize2.getHeight()));
                    Layer bottomRightLayer2 = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    bottomRightLayer2.updateElementViewSize(calculateMaxSizeForElementView2);
                    bottomRightLayer2.setPosition(new Point(0, eachLayerSize2.getHeight() * 2));
                    editor.addLayer(topLeftLayer2);
                    editor.addLayer(middleLayer);
                    editor.addLayer(bottomRightLayer2);
                    return;
                // Halves the width: a width of 1080 gives cells at x 0 and 540.
                case L_2X:
                    Size2 eachLayerSize3 = new Size2(editorSize.getWidth() / 2, editorSize.getHeight());
                    Layer leftLayer = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    Size2 calculateMaxSizeForElementView3 = leftLayer.calculateMaxSizeForElementView(eachLayerSize3);
                    leftLayer.updateElementViewSize(calculateMaxSizeForElementView3);
                    leftLayer.setPosition(new Point(0, 0));
                    Layer rightLayer = new ImageLayer(editor, null, getDefaultBitmapForImageLayer(editor), (Layer.SimpleLayerCallbacks) editor.parentActivity);
                    rightLayer.updateElementViewSize(calculateMaxSizeForElementView3);
                    rightLayer.setPosition(new Point(eachLayerSize3.getWidth(), 0));
                    editor.addLayer(leftLayer);
                    editor.addLayer(rightLayer);
                    return;
                // P and L add no layers.
                default:
                    return;
            }
        }

        /**
         * The names are already upper case, so this equals name() and round-trips through from().
         */
        @Override
        public String toString() {
            return name().toUpperCase();
        }
    }

    /**
     * Canvas shape of a new editor. CUSTOM carries the base image used to size the canvas and as
     * its first layer.
     */
    public enum EditorSizeType {
        PORTRAIT,
        LANDSCAPE,
        CUSTOM;

        /**
         * These fields live on the single enum constant, so the values are shared by every editor
         * and must be set before constructing one with CUSTOM.
         */
        public Bitmap baseBitmap;
        public String baseImageFilePath;

        /**
         * Unknown names give null; a null argument throws NullPointerException, since a switch on
         * a null String does.
         */
        public static EditorSizeType from(String str) {
            switch (str) {
                case "LANDSCAPE":
                    return LANDSCAPE;
                case "PORTRAIT":
                    return PORTRAIT;
                case "CUSTOM":
                    return CUSTOM;
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            return name().toUpperCase();
        }
    }

    /**
     * Host hooks: add-layer buttons, the export confirmation and export results. GIF results
     * arrive on the encoding thread, so implementations must move UI work to the main thread
     * themselves.
     */
    public interface EditorCallbacks {
        void onAddLayerButtonClicked_Character();

        void onAddLayerButtonClicked_ClipArt();

        void onAddLayerButtonClicked_Image();

        void onAddLayerButtonClicked_Text();

        /**
         * Receives the GIF and its unrecycled last frame bitmap, after any repeat-count patch has
         * been applied.
         */
        void onExportAsGifImageDone(File exportedFile, Bitmap lastFrameBitmap, Size2 size);

        void onExportAsGifImageFailed(String str);

        /**
         * Called from the MP4 encoder's finish listener with the first frame's dimensions.
         */
        void onExportAsMp4VideoDone(File exportedFile, Size2 size);

        void onExportToDiskButtonClicked();
    }

    public class ClsAddLayerButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            parentListener.onAddLayerButtonClicked_Text();
        }
    }

    public class ClsAddLayerClickClipart implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            parentListener.onAddLayerButtonClicked_ClipArt();
        }
    }

    public class ClsAddLayerClickCharacter implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            parentListener.onAddLayerButtonClicked_Character();
        }
    }

    public class ClsAddLayerClickImage implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            parentListener.onAddLayerButtonClicked_Image();
        }
    }

    /**
     * Drags the floating panel by its header: on touch down it records the panel's margins and raw
     * touch point, and each move sets margins to the start values plus the finger's travel.
     */
    public class ClsFloatingOverlayTouch implements View.OnTouchListener {
        private float initialTouchX;
        private float initialTouchY;
        private int initialX;
        private int initialY;
        FrameLayout.LayoutParams floatingPanelLayoutParams;

        public ClsFloatingOverlayTouch() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Action 0 is DOWN, 1 is UP and 2 is MOVE. For example, starting at leftMargin 100
            // with a down at rawX 500, a move to 560 gives leftMargin 160.
            switch (motionEvent.getAction()) {
                case 0:
                    this.floatingPanelLayoutParams = (FrameLayout.LayoutParams) floatingOverlayLayerButtonPanel.getLayoutParams();
                    this.initialX = this.floatingPanelLayoutParams.leftMargin;
                    this.initialY = this.floatingPanelLayoutParams.topMargin;
                    this.initialTouchX = motionEvent.getRawX();
                    this.initialTouchY = motionEvent.getRawY();
                    return true;
                case 1:
                    return true;
                // Relies on DOWN having filled floatingPanelLayoutParams; a MOVE with no earlier
                // DOWN would find it null.
                case 2:
                    int newTopMargin = this.initialY + ((int) (motionEvent.getRawY() - this.initialTouchY));
                    this.floatingPanelLayoutParams.leftMargin = this.initialX + ((int) (motionEvent.getRawX() - this.initialTouchX));
                    this.floatingPanelLayoutParams.topMargin = newTopMargin;
                    floatingOverlayLayerButtonPanel.setLayoutParams(this.floatingPanelLayoutParams);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Shared handler for every tagged option button; it gives press feedback, then runs the option
     * on a later UI-thread pass.
     */
    public class ClsFloatingOverlay implements View.OnClickListener {
        @Override
        public void onClick(final View clickedView) {
            // Disabling the view until the posted runnable finishes ignores repeat taps in
            // between.
            clickedView.setClickable(false);
            clickedView.setScaleX(0.9f);
            clickedView.setScaleY(0.9f);
            // The click is handled after post, and only then are clickability and scale restored.
            clickedView.post(new Runnable() {
                @Override
                public void run() {
                    handleFloatingOverlayLayerButtonPanelButtonClick(clickedView);
                    clickedView.setClickable(true);
                    clickedView.setScaleX(1.0f);
                    clickedView.setScaleY(1.0f);
                }
            });
        }
    }

    /**
     * Close button of the floating panel; it hides the panel but keeps the layer selected.
     */
    public class ClsHideFloatingOverlay implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideFloatingOverlayLayerButtonPanel();
        }
    }

    /**
     * Installed as rootView's motion-up listener, so a touch-up outside any layer deselects.
     */
    public class ClsClearSelectedLayer implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clearSelectedLayer();
        }
    }
}
