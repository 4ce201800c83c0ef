/*
 * Backs a sticker pager whose first page is one combined grid built from a list of tab entries,
 * while each later page shows one sticker add-on pack. The page count is therefore groups.size()
 * plus one. The constructor loads the shared sticker folder map when it is empty, then builds the
 * tab list that page 0's StickerAdapter receives. Pages are inflated once per position and cached
 * in pageViews, whose length is fixed at construction. Column counts depend on screen orientation,
 * and on page 0, rows of item types 1 and 2 span the full width.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.other.PagerTab;
import com.zentelin.keyboard.iphonekeyboard.other.StickerCategory;
import com.zentelin.keyboard.iphonekeyboard.other.StickerPicker;
import prefs.AppInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    public List<PagerTab> tabs;
    public Context context;
    public LatinIME inputMethod;
    public List<StickerAddOn> groups;
    public View[] pageViews;
    public StickerPicker stickerPicker;
    public List<StickerCategory> categories;
    public LayoutInflater inflater;
    public int maxRecent;


    public StickerPagerAdapter(Context context, StickerPicker stickerPicker, List<StickerAddOn> groups, LatinIME inputMethod, int maxRecent) {
        this.groups = groups;
        this.stickerPicker = stickerPicker;
        this.context = context;
        this.inputMethod = inputMethod;
        this.maxRecent = maxRecent;
        // One slot for page 0 plus one for each add-on group; this length matches getCount only
        // while groups keeps its starting size.
        this.pageViews = new View[(groups.size() + 1)];
        inflater = LayoutInflater.from(context);
        categories = stickerPicker.getCategories();
        // buildTabs below reads this shared map, so the load has to happen first; it runs only
        // when the map is null or empty.
        if (AppInitializer.stickerFolders == null || AppInitializer.stickerFolders.size() == 0)
            AppInitializer.loadStickers(this.context);
        buildTabs();
    }

    /**
     * Empties the group list and nulls every cached page; any exception during this is ignored.
     */
    public void clearPages() {
        try {
            groups.clear();
            for (int pos = 0; pos < pageViews.length; ++pos) {
                pageViews[pos] = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds tabs from scratch in this order: when categories exist, a type 1 recent-record
     * entry, then one type 0 entry per category; next a type 1 add-sticker title; then a type 0
     * entry for each existing file path under key "1000"; and last a single type 2 entry if no
     * path existed, otherwise type 3. For example, 3 categories and 2 existing files give 1 + 3 +
     * 1 + 2 + 1 = 8 tabs.
     */
    public void buildTabs() {
        tabs = new ArrayList<>();
        boolean isSev = false;
        if (!categories.isEmpty()) {
            PagerTab mostUsedPagerTab = new PagerTab();
            mostUsedPagerTab.title = context.getString(R.string.melons_recent_record);
            mostUsedPagerTab.type = 1;
            tabs.add(mostUsedPagerTab);
            for (StickerCategory stickerCategory : categories) {
                PagerTab pagerTab = new PagerTab();
                pagerTab.title = stickerCategory.title;
                pagerTab.id = stickerCategory.id;
                pagerTab.iconPath = stickerCategory.iconPath;
                pagerTab.type = 0;
                tabs.add(pagerTab);
            }
        }
        PagerTab pagerTab = new PagerTab();
        pagerTab.title = context.getString(R.string.add_sticker_title);
        pagerTab.type = 1;
        tabs.add(pagerTab);
        ArrayList<String> arrayList = AppInitializer.stickerFolders.get("1000");
        for (Object stringBuilder : arrayList) {
            String str = stringBuilder.toString().replace("file:///", "");
            if (new File(str).exists()) {
                PagerTab pagerTab2 = new PagerTab();
                pagerTab2.title = str;
                pagerTab2.type = 0;
                tabs.add(pagerTab2);
                isSev = true;
            }
        }
        if (!isSev) {
            PagerTab pagerTab2 = new PagerTab();
            pagerTab2.type = 2;
            tabs.add(pagerTab2);
        } else {
            PagerTab pagerTab2 = new PagerTab();
            pagerTab2.type = 3;
            tabs.add(pagerTab2);
        }
    }

    /**
     * The view stays cached in pageViews, so the page is reattached later rather than rebuilt.
     */
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView((View) object);
    }




    /**
     * Page 0 is the tab grid; each page i from 1 upward shows groups.get(i - 1).
     */
    public int getCount() {
        return groups.size() + 1;
    }

    /**
     * Every page has an empty title.
     */
    public CharSequence getPageTitle(int i) {
        return "";
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * Builds and caches the page on first use, then attaches it to the container and returns the
     * view as its own key.
     */
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        GridLayoutManager layoutManager;
        View view = pageViews[i];
        if (view == null) {
            RecyclerView recyclerView;
            RecyclerView.Adapter adapter;
            int spanCount = 4;
            if (i == 0) {
                view = inflater.inflate(R.layout.iphone_quick_text_sticker_item, viewGroup, false);
                recyclerView = view.findViewById(R.id.flow_recycler_view);
                // Page 0 uses 7 columns in landscape and 4 (spanCount) otherwise; if reading the
                // configuration throws, it uses 5.
                int gridSpanCount = 5;

                try {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        gridSpanCount = 7;
                    } else {
                        gridSpanCount = spanCount;
                    }
                } catch (Exception ignored) {
                    gridSpanCount = 5;
                }
                layoutManager = new GridLayoutManager(context, gridSpanCount);
                // The layout manager and the adapter receive the same span count.
                final StickerAdapter stickerAdapter = new StickerAdapter(context, tabs, inputMethod, maxRecent, gridSpanCount);
                adapter = stickerAdapter;
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Title and empty-state rows take the full row width
                        int itemViewType = stickerAdapter.getItemViewType(position);
                        return itemViewType == 1 || itemViewType == 2 ?
                                layoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            } else {
                StickerAddOn stickerAddOn = groups.get(i - 1);
                view = inflater.inflate(R.layout.iphone_quick_text_sticker_item, viewGroup, false);
                recyclerView = view.findViewById(R.id.flow_recycler_view);
                // Pack pages use 4 columns, 6 when orientation is 2 (landscape), and 5 if reading
                // the configuration throws.
                try {
                    if (context.getResources().getConfiguration().orientation == 2) {
                        spanCount = 6;
                    }
                } catch (Exception ignored) {
                    spanCount = 5;
                }
                recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
                // Each pack page is given the sticker list, pack id and selection flag of the
                // add-on at i - 1, plus the column count chosen above.
                adapter = new StickerAdapter2(context, stickerAddOn.getStickerPack().getStickers(), stickerPicker, inputMethod, stickerAddOn.getStickerPack().getId(), stickerAddOn.isSelected(), spanCount);
            }
            recyclerView.setAdapter(adapter);
            pageViews[i] = view;
        }
        viewGroup.addView(view);
        return view;
    }
}
