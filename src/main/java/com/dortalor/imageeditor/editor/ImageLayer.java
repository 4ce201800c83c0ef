/*
 * Displays one image as a movable, resizable editor layer and runs the edits on it: colour
 * sliders, two crop modes, two blur modes, background erasing and image effects. Every constructor
 * ends in initialize, which builds the ImageView at the shared default square and parses
 * saved-state or template JSON. When no bitmap was supplied, it then starts an asynchronous file
 * load whose callback sizes the view from the decoded image. Each edit dialog's result replaces
 * the shared bitmap field and is pushed straight into the view, so later edits start from the
 * latest result. Colour values, file path and original size are written back to JSON for drafts
 * and templates.
 */
package com.dortalor.imageeditor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.fragment.app.DialogFragment;

import app.blur.BlurDialog;
import app.blur.BlurImageFragment;
import app.blur.EffectOfImageDialog;
import app.blur.EraseImageFragment;
import app.blur.ImageCropFragment;
import app.data.managers.EditorExportStore;
import app.util.CommonUtils;

import colorfilter.ColorFilters;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneEffectOfImageType;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.Size2;

import fileicon.FileIconLoader;

import crop.CropCallback;
import crop.CropFragment;
import crop.CropRequest;

import model.AspectRatio;

import popup.OptionsPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Options popups are built lazily and kept in fields while shown. A null field is the guard
 * against opening a second copy, and each dismiss listener resets it.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class ImageLayer extends Layer {

    // Shared by every instance. The constructors that take a file path reset it to 150dp square in
    // pixels. The template constructors leave whatever value was assigned last, or set that same
    // size when none has been assigned yet. updateThumbnail
    // compares the view against it to tell an unsized layer.
    static Size2 DEFAULT_SIZE;

    // The image currently shown. The file loader, the advanced-crop reload and every edit dialog's
    // result replace it. It stays null until a load or a dialog delivers one, and several edit
    // dialogs do nothing while it is null.
    protected Bitmap bitmap;
    // Cached File for filePath, created on demand by getFile and rebuilt by setFilePath.
    protected File file;
    protected ImageView elementView;
    ImageView imgInlineResizeWidthButton;
    ImageView imgInlineResizeHeightButton;
    TextView tvInlineChooseImageButton;
    // Path of the source image. Constructors, the parse methods and setFilePath set it.
    // updateThumbnail loads from it, and advanced crop reads its file as crop input.
    protected String filePath;
    // When true, a simple crop or an advanced-crop reload resizes the view to the new bitmap. Both
    // parse methods clear it when the JSON has isFromInstantTemplate set to true.
    protected boolean shallAutoResizeOnCropAndUpdateThumbnail = true;

    // Held only to be returned, set through the setter, restored from JSON and written back.
    // Nothing in this class derives it.
    protected Size2 imageOriginalSize;
    // Container for the brightness, contrast, saturation and hue rows. It is built once and reused
    // by every image options popup.
    protected LinearLayout llLayerImageOptionsDialogView = null;
    // Non-null only while the image options popup is up. showChangeImageOptionsPopup refuses to
    // open another while it is set.
    OptionsPopup imageOptionsPopup;


    // Each slider runs 0 to 100. Position minus 50 gives the offset stored in the matching
    // selectedColorFilter field.
    SeekBar sbColorFilterHue;
    SeekBar sbColorFilterContrast;
    SeekBar sbColorFilterSaturation;
    protected SeekBar sbColorFilterBrightness;

    // Offsets in slider units, where 0 means unchanged. Sliders show them at 50 plus the value.
    protected int selectedColorFilterHue = 0;
    protected int selectedColorFilterBrightness = 0;
    protected int selectedColorFilterContrast = 0;
    protected int selectedColorFilterSaturation = 0;

    // Blur and crop containers are filled once in initializeButtonPanelControls and attached to a
    // new popup each time one opens.
    protected LinearLayout llLayerBlurOptionsDialogView = null;
    protected LinearLayout llLayerCropOptionsDialogView = null;
    OptionsPopup blurOptionsPopup;
    OptionsPopup cropOptionsPopup;
    protected View llButtonPanelChangeImageButton;
    protected View imgButtonPanelCropOptionsButton;
    // Placeholder icon shown in rootView while the layer has neither bitmap nor path. It is null
    // whenever no icon is attached.
    ImageView imgIconWhenNoItemSelected = null;
    // Held in a field so the crop callbacks can dismiss the same fragment they belong to.
    CropFragment uCropFragmentV2;
    // Last effect picked in the chooser. The advanced-crop reload re-applies it to the newly
    // cropped image.
    IPhoneEffectOfImageType selectedEffectOfImageType;


    // Single fixed cache file, so each advanced crop overwrites the previous one. The crop
    // fragment writes to it and updateThumbnailBasedOnCroppedImageFile reads it back.
    public static File getTempFileTargetForCroppedImage(Context context) {
        return new File(AppFileSystem.getExternalCacheFilesDir(context), "_cropped.png");
    }

    // Path-based layer with no bitmap. initialize therefore ends in updateElementViewUi, which
    // starts loading the file at filePath.
    public ImageLayer(Editor editor, String filePath, Layer.SimpleLayerCallbacks simpleLayerCallbacks) {
        super(editor, LayerType.IMAGE, simpleLayerCallbacks);
        // context comes from the superclass, so the shared default size can only be computed after
        // super has run. Every instance created afterwards sees this value.
        DEFAULT_SIZE = new Size2(CommonUtils.dpToPx(context, 150), CommonUtils.dpToPx(context, 150));
        // filePath must be assigned before initialize, because the thumbnail load started there
        // reads it.
        this.filePath = filePath;
        this.bitmap = null;
        shallAutoResizeOnCropAndUpdateThumbnail = true;

        initialize();

    }

    // Same as the path constructor, but with a bitmap already decoded. initializeElementView shows
    // it at once and initialize skips the file load.
    public ImageLayer(Editor editor, String filePath, Bitmap bitmap, SimpleLayerCallbacks simpleLayerCallbacks) {
        super(editor, LayerType.IMAGE, simpleLayerCallbacks);
        DEFAULT_SIZE = new Size2(CommonUtils.dpToPx(context, 150), CommonUtils.dpToPx(context, 150));
        this.filePath = filePath;
        this.bitmap = bitmap;
        shallAutoResizeOnCropAndUpdateThumbnail = true;

        initialize();

    }

    // Template or saved-state layer with a supplied bitmap. filePath and colour values come from
    // the parsed JSON, and the shared default size is left as it stands.
    public ImageLayer(final Editor editor, final JSONObject templateConfig, final JSONObject extra, Bitmap bitmap, Layer.SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, LayerType.IMAGE, templateConfig, extra, simpleLayerCallbacks);
        // Assigned before initialize, so the element view is created showing this bitmap and no
        // thumbnail load is started.
        this.bitmap = bitmap;
        shallAutoResizeOnCropAndUpdateThumbnail = true;

        initialize();

    }


    // Template or saved-state layer without a bitmap. After parsing, initialize loads the image
    // from whatever filePath the JSON provided.
    public ImageLayer(final Editor editor, final JSONObject templateConfig, final JSONObject extra, Layer.SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, LayerType.IMAGE, templateConfig, extra, simpleLayerCallbacks);
        shallAutoResizeOnCropAndUpdateThumbnail = true;

        initialize();

    }

    // Adds a centred placeholder icon only when both bitmap and filePath are empty.
    // initializeElementView calls it before any configuration is parsed. A successful thumbnail
    // load removes it again.
    public void addImageIconIfNoImageIsSelected() {
        if (bitmap == null && TextUtils.isEmpty(filePath)) {
            // A template whose className is anything other than ImageLayer gets no icon. If
            // className is missing, the exception is swallowed and the icon is still added.
            if (templateConfiguration != null) {
                try {
                    if (!templateConfiguration.getString("className").equals("ImageLayer")) {
                        return;
                    }
                } catch (JSONException ignored) {
                }
            }

            // The null check keeps repeated calls from stacking several icons in rootView.
            if (imgIconWhenNoItemSelected == null) {
                log("addImageIconIfNoImageIsSelected");
                imgIconWhenNoItemSelected = new ImageView(context);
                imgIconWhenNoItemSelected.setScaleType(ImageView.ScaleType.FIT_CENTER);

                imgIconWhenNoItemSelected.setImageResource(R.drawable.stk_edit_image_xml);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER;
                imgIconWhenNoItemSelected.setLayoutParams(layoutParams);
                // initializeElementView calls this before it adds elementView, so the icon lies
                // beneath the ImageView in the frame. It shows through while the ImageView has no
                // image.
                rootView.addView(imgIconWhenNoItemSelected);
            }
        }
    }

    // Runs the selected effect on a mutable ARGB_8888 copy of the given bitmap and makes the
    // result both the layer's bitmap and the displayed image. The source is then recycled. It does
    // nothing when no effect is selected, when the bitmap is null, or when the native library
    // fails to load.
    public void applyEffectOfImageToBitmap(Bitmap sourceBitmap) {
        if (selectedEffectOfImageType != null && sourceBitmap != null) {
            if (EffectOfImageDialog.loadNativeLibrary()) {
                // processFilter works on the copy, so the source can be recycled afterwards.
                // Passing the current bitmap applies the effect on top of earlier edits.
                Bitmap copyBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap processed = selectedEffectOfImageType.processFilter(this.getParentActivity(), copyBitmap);
                this.bitmap = processed;
                elementView.setImageBitmap(processed);
                try {
                    // Errors from recycling are ignored, so a failed recycle never undoes the swap
                    // that has already happened.
                    sourceBitmap.recycle();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Uniform resize step, used for scale-style gestures. Only the sign of delta matters: above 1
    // grows, below -1 shrinks, and -1, 0 or 1 keeps the current measured size. Each side moves by
    // about one percent of its own length, so the aspect ratio is roughly kept.
    @Override
    public void doResizeByDelta(int delta) {
        int prevWidth = elementView.getWidth();
        int prevHeight = elementView.getHeight();
        int newWidth = elementView.getWidth();
        int newHeight = elementView.getHeight();

        // smallest step count that changes each side by at least one pixel
        int extraPadding = 1;

        // ratioWidth is one percent of the height and is applied to the height, and ratioHeight is
        // one percent of the width and is applied to the width. For a 300 by 50 view these are 3.0
        // and 0.5.
        float ratioWidth = newHeight / 100f;
        float ratioHeight = newWidth / 100f;

        // Raises the multiplier until one percent of the shorter side moves at least one pixel.
        // For 300 by 50, 0.5 needs a multiplier of 2, so a grow gives 51 high and 306 wide.
        if (ratioWidth * extraPadding < 1) {
            while (ratioWidth * extraPadding < 1) {
                extraPadding++;
            }
        }

        if (ratioHeight * extraPadding < 1) {
            while (ratioHeight * extraPadding < 1) {
                extraPadding++;
            }
        }

        if (delta > 1) {
            newHeight += Math.ceil(ratioWidth * extraPadding);
            newWidth += Math.ceil(ratioHeight * extraPadding);
        } else if (delta < -1) {
            newHeight -= Math.ceil(ratioWidth * extraPadding);
            newWidth -= Math.ceil(ratioHeight * extraPadding);
        }
        // A shrink that would fall below the minimum is refused. A step that leaves a side smaller
        // than the minimum is still allowed when it does not make that side smaller, so an
        // undersized view can grow back.
        if (newWidth < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getWidth())) {
            if (prevWidth > newWidth) {
                return;
            }
        }
        if (newHeight < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getHeight())) {
            if (prevHeight > newHeight) {
                return;
            }
        }
        if (canGoOutsideEditor) {
            Size2 newSize = new Size2(newWidth, newHeight);
            updateElementViewSize(newSize);
        } else {
            // Maximum is the editor size minus padding on both sides, minus the layer's position.
            // A step that would exceed it on either axis is dropped completely rather than
            // clamped.
            int maxWidth = editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().x;
            int maxHeight = editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().y;
            Size2 maxSize = new Size2(maxWidth, maxHeight);

            if (newWidth > maxSize.getWidth() || newHeight > maxSize.getHeight()) {
                //noop
            } else {
                updateElementViewSize(new Size2(newWidth, newHeight));
            }
        }
    }

    // Drag resize from the inline handles. Each axis changes by its own delta, is raised to the
    // minimum and, when the layer is confined to the editor, lowered to the space left. The result
    // is always applied.
    @Override
    public void doResizeByDelta(int deltaX, int deltaY) {
        // Starts from the stored size reference, not the view's measured size. With 200 by 100 and
        // deltaX of -190, the width becomes 10 and is then raised to the 26dp minimum in pixels.
        int newWidth = getSize().getWidth() + deltaX;
        int newHeight = getSize().getHeight() + deltaY;
        if (newWidth < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getWidth())) {
            newWidth = CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getWidth());
        }
        if (newHeight < CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getHeight())) {
            newHeight = CommonUtils.dpToPx(context, getMinElementViewSizeInDp().getHeight());
        }
        Size2 newSize;
        if (canGoOutsideEditor) {
            newSize = new Size2(newWidth, newHeight);
        } else {
            final int maxWidth = editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().x;
            final int maxHeight = editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().y;
            final Size2 maxSize = new Size2(maxWidth, maxHeight);

            // The maximum is applied last. When the layer sits so close to the edge that the space
            // left is below the minimum, the space left wins.
            newSize = new Size2(
                    newWidth > maxSize.getWidth() ? maxSize.getWidth() : newWidth,
                    newHeight > maxSize.getHeight() ? maxSize.getHeight() : newHeight
            );
        }
        updateElementViewSize(newSize);
    }

    // Size handed to FileIconLoader for both the thumbnail load and the cropped-file reload.
    public Size2 getDefaultBitmapSize() {
        return FileIconLoader.IconSize.SIZE_896;
    }

    @Override
    public ImageView getElementView() {
        return elementView;
    }

    // filePath must be non-null on the first call, because the File is built from it once and then
    // reused.
    public File getFile() {
        if (file == null) {
            file = new File(filePath);
        }
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    public Size2 getImageOriginalSize() {
        return imageOriginalSize;
    }

    // Rebuilt on every call from the editor's current size minus the container padding on both
    // sides, overwriting the inherited field. The limit therefore follows editor resizes.
    @Override
    public Size2 getMaxElementViewSizeInDp() {
        maxElementViewSizeInDp = new Size2(
                editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2),
                editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2)
        );
        return maxElementViewSizeInDp;
    }

    // Fixed 26 by 26 minimum, created on the first request. The resize methods convert each side
    // with dpToPx before comparing.
    @Override
    public Size2 getMinElementViewSizeInDp() {
        if (minElementViewSizeInDp == null) {
            minElementViewSizeInDp = new Size2(
                    26, 26
            );
        }
        return minElementViewSizeInDp;
    }

    // The superclass gets the click first. The layer's own panel buttons are then mapped to their
    // dialogs and popups. Returning false for other ids lets the caller treat the click as
    // unhandled.
    @Override
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View v) {
        if (super.handleFloatingOverlayLayerButtonPanelButtonClick(v)) {
            return true;
        }
        switch (v.getId()) {
            case R.id.llLayerInlineCenteredButton_changeImage:
                // Change image goes through the same onDoubleTap callback as the bottom panel
                // button and the inline choose button.
                simpleLayerCallbacks.onDoubleTap(this);
                return true;
            case R.id.llLayerInlineCenteredButton_showImageManualOptions:
                showChangeImageOptionsPopup();
                return true;
            case R.id.llLayerInlineCenteredButton_eraseBackground:
                showEraseImageBackgroundDialog();
                return true;
            case R.id.llLayerInlineCenteredButton_blurImage:
                showChangeBlurOptionsPopup();
                return true;
            case R.id.llLayerInlineCenteredButton_cropImage:
                showChangeCropOptionsPopup();
                return true;
            case R.id.llLayerInlineCenteredButton_showImageFilters:
                showEffectOfImageChooserDialog();
                return true;
            default:
                return false;
        }
    }

    // initializeInlineControls_ResizeWidthAndHeightButtons must have run first, or the two handle
    // fields are still null here.
    @Override
    @CallSuper
    public void hideAllInlineButtons() {
        super.hideAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    // Inserts the change image button at index 1 of the bottom panel, so the panel must already
    // hold at least one child. Tapping it raises onDoubleTap like the other change image controls.
    @CallSuper
    public void initBottomChangeImage() {
        llButtonPanelChangeImageButton = LayoutInflater.from(context).inflate(R.layout.iphone_stk_bottom_change_image_button, null);
        llLayerButtonPanelControls.addView(llButtonPanelChangeImageButton, 1);
        llButtonPanelChangeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleLayerCallbacks.onDoubleTap(ImageLayer.this);
            }
        });
    }

    // Reuses the image options layout as an empty container, then appends the simple blur row and
    // the advanced blur row in that order.
    @CallSuper
    public void initOptionsBlur() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        llLayerBlurOptionsDialogView = (LinearLayout) inflater.inflate(R.layout.iphone_ll_layer_image_options, null);
        initStkSimpleBlur();
        initStkAdvancedBlur();
    }

    // Builds the crop container with the simple crop row first and the advanced crop row second.
    @CallSuper
    public void initOptionsCrop() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        llLayerCropOptionsDialogView = (LinearLayout) inflater.inflate(R.layout.iphone_ll_layer_crop_options, null);
        initStkSimpleCrop();
        initStkAdvancedCrop();
    }

    // Rows appear in the popup in call order: brightness, contrast, saturation, hue.
    @CallSuper
    public void initOptionsMenu() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        llLayerImageOptionsDialogView = (LinearLayout) inflater.inflate(R.layout.iphone_ll_layer_image_options, null);
        initStkBrightness();
        initStkContrast();
        initStkSaturation();
        initStkHue();
    }

    // The whole row is the button. Tapping it opens the full-screen blur fragment on the current
    // bitmap.
    public void initStkAdvancedBlur() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_advanced_blur, null);
        llColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdvancedBlurImageBackgroundDialog();
            }
        });

        llLayerBlurOptionsDialogView.addView(llColorFilter);
    }

    // The row is attached before its listener is set; the order makes no difference to behaviour.
    @CallSuper
    public void initStkAdvancedCrop() {
        View llColorFilter = LayoutInflater.from(context).inflate(R.layout.iphone_stk_option_advanced_crop, null);
        llLayerCropOptionsDialogView.addView(llColorFilter);
        llColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropImageDialog_Advanced();
            }
        });
    }

    // Builds the brightness row. The slider runs 0 to 100 with 50 meaning no change, and there are
    // reset, minus and plus buttons. The row is appended to the image options container.
    public void initStkBrightness() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_brightness, null);
        final TextView tvDisplayNameAndValueLabel = llColorFilter.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            // Keeps the label's inflated text in its tag before any value is written to it.
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbColorFilterBrightness = llColorFilter.findViewById(R.id.sbColorFilter);
        sbColorFilterBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, including setProgress calls from the
                // buttons and from popup sync. The filter is rebuilt here only for user drags,
                // because those other callers either set the filter themselves or only mirror
                // stored values.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(progress - 50));
                if (fromUser) {
                    setSelectedColorFilter(
                            progress - 50,
                            selectedColorFilterContrast,
                            selectedColorFilterSaturation,
                            selectedColorFilterHue
                    );
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is dragged, the popup switches to immersive mode for this row,
                // and it is restored on release.
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llColorFilter);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llColorFilter);
            }
        });
        sbColorFilterBrightness.setMax(100);
        // This shifts the current position by 2; it does not change the step. The plus and minus
        // buttons read their step from getKeyProgressIncrement.
        sbColorFilterBrightness.incrementProgressBy(2);
        // Reset sets brightness to 0 and puts the slider back at 50.
        llColorFilter.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new BrightnessResetClickListener());
        //add plus and minus buttons
        addPlusAndMinusButtonsToSeekBar(
                sbColorFilterBrightness,
                new BrightnessDecrementClickListener(),
                new BrightnessIncrementClickListener()
        );
        // Rows are added to the shared container, so initOptionsMenu must create that container
        // before this runs.
        llLayerImageOptionsDialogView.addView(llColorFilter);
    }

    // Same structure as the brightness row, but the slider drives the contrast offset and leaves
    // the other three offsets as they are.
    public void initStkContrast() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_contrast, null);
        final TextView tvDisplayNameAndValueLabel = llColorFilter.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbColorFilterContrast = llColorFilter.findViewById(R.id.sbColorFilter);
        sbColorFilterContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label text is the offset, for example progress 62 shows 12. Only a user drag
                // applies the new contrast.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(progress - 50));
                if (fromUser) {
                    setSelectedColorFilter(
                            selectedColorFilterBrightness,
                            progress - 50,
                            selectedColorFilterSaturation,
                            selectedColorFilterHue
                    );
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llColorFilter);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llColorFilter);
            }
        });
        sbColorFilterContrast.setMax(100);
        sbColorFilterContrast.incrementProgressBy(2);
        // Stores contrast 0 first, then moves the slider to 50. The resulting progress callback is
        // not from the user, so it only refreshes the label and does not build the filter twice.
        llColorFilter.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedColorFilter(
                        selectedColorFilterBrightness,
                        0,
                        selectedColorFilterSaturation,
                        selectedColorFilterHue
                );
                sbColorFilterContrast.setProgress(50);
            }
        });

        //add plus and minus buttons
        addPlusAndMinusButtonsToSeekBar(
                sbColorFilterContrast,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps down by the key increment when not already at 0. The new position
                        // minus 50 becomes the contrast; with an increment of 5, position 50 gives
                        // 45 and a contrast of -5.
                        final int progress = sbColorFilterContrast.getProgress();
                        if (progress != 0) {
                            final int newProgress = progress - sbColorFilterContrast.getKeyProgressIncrement();
                            sbColorFilterContrast.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    newProgress - 50,
                                    selectedColorFilterSaturation,
                                    selectedColorFilterHue
                            );
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps up by the key increment unless the slider is already at its
                        // maximum of 100.
                        final int progress = sbColorFilterContrast.getProgress();
                        if (progress != sbColorFilterContrast.getMax()) {
                            final int newProgress = progress + sbColorFilterContrast.getKeyProgressIncrement();
                            sbColorFilterContrast.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    newProgress - 50,
                                    selectedColorFilterSaturation,
                                    selectedColorFilterHue
                            );
                        }
                    }
                }
        );

        // Appended after brightness, so contrast is the second row.
        llLayerImageOptionsDialogView.addView(llColorFilter);
    }

    // Hue row. Its offset is passed as the fourth argument of setSelectedColorFilter, while the
    // other three keep their stored values.
    public void initStkHue() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_hue, null);
        final TextView tvDisplayNameAndValueLabel = llColorFilter.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbColorFilterHue = llColorFilter.findViewById(R.id.sbColorFilter);
        sbColorFilterHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is updated on any change, but the hue filter is only applied for
                // drags, because the buttons and reset apply it themselves.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(progress - 50));
                if (fromUser) {
                    setSelectedColorFilter(
                            selectedColorFilterBrightness,
                            selectedColorFilterContrast,
                            selectedColorFilterSaturation,
                            progress - 50
                    );
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llColorFilter);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llColorFilter);
            }
        });
        sbColorFilterHue.setMax(100);
        sbColorFilterHue.incrementProgressBy(2);
        // Reset puts hue back to 0 and the slider back to its middle position of 50.
        llColorFilter.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedColorFilter(
                        selectedColorFilterBrightness,
                        selectedColorFilterContrast,
                        selectedColorFilterSaturation,
                        0
                );
                sbColorFilterHue.setProgress(50);
            }
        });

        //add plus and minus buttons
        addPlusAndMinusButtonsToSeekBar(
                sbColorFilterHue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Minus button: the new position is the current one minus the slider's key
                        // increment, and that position minus 50 is stored as hue.
                        final int progress = sbColorFilterHue.getProgress();
                        if (progress != 0) {
                            final int newProgress = progress - sbColorFilterHue.getKeyProgressIncrement();
                            sbColorFilterHue.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    selectedColorFilterContrast,
                                    selectedColorFilterSaturation,
                                    newProgress - 50
                            );
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plus button: no change at the maximum. Otherwise the new position minus
                        // 50 is stored as hue.
                        final int progress = sbColorFilterHue.getProgress();
                        if (progress != sbColorFilterHue.getMax()) {
                            final int newProgress = progress + sbColorFilterHue.getKeyProgressIncrement();
                            sbColorFilterHue.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    selectedColorFilterContrast,
                                    selectedColorFilterSaturation,
                                    newProgress - 50
                            );
                        }
                    }
                }
        );

        // Appended last, so hue is the fourth row.
        llLayerImageOptionsDialogView.addView(llColorFilter);
    }

    // Saturation row, wired like the others. Its value is the third argument of
    // setSelectedColorFilter.
    public void initStkSaturation() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_saturation, null);
        final TextView tvDisplayNameAndValueLabel = llColorFilter.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbColorFilterSaturation = llColorFilter.findViewById(R.id.sbColorFilter);
        sbColorFilterSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label reflects every change, while the filter is only rebuilt here for user
                // drags.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(progress - 50));
                if (fromUser) {
                    setSelectedColorFilter(
                            selectedColorFilterBrightness,
                            selectedColorFilterContrast,
                            progress - 50,
                            selectedColorFilterHue
                    );
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llColorFilter);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llColorFilter);
            }
        });
        sbColorFilterSaturation.setMax(100);
        sbColorFilterSaturation.incrementProgressBy(2);
        // Reset sets saturation to 0, then centres the slider, whose callback only refreshes the
        // label.
        llColorFilter.findViewById(R.id.imgResetToDefaultValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedColorFilter(
                        selectedColorFilterBrightness,
                        selectedColorFilterContrast,
                        0,
                        selectedColorFilterHue
                );
                sbColorFilterSaturation.setProgress(50);
            }
        });

        //add plus and minus buttons
        addPlusAndMinusButtonsToSeekBar(
                sbColorFilterSaturation,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves the slider down one key increment unless it is already at 0, then
                        // stores the new position minus 50 as saturation.
                        final int progress = sbColorFilterSaturation.getProgress();
                        if (progress != 0) {
                            final int newProgress = progress - sbColorFilterSaturation.getKeyProgressIncrement();
                            sbColorFilterSaturation.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    selectedColorFilterContrast,
                                    newProgress - 50,
                                    selectedColorFilterHue
                            );
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves the slider up one key increment below the maximum, then stores the
                        // new position minus 50 as saturation.
                        final int progress = sbColorFilterSaturation.getProgress();
                        if (progress != sbColorFilterSaturation.getMax()) {
                            final int newProgress = progress + sbColorFilterSaturation.getKeyProgressIncrement();
                            sbColorFilterSaturation.setProgress(newProgress);
                            setSelectedColorFilter(
                                    selectedColorFilterBrightness,
                                    selectedColorFilterContrast,
                                    newProgress - 50,
                                    selectedColorFilterHue
                            );
                        }
                    }
                }
        );

        llLayerImageOptionsDialogView.addView(llColorFilter);
    }

    // Tapping the row opens the simple blur dialog on the current bitmap.
    public void initStkSimpleBlur() {
        final LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View llColorFilter = inflater.inflate(R.layout.iphone_stk_option_simple_blur, null);
        llColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSimpleBackgroundBlurDialog();
            }
        });
        llLayerBlurOptionsDialogView.addView(llColorFilter);
    }

    // Tapping the row opens the in-memory crop dialog.
    @CallSuper
    public void initStkSimpleCrop() {
        View llColorFilter = LayoutInflater.from(context).inflate(R.layout.iphone_stk_option_simple_crop, null);
        llLayerCropOptionsDialogView.addView(llColorFilter);
        llColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropImageDialog_Simple();
            }
        });
    }

    // Order matters. The view is built before parsing so parsed colour values can be applied to it
    // with setSelectedColorFilter. Saved state takes precedence over the template. A JSONException
    // anywhere in parsing is swallowed, leaving the values already set.
    @Override
    public void initialize() {
        super.initialize();
        initializeElementView();
        try {
            if (savedInstanceStateConfiguration != null) {
                parseSavedInstanceStateConfiguration();
            } else {
                parseTemplateConfiguration();
            }
        } catch (JSONException ignored) {
        }

        // A supplied bitmap is already shown. Only a layer without one starts the asynchronous
        // load from filePath through updateElementViewUi.
        if (bitmap == null) {
            updateElementViewUi();
        }
    }

    // Runs after the superclass has built the panel. It creates the image, crop and blur option
    // containers, then inserts the change image button into that panel.
    @Override
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
        initOptionsMenu();
        initOptionsCrop();
        initOptionsBlur();
        initBottomChangeImage();
    }

    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        super.initializeCommonOptionsPopupControls_DuplicateButton();

        // Unlike the superclass's default, the duplicate controls are made visible for image
        // layers.
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    // Creates the ImageView at the shared default square with default margins, pinned to the
    // top-left of rootView. The layout params object is stored, and later resizes edit it in
    // place.
    @Override
    public void initializeElementView() {
        elementView = new ImageView(context);
        // FIT_XY stretches the bitmap over the whole view and adjustViewBounds is off, so the
        // view's own size alone sets the image's shape on screen.
        elementView.setScaleType(ImageView.ScaleType.FIT_XY);
        elementView.setAdjustViewBounds(false);

        // Runs before the ImageView is added to rootView, so the placeholder icon ends up beneath
        // it.
        addImageIconIfNoImageIsSelected();

        // Covers the template constructors, which do not reset the shared size themselves.
        if (DEFAULT_SIZE == null) {
            DEFAULT_SIZE = new Size2(CommonUtils.dpToPx(context, 150), CommonUtils.dpToPx(context, 150));
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DEFAULT_SIZE.width,
                DEFAULT_SIZE.height
        );
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.topMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.rightMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.bottomMargin = getDefaultMarginOfElementViewInPx();
        elementViewLayoutParams = layoutParams;
        elementView.setLayoutParams(elementViewLayoutParams);

        // Shows a bitmap supplied at construction. Without one, the view stays empty until the
        // thumbnail loader delivers.
        if (bitmap != null) {
            elementView.setImageBitmap(bitmap);
        }
        rootView.addView(elementView);
    }

    // Adds the two resize handles and the hidden choose image button on top of the superclass's
    // inline controls.
    @Override
    @CallSuper
    public void initializeInlineControls() {
        super.initializeInlineControls();
        initializeInlineControls_ResizeWidthAndHeightButtons();
        initializeInlineControls_ChooseImageButton();
    }

    // The choose image button starts hidden. Tapping it raises onDoubleTap so the host can pick a
    // new image.
    @CallSuper
    public void initializeInlineControls_ChooseImageButton() {
        tvInlineChooseImageButton = (TextView) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_partial_layer_inline_choose_image_button, null, false);
        tvInlineChooseImageButton.setVisibility(View.GONE);
        rootView.addView(tvInlineChooseImageButton);

        tvInlineChooseImageButton.setOnClickListener(new ChooseImageClickListener());
    }

    // Adds a width handle at the right edge's centre and a height handle at the bottom edge's
    // centre. Dragging them resizes one axis at a time through doResizeByDelta with two deltas.
    @CallSuper
    public void initializeInlineControls_ResizeWidthAndHeightButtons() {


        // Inflated without a parent, so the XML layout attributes are dropped.
        imgInlineResizeWidthButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_partial_layer_inline_resize_width_button, null, false);
        rootView.addView(imgInlineResizeWidthButton);


        // addView gave the handle default FrameLayout params, so this cast is valid once the
        // handle has been added. The gravity, size and margin are then set on those params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgInlineResizeWidthButton.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.width = layoutParams.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        layoutParams.rightMargin = CommonUtils.dpToPx(context, 0);
        //set basic layout params
        imgInlineResizeWidthButton.setLayoutParams(layoutParams);

        imgInlineResizeWidthButton.setOnTouchListener(new ResizeWidthTouchListener());

        // Added after the width handle and after elementView, so both handles are drawn above the
        // image.
        imgInlineResizeHeightButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.iphone_partial_layer_inline_resize_height_button, null, false);
        rootView.addView(imgInlineResizeHeightButton);


        // Same set-up as the width handle, but anchored at the bottom centre.
        layoutParams = (FrameLayout.LayoutParams) imgInlineResizeHeightButton.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = layoutParams.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        layoutParams.bottomMargin = CommonUtils.dpToPx(context, 0);
        //set basic layout params
        imgInlineResizeHeightButton.setLayoutParams(layoutParams);
        imgInlineResizeHeightButton.setOnTouchListener(new ResizeHeightTouchListener());


    }

    // Empty hook, run when the blur popup appears, for subclasses to extend.
    @CallSuper
    public void onBlurOptionsPopupShown() {
    }

    // Empty hook, run when the crop popup appears.
    @CallSuper
    public void onCropOptionsPopupShown() {
    }

    // Moves each slider to 50 plus its stored value, so a popup opened after a restore or reset
    // shows the real offsets. These setProgress calls are not from the user, so they only refresh
    // labels.
    @CallSuper
    public void onImageOptionsPopupShown() {
        sbColorFilterBrightness.setProgress(50 + selectedColorFilterBrightness);
        sbColorFilterContrast.setProgress(50 + selectedColorFilterContrast);
        sbColorFilterSaturation.setProgress(50 + selectedColorFilterSaturation);
        sbColorFilterHue.setProgress(50 + selectedColorFilterHue);
    }

    // Restores the path, the colour values and the original size from saved state. It returns
    // false, leaving them as they are, when the superclass rejects the JSON.
    @Override
    @CallSuper
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!super.parseSavedInstanceStateConfiguration()) {
            return false;
        }
        final JSONObject json = savedInstanceStateConfiguration;
        if (json.has("filePath")) {
            filePath = json.getString("filePath");
        }

        // With a base draft template, the global build always points at the draft payload file,
        // whether or not it exists.
        if (MyKeyboardApplication.isGlobalVersion()) {
            if (editor.hasBaseDraftTemplate()) {
                final File file = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename());
                filePath = file.getAbsolutePath();
            }
        } else {
            // Other builds use the draft payload only if it exists. Otherwise, when a sticker item
            // id is being edited, they fall back to that item's exported storage file, and then
            // keep the JSON path.
            if (editor.hasBaseDraftTemplate()) {
                final File file = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename());
                if (!file.exists()) {
                    if (editor.getStickerItemIdToEdit() != 0) {
                        final ExportedEditorImage exportedEditorImage = EditorExportStore.getInstance(getParentActivity()).findExportedImage(editor.getStickerItemIdToEdit());
                        if (exportedEditorImage != null) {
                            filePath = exportedEditorImage.getStorageFile().getAbsolutePath();
                        }
                    }
                } else {
                    filePath = file.getAbsolutePath();
                }
            }
        }


        if (json.optBoolean("isFromInstantTemplate", false)) {
            shallAutoResizeOnCropAndUpdateThumbnail = false;
        }
        // Each colour value defaults to 0. All four reads share one try block, so a bad value
        // stops the later ones: a non-numeric contrast keeps the parsed brightness but leaves
        // contrast, saturation and hue at 0.
        int brightness = 0;
        int saturation = 0;
        int hue = 0;
        int contrast = 0;
        try {
            brightness = json.has("colorFilterBrightness") ? json.getInt("colorFilterBrightness") : brightness;
            contrast = json.has("colorFilterContrast") ? json.getInt("colorFilterContrast") : contrast;
            saturation = json.has("colorFilterSaturation") ? json.getInt("colorFilterSaturation") : saturation;
            hue = json.has("colorFilterHue") ? json.getInt("colorFilterHue") : hue;
        } catch (Exception ignored) {
        }
        setSelectedColorFilter(brightness, contrast, saturation, hue);
        if (json.has("imageOriginalSize")) {
            this.imageOriginalSize = Size2.fromJson(json.getJSONObject("imageOriginalSize"));
        }

        return true;
    }

    // Template variant of parsing. The path is read only for templates of another class name or
    // for instant templates, and the colour values and original size are read in the same way as
    // from saved state.
    @Override
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!super.parseTemplateConfiguration()) {
            return false;
        }
        final JSONObject json = templateConfiguration;
        // getString throws if className is missing. initialize swallows that, so none of the later
        // template fields are applied.
        if (!json.getString("className").equals("ImageLayer") && json.has("filePath")) {
            filePath = json.getString("filePath");
        }

        if (json.optBoolean("isFromInstantTemplate", false)) {
            shallAutoResizeOnCropAndUpdateThumbnail = false;
            if (json.has("filePath")) {
                filePath = json.getString("filePath");
            }
        }
        int brightness = 0;
        int saturation = 0;
        int hue = 0;
        int contrast = 0;
        try {
            brightness = json.has("colorFilterBrightness") ? json.getInt("colorFilterBrightness") : brightness;
            contrast = json.has("colorFilterContrast") ? json.getInt("colorFilterContrast") : contrast;
            saturation = json.has("colorFilterSaturation") ? json.getInt("colorFilterSaturation") : saturation;
            hue = json.has("colorFilterHue") ? json.getInt("colorFilterHue") : hue;
        } catch (Exception ignored) {
        }
        setSelectedColorFilter(brightness, contrast, saturation, hue);
        if (json.has("imageOriginalSize")) {
            this.imageOriginalSize = Size2.fromJson(json.getJSONObject("imageOriginalSize"));
        }

        return true;
    }

    // Detaches and forgets the placeholder, so a later addImageIconIfNoImageIsSelected can create
    // a fresh one.
    public void removeImageIconIfNoImageIsSelected() {
        if (imgIconWhenNoItemSelected != null) {
            rootView.removeView(imgIconWhenNoItemSelected);
            imgIconWhenNoItemSelected = null;
        }
    }

    // Gives the view a size that FileIconLoader.scaledSizeForBitmap derives from the bitmap and
    // the current maximum view size. It changes the stored layout params in place but does not
    // update the size reference.
    public void setElementViewSizeBasedOnBitmap(Bitmap bitmap) {
        elementView.getWidth();
        elementView.getHeight();

        // ClipArtLayer instances pass Size2.copyOf of the maximum, and other layers pass the
        // object that getMaxElementViewSizeInDp returned.
        final Size2 sizeRestrictionsBasedOnScreenSize = (this instanceof ClipArtLayer) ?
                Size2.copyOf(getMaxElementViewSizeInDp())
                : getMaxElementViewSizeInDp();

        final Size2 newBitmapSize = FileIconLoader.scaledSizeForBitmap(
                bitmap,
                sizeRestrictionsBasedOnScreenSize
        );
        final int newBitmapWidth = newBitmapSize.getWidth();
        final int newBitmapHeight = newBitmapSize.getHeight();

        //update elementView layout params
        log("editor size : " + editor.getSize());
        log("getMaxElementViewSizeInDp: " + getMaxElementViewSizeInDp());
        log("setElementViewSizeBasedOnBitmap: " + newBitmapWidth + ", " + newBitmapHeight);
        final FrameLayout.LayoutParams layoutParams = elementViewLayoutParams;
        layoutParams.width = newBitmapWidth;
        layoutParams.height = newBitmapHeight;
        elementView.setLayoutParams(elementViewLayoutParams);
    }

    // Replaces the cached File along with the path, so getFile returns the new file. Assigning
    // filePath directly leaves any earlier cached File in place.
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        file = new File(filePath);
    }

    public void setImageOriginalSize(Size2 imageOriginalSize) {
        this.imageOriginalSize = imageOriginalSize;
    }

    // Stores all four offsets and rebuilds the view's colour filter from them. Callers pass the
    // three unchanged fields plus the one they are changing. elementView must already exist.
    public void setSelectedColorFilter(int brightness, int contrast, int saturation, int hue) {
        selectedColorFilterBrightness = brightness;
        selectedColorFilterContrast = contrast;
        selectedColorFilterSaturation = saturation;
        selectedColorFilterHue = hue;
        // getElementView returns elementView, so the filter is set on the same ImageView that
        // shows the bitmap.
        getElementView().setColorFilter(ColorFilters.build(
                selectedColorFilterBrightness,
                selectedColorFilterContrast,
                selectedColorFilterSaturation,
                selectedColorFilterHue
        ));
    }

    // Opens the full-screen blur fragment only when a bitmap exists. A blurred result replaces the
    // bitmap but keeps the view's current size, and cancelling changes nothing.
    public void showAdvancedBlurImageBackgroundDialog() {
        if (bitmap != null) {
            // Create an instance of the dialog fragment and show it
            DialogFragment dialog = BlurImageFragment.newInstance(bitmap, new BlurImageFragment.BlurListener() {
                @Override
                public void onBackgroundBlurFragmentCancelled() {
                    CommonUtils.logDebug("onBackgroundBlurrFragmentCancelled");
                }

                @Override
                public void onImageBlurred(Bitmap _blurredSelectedBackgroundBitmap) {
                    CommonUtils.logDebug("onImageBlurred : " + _blurredSelectedBackgroundBitmap);
                    bitmap = _blurredSelectedBackgroundBitmap;
                    elementView.setImageBitmap(bitmap);
                }
            });
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
            dialog.show(editor.parentActivity.getSupportFragmentManager(), "fragment_blur_image");
        }
    }

    // Mirrors hideAllInlineButtons. The resize handles must have been created first.
    @Override
    @CallSuper
    public void showAllInlineButtons() {
        super.showAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.VISIBLE);
        imgInlineResizeWidthButton.setVisibility(View.VISIBLE);
    }

    // Shows the blur options under the floating panel's blur button. On dismiss, the shared
    // container is detached from the popup, because a view with a parent cannot be added to the
    // next popup. Clearing the field then allows a new one.
    public void showChangeBlurOptionsPopup() {
        if (blurOptionsPopup == null) {
            blurOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(llLayerBlurOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_blurImage))
                    .setGravity(1)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f)
                    .setDismissOnOutsideTouch(true)
                    .setFocusable(false)
                    .setOnShowListener(new OptionsPopup.PopupShowListener() {
                        @Override
                        public void onShow() {
                            onBlurOptionsPopupShown();
                        }
                    })
                    .setOnDismissListener(new OptionsPopup.PopupDismissListener() {
                        @Override
                        public void onDismissed() {
                            log("showChangeBlurOptionsPopup : onDismissed");
                            ((ViewGroup) llLayerBlurOptionsDialogView.getParent()).removeView(llLayerBlurOptionsDialogView);
                            blurOptionsPopup = null;
                        }
                    })
                    .setOffset(24, 24)
                    .setArrowColor(context.getResources().getColor(R.color.transparent))
                    .show();
        } else {
            log("Ignoring double click on show blurOptionsPopup popup ");
        }

    }

    // Chooses an anchor before building the popup. If more than 150dp of screen lies below the
    // layer, the popup anchors to the layer with gravity 1. Otherwise, if more than 150dp lies
    // above it, gravity is 0. Failing both, it anchors to the floating panel's crop button.
    public void showChangeCropOptionsPopup() {
        if (cropOptionsPopup == null) {
            View anchor;
            int gravity;
            final Rect bounds = getRectPositionOnScreen();
            // Example at 2x density: the threshold is 300px. With a 2000px screen and a layer
            // spanning 400 to 1800, there are 200px below, so the 400px above selects the second
            // branch.
            if ((MyKeyboardApplication.getDeviceScreenInfo().heightPixels - bounds.bottom) > CommonUtils.dpToPx(getParentActivity(), 150)) {
                anchor = getElementView();
                gravity = 1;
            } else {
                if (bounds.top > CommonUtils.dpToPx(getParentActivity(), 150)) {
                    anchor = getElementView();
                    gravity = 0;
                } else {
                    anchor = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_cropImage);
                    gravity = 1;
                }
            }
            cropOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(llLayerCropOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(anchor)
                    .setGravity(gravity)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f)
                    .setDismissOnOutsideTouch(true)
                    .setFocusable(false)
                    .setOnDismissListener(new OptionsPopup.PopupDismissListener() {
                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");
                            ((ViewGroup) llLayerCropOptionsDialogView.getParent()).removeView(llLayerCropOptionsDialogView);
                            cropOptionsPopup = null;
                        }
                    })
                    .setOffset(24, 24)
                    .setArrowColor(context.getResources().getColor(R.color.transparent));
            // The show listener is attached before setEasyDialogGravityAndPosition and show, so
            // the shown hook fires for the first display.
            cropOptionsPopup.setOnShowListener(new OptionsPopup.PopupShowListener() {
                @Override
                public void onShow() {
                    onCropOptionsPopupShown();
                }
            });
            // Runs with a 140dp value before show, so the popup is placed before it appears.
            setEasyDialogGravityAndPosition(cropOptionsPopup, CommonUtils.dpToPx(context, 140));

            // show the options easyDialog
            cropOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    // Same placement rules as the crop popup but with a 180dp threshold. ImageOptionsShowListener
    // syncs the sliders when it appears, and ImageOptionsDismissListener detaches the container
    // and clears the field.
    public void showChangeImageOptionsPopup() {
        if (imageOptionsPopup == null) {
            View anchor;
            int gravity;
            final Rect bounds = getRectPositionOnScreen();
            if ((MyKeyboardApplication.getDeviceScreenInfo().heightPixels - bounds.bottom) > CommonUtils.dpToPx(getParentActivity(), 180)) {
                anchor = getElementView();
                gravity = 1;
            } else {
                if (bounds.top > CommonUtils.dpToPx(getParentActivity(), 180)) {
                    anchor = getElementView();
                    gravity = 0;
                } else {
                    anchor = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.llLayerInlineCenteredButton_showImageManualOptions);
                    gravity = 1;
                }
            }
            imageOptionsPopup = new OptionsPopup(editor.parentActivity)
                    .setContentView(llLayerImageOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.blackWithOpacityDarkest))
                    .setAnchorView(anchor)
                    .setGravity(gravity)
                    .setEnterAnimation(200, 0.3f, 1.0f)
                    .setExitAnimation(200, 1.0f, 0.0f)
                    .setDismissOnOutsideTouch(true)
                    .setFocusable(false)
                    .setOnShowListener(new ImageOptionsShowListener())
                    .setOnDismissListener(new ImageOptionsDismissListener())
                    .setOffset(24, 24)
                    .setArrowColor(context.getResources().getColor(R.color.transparent))
                    .show();
        } else {
            log("Ignoring double click on show imageOptionsPopup popup ");
        }
    }

    // Crops the file at filePath, not the in-memory bitmap, so it needs both. The result goes to
    // the shared temp file and is reloaded with the selected effect applied again.
    public void showCropImageDialog_Advanced() {
        if (bitmap != null && !TextUtils.isEmpty(filePath)) {
            // Create an instance of the dialog fragment and show it
            File outputFile = getTempFileTargetForCroppedImage(getParentActivity());


            Uri inputUri = Uri.fromFile(getFile());
            Uri outputUri = Uri.fromFile(outputFile);

            CropRequest.Options options = new CropRequest.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setAllowedGestures(1, 0, 1);
            int defaultAspectRatioIndex = 0;
            final Size2 currentSize = getSize();
            // Width over height picks the preselected aspect ratio. 900 by 800 gives 1.125, which
            // falls within 0.85 to 1.15, so 1:1 is chosen.
            float ratio = currentSize.width / (float) currentSize.height;

            if ((0.85d <= ratio && ratio <= 1.15d)) {
                defaultAspectRatioIndex = 0;
            } else {
                // Landscape: 1000 by 600 is about 1.67, which is above 1.5, so index 4 (16:9).
                // Portrait: 600 by 1000 is 0.6, which is at most 0.66, so index 1 (2:3).
                if (currentSize.width > currentSize.height/*Landscape*/) {
                    if (ratio <= 1.5d) {
                        defaultAspectRatioIndex = 3;//4:3
                    } else {
                        defaultAspectRatioIndex = 4;//16:9
                    }
                } else {//Portrait
                    if ((ratio <= 0.66d)) {
                        defaultAspectRatioIndex = 1;//2:3
                    } else {
                        defaultAspectRatioIndex = 2;//3:4
                    }
                }
            }

            log("defaultAspectRatioIndex : " + defaultAspectRatioIndex + " || for : " + ratio);
            // The index chosen above refers to this list's order, so reordering the ratios changes
            // which one is preselected.
            options.setAspectRatios(defaultAspectRatioIndex,
                    new AspectRatio("1:1", 1, 1),
                    new AspectRatio("2:3", 2, 3),
                    new AspectRatio("3:4", 3, 4),
                    new AspectRatio("4:3", 4, 3),
                    new AspectRatio("16:9", 16, 9)
            );
            Bundle data = CropRequest.of(inputUri, outputUri).withOptions(options).build().getArguments();
            uCropFragmentV2 = CropFragment.newInstance(
                    data,
                    null,
                    new CropCallback() {
                        @Override
                        public void loadingProgress(boolean showLoader) {
                            log("onCropFinish loadingProgress : " + showLoader);
                        }

                        @Override
                        public void onCropFinish(CropFragment.CropResult result) {
                            // An errorCode of 96 is treated as failure and any other code as
                            // success. Both paths dismiss the fragment, but only success reloads
                            // the temp file.
                            if (result.errorCode == 96) {
                                log("onCropFinish Error : " + result);
                                uCropFragmentV2.dismiss();
                            } else {
                                log("onCropFinish Success : " + result);

                                uCropFragmentV2.dismiss();
                                updateThumbnailBasedOnCroppedImageFile(true);
                            }
                        }

                        @Override
                        public void onCroppingCancelled() {
                            log("onCroppingCancelled : ");
                            uCropFragmentV2.dismiss();
                        }
                    }
            );
            uCropFragmentV2.show(getParentActivity().getSupportFragmentManager(), "fragment_u_crop");
        }
    }

    // In-memory crop of the current bitmap. The result replaces the bitmap without touching
    // filePath, and the view is refitted only when auto-resize is on.
    public void showCropImageDialog_Simple() {
        if (bitmap != null) {
            // Create an instance of the dialog fragment and show it
            DialogFragment dialog = ImageCropFragment.newInstance(bitmap, new ImageCropFragment.CropListener() {
                @Override
                public void onImageCropped(Bitmap _croppedBitmap) {
                    bitmap = _croppedBitmap;
                    elementView.setImageBitmap(_croppedBitmap);
                    if (shallAutoResizeOnCropAndUpdateThumbnail) {
                        updateElementViewSizeInAccordanceWithNewBitmap();
                    }
                }

                @Override
                public void onImageCroppingCancelled() {
                    log("onImageCroppingCancelled");
                }
            });
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
            dialog.show(editor.parentActivity.getSupportFragmentManager(), "fragment_crop_image");
        }
    }

    // The native library must load before the chooser opens; otherwise only a toast is shown. The
    // current bitmap, which may be null, is passed in, and a chosen effect is applied to it
    // through applyEffectOfImageToBitmap.
    public void showEffectOfImageChooserDialog() {
        if (EffectOfImageDialog.loadNativeLibrary()) {
            // Create an instance of the dialog fragment and show it
            DialogFragment dialog = EffectOfImageDialog.newInstance(
                    bitmap,
                    new EffectOfImageDialog.EffectOfImageListener() {
                        @Override
                        public void onEffectOfImageCancelled() {
                            CommonUtils.logDebug("onEffectOfImageCancelled : ");
                        }

                        @Override
                        public void onEffectOfImageSelected(IPhoneEffectOfImageType effectOfImageType) {
                            CommonUtils.logDebug("onEffectOfImageSelected : " + effectOfImageType);
                            selectedEffectOfImageType = effectOfImageType;
                            applyEffectOfImageToBitmap(bitmap);
                        }
                    }
            );
            dialog.show(getParentActivity().getSupportFragmentManager(), "fragment_choose_effect_of_image");
        } else {
            CommonUtils.showShortToast(getParentActivity(), "Failed to load Image Filters");
        }
    }

    // Opens the eraser only when a bitmap exists. The erased result replaces the bitmap, and the
    // view size stays the same.
    public void showEraseImageBackgroundDialog() {
        if (bitmap != null) {
            // Create an instance of the dialog fragment and show it
            DialogFragment dialog = EraseImageFragment.newInstance(bitmap, new EraseImageFragment.EraserListener() {
                @Override
                public void onBackgroundEraserFragmentCancelled() {
                    CommonUtils.logDebug("onBackgroundEraserFragmentCancelled");
                }

                @Override
                public void onImageErased(Bitmap _eraserBitmap) {
                    CommonUtils.logDebug("onImageErased : " + _eraserBitmap);
                    bitmap = _eraserBitmap;
                    elementView.setImageBitmap(bitmap);
                }
            });
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
            dialog.show(editor.parentActivity.getSupportFragmentManager(), "fragment_erase_image");
        }
    }

    // Opens the simple blur dialog on the current bitmap. The result replaces the bitmap and is
    // shown at the view's current size.
    public void showSimpleBackgroundBlurDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = BlurDialog.newInstance(bitmap, new BlurDialog.BlurResultListener() {
            @Override
            public void onImageBlurred(Bitmap blurredBitmap) {
                CommonUtils.logDebug("onImageBlurred Simple : " + blurredBitmap);
                bitmap = blurredBitmap;
                elementView.setImageBitmap(bitmap);
            }

            @Override
            public void onImageBlurringCancelled() {
                log("onImageBlurringCancelled Simple");
            }
        });
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
        dialog.show(editor.parentActivity.getSupportFragmentManager(), "fragment_simple_image_blur");
    }

    // Image layers show no tutorials of their own.
    @Override
    public void showTutorialsIfNecessary() {
    }

    // Writes the bitmap as a full-quality PNG under the draft payload file name.
    // parseSavedInstanceStateConfiguration later points filePath at that same name inside a base
    // draft directory. A missing or recycled bitmap is not written, and any exception yields null.
    @Override
    public JSONObject toDraftJsonObject() {
        try {
            final File file = new File(editor.getDraftDirectory(), getDraftPayloadFilename());
            if (bitmap != null && !bitmap.isRecycled()) {
                CommonUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 100);
            }
            return toJsonObject();
        } catch (Exception e) {
            log("Failed to toDraftJsonObject : " + e);
        }
        return null;
    }

    // Key names must stay the same as those read by the parse methods: filePath, imageOriginalSize
    // and the four colorFilter keys. The effect type is included only when one was chosen.
    @Override
    public JSONObject toJsonObject() throws JSONException {

        final JSONObject json = super.toJsonObject();
        json.put("filePath", filePath);
        json.put("imageOriginalSize", imageOriginalSize);

        json.put("colorFilterBrightness", selectedColorFilterBrightness);
        json.put("colorFilterContrast", selectedColorFilterContrast);
        json.put("colorFilterHue", selectedColorFilterHue);
        json.put("colorFilterSaturation", selectedColorFilterSaturation);
        if (selectedEffectOfImageType != null) {
            json.put("effectOfImageType", selectedEffectOfImageType);
        }
        return json;
    }

    // Templates use the same JSON as drafts.
    @Override
    public JSONObject toTemplateJsonObject() throws JSONException {
        return toJsonObject();
    }

    // Refits the view to a bitmap that has just changed shape, using
    // FileIconLoader.scaledSizeForBitmap with the current layer size as the bound. It then
    // refreshes the size reference from the view.
    public void updateElementViewSizeInAccordanceWithNewBitmap() {
        final Size2 oldLayerSize = getSize();

        final Size2 newBitmapSize = Size2.fromBitmap(bitmap);
        final int x = newBitmapSize.getWidth();
        final int y = newBitmapSize.getHeight();

        log("oldLayerSize : " + oldLayerSize);
        log("New : " + x + ", " + y);

        Size2 scaledSize = FileIconLoader.scaledSizeForBitmap(bitmap, oldLayerSize);
        final int scaledXToPx = scaledSize.getWidth();
        final int scaledYToPx = scaledSize.getHeight();
        log("Bigger than current view : " + scaledXToPx + ", " + scaledYToPx);

        log("scaledSize (" + scaledSize + ") oldLayerSize : " + oldLayerSize + ", newBitmapSize : " + newBitmapSize);
        //update elementView layout params
        FrameLayout.LayoutParams layoutParams = elementViewLayoutParams;
        layoutParams.width = scaledXToPx;
        layoutParams.height = scaledYToPx;
        elementView.setLayoutParams(elementViewLayoutParams);

        updateSizeReferenceFromElementView();
    }

    // Lets the superclass refresh, starts the asynchronous image load, then copies the view's
    // current measured size into the size reference.
    @Override
    public void updateElementViewUi() {
        super.updateElementViewUi();
        updateThumbnail();
        updateSizeReferenceFromElementView();
    }

    // Uses the measured width and height, which stay 0 until the view has been laid out.
    @Override
    @CallSuper
    public void updateSizeReferenceFromElementView() {
        size = new Size2(elementView.getWidth(), elementView.getHeight());
    }

    // Loads filePath asynchronously with FileIconLoader at the default bitmap size. An empty path
    // does nothing. On success the result becomes the bitmap, the placeholder is removed and the
    // image is shown.
    public void updateThumbnail() {
        if (!TextUtils.isEmpty(filePath)) {
            log("updateThumbnail in ImageLayer : " + filePath);
            final FileIconLoader fileIconLoader = new FileIconLoader(
                    context,
                    getFile(),
                    new FileIconLoader.ExifRotationListener() {
                        @Override
                        public void onFileIconLoadingComplete(Bitmap _bitmap) {

                            //if we are showing the default size of the view, then we need to update it according to the bitmap scaledSize
                            if (elementView.getHeight() == DEFAULT_SIZE.height && DEFAULT_SIZE.getWidth() == elementView.getWidth()) {
                                setElementViewSizeBasedOnBitmap(_bitmap);
                            }

                            bitmap = _bitmap;

                            removeImageIconIfNoImageIsSelected();
                            elementView.setImageBitmap(_bitmap);
                        }

                        @Override
                        public void onFileIconLoadingError() {
                            // On failure the view is cleared, but the bitmap field and any
                            // placeholder icon stay as they were.
                            elementView.setImageBitmap(null);
                            log("onFileIconLoadingError in ImageLayer : " + filePath);
                        }

                        @Override
                        public boolean shallDoExifRotate() {
                            // EXIF rotation is requested under the same condition that allows
                            // resizing: the view is still the default square.
                            return elementView.getHeight() == DEFAULT_SIZE.height && DEFAULT_SIZE.getWidth() == elementView.getWidth();
                        }
                    },
                    true,
                    getDefaultBitmapSize()
            );
            // Starts the load; results arrive only through the listener above.
            fileIconLoader.execute(new String[0]);
        }
    }

    // Reloads the advanced-crop output from the temp file. With the flag true and an effect
    // selected, it applies the effect to the loaded image instead of showing it directly, then
    // refits the view when auto-resize is on.
    public void updateThumbnailBasedOnCroppedImageFile(boolean _shallUseEffectOfImage) {
        final FileIconLoader fileIconLoader = new FileIconLoader(
                context,
                getTempFileTargetForCroppedImage(getParentActivity()),
                new FileIconLoader.FileIconLoadingListener() {
                    @Override
                    public void onFileIconLoadingComplete(Bitmap _bitmap) {
                        log("updateThumbnailBasedOnCroppedImageFile : new bitmap : " + Size2.fromBitmap(_bitmap));
                        // Assigned before the effect runs. applyEffectOfImageToBitmap then
                        // recycles this loaded bitmap and replaces it with the processed copy.
                        bitmap = _bitmap;
                        if (selectedEffectOfImageType == null || !_shallUseEffectOfImage) {
                            elementView.setImageBitmap(_bitmap);
                        } else {
                            applyEffectOfImageToBitmap(_bitmap);
                        }
                        if (shallAutoResizeOnCropAndUpdateThumbnail) {
                            updateElementViewSizeInAccordanceWithNewBitmap();
                        }
                    }

                    @Override
                    public void onFileIconLoadingError() {
                        log("onFileIconLoadingError in updateThumbnailBasedOnCroppedImageFile : " + filePath);
                    }
                },
                true,
                getDefaultBitmapSize()
        );
        fileIconLoader.execute(new String[0]);
    }

    // Brightness minus button: steps down one key increment unless at 0, then stores the new
    // position minus 50 as brightness.
    public class BrightnessDecrementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int progress = sbColorFilterBrightness.getProgress();
            if (progress != 0) {
                final int newProgress = progress - sbColorFilterBrightness.getKeyProgressIncrement();
                sbColorFilterBrightness.setProgress(newProgress);
                setSelectedColorFilter(
                        newProgress - 50,
                        selectedColorFilterContrast,
                        selectedColorFilterSaturation,
                        selectedColorFilterHue
                );
            }
        }
    }

    // Brightness plus button: steps up one key increment unless at the slider maximum.
    public class BrightnessIncrementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int progress = sbColorFilterBrightness.getProgress();
            if (progress != sbColorFilterBrightness.getMax()) {
                final int newProgress = progress + sbColorFilterBrightness.getKeyProgressIncrement();
                sbColorFilterBrightness.setProgress(newProgress);
                setSelectedColorFilter(
                        newProgress - 50,
                        selectedColorFilterContrast,
                        selectedColorFilterSaturation,
                        selectedColorFilterHue
                );
            }
        }
    }

    // Sets brightness to 0 and centres its slider. The resulting progress callback only refreshes
    // the label.
    public class BrightnessResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setSelectedColorFilter(
                    0,
                    selectedColorFilterContrast,
                    selectedColorFilterSaturation,
                    selectedColorFilterHue
            );
            sbColorFilterBrightness.setProgress(50);
        }
    }

    // Change image from the inline button, routed through onDoubleTap like the other change image
    // controls.
    public class ChooseImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            simpleLayerCallbacks.onDoubleTap(ImageLayer.this);
        }
    }

    // Frees the options container from the closing popup and clears the field, so the next show
    // can attach the same container again.
    public class ImageOptionsDismissListener implements OptionsPopup.PopupDismissListener {
        @Override
        public void onDismissed() {
            log("showChangeImageOptionsPopup : onDismissed");
            ((ViewGroup) llLayerImageOptionsDialogView.getParent()).removeView(llLayerImageOptionsDialogView);
            imageOptionsPopup = null;
        }
    }

    // Mirrors the stored colour offsets onto the sliders each time the image options popup
    // appears.
    public class ImageOptionsShowListener implements OptionsPopup.PopupShowListener {
        @Override
        public void onShow() {
            onImageOptionsPopupShown();
        }
    }

    // Drag handler for the bottom handle. It uses raw screen Y because the handle moves with the
    // layer as it resizes. Each move applies only the change since the previous event.
    public class ResizeHeightTouchListener implements View.OnTouchListener {

        private float lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Fractions are dropped at each event: moving from 10.0 to 13.7 resizes by 3,
                    // and 13.7 becomes the next base.
                    int deltaY = (int) (event.getRawY() - lastTouchY);
                    doResizeByDelta(0, deltaY);
                    lastTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // On release, the floating button panel is repositioned to the layer's new
                    // bounds. Other actions return false and leave the size unchanged.
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    return true;
                default:
                    return false;
            }
        }
    }

    // Drag handler for the right-edge handle, working like the height handler but along X with raw
    // screen coordinates.
    public class ResizeWidthTouchListener implements View.OnTouchListener {
        private float lastTouchX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The whole-pixel horizontal change since the last event is passed as deltaX,
                    // with 0 for height, so only the width changes.
                    int deltaX = (int) (event.getRawX() - lastTouchX);
                    doResizeByDelta(deltaX, 0);
                    lastTouchX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_UP:
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    return true;
                default:
                    return false;
            }
        }
    }
}
