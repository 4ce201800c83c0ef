/*
 * Runs a full-screen dialog editor: a bitmap from newInstance is fitted to the screen, padded with
 * a 42 dp transparent border and edited in a BlurView with erase, auto, lasso, restore and zoom
 * tools. onCreateView calls createView and initViews, which bind views, read the tutorial flag and
 * screen bounds, then run ImportTask on a worker thread behind a progress dialog. Closing that
 * dialog triggers DismissListener, which builds the editor or reports failure. Seek bars, undo,
 * redo and tutorial hints reach the BlurView through shared fields and main-thread runnables;
 * saving strips the padding and returns the result through BlurListener.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;

import app.base.BaseDialogFragment;
import app.util.BitmapUtils;
import app.view.TouchBlocker;
import app.util.CommonUtils;
import app.view.BlurView;

/**
 * Nearly all view and bitmap fields are public and assigned after construction, by bindViews,
 * ImportTask or setupEditor, so code that can run before the import finishes must treat blurView
 * and previewImage as possibly null, as onClick and the seek listeners do.
 */
public class BlurImageFragment extends BaseDialogFragment implements View.OnClickListener {

    public LinearLayout offsetSeekbarLayout, instructionLayout;
    public ImageButton eraseButton, bgButton, undoButton, redoButton, restoreButton, lassoButton, zoomButton, saveImageButton,
            autoButton, backButton;
    /**
     * Set only by newInstance; onCreateView closes the dialog when it is still null, and the
     * cancel, failure and save paths call it without a null check.
     */
    public BlurListener listener;
    public TextView descText,headerText,headerDescription, undoText, redoText;
    /**
     * Static, so the last saved result is shared by every instance until onDestroy clears it; the
     * save case writes it from the BlurView's final bitmap.
     */
    public static Bitmap savedBitmap;
    public RelativeLayout arrowUpLayout, downLayout, autoLayout, colorLayout, bwLayout, zoomLayout, lassoLayout, descLayout,
            instruction1Layout, instruction2Layout, seekContainerLayout, mainLayout, outsideCutLayout, insideCutLayout,
            downButtonsLayout;
    public LinearLayout thresholdSeekLayout,offsetSeekLayout,lassoCutLayout;
    /**
     * Static size of the fitted image before the padding is added, written by ImportTask;
     * buildBlurPreview and the save case use it to rebuild the padded frame and to return the
     * result at this exact size.
     */
    public static int bitmapWidth, bitmapHeight;

    /**
     * Cleared to null at the start of each import.
     */
    public static Uri imageUri;
    public ImageView previewImage;
    /**
     * Editing box taken in initState from the device metrics: screen width, and screen height less
     * 120 dp; ImportTask and buildBlurPreview fit bitmaps into this box.
     */
    public int screenWidth, availableHeight;
    /**
     * The five tool buttons in the order auto, erase, restore, lasso, zoom; the array is allocated
     * in initState before bindViews fills it, and selectTool keeps at most one of them selected.
     */
    public View[] buttonViews;

    public ImageView bgImageView;
    /**
     * Static step counter, reset to 1 by initState.
     */
    public static int tutorialStep = 1;
    public SharedPreferences prefs;
    public static final String PREFS_NAME = "MyPrefs";
    public Animation scaleAnim;
    /**
     * Written on the import thread and read by DismissListener once the progress dialog closes;
     * startImport and initState reset it to false.
     */
    public boolean importFailed;
    public BlurView blurView;
    public View autoBtnRel, eraseBtnRel, restoreBtnRel, lassoBtnRel, zoomBtnRel;
    public SeekBar offsetSeekBar,autoOffsetSeekBar,lassoOffsetSeekBar,radiusSeekBar;
    public SeekBar blurRadiusSeekBar;
    public SeekBar thresholdSeekBar;
    /**
     * sourceBitmap starts as the caller's bitmap and is replaced by ImportTask with the fitted,
     * padded copy shown in the BlurView; blurSourceBitmap is a mutable copy of the fitted image
     * taken before padding, drawn by buildBlurPreview.
     */
    public Bitmap sourceBitmap, blurSourceBitmap;
    /**
     * Read from the "needForTut" preference in initState; when true, ImportTask skips the first
     * fit, the tool buttons start disabled and setupEditor installs the tutorial action listener.
     */
    public boolean tutorialEnabled = false;

    /**
     * Passes the bitmap and listener through fields rather than an argument bundle, so an instance
     * the system recreates has neither and closes itself in onCreateView.
     */
    public static BlurImageFragment newInstance(Bitmap adjustedImage, BlurListener blurListener) {
        BlurImageFragment oldbitmap = new BlurImageFragment();
        oldbitmap.listener = blurListener;
        oldbitmap.sourceBitmap = adjustedImage;
        return oldbitmap;
    }

