/*
 * Acts as the pager's listener. onOpen builds the view tree from the adapter, onLayout measures
 * where each title and its text sit, and the page callbacks pass scroll progress to the titles for
 * colour blending, to the indicator and to the horizontal scroll position. setAdapter,
 * setAdjustMode and setScrollPivotX only store values that onOpen reads, so they must come before
 * it, and onOpen must run again to apply later changes. Every title view must implement
 * PageTransitionListener, since titles are cast to it without a check.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PagerListener;
import com.zentelin.keyboard.iphonekeyboard.models.ItemPosition;
import com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable row of tab titles with the indicator under them. Titles change colour as their
 * pages come and go; the row scrolls to keep the current title at the pivot (a fraction of the
 * width). In adjust mode the titles share the width and nothing scrolls.
 */
public class CommonNavigator extends FrameLayout implements PagerListener {
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private HorizontalScrollView scrollView;
    private LinearLayout titles;
    private ItemsListener indicator;
    /**
     * Filled in onLayout with one entry per title, in order, and handed to the indicator.
     */
    private final List<ItemPosition> positions = new ArrayList<>();
    private int current;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    @Override
    public void onOpen() {
        // Clears any earlier tree, so onOpen can run again.
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        titles = new LinearLayout(getContext());
        titles.setOrientation(LinearLayout.HORIZONTAL);
        // The titles and the indicator share one frame, so the indicator scrolls with the titles.
        content.addView(titles, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            // Adjust mode gives every title zero width with weight 1, so the titles share the
            // width equally.
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titles.addView(title, params);
            if (i == current) {
                ((PageTransitionListener) title).onPageStart(i, count);
            } else {
                ((PageTransitionListener) title).onPageEnd(i, count);
            }
        }
        indicator = adapter.getIndicator(getContext());
        // The indicator is added to the layout only if it is a View; otherwise it still receives
        // the callbacks.
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titles == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titles.getChildCount(); i++) {
            View title = titles.getChildAt(i);
            ItemPosition position = new ItemPosition();
            position.startPosition = title.getLeft();
            position.endPosition = title.getRight();
            // Measures the text itself so the indicator can match the width of the words; titles
            // that are not text use their full width.
            int textWidth = title instanceof TextView
                    ? (int) ((TextView) title).getPaint().measureText(((TextView) title).getText().toString())
                    : title.getWidth();
            // The text is centred in its title: left 100, width 200 and text width 80 give
            // previewStart 160 and previewEnd 240.
            position.previewStart = title.getLeft() + (title.getWidth() - textWidth) / 2;
            position.previewEnd = position.previewStart + textWidth;
            position.width = title.getWidth();
            positions.add(position);
        }
        if (indicator != null) {
            indicator.onItemsLoaded(positions);
            // After each layout, the indicator is placed on the current page with no offset, since
            // the positions may have moved.
            indicator.onPageScrolled(current, 0f, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles == null) {
            return;
        }
        int count = titles.getChildCount();
        // Colours blend only during a real move toward a next page: the current title moves toward
        // normal and the next toward selected, by the same offset.
        if (position >= 0 && position < count && positionOffset > 0 && position + 1 < count) {
            ((PageTransitionListener) titles.getChildAt(position)).onPageSettled(position, count, positionOffset, true);
            ((PageTransitionListener) titles.getChildAt(position + 1)).onPageMoving(position + 1, count, positionOffset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollView != null && position >= 0 && position < positions.size()) {
            ItemPosition item = positions.get(position);
            // The centre point slides across the current title as the offset grows. Start 100,
            // width 200 and offset 0.25 give 250; with a 1000 px view and pivot 0.5 this scrolls
            // to -250, which HorizontalScrollView clamps to 0. In adjust mode scrollView is null,
            // so nothing scrolls.
            float itemCentre = item.startPosition + item.getWidth() * (0.5f + positionOffset);
            scrollView.scrollTo((int) (itemCentre - scrollView.getWidth() * scrollPivotX), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored first, so a later onOpen still starts the right title even when the titles are
        // not built yet.
        current = position;
        if (titles == null) {
            return;
        }
        int count = titles.getChildCount();
        // Every title is reset, not just the previous one, so colours left mid-blend by a drag are
        // corrected.
        for (int i = 0; i < count; i++) {
            PageTransitionListener title = (PageTransitionListener) titles.getChildAt(i);
            if (i == position) {
                title.onPageStart(i, count);
            } else {
                title.onPageEnd(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
