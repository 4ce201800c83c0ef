/*
 * Gives every movable editor layer a FrameLayout root view, placed by its margins inside the
 * editor, that holds a subclass-supplied element view and inline menu, resize and rotate handles.
 * Style state (background color or tiled pattern, border, opacity, three rotations, an optional
 * clip shape and animation settings) lives in fields. Setters and updateBackgroundAndBorder push
 * that state to the views, and it round-trips through toJsonObject and the template, saved-state
 * and preset parsers. After construction, initialize builds the root view and a button panel whose
 * buttons open lazily created option popups of seek bars. Selection attaches the drag listener and
 * shows the handles and panel.
 */
package com.dortalor.imageeditor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import app.base.BaseActivity;
import app.blur.PatternSelectDialog;
import app.blur.ShapeOfLayerChooserDialog;
import app.util.CommonUtils;

import shapeview.ShapeOfView;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneShapeOfLayerType;
import com.zentelin.keyboard.iphonekeyboard.other.PatternItem;
import com.dortalor.boilerplate.utils.Logger;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.imageeditor.layer_animations.LayerAnimation;

import fileicon.FileIconLoader;

import colorpicker.ColorPickerDialog2;

import colorchooser.ColorChooserDialog;

import popup.OptionsPopup;

import shapes.ArcShapeOfView;
import shapes.BorderShapeOfView;
import shapes.DiagonalShapeOfView;
import shapes.PolygonShape;
import shapes.StarShape;

import storage.ThemePaths;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the element view, its size limits, resizing and size refresh, and everything
 * else is shared here. Layers compare by id, which is random from the constructor unless a parsed
 * configuration or setId replaces it.
 */
public abstract class Layer implements Logger {
    /**
     * Starting background color. showBackgroundColorChooserDialog treats this exact value as "no
     * color picked yet" and opens the picker on another color.
     */
    protected static final int DEFAULT_BACKGROUND_COLOR = 0x591818;
    /**
     * Shared by all layers. The selectedBorderColor initializer reads it and
     * setSelectedBorderColor writes it, so a newly built layer starts with the border color last
     * picked on any layer.
     */
    public static int LATEST_BORDER_COLOR = Color.BLACK;
    /**
     * Written by setSelectedShapeOfView. updateBackgroundAndBorder, which that setter calls, does
     * not read it.
     */
    protected String selectedShapeOfView = null;
    /**
     * Pixel size of the resize and rotate handles. It is static and recomputed from 30dp in every
     * constructor, so all layers share the value computed for the latest context.
     */
    protected static int DEFAULT_SIZE_OF_INLINE_BUTTON;
    /**
     * True from ACTION_DOWN on a move arrow until ACTION_UP or until the move popup is dismissed;
     * it decides whether the repeating move runnable must be removed.
     */
    boolean isLongClickRunnableOngoing = false;
    protected View imgButtonPanelCommonOptionsButton;
    /**
     * Each OptionsPopup field is non-null only while its popup is open. The show method creates it
     * and the dismiss listener resets it to null, and that null check is how repeated taps are
     * ignored.
     */
    OptionsPopup commonOptionsPopup;
    OptionsPopup borderOptionsPopup;
    OptionsPopup backgroundOptionsPopup;
    OptionsPopup rotationOptionsPopup;
    protected View imgCommonOptionsPopupControlsDeleteButton;
    protected View imgCommonOptionsPopupControlsDuplicateButton;
    protected View llDuplicateLayerButton;
    OptionsPopup positionOptionsPopup;
    /**
     * Runs moveLongClickRunnable repeatedly while a move arrow is held. Both fields are set up in
     * initMoveControls and the touch listener there.
     */
    Handler moveLongClickHandler;
    Runnable moveLongClickRunnable;
    View llLayerCommonOptionUseFullWidthOrHeight;
    View llLayerCommonOptionRotationX;
    View llLayerCommonOptionRotationY;
    protected Context context;
    protected LayerType layerType;
    FrameLayout rootView;
    protected View llLayerButtonPanel;
    protected LinearLayout llLayerCommonOptionPopupControls;
    protected LinearLayout llLayerButtonPanelControls;
    protected View imgButtonPanelPositionOptionsButton;
    protected View imgButtonPanelBorderOptionsButton;
    protected View imgButtonPanelRotationOptionsButton;
    View imgButtonPanelDeleteButton;
    View imgButtonPanelShapeOfLayerButton;
    protected ImageView imgInlineCommonOptionsButton;
    protected ImageView imgInlineResizeButton;
    protected ImageView imgInlineRotateButton;
    /**
     * Shared with rootView. getPosition reads and setPosition writes its leftMargin and topMargin,
     * so these margins are the layer's position inside the editor.
     */
    FrameLayout.LayoutParams rootViewLayoutParams;
    /**
     * Each options dialog view is built once during initialization and reused by every popup of
     * its kind. The popup's dismiss listener detaches it so a later popup can attach it again.
     */
    protected LinearLayout llLayerCommonOptionsDialogView = null;
    protected LinearLayout llLayerBorderOptionsDialogView = null;
    protected LinearLayout llLayerBackgroundOptionsDialogView = null;
    protected LinearLayout llLayerRotationOptionsDialogView = null;
    protected LinearLayout llLayerPositionOptionsDialogView = null;


    protected Size2 maxElementViewSizeInDp;
    protected Size2 minElementViewSizeInDp;
    /**
     * Chosen clip shape, or null for none. It is set together with shapeOfViewInstance, which
     * wraps the element view while a shape is active.
     */
    public IPhoneShapeOfLayerType selectedShapeOfLayerType = null;
    ShapeOfView shapeOfViewInstance;


    /**
     * Created in initializeRootView but attached to rootView only while the layer is selected, by
     * updateViewSelectionControls.
     */
    View.OnTouchListener rootViewOnTouchListener;
    protected boolean isSelected;
    /**
     * Layout params of the element view inside rootView. They are not assigned in this class, yet
     * updateElementViewSize and setAsNonSelectable write into them, so a subclass must assign them
     * before those run.
     */
    protected FrameLayout.LayoutParams elementViewLayoutParams;
    /**
     * Last known element view size in pixels. Subclasses refresh it through
     * updateSizeReferenceFromElementView, and updateElementViewSize also sets it.
     */
    protected Size2 size;
    /**
     * When true, doMovePositionTo skips the clamp against 0 and maxPosition. setPosition still
     * turns negative coordinates into 0.
     */
    protected boolean canGoOutsideEditor = false;
    boolean isSelectable = true;
    /**
     * Also names the draft payload file. A parsed configuration overwrites it with its stored id.
     */
    protected int id;
    Editor editor;
    SimpleLayerCallbacks simpleLayerCallbacks;
    /**
     * Read by parseTemplateConfiguration and parseSavedInstanceStateConfiguration; each parser
     * returns false when its object is null.
     */
    protected JSONObject templateConfiguration;
    protected JSONObject savedInstanceStateConfiguration;
    /**
     * -1 means unset; getDefaultMarginOfElementViewInPx turns it into 0 on the first read.
     */
    protected int defaultMarginOfElementViewInPx = -1;
    /**
     * Largest left and top margins that keep the layer inside the editor, cached by
     * updateMaxPosition. It stays null until the first move or drag computes it.
     */
    Point maxPosition = null;

    /**
     * In-plane rotation in degrees, applied to rootView. The rotation seek bar shows it offset by
     * 180.
     */
    float selectedRotation = 0;

    protected String selectedBackgroundPattern = null;


    protected SeekBar sbOpacity = null;
    /**
     * Opacity in 0..1, applied as the element view's alpha. The opacity seek bar shows it times
     * 100.
     */
    protected float selectedOpacity = 1;
    protected SeekBar sbRotation = null;
    protected int selectedRotationX = 0;
    protected SeekBar sbRotationX = null;
    protected int selectedRotationY = 0;
    protected SeekBar sbRotationY = null;
    /**
     * These background and border values are ARGB colors and pixel widths or radii, all drawn by
     * updateBackgroundAndBorder.
     */
    protected int selectedBackgroundColor = DEFAULT_BACKGROUND_COLOR;

    protected SeekBar sbBorderWidth = null;
    protected int selectedBorderWidth = 0;
    protected SeekBar sbBorderCornerRadius = null;
    protected int selectedBorderCornerRadius = 0;
    protected int selectedBorderColor = LATEST_BORDER_COLOR;

    /**
     * Created lazily by getSelectedAnimation while null, and serialized only when not null.
     */
    LayerAnimation selectedAnimation = null;
    protected int animationIndex;
    protected int animationTimingMode;
    protected JSONObject selectedPreset;

    /**
     * editor must be assigned before generateNewId, which asks it for a layer with the drawn id,
     * and before context is read from it. No views are built here, so initialize must be called
     * afterwards.
     */
    public Layer(Editor editor, LayerType layerType, SimpleLayerCallbacks simpleLayerCallbacks) {
        super();
        this.editor = editor;
        this.generateNewId();
        this.context = editor.getContext();
        this.layerType = layerType;
        this.simpleLayerCallbacks = simpleLayerCallbacks;
        this.canGoOutsideEditor = false;
        this.animationIndex = 1000;
        this.animationTimingMode = 0;
        DEFAULT_SIZE_OF_INLINE_BUTTON = CommonUtils.dpToPx(this.context, 30);
    }

    /**
     * Only stores the two configurations. Nothing is parsed until one of the parse methods runs,
     * after the views exist.
     */
    public Layer(Editor editor, LayerType layerType, JSONObject templateConfiguration,
                 JSONObject savedInstanceStateConfiguration,
                 SimpleLayerCallbacks simpleLayerCallbacks) {
        this(editor, layerType, simpleLayerCallbacks);
        this.templateConfiguration = templateConfiguration;
        this.savedInstanceStateConfiguration = savedInstanceStateConfiguration;
    }


    /**
     * Opens the pattern picker preselected with the layer's current pattern, or with none when the
     * name is null or empty. Only the chosen pattern's file name is stored, and
     * updateBackgroundAndBorder later resolves it against the theme pattern directory. Cancelling
     * leaves the layer unchanged.
     */
    public static void showBackgroundPatternChooserDialog(final Layer layer) {
        PatternSelectDialog.newInstance(!TextUtils.isEmpty(layer.selectedBackgroundPattern) ? PatternItem.fromFileName(layer.context, layer.selectedBackgroundPattern) : null, new PatternSelectDialog.PatternSelectedListener() {
            public void onPatternCancelled() {

            }

            @Override
            public void onPatternSelected(PatternItem patternItem) {
                layer.setSelectedBackgroundPattern(patternItem.getPattern().getName());
            }

        }).show(layer.getParentActivity().getSupportFragmentManager(), "fragment_select_pattern");
    }

    /**
     * Passes the layer itself to the shape chooser dialog. Both listener callbacks here only log.
     */
    public static void showShapeOfLayerChooserDialog(final Layer layer) {
        ShapeOfLayerChooserDialog.newInstance(layer, new ShapeOfLayerChooserDialog.ShapeOfLayerListener() {
            @Override
            public void onShapeOfLayerSelected() {
                CommonUtils.logDebug("onShapeOfLayerSelected : " + layer);
            }

            @Override
            public void onShapeOfLayerCancelled() {
                CommonUtils.logDebug("onShapeOfLayerCancelled : " + layer);
            }
        }).show(layer.getParentActivity().getSupportFragmentManager(), "fragment_choose_shape_of_layer");
    }

    /**
     * Rebuilds the element view background from the fields. A non-empty pattern name wins over the
     * color, and the pattern bitmap is tiled in both directions. Without a pattern, a zero border
     * width sets a plain color; otherwise one GradientDrawable carries the fill, stroke and corner
     * radius. Padding equal to the border width keeps content inside the stroke, so width 6 gives
     * 6px of padding on every side.
     */
    private void updateBackgroundAndBorder() {
        if (!TextUtils.isEmpty(selectedBackgroundPattern)) {
            File selectedPattern = new File(ThemePaths.getPatternPath(), selectedBackgroundPattern);
            BitmapDrawable patternDrawable = new BitmapDrawable(context.getResources(), FileIconLoader.loadFileIcon(context, selectedPattern, true));
            patternDrawable.setTileModeX(Shader.TileMode.REPEAT);
            patternDrawable.setTileModeY(Shader.TileMode.REPEAT);

            // Zero width means no stroke, so the tiled pattern alone becomes the background.
            if (selectedBorderWidth == 0) {
                getElementView().setBackground(patternDrawable);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(selectedBorderWidth, selectedBorderColor);
                shape.setCornerRadius(selectedBorderCornerRadius);
                shape.setColor(Color.TRANSPARENT);

                // LayerDrawable draws its array in order, so the transparent stroked rectangle
                // lies above the tiles and the border stays visible.
                getElementView().setBackground(new LayerDrawable(new Drawable[]{patternDrawable, shape}));
            }

        } else {
            if (selectedBorderWidth == 0) {
                getElementView().setBackgroundColor(selectedBackgroundColor);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(selectedBorderWidth, selectedBorderColor);
                shape.setCornerRadius(selectedBorderCornerRadius);
                shape.setColor(selectedBackgroundColor);

                getElementView().setBackground(shape);
            }
        }


        // Runs after every branch, so setting the border back to 0 also removes the padding.
        this.getElementView().setPadding(selectedBorderWidth, selectedBorderWidth, selectedBorderWidth, selectedBorderWidth);
    }

