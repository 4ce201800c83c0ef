/*
 * Shows tab titles taken from the key of each IPhoneKeyValuePair, with a separator view after
 * every tab except the last. Tapping a tab smooth-scrolls the attached RecyclerView to that tab's
 * position. markSelected and markUnselected switch a title between white and gray text.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;

import java.util.ArrayList;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

    public ArrayList<IPhoneKeyValuePair> tabs;
    public RecyclerView recyclerView;

    public TabAdapter(ArrayList<IPhoneKeyValuePair> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        holder.titleText.setText(tabs.get(position).getKey());
        // The last tab hides its separator. For example, with 4 tabs, positions 0 to 2 show it and
        // position 3 does not.
        holder.indicator.setVisibility(position == tabs.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_custom_tab_title, parent, false));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The holders' click handler scrolls through this reference, which is set only once the
        // adapter is attached to a RecyclerView.
        this.recyclerView = recyclerView;
    }

    public class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public View indicator;

        public TabHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_tab_title);
            indicator = itemView.findViewById(R.id.title_view);
            // The click target is looked up with an id from the color picker library's resources,
            // so the tab layout must contain a view with that id.
            itemView.findViewById(me.jfenn.colorpickerdialog.R.id.container).setOnClickListener(this);
        }

        public void markUnselected() {
            titleText.setTextColor(Color.parseColor("#646567"));
        }

        public void markSelected() {
            titleText.setTextColor(Color.WHITE);
        }

        @Override
        public void onClick(View v) {
            // Scrolls to this holder's current adapter position.
            recyclerView.smoothScrollToPosition(getAdapterPosition());
        }
    }
}
