/*
 * Supplies one ViewPager page per list in pages, each page being a seven-column grid RecyclerView
 * that is built on first display and cached in recyclerViews at its position. Swiping back to a
 * page reuses the same view and adapter. destroyItem only detaches the view, so the cache lives
 * until releaseViews empties the page list and drops each cached view after dismissing its
 * adapter's emoji popup. extraItems is read at the same index as pages to give each grid its
 * category, so it needs at least as many entries as pages.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.TextInputHelper;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiEntry;
import com.zentelin.keyboard.iphonekeyboard.other.QuickTextKey;
import app.util.ThemeColors;

import java.util.List;

public class KaomojiPagerAdapter extends PagerAdapter {

  public List<List<EmojiEntry>> pages;
  public ThemeColors itemListener;
  public Context context;
  public RecyclerView[] recyclerViews;
  public TextInputHelper pageSource;
  public LatinIME latinIme;
  public Context appContext;
  public List<QuickTextKey> extraItems;
  public LayoutInflater inflater;

  public KaomojiPagerAdapter(Context mContext, Context appContext, TextInputHelper pageSource,
      List<List<EmojiEntry>> pages, LatinIME latinIme, ThemeColors listener, List<QuickTextKey> extraItems) {

    this.pages = pages;
    this.pageSource = pageSource;
    this.context = mContext;
    this.itemListener = listener;
    this.latinIme = latinIme;
    this.appContext = appContext;
    this.extraItems = extraItems;

    // The cache is sized once from the starting page count, so any position past that length would
    // throw in instantiateItem.
    recyclerViews = new RecyclerView[pages.size()];
    inflater = LayoutInflater.from(context);
  }

  /**
   * Clearing pages makes getCount return 0 afterwards, while the array keeps its length with every
   * slot set to null.
   */
  public void releaseViews() {
    pages.clear();
    for (int i = 0; i < recyclerViews.length; i++) {
      // The cast holds because instantiateItem installs an EmojiRecyclerAdapter on every view it
      // caches.
      if (recyclerViews[i] != null)
        ((EmojiRecyclerAdapter) recyclerViews[i].getAdapter()).dismissEmojiPopup();

      recyclerViews[i] = null;
    }
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    RecyclerView recyclerView = recyclerViews[position];
    // A view is built only on the first request for a position and is reused on later requests.
    if (recyclerView == null) {
      recyclerView = (RecyclerView) inflater.inflate(R.layout.iphone_quick_text_kaomoji_item, container, false);
      recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
      recyclerView.setAdapter(new EmojiRecyclerAdapter(context, appContext, pages.get(position),
          pageSource, itemListener, latinIme, extraItems.get(position).getCategory()));
      recyclerViews[position] = recyclerView;
    }
    // A cached view was removed from the container in destroyItem before this runs, so adding it
    // again does not give it a second parent.
    container.addView(recyclerView);
    return recyclerView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as its key, so an identity comparison is
    // enough.
    return view == object;
  }
}
