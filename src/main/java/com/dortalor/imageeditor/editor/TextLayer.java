/*
 * Renders and edits one text layer of the image editor. It owns a MagicTextView that draws the
 * layer's string with a chosen font, size, colour, outline, outer shadow, underline or
 * strike-through, alignment, spacing, curving angle and an optional tiled pattern, and it builds
 * the three option popups that edit those values. State lives in instance fields. A setter stores
 * its value and then either pushes it to the view, calls updateElementViewUi (which rebuilds the
 * whole look from the fields), or leaves the view for the next such rebuild. The two JSON parsers,
 * setCurrentPreset and toJsonObject share one set of keys, so a layer can be saved and restored,
 * while static LATEST_* fields carry the last chosen styling into newly created layers. The option
 * rows must be inflated by initializeButtonPanelControls before the popups, the underline and
 * strike-through setters, or the popup-shown hooks are used, because all of them reach into those
 * rows.
 */
package com.dortalor.imageeditor.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.PatternItem;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.boilerplate.widgets.textview.MagicTextView;
import com.dortalor.imageeditor.fragments.FontFamilyDialogFragment;
import com.dortalor.imageeditor.utils.CustomFontLanguage;
import com.dortalor.view.SegmentedGroup;

import app.blur.PatternSelectDialog;

import colorchooser.ColorChooserDialog;

import colorpicker.ColorPickerDialog2;

import transliteration.CustomFont;
import transliteration.CustomFontManager;

import java.io.File;
import java.util.ArrayList;

import popup.OptionsPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

/**
 * A Layer of type TEXT. Both constructors set their fields and then call initialize, which builds
 * the view, applies the saved or template JSON and redraws, so any field read during that redraw
 * must be assigned before initialize runs.
 */
public class TextLayer extends Layer {

    /**
     * Text size bounds in dp. doResizeByDelta clamps to both, the size bar uses the maximum as its
     * range, and user drags below the minimum are pushed back up to it.
     */
    public static final int MAX_TEXT_SIZE_IN_DP = 160;
    public static final int MIN_TEXT_SIZE_IN_DP = 14;

    /**
     * Last font picked in the font dialog, kept per language: HINDI fonts go to the locale slot
     * and every other language goes to the English slot. This class only writes these two fields
     * and never reads them.
     */
    public static CustomFont LATEST_CUSTOM_FONT_ENGLISH = null;
    public static CustomFont LATEST_CUSTOM_FONT_LOCALE = null;
    /**
     * Styling shared by every TextLayer instance. The setters overwrite these on each change, and
     * the value-based constructor copies the outline colour, stroke width and shadow values into a
     * new layer, so new text starts from the styling last used. LATEST_TEXT_COLOR is written by
     * setTextColor and also seeds the outlineColor field initialiser.
     */
    public static int LATEST_TEXT_COLOR = -3667189;
    public static int LATEST_STROKE_WIDTH = 20;
    public static int LATEST_OUTLINE_COLOR = Color.WHITE;
    public static int LATEST_OUTER_SHADOW_COLOR = Color.BLACK;
    public static int LATEST_OUTER_SHADOW_X = 0;
    public static int LATEST_OUTER_SHADOW_Y = 0;
    public static int LATEST_OUTER_SHADOW_RADIUS = 0;
    /**
     * Static handle to the open font dialog. It is cleared when the dialog is cancelled, not when
     * a font is selected.
     */
    static FontFamilyDialogFragment selectFontFamilyFragment;
    /**
     * These checkboxes mirror isStrikeThrough and isUnderline. They stay null until
     * initUnderlineStrike runs, and both setters call setChecked on them, so the setters depend on
     * that method having run.
     */
    protected CheckBox cbSetStrikeThrough = null;

    protected CheckBox cbSetUnderline = null;
    public boolean isStrikeThrough = false;
    public boolean isUnderline = false;
    /**
     * Content containers of the three option popups. initTextFlow, initShadowOption and
     * initTextStyle each inflate one, and the row initialisers append to it, so a container must
     * exist before any of its rows is added.
     */
    protected LinearLayout llLayerAdvancedTextOptionsDialogView = null;
    protected LinearLayout llLayerOuterShadowOptionsDialogView = null;
    protected LinearLayout llLayerTextOptionsDialogView = null;
    View llLayerTextOption_CurvingAngle;
    View llLayerTextOption_LetterSpacing;
    View llLayerTextOption_LineSpacing;
    View llLayerTextOption_OutlineWidth;
    View llLayerTextOption_SetStrikeThrough;
    View llLayerTextOption_SetTextAlignmentHorizontal;
    View llLayerTextOption_SetTextAlignmentVertical;
    View llLayerTextOption_SetUnderline;
    protected View llButtonPanelChangeTextButton;
    ImageView imgInlineResizeHeightButton;
    ImageView imgInlineResizeWidthButton;
    /**
     * Outer shadow parameters as passed to addOuterShadow. X and Y are offsets in -20..20 when set
     * from the bars, and a radius of 0 removes the shadow whatever the offsets and colour are.
     */
    int outerShadowColor = Color.BLACK;
    int outerShadowRadius = 0;
    protected int outerShadowX = 0;
    int outerShadowY = 0;
    /**
     * The view that draws the text. It is created in initializeElementView and used by nearly
     * every setter, so those setters work only after initialize has created it.
     */
    MagicTextView elementView;
    /**
     * Each field is non-null while its popup is showing. The show methods test it so a second tap
     * does nothing, and each dismiss listener sets it back to null so the next tap builds a fresh
     * popup.
     */
    OptionsPopup textOptionsPopup;
    OptionsPopup outerShadowOptionsPopup;
    OptionsPopup advancedTextOptionsPopup;

    SegmentedGroup sgTextAlignmentHorizontal;
    SegmentedGroup sgTextAlignmentVertical;
    /**
     * Text size in dp. It is converted to px only where the size bar pushes it straight to the
     * view.
     */
    protected int textSize;
    protected int textColor;
    /**
     * The text is kept in two forms. updateElementViewUi draws the Unicode form when the font
     * supports Unicode and the ASCII form otherwise, and setTextContent trims only the ASCII form.
     */
    protected String textContentInUnicode;
    protected String textContentInAscii;
    protected CustomFont customFont;
    protected boolean isTextPatternAnimationEnabled;
    /**
     * Starts from LATEST_TEXT_COLOR. The value-based constructor and setSelectedOutlineColor
     * replace it with LATEST_OUTLINE_COLOR.
     */
    int outlineColor = LATEST_TEXT_COLOR;
    protected SeekBar sbCurvingAngle = null;
    protected SeekBar sbLetterSpacing = null;
    protected SeekBar sbLineSpacing = null;
    protected SeekBar sbOuterShadowRadius = null;
    protected SeekBar sbOuterShadowX = null;
    protected SeekBar sbOuterShadowY = null;
    protected SeekBar sbOutlineWidth = null;
    protected SeekBar sbTextSize = null;
    /**
     * Curving angle in -360..360, equal to the curving bar's progress minus 360.
     */
    protected int selectedCurvingAngle = 0;
    /**
     * Bar-driven ranges: letter spacing runs from -0.10 to 0.10 and the line spacing multiplier
     * from 0.1 to 2.0. Their reset values are 0 and 1.0.
     */
    protected float selectedLetterSpacing = 0;
    protected float selectedLineSpacing = 1.0f;
    /**
     * Outline stroke width, 0..30 from the bar. At 0, updateElementViewUi draws a hairline in the
     * text colour instead of an outline.
     */
    protected int selectedOutlineWidth = 0;
    /**
     * Alignment keys. updateElementViewUi recognises left, center and right, and top, center and
     * bottom, and the segmented radio buttons carry these same strings as their tags.
     */
    protected String selectedTextAlignmentHorizontal = "center";
    protected String selectedTextAlignmentVertical = "center";
    /**
     * File name of the selected pattern, or null for none. textPatternDrawable holds the tiled
     * bitmap built from it.
     */
    protected String textPattern = null;
    protected BitmapDrawable textPatternDrawable;
    /**
     * Rotation angles for the pattern animation. The getter fills them lazily with 0, 90, 180 and
     * 270, and the setters pad them to at least four entries.
     */
    protected ArrayList<Integer> textPatternAnimationSettings;
    /**
     * Preference key under which all presets are stored together as one JSON array string.
     */
    public static final String LIST_OF_TEXTVIEW_PRESETS = "LIST_OF_TEXTVIEW_PRESETS_V1";

    /**
     * Loads presets from the preference. On first use it falls back to the bundled configuration
     * asset and writes that text into the preference, so later calls read the preference. Any
     * failure, such as unreadable JSON, is swallowed and the method returns whatever it collected
     * so far, which may be an empty list.
     */
    public static ArrayList<JSONObject> getListOfPresets(Context context){
        ArrayList<JSONObject> presets = new ArrayList<>();
        try {
            String strArrayPresets = CommonUtils.getStringPref(context, LIST_OF_TEXTVIEW_PRESETS, null);
            // TextUtils.isEmpty covers both a missing preference, which returns the null default,
            // and a stored empty string.
            if(TextUtils.isEmpty(strArrayPresets)){
                strArrayPresets = CommonUtils.readAssetAsString(context,"custom_sticker/editor" + File.separator + "textPresets" + File.separator + "configuration.json");
                CommonUtils.putStringPref(context,LIST_OF_TEXTVIEW_PRESETS,strArrayPresets);
            }
            JSONArray arrayPresets = new JSONArray(strArrayPresets);
            for(int i = 0; i < arrayPresets.length(); i++){
                JSONObject preset = arrayPresets.getJSONObject(i);
                // A preset without a timestamp gets one from randomInRange(100, 100000). The added
                // value exists only in the returned objects until saveListOfPresetsToDisk writes
                // them back.
                if(!preset.has("timestamp")){preset.put("timestamp",CommonUtils.randomInRange(100,100000));}
                presets.add(preset);
            }
        }
        catch (Exception e){

        }
        return presets;
    }

    /**
     * Replaces the whole stored array with the given list, keeping its order. An empty list stores
     * "[]", which is not empty text, so getListOfPresets does not reseed from the asset
     * afterwards.
     */
    public static void saveListOfPresetsToDisk(Context context,ArrayList<JSONObject> presets){
        JSONArray arrayPresets = new JSONArray();
        for(JSONObject preset : presets){
            arrayPresets.put(preset);
        }
        CommonUtils.putStringPref(context,LIST_OF_TEXTVIEW_PRESETS,arrayPresets.toString());
    }