    /**
     * YES handler: releases the BlurView if the editor was built, tells the listener the edit was
     * cancelled, then dismisses both this fragment and the alert.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        if (blurView != null) {
            blurView.release();
        }

        listener.onBackgroundBlurFragmentCancelled();
        dismiss();
        dialog.dismiss();
    }

    /**
     * NO handler: closes the alert and leaves the editor as it is.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Bottom-sheet confirmation reached from the back button and from the dialog's system back
     * press; the editor closes only if the user picks YES.
     */
    public final void confirmExit() {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity()).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setTitle(getResources().getString(R.string.alert)).setTextGravity(17).setCornerRadius(25).setMessage(
                getResources().getString(R.string.exit_cut_page)).setCancelable(true);
        builder.addButton("YES",  -1, getResources().getColor(R.color.btn_apply_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                 CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onExitConfirmed(dialog,which));
        builder.addButton("NO",  -1, getResources().getColor(R.color.btn_cancel_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> dismissDialog(dialog,which));
        builder.show();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.iphone_fragment_blur_image,
                container, false);
        return contentView;
    }

    @Override
    public void initViews() {
        setupListeners();
        onBeforeShow();
        initState();
        startImport();
    }

    /**
     * Import entry point: the worker thread fits and pads the bitmap, then dismisses the progress
     * dialog, and the dismiss listener continues the work on the main thread.
     */
    public final void startImport() {

        imageUri = null;

        importFailed = false;
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.importing_image), true);
        // Not cancelable, so the back key cannot close the dialog before ImportTask does.
        progressDialog.setCancelable(false);

        Thread thread = new Thread(new ImportTask(progressDialog));
        thread.start();

        progressDialog
                .setOnDismissListener(new DismissListener());
    }

    /**
     * Second half of the import, run when the progress dialog closes: on failure it shows a toast,
     * releases any BlurView and reports cancellation; on success it builds the editor and selects
     * a default tool.
     */
    public class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {

            // An import that ends after the fragment has left its activity (turned) has no screen.
            if (isActivityGone()) {
                return;
            }
            if (importFailed) {
                CommonUtils.showShortToast(getActivity(),
                        getResources().getString(R.string.import_error));

                if (blurView != null)
                    blurView.release();
                listener.onBackgroundBlurFragmentCancelled();

            } else {

                // Builds the BlurView and preview from the padded bitmap that ImportTask left in
                // sourceBitmap.
                setupEditor();

                // The default tool is chosen only after the editor exists, so onClick's null check
                // on blurView passes.
                getActivity().runOnUiThread(new SelectAutoOnUiThread());
            }
        }

        /**
         * Sets the radius bar to 36, which RadiusSeekListener turns into a radius of 38 in place
         * of the 20 set in setupEditor, then runs onClick on the erase button so it goes through
         * the erase case: erase selected, touch on, mode 1.
         */
        public class SelectAutoOnUiThread implements Runnable {
            public void run() {
                radiusSeekBar.setProgress(36);
                onClick(eraseButton);
            }
        }
    }



    @Override
    public void onBeforeShow() {

    }

    public final void onBackgroundClicked() {

    }

    /**
     * Builds the restore preview: a canvas enlarged by pad on every side holds blurSourceBitmap at
     * (pad, pad) under a green rectangle at alpha 80 of 255 covering exactly the image area. The
     * argument supplies only the pixel config. If pad comes to 84 px and the image is 1000 x 800,
     * the canvas is 1168 x 968 before it is fitted to the screen box.
     */
    public Bitmap buildBlurPreview(Bitmap sourceBitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        // Same 42 dp pad as ImportTask, so the preview and the BlurView's bitmap share one layout
        // of image and border.
        int pad = BitmapUtils.dpToPx(getActivity(), 42);

        int width = bitmapWidth + pad + pad;
        int height = bitmapHeight + pad + pad;
        Bitmap bitmap= Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(blurSourceBitmap, pad, pad, null);
        canvas.drawRect(pad, pad, bitmapWidth+pad, bitmapHeight+pad, paint);

        // Fitted to the same screen box as the editor bitmap so the two views line up when stacked
        // in mainLayout.
        bitmap = BitmapUtils.resizeBitmap(bitmap, screenWidth, availableHeight);
        return bitmap;
    }

    /**
     * Fills the background image with the tbg drawable scaled to the editing box; initState posts
     * it on mainLayout one second after setup.
     */
    public class BackgroundLoader implements Runnable {
        public void run() {
            // Posted a second ahead, so it may run after the fragment has left its activity: the
            // view's own context is used.
            bgImageView.setImageBitmap(BitmapUtils.loadScaledResource(bgImageView.getContext(),
                    R.drawable.tbg, screenWidth, availableHeight));
        }
    }

    /**
     * Runs on the main thread only after a successful import, since it reads the padded
     * sourceBitmap and blurSourceBitmap. It stacks previewImage under the BlurView in mainLayout,
     * presets the seek bars and picks the action listener by tutorial mode.
     */
    public void setupEditor() {

        /*
         * Initialize blur
         */
        blurView = new BlurView(this.getActivity());
        previewImage = new ImageView(this.getActivity());
        /*
         * Set preview image
         */
        blurView.setImageBitmap(sourceBitmap);
        previewImage.setImageBitmap(buildBlurPreview(sourceBitmap));

        // Starts with touch off and mode 0, the same state the zoom case in onClick sets, until a
        // tool is chosen.
        blurView.setTouchEnabled(false);
        blurView.setMODE(0);
        blurView.invalidate();


        // With blurView now set, value changes reach it through the listeners: progress 225
        // becomes offset 75 and progress 18 becomes radius 20. The threshold bar has no listener,
        // so 20 only sets what it shows.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        // setup view
        RelativeLayout parent = (RelativeLayout) contentView
                .findViewById(R.id.main_rel_parent);
        // The parent's own layout params are read here and set back below; setLayoutParams
        // requests a new layout pass for it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent
                .getLayoutParams();

        // Clears views from any earlier setup and resets the zoom scale to 1, which selectTool
        // later passes to the BlurView. The preview is added first, so the BlurView draws on top
        // of it.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);
        mainLayout.addView(previewImage);
        mainLayout.addView(blurView);

        parent.setLayoutParams(layoutParams);


        blurView.invalidate();
        // Hidden until selectTool is given R.id.restore_btn_lay.
        previewImage.setVisibility(View.GONE);

        // Undo and redo counts drive the two buttons and their labels.
        blurView.setUndoRedoListener(new UndoRedoListener());

        // In tutorial mode action states drive the hint sequence in ModeViewSwitcher; otherwise
        // only state 5 is used, to hide the threshold row.
        if (tutorialEnabled) {
            blurView.setActionListener(new TutorialActionListener());
        } else {
            blurView.setActionListener(new CutActionListener());
        }

    }

    /**
     * Both branches of each callback make the same call; the can flag passes through as the
     * button's enabled state and count as its label.
     */
    public class UndoRedoListener implements BlurView.UndoRedoChangeListener {

        @Override
        public void onRedoChanged(boolean can, int count) {
            if (can) {
                updateUndoRedoButton(redoText, count, redoButton, R.drawable.erase_redo, can);
            } else {
                updateUndoRedoButton(redoText, count, redoButton, R.drawable.erase_redo, can);
            }
        }

        @Override
        public void onUndoChanged(boolean can, int count) {
            if (can) {
                updateUndoRedoButton(undoText, count, undoButton, R.drawable.erase_undo, can);
            } else {
                updateUndoRedoButton(undoText, count, undoButton, R.drawable.erase_undo, can);
            }
        }
    }

    /**
     * Posts the change to the main thread, so the BlurView may report from any thread; the
     * fragment must still be attached, since getActivity is dereferenced.
     */
    public void updateUndoRedoButton(TextView textView, int count, ImageView view, int drawableId, boolean can) {
        getActivity().runOnUiThread(new UndoButtonUpdater(view, drawableId, can, textView, count));
    }

    /**
     * Carries one button update as final fields so the posted runnable applies the values captured
     * at report time: drawable, enabled state and count text.
     */
    public class UndoButtonUpdater implements Runnable {
        public final ImageView imageView;
        public final int backgroundRes;
        public final boolean enabled;
        public final TextView textView;
        public final int value;

        public UndoButtonUpdater(ImageView view, int drawableId, boolean can, TextView textView, int count) {
            this.imageView = view;
            this.backgroundRes = drawableId;
            this.enabled = can;
            this.textView = textView;
            this.value = count;
        }

        @Override
        public void run() {
            imageView.setBackgroundResource(backgroundRes);
            imageView.setEnabled(enabled);
            textView.setText(String.valueOf(value));
        }
    }

    /**
     * Tutorial action states from the BlurView are applied on the main thread by ModeViewSwitcher.
     */
    public void postUiAction(int state) {
        getActivity().runOnUiThread(new ModeViewSwitcher(state));
    }

    /**
     * Advances the tutorial hints. Each state hides the current hint, shows the next one with
     * scaleAnim and enables the next tool while disabling the one just used: state 2 leads from
     * auto to lasso, 3 from lasso to erase, 1 from erase to restore, 4 from restore to zoom, and 5
     * shows the inside and outside cut instructions. The checks are independent ifs, and any other
     * state changes nothing.
     */
    public class ModeViewSwitcher implements Runnable {
        public final int mode;

        public ModeViewSwitcher(int state) {
            this.mode = state;
        }

        @Override
        public void run() {
            if (mode == 2) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();

                lassoLayout.setVisibility(View.VISIBLE);
                lassoLayout.startAnimation(scaleAnim);
                lassoBtnRel.startAnimation(scaleAnim);
                lassoButton.setEnabled(true);
                autoButton.setEnabled(false);
            }

            if (mode == 1) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();

                bwLayout.setVisibility(View.VISIBLE);
                bwLayout.startAnimation(scaleAnim);
                restoreBtnRel.startAnimation(scaleAnim);
                restoreButton.setEnabled(true);
                eraseButton.setEnabled(false);
            }

            if (mode == 4) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();

                zoomLayout.setVisibility(View.VISIBLE);
                zoomLayout.startAnimation(scaleAnim);
                zoomBtnRel.startAnimation(scaleAnim);
                zoomButton.setEnabled(true);
                restoreButton.setEnabled(false);
            }

            if (mode == 3) {

                // Ends the instruction step shown by state 5: hides it and stops the animations
                // state 5 started.
                instructionLayout.setVisibility(View.GONE);

                instruction1Layout.clearAnimation();
                instruction2Layout.clearAnimation();

                outsideCutLayout.clearAnimation();
                insideCutLayout.clearAnimation();

                colorLayout.setVisibility(View.VISIBLE);
                colorLayout.startAnimation(scaleAnim);
                eraseBtnRel.startAnimation(scaleAnim);
                eraseButton.setEnabled(true);
                lassoButton.setEnabled(false);
            }


            // Shows the cut instructions with animations that state 3 later clears, hides the
            // threshold row and zoom hint, and stops the zoom button's animation.
            if (mode == 5) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();

                instructionLayout.setVisibility(View.VISIBLE);

                instruction1Layout.startAnimation(scaleAnim);
                instruction2Layout.startAnimation(scaleAnim);

                outsideCutLayout.startAnimation(scaleAnim);
                insideCutLayout.startAnimation(scaleAnim);

                thresholdSeekLayout.setVisibility(View.GONE);
                zoomLayout.setVisibility(View.GONE);

                zoomButton.clearAnimation();
            }
        }

    }

    /**
     * Marks the chosen tool button selected and the rest unselected, shows the seek row that tool
     * uses, and sets the header text. Each offset bar is seeded with the BlurView's offset plus
     * 150, the inverse of OffsetSeekListener, so offset 75 shows as progress 225 and writes the
     * same offset back. Needs blurView set, because getOffset and updateScale are called on it.
     */
    public void selectTool(int viewId) {
        for (int i = 0; i < buttonViews.length; i++) {
            if (buttonViews[i].getId() == viewId) {
                buttonViews[i].setSelected(true);
            } else {
                buttonViews[i].setSelected(false);
            }
        }

        if (viewId == R.id.erase_btn) {

            offsetSeekBar.setProgress(blurView.getOffset() + 150);

            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.erase));
            headerDescription.setText(getResources().getString(R.string.blurDescription));
        }

        if (viewId == R.id.auto_btn) {

            autoOffsetSeekBar.setProgress(blurView.getOffset() + 150);

            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.auto));
            headerDescription.setText(getResources().getString(R.string.autoDescription));
        }

        if (viewId == R.id.lasso_btn) {

            lassoOffsetSeekBar.setProgress(blurView.getOffset() + 150);

            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);

            headerText.setText(getResources().getString(R.string.lasso));
            headerDescription.setText(getResources().getString(R.string.lassoDescription));
        }

        if (viewId == R.id.restore_btn) {

            offsetSeekBar.setProgress(blurView.getOffset() + 150);

            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.restore));
            headerDescription.setText(getResources().getString(R.string.restoreDescription));

        }

        // Zoom uses no seek row, so all three are hidden.
        if (viewId == R.id.zoom_btn) {

            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.zoom));
            headerDescription.setText(getResources().getString(R.string.zoomDescription));
        }

        // previewImage is shown only for this id and hidden for every other call.
        if (viewId == R.id.restore_btn_lay) {
            previewImage.setVisibility(View.VISIBLE);

        } else {
            previewImage.setVisibility(View.GONE);

        }

        // Passes mainLayout's current scale to the BlurView for every id except R.id.zoom_btn_lay.
        if (viewId != R.id.zoom_btn_lay) {
            blurView.updateScale(mainLayout.getScaleX());
        }
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Prepares state before the import: buttonViews must exist before bindViews fills it, and
     * scaleAnim must be loaded before the tutorial branch below animates with it.
     */
    public void initState() {
        buttonViews = new View[5];
        importFailed = false;
        tutorialEnabled = false;

        scaleAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.scale_anim);

        bindViews();

        prefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        // The stored flag replaces the false set above.
        tutorialEnabled = prefs.getBoolean("needForTut", false);

        DisplayMetrics dm = MyKeyboardApplication.getDeviceScreenInfo();
        screenWidth = dm.widthPixels;
        // Height left after a 120 dp reserve; on a 2000 px tall screen where 120 dp is 360 px this
        // gives 1640.
        availableHeight = dm.heightPixels
                - BitmapUtils.dpToPx(getActivity(), 120);

        tutorialStep = 1;

        // Delayed by a second through mainLayout's message queue; see BackgroundLoader.
        mainLayout.postDelayed(new BackgroundLoader(), 1000);

        // Tutorial mode starts with every tool, back and save button disabled; ModeViewSwitcher
        // enables the next tool as each action state arrives.
        if (tutorialEnabled) {
            /*
             * Setup tutorial stuff
             */
            downButtonsLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.startAnimation(scaleAnim);

            autoButton.setEnabled(false);
            eraseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            lassoButton.setEnabled(false);
            zoomButton.setEnabled(false);
            backButton.setEnabled(false);
            saveImageButton.setEnabled(false);

        }

    }

    /**
     * Runs on a worker thread started by startImport. It fits the caller's bitmap to the screen
     * box, keeps an unpadded copy, pads the image by 42 dp per side, fits the padded result again,
     * waits a second and closes the progress dialog so DismissListener can continue.
     */
    public class ImportTask implements Runnable {
        public final ProgressDialog dlg;

        public ImportTask(ProgressDialog dialog) {
            this.dlg = dialog;
        }

        @Override
        public void run() {

            try {

                // Skipped in tutorial mode, so the bitmap is padded at its incoming size.
                if (!tutorialEnabled) {
                    /*
                     * Fit image to the screen area
                     */
                    Log.i("texting", sourceBitmap.getWidth() + " " + screenWidth + " Resizing Image " + (sourceBitmap.getWidth() > screenWidth
                            || sourceBitmap.getHeight() > availableHeight) + " " + sourceBitmap.getHeight() + " " + availableHeight);
                    // Resizes when either side exceeds the box or both sides are smaller; an image
                    // exactly as wide as the screen but shorter than the box meets neither test
                    // and keeps its size.
                    if (sourceBitmap.getWidth() > screenWidth
                            || sourceBitmap.getHeight() > availableHeight
                            || (sourceBitmap.getWidth() < screenWidth && sourceBitmap
                            .getHeight() < availableHeight)) {
                        sourceBitmap = BitmapUtils.resizeBitmap(
                                sourceBitmap, screenWidth,
                                availableHeight);
                    }
                }

                // A null bitmap marks the import failed instead of being padded.
                if (sourceBitmap == null) {
                    importFailed = true;
                } else {
                    // Mutable copy of the fitted image before padding; buildBlurPreview draws it.
                    blurSourceBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    int pad = BitmapUtils.dpToPx(getActivity(), 42);

                    // Records the unpadded size before sourceBitmap is replaced; save and preview
                    // rebuild the padding around this size.
                    bitmapWidth = sourceBitmap.getWidth();
                    bitmapHeight = sourceBitmap.getHeight();
                    // Transparent frame: with pad at 84 px a 1000 x 800 image becomes 1168 x 968,
                    // with the image drawn at (84, 84).
                    Bitmap newBitmap= Bitmap.createBitmap(sourceBitmap.getWidth() + pad + pad,
                            sourceBitmap.getHeight() + pad + pad, sourceBitmap.getConfig());
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(sourceBitmap, pad, pad, null);

                    sourceBitmap = newBitmap;

                    // Same fit test on the padded image, which may exceed the box again, so the
                    // BlurView's bitmap can be at a different scale than bitmapWidth and
                    // bitmapHeight; the save case scales back.
                    if (sourceBitmap.getWidth() > screenWidth
                            || sourceBitmap.getHeight() > availableHeight
                            || (sourceBitmap.getWidth() < screenWidth && sourceBitmap
                            .getHeight() < availableHeight)) {
                        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap,
                                screenWidth, availableHeight);
                    }
                }

                // Keeps the progress dialog on screen for at least one more second.
                Thread.sleep(1000);
            } catch (Throwable e) {
                // Any Throwable, including an OutOfMemoryError from the bitmap work, marks the
                // import failed; the dialog is dismissed on both paths, so DismissListener runs
                // either way.
                importFailed = true;
                dlg.dismiss();
            }
            dlg.dismiss();
        }

    }


    /**
     * Needs contentView inflated and buttonViews allocated. Looks up every view field, sends
     * clicks on tools, undo, redo, save, back, background and the two cut layouts to onClick, and
     * wires the seek bars to their listeners.
     */
    public void bindViews() {
        arrowUpLayout = (RelativeLayout) contentView.findViewById(R.id.rel_arrow_up);
        autoLayout = (RelativeLayout) contentView.findViewById(R.id.rel_auto);
        colorLayout = (RelativeLayout) contentView.findViewById(R.id.rel_color);
        bwLayout = (RelativeLayout) contentView.findViewById(R.id.rel_bw);
        lassoLayout = (RelativeLayout) contentView.findViewById(R.id.rel_lasso);
        zoomLayout = (RelativeLayout) contentView.findViewById(R.id.rel_zoom);
        descLayout = (RelativeLayout) contentView
                .findViewById(R.id.rel_desc);
        instructionLayout = (LinearLayout) contentView.findViewById(R.id.rel_instr);

        instruction1Layout = (RelativeLayout) contentView.findViewById(R.id.rel_instr1);
        instruction2Layout = (RelativeLayout) contentView.findViewById(R.id.rel_instr2);

        offsetSeekbarLayout = (LinearLayout) contentView.findViewById(R.id.offset_seekbar_lay);
        seekContainerLayout = (RelativeLayout) contentView.findViewById(R.id.rel_seek_container);

        autoBtnRel = contentView.findViewById(R.id.auto_btn_rel);
        eraseBtnRel = contentView.findViewById(R.id.erase_btn_rel);
        restoreBtnRel = contentView.findViewById(R.id.restore_btn_rel);
        lassoBtnRel = contentView.findViewById(R.id.lasso_btn_rel);
        zoomBtnRel = contentView.findViewById(R.id.zoom_btn_rel);

        headerText = (TextView) contentView.findViewById(R.id.headertext);
        headerDescription = (TextView) contentView.findViewById(R.id.headerDescription);

        descText = (TextView) contentView.findViewById(R.id.txt_desc);

        mainLayout = (RelativeLayout) contentView.findViewById(R.id.main_rel);

        thresholdSeekLayout = (LinearLayout) contentView.findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = (LinearLayout) contentView.findViewById(R.id.lay_offset_seek);
        lassoCutLayout = (LinearLayout) contentView.findViewById(R.id.lay_lasso_cut);

        insideCutLayout = (RelativeLayout) contentView.findViewById(R.id.inside_cut_lay);
        outsideCutLayout = (RelativeLayout) contentView.findViewById(R.id.outside_cut_lay);

        undoButton = (ImageButton) contentView.findViewById(R.id.btn_undo);
        redoButton = (ImageButton) contentView.findViewById(R.id.btn_redo);

        downButtonsLayout = (RelativeLayout) contentView.findViewById(R.id.rel_down_btns);

        downLayout = (RelativeLayout) contentView.findViewById(R.id.rel_down);

        autoButton = (ImageButton) contentView.findViewById(R.id.auto_btn);
        eraseButton = (ImageButton) contentView.findViewById(R.id.erase_btn);
        restoreButton = (ImageButton) contentView.findViewById(R.id.restore_btn);
        lassoButton = (ImageButton) contentView.findViewById(R.id.lasso_btn);
        zoomButton = (ImageButton) contentView.findViewById(R.id.zoom_btn);
        backButton = (ImageButton) contentView.findViewById(R.id.btn_back);

        saveImageButton = (ImageButton) contentView.findViewById(R.id.save_image_btn);

        bgButton = (ImageButton) contentView.findViewById(R.id.btn_bg);
        bgImageView = (ImageView) contentView.findViewById(R.id.tbg_img);
        undoText = (TextView) contentView.findViewById(R.id.txt_undo);
        redoText = (TextView) contentView.findViewById(R.id.txt_redo);

        downLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Disabled until UndoRedoListener reports something to undo or redo.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        saveImageButton.setOnClickListener(this);

        bgButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        ((View) eraseButton.getParent().getParent()).setOnClickListener(this);
        ((View) zoomButton.getParent().getParent()).setOnClickListener(this);

        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);

        // Filled in the same order as the tool buttons above; selectTool compares against these
        // ids.
        buttonViews[0] = contentView.findViewById(R.id.auto_btn);
        buttonViews[1] = contentView.findViewById(R.id.erase_btn);
        buttonViews[2] = contentView.findViewById(R.id.restore_btn);
        buttonViews[3] = contentView.findViewById(R.id.lasso_btn);
        buttonViews[4] = contentView.findViewById(R.id.zoom_btn);

        offsetSeekBar = (SeekBar) contentView
                .findViewById(R.id.offset_seekbar);
        autoOffsetSeekBar = (SeekBar) contentView
                .findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = (SeekBar) contentView
                .findViewById(R.id.offset_seekbar2);

        // One listener serves all three offset bars, so they all write the same BlurView offset.
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener();
        offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);

        radiusSeekBar = (SeekBar) contentView
                .findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());
        blurRadiusSeekBar = (SeekBar) contentView
                .findViewById(R.id.blur_radius_seekbar);
        blurRadiusSeekBar.setOnSeekBarChangeListener(new BlurRadiusSeekListener());
        // No change listener is attached to the threshold bar here.
        thresholdSeekBar = (SeekBar) contentView
                .findViewById(R.id.threshold_seekbar);


    }

    /**
     * Maps bar progress to a signed offset, progress minus 150: 0 gives -150, 150 gives 0, 225
     * gives 75. The null check covers moves made before the import builds the editor.
     */
    public class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            if (blurView != null) {
                blurView.setOffset(progress - 150);
                blurView.invalidate();
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Radius is progress plus 2, so the smallest is 2; progress 18 gives 20 and 36 gives 38.
     */
    public class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (blurView != null) {
                blurView.setRadius(progress + 2);
                blurView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Blur radius is progress plus 1, so progress 0 still gives 1; unlike the other bars it does
     * not invalidate the BlurView here.
     */
    public class BlurRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (blurView != null) {
                blurView.setBlurRadius(progress + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public final void toggleDownRow(boolean collapsed) {

    }

    /**
     * Dispatches taps. Until the editor exists only back is handled; anything else shows a warning
     * toast. Each tool case selects its button, sets the BlurView mode (erase 1, auto 2, lasso 3,
     * restore 4, zoom 0), moves touch handling between the BlurView and mainLayout, and in
     * tutorial mode swaps the step's hint for a drag description and stops the button's animation.
     */
    @Override
    public void onClick(View v) {

        if (blurView == null && v.getId() != R.id.btn_back) {
            CommonUtils.showShortToast(getActivity(),
                    getActivity().getResources().getString(
                            R.string.import_img_warning));
            return;
        }

        switch (v.getId()) {

            // Undo runs through a worker thread that posts the change to the main thread and keeps
            // the non-cancelable dialog up for half a second; see UndoTask.
            case R.id.btn_undo: {


                ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.undoing) + "...", true);
                progressDialog.setCancelable(false);

                Thread thread2 = new Thread(new UndoTask(progressDialog));
                thread2.start();

                break;
            }

            case R.id.btn_redo: {


                ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.redoing) + "...", true);
                progressDialog.setCancelable(false);

                Thread thread3 = new Thread(new RedoTask(progressDialog));
                thread3.start();

                break;
            }


            case R.id.rel_down:

                toggleDownRow(false);

                break;

            case R.id.save_image_btn:

                // Strips the padding: the BlurView's output is fitted to the padded size, the pad
                // is cropped from each side and the rest is scaled to the recorded size. With pad
                // 84 and a 1000 x 800 image: 1168 x 968, cropped to 1000 x 800, then scaled to
                // exactly 1000 x 800 whatever size the fit step returned.
                savedBitmap = blurView.getFinalBitmap();


                // A null result leaves the editor open without feedback.
                if (savedBitmap != null)  {
                    try {
                        int pad = BitmapUtils.dpToPx(getActivity(), 42);
                        savedBitmap = BitmapUtils.resizeBitmap(
                                savedBitmap, bitmapWidth + pad + pad,
                                bitmapHeight + pad + pad);
                        // The resized bitmap must be larger than two pads in each dimension, or
                        // createBitmap throws and the catch below reports it.
                        savedBitmap = Bitmap.createBitmap(savedBitmap, pad, pad, savedBitmap.getWidth() - (pad + pad), savedBitmap.getHeight() - (pad + pad));
                        savedBitmap = Bitmap.createScaledBitmap(savedBitmap, bitmapWidth, bitmapHeight, true);
                        // Released before the result is handed to the listener and the dialog
                        // closes.
                        if (blurView != null)
                            blurView.release();

                        listener.onImageBlurred(savedBitmap);

                        dismiss();

                    } catch (Exception e) {
                        CommonUtils.showShortToast(getActivity(), "Exception : " + e.toString());
                    } catch (Error e) {
                        CommonUtils.showShortToast(getActivity(), "Error : " + e.toString());
                    }

                }

                break;

            case R.id.btn_back:

                confirmExit();
                break;

            case R.id.btn_bg:

                onBackgroundClicked();

                break;

            case R.id.restore_btn:
            case R.id.restore_btn_rel:

                selectTool(R.id.restore_btn);

                // Touch goes to the BlurView; clearing mainLayout's listener removes the
                // TouchBlocker that the zoom case installs.
                blurView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                blurView.setMODE(4);
                blurView.invalidate();

                if (tutorialEnabled) {
                    bwLayout.setVisibility(View.GONE);
                    bwLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_bw));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    restoreBtnRel.clearAnimation();
                }
                break;

            case R.id.lasso_btn:
            case R.id.lasso_btn_rel:
                // Lasso also makes offsetSeekbarLayout visible; no other case here changes it.
                offsetSeekbarLayout.setVisibility(View.VISIBLE);

                selectTool(R.id.lasso_btn);

                blurView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                blurView.setMODE(3);
                blurView.invalidate();

                if (tutorialEnabled) {
                    lassoLayout.setVisibility(View.GONE);
                    lassoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.draw_lasso));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    lassoBtnRel.clearAnimation();
                }
                break;

            case R.id.auto_btn:
            case R.id.auto_btn_rel:

                selectTool(R.id.auto_btn);

                blurView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                blurView.setMODE(2);
                blurView.invalidate();

                if (tutorialEnabled) {
                    autoLayout.setVisibility(View.GONE);
                    autoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.targate_drag));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    instructionLayout.setVisibility(View.GONE);
                    autoBtnRel.clearAnimation();
                }
                break;


            case R.id.erase_btn:
            case R.id.erase_btn_lay:
            case R.id.erase_btn_rel:

                selectTool(R.id.erase_btn);

                blurView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                blurView.setMODE(1);
                blurView.invalidate();


                if (tutorialEnabled) {
                    colorLayout.setVisibility(View.GONE);
                    colorLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_color));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    eraseBtnRel.clearAnimation();
                }

                break;

            case R.id.zoom_btn:
            case R.id.zoom_btn_lay:
            case R.id.zoom_btn_rel:

                // Zoom turns BlurView touch off and puts a TouchBlocker on mainLayout; each other
                // tool case clears it again.
                blurView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new TouchBlocker());

                selectTool(R.id.zoom_btn);

                blurView.setMODE(0);
                blurView.invalidate();

                if (tutorialEnabled) {
                    zoomLayout.setVisibility(View.GONE);
                    zoomLayout.clearAnimation();

                    descText.setText(getResources().getString(R.string.zoom_pinch));
                    descLayout.setVisibility(View.VISIBLE);

                    descLayout.startAnimation(scaleAnim);
                    zoomBtnRel.clearAnimation();
                }
                break;

            default:
                break;

        }

    }

    /**
     * Receives the outcome of the blur editor.
     */
    public interface BlurListener {

        /**
         * Called when the user confirms leaving, or when the import fails.
         */
        public void onBackgroundBlurFragmentCancelled();

        /**
         * Called with the saved bitmap at the recorded image size, just before the dialog closes.
         */
        public void onImageBlurred(Bitmap bitmap);
    }

    /**
     * Full-screen, titleless, transparent dialog whose back press asks for confirmation instead of
     * closing at once.
     */
    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                confirmExit();
            }
        };
        // requestFeature has to be called before the dialog's content is set, so it is done while
        // building the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Runs createView and initViews directly and returns the inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        createView(inflater, container);
        initViews();
        return contentView;
    }

    /**
     * Drops the bitmap references, closes the BlurView's own dialog while the activity is present,
     * then calls super.onDestroy; exceptions from any of these steps, the super call included, are
     * swallowed.
     */
    @Override
    public void onDestroy() {
        try {
            if (sourceBitmap != null) {
                sourceBitmap = null;
            }

            if (savedBitmap != null) {
                savedBitmap = null;
            }

            if(!isActivityGone() && blurView != null) {
                if (blurView.dialog != null && blurView.dialog.isShowing()) {
                    blurView.dialog.dismiss();
                }
            }

            super.onDestroy();

        } catch (Exception e) {

        }

    }

    /**
     * Stretches the dialog window to fill the screen once super.onStart has run and the dialog
     * exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Tutorial listener: action states go to ModeViewSwitcher, and touch state 0 hides the seek
     * container while 1 shows it; other touch states change nothing.
     */
    public class TutorialActionListener implements BlurView.ActionListener {

        @Override
        public void onActionPerformed(int state) {
            postUiAction(state);
        }

        @Override
        public void onTouchStateChanged(int state) {
            getActivity().runOnUiThread(new ToggleOffsetLayoutTask(state));
        }

        public class ToggleOffsetLayoutTask implements Runnable {

            public final int state;

            public ToggleOffsetLayoutTask(int state) {
                this.state = state;
            }

            public void run() {
                if (state == 0) {
                    seekContainerLayout.setVisibility(View.GONE);
                }
                if (state == 1) {
                    seekContainerLayout.setVisibility(View.VISIBLE);
                }
            }

        }

    }


    /**
     * Listener outside the tutorial: touch states toggle the seek container as in the tutorial,
     * and action state 5 hides the threshold row; other action states are ignored.
     */
    public class CutActionListener implements BlurView.ActionListener {

        @Override
        public void onActionPerformed(int state) {
            getActivity().runOnUiThread(new HideThresholdSeekTask(state));
        }

        @Override
        public void onTouchStateChanged(int state) {
            getActivity().runOnUiThread(new ToggleOffsetLayoutOnUi(state));
        }

        public class ToggleOffsetLayoutOnUi implements Runnable {

            public final int state;

            public ToggleOffsetLayoutOnUi(int state) {
                this.state = state;
            }

            public void run() {
                if (state == 0) {
                    seekContainerLayout.setVisibility(View.GONE);
                }
                if (state == 1) {
                    seekContainerLayout.setVisibility(View.VISIBLE);
                }
            }

        }

        public class HideThresholdSeekTask implements Runnable {

            public final int state;

            public HideThresholdSeekTask(int state) {
                this.state = state;
            }

            public void run() {
                 if (state == 5) {
                     thresholdSeekLayout.setVisibility(View.GONE);
                }
            }

        }

    }

    // Undo
    public class UndoTask implements Runnable {

        public final ProgressDialog dialog;

        public UndoTask(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        /**
         * Posts the undo to the main thread, sleeps half a second, then closes the progress
         * dialog; if the sleep is interrupted the dialog still closes. The fragment must be
         * attached, as getActivity is dereferenced.
         */
        @Override
        public void run() {

            try {
                getActivity().runOnUiThread(new UndoOnUiThread());
                Thread.sleep(500);
            } catch (Exception exception) {
            }
            dialog.dismiss();
        }

        public class UndoOnUiThread implements Runnable {

            /**
             * Runs on the main thread, where the BlurView's views are touched.
             */
            @Override
            public void run() {
                blurView.undo();
            }

        }
    }

    // Redo
    public class RedoTask implements Runnable {

        public final ProgressDialog dialog;

        public RedoTask(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        /**
         * Same sequence as UndoTask for redo: post to the main thread, wait half a second, close
         * the dialog.
         */
        @Override
        public void run() {

            try {
                getActivity().runOnUiThread(new RedoOnUiThread());
                Thread.sleep(500);
            } catch (Exception exception) {
            }
            dialog.dismiss();
        }

        public class RedoOnUiThread implements Runnable {

            @Override
            public void run() {
                blurView.redo();
            }

        }
    }
}
