/*
 * Lists fonts as image tiles for the DIY editor and marks the selected one with a tick. The
 * selection comes from the "font_path_tmp" preference, which the click and download callbacks
 * write before they refresh this adapter. Position 0 is the built-in default font; the other tiles
 * load their preview from each item's local path.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
    public Context context;
    public ArrayList<IPhoneMediaLink> fontItems;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public FontListAdapter(Context context, ArrayList<IPhoneMediaLink> fontItems) {
        this.context = context;
        this.fontItems = fontItems;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull FontListAdapter.FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The value is either "Default" or a saved file path, and a path is cut to its base name:
        // "/fonts/Roboto.ttf" becomes "Roboto".
        String path = this.prefs.getString("font_path_tmp", "Default");
        if (path.contains("/") && path.contains(".")) {
            path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        }

        // The comparison is exact and case-sensitive, so "Default" ticks only an item whose URL
        // field is literally "Default".
        if (this.fontItems.get(position).getUrl().equals(path)) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }

        if (position > 0) {
            Glide.with(this.context)
                    .load(this.fontItems.get(position).getLocalPath())
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.image);
        } else {
            Glide.with(this.context)
                    .load(R.drawable.font_default_small)
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.image);
        }
        // The click listener goes on the container, not the image, and is rebuilt on every bind
        // with the current position and holder.
        holder.container.setOnClickListener(new FontItemClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_diy_font, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.fontItems.size();
    }

    /**
     * One font tile: the preview, the tick, the clickable container and the bar that download
     * progress fills.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, tickImage;
        public RelativeLayout container;
        public CircleProgressBar progressBar;

        public FontViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_img);
            container = view.findViewById(R.id.relImage);
            tickImage = view.findViewById(R.id.imageTick);
            progressBar = view.findViewById(R.id.progress_download);
        }
    }
}