    /**
     * Opens the font picker for the layer's current font language and previews both text forms.
     * Each form is cut to 40 characters plus two dots; for example, a 45-character string shows
     * its first 40 characters followed by "..".
     */
    public static void showFontFamilyChooserDialog(final TextLayer textLayer) {
        CustomFontLanguage customFontLanguage = textLayer.customFont.getLanguage();
        String textContentInUnicode = textLayer.textContentInUnicode;
        String textContentInAscii = textLayer.textContentInAscii;
        if(textContentInUnicode.toString().length() > 40){
            textContentInUnicode = textContentInUnicode.substring(0,40) + "..";
        }
        if(textContentInAscii.toString().length() > 40){
            textContentInAscii = textContentInAscii.substring(0,40) + "..";
        }
        selectFontFamilyFragment = FontFamilyDialogFragment.newInstance(customFontLanguage, textContentInUnicode,textContentInAscii, new FontFamilyDialogFragment.FontFamilySelectListener() {
            @Override
            public void onFontFamilyCancelled() {
                selectFontFamilyFragment = null;

            }

            @Override
            public void onFontFamilySelected(CustomFont customFont) {
                // setCustomFont only stores the font, so the explicit updateElementViewUi call
                // below is what makes the new font visible.
                textLayer.setCustomFont(customFont);
                if(customFont.getLanguage() == CustomFontLanguage.HINDI){
                    LATEST_CUSTOM_FONT_LOCALE = customFont;
                } else {
                    LATEST_CUSTOM_FONT_ENGLISH = customFont;
                }
                textLayer.updateElementViewUi();
            }
        });
        // The dialog is hosted by the parent activity's fragment manager under a fixed tag.
        selectFontFamilyFragment.show(textLayer.getParentActivity().getSupportFragmentManager(), "fragment_select_font_family");
    }

    /**
     * Opens the pattern picker with the layer's current pattern preselected, or none when
     * textPattern is null or empty. A selection goes through updateTextPattern, and cancelling
     * changes nothing.
     */
    public static void showTextPatternChooserDialog(final TextLayer textLayer) {
        PatternSelectDialog.newInstance(TextUtils.isEmpty(textLayer.textPattern) ? null : PatternItem.fromName(textLayer.getParentActivity(), textLayer.textPattern), new PatternSelectDialog.PatternSelectedListener() {
            public void onPatternCancelled() {

            }

            @Override
            public void onPatternSelected(PatternItem patternItem) {
                textLayer.updateTextPattern(patternItem);
            }
        }).show(textLayer.getParentActivity().getSupportFragmentManager(), "fragment_select_pattern");
    }

    /**
     * Builds a layer from explicit text, colour, size and font, and takes outline and shadow
     * settings from the static LATEST_* values. Every field is assigned before initialize, because
     * initialize ends with updateElementViewUi, which reads them all.
     */
    public TextLayer(Editor editor, String textContentInUnicode, String textContentInAscii, int textColor, int textSize, CustomFont customFont, SimpleLayerCallbacks simpleLayerCallbacks) {
        super(editor, LayerType.TEXT, simpleLayerCallbacks);
        this.textColor = textColor;
        this.textSize = textSize;
        this.textContentInUnicode = textContentInUnicode;
        this.textContentInAscii = textContentInAscii;
        this.customFont = customFont;
        log("TextLayer textSize : " + textSize + " ,, " + textContentInAscii + " ,, " + textContentInUnicode);
        this.outlineColor = LATEST_OUTLINE_COLOR;
        this.selectedOutlineWidth = LATEST_STROKE_WIDTH;

        this.outerShadowRadius = LATEST_OUTER_SHADOW_RADIUS;
        this.outerShadowColor = LATEST_OUTER_SHADOW_COLOR;
        this.outerShadowX = LATEST_OUTER_SHADOW_X;
        this.outerShadowY = LATEST_OUTER_SHADOW_Y;
        initialize();
    }

