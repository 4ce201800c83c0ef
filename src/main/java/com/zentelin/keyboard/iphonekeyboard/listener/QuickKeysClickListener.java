/*
 * Handles the close and backspace buttons of the quick keys popup by sending key codes to
 * LatinIME. Holding backspace sends code -5 every 100 ms through repeatTask, and the click that
 * follows a held press is skipped, so only the repeats count.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;

public class QuickKeysClickListener implements View.OnClickListener, View.OnTouchListener {

    public final LatinIME inputMethod;
    public final Context context;

    public QuickKeysClickListener(Context context, LatinIME inputMethod) {
        this.inputMethod = inputMethod;
        this.context = context;
    }

    /**
     * Backspace gets both listeners; onTouch returns false, so its click still fires on release.
     */
    public void bindPopupButtons(View viewRoot) {
        viewRoot.findViewById(R.id.quick_keys_popup_close).setOnClickListener(this);
        viewRoot.findViewById(R.id.quick_keys_popup_backspace).setOnTouchListener(this);
        viewRoot.findViewById(R.id.quick_keys_popup_backspace).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quick_keys_popup_close: {
                if (inputMethod != null)
                    inputMethod.onCodeInput(-14, -1, -1, false);
                break;
            }
            case R.id.quick_keys_popup_backspace: {
                if (inputMethod != null && !repeated)
                    inputMethod.onCodeInput(-5, -1, -1, false);
                break;
            }
            default:
                // Any other view id is rejected.
                throw new IllegalArgumentException("Failed to handle view id " + view.getId() + " in FrameKeyboardViewClickListener");
        }
    }

    public Handler handler = new Handler();
    private boolean repeated;
    /**
     * A hold of 350 ms sends -5 at 100, 200 and 300 ms and then no click; a tap shorter than 100
     * ms sends nothing here and one code from the click.
     */
    public Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (inputMethod != null) {
                repeated = true;
                inputMethod.onCodeInput(-5, -1, -1, false);
                handler.postDelayed(repeatTask, 100);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                handler.removeCallbacks(repeatTask);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Cleared on each press so that a short tap still gets its click.
                repeated = false;
                handler.postDelayed(repeatTask, 100);
                break;
            }
        }
        return false;
    }
}
