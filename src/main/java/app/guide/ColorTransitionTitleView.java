/*
 * The pager's navigator drives this title through PageTransitionListener. The start and end
 * callbacks set the selected or normal colour outright, while the two progress callbacks blend
 * between the colours with an ArgbEvaluator.
 */
package app.guide;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;

/**
 * A tab title whose text colour blends from the normal to the selected colour as its page comes
 * in, and back as it leaves.
 */
@SuppressLint("AppCompatCustomView")
public class ColorTransitionTitleView extends TextView implements PageTransitionListener {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ColorTransitionTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10 dp of side padding; for example, 30 px at density 3.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        // Applied at once, so a title shows the normal colour before any page event;
        // setSelectedColor only stores its colour.
        normalColor = color;
        setTextColor(color);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /** Selected. */
    @Override
    public void onPageStart(int index, int count) {
        setTextColor(selectedColor);
    }

    /** Entering, enterPercent from 0 to 1. */
    @Override
    public void onPageMoving(int index, int count, float enterPercent, boolean leftToRight) {
        // ArgbEvaluator blends each colour channel, so 0.5 gives the midpoint of the two colours.
        // It holds no state, so one static instance serves every title.
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, normalColor, selectedColor));
    }

    /** Deselected. */
    @Override
    public void onPageEnd(int index, int count) {
        setTextColor(normalColor);
    }

    /** Leaving, leavePercent from 0 to 1. */
    @Override
    public void onPageSettled(int index, int count, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, selectedColor, normalColor));
    }
}
