/*
 * Lets the user paint a mask over a bitmap with brush and eraser tools, then returns only the
 * painted part, cut to a rectangle. onCreateView inflates the layout, and setupCanvas lays a
 * DrawingView the size of the bitmap over an ImageView showing it and wires tools, size seekbars,
 * undo, redo, close and apply. Tool clicks switch the DrawingView mode and set the shared
 * AppInitializer.drawingEnabled flag. Apply composites the bitmap through the drawing with SRC_IN,
 * crops to the static croppedCorners, stores the result in AppInitializer and hands it to the
 * EraseListener. Close and back ask for confirmation before reporting onEraseAborted.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.R;

import app.base.BaseDialogFragment;
import drawing.DrawingView;
import prefs.AppInitializer;
import app.view.TouchBlocker;

public class PaintEraseFragment extends BaseDialogFragment implements View.OnClickListener {
    // Paint and erase fragment
    public static int bitmapHeight;
    /**
     * Static, so shared by all instances: set from the bitmap in setupCanvas and used by apply to
     * size the output and clamp the crop.
     */
    public static int bitmapWidth;
    public static RectF croppedCorners = new RectF();
    public Bitmap bitmap;
    public DrawingView drawingView;
    public ImageView eraser_btn;
    public LinearLayout eraser_ll;
    public LinearLayout pencil_ll;
    public ImageView pencil_btn;
    public ImageView image_zoom;
    /**
     * Last seekbar progress; it only reaches the DrawingView when the thumb is released.
     */
    public int brush_size;
    public int eraser_size;
    /**
     * Holds pencil_mode (0) or eraser_mode (1), whichever tool was last chosen, and is passed to
     * DrawingView.setMode.
     */
    public int curr_mode = 0;
    public int pencil_mode = 0;
    public int eraser_mode = 1;
    public SeekBar brush_size_seekbar;
    public SeekBar eraser_size_seekbar;
    public LinearLayout content_ll;
    public ImageView redo_btn;
    public ImageView undo_btn;
    public EraseListener listener;

    public Bitmap sourceBitmap;


    /**
     * Created with the fragment and attached to the seekbars in setupCanvas.
     */
    public SeekBar.OnSeekBarChangeListener brushSizeListener = new BrushSizeListener();
    public SeekBar.OnSeekBarChangeListener eraserSizeListener = new EraserSizeListener();



    public static PaintEraseFragment newInstance(Bitmap bitmap, EraseListener cropListener) {
        PaintEraseFragment fragment = new PaintEraseFragment();

        fragment.listener = cropListener;
        fragment.sourceBitmap = bitmap;

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.iphone_activity_paint_and_crop, container, false);
    }


    @Override
    public void initViews() {

    }

    @Override
    public void setupListeners() {

    }

    /**
     * Bottom-sheet confirmation: YES aborts the whole edit, NO closes only this alert.
     */
    public final void showExitDialog() {

        new CFAlertDialog.Builder(getActivity())
            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
            .setTitle(getResources().getString(R.string.alert))
            .setTextGravity(Gravity.CENTER)
            .setCornerRadius(25f)
            .setMessage(getResources().getString(R.string.exit_cut_page))
            .setCancelable(true)
            .addButton("YES", -1, getResources().getColor(R.color.btn_apply_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,(dialog, which) -> {
                onExitConfirmed(dialog, which);})
            .addButton("NO", -1, getResources().getColor(R.color.btn_cancel_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog1, which1) ->{
                onExitCancelled(dialog1, which1);})
            .show();
    }

    /**
     * The listener is told first, then the fragment closes, then the alert itself.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        listener.onEraseAborted();
        dismiss();
        dialog.dismiss();
    }

    public static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @SuppressLint("WrongConstant")
    public final void setupCanvas() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        RelativeLayout main_rl = (RelativeLayout) contentView.findViewById(R.id.rl_main);
        // The bitmap field refers to the same object as sourceBitmap; apply draws from it.
        bitmap = sourceBitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Lets the DrawingView take strokes from the start; choosing zoom turns it off again.
        AppInitializer.drawingEnabled = true;
        drawingView = new DrawingView(getActivity().getApplicationContext());
        // Sized in bitmap pixels so its drawing cache lines up pixel for pixel with the bitmap
        // when both are drawn at (0, 0) on apply.
        drawingView.setLayoutParams(new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight));
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView1);
        imageView.setImageBitmap(bitmap);
        main_rl.addView(drawingView);
        contentView.findViewById(R.id.close_btn).setOnClickListener(this);
        contentView.findViewById(R.id.apply_btn).setOnClickListener(this);
        pencil_ll = (LinearLayout) contentView.findViewById(R.id.llbrush);
        eraser_ll = (LinearLayout) contentView.findViewById(R.id.lleraser);
        content_ll = (LinearLayout) contentView.findViewById(R.id.llcontent);
        image_zoom = (ImageView) contentView.findViewById(R.id.iv_zoom);
        pencil_btn = (ImageView) contentView.findViewById(R.id.iv_brush);
        eraser_btn = (ImageView) contentView.findViewById(R.id.iv_eraser);

        // Opens in brush mode, with only the brush size panel shown.
        pencil_ll.setVisibility(View.VISIBLE);
        eraser_ll.setVisibility(View.GONE);
        content_ll.setVisibility(View.VISIBLE);

        selectTool(R.id.iv_brush);
        image_zoom.setOnClickListener(this);
        pencil_btn.setOnClickListener(this);
        eraser_btn.setOnClickListener(this);
        brush_size_seekbar = (SeekBar) contentView.findViewById(R.id.brush_seekBar);
        eraser_size_seekbar = (SeekBar) contentView.findViewById(R.id.eraser_seekBar);
        brush_size_seekbar.setOnSeekBarChangeListener(brushSizeListener);
        eraser_size_seekbar.setOnSeekBarChangeListener(eraserSizeListener);
        // When the value changes, this fires onProgressChanged, so both size fields become 10; the
        // DrawingView gets a size only after the user releases a thumb.
        brush_size_seekbar.setProgress(10);
        eraser_size_seekbar.setProgress(10);
        undo_btn = (ImageView) contentView.findViewById(R.id.undo_btn);
        redo_btn = (ImageView) contentView.findViewById(R.id.redo_btn);
        undo_btn.setOnClickListener(this);
        redo_btn.setOnClickListener(this);
        main_rl.setOnTouchListener(new TouchBlocker());
    }

    /**
     * Marks exactly the matching one of the three tool icons as selected; an id not in the list
     * deselects all three.
     */
    public void selectTool(int toolId) {
        int[] imageViews = new int[]{R.id.iv_eraser, R.id.iv_brush, R.id.iv_zoom};
        for (int i = 0; i < 3; i++) {
            if (imageViews[i] == toolId) {
                contentView.findViewById(imageViews[i]).setSelected(true);
            } else {
                contentView.findViewById(imageViews[i]).setSelected(false);
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.close_btn) {
            showExitDialog();
        } else if (i == R.id.apply_btn) {
            // The drawing is committed before its cache is read, so the latest stroke is part of
            // the mask.
            drawingView.commitDrawing();
            // Output has the source's size, so the mask and bitmap both draw at the origin without
            // offset.
            Bitmap loadBitmapFromView = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas mainCanvas = new Canvas(loadBitmapFromView);
            // The drawing cache supplies the view's rendering as a bitmap to use as the mask.
            this.drawingView.setDrawingCacheEnabled(true);
            Paint mPaint = new Paint();
            mainCanvas.drawBitmap(this.drawingView.getDrawingCache(), 0.0f, 0.0f, mPaint);
            // Keep only the image pixels covered by the drawn mask
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // With SRC_IN, bitmap pixels survive only where the mask has alpha, scaled by it;
            // unpainted areas stay transparent.
            mainCanvas.drawBitmap(this.bitmap,0.0f,0.0f, mPaint);
            int x = (int) croppedCorners.left;
            int y = (int) croppedCorners.top;
            float right = croppedCorners.right;
            float bottom = croppedCorners.bottom;
            // Corner values are clamped to the bitmap. An empty right or bottom extends to the edge.
            int left = Math.min(x > 0 ? x : 0, bitmapWidth - 1);
            int top = Math.min(y > 0 ? y : 0, bitmapHeight - 1);
            int cropRight = right > left ? Math.min((int) Math.ceil(right), bitmapWidth) : bitmapWidth;
            int cropBottom = bottom > top ? Math.min((int) Math.ceil(bottom), bitmapHeight) : bitmapHeight;
            // For an 800x600 bitmap and corners (-5, 20, 300.4, 0): left 0, top 20, right ceil to
            // 301, bottom not above top so 600; the result is 301x580 taken from (0, 20).
            Bitmap croppedBitmap = Bitmap.createBitmap(loadBitmapFromView, left, top, cropRight - left, cropBottom - top);
            AppInitializer.imageEditState = 1;
            // The result goes into AppInitializer's shared state as well as to the listener.
            AppInitializer.editedBitmap = croppedBitmap;
            listener.onImageErased(croppedBitmap);
            dismiss();


        } else {
            // Brush and eraser fall through to set the mode and re-enable drawing below; zoom,
            // undo, redo and unknown ids return early.
            if (i == R.id.iv_brush) {
                content_ll.setVisibility(View.VISIBLE);
                selectTool(R.id.iv_brush);
                pencil_ll.setVisibility(View.VISIBLE);
                eraser_ll.setVisibility(View.GONE);
                curr_mode = pencil_mode;
            } else if (i == R.id.iv_eraser) {
                content_ll.setVisibility(View.VISIBLE);
                selectTool(R.id.iv_eraser);
                eraser_ll.setVisibility(View.VISIBLE);
                pencil_ll.setVisibility(View.GONE);
                curr_mode = eraser_mode;
            } else if (i == R.id.iv_zoom) {
                // Hides the size panels while keeping their space, and stops drawing so the view
                // can be zoomed.
                content_ll.setVisibility(View.INVISIBLE);
                selectTool(R.id.iv_zoom);
                AppInitializer.drawingEnabled = false;
                return;
            } else if (i == R.id.undo_btn) {
                this.drawingView.undo();
                return;
            } else if (i == R.id.redo_btn) {
                this.drawingView.redo();
                return;
            } else {
                return;
            }
            // Reached only after the brush or eraser branch, applying the chosen mode.
            this.drawingView.setMode(curr_mode);
            AppInitializer.drawingEnabled = true;
        }
    }

    public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            brush_size = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The size is applied on release rather than on every progress step.
            drawingView.setBrushSize(brush_size);
        }
    }

    public class EraserSizeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            eraser_size = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Same release-only rule as the brush size.
            drawingView.setEraserSize(eraser_size);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                // Sends the system back key to the exit confirmation instead of closing at once.
                handleBackPress(PaintEraseFragment.this);
            }
        };
        // Title feature is requested before onCreateView supplies content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
    /**
     * Back, from the system key, only asks; nothing is discarded until YES is chosen.
     */
    public static void handleBackPress(PaintEraseFragment fragment) {
        fragment.showExitDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }

        // createView must come first, since setupCanvas finds every view inside contentView.
        createView(inflater, container);
        setupCanvas();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the window exists, so the editor fills the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public interface EraseListener {

        /**
         * Receives the cropped result of apply; onEraseAborted is called only after the exit
         * dialog's YES.
         */
        void onImageErased(Bitmap bitmap);

        void onEraseAborted();
    }

}
