/*
 * Renders one text sticker at full size in a popup so its content view can be captured as an
 * image. The constructor styles a single text view from the item's color, font, shadows and
 * stroke, normalizes the text and caps auto-size by the longest word on a larger scale than the
 * list rows use. showAt records the anchor, clears pending callbacks, posts showRunnable, which
 * shows the popup at a fixed spot, and schedules a dismiss five seconds later; cancelAndDismiss
 * drops both and closes it.
 */
package app.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.TextStickerItem;
import com.dortalor.boilerplate.widgets.textview.MagicTextView;

import java.io.File;

import app.util.DisplayUtils;
import app.util.KeyboardPrefs;
import storage.ThemePaths;

public class TextStickerDrawPopup extends PopupWindow {
    public View contentView, anchorView;
    public Context context;
    public Handler handler;
    public Runnable dismissRunnable;
    public int xOffset, yOffset;

    @SuppressWarnings("deprecation")
    public TextStickerDrawPopup(Context context, String text, TextStickerItem item) {
        super(context);
        this.handler = new Handler();
        // Checks isShowing, so a dismiss that fires after another close does nothing.
        dismissRunnable = () -> {
            if (isShowing()) {
                dismiss();
            }
        };
        initView(context, text, item);
    }

    /**
     * Removing both callbacks keeps a posted show from reopening the popup once it is closed.
     */
    public void cancelAndDismiss() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);
        if (isShowing())
            dismiss();
    }

    @SuppressLint("RestrictedApi")
    public final void initView(Context context, String text, TextStickerItem item) {
        this.context = context;
        setTouchable(true);
        setOutsideTouchable(true);
        // Without a background drawable, PopupWindow on older platform versions does not close on
        // outside touches.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.search_popwindow_anim_style);
        contentView = View.inflate(context, R.layout.iphone_text_stk_draw_view, null);
        MagicTextView textView = contentView.findViewById(R.id.mtv);
        // The item's text color and stroke color must be strings Color.parseColor accepts, or the
        // constructor throws.
        textView.setTextColor(Color.parseColor(item.getTextColor()));
        // The font falls back from the item's file to the bundled asset, and to the default
        // typeface if both fail.
        try {
            textView.setTypeface(Typeface.createFromFile(new File(ThemePaths.getTextStkFontPath(), item.getFontName())));
        } catch (Exception e) {
            try {
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "TextStickerFonts/font0.ttf"
                ));
            } catch (Exception ignored) {
            }
        }
        textView.addInnerShadow(
                KeyboardPrefs.defaultShadowDx(),
                KeyboardPrefs.defaultShadowDy(),
                KeyboardPrefs.defaultShadowRadius(),
                KeyboardPrefs.defaultTextColor()
        );
        textView.addOuterShadow(
                KeyboardPrefs.defaultStrokeWidth(),
                KeyboardPrefs.defaultBorderWidth(),
                KeyboardPrefs.defaultOutlineWidth(),
                KeyboardPrefs.defaultStrokeColor()
        );
        // Here the stroke takes the default font size setting and the item's stroke color.
        textView.setStroke(
                KeyboardPrefs.defaultFontSize(),
                Color.parseColor(item.getStrokeColor())
        );
        // Same normalization as the list rows. Example: "hi\nthere" becomes "hi there", whose
        // longest word has 5 chars.
        text = text.replace('\n', ' ');
        text = text.trim().replaceAll("\\s{2,}", " ");
        String[] split = text.split(" ");
        int maxWordLength = 0;
        if (split.length > 1) {
            for (String word : split) {
                if (word.length() > maxWordLength) {
                    maxWordLength = word.length();
                }
            }
        } else {
            maxWordLength = split[0].length();
        }
        // Largest auto-size text size, chosen by the longest word
        int fontSize = 32;
        // Caps run from 300 for words of 1 or 2 chars down to 34 at 20; longer words, or empty
        // text with length 0, get 30. Example: a longest word of 5 gives 134.
        switch (maxWordLength) {
            case 1:
                fontSize = 300;
                break;
            case 2:
                fontSize = 300;
                break;
            case 3:
                fontSize = 218;
                break;
            case 4:
                fontSize = 170;
                break;
            case 5:
                fontSize = 134;
                break;
            case 6:
                fontSize = 118;
                break;
            case 7:
                fontSize = 102;
                break;
            case 8:
                fontSize = 92;
                break;
            case 9:
                fontSize = 84;
                break;
            case 10:
                fontSize = 76;
                break;
            case 11:
                fontSize = 68;
                break;
            case 12:
                fontSize = 64;
                break;
            case 13:
                fontSize = 60;
                break;
            case 14:
                fontSize = 56;
                break;
            case 15:
                fontSize = 52;
                break;
            case 16:
                fontSize = 48;
                break;
            case 17:
                fontSize = 44;
                break;
            case 18:
                fontSize = 40;
                break;
            case 19:
                fontSize = 36;
                break;
            case 20:
                fontSize = 34;
                break;
            default:
                fontSize = 30;
                break;
        }
        // Auto-size spans 10 to the cap in steps of 1 dip, both ends passed through
        // AppUtils.convertToDp.
        textView.setAutoSizeTextTypeUniformWithConfiguration(
                (int) AppUtils.convertToDp(10, context),
                (int) AppUtils.convertToDp(fontSize, context),
                1,
                TypedValue.COMPLEX_UNIT_DIP
        );
        textView.setText(text);
        setContentView(contentView);
    }

    /**
     * Returns at once for a null anchor; otherwise a repeated call restarts the five-second
     * auto-dismiss.
     */
    public void showAt(View anchor, int xOffset, int yOffset) {
        if (anchor == null) {
            return;
        }
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        anchorView = anchor;
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(showRunnable);
        handler.post(showRunnable);
        handler.postDelayed(dismissRunnable, 5000);
    }

    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Shows only while the anchor's window token exists and its binder is alive.
            if (anchorView == null || anchorView.getWindowToken() == null
                    || !anchorView.getWindowToken().isBinderAlive()) {
                return;
            }
            // Gravity 0 places the popup 50 pixels from the left and a quarter of the screen
            // height from the top.
            showAtLocation(anchorView, 0,
                    50,
                    DisplayUtils.getScreenHeight(context)/ 4
            );
        }
    };
}
