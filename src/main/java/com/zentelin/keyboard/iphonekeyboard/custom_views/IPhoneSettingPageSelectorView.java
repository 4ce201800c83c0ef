/*
 * A keyboard page that turns taps into cursor moves, text selection and clipboard actions on the
 * editor the input method is connected to. initContent finds the views, attaches the listeners,
 * shows Cut when text is already selected, and then applies the palette colours. The four arrow
 * regions send D-pad key events. The centre region toggles a held SHIFT_LEFT so that arrow moves
 * extend the selection, and a delayed check after each arrow chooses between Cut and Select all.
 * The action buttons reach handleClipboardOperation through onClick using negative codes. The
 * isShiftOn flag is shared by the centre toggle, the delayed check and releaseShift.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;

import app.util.ActivityTracker;

public class IPhoneSettingPageSelectorView extends SettingPageLayout implements View.OnClickListener {
    public AppCompatImageView selectAllIcon, copyIcon, deleteIcon, pasteIcon, cutIcon;
    public LinearLayout selectAllLayout, cutLayout, copyLayout, deleteLayout, pasteLayout;
    public TextView selectAllText, cutText, copyText, deleteText, pasteText;
    public RelativeLayout topLayout, centerLayout, leftLayout, rightLayout, bottomLayout;

    public ClipboardManager clipboardManager;

    /**
     * True from the SHIFT_LEFT down sent by a centre tap until its matching up. The delayed arrow
     * check reads it to decide whether the arrow could have produced a selection.
     */
    public boolean isShiftOn = false;

    public IPhoneSettingPageSelectorView(Context context) {
        super(context);
    }

    public IPhoneSettingPageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPhoneSettingPageSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initContent(Context context) {
        bindViews();
        selectAllLayout.setOnClickListener(this);
        cutLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        pasteLayout.setOnClickListener(this);

        bindKeyListeners(context);

        // getSelectedText(1) passes GET_TEXT_WITH_STYLES. A non-empty selection at open time swaps
        // the Select all slot for Cut.
        if (ime.getCurrentInputConnection() != null && !TextUtils.isEmpty(ime.getCurrentInputConnection().getSelectedText(1)))
            showCutButton();

        applyTheme();
    }

    public final void bindViews() {
        selectAllIcon = findViewById(R.id.iv_select_all);
        copyIcon = findViewById(R.id.iv_copy);
        deleteIcon = findViewById(R.id.iv_delete);
        pasteIcon = findViewById(R.id.iv_paste);
        cutIcon = findViewById(R.id.iv_cut);


        selectAllLayout = findViewById(R.id.ll_select_all);
        cutLayout = findViewById(R.id.ll_cut);
        copyLayout = findViewById(R.id.ll_copy);
        deleteLayout = findViewById(R.id.ll_delete);
        pasteLayout = findViewById(R.id.ll_paste);

        selectAllText = findViewById(R.id.tv_select_all);
        cutText = findViewById(R.id.tv_cut);
        copyText = findViewById(R.id.tv_copy);
        deleteText = findViewById(R.id.tv_delete);
        pasteText = findViewById(R.id.tv_paste);

        topLayout = findViewById(R.id.rl_top);
        centerLayout = findViewById(R.id.rl_center);
        leftLayout = findViewById(R.id.rl_left);
        rightLayout = findViewById(R.id.rl_right);
        bottomLayout = findViewById(R.id.rl_bottom);

    }

    @SuppressLint("RestrictedApi")
    public void applyTheme() {
        // Only the body background and the buttons' colours follow the palette.
        findViewById(R.id.rl_body).setBackgroundColor(paletteParams.bgColor);

        applyColors(paletteParams.btnColor, paletteParams.accentColor);
    }

    /** The buttons' icons and labels take the button colour, and the accent while pressed. */
    @SuppressLint("RestrictedApi")
    public void applyColors(int buttonColor, int pressedColor) {
        // One state list is shared by all ten icons and labels, so they switch to the pressed
        // colour in the same way.
        final ColorStateList colors = ActivityTracker.pressedColorState(buttonColor, pressedColor);
        for (AppCompatImageView icon : new AppCompatImageView[] {selectAllIcon, copyIcon, deleteIcon, pasteIcon, cutIcon}) {
            icon.setSupportImageTintList(colors);
        }
        for (TextView label : new TextView[] {selectAllText, cutText, copyText, deleteText, pasteText}) {
            label.setTextColor(colors);
        }
    }

    /**
     * Static entry point used by the arrow listeners; it only forwards to the instance method.
     */
    public static void sendKeyFromView(IPhoneSettingPageSelectorView view, int code) {
        view.sendKeyAndCheckSelection(code);
    }

    public final void sendKeyAndCheckSelection(int code) {
        // The key goes out at once, but the selection is read 100 ms later on a Handler bound to
        // the calling thread's looper. This gives the editor time to apply the move before its
        // selection is queried.
        ime.sendDownUpKeyEvents(code);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without shift held, an arrow only moves the cursor, so Select all is restored
                // without asking the editor.
                if (isShiftOn) {
                    CharSequence selected = ime.getCurrentInputConnection().getSelectedText(1);
                    DebugLog.e("SettingPageBaseView", "selectedText = " + selected);
                    if (TextUtils.isEmpty(selected))
                        showSelectAllButtonFor(IPhoneSettingPageSelectorView.this);
                    else
                        showCutButtonFor(IPhoneSettingPageSelectorView.this);
                } else showSelectAllButtonFor(IPhoneSettingPageSelectorView.this);
            }
        }, 100);
    }


    @SuppressLint("ResourceType")
    public final void bindKeyListeners(Context context) {
        topLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKeyFromView(IPhoneSettingPageSelectorView.this, KeyEvent.KEYCODE_DPAD_UP);
            }
        });
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKeyFromView(IPhoneSettingPageSelectorView.this, KeyEvent.KEYCODE_DPAD_LEFT);
            }
        });

        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKeyFromView(IPhoneSettingPageSelectorView.this, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        });
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKeyFromView(IPhoneSettingPageSelectorView.this, KeyEvent.KEYCODE_DPAD_DOWN);
            }
        });
        // Toggles a held shift key so that the arrow keys extend the selection
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap sends a SHIFT_LEFT down and the next tap sends the up, so shift
                // stays logically held between taps. Both events use the same uptime for down time
                // and event time, repeat 0, meta 0 and device id -1
                // (KeyCharacterMap.VIRTUAL_KEYBOARD).
                if (isShiftOn) {
                    isShiftOn = false;
                    long eventTime = SystemClock.uptimeMillis();
                    ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                } else {
                    isShiftOn = true;
                    long eventTime = SystemClock.uptimeMillis();
                    ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                }
            }
        });
    }

    public void handleClipboardOperation(int keyCode) {
        // The manager is fetched once and cached. If it cannot be obtained, every operation,
        // including select all, returns without doing anything.
        if (clipboardManager == null) clipboardManager = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return;

        switch (keyCode) {
            case -10029: // A special case for select all. So this will be called when select all button pressed
                // At most 10240 characters on each side of the cursor are counted, and their sum
                // becomes the selection end. For example, 5 characters before and 7 after give
                // setSelection(0, 12).
                int textBefore = 0, textAfter = 0;
                CharSequence before = ime.getCurrentInputConnection().getTextBeforeCursor(10240, 0);
                CharSequence after = ime.getCurrentInputConnection().getTextAfterCursor(10240, 0);
                if (before != null) textBefore = before.length();
                if (after != null) textAfter = after.length();
                // An empty field leaves the selection unchanged.
                if (textBefore == 0 && textAfter == 0) return;
                ime.getCurrentInputConnection().setSelection(0, textBefore + textAfter);
                break;
            case -10028: // Paste
                // Only the first clip item is used, and only when it carries non-empty text. After
                // inserting it, the slot switches back to Select all.
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null && !TextUtils.isEmpty(item.getText())) {
                        ime.onTextInput(item.getText().toString());
                        showSelectAllButton();
                    }
                }
                break;
            // Cut falls through into copy: the selection is copied first, then DEL removes it.
            // With nothing selected, nothing is copied but DEL is still sent.
            case -10027:
            case -10026: // Copy
                CharSequence selected = ime.getCurrentInputConnection().getSelectedText(1);
                if (!TextUtils.isEmpty(selected)) {
                    ClipData clip = ClipData.newPlainText("kiwi copy", selected);
                    clipboardManager.setPrimaryClip(clip);
                }
                // Perform deletion in case of cut
                if (keyCode == -10027)
                    ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                break;
            default:
                // onClick only passes the four codes handled above, so reaching this branch means
                // a caller used an unsupported code.
                throw new IllegalArgumentException("The keycode " + keyCode + " is not covered by handleClipboardOperation!");
        }
    }

    /**
     * Static wrappers let the anonymous Runnable call the instance methods through an explicit
     * view reference.
     */
    public static void showCutButtonFor(IPhoneSettingPageSelectorView view) {
        view.showCutButton();
    }

    public static void showSelectAllButtonFor(IPhoneSettingPageSelectorView view) {
        view.showSelectAllButton();
    }

    /**
     * Cut and Select all share one slot; this shows Cut and hides Select all.
     */
    public final void showCutButton() {
        cutLayout.setVisibility(VISIBLE);
        selectAllLayout.setVisibility(GONE);
    }

    @SuppressLint("WrongConstant")
    public final void showSelectAllButton() {
        // Acts only when Cut is showing, so calling it while Select all is already visible changes
        // nothing.
        if (cutLayout.getVisibility() == VISIBLE) {
            cutLayout.setVisibility(GONE);
            selectAllLayout.setVisibility(VISIBLE);
        }
    }

    /** Sends the SHIFT_LEFT up matching a pending down from the centre button, if any. */
    private void releaseShift() {
        if (!isShiftOn) return;
        isShiftOn = false;
        long eventTime = SystemClock.uptimeMillis();
        ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    @Override
    public void onClick(View v) {
        // Paste, Cut and Copy release shift before touching text, so the held modifier does not
        // carry into the edit. Select all and Delete leave shift as it is.
        switch (v.getId()) {
            case R.id.ll_paste:
                releaseShift();
                handleClipboardOperation(-10028);
                break;
            case R.id.ll_select_all:
                handleClipboardOperation(-10029);
                // The selection is read straight after setSelection. Cut replaces Select all only
                // if the editor already reports selected text.
                CharSequence selected = ime.getCurrentInputConnection().getSelectedText(1);
                if (!TextUtils.isEmpty(selected)) showCutButton();
                break;
            case R.id.ll_cut:
                releaseShift();
                handleClipboardOperation(-10027);
                // After a cut the selection is gone, so Select all is restored.
                showSelectAllButton();
                break;
            case R.id.ll_copy:
                releaseShift();
                handleClipboardOperation(-10026);
                break;
            case R.id.ll_delete:
                // Delete sends a plain DEL and does not touch the clipboard; the slot then returns
                // to Select all.
                ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                showSelectAllButton();
                break;
        }
    }
}
