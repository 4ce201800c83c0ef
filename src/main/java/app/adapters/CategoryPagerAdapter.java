/*
 * Supplies a ViewPager with one page per kaomoji category. Each page is a RecyclerView whose items
 * flow in wrapping rows through a FlexboxLayoutManager, bound by a KaomojiAdapter that shares the
 * history helper, colour callback and input method service. Page views are built on first request
 * and kept in cachedPages, so swiping back reuses the same view and adapter instead of inflating
 * again. Page titles come from each category.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.KaomojiHistory;
import com.zentelin.keyboard.iphonekeyboard.other.KaomojiCategory;
import app.util.ThemeColors;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {

  public Context context;
  public List<KaomojiCategory> pages;
  /**
   * One slot per category, sized once from pages.size() at construction. The array is never
   * resized when pages changes, so positions must stay below that original size.
   */
  public View[] cachedPages;
  public KaomojiHistory textHelper;
  public ThemeColors contentCallback;
  public LayoutInflater inflater;
  public LatinIME ime;

  public CategoryPagerAdapter(Context context, KaomojiHistory textHelper, List<KaomojiCategory> pages, ThemeColors textCallback, LatinIME ime) {
    this.pages = pages;
    this.textHelper = textHelper;
    this.context = context;
    this.contentCallback = textCallback;
    this.ime = ime;
    this.cachedPages = new View[pages.size()];
    inflater = LayoutInflater.from(context);
  }

  /**
   * Empties the category list, which drops getCount() to 0, and forgets every cached page so no
   * old view is re-added; the caller still has to notify the pager.
   */
  public void clearPages() {
    pages.clear();
    for (int i = 0; i < cachedPages.length; i++) {
      cachedPages[i] = null;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = cachedPages[position];
    if (view == null) {
      view = inflater.inflate(R.layout.iphone_quick_text_kaomoji_item, container, false);
      RecyclerView pager = view.findViewById(R.id.flow_recycler_view);

      // Row direction with wrapping lets kaomoji of different widths fill each line and continue
      // on the next. STRETCH makes items in a line share that line's height.
      FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
      flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
      flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
      flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);

      pager.setLayoutManager(flexboxLayoutManager);
      pager.setAdapter(new KaomojiAdapter(context, pages.get(position).getItems(), textHelper, contentCallback, ime));

      cachedPages[position] = view;
    }

    // Runs on every instantiation, cached or not, because destroyItem only detaches the view from
    // the container and leaves it in the cache.
    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity check is enough because instantiateItem returns the page view itself as the key
    // object.
    return view == object;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return pages.get(position).getTitle();
  }
}
