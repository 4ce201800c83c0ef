/*
 * Keeps a list of ready-made views and shows them as ViewPager pages, using each view itself as
 * the page key. Views can be appended or inserted at an index. Removal detaches and reattaches the
 * adapter so the pager rebuilds from the shortened list.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    public ArrayList<View> pageViews = new ArrayList<>();

    public PagerViewAdapter() {
    }

    public PagerViewAdapter(List<View> views) {
        pageViews.addAll(views);
    }

    public int addPageView(View pageView) {
        return insertPageView(pageView, pageViews.size());
    }

    /**
     * Does not notify the pager; call notifyDataSetChanged afterwards, and getItemPosition then
     * reports each view's new index.
     */
    public int insertPageView(View pageView, int index) {
        pageViews.add(index, pageView);
        return index;
    }

    public View getPageView(int index) {
        return pageViews.get(index);
    }

    public int removePageAt(ViewPager viewPager, int index) {
        // detach and reattach the adapter so the pager rebuilds its pages
        viewPager.setAdapter(null);
        pageViews.remove(index);
        viewPager.setAdapter(this);

        return index;
    }

    /**
     * The view must be in the list; otherwise indexOf returns -1 and the removal throws
     * IndexOutOfBoundsException.
     */
    public int removePageView(ViewPager viewPager, View pageView) {
        return removePageAt(viewPager, pageViews.indexOf(pageView));
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for a view no longer listed makes the pager destroy that page on
        // the next notifyDataSetChanged.
        int index = pageViews.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
