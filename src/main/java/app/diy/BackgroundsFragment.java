/*
 * Shows a list of keyboard items, supplied through the constructor, in a two-column vertical grid
 * bound to a BackgroundListAdapter. Both the layout manager and the adapter use the static
 * IPhoneSimpleBackgroundsActivity.instance as their context rather than the fragment's own, so
 * that field must be set before onCreateView runs.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSimpleBackgroundsActivity;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;

import java.util.List;

import app.adapters.BackgroundListAdapter;

@SuppressLint("ValidFragment")
public class BackgroundsFragment extends Fragment {

    public RecyclerView recyclerView;
    public BackgroundListAdapter adapter;
    public List<KeyboardItem> colors;

    /**
     * The list is stored by reference and read here only in onCreateView, so it must be filled
     * before the view is created.
     */
    public BackgroundsFragment(List<KeyboardItem> colors) {
        this.colors = colors;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.iphone_sample_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_bgs);
        // Two spans in a vertical, non-reversed grid; each item occupies one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(IPhoneSimpleBackgroundsActivity.instance, 2, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new BackgroundListAdapter(IPhoneSimpleBackgroundsActivity.instance,colors);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
