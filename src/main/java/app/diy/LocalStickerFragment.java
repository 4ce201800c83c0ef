/*
 * Shows the sticker packs stored on the device as a list, built from the subfolders of the sticker
 * root directory, and lets the user open, reorder or delete them. When the page becomes visible,
 * onVisible queues ReloadRunnable on a background executor. That runnable scans the folders
 * through loadStickerPacks and posts UpdateListRunnable to the UI thread, where setupAdapter
 * builds a fresh StickerAdapter. The shared editMode field decides how rows are bound: in edit
 * mode they show delete and drag handles, and pressing a drag handle starts an ItemTouchHelper
 * drag whose moves are saved through StickerManager. initViews must run first because it sets the
 * views, glide and the listener, and setupAdapter must run before updateEmptyState or
 * confirmDelete touch the adapter.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerDetailActivity2;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.listener.ActionListener;
import com.zentelin.keyboard.iphonekeyboard.listener.DraggableHolder;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemClickListener;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemMoveListener;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemTouchCallback;
import com.zentelin.keyboard.iphonekeyboard.listener.ViewHolderListener;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneDownloadService;

import app.util.BackgroundProvider;
import app.util.PermissionDialog;
import app.util.StickerManager;
import app.util.ThemeSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ItemClickListener so row taps and long presses from the adapter come back here, and
 * ViewHolderListener so a row's drag handle can ask the fragment to start a drag.
 */
public class LocalStickerFragment extends LazyLoadFragment implements ItemClickListener, ViewHolderListener {

    public static final String TAG = "LocalStickerFragment";

    public StickerAdapter adapter;

    public RecyclerView recyclerView;
    public RequestManager glide;

    public RelativeLayout addStickersLayout;
    public RelativeLayout stickerEditGroup;

    public ImageView editIcon;
    public ItemTouchHelper itemTouchHelper;

    public ActionListener editModeListener;

    /**
     * Read back from the arguments in initViews. Only the value 1 wires the edit icon's click and
     * lets updateEmptyState show or hide the edit group.
     */
    public int from = 0;

    /**
     * The value goes into the arguments bundle rather than a field, so it is still there when the
     * system re-creates the fragment, and initViews reads it back.
     */
    public static LocalStickerFragment newInstance(int from) {
        LocalStickerFragment mLocalStickerFragment = new LocalStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        mLocalStickerFragment.setArguments(bundle);
        return mLocalStickerFragment;
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder holder) {
        // Reached from DragTouchListener on a press of the sort handle. itemTouchHelper is only
        // assigned in setupAdapter, so this relies on the adapter having been built.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onItemClick(View view, int position, StickerAddOn model) {
        // The detail screen receives the StickerPackDetails built in loadStickerPacks, whose
        // summary holds the folder name and whose license holds the folder path.
        IPhoneStickerDetailActivity2.start(getActivity(), model.getStickerPackDetails(), 0, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.iphone_fragment_local_stk;
    }

    @Override
    public void initViews(View rootView) {
        // When the fragment is not attached, nothing is set up and every view field stays null.
        if (getActivity() != null) {
            if (getArguments() != null) {
                from = getArguments().getInt("from");
            }
            glide = Glide.with(getActivity());

            // The list is looked up with an id from the preference library's R class, so the
            // layout has to declare that id.
            recyclerView = rootView.findViewById(androidx.preference.ktx.R.id.recycler_view);

            addStickersLayout = (RelativeLayout) rootView.findViewById(R.id.add_stickers);
            rootView.findViewById(R.id.ivaddstk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStickerStore();
                }
            });
            stickerEditGroup = (RelativeLayout) rootView.findViewById(R.id.sticker_edit_group);
            editIcon = (ImageView) rootView.findViewById(R.id.iv_edit);
            // With any other value the edit icon has no click handler, and edit mode can then only
            // be entered by a long press on a row.
            if (from==1){
                editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
            }
            // Asks the download service for a sticker update each time the views are initialised.
            Intent downloadService = new Intent(getActivity(), IPhoneDownloadService.class);
            downloadService.putExtra("type", "sticker_update");
            getActivity().startService(downloadService);

            // The host activity must implement ActionListener, or this cast throws
            // ClassCastException. updateEmptyState calls it when the list becomes empty.
            this.editModeListener = (ActionListener) getActivity();

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Leaving the page always turns edit mode off, so the list comes back in normal mode, and
        // any open keyboard is hidden.
        exitEditModeIfActive();
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The folder scan runs off the UI thread. refreshList then prunes the current adapter, if
        // there is one, of packs whose folders have vanished, before the reload replaces it.
        AppExecutors.getInstance().background().execute(new ReloadRunnable());
        refreshList();
    }

