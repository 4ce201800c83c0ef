/*
 * Draws a rounded bar along the bottom edge of this view, under a row of tabs whose positions
 * arrive once through onItemsLoaded. Each onPageScrolled call places the bar between the current
 * item and the next, moving the left and right edges with their own interpolators over the scroll
 * offset, and then requests a redraw. onDraw only paints the rectangle that the last scroll call
 * computed. Until the first scroll callback after the items load, the rectangle is empty and
 * nothing is seen.
 */
package app.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zentelin.keyboard.iphonekeyboard.helper.ListItemExtrapolator;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.models.ItemPosition;

import java.util.List;

/**
 * A line under the current tab that slides and stretches to the next one while the pager
 * scrolls. Mode 0 spans the whole tab, 1 its title text, 2 a fixed line width.
 */
public class LinePagerIndicator extends View implements ItemsListener {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int[] colors = {0xFFFFFFFF};
    private List<ItemPosition> items;

    public LinePagerIndicator(Context context) {
        super(context);
        // The default sizes are in pixels: 3dp tall and 10dp wide, so on a density of 2 that is 6
        // and 20 pixels.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    /** The line colour, or one colour per tab. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void onItemsLoaded(List<ItemPosition> items) {
        this.items = items;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ItemPosition current = ListItemExtrapolator.getItemAt(items, position);
        ItemPosition next = ListItemExtrapolator.getItemAt(items, position + 1);
        // The colour follows the left-hand page and is clamped into the array. With three colours,
        // position 5 uses the last colour and a negative position uses the first. Colours switch
        // per page rather than blending.
        paint.setColor(colors[Math.min(Math.max(position, 0), colors.length - 1)]);
        float startFrom = left(current), startTo = left(next);
        float endFrom = right(current), endTo = right(next);
        // Example in edge mode with linear interpolators, current tab 0 to 100, next tab 100 to
        // 220 and offset 0.5: left is 0 + 100 × 0.5 = 50 and right is 100 + 120 × 0.5 = 160.
        // Separate interpolators let one edge lead, so the bar stretches and then shrinks.
        line.left = startFrom + (startTo - startFrom) * startInterpolator.getInterpolation(positionOffset);
        line.right = endFrom + (endTo - endFrom) * endInterpolator.getInterpolation(positionOffset);
        // The bar rests on the bottom edge, lineHeight tall, using the view height at the time of
        // the scroll call.
        line.top = getHeight() - lineHeight;
        line.bottom = getHeight();
        invalidate();
    }

    /**
     * Gives the bar's left edge for an item in the current mode; any other mode value falls
     * through to the item's own start, as MODE_MATCH_EDGE does.
     */
    private float left(ItemPosition item) {
        if (mode == MODE_WRAP_CONTENT) return item.previewStart;
        // This centres a lineWidth bar in the item: an item starting at 100 with width 120 and
        // lineWidth 20 gives a left edge of 100 + 50 = 150.
        if (mode == MODE_EXACTLY) return item.startPosition + (item.getWidth() - lineWidth) / 2;
        return item.startPosition;
    }

    private float right(ItemPosition item) {
        if (mode == MODE_WRAP_CONTENT) return item.previewEnd;
        // This mirrors left(), so the same item gives 100 + 70 = 170 and the bar stays exactly
        // lineWidth wide.
        if (mode == MODE_EXACTLY) return item.startPosition + (item.getWidth() + lineWidth) / 2;
        return item.endPosition;
    }

    /**
     * Selection and scroll state need no handling, because the bar's place comes wholly from
     * onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