    /**
     * Puts a 24dp minus button before and a 24dp plus button after the seek bar in its current
     * parent, and shrinks the seek bar by the 48dp they take. The seek bar must already have a
     * parent and layout params. Plus goes in first at index+1, and minus then takes the original
     * index, which pushes the bar to index+1 and plus to index+2. For a bar at 2: plus at 3, then
     * minus at 2, bar at 3, plus at 4.
     */
    public void addPlusAndMinusButtonsToSeekBar(SeekBar seekBar, View.OnClickListener minusClickListener,
                                                View.OnClickListener plusClickListener) {
        ViewGroup seekBarParent = (ViewGroup) seekBar.getParent();
        int seekBarIndex = seekBarParent.indexOfChild(seekBar);
        ViewGroup.LayoutParams seekBarLayoutParams = seekBar.getLayoutParams();
        seekBarLayoutParams.width -= CommonUtils.dpToPx(context, 48);
        seekBar.setLayoutParams(seekBarLayoutParams);

        View plusButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_option_seekbar_plus, null, false);
        plusButton.setOnClickListener(plusClickListener);
        seekBarParent.addView(plusButton, seekBarIndex + 1);
        ViewGroup.LayoutParams plusButtonLayoutParams = plusButton.getLayoutParams();
        plusButtonLayoutParams.width = CommonUtils.dpToPx(context, 24);
        plusButtonLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        plusButton.setLayoutParams(plusButtonLayoutParams);

