/*
 * Adapts a plain list of views as ViewPager pages. Each view is its own page object, and its index
 * in the list is its position.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {
    public ArrayList<View> views = new ArrayList<>();

    public int addView(View view) {
        return insertView(view, views.size());
    }

    /**
     * Inserting shifts every later page up by one, and the given position is returned as the new
     * page's index.
     */
    public int insertView(View view, int position) {
        views.add(position, view);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }

    /**
     * Detaching the adapter and attaching it again makes the pager drop and rebuild all pages, so
     * the removed view leaves the screen. The returned index is the one that was removed.
     */
    public int removeViewAt(ViewPager pager, int position) {
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    public int removeView(ViewPager pager, View view) {
        return removeViewAt(pager, views.indexOf(view));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // -2 is PagerAdapter.POSITION_NONE. A view no longer in the list is therefore destroyed by
        // the pager instead of kept.
        return index == -1 ? -2 : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity is the only match needed.
        return view == object;
    }
}
