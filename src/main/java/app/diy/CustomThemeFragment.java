/*
 * Shows the installed custom themes in a grid RecyclerView, filled from CustomThemeManager's
 * installed descriptions and refreshed when either CustomThemeManager or ThemeManager reports a
 * change. The fragment registers with both managers in onCreate and unregisters in onDestroy,
 * which spans its whole lifetime rather than the view's. A callback can therefore arrive before
 * onCreateView has run, so both callbacks check recyclerView for null first.
 */
package app.diy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;

import app.adapters.ThemeListAdapter;
import app.decoration.GridSpacingDecoration;
import storage.ThemeManager;

import java.util.List;

public class CustomThemeFragment extends Fragment implements CustomThemeManager.ThemeChangeListener, ThemeManager.ThemeListener {

    public RecyclerView recyclerView;

    public static final String CUSTOM_TYPE = "custom";

    public ThemeListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iphone_fragment_content, container, false);

        // The layout must contain a view with the androidx preference library's recycler_view id.
        // Otherwise findViewById returns null and the next call throws.
        recyclerView = view.findViewById(androidx.preference.ktx.R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(createAdapter());
        // The column count from R.integer.theme_icons is also passed to the spacing decoration
        // below, so gaps are computed per column of this grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.theme_icons)));

        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getActivity().getResources().getInteger(R.integer.theme_icons), (int) getContext().getResources().getDimension(R.dimen.activity_themes_spacing), true, 0);
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    /**
     * Stores the adapter in the field as well as returning it. The adapter starts from whatever
     * descriptions the manager holds when the view is created.
     */
    public RecyclerView.Adapter createAdapter() {
        adapter = new ThemeListAdapter(getActivity(), CustomThemeManager.getInstance().getInstalledDescriptions());

        return adapter;
    }

    public String getCategoryName() {
        return CUSTOM_TYPE;
    }
    /**
     * Receives the new list and passes it to the adapter's submitItems. Nothing happens if no view
     * exists yet or the adapter is another type.
     */
    @Override
    public void onThemesChanged(List<IPhoneInstalledThemeDescription> descriptions) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof ThemeListAdapter) {
            ((ThemeListAdapter) recyclerView.getAdapter()).submitItems(descriptions);
        }
    }

    /**
     * This variant carries no data and only makes the existing adapter redraw its current items.
     */
    @Override
    public void onThemesChanged() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof ThemeListAdapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomThemeManager.getInstance().addListener(this);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomThemeManager.getInstance().removeListener(this);
        ThemeManager.getInstance().removeListener(this);
    }
}
