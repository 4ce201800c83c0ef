// Stand-in for ShowcaseView (see targets/OverlayTarget). Written from the app's calls.
package showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import targets.OverlayTarget;

/**
 * A tutorial overlay over the whole activity: the screen dims except for a circle around the
 * target view, with a title, a text and an OK button that hides it. Touches elsewhere are
 * blocked and reported.
 */
public class ShowcaseOverlay extends RelativeLayout {

    public static final int TEXT_ABOVE = 0;
    public static final int TEXT_BELOW = 1;

    public OverlayTarget target;
    public ShowcaseEventListener listener;
    public final LinearLayout textBlock;
    public final TextView titleView;
    public final TextView textView;
    public final Button button;
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowcaseOverlay(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textBlock = new LinearLayout(context);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        textBlock.setPadding(48, 48, 48, 48);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textBlock.addView(titleView);
        textBlock.addView(textView);
        addView(textBlock, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(button, buttonParams);
        setTextPosition(TEXT_BELOW);
    }

    public void setButtonPosition(RelativeLayout.LayoutParams params) {
        button.setLayoutParams(params);
    }

    /** TEXT_ABOVE puts the title and text at the top of the screen, TEXT_BELOW at the bottom. */
    public void setTextPosition(int position) {
        LayoutParams params = (LayoutParams) textBlock.getLayoutParams();
        params.removeRule(ALIGN_PARENT_TOP);
        params.removeRule(ALIGN_PARENT_BOTTOM);
        params.addRule(position == TEXT_ABOVE ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        textBlock.setLayoutParams(params);
    }

    /**
     * Shows at once and calls onShowcaseViewShow right away, unlike ShowcaseView, which fades the
     * overlay in.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShowcaseViewShow(this);
        }
    }

    /**
     * Removes the overlay at once, between the two listener calls, where ShowcaseView fades it out
     * first and calls onShowcaseViewDidHide only once the fade ends.
     */
    public void hide() {
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseViewDidHide(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xCC000000);
        Point point = target == null ? null : target.getPoint();
        if (point != null) {
            int[] own = new int[2];
            getLocationInWindow(own);
            float radius = Math.max(target.view.getWidth(), target.view.getHeight()) * 0.75f;
            canvas.drawCircle(point.x - own[0], point.y - own[1], radius, clearPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onShowcaseViewTouchBlocked(event);
        }
        return true;
    }

    public static class Builder {

        public final Activity activity;
        public final ShowcaseOverlay overlay;

        public Builder(Activity activity) {
            this.activity = activity;
            overlay = new ShowcaseOverlay(activity);
        }

        public Builder setTarget(OverlayTarget target) {
            overlay.target = target;
            return this;
        }

        /** The dimmed look with white text. */
        public Builder withDefaultStyle() {
            overlay.titleView.setTextColor(Color.WHITE);
            overlay.textView.setTextColor(Color.WHITE);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            overlay.titleView.setText(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            overlay.textView.setText(text);
            return this;
        }

        /** A style's text appearance for the title and text. */
        public Builder setStyle(int styleRes) {
            // Only a text appearance is set, the same one on both views; ShowcaseView instead
            // reads a whole showcase theme from this style, with separate attributes for the
            // background, the button and the title and text appearances.
            overlay.titleView.setTextAppearance(styleRes);
            overlay.textView.setTextAppearance(styleRes);
            return this;
        }

        public Builder setShowcaseEventListener(ShowcaseEventListener listener) {
            overlay.listener = listener;
            return this;
        }

        /** Adds the overlay over the activity and shows it. */
        public ShowcaseOverlay build() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.show();
            return overlay;
        }
    }
}