    /**
     * Builds a layer from JSON. initialize applies savedInstanceStateConfiguration when it is
     * non-null and templateConfiguration otherwise. Fields without a matching key keep their
     * declared defaults rather than the LATEST_* values.
     */
    public TextLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceStateConfiguration, SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, LayerType.TEXT, templateConfiguration, savedInstanceStateConfiguration, simpleLayerCallbacks);
        initialize();
    }

    /**
     * Changes the text size by a fixed 2 dp per call, whatever the size of the delta, and ignores
     * deltas of -1, 0 and 1. The result is then clamped; for example, textSize 159 with delta 30
     * gives 161, which is clamped to 160. The view is set in dip units to match the dp value kept
     * in textSize.
     */
    @Override
    public void doResizeByDelta(int delta) {
        float newTextSizeInDp = textSize;
        if (delta > 1) {
            newTextSizeInDp += 2;
        } else if (delta < -1) {
            newTextSizeInDp -= 2;
        }
        if (newTextSizeInDp < getMinTextSizeInDp()) {
            newTextSizeInDp = getMinTextSizeInDp();
        } else if (newTextSizeInDp > getMaxTextSizeInDp()) {
            newTextSizeInDp = getMaxTextSizeInDp();
        }
        textSize = (int) newTextSizeInDp;
        elementView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSizeInDp);
    }

    /**
     * Grows or shrinks the layer box by pixel deltas. Each side is first raised to at least the
     * minimum size, converted from dp to px. Unless the layer may leave the editor, each side is
     * then capped so the box ends inside the editor's padded area, measured from the layer's
     * current position. For example, an editor 1080 px wide with 20 px padding and the layer at x
     * 300 caps the width at 1080 - 40 - 300 = 740 px. Because the cap is applied after the
     * minimum, the cap wins when the two conflict.
     */
    @Override
    public void doResizeByDelta(int deltaX, int deltaY) {
        int newWidthInPx = getSize().getWidth() + deltaX;
        int newHeightInPx = getSize().getHeight() + deltaY;
        if (newWidthInPx < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getWidth())) {
            newWidthInPx = CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getWidth());
        }
        if (newHeightInPx < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getHeight())) {
            newHeightInPx = CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getHeight());
        }
        Size2 newSize = null;
        if (canGoOutsideEditor) {
            newSize = new Size2(newWidthInPx, newHeightInPx);
        } else {
            //Don't let layer resize beyond boundaries of editor
            Size2 layerMaxAllowedSize = new Size2(editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().x, editor
                    .getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().y);
            newWidthInPx = newWidthInPx > layerMaxAllowedSize.getWidth() ? layerMaxAllowedSize.getWidth() : newWidthInPx;
            newHeightInPx = newHeightInPx > layerMaxAllowedSize.getHeight() ? layerMaxAllowedSize.getHeight() : newHeightInPx;
            newSize = new Size2(newWidthInPx, newHeightInPx);
        }
        updateElementViewSize(newSize);
    }

    public CustomFont getCustomFont() {
        return customFont;
    }

    /**
     * Lazily replaces the -1 sentinel with 0, so text layers have no margin around their view.
     */
    @Override
    public int getDefaultMarginOfElementViewInPx() {
        if (defaultMarginOfElementViewInPx == -1) {
            defaultMarginOfElementViewInPx = 0;
        }
        return defaultMarginOfElementViewInPx;
    }

    @Override
    public TextView getElementView() {
        return elementView;
    }

    /**
     * Computes the editor's maximum size less the padding on both sides on the first call and
     * caches it, so later calls return the cached value.
     */
    @Override
    public Size2 getMaxElementViewSizeInDp() {
        if (maxElementViewSizeInDp == null) {
            maxElementViewSizeInDp = new Size2(editor.getMaxSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2), editor.getMaxSize().getHeight
                    () - (editor.getLayerContainerPaddingInPx() * 2));
        }
        return maxElementViewSizeInDp;
    }

    public int getMaxTextSizeInDp() {
        return MAX_TEXT_SIZE_IN_DP;
    }

    /**
     * The minimum box is 40 by 40 dp. doResizeByDelta converts it to px before comparing.
     */
    @Override
    public Size2 getMinElementViewSizeInDp() {
        if (minElementViewSizeInDp == null) {
            minElementViewSizeInDp = new Size2(40, 40);
        }
        return minElementViewSizeInDp;
    }

    public int getMinTextSizeInDp() {
        return MIN_TEXT_SIZE_IN_DP;
    }

    public String getSelectedTextPattern() {
        return textPattern;
    }

    /**
     * Returns the bitmap of the tiled drawable when one exists, and otherwise loads the bitmap for
     * the stored pattern name through PatternItem.
     */
    public Bitmap getSelectedTextPatternBitmap() {
        if (textPatternDrawable != null) {
            return textPatternDrawable.getBitmap();
        } else {
            return PatternItem.fromName(getParentActivity(), getSelectedTextPattern()).getBitmap(getParentActivity());
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTextContentInUnicode() {
        return textContentInUnicode;
    }

    /**
     * Creates the four default angles on first call, so callers always receive a list. The list
     * returned is the live field, which setTextPatternAnimationSettings later clears and refills
     * in place.
     */
    public ArrayList<Integer> getTextPatternAnimationSettings() {
        if (textPatternAnimationSettings == null) {
            textPatternAnimationSettings = new ArrayList<>();
            textPatternAnimationSettings.add(0);
            textPatternAnimationSettings.add(90);
            textPatternAnimationSettings.add(180);
            textPatternAnimationSettings.add(270);
        }
        return textPatternAnimationSettings;
    }

    public BitmapDrawable getTextPatternDrawable() {
        return textPatternDrawable;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Gives the base class the first chance to handle the click. Otherwise it dispatches the text
     * layer's panel buttons and returns false for any other id.
     */
    @Override
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View view) {
        if (super.handleFloatingOverlayLayerButtonPanelButtonClick(view)) {
            return true;
        }
        switch (view.getId()) {
            case R.id.llLayerInlineCenteredButton_changeFontColor:
                showTextColorChooserDialog();
                return true;
            case R.id.llLayerInlineCenteredButton_changeFontFamily:
                showFontFamilyChooserDialog(this);
                return true;
            case R.id.llLayerInlineCenteredButton_changeText:
                // Changing the text goes through the onDoubleTap callback, the same route the
                // panel's edit-text button uses.
                simpleLayerCallbacks.onDoubleTap(this);
                return true;
            case R.id.llLayerInlineCenteredButton_showAdvancedTextOptions:
                showChangeAdvancedTextOptionsPopup();
                return true;
            case R.id.llLayerInlineCenteredButton_showChangeTextOptions:
                showChangeTextOptionsPopup();
                return true;
            case R.id.llLayerInlineCenteredButton_showTextOuterShadowOptions:
                showChangeOuterShadowOptionsPopup();
                return true;
        }
        return false;
    }

    /**
     * Also hides the two resize handles, which exist only after
     * initializeInlineControls_ResizeWidthAndHeightButtons has run.
     */
    @CallSuper
    @Override
    public void hideAllInlineButtons() {
        super.hideAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    /**
     * Inflates the horizontal alignment row and turns the checked radio button's tag string into
     * selectedTextAlignmentHorizontal.
     */
    public void initAlignmentHorizontal() {
        llLayerTextOption_SetTextAlignmentHorizontal = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_alignment_horizontal, null);
        this.sgTextAlignmentHorizontal = (SegmentedGroup) llLayerTextOption_SetTextAlignmentHorizontal.findViewById(R.id.sgTextAlignment);
        sgTextAlignmentHorizontal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint({"ResourceType"})
            @Override
            public void onCheckedChanged(RadioGroup group, int newCheckedButtonId) {
                // clearCheck fires this listener with -1, so the -1 check keeps
                // onAdvancedTextOptionsPopupShown's clearing step from setting an alignment. The
                // null check covers an id the group cannot find.
                if (newCheckedButtonId > -1) {
                    RadioButton rb = ((RadioButton) group.findViewById(newCheckedButtonId));
                    if (rb != null) {
                        setSelectedTextAlignmentHorizontal(rb.getTag().toString());
                    }
                }
            }
        });
        this.llLayerAdvancedTextOptionsDialogView.addView(this.llLayerTextOption_SetTextAlignmentHorizontal);
    }

    /**
     * Works like the horizontal row but feeds selectedTextAlignmentVertical. Its buttons' tags
     * must be top, center or bottom for updateElementViewUi to act on them.
     */
    public void initAlignmentVertical() {
        llLayerTextOption_SetTextAlignmentVertical = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_alignment_vertical, null);
        this.sgTextAlignmentVertical = (SegmentedGroup) llLayerTextOption_SetTextAlignmentVertical.findViewById(R.id.sgTextAlignment);
        sgTextAlignmentVertical.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint({"ResourceType"})
            @Override
            public void onCheckedChanged(RadioGroup group, int newCheckedButtonId) {
                if (newCheckedButtonId > -1) {
                    RadioButton rb = ((RadioButton) group.findViewById(newCheckedButtonId));
                    if (rb != null) {
                        setSelectedTextAlignmentVertical(rb.getTag().toString());
                    }
                }
            }
        });
        this.llLayerAdvancedTextOptionsDialogView.addView(this.llLayerTextOption_SetTextAlignmentVertical);
    }

    /**
     * Builds the curving angle row. Bar progress 0..720 maps to an angle of progress minus 360, so
     * 360 is straight text and progress 450 gives 90.
     */
    public void initCurvingAngle() {
        llLayerTextOption_CurvingAngle = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_curving_angle, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_CurvingAngle.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            // Keeps the label's original text in its tag before any value is written into the
            // label.
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbCurvingAngle = (SeekBar) llLayerTextOption_CurvingAngle.findViewById(R.id.sbCurvingAngle);
        sbCurvingAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newCurvingAngle, boolean fromUser) {
                // The label follows every progress change, but the angle is applied only for user
                // drags. Changes made by the buttons in code apply the angle themselves.
                newCurvingAngle = newCurvingAngle - 360;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newCurvingAngle);
                if (fromUser) {
                    setSelectedCurvingAngle(newCurvingAngle);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, the popup switches to immersive mode around this row, and
                // it returns to normal on release.
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_CurvingAngle);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_CurvingAngle);
            }
        });
        // incrementProgressBy moves the current progress rather than setting a step size, so the
        // setProgress(360) that follows fixes the start value. The plus and minus buttons step by
        // the bar's key increment.
        sbCurvingAngle.setMax(720);
        sbCurvingAngle.incrementProgressBy(10);
        sbCurvingAngle.setProgress(360);
        llLayerTextOption_CurvingAngle.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset moves the bar to 360 and sets angle 0 explicitly, because a setProgress
                // call made in code reports fromUser false and does not apply the angle.
                sbCurvingAngle.setProgress(360);
                setSelectedCurvingAngle(0);
            }
        });
        // Minus and plus move the bar by one key increment, then re-read the progress, which
        // SeekBar clamps to 0..720, before converting it back to an angle.
        addPlusAndMinusButtonsToSeekBar(sbCurvingAngle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbCurvingAngle.getProgress();
                if (currentProgress >= 0) {
                    sbCurvingAngle.setProgress(currentProgress - sbCurvingAngle.getKeyProgressIncrement());
                    setSelectedCurvingAngle(sbCurvingAngle.getProgress() - 360);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbCurvingAngle.getProgress();
                if (currentProgress <= sbCurvingAngle.getMax()) {
                    sbCurvingAngle.setProgress(currentProgress + sbCurvingAngle.getKeyProgressIncrement());
                    setSelectedCurvingAngle(sbCurvingAngle.getProgress() - 360);
                }
            }
        });
        this.llLayerAdvancedTextOptionsDialogView.addView(this.llLayerTextOption_CurvingAngle);
    }

    /**
     * Builds the letter spacing row. Progress 0..20 maps to (progress - 10) / 100, so 10 gives 0
     * and 15 gives 0.05.
     */
    public void initLetterSpacing() {
        llLayerTextOption_LetterSpacing = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_letter_spacing, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_LetterSpacing.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbLetterSpacing = (SeekBar) llLayerTextOption_LetterSpacing.findViewById(R.id.sbLetterSpacing);
        sbLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, ((float) (newProgress - 10)) / 100f);
                if (fromUser) {
                    // A user drag to 0 is pushed back to 1, so the lowest value a drag reaches is
                    // -0.09. The push-back itself arrives as a change with fromUser false.
                    if (newProgress < 1) {
                        sbLetterSpacing.setProgress(1);
                    } else {
                        setSelectedLetterSpacing(((float) (newProgress - 10)) / 100f);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_LetterSpacing);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_LetterSpacing);
            }
        });
        sbLetterSpacing.setMax(20);
        sbLetterSpacing.incrementProgressBy(1);
        // Starts at 10, the position for zero spacing.
        sbLetterSpacing.setProgress(10);
        llLayerTextOption_LetterSpacing.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset moves the bar to the neutral position and clears the spacing directly.
                sbLetterSpacing.setProgress(10);
                setSelectedLetterSpacing(0);
            }
        });
        // Minus stops at 1 and plus stops at the maximum, matching the limits of a drag.
        addPlusAndMinusButtonsToSeekBar(sbLetterSpacing, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbLetterSpacing.getProgress();
                if (currentProgress != 1) {
                    sbLetterSpacing.setProgress(currentProgress - sbLetterSpacing.getKeyProgressIncrement());
                    setSelectedLetterSpacing(((float) (sbLetterSpacing.getProgress() - 10)) / 100f);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbLetterSpacing.getProgress();
                if (currentProgress != sbLetterSpacing.getMax()) {
                    sbLetterSpacing.setProgress(currentProgress + sbLetterSpacing.getKeyProgressIncrement());
                    setSelectedLetterSpacing(((float) (sbLetterSpacing.getProgress() - 10)) / 100f);
                }
            }
        });
        this.llLayerAdvancedTextOptionsDialogView.addView(this.llLayerTextOption_LetterSpacing);
    }

    /**
     * Builds the line spacing row. Progress 1..20 maps to (progress - 10) / 10 + 1, a multiplier
     * from 0.1 to 2.0; for example, 15 gives 1.5 and 10 gives the default 1.0.
     */
    public void initLineSpacing() {
        llLayerTextOption_LineSpacing = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_line_spacing, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_LineSpacing.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbLineSpacing = (SeekBar) llLayerTextOption_LineSpacing.findViewById(R.id.sbLineSpacing);
        sbLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                // Progress 0 would give a multiplier of 0, so the label skips it and a user drag
                // there is pushed back to 1.
                if (newProgress >= 1) {
                    setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, ((float) (newProgress - 10)) / 10f + 1.0f);
                }
                if (fromUser) {
                    if (newProgress < 1) {
                        sbLineSpacing.setProgress(1);
                    } else {
                        setSelectedLineSpacing(((float) (newProgress - 10)) / 10f + 1.0f);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_LineSpacing);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_LineSpacing);
            }
        });
        sbLineSpacing.setMax(20);
        sbLineSpacing.incrementProgressBy(1);
        sbLineSpacing.setProgress(10);
        llLayerTextOption_LineSpacing.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset moves the bar to 10 and sets the matching multiplier of 1.0 directly.
                sbLineSpacing.setProgress(10);
                setSelectedLineSpacing(1.0f);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbLineSpacing, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbLineSpacing.getProgress();
                // Minus stops at 1 so the multiplier never reaches 0. Plus stops at the bar's
                // maximum of 2.0.
                if (currentProgress != 1) {
                    sbLineSpacing.setProgress(currentProgress - sbLineSpacing.getKeyProgressIncrement());
                    setSelectedLineSpacing(((float) (sbLineSpacing.getProgress() - 10)) / 10f + 1.0f);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbLineSpacing.getProgress();
                if (currentProgress != sbLineSpacing.getMax()) {
                    sbLineSpacing.setProgress(currentProgress + sbLineSpacing.getKeyProgressIncrement());
                    setSelectedLineSpacing(((float) (sbLineSpacing.getProgress() - 10)) / 10f + 1.0f);
                }
            }
        });
        this.llLayerAdvancedTextOptionsDialogView.addView(this.llLayerTextOption_LineSpacing);
    }

    /**
     * Adds a row to the text options popup that opens the outline colour dialog when tapped.
     */
    public void initOutlineColor() {
        View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_outline_color, null);
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOutlineColorChooserDialog();
            }
        });
        llLayerTextOptionsDialogView.addView(llSetting);
    }

    /**
     * Builds the outline width row. Progress 0..30 is used directly as the stroke width, where 0
     * means no visible outline. Dragging switches the text options popup, not the advanced one, to
     * immersive mode.
     */
    public void initOutlineWidth() {
        llLayerTextOption_OutlineWidth = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_outline_width, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_OutlineWidth.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOutlineWidth = (SeekBar) llLayerTextOption_OutlineWidth.findViewById(R.id.sbOutlineWidth);
        sbOutlineWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                if (newProgress >= 0) {
                    setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newProgress);
                }
                if (fromUser) {
                    if (newProgress < 0) {
                        sbOutlineWidth.setProgress(0);
                    } else {
                        setSelectedOutlineWidth(newProgress);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(textOptionsPopup, llLayerTextOption_OutlineWidth);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(textOptionsPopup, llLayerTextOption_OutlineWidth);
            }
        });
        sbOutlineWidth.setMax(30);
        sbOutlineWidth.incrementProgressBy(1);
        sbOutlineWidth.setProgress(0);
        llLayerTextOption_OutlineWidth.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbOutlineWidth.setProgress(0);
                setSelectedOutlineWidth(0);
            }
        });
        // The buttons stop at 0 and at the maximum. Each applies the new width itself, because its
        // setProgress call does not report a user change.
        addPlusAndMinusButtonsToSeekBar(sbOutlineWidth, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOutlineWidth.getProgress();
                if (currentProgress != 0) {
                    currentProgress -= sbOutlineWidth.getKeyProgressIncrement();
                    sbOutlineWidth.setProgress(currentProgress);
                    setSelectedOutlineWidth(currentProgress);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOutlineWidth.getProgress();
                if (currentProgress != sbOutlineWidth.getMax()) {
                    currentProgress += sbOutlineWidth.getKeyProgressIncrement();
                    sbOutlineWidth.setProgress(currentProgress);
                    setSelectedOutlineWidth(currentProgress);
                }
            }
        });
        this.llLayerTextOptionsDialogView.addView(this.llLayerTextOption_OutlineWidth);
    }

    /**
     * Adds a row to the shadow popup that opens the shadow colour dialog when tapped.
     */
    public void initShadowColor() {
        View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_shadow_color, null);
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOuterShadowColorChooserDialog();
            }
        });
        llLayerOuterShadowOptionsDialogView.addView(llSetting);
    }

    /**
     * Inflates the shadow popup container, then appends the colour, radius, X and Y rows in that
     * order.
     */
    @CallSuper
    public void initShadowOption() {
        llLayerOuterShadowOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_outer_storke_options, null);

        initShadowColor();
        initShadowRadius();
        initShadowX();
        initShadowY();
    }

    /**
     * Builds the shadow radius row, using progress 0..20 directly, where 0 removes the shadow. No
     * starting progress is set here, because
     * initializeButtonPanelControls_OuterShadowOptionsPopupShown loads the layer's values each
     * time the popup opens.
     */
    public void initShadowRadius() {
        final View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_shadow_radius, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llSetting.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowRadius = (SeekBar) llSetting.findViewById(R.id.sbRadius);
        sbOuterShadowRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newProgress);
                if (fromUser) {
                    setSelectedOuterShadowRadius(newProgress);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llSetting);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llSetting);
            }
        });
        sbOuterShadowRadius.setMax(20);
        sbOuterShadowRadius.incrementProgressBy(1);
        llSetting.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radius is cleared first, so the bar is then moved to the new field value, 0.
                setSelectedOuterShadowRadius(0);
                sbOuterShadowRadius.setProgress(outerShadowRadius);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowRadius, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOuterShadowRadius.getProgress();
                if (currentProgress != 0) {
                    currentProgress -= sbOuterShadowRadius.getKeyProgressIncrement();
                    sbOuterShadowRadius.setProgress(currentProgress);
                    setSelectedOuterShadowRadius(currentProgress);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOuterShadowRadius.getProgress();
                if (currentProgress != sbOuterShadowRadius.getMax()) {
                    currentProgress += sbOuterShadowRadius.getKeyProgressIncrement();
                    sbOuterShadowRadius.setProgress(currentProgress);
                    setSelectedOuterShadowRadius(currentProgress);
                }
            }
        });
        this.llLayerOuterShadowOptionsDialogView.addView(llSetting);
    }

    /**
     * Builds the horizontal shadow offset row. Progress 0..40 maps to progress minus 20, so 20
     * means no offset and 35 gives 15.
     */
    public void initShadowX() {
        final View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_shadow_x, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llSetting.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowX = (SeekBar) llSetting.findViewById(R.id.sbValue);
        sbOuterShadowX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newProgress - 20);
                TextLayer.this.log("sbOuterShadowX onProgressChanged : " + newProgress + " , " + fromUser);
                if (fromUser) {
                    setSelectedOuterShadowX(newProgress - 20);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llSetting);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llSetting);
            }
        });
        sbOuterShadowX.setMax(40);
        sbOuterShadowX.incrementProgressBy(1);
        llSetting.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset sets the offset to 0 and moves the bar to 20, its matching position.
                setSelectedOuterShadowX(0);
                sbOuterShadowX.setProgress(20);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowX, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset comes from the new progress, so minus at progress 1 gives progress 0
                // and an offset of -20.
                int currentProgress = sbOuterShadowX.getProgress();
                if (currentProgress != 0) {
                    currentProgress -= sbOuterShadowX.getKeyProgressIncrement();
                    sbOuterShadowX.setProgress(currentProgress);
                    setSelectedOuterShadowX(currentProgress - 20);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOuterShadowX.getProgress();
                if (currentProgress != sbOuterShadowX.getMax()) {
                    currentProgress += sbOuterShadowX.getKeyProgressIncrement();
                    sbOuterShadowX.setProgress(currentProgress);
                    setSelectedOuterShadowX(currentProgress - 20);
                }
            }
        });
        this.llLayerOuterShadowOptionsDialogView.addView(llSetting);
    }

    /**
     * Vertical counterpart of initShadowX, with the same -20..20 mapping centred on progress 20.
     */
    public void initShadowY() {
        final View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_shadow_y, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llSetting.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowY = (SeekBar) llSetting.findViewById(R.id.sbValue);
        sbOuterShadowY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newProgress - 20);
                TextLayer.this.log("sbOuterShadowY onProgressChanged : " + newProgress + " , " + fromUser);
                if (fromUser) {
                    setSelectedOuterShadowY(newProgress - 20);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llSetting);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llSetting);
            }
        });
        sbOuterShadowY.setMax(40);
        sbOuterShadowY.incrementProgressBy(1);
        llSetting.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOuterShadowY(0);
                // Reset sets the vertical offset to 0 and moves the bar to its centre, 20.
                sbOuterShadowY.setProgress(20);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowY, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOuterShadowY.getProgress();
                if (currentProgress != 0) {
                    currentProgress -= sbOuterShadowY.getKeyProgressIncrement();
                    sbOuterShadowY.setProgress(currentProgress);
                    setSelectedOuterShadowY(currentProgress - 20);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbOuterShadowY.getProgress();
                if (currentProgress != sbOuterShadowY.getMax()) {
                    currentProgress += sbOuterShadowY.getKeyProgressIncrement();
                    sbOuterShadowY.setProgress(currentProgress);
                    setSelectedOuterShadowY(currentProgress - 20);
                }
            }
        });
        this.llLayerOuterShadowOptionsDialogView.addView(llSetting);
    }

    /**
     * Inflates the advanced options container and appends the rows for underline and
     * strike-through, horizontal and vertical alignment, line spacing, letter spacing and curving
     * angle.
     */
    @CallSuper
    public void initTextFlow() {
        this.llLayerAdvancedTextOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_advanced_text_options, null);

        initUnderlineStrike();
        initAlignmentHorizontal();
        initAlignmentVertical();
        initLineSpacing();
        initLetterSpacing();
        initCurvingAngle();
        // setLetterSpacing exists only from API 21, so the row is hidden below Lollipop.
        // setSelectedLetterSpacing skips the view call there as well.
        if (!MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            this.llLayerTextOption_LetterSpacing.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the row opens the pattern chooser. Its inner remove button has its own listener and
     * clears the pattern instead.
     */
    public void initTextPattern() {
        View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_text_pattern, null);
        llSetting.findViewById(R.id.tvRemoveSelectedTextPatternButton).setOnClickListener(new RemovePatternClickListener());
        llSetting.setOnClickListener(new ChoosePatternClickListener());
        llLayerTextOptionsDialogView.addView(llSetting);
    }

    /**
     * Builds the text size row, whose progress is the size in dp up to getMaxTextSizeInDp.
     */
    public void initTextSize() {
        final View llSetting = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_text_size, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llSetting.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbTextSize = (SeekBar) llSetting.findViewById(R.id.sbTextSize);
        sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newProgress);
                if (fromUser) {
                    // A user drag below the minimum snaps back to it. Otherwise textSize takes the
                    // progress in dp and the view gets the px equivalent, which renders the same
                    // as setting the dp value.
                    if (newProgress < getMinTextSizeInDp()) {
                        sbTextSize.setProgress(getMinTextSizeInDp());
                    } else {
                        int newTextSizeInPx = CommonUtils.dpToPx(context, newProgress);
                        textSize = newProgress;
                        elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeInPx);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(textOptionsPopup, llSetting);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(textOptionsPopup, llSetting);
            }
        });
        sbTextSize.setMax(getMaxTextSizeInDp());
        sbTextSize.incrementProgressBy(2);
        llSetting.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset uses the current font's default size, keeps it in dp, sets the view in px
                // and then moves the bar. The bar's change made in code only updates the label.
                int newTextSizeInPx = CommonUtils.dpToPx(context, getCustomFont().getDefaultTextSize());
                textSize = getCustomFont().getDefaultTextSize();
                elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeInPx);
                sbTextSize.setProgress(textSize);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbTextSize, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus acts only while the size is above the minimum, and plus only until the
                // maximum. Each writes textSize and the view directly, because setProgress does
                // not report a user change.
                int currentProgress = sbTextSize.getProgress();
                if (currentProgress > getMinTextSizeInDp()) {
                    currentProgress -= sbTextSize.getKeyProgressIncrement();
                    sbTextSize.setProgress(currentProgress);
                    textSize = currentProgress;
                    elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, currentProgress));
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = sbTextSize.getProgress();
                if (currentProgress != sbTextSize.getMax()) {
                    currentProgress += sbTextSize.getKeyProgressIncrement();
                    sbTextSize.setProgress(currentProgress);
                    textSize = currentProgress;
                    elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(context, currentProgress));
                }
            }
        });
        this.llLayerTextOptionsDialogView.addView(llSetting);
    }

    /**
     * Inflates the text options container and appends the rows for pattern, outline colour,
     * outline width and text size.
     */
    @CallSuper
    public void initTextStyle() {
        this.llLayerTextOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_ll_layer_text_options, null);

        initTextPattern();
        initOutlineColor();
        initOutlineWidth();
        initTextSize();
    }

    /**
     * Builds the underline and strike-through toggles. Tapping a row flips its flag through the
     * matching setter, which also updates the checkbox.
     */
    public void initUnderlineStrike() {
        View root = editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_txt_option_underline_strike, null);
        this.llLayerTextOption_SetUnderline = root.findViewById(R.id.llLayerTextOption_SetUnderline);
        this.cbSetUnderline = (CheckBox) this.llLayerTextOption_SetUnderline.findViewById(R.id.cbSetUnderline);
        this.llLayerTextOption_SetUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsUnderline(!isUnderline);
            }
        });

        TextView underline = (TextView) this.llLayerTextOption_SetUnderline.findViewById(R.id.tvSampleUnderlined);
        // The underline flag is OR-ed into the sample label's existing paint flags, so the row
        // previews its effect; the strike-through sample below does the same.
        underline.setPaintFlags(underline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        this.llLayerTextOption_SetStrikeThrough = root.findViewById(R.id.llLayerTextOption_SetStrikeThrough);
        this.cbSetStrikeThrough = (CheckBox) this.llLayerTextOption_SetStrikeThrough.findViewById(R.id.cbSetStrikeThrough);
        this.llLayerTextOption_SetStrikeThrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsStrikeThrough(!isStrikeThrough);
            }
        });

        TextView strikeThrough = (TextView) this.llLayerTextOption_SetStrikeThrough.findViewById(R.id.tvSampleStrikeThrough);
        strikeThrough.setPaintFlags(strikeThrough.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        this.llLayerAdvancedTextOptionsDialogView.addView(root);
    }

    /**
     * Runs the base setup, creates the element view and then parses the configuration. The view
     * must exist before parsing, because the setters the parsers call write to it.
     */
    @Override
    public void initialize() {
        super.initialize();
        initializeElementView();
        try {
            // A JSONException during parsing is swallowed. The keys applied before the failure
            // stay in effect, and updateElementViewUi still redraws from the fields.
            if (this.savedInstanceStateConfiguration != null) {
                parseSavedInstanceStateConfiguration();
            } else {
                parseTemplateConfiguration();
            }
        } catch (JSONException e) {
        }
        updateElementViewUi();
    }

    /**
     * After the base controls, builds the shadow, advanced and text option containers and their
     * rows, then calls the presets hook and adds the change-text button. Once this has run, the
     * popups, the checkbox-backed setters and the popup-shown hooks all have the views they need.
     */
    @Override
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
        initShadowOption();
        initTextFlow();
        initTextStyle();
        initializeButtonPanelControls_TextPresetsButton();
        initializeButtonPanelControls_ChangeTextButton();

    }

    /**
     * Inflates the edit-text button and inserts it at index 1 of llLayerButtonPanelControls, after
     * that row's first child. Tapping it passes this layer to the onDoubleTap callback.
     */
    @CallSuper
    public void initializeButtonPanelControls_ChangeTextButton() {
        llButtonPanelChangeTextButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_edit_text_button, null);
        llLayerButtonPanelControls.addView(llButtonPanelChangeTextButton, 1);
        llButtonPanelChangeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleLayerCallbacks.onDoubleTap(TextLayer.this);
            }
        });
    }

    /**
     * Loads the layer's shadow values into the bars each time the shadow popup shows. X and Y are
     * shifted by 20 into bar positions, so an offset of -5 becomes progress 15. These changes are
     * made in code, so they update the labels without writing back to the layer.
     */
    @CallSuper
    public void initializeButtonPanelControls_OuterShadowOptionsPopupShown() {
        log("outerShadowOptionsPopup textSize : " + outerShadowRadius);
        sbOuterShadowRadius.setProgress(outerShadowRadius);
        sbOuterShadowX.setProgress(outerShadowX + 20);
        sbOuterShadowY.setProgress(outerShadowY + 20);
    }

    @CallSuper
    public void initializeButtonPanelControls_TextPresetsButton(){}

    /**
     * Makes both duplicate controls visible, so text layers can be duplicated from the common
     * options popup.
     */
    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        super.initializeCommonOptionsPopupControls_DuplicateButton();
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the MagicTextView for this layer. It uses wrap-content size, is pinned to the
     * top-left of rootView with the default margin (0 here) on all sides, and its params are kept
     * in elementViewLayoutParams.
     */
    @Override
    public void initializeElementView() {
        elementView = new MagicTextView(context, TextLayer.this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.rightMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.leftMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.topMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.bottomMargin = getDefaultMarginOfElementViewInPx();
        this.elementViewLayoutParams = layoutParams;
        elementView.setLayoutParams(layoutParams);
        rootView.addView(elementView);
    }

    /**
     * Sizes the view to the stored layer size before the resize handles are added.
     */
    @Override
    @CallSuper
    public void initializeInlineControls() {
        super.initializeInlineControls();
        updateElementViewSize(getSize());
        initializeInlineControls_ResizeWidthAndHeightButtons();
    }

    /**
     * Adds two handles to rootView, each DEFAULT_SIZE_OF_INLINE_BUTTON square: the width handle at
     * the right edge, centred vertically, and the height handle at the bottom edge, centred
     * horizontally.
     */
    @CallSuper
    public void initializeInlineControls_ResizeWidthAndHeightButtons() {
        LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        imgInlineResizeWidthButton = (ImageView) inflater.inflate(R.layout.iphone_partial_layer_inline_resize_width_button, null, false);
        rootView.addView(imgInlineResizeWidthButton);
        // A view inflated without a parent has no layout params until it is added, so the params
        // are read after addView. The cast requires rootView to supply FrameLayout params.
        FrameLayout.LayoutParams imgInlineResizeViewButtonLayoutParams = (FrameLayout.LayoutParams) imgInlineResizeWidthButton.getLayoutParams();
        imgInlineResizeViewButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        imgInlineResizeViewButtonLayoutParams.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        imgInlineResizeViewButtonLayoutParams.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        imgInlineResizeViewButtonLayoutParams.rightMargin = CommonUtils.dpToPx(context, 0);
        imgInlineResizeWidthButton.setLayoutParams(imgInlineResizeViewButtonLayoutParams);
        imgInlineResizeWidthButton.setOnTouchListener(new ResizeWidthTouchListener());

        imgInlineResizeHeightButton = (ImageView) inflater.inflate(R.layout.iphone_partial_layer_inline_resize_height_button, null, false);
        rootView.addView(imgInlineResizeHeightButton);
        FrameLayout.LayoutParams imgInlineResizeViewButtonLayoutParams2 = (FrameLayout.LayoutParams) imgInlineResizeHeightButton.getLayoutParams();
        imgInlineResizeViewButtonLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        imgInlineResizeViewButtonLayoutParams2.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        imgInlineResizeViewButtonLayoutParams2.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        imgInlineResizeViewButtonLayoutParams2.bottomMargin = CommonUtils.dpToPx(context, 0);
        imgInlineResizeHeightButton.setLayoutParams(imgInlineResizeViewButtonLayoutParams2);
        imgInlineResizeHeightButton.setOnTouchListener(new ResizeHeightTouchListener());
    }

    public boolean isTextPatternAnimationEnabled() {
        return isTextPatternAnimationEnabled;
    }

    /**
     * Syncs the advanced popup with the layer. Each alignment group is cleared, and then the
     * button tagged with the stored key is checked, so the tags must match the stored strings
     * exactly.
     */
    @CallSuper
    public void onAdvancedTextOptionsPopupShown() {
        log("onAdvancedTextOptionsPopupShown textSize : " + textSize);
        sgTextAlignmentHorizontal.clearCheck();
        ((RadioButton) sgTextAlignmentHorizontal.findViewWithTag(selectedTextAlignmentHorizontal)).setChecked
                (true);
        sgTextAlignmentVertical.clearCheck();
        ((RadioButton) sgTextAlignmentVertical.findViewWithTag(selectedTextAlignmentVertical)).setChecked(true);
        cbSetStrikeThrough.setChecked(isStrikeThrough);
        cbSetUnderline.setChecked(isUnderline);
        // These are the inverse formulas of the spacing bars. Line spacing 1.5 gives 0.5 * 10 + 10
        // = 15, and letter spacing 0.05 gives 5 + 10 = 15; the int cast then truncates the result.
        sbLineSpacing.setProgress((int) ((selectedLineSpacing - 1.0f) * 10f + 10));
        sbLetterSpacing.setProgress((int) ((selectedLetterSpacing * 100f) + 10));
    }

    /**
     * Loads the outline width and text size into the bars. These changes are made in code, so they
     * only update the labels.
     */
    @CallSuper
    public void onTextOptionsPopupShown() {
        log("onTextOptionsPopupShown textSize : " + textSize);
        sbOutlineWidth.setProgress(selectedOutlineWidth);
        sbTextSize.setProgress(textSize);
        // The remove-pattern button is visible only while a pattern is set.
        if (textPattern == null) {
            llLayerTextOptionsDialogView.findViewById(R.id.tvRemoveSelectedTextPatternButton).setVisibility(View.GONE);
        } else {
            llLayerTextOptionsDialogView.findViewById(R.id.tvRemoveSelectedTextPatternButton).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the saved state after the base class's parse; if the base reports failure, nothing
     * here runs. textContentInUnicode, textContentInAscii and customFont are required and throw
     * when absent, while every other key is optional.
     */
    @Override
    @CallSuper
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!super.parseSavedInstanceStateConfiguration()) {
            return false;
        }
        JSONObject configurationObj = this.savedInstanceStateConfiguration;
        setTextContent(configurationObj.getString("textContentInUnicode"), configurationObj.getString("textContentInAscii"));
        JSONObject fontConfigObj = configurationObj.getJSONObject("customFont");
        CustomFontLanguage fontLanguage = CustomFontLanguage.from(fontConfigObj.getString("language"));
        // A font id the language's repository cannot find falls back to that repository's default
        // font, so the layer always ends up with a font.
        CustomFont customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).findFontById(fontConfigObj.getString("id"));
        if(customFont == null){
            customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).getDefaultFont();
        }
        setCustomFont(customFont);
        if (configurationObj.has("textSize")) {
            setTextSize(configurationObj.getInt("textSize"));
        }
        if (configurationObj.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) configurationObj.getDouble("selectedLineSpacing"));
        }
        if (configurationObj.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) configurationObj.getDouble("selectedLetterSpacing"));
        }
        if (configurationObj.has("textColor")) {
            setTextColor(configurationObj.getInt("textColor"));
        }
        // When outerShadowRadius is present, the other three shadow keys must be present too. If
        // any is missing, getInt throws and every key after this one is left unapplied.
        if (configurationObj.has("outerShadowRadius")) {
            this.outerShadowRadius = configurationObj.getInt("outerShadowRadius");
            this.outerShadowY = configurationObj.getInt("outerShadowY");
            this.outerShadowX = configurationObj.getInt("outerShadowX");
            this.outerShadowColor = configurationObj.getInt("outerShadowColor");
            updateShadowOfElement();
        }
        if (configurationObj.has("outlineColor")) {
            setSelectedOutlineColor(configurationObj.getInt("outlineColor"));
        }
        if (configurationObj.has("isUnderline")) {
            setIsUnderline(configurationObj.getBoolean("isUnderline"));
        }
        if (configurationObj.has("isStrikeThrough")) {
            setIsStrikeThrough(configurationObj.getBoolean("isStrikeThrough"));
        }
        // The outline width may be a named level or a number. getString returns numbers in string
        // form, so a saved int such as 7 parses back. The names map to 0, 3 and 6, and an
        // unparseable string is logged and leaves 0.
        if (configurationObj.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = configurationObj.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
            }
            setSelectedOutlineWidth(newOutlineWidth);
        }
        if (configurationObj.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(configurationObj.getString("selectedTextAlignmentHorizontal"));
        }
        if (configurationObj.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(configurationObj.getString("selectedTextAlignmentVertical"));
        }
        // The curving angle defaults to 0 when absent. This call also runs updateElementViewUi, so
        // the font, size and colour stored earlier by plain setters reach the view here.
        setSelectedCurvingAngle(configurationObj.optInt("selectedCurvingAngle", 0));
        if (configurationObj.has("textPattern")) {
            // The pattern is resolved from its saved file name.
            updateTextPattern(PatternItem.fromName(context, configurationObj.getString("textPattern")));
        }
        if (configurationObj.has("isTextPatternAnimationEnabled")) {
            this.isTextPatternAnimationEnabled = configurationObj.getBoolean("isTextPatternAnimationEnabled");
        }
        // The animation angles are padded to four entries. They are passed to selectedAnimation
        // only when animation is enabled and an animation is selected.
        if (configurationObj.has("textPatternAnimationSettings")) {
            JSONArray animationSettingsArrJSON = configurationObj.getJSONArray("textPatternAnimationSettings");
            setTextPatternAnimationSettings(animationSettingsArrJSON);
            if (this.isTextPatternAnimationEnabled) {
                if (this.selectedAnimation != null) {
                    this.selectedAnimation.setRotationAngles(getTextPatternAnimationSettings());
                }
            }
        }
        return true;

    }

    /**
     * Reads the same keys as parseSavedInstanceStateConfiguration, but from templateConfiguration,
     * with the same required keys, font fallback and outline-width parsing.
     */
    @Override
    @CallSuper
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!super.parseTemplateConfiguration()) {
            return false;
        }
        JSONObject configurationObj = this.templateConfiguration;
        setTextContent(configurationObj.getString("textContentInUnicode"), configurationObj.getString("textContentInAscii"));
        JSONObject fontConfigObj = configurationObj.getJSONObject("customFont");
        CustomFontLanguage fontLanguage = CustomFontLanguage.from(fontConfigObj.getString("language"));
        CustomFont customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).findFontById(fontConfigObj.getString("id"));
        if(customFont == null){
            customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).getDefaultFont();
        }
        setCustomFont(customFont);
        if (configurationObj.has("textSize")) {
            setTextSize(configurationObj.getInt("textSize"));
        }
        if (configurationObj.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) configurationObj.getDouble("selectedLineSpacing"));
        }
        if (configurationObj.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) configurationObj.getDouble("selectedLetterSpacing"));
        }
        if (configurationObj.has("textColor")) {
            setTextColor(configurationObj.getInt("textColor"));
        }
        if (configurationObj.has("outerShadowRadius")) {
            this.outerShadowRadius = configurationObj.getInt("outerShadowRadius");
            this.outerShadowY = configurationObj.getInt("outerShadowY");
            this.outerShadowX = configurationObj.getInt("outerShadowX");
            this.outerShadowColor = configurationObj.getInt("outerShadowColor");
            updateShadowOfElement();
        }
        if (configurationObj.has("outlineColor")) {
            setSelectedOutlineColor(configurationObj.getInt("outlineColor"));
        }
        if (configurationObj.has("isUnderline")) {
            setIsUnderline(configurationObj.getBoolean("isUnderline"));
        }
        if (configurationObj.has("isStrikeThrough")) {
            setIsStrikeThrough(configurationObj.getBoolean("isStrikeThrough"));
        }
        if (configurationObj.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = configurationObj.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
            }
            setSelectedOutlineWidth(newOutlineWidth);
        }
        if (configurationObj.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(configurationObj.getString("selectedTextAlignmentHorizontal"));
        }
        if (configurationObj.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(configurationObj.getString("selectedTextAlignmentVertical"));
        }
        setSelectedCurvingAngle(configurationObj.optInt("selectedCurvingAngle", 0));
        if (configurationObj.has("textPattern")) {
            updateTextPattern(PatternItem.fromName(context, configurationObj.getString("textPattern")));
        }
        if (configurationObj.has("isTextPatternAnimationEnabled")) {
            this.isTextPatternAnimationEnabled = configurationObj.getBoolean("isTextPatternAnimationEnabled");
        }
        if (configurationObj.has("textPatternAnimationSettings")) {
            JSONArray animationSettingsArrJSON = configurationObj.getJSONArray("textPatternAnimationSettings");
            setTextPatternAnimationSettings(animationSettingsArrJSON);
            if (this.isTextPatternAnimationEnabled) {
                if (this.selectedAnimation != null) {
                    this.selectedAnimation.setRotationAngles(getTextPatternAnimationSettings());
                }
            }
        }
        return true;
    }

    /**
     * Applies a style preset using the parsers' keys, except that text content and pattern
     * animation settings are not read, so the layer keeps its own text. The customFont object is
     * required and getJSONObject throws without it.
     */
    @Override
    @CallSuper
    public boolean setCurrentPreset(JSONObject preset) throws JSONException {
        if(!super.setCurrentPreset(preset)){
            return false;
        }
        JSONObject fontConfigObj = preset.getJSONObject("customFont");
        CustomFontLanguage fontLanguage = CustomFontLanguage.from(fontConfigObj.getString("language"));
        CustomFont customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).findFontById(fontConfigObj.getString("id"));
        if(customFont == null){
            customFont = CustomFontManager.getRepository(editor.parentActivity,fontLanguage).getDefaultFont();
        }
        setCustomFont(customFont);
        if (preset.has("textSize")) {
            setTextSize(preset.getInt("textSize"));
        }
        if (preset.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) preset.getDouble("selectedLineSpacing"));
        }
        if (preset.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) preset.getDouble("selectedLetterSpacing"));
        }
        if (preset.has("textColor")) {
            setTextColor(preset.getInt("textColor"));
        }
        if (preset.has("outerShadowRadius")) {
            this.outerShadowRadius = preset.getInt("outerShadowRadius");
            this.outerShadowY = preset.getInt("outerShadowY");
            this.outerShadowX = preset.getInt("outerShadowX");
            this.outerShadowColor = preset.getInt("outerShadowColor");
            updateShadowOfElement();
        }
        if (preset.has("outlineColor")) {
            setSelectedOutlineColor(preset.getInt("outlineColor"));
        }
        if (preset.has("isUnderline")) {
            setIsUnderline(preset.getBoolean("isUnderline"));
        }
        if (preset.has("isStrikeThrough")) {
            setIsStrikeThrough(preset.getBoolean("isStrikeThrough"));
        }
        if (preset.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = preset.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
            }
            setSelectedOutlineWidth(newOutlineWidth);
        }
        if (preset.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(preset.getString("selectedTextAlignmentHorizontal"));
        }
        if (preset.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(preset.getString("selectedTextAlignmentVertical"));
        }
        // This call always runs and redraws the view from the fields. The pattern set after it
        // goes straight to the view as its foreground.
        setSelectedCurvingAngle(preset.optInt("selectedCurvingAngle", 0));
        if (preset.has("textPattern")) {
            updateTextPattern(PatternItem.fromName(context, preset.getString("textPattern")));
        }
        return true;
    }

    /**
     * Only stores the font. The view shows it after the next updateElementViewUi.
     */
    public void setCustomFont(CustomFont customFont) {
        this.customFont = customFont;
    }

    /**
     * Sets or clears only the strike-through bit of the view's paint flags, leaving the other bits
     * alone.
     */
    public void setIsStrikeThrough(boolean newIsStrikeThrough) {
        this.isStrikeThrough = newIsStrikeThrough;
        if (this.isStrikeThrough) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // Mirrors the state into the checkbox, so this setter requires initUnderlineStrike to have
        // run.
        this.cbSetStrikeThrough.setChecked(this.isStrikeThrough);
    }

    /**
     * Same pattern as setIsStrikeThrough, applied to the underline bit and its checkbox.
     */
    public void setIsUnderline(boolean newIsUnderline) {
        this.isUnderline = newIsUnderline;
        if (this.isUnderline) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
        this.cbSetUnderline.setChecked(this.isUnderline);
    }

    /**
     * Sets the angle on the view and then runs a full updateElementViewUi, which sets the same
     * angle again at its end.
     */
    public void setSelectedCurvingAngle(int selectedCurvingAngle) {
        this.selectedCurvingAngle = selectedCurvingAngle;
        this.elementView.setCurvingAngle(this.selectedCurvingAngle);
        updateElementViewUi();
    }

    /**
     * The value is stored on every API level but reaches the view only from Lollipop on;
     * updateElementViewUi follows the same rule.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setSelectedLetterSpacing(float newLetterSpacing) {
        this.selectedLetterSpacing = newLetterSpacing;
        if (MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            this.elementView.setLetterSpacing(this.selectedLetterSpacing);
        }
    }

    /**
     * Applied as a pure multiplier, with zero extra spacing added.
     */
    public void setSelectedLineSpacing(float newLineSpacing) {
        this.selectedLineSpacing = newLineSpacing;
        this.elementView.setLineSpacing(0.0f, this.selectedLineSpacing);
    }

    /**
     * Updates the shared LATEST value too, and refreshes only the shadow rather than the whole
     * view.
     */
    public void setSelectedOuterShadowColor(int color) {
        this.outerShadowColor = color;
        LATEST_OUTER_SHADOW_COLOR = this.outerShadowColor;
        updateShadowOfElement();
    }

    /**
     * Unlike the colour and offset setters, which refresh only the shadow, this one redraws the
     * whole view, which also rebuilds the shadow.
     */
    public void setSelectedOuterShadowRadius(int radius) {
        this.outerShadowRadius = radius;
        LATEST_OUTER_SHADOW_RADIUS = this.outerShadowRadius;
        updateElementViewUi();
    }

    public void setSelectedOuterShadowX(int x) {
        this.outerShadowX = x;
        LATEST_OUTER_SHADOW_X = this.outerShadowX;
        updateShadowOfElement();
    }

    public void setSelectedOuterShadowY(int y) {
        this.outerShadowY = y;
        LATEST_OUTER_SHADOW_Y = this.outerShadowY;
        updateShadowOfElement();
    }

    /**
     * The shared LATEST value is set first and then copied into the layer, so the two are always
     * equal after this call.
     */
    public void setSelectedOutlineColor(int color) {
        LATEST_OUTLINE_COLOR = color;
        this.outlineColor = LATEST_OUTLINE_COLOR;
        updateElementViewUi();
    }

    /**
     * The width is shared through LATEST_STROKE_WIDTH, so layers made afterwards by the
     * value-based constructor start with it.
     */
    public void setSelectedOutlineWidth(int width) {
        LATEST_STROKE_WIDTH = width;
        this.selectedOutlineWidth = width;
        updateElementViewUi();
    }

    /**
     * Any string is accepted. updateElementViewUi leaves the gravity unchanged for keys it does
     * not recognise.
     */
    public void setSelectedTextAlignmentHorizontal(String textAlignment) {
        this.selectedTextAlignmentHorizontal = textAlignment;
        updateElementViewUi();
    }

    public void setSelectedTextAlignmentVertical(String textAlignment) {
        this.selectedTextAlignmentVertical = textAlignment;
        updateElementViewUi();
    }

    /**
     * Stores the colour in the layer and in LATEST_TEXT_COLOR without touching the view.
     * TextColorPickedListener redraws right after calling it.
     */
    public void setTextColor(int newTextColor) {
        LATEST_TEXT_COLOR = newTextColor;
        this.textColor = newTextColor;
    }

    /**
     * Trims only the ASCII form, so that argument must be non-null. Neither form is redrawn until
     * the next updateElementViewUi.
     */
    public void setTextContent(String textContentInUnicode, String textContentInAscii) {
        this.textContentInUnicode = textContentInUnicode;
        this.textContentInAscii = textContentInAscii.trim();
        log("setTextContent : " + textContentInUnicode + ", -- ; (" + textContentInAscii + ") ");
    }

    public void setTextPatternAnimationEnabled(boolean isTextPatternAnimationEnabled) {
        this.isTextPatternAnimationEnabled = isTextPatternAnimationEnabled;
    }

    /**
     * Copies the given angles into the existing list, keeping the same object that
     * getTextPatternAnimationSettings hands out.
     */
    public void setTextPatternAnimationSettings(ArrayList<Integer> newTextPatternAnimationSettings) {
        if (this.textPatternAnimationSettings == null) {
            this.textPatternAnimationSettings = new ArrayList<>();
        }
        this.textPatternAnimationSettings.clear();
        this.textPatternAnimationSettings.addAll(newTextPatternAnimationSettings);

        // Pads with zeros to four entries: [45] becomes [45, 0, 0, 0], and longer lists keep all
        // their entries.
        while (this.textPatternAnimationSettings.size() < 4) {
            this.textPatternAnimationSettings.add(0);
        }
    }

    /**
     * Converts the JSON array entry by entry, with 0 for any entry that is not a number. A null
     * array yields four zeros.
     */
    public void setTextPatternAnimationSettings(JSONArray newTextPatternAnimationSettings) {
        ArrayList<Integer> newTextPatternAnimationSettingsList = new ArrayList<>();
        if (newTextPatternAnimationSettings != null) {
            for (int i = 0; i < newTextPatternAnimationSettings.length(); i++) {
                newTextPatternAnimationSettingsList.add(newTextPatternAnimationSettings.optInt(i, 0));
            }
        }
        setTextPatternAnimationSettings(newTextPatternAnimationSettingsList);
    }

    /**
     * Stores the size in dp only. updateElementViewUi applies it to the view.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Click handler for the remove-pattern button inside the text options popup.
     */
    public class RemovePatternClickListener implements View.OnClickListener {
        RemovePatternClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Re-setting the current colour leaves the layer unchanged but copies its colour into
            // LATEST_TEXT_COLOR. The tapped button is then hidden until onTextOptionsPopupShown
            // sees a pattern again.
            TextLayer.this.setTextColor(TextLayer.this.getTextColor());
            updateTextPattern(null);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for the pattern row. It opens the chooser for this layer.
     */
    public class ChoosePatternClickListener implements View.OnClickListener {
        ChoosePatternClickListener() {
        }

        @Override
        public void onClick(View view) {
            TextLayer.showTextPatternChooserDialog(TextLayer.this);
        }
    }

    /**
     * Also shows the two resize handles, which must have been created by
     * initializeInlineControls_ResizeWidthAndHeightButtons.
     */
    @CallSuper
    @Override
    public void showAllInlineButtons() {
        super.showAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.VISIBLE);
        imgInlineResizeWidthButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the advanced options popup at most once at a time; while it is open, further calls
     * only log.
     */
    public void showChangeAdvancedTextOptionsPopup() {
        if (advancedTextOptionsPopup == null) {
            View anchorView = null;
            int options = 0;
            Rect rect = getRectPositionOnScreen();
            DisplayMetrics dimension = MyKeyboardApplication.getDeviceScreenInfo();
            //if there is enough space below
            if ((dimension.heightPixels - rect.bottom) > CommonUtils.dpToPx(getParentActivity(), 260)) {
                anchorView = getElementView();
                options = 1;
            } else if (rect.top > CommonUtils.dpToPx(getParentActivity(), 260)) {
                anchorView = getElementView();
            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_showAdvancedTextOptions);
                options = 1;
            }
            this.advancedTextOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(this.llLayerAdvancedTextOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(anchorView)
                    .setPosition(options)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0f)
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .setOnShowListener(new OptionsPopup.PopupShowListener() {
                        @Override
                        public void onShow() {
                            // Each time the popup shows, it reloads the bars, checkboxes and
                            // alignment buttons from the layer.
                            onAdvancedTextOptionsPopupShown();
                        }
                    })
                    .setOnDismissListener(new OptionsPopup.PopupDismissListener() {
                        @Override
                        public void onDismissed() {
                            log("showChangeAdvancedTextOptionsPopup : onDismissed");
                            // The content view is detached from the popup's container so the same
                            // LinearLayout can be handed to the next popup, because Android will
                            // not add a view that still has a parent.
                            ViewGroup llLayerAdvancedTextOptionsDialogViewParent = ((ViewGroup) llLayerAdvancedTextOptionsDialogView.getParent());
                            llLayerAdvancedTextOptionsDialogViewParent.removeView(llLayerAdvancedTextOptionsDialogView);
                            advancedTextOptionsPopup = null;
                        }
                    })
                    .setMargins(24, 24)
                    .setOverlayColor(context.getResources().getColor(R.color.transparent))
                    .show();
        } else {
            log("Ignoring double click on show advancedTextOptionsPopup  popup ");
        }
    }

    /**
     * Same placement rules as the advanced popup, with a 180 dp threshold, for the shadow options.
     */
    public void showChangeOuterShadowOptionsPopup() {
        if (this.outerShadowOptionsPopup == null) {
            View anchorView = null;
            int options = 0;
            Rect rect = getRectPositionOnScreen();
            DisplayMetrics dimension = MyKeyboardApplication.getDeviceScreenInfo();
            //if there is enough space below
            if ((dimension.heightPixels - rect.bottom) > CommonUtils.dpToPx(getParentActivity(), 180)) {
                anchorView = getElementView();
                options = 1;
            } else if (rect.top > CommonUtils.dpToPx(getParentActivity(), 180)) {
                anchorView = getElementView();
            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_showTextOuterShadowOptions);
                options = 1;
            }
            this.outerShadowOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(this.llLayerOuterShadowOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(anchorView)
                    .setPosition(options)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0f)
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .setOnShowListener(new OptionsPopup.PopupShowListener() {
                        @Override
                        public void onShow() {
                            // Loads the stored radius and offsets into the bars each time the
                            // popup shows.
                            initializeButtonPanelControls_OuterShadowOptionsPopupShown();
                        }
                    })
                    .setOnDismissListener(new OptionsPopup.PopupDismissListener() {
                        @Override
                        public void onDismissed() {
                            log("outerShadowOptionsPopup : onDismissed");
                            // Detaches the shadow content so it can be reused, then clears the
                            // field so the next call builds a new popup.
                            ViewGroup llLayerAdvancedTextOptionsDialogViewParent = ((ViewGroup) llLayerOuterShadowOptionsDialogView.getParent());
                            llLayerAdvancedTextOptionsDialogViewParent.removeView(llLayerOuterShadowOptionsDialogView);
                            outerShadowOptionsPopup = null;
                        }
                    })
                    .setMargins(24, 24)
                    .setOverlayColor(context.getResources().getColor(R.color.transparent))
                    .show();
        } else {
            log("Ignoring double click on show outerShadowOptionsPopup  popup ");
        }
    }

    /**
     * Same placement rules with a 180 dp threshold. Show and dismiss are handled by
     * TextOptionsShowListener and TextOptionsDismissListener.
     */
    public void showChangeTextOptionsPopup() {
        if (textOptionsPopup == null) {
            View anchorView = null;
            int options = 0;
            Rect rect = getRectPositionOnScreen();
            DisplayMetrics dimension = MyKeyboardApplication.getDeviceScreenInfo();
            //if there is enough space below
            if ((dimension.heightPixels - rect.bottom) > CommonUtils.dpToPx(getParentActivity(), 180)) {
                anchorView = getElementView();
                options = 1;
            } else if (rect.top > CommonUtils.dpToPx(getParentActivity(), 180)) {
                anchorView = getElementView();
            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_showChangeTextOptions);
                options = 1;
            }
            this.textOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(this.llLayerTextOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(anchorView)
                    .setPosition(options)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0f)
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .setOnShowListener(new TextOptionsShowListener())
                    .setOnDismissListener(new TextOptionsDismissListener())
                    .setMargins(24, 24)
                    .setOverlayColor(context.getResources().getColor(R.color.transparent))
                    .show();
        } else {
            log("Ignoring double click on show textOptionsPopup  popup ");
        }
    }

    /**
     * Opens the colour dialog seeded with the current shadow colour. OK remembers the colour in
     * ColorChooserDialog and applies it; cancel changes nothing.
     */
    public void showOuterShadowColorChooserDialog() {
        new ColorChooserDialog(editor, outerShadowColor, true, new ColorPickerDialog2.ColorPickerListener() {
            @Override
            public void onCancel(ColorPickerDialog2 colorPickerDialog) {

            }

            @Override
            public void onOk(ColorPickerDialog2 colorPickerDialog, int selectedColor) {
                ColorChooserDialog.rememberColor(selectedColor);
                setSelectedOuterShadowColor(selectedColor);
            }
        }).show();
    }

    /**
     * Opens the colour dialog seeded with the current outline colour. OK remembers the colour and
     * applies it through setSelectedOutlineColor, which redraws.
     */
    public void showOutlineColorChooserDialog() {
        new ColorChooserDialog(editor, outlineColor, true, new ColorPickerDialog2.ColorPickerListener() {
            @Override
            public void onCancel(ColorPickerDialog2 colorPickerDialog) {

            }

            @Override
            public void onOk(ColorPickerDialog2 colorPickerDialog, int selectedColor) {
                ColorChooserDialog.rememberColor(selectedColor);
                TextLayer.this.setSelectedOutlineColor(selectedColor);
            }
        }).show();
    }

    /**
     * Uses TextColorPickedListener, which also redraws, because setTextColor alone leaves the view
     * unchanged.
     */
    public void showTextColorChooserDialog() {
        new ColorChooserDialog(editor, textColor, true, new TextColorPickedListener()).show();
    }

    /**
     * Does nothing for text layers.
     */
    @Override
    public void showTutorialsIfNecessary() {
    }

    /**
     * Extends the base JSON with every text field, under the keys the parsers read, so the output
     * can be fed back through parseSavedInstanceStateConfiguration. The outline width is written
     * as a number, which the parsers accept through their numeric branch.
     */
    @CallSuper
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject configurationObject = super.toJsonObject();
        configurationObject.put("textSize", textSize);
        configurationObject.put("textColor", textColor);
        configurationObject.put("outlineColor", outlineColor);
        configurationObject.put("isUnderline", isUnderline);
        configurationObject.put("isStrikeThrough", isStrikeThrough);
        configurationObject.put("selectedOutlineWidth", selectedOutlineWidth);
        configurationObject.put("selectedLineSpacing", selectedLineSpacing);
        configurationObject.put("selectedLetterSpacing", selectedLetterSpacing);
        configurationObject.put("outerShadowX", outerShadowX);
        configurationObject.put("outerShadowY", outerShadowY);
        configurationObject.put("outerShadowColor", outerShadowColor);
        configurationObject.put("outerShadowRadius", outerShadowRadius);
        configurationObject.put("selectedTextAlignmentHorizontal", selectedTextAlignmentHorizontal);
        configurationObject.put("selectedTextAlignmentVertical", selectedTextAlignmentVertical);
        configurationObject.put("textContentInUnicode", textContentInUnicode);
        configurationObject.put("textContentInAscii", textContentInAscii);
        JSONObject fontConfigObj = customFont.toJsonObject();
        configurationObject.put("customFont", fontConfigObj);
        configurationObject.put("selectedCurvingAngle", selectedCurvingAngle);
        // textPattern is omitted when null, and the animation list is written only once it has
        // been created. A missing key tells the parsers to skip that step.
        if (textPattern != null) {
            configurationObject.put("textPattern", textPattern);
        }
        if (this.textPatternAnimationSettings != null) {
            JSONArray textPatternAnimationSettingsJSON = new JSONArray();
            for (Integer setting : this.textPatternAnimationSettings) {
                textPatternAnimationSettingsJSON.put(setting);
            }
            configurationObject.put("textPatternAnimationSettings", textPatternAnimationSettingsJSON);
        }
        configurationObject.put("isTextPatternAnimationEnabled", this.isTextPatternAnimationEnabled);

        return configurationObject;
    }

    /**
     * Uses the same keys as toJsonObject, except that the pattern animation settings and flag are
     * left out.
     */
    @CallSuper
    @Override
    public JSONObject toStyleJsonObject() throws JSONException {
        JSONObject configurationObject = super.toStyleJsonObject();
        configurationObject.put("textSize", textSize);
        configurationObject.put("textColor", textColor);
        configurationObject.put("outlineColor", outlineColor);
        configurationObject.put("isUnderline", isUnderline);
        configurationObject.put("isStrikeThrough", isStrikeThrough);
        configurationObject.put("selectedOutlineWidth", selectedOutlineWidth);
        configurationObject.put("selectedLineSpacing", selectedLineSpacing);
        configurationObject.put("selectedLetterSpacing", selectedLetterSpacing);
        configurationObject.put("outerShadowX", outerShadowX);
        configurationObject.put("outerShadowY", outerShadowY);
        configurationObject.put("outerShadowColor", outerShadowColor);
        configurationObject.put("outerShadowRadius", outerShadowRadius);
        configurationObject.put("selectedTextAlignmentHorizontal", selectedTextAlignmentHorizontal);
        configurationObject.put("selectedTextAlignmentVertical", selectedTextAlignmentVertical);
        configurationObject.put("textContentInUnicode", textContentInUnicode);
        configurationObject.put("textContentInAscii", textContentInAscii);
        JSONObject fontConfigObj = customFont.toJsonObject();
        configurationObject.put("customFont", fontConfigObj);
        configurationObject.put("selectedCurvingAngle", selectedCurvingAngle);
        if (textPattern != null) {
            configurationObject.put("textPattern", textPattern);
        }

        return configurationObject;
    }

    /**
     * A template is the full saved form, animation settings included.
     */
    @Override
    public JSONObject toTemplateJsonObject() throws JSONException {
        return toJsonObject();
    }

    /**
     * Rebuilds the view's whole look from the fields, so it can follow any mix of plain setters.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void updateElementViewUi() {
        super.updateElementViewUi();
        String text = textContentInAscii;
        // The ASCII text is drawn unless the font supports Unicode. In that case HINDI fonts get
        // the Unicode text with the replacements below, all-caps fonts get it upper-cased with an
        // English locale, and all others get it unchanged.
        if(customFont.isUnicodeSupported()) {
            if(customFont.getLanguage() == CustomFontLanguage.HINDI){
                // Every spelling of this conjunct ends up in the form without a zero-width joiner
                text =  textContentInUnicode.replace("\u0d7b\u0d31\u0d46","\u0d28\u0d4d\u200d\u0d31\u0d46")
                        .replace("\u0d28\u0d4d\u0d31\u0d46","\u0d28\u0d4d\u200d\u0d31\u0d46")
                        .replace("\u0d28\u0d4d\u200d\u0d31\u0d46","\u0d28\u0d4d\u0d31\u0d46");
            } else if(customFont.isAllCaps()){
                text = textContentInUnicode.toUpperCase(CommonUtils.getEnglishLocale());
            } else {
                text = textContentInUnicode;
            }
        }
        elementView.setText(text);
        Typeface typeface = customFont.getTypeface(context);
        elementView.setTypeface(typeface);
        // textSize is kept in dp, hence the dip unit.
        elementView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        elementView.setLineSpacing(0.0f, selectedLineSpacing);
        if (MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            this.elementView.setLetterSpacing(this.selectedLetterSpacing);
        }
        // The shadow is rebuilt before the stroke is set.
        updateShadowOfElement();
        // With an outline width of 0, a 0.1 stroke in the text's own colour is drawn, so no
        // separate outline shows. Otherwise the chosen width and outline colour are used.
        if (selectedOutlineWidth == 0) {
            elementView.setStroke(0.1f, textColor);
        } else {
            elementView.setStroke(selectedOutlineWidth, outlineColor);
        }
        elementView.setTextColor(textColor);
        // The underline and strike bits are set or cleared one at a time, which keeps any other
        // paint flags on the view.
        if (isUnderline) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
        if (isStrikeThrough) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // The horizontal key, then the vertical key, picks the gravity; for example, right with
        // bottom gives RIGHT | BOTTOM. An unknown key in either switch leaves the previous gravity
        // in place.
        switch (selectedTextAlignmentHorizontal) {
            case "left":
                switch (selectedTextAlignmentVertical) {
                    case "top":
                        elementView.setGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case "center":
                        elementView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case "bottom":
                        elementView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        break;
                }
                break;
            case "center":
                switch (selectedTextAlignmentVertical) {
                    case "top":
                        elementView.setGravity(Gravity.CENTER | Gravity.TOP);
                        break;
                    case "center":
                        elementView.setGravity(Gravity.CENTER);
                        break;
                    case "bottom":
                        elementView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                        break;
                }
                break;
            case "right":
                switch (selectedTextAlignmentVertical) {
                    case "top":
                        elementView.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case "center":
                        elementView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case "bottom":
                        elementView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        break;
                }
                break;
        }
        // The angle is reapplied last, after the text, font and gravity are set.
        elementView.setCurvingAngle(this.selectedCurvingAngle);
    }

    /**
     * Drops all outer shadows and adds one only when the radius is positive, so offsets and colour
     * have no visible effect at radius 0. For example, radius 4 with X -3 and Y 5 draws a single
     * shadow.
     */
    public void updateShadowOfElement() {
        elementView.clearOuterShadows();
        if (outerShadowRadius > 0) {
            elementView.addOuterShadow(outerShadowRadius, outerShadowX, outerShadowY, outerShadowColor);
            elementView.invalidate();
        }
    }

    /**
     * Takes the size from the view's laid-out width and height, which are 0 before the first
     * layout pass.
     */
    @CallSuper
    @Override
    public void updateSizeReferenceFromElementView() {
        size = new Size2(elementView.getWidth(), elementView.getHeight());
    }

    /**
     * A null pattern clears the name, the drawable and the foreground together.
     */
    public void updateTextPattern(PatternItem textPattern) {
        if (textPattern == null) {
            this.textPattern = null;
            this.textPatternDrawable = null;
            log("removed textPattern : " + textPattern);
            this.elementView.setForegroundDrawable(null);
        } else {
            // The file name is kept for saving. The bitmap becomes a drawable that repeats in both
            // directions and fills the text as the view's foreground.
            this.textPattern = textPattern.getFile().getName();
            this.textPatternDrawable = new BitmapDrawable(getParentActivity().getResources(), textPattern.getBitmap(getParentActivity()));
            this.textPatternDrawable.setTileModeX(Shader.TileMode.REPEAT);
            this.textPatternDrawable.setTileModeY(Shader.TileMode.REPEAT);
            log("updateTextPattern textPattern : " + textPattern);
            this.elementView.setForegroundDrawable(this.textPatternDrawable);
        }
    }

    /**
     * An empty or null name removes the pattern; any other name is resolved through PatternItem.
     */
    public void updateTextPatternUsingFilename(String filename) {
        PatternItem patternItem = TextUtils.isEmpty(filename) ? null : PatternItem.fromName(context, filename);
        updateTextPattern(patternItem);
    }

    /**
     * Drag handler for the width handle. On each move it resizes by the change in raw X since the
     * previous event and then moves the reference, so the width follows the finger step by step;
     * for example, moves to 112 and 130 after a down at 100 give deltas 12 and 18. Raw screen
     * coordinates stay steady while the handle moves with the resized layer.
     */
    public class ResizeWidthTouchListener implements View.OnTouchListener {
        private float lastTouchX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    lastTouchX = event.getRawX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int deltaWidth = (int) (event.getRawX() - lastTouchX);
                    doResizeByDelta(deltaWidth, 0);
                    lastTouchX = event.getRawX();
                    break;
                }
                // Release moves the floating panel to match the layer's new box.
                case MotionEvent.ACTION_UP:
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    break;
                // Other actions, including cancel, are not consumed.
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Drag handler for the height handle. It works like the width handler but uses raw Y and
     * passes the change as the height delta.
     */
    public class ResizeHeightTouchListener implements View.OnTouchListener {
        private float lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int deltaHeight = (int) (event.getRawY() - lastTouchY);
                    doResizeByDelta(0, deltaHeight);
                    lastTouchY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Loads the outline width, text size and remove-button visibility each time the text options
     * popup shows.
     */
    public class TextOptionsShowListener implements OptionsPopup.PopupShowListener {
        @Override
        public void onShow() {
            onTextOptionsPopupShown();
        }
    }

    /**
     * Detaches the text options content so the next popup can reuse it, and clears
     * textOptionsPopup so the next show call builds a new popup.
     */
    public class TextOptionsDismissListener implements OptionsPopup.PopupDismissListener {
        @Override
        public void onDismissed() {
            log("showChangeTextOptionsPopup : onDismissed");
            ViewGroup llLayerAdvancedTextOptionsDialogViewParent = ((ViewGroup) llLayerTextOptionsDialogView.getParent());
            llLayerAdvancedTextOptionsDialogViewParent.removeView(llLayerTextOptionsDialogView);
            textOptionsPopup = null;
        }
    }

    /**
     * Remembers the picked colour, stores it as both the layer's colour and the shared colour, and
     * redraws, because setTextColor alone leaves the view unchanged. Cancelling changes nothing.
     */
    public class TextColorPickedListener implements ColorPickerDialog2.ColorPickerListener {
        @Override
        public void onCancel(ColorPickerDialog2 colorPickerDialog) {

        }

        @Override
        public void onOk(ColorPickerDialog2 colorPickerDialog, int selectedColor) {
            ColorChooserDialog.rememberColor(selectedColor);
            setTextColor(selectedColor);
            updateElementViewUi();
        }
    }
}