    public void openStickerStore() {
        try {
            // Moves the host's pager to page 1. If the static instance or its pager is not
            // available, the exception is caught and the tap does nothing.
            IPhoneStickerHomeActivity.instance.viewPager.setCurrentItem(1);
        } catch (Exception e){
        }
    }

    @SuppressLint("WrongConstant")
    public final void updateEmptyState() {
        // Requires adapter to be set. For an empty list it hides the list, shows the add-stickers
        // prompt and notifies the host through onAction.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            addStickersLayout.setVisibility(View.VISIBLE);
            if (editModeListener != null) editModeListener.onAction();
            if (from == 1)
                stickerEditGroup.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            addStickersLayout.setVisibility(View.GONE);
            if (from == 1)
                stickerEditGroup.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Builds a new adapter on each reload. The fragment serves as both the click listener and the
     * drag listener, so onItemClick, onItemDismiss and onHolderAction all land here.
     */
    public final void setupAdapter(List<StickerAddOn> mLocalStickerPacks) {
        adapter = new StickerAdapter(
                getActivity(),
                mLocalStickerPacks,
                this
        );
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        updateEmptyState();
    }

    // 1 while the list is in edit mode, 0 otherwise
    public int editMode = 0;

    /**
     * Flips editMode, which rebinds every row through refreshList, then swaps the icon to match.
     */
    public void toggleEditMode() {
        switchEditMode();
        updateEditIcon();
    }

    /**
     * Returns 0 until setupAdapter has run.
     */
    public int getPackCount() {
        if(adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    public boolean hasPacks() {
        return getPackCount() > 0;
    }

    /**
     * Each directory under the sticker root becomes one StickerAddOn whose id is its index in the
     * listFiles result. Plain files take up indices too, so ids can skip numbers. The packs are
     * then reordered by the saved order.
     */
    public final List<StickerAddOn> loadStickerPacks() {
        List<StickerAddOn> packs = new ArrayList<>();
        // listFiles returns null when the root is not a readable directory. The method then
        // returns an empty list.
        File[] files = new File(StickerManager.getStickerRootFor(getActivity())).listFiles();
        if (files == null) return packs;

        StickerAddOn addon = new StickerAddOn();
        List<IPhoneSticker> stickers = new ArrayList<>();

        // The counter is shared by all packs, so sticker ids are unique across the whole result.
        // For example, a first pack with 3 stickers gets ids 1 to 3, and the next pack starts at
        // 4.
        int stickerId = 1;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                File[] fileDetail = file.listFiles();
                if (fileDetail != null) {
                    addon = new StickerAddOn();
                    addon.setId(i);
                    String fileName = file.getName();
                    addon.setName(fileName);
                    String localpath = file.getPath();
                    addon.setFilePath(localpath);

                    for (File sticker : fileDetail) {
                        // A top-level icon.png becomes the pack's icon, and preview_img.webp is
                        // skipped. Other plain files at this level are ignored.
                        if (sticker.getName().equals("icon.png")) {
                            addon.setIconPath(sticker.getPath());
                            continue;
                        } else if (sticker.getName().equals("preview_img.webp")) {
                            continue;
                        } else if (sticker.isDirectory() && (fileDetail.length!=7 || !sticker.getName().equals("gif"))) {
                            File[] stickerFiles = sticker.listFiles();
                            stickers = new ArrayList<>();
                            int numOfStickersInDirectory = stickerFiles.length;
                            for (int j = 0; j < numOfStickersInDirectory; j++) {
                                if (stickerFiles[j].getName().equals("icon.png")) {
                                    // An icon.png inside the sticker subfolder is stored as the
                                    // pack's description instead of becoming a sticker.
                                    addon.setDescription(stickerFiles[j].getPath());
                                } else if (!stickerFiles[j].getName().contains(".json")) {
                                    String path = stickerFiles[j].getName();
                                    String iconpath = stickerFiles[j].getPath();
                                    IPhoneSticker phoneSticker = new IPhoneSticker();
                                    phoneSticker.setStickerId(stickerId);
                                    phoneSticker.setName(path);
                                    phoneSticker.setFullUrl(iconpath);
                                    phoneSticker.setLocalUrl(iconpath);

                                    // packs with seven entries keep animated copies in their "gif" folder
                                    if (fileDetail.length==7){
                                        // Names must contain a dot, because lastIndexOf returns -1
                                        // otherwise and substring(0, -1) throws. Example:
                                        // "smile.webp" has its last dot at 5, giving "smile.gif"
                                        // and the path <pack>/gif/smile.gif.
                                        int index = path.lastIndexOf(".");
                                        String gifname = path.substring(0, index)+".gif";
                                        String gifpath = file.getPath()+ "/gif/"+gifname;
                                        phoneSticker.setCategory(gifname);
                                        phoneSticker.setPreviewUrl(gifpath);
                                        phoneSticker.setThumbnailUrl(gifpath);
                                    }

                                    stickers.add(phoneSticker);
                                    stickerId++;
                                }
                            }
                        }
                    }

                    // The details object reuses fields: summary holds the folder name, license
                    // holds the folder path and name holds the icon path. removeItem deletes by
                    // this id and summary.
                    StickerPackDetails localStickerPack = new StickerPackDetails();
                    localStickerPack.setId(i);
                    localStickerPack.setSummary(file.getName());
                    localStickerPack.setLicense(file.getPath());
                    localStickerPack.setStickers(stickers);
                    localStickerPack.setName(addon.getIconPath());
                    addon.setStickerPackDetails(localStickerPack);
                }
                packs.add(addon);
            }
        }
        // Applies the order that onItemMoved saved through StickerManager.
        StickerManager.sortStickersByOrder(getActivity(), packs);
        return packs;
    }

    /**
     * getPacks returns the adapter's own list, so removing from it here changes what the adapter
     * shows. Packs to remove are collected first because removing during the for-each loop would
     * throw ConcurrentModificationException. notifyDataSetChanged rebinds every row, which also
     * applies the current editMode.
     */
    public void refreshList() {
        if (adapter != null) {
            List<StickerAddOn> packs = adapter.getPacks();
            List<StickerAddOn> removedPacks = new ArrayList<>();
            for (StickerAddOn pack : packs) {
                File directory = new File(pack.getFilePath());
                if (!directory.exists()) {
                    removedPacks.add(pack);
                }
            }
            packs.removeAll(removedPacks);
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns whether edit mode was on, and so whether anything changed.
     */
    public boolean exitEditModeIfActive() {
        if (editMode == 1) {
            switchEditMode();
            updateEditIcon();
            return true;
        }
        return false;
    }

    @SuppressLint("ResourceType")
    public void confirmDelete(int position) {
        // The dialog only opens for a position below the item count. OK runs DeleteClickListener,
        // and cancel only dismisses. The message is formatted with the app name.
        if (position < adapter.getItemCount()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(String.format(getString(R.string.delete_dialog_message), getString(com.zentelin.keyboard.iphonekeyboard.R.string.app_name)))
                    .setTitle(R.string.delete_dialog_title)
                    .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                    .setPositiveButton(android.R.string.ok, new DeleteClickListener(position))
                    .create()
                    .show();
        }
    }

    /**
     * refreshList is what makes a mode change show, because it rebinds every row against the new
     * editMode.
     */
    public void switchEditMode() {
        if (editMode == 1) {
            editMode = 0;
        } else {
            editMode = 1;
        }
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the packs in the background and hands them to the UI thread.
     */
    public final class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            // The activity is checked before the scan and again after it, because the fragment can
            // be detached while the folders are being read.
            if (getActivity() == null) return;
            List<StickerAddOn> loaded = getStickerPacks(LocalStickerFragment.this);
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new UpdateListRunnable(loaded));
        }
    }

    /**
     * Carries the list loaded on the background thread over to the UI thread, where setupAdapter
     * replaces the adapter.
     */
    public final class UpdateListRunnable implements Runnable {

        public final List<StickerAddOn> mLocalStickerPacks;

        public UpdateListRunnable(List<StickerAddOn> mLocalStickerPacks) {
            this.mLocalStickerPacks = mLocalStickerPacks;
        }
        @Override
        public void run() {
            setupAdapter(mLocalStickerPacks);
        }
    }

    /**
     * Keeps the position from when the dialog opened. On OK it deletes the pack's files and row,
     * then re-checks the empty state, which may notify the host.
     */
    public final class DeleteClickListener implements DialogInterface.OnClickListener {

        public final int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            getAdapter(LocalStickerFragment.this).removeItem(position);
            refreshEmptyState(LocalStickerFragment.this);
        }
    }

