/*
 * Lists saved custom themes plus one trailing tile that creates a new theme. Binding picks, for
 * each row, the create tile, a deleted-slot tile that opens the editor, or a normal tile with
 * thumbnail, selection mark, share and delete. Listener classes in this package open the apply and
 * delete dialogs and call back into applyTheme, openCustomEditor and deleteTheme. ThemeManager
 * slot state, queried by position, decides which slot is applied or deleted. Both editing paths
 * start IPhoneCustomActivity with request code 91.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.other.ThemeViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.util.UiHelper;

public class ThemeListAdapter extends BaseListAdapter<IPhoneInstalledThemeDescription> {
    /**
     * The check-mark view of the slot last applied or bound as applied; applyTheme hides it before
     * switching.
     */
    public View selectedView;
    /**
     * The same activity passed to the base class, kept here for building delete dialogs and view
     * holders.
     */
    public Activity activity2;

    public ThemeListAdapter(Activity activity, List<IPhoneInstalledThemeDescription> items) {
        super(activity, items);
        this.activity2 = activity;

    }

    @Override
    public DiffUtil.Callback createDiffCallback(List<IPhoneInstalledThemeDescription> oldList, List<IPhoneInstalledThemeDescription> newList) {
        return null;
    }

    // One extra trailing item for creating a new custom theme
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @SuppressLint("WrongConstant")
    public void applyTheme(int position, View check) {
        if (ThemeManager.getInstance().isSimpleKeyboard(position)) {
            UiHelper.showSnackbar(activity, activity.getString(R.string.themes_snack_already_applied));
            return;
        }
        PrefUtils.putBoolean2(activity, "isSwipeColorExternal", false);
        ThemeManager.getInstance().selectSlot(position);

        // The previously recorded check mark is hidden before the new one is stored, so the old
        // tile does not stay marked after switching.
        if (selectedView != null) selectedView.setVisibility(View.INVISIBLE);
        selectedView = check;

        UiHelper.animateCircular(
                check,
                null,
                true,
                check.getWidth() / 2,
                check.getHeight() / 2,
                -1L
        );
        check.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the editor inside ThemeManager.runInSlot for the given position, so the editor opens
     * in that slot's context; the result returns under request code 91.
     */
    public void openCustomEditor(int position) {
        ThemeManager.getInstance().runInSlot(position, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity.getBaseContext(), IPhoneCustomActivity.class);
                intent.putExtra("isFromKb", false);
                activity.startActivityForResult(intent, 91);
            }
        });
    }

    /**
     * Same editor launch as openCustomEditor, but wrapped in runWithSlotRefresh, and the list is
     * rebound afterwards so the new slot appears.
     */
    public void createCustomTheme() {
        ThemeManager.getInstance().runWithSlotRefresh(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity.getBaseContext(), IPhoneCustomActivity.class);
                intent.putExtra("isFromKb", false);
                activity.startActivityForResult(intent, 91);

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the list contents with the installed custom theme descriptions through the base
     * class's submitItems.
     */
    public void reloadThemes() {
        List<IPhoneInstalledThemeDescription> customThemes =
                CustomThemeManager.getInstance().getInstalledDescriptions();
        submitItems(customThemes);
    }

    /**
     * Refuses to remove the applied slot and shows a snackbar; any other position is removed from
     * ThemeManager.
     */
    public void deleteTheme(int position) {
        if (ThemeManager.getInstance().isSimpleKeyboard(position)) {
            UiHelper.showSnackbar(activity, activity.getString(R.string.themes_snack_delete_failed));
            return;
        }
        ThemeManager.getInstance().removeSlot(position);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;

            // count leaves out the extra tile. With 3 themes, positions 0 to 2 are themes and
            // position 3 is the create tile.
            int count = items.size();

            // The trailing item creates a new custom theme
            if (position == count) {
                viewHolder.thumbnail.setVisibility(View.INVISIBLE);
                viewHolder.editIcon.setVisibility(View.VISIBLE);
                viewHolder.editIcon.setImageResource(R.drawable.simple_edit);

                viewHolder.selectedIcon.setVisibility(View.GONE);

                viewHolder.customBadge.setVisibility(View.INVISIBLE);
                viewHolder.overlay.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createCustomTheme();
                    }
                });
                return;
            }

            IPhoneInstalledThemeDescription theme = items.get(position);

            // A deleted slot keeps its tile but shows the edit icon and custom badge, hides the
            // thumbnail and check mark, and opens the editor on tap.
            if (ThemeManager.getInstance().isSlotDeleted(position)) {
                viewHolder.editIcon.setVisibility(View.VISIBLE);
                viewHolder.editIcon.setImageResource(R.drawable.simple_edit);

                viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
                viewHolder.thumbnail.setVisibility(View.INVISIBLE);
                viewHolder.customBadge.setVisibility(View.VISIBLE);
                viewHolder.overlay.setVisibility(View.INVISIBLE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCustomEditor(viewHolder.getAdapterPosition());
                    }
                });

                return;
            }

            viewHolder.thumbnail.setVisibility(View.VISIBLE);

            //custom thumb
            if (theme != null && theme.getThumbnailUri() != null) {
                // Invalidating first makes Picasso read the file again, so an edited thumbnail
                // saved at the same URI is not served from its memory cache.
                Picasso.with(activity).invalidate(theme.getThumbnailUri());
                Picasso.with(activity).load(theme.getThumbnailUri())
                        .placeholder(R.drawable.theme_placeholder)
                        .into(viewHolder.thumbnail);
            }

            viewHolder.customBadge.setVisibility(View.INVISIBLE);
            viewHolder.editIcon.setVisibility(View.GONE);

            // The check mark is visible only on the slot ThemeManager reports as applied, and that
            // view becomes selectedView so a later applyTheme can hide it.
            viewHolder.selectedIcon.setVisibility(ThemeManager.getInstance().isSimpleKeyboard(position) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.selectedIcon.setImageResource(R.drawable.diy_item_select);

            if (ThemeManager.getInstance().isSimpleKeyboard(position)) {
                selectedView = viewHolder.selectedIcon;
            }

            viewHolder.itemView.setOnClickListener(new CustomThemeClickListener(this, theme, position, viewHolder));

            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing is skipped when the row has no theme or no thumbnail URI.
                    if (theme == null || theme.getThumbnailUri() == null) return;
                    new AppUtils.ShareImageTask(activity, theme.getThumbnailUri().getPath(), activity.getPackageName(), null).execute();
                }
            });

            // The delete listener gets the bind-time position for its early check, and the holder
            // so that confirmation can use the current adapter position.
            viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, theme, viewHolder));
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(activity2,
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.iphone_item_theme_custom, parent, false));
    }

}
