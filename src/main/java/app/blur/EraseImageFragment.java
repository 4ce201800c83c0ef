/*
 * Runs a full-screen dialog in which the user removes the background from a bitmap with auto,
 * magic, erase, restore, lasso and zoom tools, then hands the result back through EraserListener.
 * Once the view is inflated, initFragment binds views and reads the screen bounds. importImage
 * then pads and scales the bitmap on a worker thread behind a progress dialog, and that dialog's
 * dismiss listener builds the EraseCanvasView and selects the auto tool. Taps, seek bars and
 * canvas callbacks all drive the shared eraserView, and UI changes are posted through
 * runOnUiThread. A preference flag switches on a guided tutorial that unlocks one tool at a time.
 * Saving crops the added margin off the canvas output, merges it onto the unpadded copy and passes
 * it to the listener.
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
import android.view.Gravity;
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
import androidx.fragment.app.DialogFragment;

import app.base.BaseDialogFragment;
import prefs.AppInitializer;
import app.util.CommonUtils;
import app.util.BitmapUtils;
import app.view.EraseCanvasView;
import app.view.TouchBlocker;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.boilerplate.utils.AppFileSystem;

import java.io.File;
import java.util.Date;

public class EraseImageFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String PREFS_NAME = "MyPrefs";
    /**
     * Size of the imported image before the transparent margin is added. ImportTask sets it, and
     * createPreviewBitmap and the save action size their bitmaps from it. It is static, so it
     * keeps the values of the last import across instances.
     */
    public static int imageHeight;

    public static int imageWidth;
    public TextView headerText;
    public RelativeLayout arrowUpLayout;

    public TextView undoLabel, redoLabel;
    public RelativeLayout autoLayout, colorLayout, bwLayout, lassoLayout, zoomLayout, descLayout;
    public ImageButton zoomButton;
    /**
     * Bounds that every screen-fitted bitmap must fit. screenWidth is the full screen width, and
     * availableHeight is the screen height minus 120 dp (set in initFragment).
     */
    public int screenWidth,availableHeight;
    public SharedPreferences prefs;
    /**
     * Read from the "needForTut" preference, which defaults to false. When true, the tool buttons
     * start disabled and SeekActionListener unlocks them step by step.
     */
    public boolean needTutorial;
    public TextView descText;
    public TextView headerDescription;

    /**
     * Six tool views in the order auto, magic, erase, restore, lasso, zoom. selectMode marks only
     * the one whose id matches. initFragment allocates the array before bindViews fills it, so
     * bindViews must not run first.
     */
    public View[] modeButtons;

    public View autoButtonContainer;
    public View magicButtonContainer;
    public View eraseButtonContainer;
    public View restoreButtonContainer;
    public View lassoButtonContainer;
    public View zoomButtonContainer;
    public ImageButton backButton;
    /**
     * Written by ImportTask on its worker thread and read by ImportDismissListener after the
     * progress dialog closes, where it chooses between building the editor and cancelling.
     */
    public boolean importFailed;
    public EraserListener listener;
    public SeekBar offsetSeekBar;
    public SeekBar radiusSeekBar;
    public SeekBar offsetSeekBar1;
    public SeekBar offsetSeekBar2;
    public SeekBar thresholdSeekBar;
    public EraseCanvasView eraserView;
    public LinearLayout instructionLayout;
    public RelativeLayout instructionLayout1;
    public RelativeLayout instructionLayout2;
    public RelativeLayout mainRelLayout;
    public LinearLayout offsetSeekLayout;
    public LinearLayout thresholdSeekLayout;
    public RelativeLayout seekContainer;
    public LinearLayout lassoCutLayout;
    public RelativeLayout outsideCutLayout;
    public RelativeLayout insideCutLayout;
    public RelativeLayout downButtonsLayout;
    public RelativeLayout downLayout;
    public ImageButton magicButton;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton eraseButton;
    public ImageButton restoreButton;
    public ImageButton lassoButton;
    public ImageButton saveButton;
    public ImageButton autoButton;
    public ImageButton backgroundButton;
    public ImageView previewImage;
    public Animation scaleAnim;
    public LinearLayout offsetSeekbarLayout;
    /**
     * Mutable copy of the image without the margin, taken in ImportTask. The preview draws it, and
     * the save action merges the edited result onto it.
     */
    public Bitmap cutBitmap;
    /**
     * Starts as the bitmap passed to newInstance. ImportTask replaces it with the margined,
     * screen-fitted version that the canvas edits.
     */
    public Bitmap originalBitmap;
    public static int sampleSize = 1;
    /**
     * Last saved result. It is static and cleared in onDestroy.
     */
    public static Bitmap savedBitmap;
    public static Uri pendingImageUri;
    public ImageView backgroundImage;

    /**
     * Stores the listener and bitmap directly in fields, not in an arguments Bundle. A copy that
     * the system recreates therefore has neither, which is why onCreateView closes itself when
     * listener is null.
     */
    public static EraseImageFragment newInstance(Bitmap bitmap, EraserListener listener) {
        EraseImageFragment eraseImageFragment = new EraseImageFragment();
        eraseImageFragment.listener = listener;
        eraseImageFragment.originalBitmap = bitmap;
        return eraseImageFragment;
    }

    /**
     * Handles YES in the exit alert: it reports the cancel to the listener, closes this fragment,
     * then closes the alert itself.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        listener.onBackgroundEraserFragmentCancelled();
        dismiss();
        dialogInterface.dismiss();
    }

    /**
     * Handles NO, which only closes the alert and leaves the editor open.
     */
    public static void onExitCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public void onBeforeShow() {

    }

    @Override
    public View createView(final LayoutInflater inflater, ViewGroup containerView) {
        // Inflates without attaching to the container. bindViews later looks up every child
        // through contentView.
        contentView = inflater.inflate(R.layout.iphone_fragment_erase_image, containerView, false);
        return contentView;
    }

    /**
     * scale the given bitmap to fit the parent view proportionally
     *
     * @param bitmap original bitmap
     * @return scaled bitmap
     */
    public Bitmap scaleToFit(Bitmap bitmap) {
        // mainRelLayout must already be laid out. Before layout its size is 0, and
        // Bitmap.createScaledBitmap rejects a zero width or height.
        int maxWidth = mainRelLayout.getWidth();
        int maxHeight = mainRelLayout.getHeight();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Fits along the longer side first, then shrinks the other bound if the result overflows;
        // integer division truncates. Example with a 1080x1500 container: a 2000x1000 bitmap gives
        // scaledHeight 1000*1080/2000 = 540, which fits, so the output is 1080x540. A 1000x3000
        // bitmap gives scaledWidth 1000*1500/3000 = 500, so the output is 500x1500.
        if (bitmapWidth >= bitmapHeight) {
            int scaledHeight = bitmapHeight * maxWidth / bitmapWidth;
            // Overflow case, for example a 1080x400 container and a 2000x1000 bitmap: scaledHeight
            // 540 exceeds 400, so the width becomes 1080*400/540 = 800 and the output is 800x400.
            if (scaledHeight > maxHeight) {
                maxWidth = maxWidth * maxHeight / scaledHeight;
            } else {
                maxHeight = scaledHeight;
            }
        } else {
            int scaledWidth = bitmapWidth * maxHeight / bitmapHeight;
            if (scaledWidth > maxWidth) {
                maxHeight = maxHeight * maxWidth / scaledWidth;
            } else {
                maxWidth = scaledWidth;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
    }

    @Override
    public void initViews() {
        // Order matters here. initFragment binds the views and computes the screen bounds that
        // ImportTask reads, so it must finish before importImage starts the worker thread.
        // setupListeners and onBeforeShow do nothing in this class.
        setupListeners();
        onBeforeShow();
        initFragment();
        importImage();
    }

    @Override
    public void setupListeners() {

    }

    /**
     * bind all the views
     */
    public final void bindViews() {
        // Requires contentView to be inflated and modeButtons to be allocated, since both are used
        // below.
        arrowUpLayout = contentView.findViewById(R.id.rel_arrow_up);
        autoLayout = contentView.findViewById(R.id.rel_auto);
        colorLayout = contentView.findViewById(R.id.rel_color);
        bwLayout = contentView.findViewById(R.id.rel_bw);
        lassoLayout = contentView.findViewById(R.id.rel_lasso);
        zoomLayout = contentView.findViewById(R.id.rel_zoom);
        descLayout = contentView.findViewById(R.id.rel_desc);
        instructionLayout = contentView.findViewById(R.id.rel_instr);
        instructionLayout1 = contentView.findViewById(R.id.rel_instr1);
        instructionLayout2 = contentView.findViewById(R.id.rel_instr2);
         offsetSeekbarLayout = contentView.findViewById(R.id.offset_seekbar_lay);
        seekContainer = contentView.findViewById(R.id.rel_seek_container);
        autoButtonContainer = contentView.findViewById(R.id.auto_btn_rel);
        magicButtonContainer = contentView.findViewById(R.id.magic_btn_rel);
        eraseButtonContainer = contentView.findViewById(R.id.erase_btn_rel);
        restoreButtonContainer = contentView.findViewById(R.id.restore_btn_rel);
        lassoButtonContainer = contentView.findViewById(R.id.lasso_btn_rel);
        zoomButtonContainer = contentView.findViewById(R.id.zoom_btn_rel);
        headerText = contentView.findViewById(R.id.headertext);
        headerDescription = contentView.findViewById(R.id.headerDescription);


        descText = contentView.findViewById(R.id.txt_desc);

        mainRelLayout = contentView.findViewById(R.id.main_rel);

        thresholdSeekLayout = contentView.findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = contentView.findViewById(R.id.lay_offset_seek);
        lassoCutLayout = contentView.findViewById(R.id.lay_lasso_cut);
        insideCutLayout = contentView.findViewById(R.id.inside_cut_lay);
        outsideCutLayout = contentView.findViewById(R.id.outside_cut_lay);
        undoButton = contentView.findViewById(R.id.btn_undo);
        redoButton = contentView.findViewById(R.id.btn_redo);
        downButtonsLayout = contentView.findViewById(R.id.rel_down_btns);
        downLayout = contentView.findViewById(R.id.rel_down);
        autoButton = contentView.findViewById(R.id.auto_btn);
        magicButton = contentView.findViewById(R.id.magic_btn);
        eraseButton = contentView.findViewById(R.id.erase_btn);
        restoreButton = contentView.findViewById(R.id.restore_btn);
        lassoButton = contentView.findViewById(R.id.lasso_btn);
        zoomButton = contentView.findViewById(R.id.zoom_btn);
        backButton = contentView.findViewById(R.id.btn_back);
        saveButton = contentView.findViewById(R.id.save_image_btn);
        backgroundButton = contentView.findViewById(R.id.btn_bg);
        backgroundImage = contentView.findViewById(R.id.tbg_img);

        undoLabel = contentView.findViewById(R.id.txt_undo);
        redoLabel = contentView.findViewById(R.id.txt_redo);


        downLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Undo and redo start disabled. They change only when the canvas's UndoRedoListener
        // reports its history.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        // This registration and the six grandparent registrations that follow send taps on a tool
        // button, or on the container around it, to onClick. That is why each tool case in onClick
        // accepts container ids as well as the button id.
        zoomButton.setOnClickListener(this);

        ((View) eraseButton.getParent().getParent()).setOnClickListener(this);
        ((View) autoButton.getParent().getParent()).setOnClickListener(this);
        ((View) magicButton.getParent().getParent()).setOnClickListener(this);
        ((View) lassoButton.getParent().getParent()).setOnClickListener(this);
        ((View) restoreButton.getParent().getParent()).setOnClickListener(this);
        ((View) zoomButton.getParent().getParent()).setOnClickListener(this);


        // These two areas toggle EraseCanvasView.setInsideCut between true and false in onClick.
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);
        modeButtons[0] = contentView.findViewById(R.id.auto_btn);
        modeButtons[1] = contentView.findViewById(R.id.magic_btn);
        modeButtons[2] = contentView.findViewById(R.id.erase_btn);
        modeButtons[3] = contentView.findViewById(R.id.restore_btn);
        modeButtons[4] = contentView.findViewById(R.id.lasso_btn);
        modeButtons[5] = contentView.findViewById(R.id.zoom_btn);

        offsetSeekBar = contentView.findViewById(R.id.offset_seekbar);
        offsetSeekBar1 = contentView.findViewById(R.id.offset_seekbar1);
        offsetSeekBar2 = contentView.findViewById(R.id.offset_seekbar2);
        // One listener instance serves all three offset bars, so every bar writes the same canvas
        // offset. selectMode copies the current offset into whichever bar its tool shows.
        SeekBar.OnSeekBarChangeListener offsetSeekListener = new OffsetSeekListener();

        offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        offsetSeekBar1.setOnSeekBarChangeListener(offsetSeekListener);
        offsetSeekBar2.setOnSeekBarChangeListener(offsetSeekListener);
        // Radius SeekBar
        radiusSeekBar = contentView.findViewById(R.id.radius_seekbar);
        // Radius changes apply on every step of the drag.
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());
        //threshold seek bar
        thresholdSeekBar = contentView.findViewById(R.id.threshold_seekbar);

        // The threshold applies only when the finger lifts (see ThresholdSeekListener).
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());

    }

    public void initFragment() {
        modeButtons = new View[6];
        importFailed = false;
        needTutorial = false;

        // One animation instance is shared by every tutorial hint that pulses.
        scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
        bindViews();

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        needTutorial = prefs.getBoolean("needForTut", false);
        // calculate the available height for the image
        DisplayMetrics metrics = MyKeyboardApplication.getDeviceScreenInfo();
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // Example: a 2340 px tall screen at a density where 120 dp is 360 px leaves an
        // availableHeight of 1980.
        availableHeight = screenHeight - BitmapUtils.dpToPx(getActivity(), 120);
        sampleSize = 1;

        // Runs TbgImageLoader on the UI thread one second after this call.
        mainRelLayout.postDelayed(new TbgImageLoader(), 1000L);

        // Tutorial start: shows the pulsing arrow hint and disables every tool plus back and save.
        // ModeUiRunnable later re-enables tools one at a time. ClickAutoRunnable calls onClick
        // directly, so auto mode is still selected even though its button is disabled.
        if (needTutorial) {
            downButtonsLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.startAnimation(scaleAnim);
            autoButton.setEnabled(false);
            magicButton.setEnabled(false);
            eraseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            lassoButton.setEnabled(false);
            zoomButton.setEnabled(false);
            backButton.setEnabled(false);
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog's window to the full screen in both directions. Without a
            // dialog there is no window to size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    public void updateUndoRedo(TextView label, int size, ImageView button, int backgroundResId, boolean isEnabled) {
        // Posts the change to the UI thread, so the canvas's undo/redo callback may call this from
        // any thread. BackgroundUpdateRunnable applies the icon, the enabled state and the count.
        getActivity().runOnUiThread(new BackgroundUpdateRunnable(button, backgroundResId, isEnabled, label, size));
    }

    public final void updateModeViews(int mode) {
        // Sends a tutorial mode change to ModeUiRunnable on the UI thread.
        getActivity().runOnUiThread(new ModeUiRunnable(mode));
    }

    public final void setupEraserView() {
        // setup erase canvas view
        eraserView = new EraseCanvasView(getActivity());
        previewImage = new ImageView(getActivity());
        eraserView.setImageBitmap(originalBitmap);

        // Shared copy of the current image. showEraseResult checks it before opening the
        // paint-erase popup.
        AppInitializer.currentBitmap = originalBitmap;
        Bitmap tempBmp = originalBitmap;

        previewImage.setImageBitmap(createPreviewBitmap(tempBmp));
        // Touch stays off in mode 0 until a tool is chosen. The auto click that
        // ImportDismissListener posts turns it on.
        eraserView.setTouchEnabled(false);

        eraserView.setMODE(0);
        eraserView.invalidate();


        // Starting slider values, mapped by the seek listeners: offset progress 225 gives offset
        // 75 (225 - 150), radius 18 gives radius 20 (18 + 2), and threshold 20 would give 30 (20 +
        // 10). The offset and radius listeners react now because eraserView is already set. The
        // threshold is applied only once the user releases that bar.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        RelativeLayout relpar = contentView.findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams mainLayParams = (RelativeLayout.LayoutParams) relpar.getLayoutParams();

        // Clears any earlier canvas and resets the zoom scale, then stacks the preview and the
        // canvas. Because the canvas is added last, it is drawn on top of the preview.
        mainRelLayout.removeAllViews();
        mainRelLayout.setScaleX(1);
        mainRelLayout.setScaleY(1);
        mainRelLayout.addView(previewImage);
        mainRelLayout.addView(eraserView);
        // Reapplies the parent's own layout params, which requests a fresh layout pass.
        relpar.setLayoutParams(mainLayParams);
        eraserView.invalidate();

        // The preview stays hidden except in restore mode, which selectMode switches on.
        previewImage.setVisibility(View.GONE);
        eraserView.setUndoRedoListener(new UndoRedoListener());

        // The tutorial uses SeekActionListener, whose mode callbacks advance the hints. Otherwise
        // ModeActionListener only toggles the seek container and hides the offset bar on mode 5.
        if(needTutorial){
            eraserView.setActionListener(new SeekActionListener());
        }else{
            eraserView.setActionListener(new ModeActionListener());
        }
    }

    @SuppressLint("WrongConstant")
    public void selectMode(int id) {
        // Marks only the matching view as selected. An id not in the array leaves every view
        // unselected.
        for (int i = 0; i < modeButtons.length; i++) {
            if (modeButtons[i].getId() == id) {
                modeButtons[i].setSelected(true);
            } else {
                modeButtons[i].setSelected(false);
            }
        }
        // Each tool shows its own controls. Erase and restore share offsetSeekBar, auto uses
        // offsetSeekBar1 next to the threshold panel, and lasso uses offsetSeekBar2 with the cut
        // choices. Adding 150 reverses the offset listener's i - 150, so an offset of -20 becomes
        // progress 130.
        if (id == R.id.erase_btn) {
            offsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.erase));
            headerDescription.setText(getResources().getString(R.string.eraseDescription));
        }
        if (id == R.id.auto_btn) {
            offsetSeekBar1.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.auto));
            headerDescription.setText(getResources().getString(R.string.autoDescription));
        }
        if (id == R.id.lasso_btn) {
            offsetSeekBar2.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.lasso));
            headerDescription.setText(getResources().getString(R.string.lassoDescription));
        }
        if (id == R.id.restore_btn) {
            offsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
            headerDescription.setText(getResources().getString(R.string.restoreDescription));
        }
        // Zoom hides all three control panels and changes no seek bar.
        if (id == R.id.zoom_btn) {
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
            headerDescription.setText(getResources().getString(R.string.zoomDescription));
        }

        // The translucent preview behind the canvas appears only in restore mode.
        if (id == R.id.restore_btn) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
        // For every tool except zoom, the canvas receives mainRelLayout's current X scale. While
        // zoom is active, the scale is not passed.
        if (id != R.id.zoom_btn) {
            eraserView.setCanvasScale(mainRelLayout.getScaleX());
        }
    }

    /**
     * create a preview of erased image and show it behind the transparent eraser view
     *
     * @param b original bitmap
     * @return preview bitmap
     */
    public Bitmap createPreviewBitmap(Bitmap b) {


        // Draws the unpadded cutBitmap into a bitmap the size of the padded image and tints the
        // image area green at alpha 80 of 255. b supplies only the pixel config. Example: a
        // 1000x800 image with an 84 px margin gives a 1168x968 bitmap, tinted from (84,84) to
        // (1084,884), then fitted to the screen bounds just as the canvas image was.
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        int padding = BitmapUtils.dpToPx(getActivity(), 42);
        Bitmap bg = Bitmap.createBitmap(imageWidth + padding + padding,imageHeight + padding + padding, b.getConfig());
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(cutBitmap, padding, padding, null);
        canvas.drawRect(padding, padding, imageWidth+padding, imageHeight+padding, paint);
        return BitmapUtils.scaleBitmap(bg, screenWidth, availableHeight);
    }

    public final void setDownButtonsVisible(boolean isDownLayVisible) {
    }

    /**
     * Runs only when a current bitmap exists. It sends the canvas result, fitted to mainRelLayout,
     * to PaintEraseFragment. A returned bitmap replaces both the canvas image and the preview, and
     * an abort changes nothing.
     */
    public void showEraseResult() {
        if (AppInitializer.currentBitmap != null) {
            Bitmap bmp = eraserView.getFinalBitmap();
            bmp = scaleToFit(bmp);

            AppInitializer.currentBitmap = bmp;


            DialogFragment erasePopupFragment = PaintEraseFragment.newInstance(bmp, new PaintEraseFragment.EraseListener() {
                @Override
                public void onImageErased(Bitmap bitmap) {
                    CommonUtils.logDebug("onImageErased : " + bitmap);
                    eraserView.setImageBitmap(bitmap);
                    AppInitializer.currentBitmap = bitmap;
                    previewImage.setImageBitmap(createPreviewBitmap(bitmap));
                }

                @Override
                public void onEraseAborted() {
                    CommonUtils.logDebug("onBackgroundEraserFragmentCancelled");
                }
            });
            // Shown as a normal-style dialog with the app theme under its own tag.
            erasePopupFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
            erasePopupFragment.show(getActivity().getSupportFragmentManager(), "fragment_erase_image");
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // eraserView stays null until the import dialog closes. Until then, any tap except back
        // only shows a warning toast.
        if (eraserView == null && v.getId() != R.id.btn_back) {
            CommonUtils.showShortToast(getActivity(), getActivity().getResources().getString(R.string.import_img_warning));
            return;
        }
        switch (v.getId()) {
            // Auto tool: canvas mode 2 with touch on. Clearing mainRelLayout's touch listener
            // removes the TouchBlocker that zoom installs, so each drawing tool repeats this step.
            case R.id.auto_btn:
            case R.id.auto_btn_rel:
            case R.id.auto_btn_lay: {
                selectMode(R.id.auto_btn);
                eraserView.setTouchEnabled(true);
                mainRelLayout.setOnTouchListener(null);
                eraserView.setMODE(2);
                eraserView.invalidate();
                // In the tutorial, this swaps the auto hint for the drag instruction. The next
                // step arrives through SeekActionListener.onModeChanged.
                if (needTutorial) {

                    autoLayout.setVisibility(View.GONE);
                    autoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.targate_drag));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    instructionLayout.setVisibility(View.GONE);
                    autoButtonContainer.clearAnimation();
                }
                break;
            }
            case R.id.btn_redo: {
                // Undo and redo run behind a modal progress dialog. The worker task posts the
                // canvas call to the UI thread and closes the dialog after about half a second.
                ProgressDialog dlg = ProgressDialog.show(getActivity(), "", getString(R.string.redoing) + "...", true);
                dlg.setCancelable(false);

                Thread thd = new Thread(new RedoTask(dlg));

                thd.start();
                break;
            }
            case R.id.btn_undo: {
                ProgressDialog dlg = ProgressDialog.show(getActivity(), "", getString(R.string.undoing) + "...", true);
                dlg.setCancelable(false);

                Thread thd = new Thread(new UndoTask(dlg));
                thd.start();
                break;
            }
            case R.id.btn_back: {

                showExitDialog();
                break;
            }
            // Same canvas setup as auto. Outside the tutorial it also opens the paint-erase popup
            // through showEraseResult. In the tutorial it stops after showing the hint.
            case R.id.magic_btn:
            case R.id.magic_btn_rel:
            case R.id.magic_btn_lay: {
                selectMode(R.id.auto_btn);
                eraserView.setTouchEnabled(true);
                mainRelLayout.setOnTouchListener(null);
                eraserView.setMODE(2);
                eraserView.invalidate();
                if (needTutorial) {
                    autoLayout.setVisibility(View.GONE);
                    autoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.targate_drag));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    instructionLayout.setVisibility(View.GONE);
                    autoButtonContainer.clearAnimation();
                    break;
                }
                showEraseResult();
                break;
            }
            // Erase tool: canvas mode 1 with touch on.
            case R.id.erase_btn:
            case R.id.erase_btn_rel:
            case R.id.erase_btn_lay: {
                selectMode(R.id.erase_btn);

                eraserView.setTouchEnabled(true);
                mainRelLayout.setOnTouchListener(null);
                eraserView.setMODE(1);
                eraserView.invalidate();
                if (needTutorial) {
                    colorLayout.setVisibility(View.GONE);
                    colorLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_color));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    eraseButtonContainer.clearAnimation();
                }
                break;
            }
            // Restore tool: canvas mode 4, with the preview shown behind the canvas by selectMode.
            case R.id.restore_btn:
            case R.id.restore_btn_rel:
            case R.id.restore_btn_lay: {
                selectMode(R.id.restore_btn);
                eraserView.setTouchEnabled(true);
                mainRelLayout.setOnTouchListener(null);
                eraserView.setMODE(4);
                eraserView.invalidate();
                if (needTutorial) {
                    bwLayout.setVisibility(View.GONE);
                    bwLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_bw));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    restoreButtonContainer.clearAnimation();
                }
                break;
            }
            // Lasso tool: canvas mode 3. The offset bar layout is shown again here after
            // ModeActionListener may have hidden it.
            case R.id.lasso_btn:
            case R.id.lasso_btn_lay:
            case R.id.lasso_btn_rel: {
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                selectMode(R.id.lasso_btn);
                eraserView.setTouchEnabled(true);

                mainRelLayout.setOnTouchListener(null);
                eraserView.setMODE(3);
                eraserView.invalidate();
                if (needTutorial) {
                    lassoLayout.setVisibility(View.GONE);
                    lassoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.draw_lasso));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    lassoButtonContainer.clearAnimation();
                }
                break;
            }
            // Zoom tool: canvas touch off, a TouchBlocker on mainRelLayout, and mode 0.
            case R.id.zoom_btn:
            case R.id.zoom_btn_rel:
            case R.id.zoom_btn_lay: {
                eraserView.setTouchEnabled(false);
                mainRelLayout.setOnTouchListener(new TouchBlocker());
                selectMode(R.id.zoom_btn);
                eraserView.setMODE(0);
                eraserView.invalidate();
                if (needTutorial) {
                    zoomLayout.setVisibility(View.GONE);
                    zoomLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.zoom_pinch));
                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    zoomButtonContainer.clearAnimation();
                }
                break;
            }
            // Sets the canvas to inside cut and stops the pulsing on both choices.
            case R.id.inside_cut_lay: {
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                eraserView.setInsideCut(true);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;
            }
            case R.id.outside_cut_lay: {
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                eraserView.setInsideCut(false);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;
            }
            case R.id.btn_bg: {
                onBackgroundClick();
                break;
            }
            case R.id.rel_down: {
                setDownButtonsVisible(false);
                break;
            }
            // Save: turns the canvas output back into an image of the imported size and merges it
            // onto cutBitmap.
            case R.id.save_image_btn: {
                savedBitmap = eraserView.getFinalBitmap();
                if (savedBitmap != null) {
                    try{
                        int padding = BitmapUtils.dpToPx(getActivity(), 42);

                        // Example with a 1000x800 image and an 84 px margin: the result is scaled
                        // to 1168x968, cropped from (84,84) to 1000x800, and finally forced to
                        // exactly imageWidth x imageHeight whatever size the crop had. It is then
                        // merged with cutBitmap.
                        savedBitmap = BitmapUtils.scaleBitmap(savedBitmap,imageWidth + padding + padding,imageHeight + padding + padding);
                        savedBitmap = Bitmap.createBitmap(savedBitmap, padding, padding,savedBitmap.getWidth() - (padding + padding), savedBitmap.getHeight() - (padding + padding));

                        savedBitmap = Bitmap.createScaledBitmap(savedBitmap, imageWidth, imageHeight, true);
                        savedBitmap = BitmapUtils.mergeBitmaps(cutBitmap,savedBitmap);

                        File rootDir = AppFileSystem.getRootDir();
                        rootDir.mkdirs();
                        File filePath = new File(rootDir, "test" + "_" + (new Date()).getTime() +  ".png");
                        // The listener receives the merged bitmap before the editor closes. Any
                        // Exception or Error in these steps shows a toast and keeps the editor
                        // open.
                        listener.onImageErased(savedBitmap);
                        EraseImageFragment.this.dismiss();
                    }catch (Exception e){
                        CommonUtils.showShortToast(getActivity(), "Exception : " + e.toString());
                    }catch (Error e) {
                        CommonUtils.showShortToast(getActivity(), "Error : " + e.toString());

                    }

                }
                break;
            }
        }
    }

    public final void onBackgroundClick() {
    }

    public final void importImage() {
        // Clears leftover import state, then shows a non-cancelable progress dialog while
        // ImportTask runs on a new thread. ImportDismissListener continues the setup once the
        // dialog is dismissed.
        pendingImageUri = null;
        importFailed = false;
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.importing_image), true);
        dlg.setCancelable(false);

        Thread thd = new Thread(new ImportTask(dlg));
        thd.start();

        dlg.setOnDismissListener(new ImportDismissListener());
    }

    public final void showExitDialog() {
        // Bottom-sheet confirmation. YES calls onExitConfirmed and NO calls onExitCancelled.
        // setCancelable(true) also lets the user close it without choosing.
        CFAlertDialog.Builder alertDialog = new CFAlertDialog.Builder(getActivity()).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.alert))
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25.0F)
                .setMessage(getResources().getString(R.string.exit_cut_page))
                .setCancelable(true);
        alertDialog.addButton("YES", -1, getResources().getColor(R.color.btn_apply_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onExitConfirmed(dialog, which));
        alertDialog.addButton("NO", -1, getResources().getColor(R.color.btn_cancel_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onExitCancelled(dialog, which));
        alertDialog.show();
    }

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides the back key so that it asks for confirmation instead of closing the dialog at
        // once.
        Dialog d = new Dialog(getActivity(), this.getTheme()) {
            @Override
            public void onBackPressed() {
                showExitDialog();
            }
        };
        // The no-title feature must be requested before any content is set on the window.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Make transparent window background
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // createView fills contentView, which initViews needs for every lookup.
        View v = createView(inflater, container);
        // Finds views & binds click event handlers
        initViews();
        return v;
    }

    @Override
    public void onDestroy() {
        // Drops the bitmap references so they can be collected. savedBitmap is static, so clearing
        // it affects more than this instance.
        try {
            if (originalBitmap != null) {
                originalBitmap = null;
            }
            if (savedBitmap != null) {
                savedBitmap = null;
            }
            // close a dialog the eraser view may still show
            if (eraserView != null && !eraserView.isReleased()) {
                Dialog dialog = eraserView.dialog;
                if (dialog != null && dialog.isShowing()) {
                    eraserView.dialog.dismiss();
                }
            }
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * This listener is called when importing image finished.
     *
     * @see EraseImageFragment#importImage()
     */
    public class ImportDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface d) {
            // Runs on the UI thread once ImportTask dismisses the progress dialog. On failure it
            // shows a toast, reports the cancel and closes. On success it builds the canvas and
            // then selects the auto tool.
            if (importFailed) {
                CommonUtils.showShortToast(getActivity(), getResources().getString(R.string.import_error));
                listener.onBackgroundEraserFragmentCancelled();
                dismiss();
            } else {
                setupEraserView();
                getActivity().runOnUiThread(new ClickAutoRunnable());
            }
        }

        public class ClickAutoRunnable implements Runnable {
            @Override
            public void run() {
                // Selects the auto tool as if its button were tapped. The null guard in onClick
                // passes because setupEraserView has just created eraserView.
                onClick(autoButton);
            }
        }

    }

    public class ImportTask implements Runnable {
        public final ProgressDialog dlg;

        public ImportTask(ProgressDialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void run() {
            // Worker-thread import. It fills originalBitmap, cutBitmap and the image size, and
            // sets importFailed on a null bitmap or any Throwable.
            try {
                if(!needTutorial) {
                    Log.i("texting", originalBitmap.getWidth() + " " + screenWidth + " Resizing Image " + ((originalBitmap.getWidth() > screenWidth || originalBitmap.getHeight() > availableHeight) + " " + originalBitmap.getHeight() + " " + availableHeight));
                    // Scaling is skipped only when neither side exceeds its bound and at least one
                    // side equals it. With bounds 1080x1980, a 1080x900 image stays as it is,
                    // while 800x900 and 1200x900 are both rescaled. Outside the tutorial this fit
                    // happens before the margin is added.
                    if (originalBitmap.getWidth() > screenWidth || originalBitmap.getHeight() > availableHeight || (originalBitmap.getWidth() < screenWidth && originalBitmap.getHeight() < availableHeight)) {
                        originalBitmap = BitmapUtils.scaleBitmap(originalBitmap,screenWidth,availableHeight);
                    }
                }
                if (originalBitmap == null) {
                    importFailed = true;
                }else{
                    // Mutable copy of the unpadded image, taken before the margin is added.
                    // Preview and save draw from it.
                    cutBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    int padding = BitmapUtils.dpToPx(getActivity(), 42);
                    // These static sizes describe the image without the margin, and every later
                    // padded size is derived from them.
                    imageWidth = originalBitmap.getWidth();
                    imageHeight = originalBitmap.getHeight();
                    // Adds a transparent 42 dp margin on each side. Example: 1000x800 with an 84
                    // px margin becomes 1168x968, and the image is drawn at (84,84).
                    Bitmap tempBmp = Bitmap.createBitmap(originalBitmap.getWidth() + padding + padding,originalBitmap.getHeight() + padding + padding, originalBitmap.getConfig());
                    Canvas canvas = new Canvas(tempBmp);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(originalBitmap, padding, padding, null);

                    originalBitmap = tempBmp;

                    // Uses the same fit rule on the padded bitmap, so the canvas image, margin
                    // included, fits the screen bounds. The save action reverses this with
                    // imageWidth, imageHeight and the same margin.
                    if (originalBitmap.getWidth() > screenWidth || originalBitmap.getHeight() > availableHeight || (originalBitmap.getWidth() < screenWidth && originalBitmap.getHeight() < availableHeight)) {
                        originalBitmap = BitmapUtils.scaleBitmap(originalBitmap, screenWidth, availableHeight);
                    }
                }
                // Keeps the progress dialog visible for at least one second.
                Thread.sleep(1000);
            }catch (Throwable e) {
                // Catching Throwable also turns Errors raised while scaling or copying into a
                // failed import.
                importFailed = true;
                dlg.dismiss();
            }
            dlg.dismiss();
        }
    }

    public class UndoTask implements Runnable {
        public final ProgressDialog dlg;

        public UndoTask(ProgressDialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void run() {
            try {
                // The canvas is a view, so undo runs on the UI thread. The worker only waits and
                // then closes the dialog.
                getActivity().runOnUiThread(new UndoUiRunnable());
                Thread.sleep(500);
            } catch (Exception localException) {

            }
            // Reached whether or not the sleep was interrupted, so the dialog always closes.
            dlg.dismiss();
        }

        public class UndoUiRunnable implements Runnable {
            @Override
            public void run() {
                eraserView.undo();
            }
        }
    }

    public class RedoTask implements Runnable {
        public final ProgressDialog dlg;

        public RedoTask(ProgressDialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void run() {
            try {
                // Same pattern as UndoTask: redo runs on the UI thread, and the dialog closes
                // after about half a second.
                getActivity().runOnUiThread(new RedoUiRunnable());

                Thread.sleep(500);
            } catch (Exception localException) {

            }
            dlg.dismiss();
        }

        public class RedoUiRunnable implements Runnable {
            @Override
            public void run() {
                eraserView.redo();
            }
        }
    }

    public class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applied only when the finger lifts, so the threshold is recomputed once per drag.
            // Progress is shifted by 10: progress 20 gives a threshold of 30, and progress 0 gives
            // 10.
            if (eraserView != null) {
                eraserView.setThreshold(seekBar.getProgress() + 10);
                eraserView.applyThreshold();
            }
        }
    }

    public class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (eraserView != null) {
                // Radius is progress + 2, so the smallest radius is 2, and progress 18 gives 20.
                eraserView.setRadius(i+2);
                eraserView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (eraserView != null) {
                // Offset is progress - 150: progress 150 gives 0, 225 gives 75, and 0 gives -150.
                eraserView.setOffset(i - 150);
                eraserView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class TbgImageLoader implements Runnable {
        @Override
        public void run() {
            // Decodes the tbg drawable sized for the screen bounds into the backdrop view behind
            // the editor.
            backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(getActivity(), R.drawable.tbg,screenWidth,availableHeight));
        }
    }

    public class UndoRedoListener implements EraseCanvasView.UndoRedoCallback {

        @Override
        public void onRedoChanged(boolean isEnabled, int size) {
            if(isEnabled) {
                // Sets the redo button's icon and enabled state and shows the count in its label.
                updateUndoRedo(redoLabel,size,redoButton,R.drawable.erase_redo,isEnabled);
            }
            else {
                updateUndoRedo(redoLabel,size,redoButton,R.drawable.erase_redo,isEnabled);

            }


        }

        @Override
        public void onUndoChanged(boolean isEnabled, int size) {
            if(isEnabled) {
                // Sets the undo button's icon and enabled state and shows the count in its label.
                updateUndoRedo(undoLabel,size,undoButton,R.drawable.erase_undo,isEnabled);

            }
            else {
                updateUndoRedo(undoLabel,size,undoButton,R.drawable.erase_undo,isEnabled);

            }

        }
    }

    public class SeekActionListener implements EraseCanvasView.EraseActionListener{

        @Override
        public void onModeChanged(int mode) {
            // Tutorial mode changes drive the step hints in ModeUiRunnable.
            updateModeViews(mode);
        }

        @Override
        public void onSeekVisibilityChanged(int visibility) {
            getActivity().runOnUiThread(new SeekVisibilityRunnable(visibility));
        }


        public class SeekVisibilityRunnable implements Runnable {

            public final int action;

            public SeekVisibilityRunnable(int action){
                this.action = action;
            }

            @Override
            public void run() {
                // 0 hides the seek container and 1 shows it. Any other value leaves it unchanged.
                if (action == 0) {
                    seekContainer.setVisibility(View.GONE);
                }
                if (action == 1) {
                    seekContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class ModeActionListener implements EraseCanvasView.EraseActionListener {

        @Override
        public void onModeChanged(int mode) {
            // Outside the tutorial, mode changes only matter for value 5.
            getActivity().runOnUiThread(new OffsetHideRunnable(mode));
        }

        @Override
        public void onSeekVisibilityChanged(int visibility) {
            getActivity().runOnUiThread(new ModeSeekVisibilityRunnable(visibility));

        }

        public class OffsetHideRunnable implements Runnable {

            public final int action;

            public OffsetHideRunnable(int action){
                this.action = action;
            }

            @Override
            public void run() {
                // Mode 5 hides the offset bar layout. The lasso tool and the cut choices show it
                // again in onClick.
                if(action == 5) {
                    offsetSeekbarLayout.setVisibility(View.GONE);
                }
            }
        }

        public class ModeSeekVisibilityRunnable implements Runnable {

            public final int action;

            public ModeSeekVisibilityRunnable(int action){
                this.action = action;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // 0 hides the seek container and 1 shows it. Any other value leaves it unchanged.
                if (action == 0) {
                    seekContainer.setVisibility(View.GONE);
                }
                if (action == 1) {
                    seekContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class ModeUiRunnable implements Runnable {
        public final int action;

        public ModeUiRunnable(int action) {
            this.action = action;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            // Each tutorial value unlocks the next tool and locks the finished one. Here 2 unlocks
            // lasso and locks auto.
            if(action == 2) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();
                lassoLayout.setVisibility(View.VISIBLE);
                lassoLayout.startAnimation(scaleAnim);
                lassoButtonContainer.startAnimation(scaleAnim);
                lassoButton.setEnabled(true);
                autoButton.setEnabled(false);
            }
            // Value 1 unlocks restore and locks erase, and pulses the restore hint.
            if(action == 1) {

                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();
                bwLayout.setVisibility(View.VISIBLE);
                bwLayout.startAnimation(scaleAnim);
                restoreButtonContainer.startAnimation(scaleAnim);
                restoreButton.setEnabled(true);
                eraseButton.setEnabled(false);
            }
            // Value 4 unlocks zoom and locks restore, and pulses the zoom hint.
            if(action == 4) {


                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();
                zoomLayout.setVisibility(View.VISIBLE);
                zoomLayout.startAnimation(scaleAnim);
                zoomButtonContainer.startAnimation(scaleAnim);
                zoomButton.setEnabled(true);
                restoreButton.setEnabled(false);


            }
            // Value 3 hides the cut instructions and their pulsing, then unlocks erase and locks
            // lasso.
            if(action == 3) {
                instructionLayout.setVisibility(View.GONE);
                instructionLayout1.clearAnimation();
                instructionLayout2.clearAnimation();
                outsideCutLayout.clearAnimation();
                insideCutLayout.clearAnimation();
                colorLayout.setVisibility(View.VISIBLE);
                colorLayout.startAnimation(scaleAnim);
                eraseButtonContainer.startAnimation(scaleAnim);
                eraseButton.setEnabled(true);
                lassoButton.setEnabled(false);


            }
            // Value 5 shows the cut instructions with pulsing inside and outside choices, and
            // hides the offset bar layout and the zoom hint. No button is enabled or disabled
            // here.
            if(action == 5) {
                descLayout.setVisibility(View.GONE);
                descLayout.clearAnimation();
                instructionLayout.setVisibility(View.VISIBLE);
                instructionLayout1.startAnimation(scaleAnim);
                instructionLayout2.startAnimation(scaleAnim);
                outsideCutLayout.startAnimation(scaleAnim);
                insideCutLayout.startAnimation(scaleAnim);
                offsetSeekbarLayout.setVisibility(View.GONE);

                zoomLayout.setVisibility(View.GONE);

                zoomButton.clearAnimation();

            }
        }
    }

    public class BackgroundUpdateRunnable implements Runnable{
        public final ImageView button;
        public final int backgroundResId;
        public final boolean isEnabled;
        public final TextView label;
        public final int size;

        public BackgroundUpdateRunnable(ImageView button, int backgroundResId, boolean isEnabled, TextView label, int size) {
            this.button = button;
            this.backgroundResId = backgroundResId;
            this.isEnabled = isEnabled;
            this.label = label;
            this.size = size;
        }

        @Override
        public void run() {
            // Applied together on the UI thread: the background icon, the enabled state and the
            // history count as text.
            button.setBackgroundResource(backgroundResId);
            button.setEnabled(isEnabled);
            label.setText(String.valueOf(size));
        }
    }

    public interface EraserListener {

        /**
         * Receives the saved image: the canvas result with its margin cropped, scaled to the
         * imported size and merged onto the unpadded copy.
         */
        void onImageErased(Bitmap bitmap);


        /**
         * Called when the user confirms exit or when the import fails.
         */
        void onBackgroundEraserFragmentCancelled();
    }
}