    /**
     * For the cancel button; pressing it only dismisses the dialog.
     */
    public final class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Caches one row's views. The selection callbacks are empty, so starting or ending a drag does
     * not change the row's look.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder implements DraggableHolder {

        public ProgressBar progressBar;
        public ImageView arrowView;
        public TextView nameText;
        public ImageView deleteButton;
        public ImageView iconView;
        public ImageView sortButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.sticker_name);
            deleteButton = (ImageView) itemView.findViewById(R.id.sticker_delete);
            sortButton = (ImageView) itemView.findViewById(R.id.sticker_sort);
            iconView = (ImageView) itemView.findViewById(R.id.sticker_icon);
            arrowView = (ImageView) itemView.findViewById(R.id.sticker_arrow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.sticker_progress);
        }

        @Override
        public void onSelectionStarted() {

        }

        @Override
        public void onSelectionCleared() {

        }
    }

    /**
     * In edit mode the icon becomes the done image. The sort guide appears only when there are at
     * least 2 packs to sort, and only once, since ThemeSettings records that it was shown.
     */
    public final void updateEditIcon() {
        if (editMode == 1) {
            editIcon.setImageResource(R.drawable.stk_done);
            if (getPackCount() > 1) {
                if (!ThemeSettings.isSortTipShown(getContext())) {
                    PermissionDialog.showStickerSortGuide(getActivity());
                    ThemeSettings.setSortTipShown(getContext());
                }
            }
        } else {
            editIcon.setImageResource(R.drawable.stk_edit);
        }
    }

    /**
     * These static helpers let the inner listener and runnable classes reach the fragment's
     * members through an explicit instance.
     */
    public static List<StickerAddOn> getStickerPacks(LocalStickerFragment stickerFragment) {
        return stickerFragment.loadStickerPacks();
    }

    public static StickerAdapter getAdapter(LocalStickerFragment stickerFragment) {
        return stickerFragment.adapter;
    }

    public static void refreshEmptyState(LocalStickerFragment stickerFragment) {
        stickerFragment.updateEmptyState();
    }

    @Override
    public void onItemDismiss() {
        // A long press only enters edit mode. When edit mode is already on, it does nothing.
        if (editMode != 0) return;
        toggleEditMode();
    }

    /**
     * An inner, non-static class, so binding reads the fragment's editMode and glide directly.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> implements ItemMoveListener {

        public Context context;
        public List<StickerAddOn> packs;
        public ItemClickListener listener;
        public ViewHolderListener dragListener;

        public StickerAdapter(Context context, List<StickerAddOn> packs, ViewHolderListener dragListener) {
            this.context = context;
            this.dragListener = dragListener;
            this.packs = packs;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates against the parent without attaching, so the row receives RecyclerView
            // layout params.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.iphone_item_local_sticker_addon, viewGroup, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.setLayoutParams(layoutParams);
            return new StickerViewHolder(view);
        }

        @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
        @Override
        public void onBindViewHolder(StickerViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final StickerAddOn pack = packs.get(position);
            holder.nameText.setText(pack.getName());

            // The disk cache is off, so icons are read from the files again. The placeholder and
            // error backgrounds depend on the row position.
            glide.load(pack.getIconPath())
                    .apply(new RequestOptions()
                            .placeholder(BackgroundProvider.getInstance().createBackground(context, position))
                            .error(BackgroundProvider.getInstance().createBackground(context, position))
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(holder.iconView);

            if (editMode == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                // New touch and click listeners are set on every bind in edit mode.
                holder.sortButton.setOnTouchListener(new DragTouchListener(holder));
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the position at click time rather than the bound one, because rows
                        // shift after drags and deletes.
                        confirmDelete(holder.getAdapterPosition());
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.sortButton.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            // Click handlers are set in both modes. Tapping a row opens the pack, and a long press
            // asks the fragment to enter edit mode.
            bindClickListeners(holder, position);
        }

        public final void bindClickListeners(final StickerViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int current = holder.getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or laid out. The tap is
                    // then ignored, which avoids a get(-1).
                    if (current == RecyclerView.NO_POSITION) return;
                    listener.onItemClick(view, current, packs.get(current));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemDismiss();
                    return true;
                }
            });
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }

        @Override
        public boolean onItemMoved(int fromPosition, int toPosition) {
            // Swaps the two packs, animates the move, and saves the whole new order so that the
            // next loadStickerPacks restores it.
            Collections.swap(packs, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            StickerManager.saveStickerOrder(getActivity(), packs);
            return true;
        }

        @Override
        public void onItemDismissed(int position) {

        }

        public void removeItem(int position) {
            StickerAddOn pack = packs.get(position);
            // The pack's files are deleted through StickerManager, using the id and folder name
            // stored in its details, before the row leaves the list.
            StickerManager.deleteStickerByPath(pack.getStickerPackDetails().getId(), pack.getStickerPackDetails().getSummary());

            packs.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound so their bound state matches their new
            // positions.
            notifyItemRangeChanged(position, packs.size() - position);

            Bundle bundle = new Bundle();
            bundle.putString("name", pack.getId()+"_"+pack.getName());
        }

        public final boolean onTouchHolder(StickerViewHolder holder, View view, MotionEvent event) {
            // Only a press starts a drag. It returns false so the touch is not consumed by this
            // listener.
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
            dragListener.onHolderAction(holder);
            return false;
        }

        public List<StickerAddOn> getPacks() {
            return packs;
        }

        public final class DragTouchListener implements View.OnTouchListener {

            public StickerViewHolder holder;

            public DragTouchListener(final StickerViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchHolder(holder, v, event);
            }
        }
    }
}
