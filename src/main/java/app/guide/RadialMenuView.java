/*
 * Draws a circular menu: a filled and outlined disc, item icons on a ring rotated into equal
 * slices, and an optional center button with text. On ACTION_DOWN a touch is classed as center
 * (-1), quadrant 0 to 3, or outside (-2). An ACTION_UP within 300ms fires the matching click
 * listener. setColors must be called first, because onDraw draws nothing until both filters exist
 * and fillColor is non-zero.
 */
package app.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RadialMenuView extends View {
    public boolean hasCenter = false;
    public boolean coreSelected = false;
    /**
     * Fraction of (width - 2) / 2 used as the center button radius; set by setCenter.
     */
    public double radiusFraction;
    public String centerText;
    public View.OnClickListener centerClickListener;
    public Matrix matrix = new Matrix();
    /**
     * centerX, centerY and innerRadius are only computed in onDraw, so touch tests use the values
     * from the last draw and are all 0 before the first one.
     */
    public int centerX;
    public int centerY;
    /**
     * -2 means nothing is selected, -1 the center, and 0 to 3 the quadrant from angleSector, which
     * is used directly as a menuItems index.
     */
    public int selectedIndex = -2;
    public long lastTouchTime;
    public PorterDuffColorFilter selectedFilter;
    public PorterDuffColorFilter normalFilter;
    public int innerRadius;
    public int fillColor;
    public int strokeColor;
    public int centerColor;
    public int centerSelectedColor;
    public int textColor;
    public int textSelectedColor;
    public List<MenuItem> menuItems;
    public Paint paint = new Paint();
    public RectF centerBounds = new RectF();

    public RadialMenuView(Context context) {
        super(context);
    }

    public RadialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadialMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each ternary yields the absolute difference, so the result is plain Euclidean distance; for
     * (0,0) and (3,4) it is 5.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 > x2 ? x1 - x2 : x2 - x1) * (x1 > x2 ? x1 - x2 : x2 - x1) + (y1 > y2 ? y1 - y2 : (y1 == y2 ? 0 : y2 - y1)) * (y1 > y2 ? y1 - y2 : (y1 == y2 ? 0 : y2 - y1)));
    }

    /**
     * Splits the plane into four 90-degree sectors on the diagonals in screen coordinates (y grows
     * downward): 0 below, 1 left, 2 above, 3 right. With center (100,100), the point (150,80)
     * gives slope -0.4, so 3; the point (110,40) gives -6, so 2. Points on a vertical axis are
     * resolved before the slope is used, and the exact center returns 1.
     */
    public static int angleSector(float centerX, float centerY, float x, float y) {
        double km = (double) (y - centerY) / (x - centerX);
        if (x > centerX && y < centerY) {
            return km < -1 ? 2 : 3;
        } else {
            return x > centerX && y > centerY ? (km < 1 ? 3 : 0) : (x < centerX && y > centerY ? (km < -1 ? 0 : 1) : (x < centerX && y < centerY ? (km < 1 ? 1 : 2) : (x == centerX && y < centerY ? 2 : (x == centerX && !(y <= centerY) ? 0 : (x <= centerX || y != centerY ? 1 : 3)))));
        }
    }

    /**
     * Null items are ignored; the list is created on the first add.
     */
    public void addItem(MenuItem menuItem) {
        if (menuItem != null) {
            if (this.menuItems == null) {
                this.menuItems = new ArrayList();
            }

            this.menuItems.add(menuItem);
        }
    }

    public boolean isCoreSelected() {
        return this.coreSelected;
    }

    /**
     * The two icon colors become SRC_IN filters, which tint every opaque pixel of an icon bitmap
     * with that color.
     */
    public void setColors(int fillColor, int strokeColor, int selectedIconsColor, int iconsColor, int centerColor, int centerSelectedColor, int textColor, int textSelectedColor) {
        this.fillColor = fillColor;
        this.centerColor = centerColor;
        this.centerSelectedColor = centerSelectedColor;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.textSelectedColor = textSelectedColor;
        this.selectedFilter = new PorterDuffColorFilter(selectedIconsColor, PorterDuff.Mode.SRC_IN);
        this.normalFilter = new PorterDuffColorFilter(iconsColor, PorterDuff.Mode.SRC_IN);
        this.invalidate();
    }

    /**
     * Does not invalidate, so the change shows on the next draw.
     */
    public void setCenter(String text, double radiusFraction, View.OnClickListener listener) {
        this.hasCenter = true;
        this.radiusFraction = radiusFraction;
        this.centerClickListener = listener;
        this.centerText = text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.selectedFilter != null && this.normalFilter != null && this.fillColor != 0) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setColor(this.fillColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.centerX = this.getWidth() / 2;
            this.centerY = this.getHeight() / 2;
            // Integer halving happens before the multiply: width 202 and fraction 0.3 give 100 *
            // 0.3 = 30.
            this.innerRadius = (int) ((this.getWidth() - 2) / 2 * this.radiusFraction);
            canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) (this.getHeight() / 2), this.paint);
            this.paint.reset();
            this.paint.setStrokeWidth(2.0F);
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.strokeColor);
            // The outline radius is 2px smaller than the filled disc, so the 2px stroke stays
            // inside the view.
            canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) (this.getHeight() / 2 - 2), this.paint);
            int i;
            if (this.menuItems != null && this.menuItems.size() > 0) {
                // Integer division happens before the float conversion: 7 items give 51 degrees,
                // covering 357 in total.
                float partDegrees = 360 / this.menuItems.size();

                for (i = 0; i < this.menuItems.size(); ++i) {
                    MenuItem menuItem = this.menuItems.get(i);
                    this.paint.reset();
                    this.paint.setAntiAlias(true);
                    this.paint.setColorFilter(this.coreSelected ? this.selectedFilter : this.normalFilter);
                    this.matrix.reset();
                    // Centers the icon at radiusScale of half the width to the right of center,
                    // then rotates it by (i + 1) slices clockwise. With four items, item i lands
                    // in quadrant i of angleSector (item 0 at 90 degrees, which is below).
                    this.matrix.postTranslate((float) (this.centerX + this.getWidth() / 2 * menuItem.radiusScale - (double) (menuItem.icon.getWidth() / 2)), (float) (this.centerY - menuItem.icon.getHeight() / 2));
                    this.matrix.postRotate((float) (i + 1) * partDegrees, (float) this.centerX, (float) this.centerY);
                    canvas.drawBitmap(menuItem.icon, this.matrix, this.paint);
                }
            }

            if (this.hasCenter) {
                this.centerBounds.set((float) (this.centerX - this.innerRadius), (float) (this.centerY - this.innerRadius), (float) (this.centerX + this.innerRadius), (float) (this.centerY + this.innerRadius));
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setColor(this.coreSelected ? this.centerSelectedColor : this.centerColor);
                canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) this.innerRadius, this.paint);
                this.paint.reset();
                this.paint.setStrokeWidth(2.0F);
                this.paint.setAntiAlias(true);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(this.strokeColor);
                canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) this.innerRadius, this.paint);
                if (!TextUtils.isEmpty(this.centerText)) {
                    this.paint.reset();
                    this.paint.setColor(this.coreSelected ? this.textSelectedColor : this.textColor);
                    this.paint.setTextAlign(Paint.Align.CENTER);
                    this.paint.setTextSize(12.0F * this.getResources().getDisplayMetrics().scaledDensity);
                    Paint.FontMetricsInt fontMetricsInt = this.paint.getFontMetricsInt();
                    // Centers the text vertically: the baseline is the center of centerBounds
                    // moved by half of (top + bottom) of the font metrics.
                    i = (int) ((this.centerBounds.bottom + this.centerBounds.top - (float) fontMetricsInt.bottom - (float) fontMetricsInt.top) / 2.0F);
                    canvas.drawText(this.centerText, (float) this.centerX, (float) i, this.paint);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Case 0 is ACTION_DOWN. The distance is truncated to int before the inner-radius and
            // half-width tests.
            case 0:
                this.lastTouchTime = (new Date()).getTime();
                float int1X = event.getX();
                float int1Y = event.getY();
                int distFctr = (int) distance((float) this.centerX, (float) this.centerY, int1X, int1Y);
                if (distFctr <= this.innerRadius) {
                    this.selectedIndex = -1;
                } else if (distFctr <= this.getWidth() / 2) {
                    this.selectedIndex = angleSector((float) this.centerX, (float) this.centerY, int1X, int1Y);
                } else {
                    this.selectedIndex = -2;
                }

                this.invalidate();
                break;
            // Case 1 is ACTION_UP. It counts as a tap only if it comes within 300ms of the last
            // down, and the selection is reset either way. Other actions fall through, and
            // returning true keeps this view receiving the gesture.
            case 1:
                if ((new Date()).getTime() - this.lastTouchTime < 300L) {
                    View.OnClickListener listener;
                    if (this.selectedIndex == -1) {
                        listener = this.centerClickListener;
                    } else if (this.selectedIndex >= 0 && this.menuItems != null && this.selectedIndex < this.menuItems.size()) {
                        // 组件功能项
                        listener = this.menuItems.get(this.selectedIndex).clickListener;
                    } else {
                        listener = null;
                    }

                    if (listener != null) {
                        listener.onClick(this);
                    }
                }

                this.selectedIndex = -2;
                this.invalidate();
        }

        return true;
    }

    /**
     * Switches icon tint, center color and text color between their selected and normal values.
     */
    public void setCoreMenuSelect(boolean selected) {
        this.coreSelected = selected;
        this.invalidate();
    }

    /**
     * icon must be set before drawing because onDraw reads its size. radiusScale defaults to 0.63
     * of half the view width, and tag is not read by the view.
     */
    public static class MenuItem {
        public Bitmap icon;
        public double radiusScale;
        public View.OnClickListener clickListener;
        public int tag;

        public MenuItem() {
            this.radiusScale = 0.63;
        }
    }
}