        View minusButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_option_seekbar_minus, null, false);
        minusButton.setOnClickListener(minusClickListener);
        seekBarParent.addView(minusButton, seekBarIndex);
        ViewGroup.LayoutParams minusButtonLayoutParams = minusButton.getLayoutParams();
        minusButtonLayoutParams.width = CommonUtils.dpToPx(context, 24);
        minusButtonLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        minusButton.setLayoutParams(minusButtonLayoutParams);
    }

    /**
     * Shifts the layer back so its right and bottom edges, counting the margin on both sides, stay
     * within the editor. A layer larger than the editor is pinned at 0. With editor width 1000,
     * layer width 300, x 800 and margin 0, the right edge is 1100 > 1000, so x becomes 700. With
     * layer width 1200, x would be -200 and is clamped to 0.
     */
    public void adjustPositionToFitInsideEditor() {
        Size2 editorSize = editor.getSize();
        Size2 layerSize = getSize();
        Point position = getPosition();
        int newElementViewMaxX = layerSize.getWidth() + position.x + this.getDefaultMarginOfElementViewInPx() * 2;
        int newElementViewMaxY = layerSize.getHeight() + position.y + this.getDefaultMarginOfElementViewInPx() * 2;
        int newX = position.x;
        int newY = position.y;
        log(" \n\n================================ ");
        log("editor size : " + editorSize + ", Layer size : " + layerSize);

        if (newElementViewMaxX > editorSize.getWidth()) {
            newX = editorSize.getWidth() - layerSize.getWidth() - this.getDefaultMarginOfElementViewInPx() * 2;
            if (newX < 0) {
                newX = 0;
            }
            log(" new X : " + newElementViewMaxX + " , " + editorSize.getWidth() + " -- " + newX);
        } else {
            log(" old X : " + newElementViewMaxX);
        }

        if (newElementViewMaxY > editorSize.getHeight()) {
            newY = editorSize.getHeight() - layerSize.getHeight() - this.getDefaultMarginOfElementViewInPx() * 2;
            if (newY < 0) {
                newY = 0;
            }
            log(" new Y : " + newElementViewMaxY + " , " + editorSize.getHeight() + " -- " + newY);
        } else {
            log(" old Y : " + newElementViewMaxY);
        }

        setPosition(new Point(newX, newY));
    }

    /**
     * Moves the layer one slot toward the end of the editor's list, then reselects it. After
     * removal, index+1 puts it right after the layer that followed it: [A, B, C] with B at 1
     * becomes [A, C], then [A, C, B]. Nothing happens with fewer than two layers or when it is
     * already last.
     */
    public void bringToFront() {
        int index = editor.getIndexOfLayer(this);
        if (editor.layers.size() < 2 || index == editor.layers.size() - 1) {
            return;
        }
        editor.removeLayer(this);
        editor.addLayer(this, index + 1);
        editor.setSelectedLayer(this);
    }

    /**
     * Subtracts the element margin twice per axis, once for each side; 500x400 with margin 10
     * gives 480x380.
     */
    public Size2 calculateMaxSizeForElementView(Size2 size) {
        return new Size2(size.getWidth() - this.getDefaultMarginOfElementViewInPx() - this.getDefaultMarginOfElementViewInPx(), size.getHeight() - this.getDefaultMarginOfElementViewInPx() - this.getDefaultMarginOfElementViewInPx());
    }

    /**
     * Removes every child of the root view, including the element view and the inline handles.
     * rootView itself stays wherever it is attached.
     */
    public void destroy() {
        this.rootView.removeAllViews();
    }

    /**
     * Clamps the requested position into 0..maxPosition on each axis unless canGoOutsideEditor is
     * set. maxPosition is computed on first use and reused after that, so callers refresh it when
     * sizes change; the drag listener and the move popup do. With max (760, 1500), a request of
     * (900, -5) becomes (760, 0).
     */
    public void doMovePositionTo(int x, int y) {

        if (maxPosition == null) {
            updateMaxPosition();

        }

        Point newPosition;
        if (canGoOutsideEditor) {
            newPosition = new Point(x, y);
        } else {
            if (x > maxPosition.x) {
                x = maxPosition.x;
            } else if (x < 0) {
                x = 0;
            }

            if (y > maxPosition.y) {
                y = maxPosition.y;
            } else if (y < 0) {
                y = 0;
            }

            newPosition = new Point(x, y);

        }

        setPosition(newPosition);
    }

    /**
     * The resize handle calls this with the delta of its dominant drag axis. The two-argument
     * overload takes separate width and height deltas.
     */
    public abstract void doResizeByDelta(int val);

    public abstract void doResizeByDelta(int w, int h);

    /**
     * Identity is the id alone, so two layers with equal ids are equal regardless of their views.
     */
    @Override
    public boolean equals(Object obj) {
        return id == ((Layer) obj).getId();
    }

    /**
     * Renders the whole root view at its current size, including the selection background and any
     * visible handles. Bitmap.createBitmap throws when the root view has a width or height of 0,
     * as before layout.
     */
    public Bitmap exportAsBitmap() {

        Bitmap returnedBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        rootView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
        rootView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Draws only the element view, scaled by exportQuality, into a bitmap of the root view's size
     * times that factor. A 400x300 root with 0.5 gives a 200x150 bitmap, and the canvas scale
     * shrinks the drawing to match. Any exception, including a zero-sized bitmap, returns null, so
     * callers must handle null.
     */
    public Bitmap exportAsBitmap(float exportQuality) {
        try {
            int w = rootView.getWidth();
            int h = rootView.getHeight();
            Bitmap myBitmap = Bitmap.createBitmap((int) (w * exportQuality), (int) (h * exportQuality), Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(myBitmap);
            this.getElementView().layout(0, 0, w, h);
            myCanvas.scale(exportQuality, exportQuality);
            this.getElementView().draw(myCanvas);
            return myBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run after editor is set, because it asks the editor for an existing layer with the
     * drawn id.
     */
    public void generateNewId() {
        this.id = CommonUtils.randomInRange(100, 10000);
        if (editor.getLayerById(this.id) != null) {
            this.id = CommonUtils.randomInRange(100, 10000);
        }
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    public int getAnimationTimingMode() {
        return animationTimingMode;
    }

    /**
     * Replaces the -1 sentinel with 0 on first read. Any other value stored in the field before
     * that read is returned unchanged.
     */
    public int getDefaultMarginOfElementViewInPx() {
        if (defaultMarginOfElementViewInPx == -1) {
            defaultMarginOfElementViewInPx = 0;
        }
        return defaultMarginOfElementViewInPx;
    }

    /**
     * Built from the id plus a .png suffix, so a layer whose id changes later points to a
     * different cache file.
     */
    public String getDraftPayloadFilename() throws JSONException {
        return FileIconLoader.cacheFileName(id + ".png");
    }

    public abstract View getElementView();

    /**
     * Checks subclasses in a fixed order and returns the first match's label, falling back to
     * "Layer".
     */
    public String getFriendlyName() {
        String friendlyName = "Layer";

        if (this instanceof ClipArtLayer) {
            friendlyName = "Clip Art Layer";
        } else if (this instanceof BackgroundFrameLayer) {
            friendlyName = "Background Layer";
        } else if (this instanceof ImageLayer) {
            friendlyName = "Image Layer";
        } else if (this instanceof CharacterLayer) {
            friendlyName = "Icon Layer";
        } else if (this instanceof TextLayer) {
            friendlyName = "Text Layer";
        }

        return friendlyName;
    }

    public int getId() {
        return this.id;
    }

    public int getIndex() {
        return editor.getIndexOfLayer(this);
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public abstract Size2 getMaxElementViewSizeInDp();

    public abstract Size2 getMinElementViewSizeInDp();

    public BaseActivity getParentActivity() {
        return editor.getParentActivity();
    }

    /**
     * Builds a fresh Point from the root view margins on each call, so callers may change it
     * before passing it to setPosition.
     */
    @CallSuper
    public Point getPosition() {
        return new Point(rootViewLayoutParams.leftMargin, rootViewLayoutParams.topMargin);
    }

    /**
     * Screen rectangle of the visible part of the element view, as filled by getGlobalVisibleRect;
     * it is empty when the view is not on screen.
     */
    @CallSuper
    public Rect getRectPositionOnScreen() {
        Rect positionRect = new Rect();
        getElementView().getGlobalVisibleRect(positionRect);
        return positionRect;
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * Creates a default animation on first access, so this never returns null. The field itself
     * stays null until it is read or set.
     */
    public LayerAnimation getSelectedAnimation() {
        if (selectedAnimation == null) {
            selectedAnimation = LayerAnimation.createDefault(this);
        }
        return selectedAnimation;
    }

    public void setSelectedAnimation(LayerAnimation animation) {
        selectedAnimation = animation;
    }

    public JSONObject getSelectedPreset() {
        return selectedPreset;
    }

    public IPhoneShapeOfLayerType getSelectedShapeOfLayerType() {
        return selectedShapeOfLayerType;
    }

    public ShapeOfView getShapeOfViewInstance() {
        return shapeOfViewInstance;
    }

    public SimpleLayerCallbacks getSimpleLayerCallbacks() {
        return simpleLayerCallbacks;
    }

    public Size2 getSize() {
        return size;
    }

    /**
     * Handles the common-options and background-options inline buttons and returns whether the id
     * matched. Overrides call this and handle their own buttons when it returns false.
     */
    @CallSuper
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View buttonView) {
        boolean isButtonActionHandled = false;
        switch (buttonView.getId()) {
            case R.id.llLayerInlineCenteredButton_showCommonOptions:
                this.showChangeCommonOptionsPopup();
                isButtonActionHandled = true;
                break;
            case R.id.llLayerInlineCenteredButton_showBackgroundOptions:
                this.showChangeBackgroundOptionsPopup();
                isButtonActionHandled = true;
                break;
            default:
                isButtonActionHandled = false;
                break;
        }
        return isButtonActionHandled;
    }

    /**
     * The three handles must exist. setSelected guarantees this by building them while the resize
     * handle is still null.
     */
    @CallSuper
    public void hideAllInlineButtons() {
        imgInlineRotateButton.setVisibility(View.GONE);
        imgInlineResizeButton.setVisibility(View.GONE);
        imgInlineCommonOptionsButton.setVisibility(View.GONE);
    }

    public void hideButtonPanel() {
        llLayerButtonPanel.setVisibility(View.GONE);
    }


    /**
     * Returns false only when no common options popup exists. Otherwise it asks the popup to
     * dismiss, and the dismiss listener clears the field.
     */
    public boolean hideChangeCommonOptionsPopupIfVisible() {
        if (commonOptionsPopup == null) {
            return false;

        }
        commonOptionsPopup.dismiss();
        return true;
    }

    /**
     * Adds a button to the background dialog view that opens the background color chooser.
     */
    @CallSuper
    public void initBgItemColor() {
        View btnColor = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_bg_color, null);
        llLayerBackgroundOptionsDialogView.addView(btnColor);
        btnColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBackgroundColorChooserDialog();

            }
        });
    }

    @CallSuper

    public void initBgItemPattern() {
        View btnPattern = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_pattern, null);
        llLayerBackgroundOptionsDialogView.addView(btnPattern);
        btnPattern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBackgroundPatternChooserDialog(Layer.this);

            }
        });
    }

    @CallSuper
    public void initBgItemTransparent() {
        View btnTransparent = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_transparent, null);
        llLayerBackgroundOptionsDialogView.addView(btnTransparent);
        btnTransparent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through setSelectedBackgroundColor, so any selected pattern is cleared as
                // well.
                setSelectedBackgroundColor(Color.TRANSPARENT);

            }
        });
    }

    /**
     * Resets opacity to 1, adds the common options button to the bottom panel and builds the
     * common options dialog. llLayerCommonOptionPopupControls must already be inflated, because
     * that dialog view adds it at its end.
     */
    @CallSuper
    public void initBottomControl() {
        selectedOpacity = 1;
        imgButtonPanelCommonOptionsButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_control_button, null);
        llLayerButtonPanelControls.addView(imgButtonPanelCommonOptionsButton);
        imgButtonPanelCommonOptionsButton.setOnClickListener(new OpacityButtonClickListener());
        this.initializeButtonPanelControls_CommonOptionItems();
    }

    @CallSuper
    public void initBottomDelete() {
        imgButtonPanelDeleteButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_delete_button, null);
        llLayerButtonPanelControls.addView(imgButtonPanelDeleteButton);
        imgButtonPanelDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                simpleLayerCallbacks.onDeleteButtonClicked(Layer.this);
            }
        });
    }

    /**
     * Added hidden, so the duplicate button takes no panel space until something makes it visible.
     */
    @CallSuper
    public void initBottomDuplicate() {
        llDuplicateLayerButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_duplicate_button, null);
        llDuplicateLayerButton.setVisibility(View.GONE);
        llLayerButtonPanelControls.addView(llDuplicateLayerButton);
        llDuplicateLayerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                simpleLayerCallbacks.onDuplicateButtonClicked(Layer.this);

            }
        });
    }

    /**
     * The button is disabled while the dialog is requested and re-enabled by a runnable posted to
     * its message queue. It cannot be clicked again until that queued runnable has run.
     */
    @CallSuper
    public void initBottomShape() {
        imgButtonPanelShapeOfLayerButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_shape_button, null);
        llLayerButtonPanelControls.addView(imgButtonPanelShapeOfLayerButton);
        imgButtonPanelShapeOfLayerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imgButtonPanelShapeOfLayerButton.setEnabled(false);
                showShapeOfLayerChooserDialog(Layer.this);
                imgButtonPanelShapeOfLayerButton.post(new ShapeButtonEnableRunnable());
            }

            public class ShapeButtonEnableRunnable implements Runnable {
                @Override
                public void run() {
                    imgButtonPanelShapeOfLayerButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds the border button, then builds the border dialog view with its width, radius and color
     * rows.
     */
    @CallSuper
    public void initBottomStroke() {
        imgButtonPanelBorderOptionsButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_stroke_button, null);
        llLayerButtonPanelControls.addView(imgButtonPanelBorderOptionsButton);
        imgButtonPanelBorderOptionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                log("showChangeBorderOptionsPopup : " + Layer.this);
                showChangeBorderOptionsPopup();

            }
        });
        this.initItemStroke();
    }

    /**
     * Inflates the background dialog view before the three item builders, each of which adds one
     * button to it; the buttons appear in call order.
     */
    @CallSuper
    public void initItemBgOptions() {
        llLayerBackgroundOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_background_options, null);
        initBgItemColor();
        initBgItemPattern();
        initBgItemTransparent();
    }

    /**
     * Builds the opacity row. Progress 0..100 maps to alpha by dividing by 100, so 45 gives 0.45.
     * The label's original text is saved in its tag so each update rebuilds "name (value)" instead
     * of appending to the last value. While the bar is dragged, the common options popup switches
     * to immersive mode.
     */
    public void initItemOpacity() {
        View llOpacity = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_opacity, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llOpacity.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOpacity = (SeekBar) llOpacity.findViewById(R.id.sbOpacity);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(commonOptionsPopup, llOpacity);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(commonOptionsPopup, llOpacity);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                // The label updates on every change, but opacity is applied and the tutorial shown
                // only for user drags. The programmatic setProgress when the popup opens only
                // refreshes the label.
                float opacity = val / 100f;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(opacity));

                if (fromUser) {
                    setSelectedOpacity(opacity);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }
        });


        sbOpacity.setMax(100);
        sbOpacity.incrementProgressBy(5);
        // Reset sets progress 100 and applies alpha 1 directly, because programmatic progress
        // changes are not applied by the listener.
        llOpacity.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = 100;
                sbOpacity.setProgress(val);
                setSelectedOpacity(val / 100f);
            }
        });
        // Minus stops at 0 and plus at the max. Each moves the bar by its key progress increment
        // and applies the value directly, for the same reason as the reset.
        this.addPlusAndMinusButtonsToSeekBar(sbOpacity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbOpacity.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbOpacity.getKeyProgressIncrement();
                sbOpacity.setProgress(progress);
                setSelectedOpacity(progress / 100f);

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbOpacity.getProgress();
                if (progress == sbOpacity.getMax()) {
                    return;
                }

                progress += sbOpacity.getKeyProgressIncrement();
                sbOpacity.setProgress(progress);
                setSelectedOpacity(progress / 100f);
            }
        });
        llLayerCommonOptionsDialogView.addView(llOpacity);
    }

    /**
     * The two buttons move the layer one slot forward or back in the editor's stacking list.
     */
    public void initItemOrder() {
        View llOrder = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_order, null);
        llOrder.findViewById(R.id.tvLayerOptionItemBringToFront).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bringToFront();
            }
        });
        llOrder.findViewById(R.id.tvLayerOptionItemSendToBack).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToBack();
            }
        });
        llLayerCommonOptionsDialogView.addView(llOrder);
    }

    /**
     * Builds the in-plane rotation row. Progress 0..360 maps to -180..180 degrees by subtracting
     * 180, so the midpoint 180 means no rotation and 270 gives 90. The row goes into the rotation
     * dialog view, so that view must be inflated first, and dragging dims the rotation popup.
     */
    public void initItemRotate() {
        View llRotation = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_rotate, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llRotation.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotation = (SeekBar) llRotation.findViewById(R.id.sbRotation);
        sbRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llRotation);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llRotation);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, val - 180);

                if (fromUser) {
                    setSelectedRotation(val - 180);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }
        });

        sbRotation.setMax(360);
        sbRotation.incrementProgressBy(2);

        llRotation.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 180 is the zero point, so reset applies 180 - 180 = 0.
                int val = 180;
                sbRotation.setProgress(val);
                setSelectedRotation(val - 180);
            }
        });
        // Both step buttons apply progress minus 180, the same offset as the drag path.
        this.addPlusAndMinusButtonsToSeekBar(sbRotation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbRotation.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbRotation.getKeyProgressIncrement();
                sbRotation.setProgress(progress);
                setSelectedRotation((progress - 180));

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbRotation.getProgress();
                if (progress == sbRotation.getMax()) {
                    return;
                }

                progress += sbRotation.getKeyProgressIncrement();
                sbRotation.setProgress(progress);
                setSelectedRotation((progress - 180));
            }
        });
        llLayerRotationOptionsDialogView.addView(llRotation);
    }

    /**
     * Same mapping as the in-plane row, -180..180 degrees, but for rotation about the X axis. It
     * is applied to the element view, not the root view, and the row view is kept in a field.
     */
    public void initItemRotateX() {
        llLayerCommonOptionRotationX = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_rotate_x, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerCommonOptionRotationX.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotationX = (SeekBar) llLayerCommonOptionRotationX.findViewById(R.id.sbRotationX);
        sbRotationX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llLayerCommonOptionRotationX);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llLayerCommonOptionRotationX);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, val - 180);

                if (fromUser) {
                    setSelectedRotationX(val - 180);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }
        });

        sbRotationX.setMax(360);
        sbRotationX.incrementProgressBy(2);

        llLayerCommonOptionRotationX.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = 180;
                sbRotationX.setProgress(val);
                // Progress 180 and rotation 0 describe the same state under the 180 offset.
                setSelectedRotationX(0);
            }
        });
        this.addPlusAndMinusButtonsToSeekBar(sbRotationX, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbRotationX.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbRotationX.getKeyProgressIncrement();
                sbRotationX.setProgress(progress);
                setSelectedRotationX((progress - 180));

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbRotationX.getProgress();
                if (progress == sbRotationX.getMax()) {
                    return;
                }

                progress += sbRotationX.getKeyProgressIncrement();
                sbRotationX.setProgress(progress);
                setSelectedRotationX((progress - 180));
            }
        });
        llLayerRotationOptionsDialogView.addView(llLayerCommonOptionRotationX);
    }

    /**
     * Same mapping for rotation about the Y axis, also applied to the element view.
     */
    public void initItemRotateY() {
        llLayerCommonOptionRotationY = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_rotate_y, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerCommonOptionRotationY.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotationY = (SeekBar) llLayerCommonOptionRotationY.findViewById(R.id.sbRotationY);
        sbRotationY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llLayerCommonOptionRotationY);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llLayerCommonOptionRotationY);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, val - 180);

                if (fromUser) {
                    setSelectedRotationY(val - 180);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }
        });

        sbRotationY.setMax(360);
        sbRotationY.incrementProgressBy(2);

        llLayerCommonOptionRotationY.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = 180;
                sbRotationY.setProgress(val);
                setSelectedRotationY(0);
            }
        });
        this.addPlusAndMinusButtonsToSeekBar(sbRotationY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbRotationY.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbRotationY.getKeyProgressIncrement();
                sbRotationY.setProgress(progress);
                setSelectedRotationY((progress - 180));

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbRotationY.getProgress();
                if (progress == sbRotationY.getMax()) {
                    return;
                }

                progress += sbRotationY.getKeyProgressIncrement();
                sbRotationY.setProgress(progress);
                setSelectedRotationY((progress - 180));
            }
        });
        llLayerRotationOptionsDialogView.addView(llLayerCommonOptionRotationY);
    }

    /**
     * Builds the border dialog view, then adds the width, radius and color rows in that order;
     * each row builder needs the view to exist.
     */
    @CallSuper
    public void initItemStroke() {
        llLayerBorderOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_stroke_options, null);
        this.initItemStrokeWidth();
        this.initItemStrokeRadius();
        this.initItemStrokeColor();
    }

    /**
     * Adds a button that opens the border color chooser.
     */
    @CallSuper
    public void initItemStrokeColor() {
        View btnColor = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_border_color, null);
        llLayerBorderOptionsDialogView.addView(btnColor);
        btnColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBorderColorChooserDialog();

            }
        });
    }

    /**
     * Corner radius row. Progress 0..16 is used directly as the radius in pixels, and reset
     * returns to 0. As in the other rows, a value is applied only by user drags, reset and the
     * plus and minus buttons.
     */
    public void initItemStrokeRadius() {
        View llBorderCornerRadius = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_border_radius, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llBorderCornerRadius.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbBorderCornerRadius = (SeekBar) llBorderCornerRadius.findViewById(R.id.sbBorderCornerRadius);
        sbBorderCornerRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(borderOptionsPopup, llBorderCornerRadius);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(borderOptionsPopup, llBorderCornerRadius);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, val);

                if (fromUser) {
                    setSelectedBorderCornerRadius(val);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();

                }
            }
        });
        sbBorderCornerRadius.setMax(16);
        sbBorderCornerRadius.incrementProgressBy(2);

        llBorderCornerRadius.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = 0;
                sbBorderCornerRadius.setProgress(val);
                setSelectedBorderCornerRadius(val);
            }
        });
        this.addPlusAndMinusButtonsToSeekBar(sbBorderCornerRadius, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbBorderCornerRadius.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbBorderCornerRadius.getKeyProgressIncrement();
                sbBorderCornerRadius.setProgress(progress);
                setSelectedBorderCornerRadius(progress);

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbBorderCornerRadius.getProgress();
                if (progress == sbBorderCornerRadius.getMax()) {
                    return;
                }

                progress += sbBorderCornerRadius.getKeyProgressIncrement();
                sbBorderCornerRadius.setProgress(progress);
                setSelectedBorderCornerRadius(progress);
            }
        });
        llLayerBorderOptionsDialogView.addView(llBorderCornerRadius);
    }

    /**
     * Border width row. Progress 0..24 is the stroke width in pixels and also becomes the element
     * view's padding through updateBackgroundAndBorder. Reset sets 0, which removes both the
     * stroke and the padding.
     */
    public void initItemStrokeWidth() {

        View llBorderWidth = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_border_width, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llBorderWidth.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbBorderWidth = (SeekBar) llBorderWidth.findViewById(R.id.sbBorderWidth);
        sbBorderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(borderOptionsPopup, llBorderWidth);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(borderOptionsPopup, llBorderWidth);
            }

            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, val);

                if (fromUser) {
                    setSelectedBorderWidth(val);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();

                }
            }
        });
        sbBorderWidth.setMax(24);
        sbBorderWidth.incrementProgressBy(2);

        llBorderWidth.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = 0;
                sbBorderWidth.setProgress(val);
                setSelectedBorderWidth(val);
            }
        });
        this.addPlusAndMinusButtonsToSeekBar(sbBorderWidth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = sbBorderWidth.getProgress();
                if (progress == 0) {
                    return;
                }
                progress -= sbBorderWidth.getKeyProgressIncrement();
                sbBorderWidth.setProgress(progress);
                setSelectedBorderWidth(progress);

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int progress = sbBorderWidth.getProgress();
                if (progress == sbBorderWidth.getMax()) {
                    return;
                }

                progress += sbBorderWidth.getKeyProgressIncrement();
                sbBorderWidth.setProgress(progress);
                setSelectedBorderWidth(progress);
            }
        });
        llLayerBorderOptionsDialogView.addView(llBorderWidth);
    }

    /**
     * Each button stretches the layer along one axis and moves it to that axis's origin.
     */
    public void initItemWidth() {
        llLayerCommonOptionUseFullWidthOrHeight = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_option_width_height, null);

        llLayerCommonOptionUseFullWidthOrHeight.findViewById(R.id.tvLayerOptionItemUseFullWidth).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPositionAndSizeToUseFullWidth();
            }
        });
        llLayerCommonOptionUseFullWidthOrHeight.findViewById(R.id.tvLayerOptionItemUseFullHeight).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setPositionAndSizeToUseFullHeight();
                    }
                });
        llLayerCommonOptionsDialogView.addView(llLayerCommonOptionUseFullWidthOrHeight);
    }

    /**
     * Adds the delete button to the popup controls row with width 0 and weight 0.25. Together with
     * the rotation, move and duplicate buttons, each takes a quarter of the row. It is added last,
     * and unlike the others it gets no right margin.
     */
    @CallSuper
    public void initMoreDelete() {
        imgCommonOptionsPopupControlsDeleteButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_delete, null);

        LinearLayout.LayoutParams lpDeleteButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        imgCommonOptionsPopupControlsDeleteButton.setLayoutParams(lpDeleteButton);
        // Assumes the inflated controls layout has its button row as the second child. The
        // rotation, move, duplicate and delete builders all add there.
        LinearLayout llPopupControls = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        llPopupControls.addView(imgCommonOptionsPopupControlsDeleteButton);
        imgCommonOptionsPopupControlsDeleteButton.setOnClickListener(new MoreDeleteClickListener());
    }

    /**
     * The move button hides the common popup and the editor's floating panel, then opens the move
     * popup. The arrow controls for that popup are built once, here.
     */
    @CallSuper
    public void initMoreMove() {
        imgButtonPanelPositionOptionsButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_move, null);

        LinearLayout.LayoutParams lpPosition = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lpPosition.rightMargin = CommonUtils.dpToPx(context, 5);
        imgButtonPanelPositionOptionsButton.setLayoutParams(lpPosition);
        LinearLayout llPopupControls = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        llPopupControls.addView(imgButtonPanelPositionOptionsButton);
        imgButtonPanelPositionOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChangeCommonOptionsPopupIfVisible();
                editor.hideFloatingOverlayLayerButtonPanel();
                showChangePositionOptionsPopup();
            }
        });
        this.initMoveControls();
    }

    @CallSuper
    public void initMoreRotation() {
        imgButtonPanelRotationOptionsButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_rotation, null);

        LinearLayout.LayoutParams lpRotation = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lpRotation.rightMargin = CommonUtils.dpToPx(context, 5);
        imgButtonPanelRotationOptionsButton.setLayoutParams(lpRotation);
        LinearLayout llPopupControls = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        llPopupControls.addView(imgButtonPanelRotationOptionsButton);
        imgButtonPanelRotationOptionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideChangeCommonOptionsPopupIfVisible();
                showChangeRotationOptionsPopup();
            }
        });
        this.initializeButtonPanelControls_RotationOptionItems();
    }

    /**
     * Builds the arrow pad for the move popup. ACTION_DOWN on an arrow picks the matching
     * one-pixel step runnable and posts it. Each run schedules itself again 10 ms later, then
     * moves, so holding an arrow moves the layer a pixel per tick until ACTION_UP removes the
     * pending callback. One listener serves all four arrows by switching on the view id, and it
     * consumes every event.
     */
    @CallSuper
    public void initMoveControls() {
        llLayerPositionOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_stk_options_move_controls, null);
        moveLongClickHandler = new Handler();
        View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
            public class MoveUpRunnable implements Runnable {
                @Override
                public void run() {
                    Point position = getPosition();
                    // getPosition returns a copy, so changing it moves nothing until
                    // doMovePositionTo clamps and applies it.
                    position.y -= 1;
                    // Scheduled before the move, so the repeat continues even when clamping leaves
                    // the position unchanged.
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10);
                    doMovePositionTo(position.x, position.y);
                }
            }

            public class MoveLeftRunnable implements Runnable {
                @Override
                public void run() {
                    Point position = getPosition();
                    position.x -= 1;
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10);
                    doMovePositionTo(position.x, position.y);
                }
            }

            public class MoveRightRunnable implements Runnable {
                @Override
                public void run() {
                    Point position = getPosition();
                    position.x += 1;
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10);
                    doMovePositionTo(position.x, position.y);
                }
            }

            public class MoveDownRunnable implements Runnable {
                @Override
                public void run() {
                    Point position = getPosition();
                    position.y += 1;
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10);
                    doMovePositionTo(position.x, position.y);
                }
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionCode = event.getAction();
                if (actionCode == MotionEvent.ACTION_DOWN) {
                    // Cleared before the switch, so an unrecognized id cannot reuse the previous
                    // arrow's runnable.
                    moveLongClickRunnable = null;
                    switch (v.getId()) {
                        case R.id.imgMoveButton_Right:
                            moveLongClickRunnable = new MoveRightRunnable();
                            break;
                        case R.id.imgMoveButton_Left:
                            moveLongClickRunnable = new MoveLeftRunnable();
                            break;
                        case R.id.imgMoveButton_Up:
                            moveLongClickRunnable = new MoveUpRunnable();
                            break;
                        case R.id.imgMoveButton_Down:
                            moveLongClickRunnable = new MoveDownRunnable();
                            break;
                    }

                    isLongClickRunnableOngoing = true;
                    moveLongClickHandler.post(moveLongClickRunnable);

                } else if (actionCode == MotionEvent.ACTION_UP) {
                    // Removing the callback cancels the pending next step. The flag limits this to
                    // a repeat that was actually started.
                    if (isLongClickRunnableOngoing) {
                        log("isLongClickRunnableOngoing is true : removing callbacks " + moveLongClickRunnable);
                        isLongClickRunnableOngoing = false;
                        moveLongClickHandler.removeCallbacks(moveLongClickRunnable);
                        moveLongClickRunnable = null;

                    }
                }


                return true;
            }
        };
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveButton_Up).setOnTouchListener(btnTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveButton_Down).setOnTouchListener(btnTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveButton_Left).setOnTouchListener(btnTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveButton_Right).setOnTouchListener(btnTouchListener);
    }

    /**
     * Pins the menu handle at the root view's top-left corner, 30dp square. addView gives the
     * inflated view FrameLayout params, which the cast relies on.
     */
    @CallSuper
    public void initStkMenuBotton() {
        imgInlineCommonOptionsButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_stk_menu_button, null, false);
        rootView.addView(imgInlineCommonOptionsButton);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) imgInlineCommonOptionsButton.getLayoutParams();
        fl.gravity = Gravity.TOP | Gravity.LEFT;
        fl.width = CommonUtils.dpToPx(context, 30);
        fl.height = CommonUtils.dpToPx(context, 30);
        fl.leftMargin = 0;
        fl.topMargin = 0;
        imgInlineCommonOptionsButton.setLayoutParams(fl);
        imgInlineCommonOptionsButton.setOnClickListener(new InlineCommonOptionsClickListener());
    }

    /**
     * The resize handle sits at the bottom-right corner, and its touch listener turns drags into
     * doResizeByDelta calls.
     */
    @CallSuper
    public void initStkResizeBotton() {
        imgInlineResizeButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_stk_resize_button, null, false);
        rootView.addView(imgInlineResizeButton);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) imgInlineResizeButton.getLayoutParams();
        fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        fl.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        fl.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        fl.rightMargin = CommonUtils.dpToPx(context, 0);
        fl.bottomMargin = CommonUtils.dpToPx(context, 0);
        imgInlineResizeButton.setLayoutParams(fl);
        imgInlineResizeButton.setOnTouchListener(new ResizeHandleTouchListener());
    }

    /**
     * The rotate handle sits at the top-right corner; it is created in code with the shared handle
     * size.
     */
    @CallSuper
    public void initStkRotateBotton() {
        imgInlineRotateButton = new ImageView(context);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(DEFAULT_SIZE_OF_INLINE_BUTTON, DEFAULT_SIZE_OF_INLINE_BUTTON);
        fl.gravity = Gravity.TOP | Gravity.RIGHT;

        imgInlineRotateButton.setLayoutParams(fl);
        imgInlineRotateButton.setBackgroundResource(R.drawable.stk_thumb_rotate);
        rootView.addView(imgInlineRotateButton);
        imgInlineRotateButton.setOnTouchListener(new RotateHandleTouchListener());
    }

    /**
     * Builds the root view first, then the button panel. The element view and the inline handles
     * come from initializeElementView and the first setSelected(true).
     */
    @CallSuper
    public void initialize() {
        this.initializeRootView();
        this.initializeButtonPanelControls();
    }

    /**
     * The panel container and the popup controls layout are inflated before any builder adds to
     * them. Bottom buttons are added in call order: delete, duplicate, opacity, border, shape. The
     * background, rotation and move dialogs follow, and the popup controls row gets rotation,
     * move, duplicate and delete in that order. The panel starts hidden and joins the editor's
     * shared button panel.
     */
    @CallSuper
    public void initializeButtonPanelControls() {
        llLayerButtonPanel = LayoutInflater.from(context).inflate(R.layout.iphone_ll_layer_button_panel, null);
        llLayerButtonPanel.setVisibility(View.GONE);
        llLayerButtonPanelControls = (LinearLayout) llLayerButtonPanel.findViewById(R.id.llLayerButtonPanelControls);
        llLayerCommonOptionPopupControls = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(
                R.layout.iphone_partial_layer_common_option_popup_controls_, null, false);
        this.initBottomDelete();
        this.initBottomDuplicate();
        this.initBottomControl();
        this.initBottomStroke();
        this.initBottomShape();
        this.initItemBgOptions();
        this.initMoreRotation();
        this.initMoreMove();
        this.initializeCommonOptionsPopupControls_DuplicateButton();
        this.initMoreDelete();
        editor.buttonPanel.addView(llLayerButtonPanel);
    }

    /**
     * Common dialog holds the opacity, order and full-size rows, then the shared popup controls
     * row at the bottom.
     */
    @CallSuper
    public void initializeButtonPanelControls_CommonOptionItems() {
        llLayerCommonOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_common_options, null);
        this.initItemOpacity();
        this.initItemOrder();
        this.initItemWidth();
        llLayerCommonOptionsDialogView.addView(llLayerCommonOptionPopupControls);
    }

    /**
     * Rotation dialog holds the in-plane, X and Y rows, in that order.
     */
    @CallSuper
    public void initializeButtonPanelControls_RotationOptionItems() {
        llLayerRotationOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_rotation_options, null);
        this.initItemRotate();
        this.initItemRotateX();
        this.initItemRotateY();

    }

    /**
     * Adds a hidden duplicate entry to the popup controls row, with the same quarter weight and
     * right margin as the buttons before it.
     */
    @CallSuper
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        imgCommonOptionsPopupControlsDuplicateButton = LayoutInflater.from(context).inflate(R.layout.iphone_txt_stk_option_duplicate, null);
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams lpDuplicateButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lpDuplicateButton.rightMargin = CommonUtils.dpToPx(context, 5);

        imgCommonOptionsPopupControlsDuplicateButton.setLayoutParams(lpDuplicateButton);
        LinearLayout llPopupControls = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        llPopupControls.addView(imgCommonOptionsPopupControlsDuplicateButton);
        imgCommonOptionsPopupControlsDuplicateButton.setOnClickListener(new DuplicateClickListener());
    }

    public abstract void initializeElementView();

    /**
     * Adds the menu, rotate and resize handles after whatever rootView already holds, so they draw
     * above the element view.
     */
    @CallSuper
    public void initializeInlineControls() {
        this.initStkMenuBotton();
        this.initStkRotateBotton();
        this.initStkResizeBotton();
    }

    /**
     * The drag listener is created here but attached only on selection. The click listener is
     * attached at once and forwards taps to the callbacks until setAsNonSelectable removes it.
     * Clipping keeps the handles and the element inside the root bounds.
     */
    @CallSuper
    public void initializeRootView() {
        rootView = new FrameLayout(context);
        rootViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootViewLayoutParams);
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        rootViewOnTouchListener = new RootViewDragTouchListener();
        rootView.setOnClickListener(new RootViewClickListener());
    }

    /**
     * True only when the right and bottom edges, margins included, are strictly inside the editor.
     * With editor width 1000, x 700, width 300 and margin 0, the right edge is 1000, not less than
     * 1000, so the result is false.
     */
    public boolean isCompletelyInsideEditor() {
        Size2 editorSize = editor.getSize();
        Size2 layerSize = getSize();
        Point position = getPosition();
        int newElementViewMaxX = position.x + layerSize.getWidth() + this.getDefaultMarginOfElementViewInPx() * 2;
        int newElementViewMaxY = position.y + layerSize.getHeight() + this.getDefaultMarginOfElementViewInPx() * 2;

        if (newElementViewMaxX < editorSize.getWidth() && newElementViewMaxY < editorSize.getHeight()) {
            return true;
        }
        return false;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    @Override
    public void log(String msg) {
        CommonUtils.logEvent(this.getClass().getSimpleName(), msg);
    }

    @Override
    public void logError(String msg) {
        CommonUtils.logInfoArgs(this.getClass().getSimpleName(), msg);
    }

    @Override
    public void logWarning(String msg) {
        CommonUtils.logErrorArgs(this.getClass().getSimpleName(), msg);
    }

    @CallSuper
    public void onBackgroundOptionsPopupShown() {
    }

    /**
     * Syncs the border seek bars to the stored values when the popup appears. These setProgress
     * calls are not from the user, so they only refresh the labels.
     */
    @CallSuper
    public void onBorderOptionsPopupShown() {
        log("sbOpacity : onShow : " + selectedBorderWidth);
        sbBorderWidth.setProgress(selectedBorderWidth);

        log("sbRotation : onShow : " + selectedBorderCornerRadius);
        sbBorderCornerRadius.setProgress(selectedBorderCornerRadius);

    }

    /**
     * Opacity 0.45 becomes progress 45; the cast truncates, so 0.456 also becomes 45.
     */
    @CallSuper
    public void onCommonOptionsPopupShown() {
        log("sbOpacity : onShow : " + ((int) (selectedOpacity * 100)));
        sbOpacity.setProgress((int) (selectedOpacity * 100));
    }

    /**
     * Recomputes maxPosition so arrow moves clamp against the current layer and editor sizes.
     */
    @CallSuper
    public void onPositionOptionsPopupShown() {
        log("onPositionOptionsPopupShown (move) : onShow : ");
        updateMaxPosition();
    }

    /**
     * Adds the 180 offset back; rotation -30 sets progress 150.
     */
    @CallSuper
    public void onRotationOptionsPopupShown() {
        sbRotation.setProgress((int) (selectedRotation + 180));
        sbRotationX.setProgress(selectedRotationX + 180);
        sbRotationY.setProgress(selectedRotationY + 180);

    }

    /**
     * Restores a layer from its saved JSON. id, size and position are required, so a missing one
     * throws JSONException; every other key is optional and leaves the current value when absent.
     * Background fields are assigned first and drawn once. Opacity and rotations then go through
     * setters that touch the views, so the element view must already exist.
     */
    @CallSuper
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        log("parseSavedInstanceStateConfiguration : " + this.savedInstanceStateConfiguration);
        if (this.savedInstanceStateConfiguration == null) {
            return false;
        }

        // Replaces the constructor's random id, so the restored layer keeps its saved identity and
        // draft file name.
        this.id = savedInstanceStateConfiguration.getInt("id");

        if (savedInstanceStateConfiguration.has("selectedBackgroundColor")) {
            selectedBackgroundColor = savedInstanceStateConfiguration.getInt("selectedBackgroundColor");
        }

        if (savedInstanceStateConfiguration.has("selectedBackgroundPattern")) {
            selectedBackgroundPattern = savedInstanceStateConfiguration.getString("selectedBackgroundPattern");
        }

        if (savedInstanceStateConfiguration.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = savedInstanceStateConfiguration.getInt("selectedBorderCornerRadius");
        }

        if (savedInstanceStateConfiguration.has("selectedBorderColor")) {
            selectedBorderColor = savedInstanceStateConfiguration.getInt("selectedBorderColor");
        }

        if (savedInstanceStateConfiguration.has("selectedBorderWidth")) {
            selectedBorderWidth = savedInstanceStateConfiguration.getInt("selectedBorderWidth");
        }

        updateBackgroundAndBorder();


        if (savedInstanceStateConfiguration.has("selectedOpacity")) {
            this.setSelectedOpacity((float) savedInstanceStateConfiguration.getDouble("selectedOpacity"));
        }

        if (savedInstanceStateConfiguration.has("selectedRotation")) {
            this.setSelectedRotation(savedInstanceStateConfiguration.getInt("selectedRotation"));
        }

        if (savedInstanceStateConfiguration.has("selectedRotationX")) {
            this.setSelectedRotationX(savedInstanceStateConfiguration.getInt("selectedRotationX"));
        }

        if (savedInstanceStateConfiguration.has("selectedRotationY")) {
            this.setSelectedRotationY(savedInstanceStateConfiguration.getInt("selectedRotationY"));
        }

        if (savedInstanceStateConfiguration.has("canGoOutsideEditor")) {
            canGoOutsideEditor = savedInstanceStateConfiguration.getBoolean("canGoOutsideEditor");
        }

        if (savedInstanceStateConfiguration.has("animationIndex")) {
            animationIndex = savedInstanceStateConfiguration.getInt("animationIndex");
        }

        if (savedInstanceStateConfiguration.has("animationTimingMode")) {
            animationTimingMode = savedInstanceStateConfiguration.getInt("animationTimingMode");
        }

        if (savedInstanceStateConfiguration.has("selectedAnimation")) {
            selectedAnimation = LayerAnimation.fromJson(this, savedInstanceStateConfiguration.getJSONObject("selectedAnimation"));
        }


        // The saved size and position are rescaled with the draft helper's width and height ratios
        // before they are applied.
        this.updateElementViewSize(Editor.DraftTemplateHelper.convertSizeUsingRatio(Size2.fromJson(savedInstanceStateConfiguration.getJSONObject("size"))));

        JSONObject positionJsonObject = savedInstanceStateConfiguration.getJSONObject("position");
        this.setPosition(new Point(Editor.DraftTemplateHelper.convertWidthUsingRatio(positionJsonObject.getInt("x")), Editor.DraftTemplateHelper.convertHeightUsingRatio(positionJsonObject.getInt("y"))));

        if (savedInstanceStateConfiguration.has("selectedShapeOfLayerType")) {
            // Runs later on the element view's message queue, after the delay the editor computes
            // for the activity. The shape configuration may be null, because optJSONObject returns
            // null for a missing key, and JSON errors here are ignored.
            getElementView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelectedShapeOfLayerWithConfiguration(IPhoneShapeOfLayerType.from(savedInstanceStateConfiguration.getString("selectedShapeOfLayerType")),
                                savedInstanceStateConfiguration.optJSONObject("selectedShapeOfLayerConfiguration"));

                    } catch (JSONException ex) {
                    }
                }
            }, Editor.getCustomDelayWhenMakingShapeOfLayerFromConfiguration(getParentActivity()));
        }


        return true;
    }

    /**
     * Follows the saved-state parser step for step, but needs both a template configuration and an
     * editor template. Size and position are scaled with the template instead of the draft ratios.
     */
    @CallSuper
    public boolean parseTemplateConfiguration() throws JSONException {
        if (this.templateConfiguration == null || this.editor.template == null) {
            return false;
        }

        this.id = templateConfiguration.getInt("id");

        if (templateConfiguration.has("selectedBackgroundColor")) {
            selectedBackgroundColor = templateConfiguration.getInt("selectedBackgroundColor");
        }

        if (templateConfiguration.has("selectedBackgroundPattern")) {
            selectedBackgroundPattern = templateConfiguration.getString("selectedBackgroundPattern");
        }

        if (templateConfiguration.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = templateConfiguration.getInt("selectedBorderCornerRadius");
        }

        if (templateConfiguration.has("selectedBorderColor")) {
            selectedBorderColor = templateConfiguration.getInt("selectedBorderColor");
        }

        if (templateConfiguration.has("selectedBorderWidth")) {
            selectedBorderWidth = templateConfiguration.getInt("selectedBorderWidth");
        }

        updateBackgroundAndBorder();

        if (templateConfiguration.has("selectedOpacity")) {
            this.setSelectedOpacity((float) templateConfiguration.getDouble("selectedOpacity"));
        }

        if (templateConfiguration.has("selectedRotation")) {
            this.setSelectedRotation(templateConfiguration.getInt("selectedRotation"));
        }

        if (templateConfiguration.has("selectedRotationX")) {
            this.setSelectedRotationX(templateConfiguration.getInt("selectedRotationX"));
        }

        if (templateConfiguration.has("selectedRotationY")) {
            this.setSelectedRotationY(templateConfiguration.getInt("selectedRotationY"));
        }

        if (templateConfiguration.has("canGoOutsideEditor")) {
            canGoOutsideEditor = templateConfiguration.getBoolean("canGoOutsideEditor");
        }

        if (templateConfiguration.has("animationIndex")) {
            animationIndex = templateConfiguration.getInt("animationIndex");
        }

        if (templateConfiguration.has("animationTimingMode")) {
            animationTimingMode = templateConfiguration.getInt("animationTimingMode");
        }

        if (templateConfiguration.has("selectedAnimation")) {
            selectedAnimation = LayerAnimation.fromJson(this, templateConfiguration.getJSONObject("selectedAnimation"));
        }

        this.updateElementViewSize(editor.template.scaleSize(Size2.fromJson(templateConfiguration.getJSONObject("size"))));


        JSONObject positionJsonObject = templateConfiguration.getJSONObject("position");
        this.setPosition(new Point(editor.template.scaleWidth(positionJsonObject.getInt("x")), editor.template.scaleHeight(positionJsonObject.getInt("y"))));

        if (templateConfiguration.has("selectedShapeOfLayerType")) {
            getElementView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Layer.this.setSelectedShapeOfLayerWithConfiguration(IPhoneShapeOfLayerType.from(Layer.this.templateConfiguration.getString("selectedShapeOfLayerType")),
                                Layer.this.templateConfiguration.optJSONObject("selectedShapeOfLayerConfiguration"));

                    } catch (JSONException ex) {
                    }
                }
            }, Editor.getCustomDelayWhenMakingShapeOfLayerFromConfiguration(getParentActivity()));
        }

        return true;
    }

    /**
     * Moves the layer one slot toward the start: [A, B, C] with C at 2 becomes [A, B], then [A, C,
     * B]. Nothing happens at index 0.
     */
    public void sendToBack() {
        int index = editor.getIndexOfLayer(this);
        if (index == 0) {
            return;
        }
        editor.removeLayer(this);
        editor.addLayer(this, index - 1);
        editor.setSelectedLayer(this);
    }

    public void setAnimationIndexAndMode(int animationIndex, int animationTimingMode) {
        this.animationIndex = animationIndex;
        this.animationTimingMode = animationTimingMode;
        // Also sets an editor flag recording that an animation order has been assigned at least
        // once.
        this.editor.isSetAnimationIndexDoneAtLeaseOnce = true;
    }

    /**
     * Turns the layer into a static piece. It deselects first so the handles and panel hide, then
     * removes click handling and zeroes the element view's margins. On Android,
     * setOnClickListener(null) still marks rootView clickable, so setClickable(false) must come
     * after it.
     */
    public void setAsNonSelectable() {
        if (isSelected) {
            this.setSelected(false);
        }

        this.rootView.setOnClickListener(null);
        View elementView = this.getElementView();
        FrameLayout.LayoutParams elementViewLayoutParams = this.elementViewLayoutParams;
        elementViewLayoutParams.leftMargin = 0;
        elementViewLayoutParams.topMargin = 0;
        elementViewLayoutParams.rightMargin = 0;
        elementViewLayoutParams.bottomMargin = 0;
        elementView.setLayoutParams(elementViewLayoutParams);
        this.rootView.setClickable(false);
        elementView.setClickable(false);
    }

    /**
     * Applies a style preset: background fields are set and drawn once, then opacity and rotations
     * go through their setters. Id, size, position, shape and animation are left alone. It returns
     * false for null, keys missing from the preset keep their current values, and the preset is
     * kept for getSelectedPreset.
     */
    @CallSuper
    public boolean setCurrentPreset(JSONObject jsonObjectPreset) throws JSONException {
        log("setCurrentPreset : " + jsonObjectPreset);
        if (jsonObjectPreset == null) {
            return false;
        }

        this.selectedPreset = jsonObjectPreset;

        if (jsonObjectPreset.has("selectedBackgroundColor")) {
            selectedBackgroundColor = jsonObjectPreset.getInt("selectedBackgroundColor");
        }

        if (jsonObjectPreset.has("selectedBackgroundPattern")) {
            selectedBackgroundPattern = jsonObjectPreset.getString("selectedBackgroundPattern");
        }

        if (jsonObjectPreset.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = jsonObjectPreset.getInt("selectedBorderCornerRadius");
        }

        if (jsonObjectPreset.has("selectedBorderColor")) {
            selectedBorderColor = jsonObjectPreset.getInt("selectedBorderColor");
        }

        if (jsonObjectPreset.has("selectedBorderWidth")) {
            selectedBorderWidth = jsonObjectPreset.getInt("selectedBorderWidth");
        }

        updateBackgroundAndBorder();


        if (jsonObjectPreset.has("selectedOpacity")) {
            this.setSelectedOpacity((float) jsonObjectPreset.getDouble("selectedOpacity"));
        }

        if (jsonObjectPreset.has("selectedRotation")) {
            this.setSelectedRotation(jsonObjectPreset.getInt("selectedRotation"));
        }

        if (jsonObjectPreset.has("selectedRotationX")) {
            this.setSelectedRotationX(jsonObjectPreset.getInt("selectedRotationX"));
        }

        if (jsonObjectPreset.has("selectedRotationY")) {
            this.setSelectedRotationY(jsonObjectPreset.getInt("selectedRotationY"));
        }
        return true;
    }

    /**
     * Places a popup from the root view's screen rectangle. If the space below, screen height
     * minus the bottom, exceeds buttonPanelHeight, it uses gravity 1 anchored to the element view.
     * Else, if the space above the top exceeds it, gravity 0. Otherwise gravity 1 at a fixed
     * point: x is the layer x plus two handle sizes, y is one handle size plus buttonPanelHeight.
     * With screen 2000, bottom 1900, top 1600 and panel 240, the space above wins, so gravity 0.
     */
    public void setEasyDialogGravityAndPosition(OptionsPopup easyDialog, int buttonPanelHeight) {
        Rect rootViewScreenRect = new Rect();
        this.rootView.getGlobalVisibleRect(rootViewScreenRect);
        int rootViewHeightFromTop = rootViewScreenRect.bottom;
        int rootViewYPosFromTop = rootViewScreenRect.top;
        DisplayMetrics deviceScreenInfo = MyKeyboardApplication.getDeviceScreenInfo();

        int screenHeight = (int) deviceScreenInfo.heightPixels;
        if (screenHeight - rootViewHeightFromTop > buttonPanelHeight) {
            easyDialog.setGravity(1);
            easyDialog.setAnchorView(getElementView());
        } else if (rootViewYPosFromTop > buttonPanelHeight) {
            easyDialog.setGravity(0);
            easyDialog.setAnchorView(getElementView());
        } else {
            easyDialog.setGravity(1);
            easyDialog.setPositionOnScreen(new int[]{getPosition().x + DEFAULT_SIZE_OF_INLINE_BUTTON * 2, DEFAULT_SIZE_OF_INLINE_BUTTON + buttonPanelHeight});
        }
    }

    /**
     * Variant based on screen halves. A root view starting in the lower half gets gravity 0,
     * anchored. One straddling the middle gets gravity 1 at a fixed point on the half-screen line.
     * One wholly in the upper half gets gravity 1, anchored. With half 1000, top 800 and bottom
     * 1200, the fixed point is used.
     */
    public void setEasyDialogGravityAndPositionUsingScreenSize(OptionsPopup easyDialog) {
        Rect rootViewScreenRect = new Rect();
        this.rootView.getGlobalVisibleRect(rootViewScreenRect);
        int rootViewHeightFromTop = rootViewScreenRect.bottom;
        int rootViewYPosFromTop = rootViewScreenRect.top;
        DisplayMetrics deviceScreenInfo = MyKeyboardApplication.getDeviceScreenInfo();

        int screenHeightHalf = (int) deviceScreenInfo.heightPixels / 2;
        if (rootViewYPosFromTop >= screenHeightHalf) {
            easyDialog.setGravity(0);
            easyDialog.setAnchorView(getElementView());
        } else if (rootViewHeightFromTop > screenHeightHalf) {
            easyDialog.setGravity(1);
            easyDialog.setPositionOnScreen(new int[]{getPosition().x + DEFAULT_SIZE_OF_INLINE_BUTTON * 2, screenHeightHalf});
        } else {
            easyDialog.setGravity(1);
            easyDialog.setAnchorView(getElementView());
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    public void setLayerType(LayerType layerType) {
        this.layerType = layerType;
    }


    /**
     * While a seek bar is dragged, recolors the popup's content host (found by id in the host
     * window), darkens the dragged row and sets the whole window decor to half alpha.
     * setOptionsPopupToNormalMode reverses each step. A null popup does nothing, which covers rows
     * whose popup is not open.
     */
    public void setOptionsPopupToImmersiveMode(OptionsPopup optionsPopup, View view) {
        if (optionsPopup != null) {
            LinearLayout contentViewHost = (LinearLayout) optionsPopup.getHostActivity().getWindow().getDecorView().findViewById(R.id.llContent);
            GradientDrawable gradientDrawable = (GradientDrawable) contentViewHost.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setColor(context.getResources().getColor(R.color.blackWithOpacity));
            } else {
                contentViewHost.setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacity));
            }
            view.setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest));
            optionsPopup.getHostActivity().getWindow().getDecorView().setAlpha(.5f);
        }
    }

    /**
     * Restores the host color, clears the row highlight and sets the decor back to full alpha; the
     * seek bars call it when tracking stops.
     */
    public void setOptionsPopupToNormalMode(OptionsPopup optionsPopup, View view) {
        if (optionsPopup != null) {
            LinearLayout contentViewHost = (LinearLayout) optionsPopup.getHostActivity().getWindow().getDecorView().findViewById(R.id.llContent);
            GradientDrawable gradientDrawable = (GradientDrawable) contentViewHost.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setColor(context.getResources().getColor(R.color.blackWithOpacityDarkest));
            } else {
                contentViewHost.setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest));
            }
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            optionsPopup.getHostActivity().getWindow().getDecorView().setAlpha(1.0f);
        }
    }

    /**
     * Sets negative coordinates to 0 in the passed Point itself, so the caller's object changes
     * too; (-20, 35) becomes (0, 35). The margins are then written and applied again.
     */
    @CallSuper
    public void setPosition(Point position) {
        if (position.x < 0) {
            position.x = 0;
        }

        if (position.y < 0) {
            position.y = 0;
        }

        rootViewLayoutParams.leftMargin = position.x;
        rootViewLayoutParams.topMargin = position.y;
        rootView.setLayoutParams(rootViewLayoutParams);
    }

    /**
     * Refreshes the size from the element view first so the kept width is current. Height becomes
     * the editor height minus the container padding on both sides; 1600 - 2*16 = 1568.
     */
    public void setPositionAndSizeToUseFullHeight() {
        this.updateSizeReferenceFromElementView();
        Point position = this.getPosition();
        position.y = 0;
        this.setPosition(position);

        this.updateElementViewSize(new Size2(getSize().getWidth(), editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2)));
    }

    /**
     * Same as the full-height case along the other axis: x goes to 0, height is kept, and width
     * becomes the editor width minus padding on both sides.
     */
    public void setPositionAndSizeToUseFullWidth() {
        this.updateSizeReferenceFromElementView();
        Point position = this.getPosition();
        position.x = 0;
        this.setPosition(position);

        this.updateElementViewSize(new Size2(editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2), getSize().getHeight()));
    }

    /**
     * Resource 0 removes the selection background.
     */
    public void setRootViewBackgroundForSelection(boolean isSelected) {
        if (isSelected) {
            this.rootView.setBackgroundResource(R.drawable.bg_selection_layer);
        } else {
            this.rootView.setBackgroundResource(0);

        }
    }

    /**
     * Selecting refreshes the size first, so handles and drags see current dimensions. The inline
     * handles are created on the first call, while the resize handle is still null, because
     * updateViewSelectionControls touches them either way.
     */
    @CallSuper
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            this.updateSizeReferenceFromElementView();
        }
        if (imgInlineResizeButton == null) {
            initializeInlineControls();
        }
        this.isSelected = isSelected;
        this.updateViewSelectionControls();
    }

    /**
     * Clears the pattern, because updateBackgroundAndBorder prefers a pattern over the color.
     */
    public void setSelectedBackgroundColor(int bgColor) {
        selectedBackgroundColor = bgColor;
        selectedBackgroundPattern = null;

        updateBackgroundAndBorder();
    }

    /**
     * Keeps the stored color, which shows again once the pattern is cleared.
     */
    public void setSelectedBackgroundPattern(String pattern) {
        selectedBackgroundPattern = pattern;

        updateBackgroundAndBorder();
    }

    public void setSelectedBorderColor(int borderColor) {
        selectedBorderColor = borderColor;
        LATEST_BORDER_COLOR = selectedBorderColor;
        updateBackgroundAndBorder();
    }

    public void setSelectedBorderCornerRadius(int newTxtStrokeCornerRadius) {
        selectedBorderCornerRadius = newTxtStrokeCornerRadius;

        log("Setting newBorderWidth (" + newTxtStrokeCornerRadius + ") : ");
        updateBackgroundAndBorder();
    }

    public void setSelectedBorderWidth(int newTxtStrokeWidth) {
        selectedBorderWidth = newTxtStrokeWidth;
        log("Setting newBorderWidth (" + newTxtStrokeWidth + ") : " + selectedBorderWidth);
        updateBackgroundAndBorder();
    }

    /**
     * Alpha goes to the element view only, so the handles and selection background keep full
     * opacity.
     */
    public void setSelectedOpacity(float alpha) {
        selectedOpacity = alpha;
        log("Setting new alpha (" + alpha + ") : " + selectedOpacity);
        getElementView().setAlpha(selectedOpacity);
    }

    /**
     * Applied to rootView, so the handles and selection frame rotate with the content. The X and Y
     * rotations go to the element view instead.
     */
    public void setSelectedRotation(int rotation) {
        this.selectedRotation = (float) rotation;
        log("Setting new rotation (" + rotation + ") : " + rotation);
        rootView.setRotation(selectedRotation);
    }

    public void setSelectedRotationX(int newRotationX) {
        selectedRotationX = newRotationX;
        log("Setting new newRotationX (" + newRotationX + ") : " + selectedRotationX);
        getElementView().setRotationX(selectedRotationX);
    }

    public void setSelectedRotationY(int newRotationY) {
        selectedRotationY = newRotationY;
        log("Setting new newRotationX (" + newRotationY + ") : " + selectedRotationY);
        getElementView().setRotationY(selectedRotationY);
    }

    /**
     * Wraps the element view in a new clip shape view, after removing any old shape view from
     * rootView. For null, the element view goes back into rootView at index 0 and the shape is
     * cleared. Otherwise the shape for the type is built with fixed settings (the circle copies
     * the border width and color). It is inserted at index 0 so the handles stay above, given
     * margins equal to the element margin, and then receives the element view.
     */
    public void setSelectedShapeOfLayer(IPhoneShapeOfLayerType shapeOfView) {
        this.selectedShapeOfLayerType = shapeOfView;

        if (shapeOfViewInstance != null) {
            ((ViewGroup) shapeOfViewInstance.getParent()).removeView(shapeOfViewInstance);
        }

        if (selectedShapeOfLayerType == null) {
            if (shapeOfViewInstance != null) {
                if (getElementView().getParent() != null) {
                    ((ViewGroup) getElementView().getParent()).removeView(getElementView());
                }

                rootView.addView(getElementView(), 0);
                shapeOfViewInstance = null;
            }
            this.selectedShapeOfLayerType = null;
            return;
        }
        // A view can have only one parent, so the element view must leave rootView or the old
        // shape before it is added to the new one.
        if (getElementView().getParent() != null) {
            ((ViewGroup) getElementView().getParent()).removeView(getElementView());
        }
        switch (shapeOfView) {
            case CIRCLE:
                BorderShapeOfView circleView = new BorderShapeOfView(context);
                shapeOfViewInstance = circleView;
                circleView.setBorderWidthPx(selectedBorderWidth);
                circleView.setBorderColor(selectedBorderColor);
                break;
            case ARC:
                ArcShapeOfView arcView = new ArcShapeOfView(context);
                shapeOfViewInstance = arcView;
                arcView.setArcHeight(40);
                arcView.setCropDirection(2);
                arcView.setArcPosition(1);
                break;
            case POLYGON:
                PolygonShape polygonView = new PolygonShape(context);
                shapeOfViewInstance = polygonView;
                polygonView.setNoOfSides(4);
                break;
            case STAR:
                StarShape starView = new StarShape(context);
                shapeOfViewInstance = starView;
                starView.setNoOfPoints(5);
                break;
            case DIAGONAL:
                DiagonalShapeOfView diagonalView = new DiagonalShapeOfView(context);
                shapeOfViewInstance = diagonalView;
                diagonalView.setDiagonalAngle(20);
                diagonalView.setDiagonalDirection(1);
                diagonalView.setDiagonalPosition(1);
                break;

            default:
                break;
        }

        rootView.addView(shapeOfViewInstance, 0);
        FrameLayout.LayoutParams shapeOfViewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        shapeOfViewlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        shapeOfViewlayoutParams.leftMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.topMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.rightMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.bottomMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewInstance.setLayoutParams(shapeOfViewlayoutParams);

        shapeOfViewInstance.addView(getElementView());
    }

    /**
     * Wraps the element view in a shape view the caller already built, instead of one built from
     * the type. The type here only chooses between wrapping and unwrapping.
     */
    public void setSelectedShapeOfLayer(IPhoneShapeOfLayerType shapeOfView, ShapeOfView shapeOfViewInstance) {
        this.selectedShapeOfLayerType = shapeOfView;

        if (this.shapeOfViewInstance != null) {
            ((ViewGroup) this.shapeOfViewInstance.getParent()).removeView(this.shapeOfViewInstance);
        }

        if (selectedShapeOfLayerType == null) {
            if (this.shapeOfViewInstance != null) {
                if (getElementView().getParent() != null) {
                    ((ViewGroup) getElementView().getParent()).removeView(getElementView());
                }

                rootView.addView(getElementView(), 0);
                this.shapeOfViewInstance = null;
            }
            this.selectedShapeOfLayerType = null;
            return;
        }

        this.shapeOfViewInstance = shapeOfViewInstance;

        rootView.addView(shapeOfViewInstance, 0);
        FrameLayout.LayoutParams shapeOfViewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        shapeOfViewlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        shapeOfViewlayoutParams.leftMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.topMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.rightMargin = this.getDefaultMarginOfElementViewInPx();
        shapeOfViewlayoutParams.bottomMargin = this.getDefaultMarginOfElementViewInPx();
        this.shapeOfViewInstance.setLayoutParams(shapeOfViewlayoutParams);
        if (getElementView().getParent() != null) {
            ((ViewGroup) getElementView().getParent()).removeView(getElementView());
        }
        this.shapeOfViewInstance.addView(getElementView());

    }

    /**
     * Builds the shape for the type, then has it load its settings from the JSON, such as the
     * configuration toJsonObject stores under selectedShapeOfLayerConfiguration.
     */
    public void setSelectedShapeOfLayerWithConfiguration(IPhoneShapeOfLayerType shapeOfView, JSONObject savedInstanceState) {
        this.setSelectedShapeOfLayer(shapeOfView);
        shapeOfViewInstance.loadConfiguration(savedInstanceState);

    }

    /**
     * Stores the shape name and redraws the background, which does not depend on that name.
     */
    public void setSelectedShapeOfView(String selectedShape) {

        selectedShapeOfView = selectedShape;

        updateBackgroundAndBorder();
    }

    public void setSimpleLayerCallbacks(SimpleLayerCallbacks simpleLayerCallbacks) {
        this.simpleLayerCallbacks = simpleLayerCallbacks;
    }

    @CallSuper
    public void setSize(Size2 size) {
        this.size = size;
    }

    /**
     * Cuts the decimal text to four characters: 0.45 stays "0.45", 0.333 becomes "0.33", and 1.0
     * stays "1.0".
     */
    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, float val) {
        String valAsString = String.valueOf(val);
        if (valAsString.length() > 4) {
            valAsString = valAsString.substring(0, 4);
        }
        this.setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, valAsString);
    }

    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, int val) {
        this.setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(val));
    }

    /**
     * Rebuilds the label from the original name kept in the tag and the value in parentheses,
     * sized 7dp and 6dp through AbsoluteSizeSpan in pixels. Tag "Opacity" and value "0.45" give
     * "Opacity  (0.45) ". A null label does nothing.
     */
    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, String text2) {
        if (tvDisplayNameAndValueLabel != null) {
            String text1 = tvDisplayNameAndValueLabel.getTag() + "";
            int text1MaxLength = text1.length();
            SpannableString ss1 = new SpannableString(text1);
            ss1.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(context, 7)), 0, text1MaxLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            String text2Formatted = " (" + text2 + ") ";
            int text2MaxLength = text2Formatted.length();
            SpannableString ss2 = new SpannableString(text2Formatted);
            ss2.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(context, 6)), 0, text2MaxLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            CharSequence sequence = TextUtils.concat(ss1, " ", ss2);
            tvDisplayNameAndValueLabel.setText(sequence);
        }
    }

    @CallSuper
    public void showAllInlineButtons() {
        imgInlineRotateButton.setVisibility(View.GONE);
        imgInlineResizeButton.setVisibility(View.VISIBLE);
        imgInlineCommonOptionsButton.setVisibility(View.VISIBLE);

    }

    /**
     * While the background still has the default value, the dialog opens on a fixed preset color
     * instead. onOk ignores that exact color, so it never becomes the background. Any other color
     * is saved as recent and applied.
     */
    public void showBackgroundColorChooserDialog() {

        final int dialogInitialBgColor = selectedBackgroundColor == DEFAULT_BACKGROUND_COLOR ? 0xFF2E94B8 : selectedBackgroundColor;
        // Create color picker dialog
        ColorChooserDialog dialog = new ColorChooserDialog(editor, dialogInitialBgColor, true, new ColorPickerDialog2.ColorPickerListener() {
            @Override
            public void onOk(ColorPickerDialog2 dialog, int color) {
                if (color != 0xFF2E94B8) {
                    ColorChooserDialog.saveRecentColor(color);
                    setSelectedBackgroundColor(color);
                }

            }

            @Override
            public void onCancel(ColorPickerDialog2 colorPickerDialog2) {
                // do nothing
            }
        });
        dialog.show();
    }

    /**
     * Opens on the current border color. Each confirmed color is saved as recent and applied,
     * which also updates the shared latest border color.
     */
    public void showBorderColorChooserDialog() {

        final int dialogInitialBorderColor = selectedBorderColor;
        ColorChooserDialog colorChooserDialog = new ColorChooserDialog(editor, dialogInitialBorderColor, true, new ColorPickerDialog2.ColorPickerListener() {
            @Override
            public void onOk(ColorPickerDialog2 dialog, int color) {

                ColorChooserDialog.saveRecentColor(color);
                setSelectedBorderColor(color);

            }

            @Override
            public void onCancel(ColorPickerDialog2 colorPickerDialog2) {
            }
        });
        colorChooserDialog.show();

    }

    public void showButtonPanel() {
        llLayerButtonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the background options popup only when none is open. The dismiss listener detaches
     * the shared dialog view so the next popup can host it, and clears the field. The show
     * listener calls the overridable hook, and placement uses a 140dp panel height.
     */
    public void showChangeBackgroundOptionsPopup() {
        if (backgroundOptionsPopup == null) {

            Rect elementRect = this.getRectPositionOnScreen();
            View anchorView;
            int gravity;
            // Picks anchor and gravity from 150dp of free space below or above the element. If
            // neither side has it, the popup anchors to the background button in the editor's
            // floating panel.
            if (MyKeyboardApplication.getDeviceScreenInfo().heightPixels - elementRect.bottom > CommonUtils.dpToPx(getParentActivity(), 150)) {
                anchorView = this.getElementView();
                gravity = 1;
            } else if (elementRect.top > CommonUtils.dpToPx(getParentActivity(), 150)) {
                anchorView = this.getElementView();
                gravity = 0;
            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_showBackgroundOptions);
                gravity = 1;
            }
            backgroundOptionsPopup = new OptionsPopup(editor.parentActivity).setContentView(llLayerBackgroundOptionsDialogView)
                    .setDimColor(context.getResources().getColor(R.color.blackWithOpacityDarkest)).setAnchorView(anchorView)
                    .setGravity(gravity).setEnterAnimation(200, 0.3f, 1.0f).setExitAnimation(200, 1.0f, 0.0f).setOutsideTouchable(true).setFocusable(false)
                    .setOnDismissListener(new OptionsPopup.PopupDismissListener() {

                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");

                            ((ViewGroup) llLayerBackgroundOptionsDialogView.getParent()).removeView(llLayerBackgroundOptionsDialogView);
                            // Clearing the field lets the next tap build a new popup; while it is
                            // non-null, show calls are only logged.
                            backgroundOptionsPopup = null;
                        }
                    }).setContentPadding(24, 24).setPopupBackgroundColor(context.getResources().getColor(R.color.transparent));

            backgroundOptionsPopup.setOnShowListener(new OptionsPopup.PopupShowListener() {

                @Override
                public void onShow() {
                    onBackgroundOptionsPopupShown();
                }
            });
            this.setEasyDialogGravityAndPosition(backgroundOptionsPopup, CommonUtils.dpToPx(context, 140));
            backgroundOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Creates the border popup only when none is open. On show, the width and radius bars sync to
     * the stored values, and placement assumes a 140dp panel.
     */
    public void showChangeBorderOptionsPopup() {
        if (borderOptionsPopup == null) {
            borderOptionsPopup = new OptionsPopup(editor.parentActivity).setContentView(llLayerBorderOptionsDialogView)
                    .setDimColor(context.getResources().getColor(R.color.blackWithOpacityDarkest)).setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f).setOutsideTouchable(true).setFocusable(false).setOnDismissListener(new OptionsPopup.PopupDismissListener() {

                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");

                            ((ViewGroup) llLayerBorderOptionsDialogView.getParent()).removeView(llLayerBorderOptionsDialogView);
                            borderOptionsPopup = null;
                        }
                    }).setContentPadding(24, 24).setPopupBackgroundColor(context.getResources().getColor(R.color.transparent));

            borderOptionsPopup.setOnShowListener(new OptionsPopup.PopupShowListener() {

                @Override
                public void onShow() {
                    onBorderOptionsPopupShown();
                }
            });
            this.setEasyDialogGravityAndPosition(borderOptionsPopup, CommonUtils.dpToPx(context, 140));

            borderOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Hides the editor's floating panel, then opens the common options popup with no padding or
     * offset, placed for a 240dp panel. The opacity bar syncs on show.
     */
    public void showChangeCommonOptionsPopup() {
        if (commonOptionsPopup == null) {
            editor.hideFloatingOverlayLayerButtonPanel();
            commonOptionsPopup = new OptionsPopup(editor.parentActivity).setContentView(llLayerCommonOptionsDialogView)
                    .setDimColor(context.getResources().getColor(R.color.blackWithOpacityDarkest)).setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f).setOutsideTouchable(true).setFocusable(false).setOnShowListener(new OptionsPopup.PopupShowListener() {

                        @Override
                        public void onShow() {
                            onCommonOptionsPopupShown();
                        }
                    }).setOnDismissListener(new OptionsPopup.PopupDismissListener() {

                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");

                            ((ViewGroup) llLayerCommonOptionsDialogView.getParent()).removeView(llLayerCommonOptionsDialogView);
                            commonOptionsPopup = null;
                        }
                    }).setContentPadding(0, 0).setOffset(0, 0).setPopupBackgroundColor(context.getResources().getColor(R.color.transparent));

            this.setEasyDialogGravityAndPosition(commonOptionsPopup, CommonUtils.dpToPx(context, 240));
            commonOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Builds the move popup with gravity 0, anchored to the move button, then places it with
     * setEasyDialogGravityAndPosition and 140dp. Its show hook refreshes maxPosition.
     */
    public void showChangePositionOptionsPopup() {
        if (positionOptionsPopup == null) {
            positionOptionsPopup = new OptionsPopup(editor.parentActivity).setContentView(llLayerPositionOptionsDialogView)
                    .setDimColor(context.getResources().getColor(R.color.blackWithOpacityDarkest)).setAnchorView(imgButtonPanelPositionOptionsButton)
                    .setGravity(0).setEnterAnimation(200, 0.3f, 1.0f).setExitAnimation(200, 1.0f, 0.0f).setOutsideTouchable(true)
                    .setFocusable(false).setOnDismissListener(new OptionsPopup.PopupDismissListener() {

                        @Override
                        public void onDismissed() {
                            log("showChangePositionOptionsPopup (move) : onDismissed");

                            ((ViewGroup) llLayerPositionOptionsDialogView.getParent()).removeView(llLayerPositionOptionsDialogView);
                            positionOptionsPopup = null;


                            // Dismissal also stops a repeating arrow move, which otherwise only
                            // ACTION_UP on the arrow stops.
                            if (isLongClickRunnableOngoing) {
                                log("isLongClickRunnableOngoing is true : removing callbacks " + moveLongClickRunnable);
                                isLongClickRunnableOngoing = false;
                                moveLongClickHandler.removeCallbacks(moveLongClickRunnable);

                            }
                        }
                    }).setContentPadding(24, 24).setPopupBackgroundColor(context.getResources().getColor(R.color.transparent));

            positionOptionsPopup.setOnShowListener(new OptionsPopup.PopupShowListener() {

                @Override
                public void onShow() {
                    onPositionOptionsPopupShown();
                }
            });
            this.setEasyDialogGravityAndPosition(positionOptionsPopup, CommonUtils.dpToPx(context, 140));
            positionOptionsPopup.show();
        } else {
            log("Ignoring double click on show position (move) options popup ");
        }
    }

    /**
     * Rotation popup, placed for a 180dp panel. All three rotation bars sync on show.
     */
    public void showChangeRotationOptionsPopup() {
        if (rotationOptionsPopup == null) {
            rotationOptionsPopup = new OptionsPopup(editor.parentActivity).setContentView(llLayerRotationOptionsDialogView)
                    .setDimColor(context.getResources().getColor(R.color.blackWithOpacityDarkest)).setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f).setOutsideTouchable(true).setFocusable(false).setOnDismissListener(new OptionsPopup.PopupDismissListener() {

                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");

                            ((ViewGroup) llLayerRotationOptionsDialogView.getParent()).removeView(llLayerRotationOptionsDialogView);
                            rotationOptionsPopup = null;
                        }
                    }).setContentPadding(24, 24).setPopupBackgroundColor(context.getResources().getColor(R.color.transparent));

            rotationOptionsPopup.setOnShowListener(new OptionsPopup.PopupShowListener() {

                @Override
                public void onShow() {
                    onRotationOptionsPopupShown();
                }
            });
            this.setEasyDialogGravityAndPosition(rotationOptionsPopup, CommonUtils.dpToPx(context, 180));
            rotationOptionsPopup.show();
        } else {
            log("Ignoring double click on show rotation options popup ");
        }
    }

    /**
     * Fades the whole root view from transparent to opaque over 500 ms.
     */
    public void showOnAddedAnimation() {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimation.setDuration(500); // animation duration
        this.rootView.startAnimation(fadeInAnimation);
    }

    public void showTutorialsIfNecessary() {

    }

    /**
     * Returns toJsonObject's output unchanged; a subclass may override this or
     * toTemplateJsonObject to change that format alone.
     */
    public JSONObject toDraftJsonObject() throws JSONException {
        return this.toJsonObject();
    }

    /**
     * Refreshes the size from the element view first so the stored size is current. Position is
     * stored as raw margins, and the parsers rescale it. org.json drops a key whose value is null,
     * so a null pattern is left out and parsing keeps the layer's existing pattern. Shape data is
     * written only when both the type and the instance exist.
     */
    @CallSuper
    public JSONObject toJsonObject() throws JSONException {
        this.updateSizeReferenceFromElementView();
        JSONObject layerJsonObject = new JSONObject();
        layerJsonObject.put("id", id);
        layerJsonObject.put("layerType", layerType);
        layerJsonObject.put("selectedBackgroundColor", selectedBackgroundColor);
        layerJsonObject.put("selectedBackgroundPattern", selectedBackgroundPattern);
        layerJsonObject.put("selectedBorderCornerRadius", selectedBorderCornerRadius);
        layerJsonObject.put("selectedBorderColor", selectedBorderColor);
        layerJsonObject.put("selectedBorderWidth", selectedBorderWidth);
        layerJsonObject.put("selectedOpacity", selectedOpacity);
        layerJsonObject.put("selectedRotation", selectedRotation);
        layerJsonObject.put("selectedRotationX", selectedRotationX);
        layerJsonObject.put("selectedRotationY", selectedRotationY);
        layerJsonObject.put("size", this.getSize().toJson());
        layerJsonObject.put("canGoOutsideEditor", canGoOutsideEditor);
        layerJsonObject.put("className", getClass().getSimpleName());

        JSONObject positionObject = new JSONObject();
        positionObject.put("x", getPosition().x);
        positionObject.put("y", getPosition().y);
        layerJsonObject.put("position", positionObject);

        if (selectedShapeOfLayerType != null && shapeOfViewInstance != null) {
            layerJsonObject.put("selectedShapeOfLayerType", selectedShapeOfLayerType.toString());
            layerJsonObject.put("selectedShapeOfLayerConfiguration", shapeOfViewInstance.toJson());
        }

        layerJsonObject.put("animationIndex", animationIndex);
        layerJsonObject.put("animationTimingMode", animationTimingMode);

        if (selectedAnimation != null) {
            layerJsonObject.put("selectedAnimation", selectedAnimation.toJson());
        }

        return layerJsonObject;
    }

    /**
     * Gives, for example, "---TEXT (4213) ---TextLayer".
     */
    @Override
    public String toString() {
        String objectString = "";
        objectString += "---" + layerType + " (" + id + ") ---" + this.getClass().getSimpleName();
        return objectString;
    }

    /**
     * Holds only the style fields that setCurrentPreset reads, plus a millisecond timestamp and
     * the layer type. There is no id, size or position, so the style can be applied to any layer.
     */
    @CallSuper
    public JSONObject toStyleJsonObject() throws JSONException {
        this.updateSizeReferenceFromElementView();
        JSONObject layerJsonObject = new JSONObject();

        layerJsonObject.put("selectedBackgroundColor", selectedBackgroundColor);
        layerJsonObject.put("selectedBackgroundPattern", selectedBackgroundPattern);
        layerJsonObject.put("selectedBorderCornerRadius", selectedBorderCornerRadius);
        layerJsonObject.put("selectedBorderColor", selectedBorderColor);
        layerJsonObject.put("selectedBorderWidth", selectedBorderWidth);
        layerJsonObject.put("selectedOpacity", selectedOpacity);
        layerJsonObject.put("selectedRotation", selectedRotation);
        layerJsonObject.put("selectedRotationX", selectedRotationX);
        layerJsonObject.put("selectedRotationY", selectedRotationY);
        layerJsonObject.put("timestamp", (new Date()).getTime());
        layerJsonObject.put("layerType", layerType);
        return layerJsonObject;
    }

    public JSONObject toTemplateJsonObject() throws JSONException {
        return this.toJsonObject();
    }

    /**
     * Records the size and writes it into the element view's layout params, which the subclass
     * must already have assigned.
     */
    @CallSuper
    public void updateElementViewSize(Size2 size) {
        this.size = size;
        elementViewLayoutParams.width = size.getWidth();
        elementViewLayoutParams.height = size.getHeight();
        this.getElementView().setLayoutParams(elementViewLayoutParams);
    }

    @CallSuper
    public void updateElementViewUi() {
        updateBackgroundAndBorder();
    }

    /**
     * Max margin = editor size - layer size - container padding on both sides - element margin on
     * both sides. Width 1080 - 300 - 2*10 - 0 gives 760.
     */
    public void updateMaxPosition() {
        maxPosition = new Point(editor.getSize().getWidth() - this.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - (this.getDefaultMarginOfElementViewInPx() * 2),
                editor.getSize().getHeight() - this.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - (this.getDefaultMarginOfElementViewInPx() * 2));

    }

    public abstract void updateSizeReferenceFromElementView();

    /**
     * Selecting adds the frame background, attaches the drag listener and shows the handles and
     * panel; deselecting undoes each of these.
     */
    @CallSuper
    public void updateViewSelectionControls() {
        if (isSelected) {
            this.setRootViewBackgroundForSelection(true);
            rootView.setOnTouchListener(rootViewOnTouchListener);
            this.showAllInlineButtons();
            this.showButtonPanel();
        } else {
            this.setRootViewBackgroundForSelection(false);
            rootView.setOnTouchListener(null);
            this.hideAllInlineButtons();
            this.hideButtonPanel();
        }
    }

    public enum LayerType {
        IMAGE, TEXT, SMILEY, MEME
    }

    /**
     * Events a layer forwards to its owner, always passing the layer itself.
     * onAnimationSettingsButtonClicked and onDoubleTap are not called in this class.
     */
    public interface SimpleLayerCallbacks {
        void onAnimationSettingsButtonClicked(Layer view);

        void onClick(Layer view);

        void onDeleteButtonClicked(Layer view);

        void onDoubleTap(Layer view);

        void onDuplicateButtonClicked(Layer view);
    }

    /**
     * Forwards a click on the root view. It is attached in initializeRootView and removed by
     * setAsNonSelectable.
     */
    public class RootViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            simpleLayerCallbacks.onClick(Layer.this);
        }
    }

    /**
     * Drag handler, attached only while selected. ACTION_DOWN records the start margins and raw
     * touch point and refreshes size and maxPosition. ACTION_MOVE targets start plus raw finger
     * delta: start (100, 50), down at (300, 400) and move to (340, 380) give (140, 30) before
     * clamping. ACTION_UP within 200 ms of down counts as a click; otherwise the editor
     * repositions its floating panel.
     */
    public class RootViewDragTouchListener implements View.OnTouchListener {

        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        long lastTouchDown = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes the touch without acting when the layer is not selectable.
            if (!isSelectable) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = rootViewLayoutParams.leftMargin;
                    initialY = rootViewLayoutParams.topMargin;
                    updateSizeReferenceFromElementView();
                    updateMaxPosition();
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    this.lastTouchDown = (new Date()).getTime();
                    return true;
                case MotionEvent.ACTION_UP:
                    if ((new Date()).getTime() - this.lastTouchDown < 200) {
                        simpleLayerCallbacks.onClick(Layer.this);
                        return true;
                    }
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view moves under the finger,
                    // which would shift coordinates relative to the view.
                    Layer.this.doMovePositionTo(initialX + (int) (event.getRawX() - initialTouchX), initialY + (int) (event.getRawY() - initialTouchY));
                    return true;
            }
            return false;
        }
    }

    /**
     * Each ACTION_MOVE turns the finger delta on the dominant axis into a fixed 3-degree step. A
     * delta over 1 pixel adds 3, one below -1 subtracts 3, and anything else leaves the angle
     * unchanged. Values at or beyond ±360 reset to 0 and negatives gain 360, so 0 with dx -5 gives
     * -3, then 357. The angle read back from rootView becomes selectedRotation.
     */
    public class RotateHandleTouchListener implements View.OnTouchListener {

        private float lastTouchX;
        private float lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float rotationDegree;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    rotationDegree = rootView.getRotation();
                    int dx = (int) (event.getRawX() - lastTouchX);
                    int dy = (int) (event.getRawY() - lastTouchY);
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx <= 1) {
                            if (dx < -1) {
                                rotationDegree -= 3;
                            }
                        } else {
                            rotationDegree += 3;
                        }
                    } else {
                        if (dy <= 1) {
                            if (dy < -1) {
                                rotationDegree -= 3;
                            }
                        } else {
                            rotationDegree += 3;
                        }
                    }

                    log("ACTION_MOVE : " + rotationDegree + " => " + dx + "," + dy);
                    if (rotationDegree >= 360 || rotationDegree <= -360) {
                        rotationDegree = 0;
                    }
                    if (rotationDegree < 0) {
                        rotationDegree = rotationDegree + 360;
                    }
                    rootView.setRotation(rotationDegree);
                    selectedRotation = rootView.getRotation();
                    break;
                case MotionEvent.ACTION_UP:
                    return true;
                default:
                    return false;
            }
            // Saved after DOWN and MOVE, so each step compares two consecutive events.
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();
            return true;
        }
    }

    /**
     * Passes the larger of the x and y deltas since the last event to doResizeByDelta, so dragging
     * right or down gives positive values. On release, only image layers make the editor
     * reposition its floating panel.
     */
    public class ResizeHandleTouchListener implements View.OnTouchListener {

        private float lastTouchX;
        private float lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - lastTouchX);
                    int dy = (int) (event.getRawY() - lastTouchY);
                    if (Math.abs(dx) > Math.abs(dy)) {
                        doResizeByDelta(dx);
                    } else {
                        doResizeByDelta(dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (Layer.this instanceof ImageLayer) {
                        editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    }

                    return true;
                default:
                    return false;
            }
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();
            return true;
        }
    }

    /**
     * Opens the same common options popup as the bottom panel's opacity button.
     */
    public class InlineCommonOptionsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showChangeCommonOptionsPopup();
        }
    }

    /**
     * Closes the common popup first, then reports the delete to the owner.
     */
    public class MoreDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            hideChangeCommonOptionsPopupIfVisible();
            simpleLayerCallbacks.onDeleteButtonClicked(Layer.this);
        }
    }

    /**
     * Closes the common popup first, then asks the owner to duplicate this layer.
     */
    public class DuplicateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            hideChangeCommonOptionsPopupIfVisible();
            simpleLayerCallbacks.onDuplicateButtonClicked(Layer.this);
        }
    }

    public class OpacityButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            log("imgButtonPanelOpacityButtonClicked : " + Layer.this);
            Layer.this.showChangeCommonOptionsPopup();
        }
    }

}
