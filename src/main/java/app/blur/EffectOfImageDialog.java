/*
 * A full-screen dialog fragment that previews colour filters on a bitmap and reports the chosen
 * filter to a listener. newInstance stores the bitmap and listener. onCreateView inflates the
 * layout and runs initViews, which finds the views, shrinks the image and builds a thumbnail,
 * wires the back and OK buttons, then fills a one-row grid with one filtered thumbnail per effect
 * type and shows the unfiltered image. Tapping a grid cell re-renders the preview through
 * setSelectedEffect. OK passes selectedEffect to the listener, where null stands for the original
 * image, and back or cancel calls onEffectOfImageCancelled instead.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseDialogFragment;
import app.util.CommonUtils;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneEffectOfImageType;
import com.dortalor.boilerplate.utils.Size2;
import fileicon.FileIconLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EffectOfImageDialog extends BaseDialogFragment {
    public static void cancelFrom(EffectOfImageDialog dialog) {
        dialog.cancelAndDismiss();
    }

    public static void selectFrom(EffectOfImageDialog dialog, IPhoneEffectOfImageType effectOfImageType) {
        dialog.setSelectedEffect(effectOfImageType);
    }

    /**
     * The filters (imagefilter.ImageFilter) draw with a colour matrix in Java, so there is no
     * native library to load: they are always ready.
     */
    public static boolean loadNativeLibrary() {
        return true;
    }

    /**
     * Only a dialog built here has a listener and image; onCreateView checks the listener to catch
     * instances built any other way.
     */
    public static EffectOfImageDialog newInstance(Bitmap selectedImage, EffectOfImageListener listener) {
        EffectOfImageDialog photoEffectOfImageDialog = new EffectOfImageDialog();
        photoEffectOfImageDialog.listener = listener;
        photoEffectOfImageDialog.image = selectedImage;
        loadNativeLibrary();
        return photoEffectOfImageDialog;
    }

    public LinearLayout container;
    public ImageView previewImage;
    public GridView gridView;
    public EffectOfImageAdapter adapter;

    /**
     * image is replaced by a downscaled version in setupListeners when large, and thumbnail is the
     * smaller copy drawn in every grid cell.
     */
    public List<IPhoneEffectOfImageType> effectTypes;
    public EffectOfImageListener listener;
    public IPhoneEffectOfImageType selectedEffect;
    public Bitmap image;
    public Bitmap thumbnail;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.iphone_fragment_effect_of_image, container, false);
    }

    @Override
    public void initViews() {
        // setupListeners must run before setupGrid, because it assigns previewImage and thumbnail,
        // which the grid adapter and setSelectedEffect read.
        setupListeners();
        onBeforeShow();
        setupGrid();
        setSelectedEffect(null);
    }

    @Override
    public void onBeforeShow() {
        contentView.findViewById(R.id.imgBackButton).setOnClickListener(new CancelClickListener());
        contentView.findViewById(R.id.llOkButton).setOnClickListener(new SelectClickListener());
    }

    @Override
    public void setupListeners() {
        container = contentView.findViewById(R.id.llEffectOfImageViewContainer);
        previewImage = contentView.findViewById(R.id.imgEffectOfImagePreview);
        // The image is resized when either side reaches the 512 size; for example, a 1080×720
        // bitmap qualifies on width alone.
        if (image.getWidth() >= FileIconLoader.IconSize.SIZE_512.getWidth()
                || image.getHeight() >= FileIconLoader.IconSize.SIZE_512.getHeight()) {
            log("Image is more than High, resizing to GOOD " + Size2.fromBitmap(image));
            image = FileIconLoader.resizeBitmap(image, FileIconLoader.IconSize.SIZE_512);
        }
        // The thumbnail is cut from the possibly reduced image, so grid previews never work on the
        // full-size original.
        thumbnail = FileIconLoader.resizeBitmap(image, FileIconLoader.IconSize.SIZE_300);
    }

    public final void cancelAndDismiss() {
        // The listener hears of the cancel before the dialog closes.
        listener.onEffectOfImageCancelled();
        dismiss();
    }

    public final void setupGrid() {
        gridView = contentView.findViewById(R.id.gvEffectOfImageTypes);
        effectTypes = Arrays.asList(IPhoneEffectOfImageType.values());
        adapter = new EffectOfImageAdapter(getActivity(), thumbnail, effectTypes);
        // One column per item lays the grid out as a single horizontal row.
        gridView.setNumColumns(adapter.getCount());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Width is 80 dp per cell; with 10 effect types the adapter holds 11 items, counting the
        // leading original, so the grid is 880 dp wide.
        layoutParams.width = CommonUtils.dpToPx(getActivity(), 80.0F) * gridView.getCount();
        gridView.setLayoutParams(layoutParams);
        gridView.setColumnWidth(CommonUtils.dpToPx(getActivity(), 80.0F));
    }

    public final void setSelectedEffect(IPhoneEffectOfImageType selectedEffectOfImageType) {
        this.selectedEffect = selectedEffectOfImageType;
        log("setSelectedEffectOfImageType : " + this.selectedEffect + " - " + image);
        // Null stands for no filter, so the stored image is shown as is.
        if (selectedEffect == null) {
            previewImage.setImageBitmap(image);
            return;
        }
        // The filter runs on a mutable ARGB_8888 copy, so image stays unfiltered and each new
        // choice starts from the same source.
        previewImage.setImageBitmap(selectedEffect.processFilter(getActivity(), image.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through cancelFrom so the listener is told of the cancel, as with the
        // back button.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                cancelFrom(EffectOfImageDialog.this);
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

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

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to fill the screen here, in onStart, after the dialog
            // exists.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // selectedEffect is null when the original cell was last picked or nothing was tapped.
            listener.onEffectOfImageSelected(selectedEffect);
            dismiss();
        }
    }

    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            cancelFrom(EffectOfImageDialog.this);
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                // Position 0 yields null from the adapter, which selects the unfiltered image.
                IPhoneEffectOfImageType effectOfImageType = (IPhoneEffectOfImageType) parent.getItemAtPosition(position);
                if (effectOfImageType == null) {
                    effectOfImageType = null;
                }
                log("effectOfImageType : selected : " + effectOfImageType);
                selectFrom(EffectOfImageDialog.this, effectOfImageType);
            }
        }
    }

    /**
     * Grid adapter whose first item is null for the original, followed by every effect type.
     * Filtered cells are cached by the type's toString, so each filter is applied to the thumbnail
     * only once; the original cell is not cached and is inflated anew on each call.
     */
    public static class EffectOfImageAdapter extends BaseAdapter {
        public ArrayList<IPhoneEffectOfImageType> items = new ArrayList<>();
        public LayoutInflater inflater;
        public HashMap<String, View> viewCache = new HashMap<>();
        public Bitmap previewBitmap;
        public Context context;

        public EffectOfImageAdapter(Context context, Bitmap previewBitmap, List<IPhoneEffectOfImageType> photoEffectOfImageTypes) {
            this.context = context;
            this.previewBitmap = previewBitmap;
            inflater = LayoutInflater.from(context);
            // first entry stands for the unfiltered original
            items.add(null);
            items.addAll(photoEffectOfImageTypes);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            IPhoneEffectOfImageType effectOfImageType = (IPhoneEffectOfImageType) getItem(index);
            if (effectOfImageType == null) {
                effectOfImageType = null;
            }
            // A cached view is returned whatever recycled view the grid offers, which avoids
            // re-running the filter.
            if (effectOfImageType != null && viewCache.containsKey(effectOfImageType.toString())) {
                return viewCache.get(effectOfImageType.toString());
            }
            view = inflater.inflate(R.layout.iphone_item_effect_of_image_type, null);
            TextView textView = view.findViewById(R.id.tvEffectOfImageDisplayName);
            ImageView imageView = view.findViewById(R.id.imageView);
            if (effectOfImageType == null) {
                imageView.setImageBitmap(previewBitmap);
                textView.setText("ORIGINAL");
                return view;
            }
            textView.setText(effectOfImageType.getFriendlyName());
            // Each cell filters its own mutable copy, so previewBitmap stays the unfiltered source
            // for every other cell.
            imageView.setImageBitmap(effectOfImageType.processFilter(context, previewBitmap.copy(Bitmap.Config.ARGB_8888, true)));
            viewCache.put(effectOfImageType.toString(), view);
            return view;
        }
    }

    /**
     * onEffectOfImageSelected can receive null, meaning the original image was chosen.
     */
    public interface EffectOfImageListener {
        void onEffectOfImageSelected(IPhoneEffectOfImageType effectOfImageType);

        void onEffectOfImageCancelled();
    }

}
