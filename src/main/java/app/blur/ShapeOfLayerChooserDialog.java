/*
 * Lets the user pick and tune a clip shape for one editor layer in a full-screen dialog, and then
 * either keep it or roll it back. On creation it saves the layer's current shape type, its shape
 * view and that view's JSON configuration. It then lifts the layer's root view out of its parent
 * into the dialog's preview container. A horizontal grid of shape types and per-type option panels
 * write into control fields and push those values straight onto the layer's live shape view. Done
 * puts the view back and notifies the listener; back or cancel also puts it back, restores the
 * saved shape and configuration, and takes the cancel callback.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseDialogFragment;
import app.util.CommonUtils;

import shapeview.ShapeOfView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneShapeOfLayerType;
import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.Layer;
import com.dortalor.view.SegmentedGroup;

import colorpicker.ColorPickerDialog2;
import colorchooser.ColorChooserDialog;

import shapes.ArcShapeOfView;
import shapes.BorderShapeOfView;
import shapes.DiagonalShapeOfView;
import shapes.PolygonShape;
import shapes.StarShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// - # Shape of Layer Chooser Dialog
public class ShapeOfLayerChooserDialog
    extends BaseDialogFragment{

    /**
     * Set only by newInstance; the done and cancel paths call it directly, so it must be set
     * before either of them runs.
     */
    public ShapeOfLayerListener listener ;
    /**
     * The layer being edited, also set only by newInstance; every read goes through getLayer, and
     * its root view is the one moved into and out of the dialog.
     */
    public Layer layer;
    /**
     * JSON snapshot of the original shape view, taken before any edits. It stays null when the
     * layer had no shape or toJson threw, and in that case cancel skips reloading it.
     */
    public JSONObject	originalConfiguration ;

    // - ## Attached Shape View
    public int originalIndex = -1;

    // - ## shape options
    public LinearLayout shapeOptionsContainer;

    /**
     * Preview container inside the dialog layout; it holds the layer's root view between
     * attachShapeView and restoreShapeView.
     */
    public FrameLayout shapeViewContainer;
    public LinearLayout polygonOptions;
    public LinearLayout starOptions;
    public LinearLayout arcOptions;
    public LinearLayout polygonNumberOfSideOptionItems;
    public LinearLayout starNumberOfPointOptionItems=null;
    public GridView shapeOfLayerTypesGrid;
    /**
     * The params and parent the root view had before it was moved, kept so restoreShapeView can
     * put it back as it was; both are null until attachShapeView runs.
     */
    public FrameLayout.LayoutParams originalLayoutParams=null;
    public ViewGroup originalParent=null;

    public SegmentedGroup sgDiagonalDirection;
    public SegmentedGroup sgDiagonalPosition;
    public LinearLayout circleOptions;
    public LinearLayout diagonalOptions;
    public ImageView llBorderColor;
    public SeekBar sbArcHeight=null;
    public SeekBar sbCircleBorderWidth=null;
    public SeekBar sbDiagonalAngle=null;
    /**
     * All enum constants in declaration order; the adapter adds a leading null entry in front of
     * these.
     */
    public List<IPhoneShapeOfLayerType> shapeOfLayerTypes;

    public ShapeTypeAdapter shapeOfLayerTypesAdapter;
    /**
     * The shape view instance the layer held when the dialog opened; cancel hands it back to the
     * layer, so even a change of type can be undone.
     */
    public ShapeOfView originalShapeOfView;
    /**
     * The shape type the layer held on opening, rebuilt from its string form; null means the layer
     * had no shape.
     */
    public IPhoneShapeOfLayerType originalShapeOfLayerType;


    // - ## control values
    public int arcHeight=10;
    /**
     * These control values start at their defaults and are overwritten by restoreControlValues
     * only for the layer's current type. They survive switching types, so picking a type again
     * reuses the last values set for it.
     */
    public int borderColor=Color.BLACK;
    public int borderWidth=1;
    public int diagonalAngle=10;
    public int diagonalDirection=1;
    public int diagonalPosition=1;
    /**
     * Defaults used when polygon or star is first chosen from the grid: a four-sided polygon and a
     * five-point star.
     */
    public int selectedPolygonNumberOfSides =4;
    public int selectedStarNumberOfPoints=5;
    /**
     * The type currently chosen in the dialog; null stands for no shape and makes every apply
     * method return early.
     */
    public IPhoneShapeOfLayerType selectedShapeOfLayerType;


    // - ## Create Shape of Layer Chooser Dialog
    public static ShapeOfLayerChooserDialog newInstance(Layer selectedLayer, ShapeOfLayerListener listener1) {
        // Both values are kept only in fields; no arguments bundle is used.
        ShapeOfLayerChooserDialog fragment = new ShapeOfLayerChooserDialog();
        fragment.listener = listener1;
        fragment.layer = selectedLayer;

        return fragment;
    }


    // - ## Base Dialog Implementation
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Also stored in the contentView field, which every setup method below searches for its
        // views, so this must run before initViews.
        contentView = inflater.inflate(R.layout.iphone_fragment_choose_shape_of_layer, container, false);
        return contentView;
    }

    /**
     * Order matters here. The original shape is snapshotted before anything can change it, and the
     * root view is moved before the controls start editing it. Every panel and seek bar must exist
     * before restoreControlValues fills them from the layer.
     */
    @Override
    public void initViews() {
        // - ## Save original shape state
        setupListeners();

        // - ## Move the layer view into the dialog
        attachShapeView();

        // - ## adjust back and done buttons listeners
        onBeforeShow();

        // - ## Grid
        setupShapeTypeGrid();

        // - ## Background
        setupBackgroundOptions();

        // - ## shape options
        setupShapeOptions();

        // - ## Set Controls values from layer
        restoreControlValues();

    }
    @Override
    public void onBeforeShow(){

        // Back and done both end the dialog, but only back rolls the layer back; see cancel and
        // DoneButtonListener.
        contentView.findViewById(R.id.imgBackButton).setOnClickListener(new BackButtonListener());

        contentView.findViewById(R.id.imgDoneButton).setOnClickListener(new DoneButtonListener());

    }
    @Override
    public void setupListeners() {

        // Clears the snapshot first, so a layer with no shape leaves all three fields null. When a
        // shape is present, the type is rebuilt from its string form and the live view is kept by
        // reference. Its settings are copied out as JSON; a JSONException is swallowed and leaves
        // only the configuration null.
        originalShapeOfLayerType =null;
        originalShapeOfView =null;
        originalConfiguration =null;
        if(getLayer().getSelectedShapeOfLayerType()!=null) {
            originalShapeOfLayerType = IPhoneShapeOfLayerType.from(getLayer().getSelectedShapeOfLayerType().toString());
            originalShapeOfView =getLayer().getShapeOfViewInstance();
            try {
                originalConfiguration = originalShapeOfView.toJson();
            } catch (JSONException e) {
            }

        }
    }
    public void attachShapeView() {

        // Recorded from the layer's index, which restoreShapeView later uses as the child position
        // in the original parent.
        originalIndex = getLayer().getIndex();

        shapeViewContainer = (FrameLayout) contentView.findViewById(R.id.flShapeOfLayerViewContainer);
        // Parent and params must be read before removeView, because after removal the view has no
        // parent.
        originalParent = ((ViewGroup) getRootView2().getParent());
        originalLayoutParams = (FrameLayout.LayoutParams) getRootView2().getLayoutParams();

        originalParent.removeView(getRootView2());
        // The selection background and selectability are switched off while the view sits in the
        // preview; restoreShapeView switches both back on.
        getLayer().setRootViewBackgroundForSelection(false);
        getLayer().setIsSelectable(false);

        // Centred, content-sized params replace the original ones so the layer shows in the middle
        // of the preview; the originals are kept in originalLayoutParams.
        getRootView2().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        shapeViewContainer.addView(getRootView2());
    }


    public final void setupShapeTypeGrid() {
        shapeOfLayerTypesGrid = (GridView) contentView.findViewById(R.id.gvShapeOfLayerTypes);
        shapeOfLayerTypes = Arrays.asList(IPhoneShapeOfLayerType.values());
        shapeOfLayerTypesAdapter = new ShapeTypeAdapter(getActivity(), shapeOfLayerTypes);
        // The column count equals the item count, and the width below is 80dp per item, so all
        // types lie in one horizontal row. For example, six items give six columns and a
        // 480dp-wide grid.
        shapeOfLayerTypesGrid.setNumColumns(shapeOfLayerTypesAdapter.getCount());
        shapeOfLayerTypesGrid.setAdapter(shapeOfLayerTypesAdapter);
        shapeOfLayerTypesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (ShapeOfLayerChooserDialog.this.listener != null) {
                    // Position 0 yields null from the adapter, which setSelectedShapeOfLayerType
                    // treats as removing the shape.
                    IPhoneShapeOfLayerType shapeOfLayerType = (IPhoneShapeOfLayerType) parent.getItemAtPosition(position);
                    shapeOfLayerType = (shapeOfLayerType == null) ? null : shapeOfLayerType;

                    log("shapeOfLayerType : selected : " + shapeOfLayerType);
                    setSelectedShapeOfLayerType(shapeOfLayerType);
                }
            }
        });

        // The params are cast to LinearLayout.LayoutParams, so the grid must sit directly inside a
        // LinearLayout in the layout.
        LinearLayout.LayoutParams shapesTypeGridLayoutParams = (LinearLayout.LayoutParams) shapeOfLayerTypesGrid.getLayoutParams();
        (shapesTypeGridLayoutParams).width = CommonUtils.dpToPx(getActivity(), 80.0F) * shapeOfLayerTypesGrid.getCount();
        shapeOfLayerTypesGrid.setLayoutParams(shapesTypeGridLayoutParams);
        shapeOfLayerTypesGrid.setColumnWidth(CommonUtils.dpToPx(getActivity(), 80.0F));
    }

    public void setupBackgroundOptions() {

        // Both background actions are handed to the layer itself; this dialog keeps no background
        // state.
        View root = contentView.findViewById(R.id.llBackgroundOptions);

        root.findViewById(R.id.llBackgroundOptions_Color).setOnClickListener(new BackgroundColorClickListener());
        root.findViewById(R.id.llBackgroundOptions_Pattern).setOnClickListener(new BackgroundPatternClickListener());
    }


    public void setupShapeOptions() {
        // All five option panels are looked up inside this container. updateOptionVisibility hides
        // every child of it, so any panel placed here shares that one-at-a-time display.
        shapeOptionsContainer = (LinearLayout) contentView.findViewById(R.id.llShapeOptionsContainer);

        setupCircleOptions();
        setupArcOptions();
        setupPolygonOptions();
        setupStarOptions();
        setupDiagonalOptions();
    }
    public final void restoreShapeView() {

        // Reverses attachShapeView. The view must leave the preview container first, because
        // addView throws for a child that already has a parent.
        shapeViewContainer.removeView(getRootView2());

        // The view is reinserted at the recorded index with its original params, so the layer
        // returns to its earlier stacking position.
        originalParent.addView(getRootView2(), originalIndex);
        getRootView2().setLayoutParams(originalLayoutParams);

        getLayer().setRootViewBackgroundForSelection(true);
        getLayer().setIsSelectable(true);
    }


    public void setupCircleOptions() {
        circleOptions = (LinearLayout) shapeOptionsContainer.findViewById(R.id.llCircleOptions);
        // Every option panel starts hidden; updateOptionVisibility later shows only the one for
        // the selected type.
        circleOptions.setVisibility(View.GONE);

        final TextView label = (TextView) circleOptions.findViewById(R.id.tvDisplayNameAndValueLabel);
        if(label!=null){
            // The label's initial text is kept in its tag as a prefix, so each progress change can
            // rebuild the text as prefix plus value instead of appending to it again and again.
            label.setTag(label.getText());
        }
        sbCircleBorderWidth = (SeekBar) circleOptions.findViewById(R.id.sbCircleBorderWidth);
        sbCircleBorderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // The label follows every change, but the shape changes only for user drags.
                // Programmatic setProgress calls from restoreControlValues report fromUser false,
                // so they do not write back.
                label.setText(label.getTag() + " - " + progressValue);
                if (fromUser) {
                    setBorderWidth(progressValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The border width range is 0 to 100; restoreControlValues relies on this when it reads
        // the layer's width back through the seek bar.
        sbCircleBorderWidth.setMax(100);
        sbCircleBorderWidth.incrementProgressBy(1);

        llBorderColor = (ImageView) circleOptions.findViewById(R.id.llBorderColor);
        llBorderColor.setOnClickListener(new BorderColorClickListener());

    }

    public void setupArcOptions() {
        arcOptions = (LinearLayout) shapeOptionsContainer.findViewById(R.id.llArcOptions);
        arcOptions.setVisibility(View.GONE);

        final TextView label = (TextView) arcOptions.findViewById(R.id.tvDisplayNameAndValueLabel);
        if(label!=null){
            label.setTag(label.getText());
        }
        sbArcHeight = (SeekBar) arcOptions.findViewById(R.id.sbArcHeight);
        sbArcHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // the displayed arc height starts at 25
                int progress = progressValue+25;
                // Progress 0..100 maps to arc heights 25..125, so a progress of 15 shows and
                // applies 40. restoreControlValues subtracts the same 25 to go the other way.
                label.setText(label.getTag() + " - " + progress);
                if (fromUser) {
                    setArcHeight(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbArcHeight.setMax(100);
        sbArcHeight.incrementProgressBy(4);
    }

    public void setupDiagonalOptions() {
        diagonalOptions = (LinearLayout) shapeOptionsContainer.findViewById(R.id.llDiagonalOptions);
        diagonalOptions.setVisibility(View.GONE);

        // Each of the three diagonal controls writes one field and then re-applies all three
        // values together through applyDiagonal.
        setupDiagonalAngle();
        setupDiagonalPosition();
        setupDiagonalDirection();
    }

    public void setupDiagonalAngle() {
        final View llDiagonalAngle = diagonalOptions.findViewById(R.id.llDiagonalAngle);
        final TextView label = (TextView) llDiagonalAngle.findViewById(R.id.tvDisplayNameAndValueLabel);
        if(label!=null){
            label.setTag(label.getText());
        }
        sbDiagonalAngle = (SeekBar) diagonalOptions.findViewById(R.id.sbDiagonalAngle);
        sbDiagonalAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                label.setText(label.getTag() + " - " + progressValue);
                if (fromUser) {
                    setDiagonalAngle(progressValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbDiagonalAngle.setMax(100);
        sbDiagonalAngle.incrementProgressBy(4);
    }

    public void setupDiagonalDirection() {
        sgDiagonalDirection = (SegmentedGroup) diagonalOptions.findViewById(R.id.sgDiagonalDirection);
        sgDiagonalDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck on a RadioGroup reports an id of -1, which this guard ignores, so
                // clearing the group in restoreControlValues does not change the shape.
                if (checkedId > -1) {

                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    if (radioButton != null) {
                        // Each radio button's tag holds the integer value to apply; a tag that is
                        // not a number makes parseInt throw.
                        final String tag = radioButton.getTag().toString();
                        setDiagonalDirection(Integer.parseInt(tag));
                    }
                }
            }
        });
    }

    public void setupDiagonalPosition() {
        sgDiagonalPosition = (SegmentedGroup) diagonalOptions.findViewById(R.id.sgDiagonalPosition);
        sgDiagonalPosition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > -1) {

                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    if (radioButton != null) {
                        final String tag = radioButton.getTag().toString();
                        // Same tag-to-integer scheme as the direction group, applied to the
                        // position field.
                        setDiagonalPosition(Integer.parseInt(tag));
                    }
                }
            }
        });
    }

    public void setupPolygonOptions() {
        polygonOptions = (LinearLayout) shapeOptionsContainer.findViewById(R.id.llPolygonOptions);
        polygonOptions.setVisibility(View.GONE);

        polygonNumberOfSideOptionItems = (LinearLayout) polygonOptions.findViewById(R.id.llPolygonNumberOfSideOptionItems);
        // Each child item carries its side count as a tag; a click applies that count and then
        // marks only that item as selected.
        for (int i = 0; i < polygonNumberOfSideOptionItems.getChildCount(); i++) {
            polygonNumberOfSideOptionItems.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPolygonNumberOfSides(Integer.parseInt(v.getTag().toString()));
                    // This must follow the setter, which first deselects every item; in the
                    // reverse order the clicked item would be cleared too.
                    v.setSelected(true);
                }
            });
        }
    }

    public void setupStarOptions() {

        starOptions = (LinearLayout) shapeOptionsContainer.findViewById(R.id.llStarOptions);
        starOptions.setVisibility(View.GONE);

        starNumberOfPointOptionItems = (LinearLayout) starOptions.findViewById(R.id.llStarNumberOfPointOptionItems);
        for (int i = 0; i < starNumberOfPointOptionItems.getChildCount(); i++) {
            starNumberOfPointOptionItems.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedStarNumberOfPoints(Integer.parseInt(v.getTag().toString()));
                    // Same order as the polygon items: the setter clears all selections, and then
                    // the clicked star item is marked.
                    v.setSelected(true);
                }
            });
        }
    }


    /**
     * Callbacks for the two ways the dialog ends. Both fire after the layer's root view is back in
     * its original parent and before dismiss.
     */
    public interface ShapeOfLayerListener {

        void onShapeOfLayerSelected();
        void onShapeOfLayerCancelled();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int theme = getTheme();

        @SuppressLint("ResourceType")
        final
        Dialog dialog = new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                ShapeOfLayerChooserDialog.this.cancel();
            }
        };
        // The title feature must be requested before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // - ## Create Content View
        final View contentView = createView(inflater, container);

        // - ## init view
        initViews();

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width and height both match the parent, so the transparent dialog covers the whole
            // window area.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    // - ##  back button listener
    public class BackButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            ShapeOfLayerChooserDialog.this.cancel();
        }
    }

    // - ##  done button listener
    public class DoneButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The view goes back before the listener runs, so the callback sees the layer in its
            // usual parent; the shape chosen in the dialog stays on the layer.
            ShapeOfLayerChooserDialog.this.restoreShapeView();
            ShapeOfLayerChooserDialog.this.listener.onShapeOfLayerSelected();
            ShapeOfLayerChooserDialog.this.dismiss();
        }
    }

    // - ##  cancel chooser dialog
    public final void cancel(){

        // The undo runs in three steps. The view returns to its parent, the layer gets back its
        // original type and view instance (null for none), and then that instance reloads its
        // saved JSON.
        restoreShapeView();

        getLayer().setSelectedShapeOfLayer(originalShapeOfLayerType, originalShapeOfView);

        // The apply methods edit the layer's current shape view in place, and that can be the
        // saved instance itself, so reloading the snapshot undoes those edits. This is skipped
        // when no snapshot exists.
        if (originalShapeOfView != null && originalConfiguration!=null) {
            originalShapeOfView.loadConfiguration(originalConfiguration);
        }

        ShapeOfLayerChooserDialog.this.listener.onShapeOfLayerCancelled();
        ShapeOfLayerChooserDialog.this.dismiss();
    }

    public Layer getLayer(){
        return this.layer ;
    }

    // - ##  background color listener
    public class BackgroundColorClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            getLayer().showBackgroundColorChooserDialog();
        }
    }
    // - ##  background pattern listener
    public class BackgroundPatternClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            Layer.showBackgroundPatternChooserDialog(getLayer());
        }
    }

    // - ##  border color listener
    public class BorderColorClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            openBorderColorPicker();
        }
    }

    // - ##  border color picked listener
    public class BorderColorPickedListener implements ColorPickerDialog2.ColorPickerListener {

        @Override
        public void onCancel(ColorPickerDialog2 dialog) {

        }

        @Override
        public void onOk(ColorPickerDialog2 dialog, int color) {
            // The colour is stored and applied to the shape, and then the swatch is tinted with
            // SRC mode, which replaces its pixels with the plain colour.
            setBorderColor(color);
            llBorderColor.setColorFilter(color, PorterDuff.Mode.SRC);
        }
    }

    /**
     * Grid adapter over the shape types with an extra null entry at position 0 for no shape, so
     * getCount is the number of types plus one.
     */
    public static class ShapeTypeAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<IPhoneShapeOfLayerType> shapeTypes = new ArrayList<IPhoneShapeOfLayerType>();
        public LayoutInflater inflater;
        /**
         * Views for real types are cached by the type's string form and reused for the life of the
         * adapter; the no-shape item is never cached.
         */
        public HashMap<String, View> viewCache = new HashMap<String, View>();

        public ShapeTypeAdapter(Context context, List<IPhoneShapeOfLayerType> shapeOfLayerTypes) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            // first item stands for "no shape"
            this.shapeTypes.add(null);
            this.shapeTypes.addAll(shapeOfLayerTypes);

        }

        @Override
        public int getCount() {
            return shapeTypes.size();
        }

        @Override
        public Object getItem(int location) {
            return shapeTypes.get(location);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handler reads the item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            IPhoneShapeOfLayerType shapeOfLayerType = (IPhoneShapeOfLayerType) getItem(position);
            shapeOfLayerType = (shapeOfLayerType == null) ? null : shapeOfLayerType;

            // A cached view is returned as is and convertView is ignored, so each type keeps one
            // view instance.
            if (shapeOfLayerType != null && this.viewCache.containsKey(shapeOfLayerType.toString())) {
                return (View) this.viewCache.get(shapeOfLayerType.toString());
            }

            // Inflated with no parent, so the item layout's own root layout attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.iphone_item_shape_image_type, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            if (shapeOfLayerType == null) {
                imageView.setImageResource(R.drawable.ic_shape_of_layer_none);
                return convertView;
            }

            imageView.setImageResource(shapeOfLayerType.getThumbnailResource());

            this.viewCache.put(shapeOfLayerType.toString(), convertView);
            return convertView;
        }
    }

    /**
     * For null, the panels are hidden and the layer is told to drop its shape. Otherwise a JSON
     * object is filled with the current control values for that type, and the layer builds its
     * shape from it. For example, choosing STAR with the defaults sends starNumberOfPoints 5.
     */
    public final void setSelectedShapeOfLayerType(IPhoneShapeOfLayerType shapeOfLayerType) {
        this.selectedShapeOfLayerType = shapeOfLayerType;
        if (this.selectedShapeOfLayerType == null) {
            updateOptionVisibility();
            getLayer().setSelectedShapeOfLayer(this.selectedShapeOfLayerType);
            return;
        }

        JSONObject configuration = new JSONObject();
        try {
            // Types outside these five cases add no keys, so the layer receives an empty
            // configuration for them.
            switch (selectedShapeOfLayerType) {
                case ARC: {
                    configuration.put("arcHeight", this.arcHeight);
                    break;
                }
                case CIRCLE: {
                    configuration.put("circleBorderWidth", this.borderWidth);
                    configuration.put("circleBorderColor", this.borderColor);
                    break;
                }
                case DIAGONAL: {
                    configuration.put("diagonalAngle", this.diagonalAngle);
                    configuration.put("diagonalDirection", this.diagonalDirection);
                    configuration.put("diagonalPosition", this.diagonalPosition);
                    break;
                }
                case POLYGON: {
                    configuration.put("polygonNumberOfSides", this.selectedPolygonNumberOfSides);
                    break;
                }
                case STAR: {
                    configuration.put("starNumberOfPoints", this.selectedStarNumberOfPoints);
                    break;
                }
            }
        }
        catch (Exception e) {
            // A failed put only logs; the layer then receives whatever keys were added before the
            // failure.
            log("Error creating configuration Json Object : " + e);
        }

        getLayer().setSelectedShapeOfLayerWithConfiguration(this.selectedShapeOfLayerType, configuration);
        // The panels switch after the layer change, so the visible panel matches the new type.
        updateOptionVisibility();
    }

    public void setSelectedStarNumberOfPoints(int selectedStarNumberOfPoints) {
        this.selectedStarNumberOfPoints = selectedStarNumberOfPoints;

        log("Setting new setSelectedStarNumberOfPoints (" + this.selectedStarNumberOfPoints + ")");
        // The new count is applied to the layer's star shape before the item selections are
        // cleared; the click handler that called this then marks the tapped item.
        applyStarPoints();

        // deselect all items
        for (int i = 0; i < this.starNumberOfPointOptionItems.getChildCount(); i++) {
            this.starNumberOfPointOptionItems.getChildAt(i).setSelected(false);
        }
    }

    public void openBorderColorPicker() {
        // The picker opens with the current border colour and reports back through
        // BorderColorPickedListener.
        ColorChooserDialog colorChooser = new ColorChooserDialog(Editor.getSharedInstance(), this.borderColor, true, new BorderColorPickedListener());
        colorChooser.show();
    }

    public final void updateOptionVisibility() {
        // Every child of the container is hidden first, and then at most one panel is shown; null,
        // or any type without a case, leaves all of them hidden.
        for (int i = 0; i < shapeOptionsContainer.getChildCount(); i++) {
            shapeOptionsContainer.getChildAt(i).setVisibility(View.GONE);
        }

        if (this.selectedShapeOfLayerType == null) {
            return;
        }

        switch (this.selectedShapeOfLayerType) {
            case DIAGONAL: {
                this.diagonalOptions.setVisibility(View.VISIBLE);
                break;
            }
            case POLYGON: {
                this.polygonOptions.setVisibility(View.VISIBLE);
                break;
            }
            case ARC: {
                this.arcOptions.setVisibility(View.VISIBLE);
                break;
            }
            case CIRCLE: {
                this.circleOptions.setVisibility(View.VISIBLE);
                break;
            }
            case STAR: {
                this.starOptions.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public void setSelectedPolygonNumberOfSides(int selectedPolygonNumberOfSides) {
        this.selectedPolygonNumberOfSides = selectedPolygonNumberOfSides;

        log("Setting new setSelectedPolygonNumberOfSides (" + this.selectedPolygonNumberOfSides + ")");
        // Same flow as the star setter: apply to the layer's polygon shape, then clear every item
        // so the caller can mark the tapped one.
        applyPolygonSides();

        // deselect all items
        for (int i = 0; i < this.polygonNumberOfSideOptionItems.getChildCount(); i++) {
            this.polygonNumberOfSideOptionItems.getChildAt(i).setSelected(false);
        }
    }

    /**
     * The position, direction and angle setters all re-apply the full diagonal state, so the shape
     * never mixes old and new values of these three.
     */
    public void setDiagonalPosition(int diagonalPosition) {
        this.diagonalPosition = diagonalPosition;
        applyDiagonal();
    }

    public void setDiagonalDirection(int diagonalDirection) {
        this.diagonalDirection = diagonalDirection;
        applyDiagonal();

    }

    
    public void setArcHeight(int arcHeight) {
        this.arcHeight = arcHeight;
        applyArcHeight();
    }
    /**
     * The width and colour setters both call applyBorder, which sets colour and width together.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        applyBorder();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        applyBorder();
    }

    public void setDiagonalAngle(int diagonalAngle) {
        this.diagonalAngle = diagonalAngle;
        applyDiagonal();
    }

    /**
     * Returns early when no type is chosen or there is no layer. The cast expects the layer's
     * current shape view to be an ArcShapeOfView, which matches the arc panel being visible only
     * while ARC is selected; a null instance is skipped.
     */
    public final void applyArcHeight() {
        if(this.selectedShapeOfLayerType==null || getLayer() == null){
            return;
        }

        ArcShapeOfView arcShapeOfView = (ArcShapeOfView) getLayer().getShapeOfViewInstance();
        if (arcShapeOfView != null) {
            arcShapeOfView.setArcHeight(this.arcHeight);
        }
    }

    public final void applyBorder() {
        if(this.selectedShapeOfLayerType==null || getLayer() == null){
            return;
        }


        // Same pattern as applyArcHeight; the width field is passed on as pixels.
        BorderShapeOfView borderShapeOfView = (BorderShapeOfView) getLayer().getShapeOfViewInstance();
        if (borderShapeOfView != null) {
            borderShapeOfView.setBorderColor(this.borderColor);
            borderShapeOfView.setBorderWidthPx(this.borderWidth);
        }
    }

    @SuppressLint("WrongConstant")
    public final void applyDiagonal() {
        if(this.selectedShapeOfLayerType==null || getLayer() == null){
            return;
        }

        DiagonalShapeOfView diagonalShapeOfView = (DiagonalShapeOfView) getLayer().getShapeOfViewInstance();
        if (diagonalShapeOfView != null) {
            diagonalShapeOfView.setDiagonalAngle(this.diagonalAngle);
            diagonalShapeOfView.setDiagonalPosition(
                    this.diagonalPosition);
            diagonalShapeOfView.setDiagonalDirection(this.diagonalDirection);

        }
    }

    public final void applyPolygonSides() {
        if(this.selectedShapeOfLayerType==null || getLayer() == null){
            return;
        }


        // The cast matches POLYGON being selected, the only state in which the side-count items
        // are shown.
        PolygonShape polygonShapeOfView = (PolygonShape) getLayer().getShapeOfViewInstance();
        if (polygonShapeOfView != null) {
            polygonShapeOfView.setNoOfSides(this.selectedPolygonNumberOfSides);
        }
    }

    public final void applyStarPoints() {
        if(this.selectedShapeOfLayerType==null || getLayer() == null){
            return;
        }

        // The cast matches STAR being selected, the only state in which the point-count items are
        // shown.
        StarShape starShapeOfView = (StarShape) getLayer().getShapeOfViewInstance();
        if (starShapeOfView != null) {
            starShapeOfView.setNoOfPoints(this.selectedStarNumberOfPoints);
        }
    }

    /**
     * Copies the layer's current shape settings into the fields and controls so the dialog opens
     * on them. It runs last in initViews, after every panel exists. With no shape, only the
     * selected type is cleared and every panel stays hidden.
     */
    public final void restoreControlValues() {
        if(getLayer().getSelectedShapeOfLayerType()==null){
            this.selectedShapeOfLayerType =null;
            return;
        }

        log("setControlsValuesFromLayer : " + originalConfiguration);
        this.selectedShapeOfLayerType = getLayer().getSelectedShapeOfLayerType();

        updateOptionVisibility();
        switch (this.selectedShapeOfLayerType) {
            case ARC: {
                ArcShapeOfView arcShapeOfView = (ArcShapeOfView) getLayer().getShapeOfViewInstance();

                this.arcHeight = arcShapeOfView.getArcHeight();
                // Reverse of the seek bar's +25 offset: a stored arc height of 40 becomes progress
                // 15. The seek bar clamps heights outside 25..125, while the field keeps the
                // layer's raw value.
                sbArcHeight.setProgress(this.arcHeight-25);
                break;
            }
            case CIRCLE: {
                final BorderShapeOfView borderShapeOfView = (BorderShapeOfView) getLayer().getShapeOfViewInstance();

                sbCircleBorderWidth.setProgress((int) borderShapeOfView.getBorderWidth());
                // The width field is read back from the seek bar, so it is clamped to 0..100; a
                // border width of 150 is stored as 100.
                this.borderWidth = sbCircleBorderWidth.getProgress();

                llBorderColor.setColorFilter(borderShapeOfView.getBorderColor(), PorterDuff.Mode.SRC);
                this.borderColor = borderShapeOfView.getBorderColor();

                break;
            }
            case DIAGONAL: {
                DiagonalShapeOfView diagonalShapeOfView = (DiagonalShapeOfView) getLayer().getShapeOfViewInstance();

                sbDiagonalAngle.setProgress(diagonalShapeOfView.getDiagonalAngle());
                // Read back through the seek bar as well, so the angle field is clamped to 0..100.
                this.diagonalAngle = sbDiagonalAngle.getProgress();
                this.diagonalPosition = diagonalShapeOfView.getDiagonalPosition();
                this.diagonalDirection = diagonalShapeOfView.getDiagonalDirection();

                // Checking a button fires the group listener, which calls the setter and
                // applyDiagonal; because the fields already hold the layer's values, this only
                // re-applies them. The clearCheck calls report -1 and are ignored. Any exception
                // here, including no button with a matching tag, is shown as a toast.
                try {
                    this.sgDiagonalDirection.clearCheck();
                    RadioButton rbButtonItem = (RadioButton) this.sgDiagonalDirection.findViewWithTag("" + this.diagonalDirection);
                    rbButtonItem.setChecked(true);

                    this.sgDiagonalPosition.clearCheck();
                    RadioButton radioButtonItem = (RadioButton) sgDiagonalPosition.findViewWithTag("" + this.diagonalPosition);
                    radioButtonItem.setChecked(true);
                }
                catch (Exception e) {
                    CommonUtils.showShortToast(getActivity(), "Exp caught : " + e.toString());
                }

                break;
            }
            case POLYGON: {
                PolygonShape polygonShapeOfView = (PolygonShape) getLayer().getShapeOfViewInstance();

                this.selectedPolygonNumberOfSides = Integer.parseInt("" + polygonShapeOfView.getNoOfSides());
                View viewByTag = this.polygonNumberOfSideOptionItems.findViewWithTag("" + this.selectedPolygonNumberOfSides);
                // The current side count is marked by enlarging its item to 1.2 times, not by the
                // selected state that clicks use.
                viewByTag.setScaleX((float) 1.2);
                viewByTag.setScaleY((float)1.2);

                break;
            }
            case STAR: {
                StarShape starShapeOfView = (StarShape) getLayer().getShapeOfViewInstance();

                this.selectedStarNumberOfPoints = Integer.parseInt("" + starShapeOfView.getNoOfPoints());
                View viewByTag = this.starNumberOfPointOptionItems.findViewWithTag("" + this.selectedStarNumberOfPoints);
                viewByTag.setScaleX((float) 1.2);
                viewByTag.setScaleY((float) 1.2);
                break;
            }
        }
    }

    /**
     * The layer's root FrameLayout, which is the view moved into the preview and back.
     */
    public FrameLayout getRootView2(){
        return this.getLayer().getRootView();
    }

}
