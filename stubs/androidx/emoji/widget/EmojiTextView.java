/*
 * Replacement for androidx.emoji (emoji and emoji-appcompat 1.x), which is not served. With the
 * metadata the app gives (none), emoji are drawn by the system font, as EmojiCompat does until its
 * metadata has loaded.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unlike the library's view, this one applies no EmojiCompat emoji spans.
 */
public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
