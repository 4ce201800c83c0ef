/*
 * Button that centres its content, passes itself to a shared styler, and then makes its current
 * typeface bold.
 */
package app.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import styling.ButtonStyler;

public class CenteredButton extends AppCompatButton {
    public CenteredButton(Context context) {
        this(context, null, 0);
    }

    public CenteredButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors pass null attributes and a zero default style attribute to this
     * one, so every construction path runs init.
     */
    public CenteredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs, defStyleAttr);
    }

    /**
     * Bold is applied after the styler runs, so any typeface the styler sets is kept and only
     * given the bold style.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.setGravity(Gravity.CENTER);
        ButtonStyler.applyStyle(this);
        this.setTypeface(this.getTypeface(), Typeface.BOLD);
    }
}
