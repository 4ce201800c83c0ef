/*
 * Shows the sticker files of one pack as a four-column grid of Glide-loaded images, and a tap on a
 * cell passes that file to openInEditor. onCreateView builds the grid and its adapter, then
 * refreshStickers rescans the pack folder through AppInitializer and swaps in a new list before
 * notifying the adapter. openInEditor opens only files whose base name is all digits and whose
 * matching work folder holds config.dat. The pack id is kept in the arguments so that onAttach can
 * restore it after the fragment is recreated.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.imageeditor.activities.EditorActivity;
import com.dortalor.imageeditor.editor.EditorLayoutPreset;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneGalleryStickerActivity;

import java.io.File;
import java.util.ArrayList;

import prefs.AppInitializer;

/**
 * The stickers of one of the user's packs in a grid; a sticker made in the editor opens there
 * again to be changed.
 */
public class StickerPackFragment extends Fragment {

    public IPhoneGalleryStickerActivity activity;
    public String packId;
    public ArrayList<String> stickers = new ArrayList<>();
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Used by the fragment manager when it recreates the fragment; the pack id comes back from the
     * arguments and the activity from onAttach.
     */
    public StickerPackFragment() {
    }

    public StickerPackFragment(IPhoneGalleryStickerActivity activity, String packId) {
        this.activity = activity;
        this.packId = packId;
        Bundle arguments = new Bundle();
        arguments.putString("pack_id", packId);
        setArguments(arguments);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an IPhoneGalleryStickerActivity or this cast throws; it replaces the
        // reference the second constructor set, since that one is gone after recreation.
        activity = (IPhoneGalleryStickerActivity) context;
        packId = requireArguments().getString("pack_id");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Each square cell takes a quarter of the parent's width to match the four grid
                // columns; a 1080 px parent gives 270 px cells.
                int size = parent.getWidth() / 4;
                imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                imageView.setPadding(8, 8, 8, 8);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The path is captured at bind time, so the click opens the sticker this cell
                // showed when it was bound.
                final String path = stickers.get(position);
                Glide.with(holder.itemView).load(new File(path)).into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInEditor(path);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        };
        recyclerView.setAdapter(adapter);
        refreshStickers();
        return recyclerView;
    }

    /** Reads the pack's folder again and shows what is in it. */
    public void refreshStickers() {
        AppInitializer.refreshStickerFolder(packId);
        // The pack's list is copied into a new ArrayList, so the adapter reads this copy until the
        // next refresh.
        stickers = new ArrayList<>(AppInitializer.stickerFolders.get(packId));
        // The adapter is null when this runs before onCreateView; the new list is still kept for
        // the adapter built later.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A sticker whose editor work is kept (named by its item id) opens in the editor. */
    public void openInEditor(String path) {
        String name = new File(path).getName();
        // The item id is the name up to its last dot, so "1700.png" gives "1700" while "a.b.png"
        // gives "a.b", which then fails the digit check. A name with no dot is used whole.
        String itemId = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        // Files that are not editor works return here without any feedback, and the digit check
        // keeps non-numeric names away from parseLong below.
        if (!itemId.matches("\\d+") || !new File(new File(AppFileSystem.getMyWorksDir(), itemId), "config.dat").exists()) {
            return;
        }
        Intent intent = activity.createEditorIntent(activity, EditorLayoutPreset.BASIC_IMAGE_SQUARE);
        intent.putExtra(EditorActivity.exportedTemplateIdKey, Long.parseLong(itemId));
        // The request is started from the activity, so the result goes to the activity's
        // onActivityResult and not to this fragment.
        activity.startActivityForResult(intent, 1001);
    }
}
