/*
 * Shows a small horizontal list of text-sticker previews above the keyboard and turns a tap on one
 * into a sent image. showAt stores the anchor and IME, then posts showRunnable, which resets the
 * list's spacing and adapter, sizes the list by item count and places the popup from the anchor's
 * screen position plus a per-package lift. A dismiss is scheduled five seconds after showing, and
 * the scroll listener pauses and restarts that timer. A tapped row is rendered again in a
 * TextStickerDrawPopup, captured into a 512-pixel bitmap and handed to SaveStickerTask, which
 * saves it off the main thread, sends it, empties the editor and closes this popup.
 */
package app.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneTextStkFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.TextStickerItem;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneWrapContentLinearLayoutManager;
import com.dortalor.boilerplate.widgets.textview.MagicTextView;

import java.io.File;
import java.util.ArrayList;

import app.util.DisplayUtils;
import app.util.KeyboardPrefs;
import app.util.StickerUtils;
import storage.ThemePaths;

public class SearchStickerPopup extends PopupWindow {
    /**
     * Sticker text shown in every row and passed to shareSticker on tap.
     */
    public String text;
    /**
     * One list row per entry, each giving a color and font for the same text.
     */
    public ArrayList<TextStickerItem> items;
    public LatinIME latinIme;
    public View contentView, anchorView;
    public RecyclerView recyclerView;
    public TextStickerAdapter adapter;
    public Context appContext;
    public Handler handler;
    public Runnable dismissRunnable;
    public ImageView fontsIcon;
    public int popupWidth = 0;
    /**
     * Only extraOffset starts with a value, 106 dp; xOffset is subtracted in pixels from the
     * popup's y position.
     */
    public int xOffset, anchorOffset, extraOffset = 106;
    /**
     * Written by SaveStickerTask on the main thread once a sticker has been saved.
     */
    public String savedImagePath;

    @SuppressWarnings("deprecation")
    public SearchStickerPopup(Context context, String text, ArrayList<TextStickerItem> items) {
        super(context);
        this.handler = new Handler();
        // Checks isShowing first, so it does nothing when the popup has already closed another
        // way.
        dismissRunnable = () -> {
            if (isShowing()) {
                dismiss();
            }
        };
        this.text = text;
        this.items = items;
        initView(context);
    }

    /**
     * Removing both pending callbacks before closing keeps an already posted show from reopening
     * the popup after the dismiss.
     */
    public void cancelAndDismiss() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);
        if (isShowing())
            dismiss();
    }

    public final void initView(Context context) {
        // Views are inflated with the application context, while the fonts click below starts its
        // activity from the context passed in.
        appContext = MyKeyboardApplication.getContext();
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is set because PopupWindow needs one to close on outside touches
        // on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.search_popwindow_anim_style);
        contentView = View.inflate(appContext, R.layout.iphone_text_sticker_layout, null);
        fontsIcon = contentView.findViewById(R.id.iv_fonts);
        fontsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iPhoneTextStkFontsActivity = new Intent(context, IPhoneTextStkFontsActivity.class);
                iPhoneTextStkFontsActivity.putExtra("isFromKb", true);
                // Starting an activity from a context that is not an Activity requires NEW_TASK.
                iPhoneTextStkFontsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(iPhoneTextStkFontsActivity);
                dismiss();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_txt_stk);
        recyclerView.setLayoutManager(
                new IPhoneWrapContentLinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging cancels the five-second auto-dismiss so the popup stays open during a
                // scroll; reaching idle schedules a fresh one, and settling leaves the timers as
                // they are.
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        break;
                    }

                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        handler.removeCallbacks(dismissRunnable);
                        break;
                    }

                    case RecyclerView.SCROLL_STATE_IDLE: {
                        handler.postDelayed(dismissRunnable, 5000);
                    }
                }
            }
        });
        setContentView(contentView);
    }

    /**
     * Draws a view into a new 512 by 512 ARGB bitmap. A view not yet measured (height 0 or less)
     * is first measured with raw 512 specs, which the platform reads as UNSPECIFIED mode, then
     * laid out at the origin at its measured size; a measured view keeps its current bounds.
     * Content past 512 pixels is cut off and any uncovered area stays transparent.
     */
    public Bitmap captureView(View view) {
        Bitmap viewBitmap;
        Canvas canvas;

        if (view.getMeasuredHeight() <= 0) {
            view.measure(512, 512);
            viewBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            viewBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        view.draw(canvas);

        return viewBitmap;
    }

    /**
     * The preview popup's show is only posted, so the capture below runs before that popup is on
     * screen and, with its freshly inflated view, through the measure branch of captureView.
     * latinIme must already be set by showAt, since the editor's package is read from it.
     */
    public void shareSticker(String text, TextStickerItem item) {
        TextStickerDrawPopup textStickerDrawPopup = new TextStickerDrawPopup(appContext, text, item);
        // Nothing has been posted on the new popup yet, so this only clears its handler.
        textStickerDrawPopup.cancelAndDismiss();
        // The same 2 dp value is used as both the x and y offset.
        int offsetValue = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 2f);
        textStickerDrawPopup.showAt(IPhoneKeyboardSwitcher2.getInstance().getMainKeyboardFrame(),offsetValue, offsetValue);
        Bitmap bitmap = captureView(textStickerDrawPopup.contentView);
        String packageName = latinIme.getCurrentInputEditorInfo().packageName;
        new SaveStickerTask(packageName, bitmap).execute();
    }

    /**
     * Saves the sticker on a worker thread. It stores the path in its own imagePath, which
     * onPostExecute copies to the outer savedImagePath and reads on the main thread.
     */
    public class SaveStickerTask extends AsyncTask<Void, Void, Void> {
        public String packageName;
        public Bitmap bitmap;
        public String imagePath;

        public SaveStickerTask(String packageName, Bitmap bitmap) {
            this.packageName = packageName;
            this.bitmap = bitmap;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Picks one of two StickerUtils treatments at size 512 from the current settings'
            // watermark flag, then saves the result under the editor's package name.
            if (Settings.getInstance().getCurrent().isShowBigmojiWatermark()) {
                imagePath = StickerUtils.saveStickerBitmap(
                        StickerUtils.addWatermark(bitmap, 512, appContext),
                        packageName
                );
            } else {
                imagePath = StickerUtils.saveStickerBitmap(
                        StickerUtils.padToSquare(bitmap, 512),
                        packageName
                );
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the save; the path is stored before the sticker is
            // sent.
            savedImagePath = imagePath;
            StickerUtils.sendSticker(appContext, imagePath, null);
            // The editor cleanup and the dismiss both depend on latinIme; with it null, only the
            // send happens.
            if (latinIme != null) {
                WordComposer wordComposer = latinIme.mInputLogic.mWordComposer;
                if (wordComposer != null) {
                    // Clears the word being composed before the field text is removed.
                    wordComposer.resetAndUpdateState();
                }
                RichInputConnection richInputConnection = latinIme.mInputLogic.mConnection;
                if (richInputConnection != null) {
                    // Deletes everything before the cursor, Integer.MAX_VALUE being the largest
                    // count, then clears any composing span.
                    richInputConnection.deleteTextBeforeCursor(Integer.MAX_VALUE);
                    latinIme.mInputLogic.mConnection.setComposingText("", 1);
                    CharSequence charSequence = "";
                    // If the editor returns no extracted text, reading .text throws, the catch
                    // keeps the empty string and the select-and-delete step is skipped.
                    try {
                        charSequence = latinIme.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
                    } catch (Exception ignored) {
                    }
                    // Text still left after the cursor is removed by selecting the whole field and
                    // sending one delete key. Example: with "hi|there", "hi" goes above, then
                    // "there" is selected and deleted here.
                    if (charSequence.length() > 0) {
                        latinIme.getCurrentInputConnection().setSelection(0, charSequence.length());
                        latinIme.mInputLogic.sendDownUpKeyEvent(KeyEvent.KEYCODE_DEL);
                    }

                    if (latinIme != null) {
                        // Resets the suggestion strip and reloads the keyboard once the field is
                        // empty.
                        latinIme.setNeutralSuggestionStrip();
                        latinIme.handleTextStkSugg();
                        latinIme.loadKeyboard();
                    }
                }
                // Closes this popup and cancels its pending show and dismiss.
                cancelAndDismiss();
            }
        }
    }

    /**
     * A new adapter on each show makes the list rebind every row from the current items and text.
     */
    public void refreshAdapter() {
        adapter = new TextStickerAdapter(appContext);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Converts the width from dp to pixels and applies it, creating RelativeLayout params from the
     * current height when the view has none; the pixel width is returned so showRunnable can place
     * the popup by it.
     */
    public int setViewWidth(View view, int width) {
        int widthInPx = DisplayUtils.dpToPx(appContext, width);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(widthInPx, view.getHeight());
        }
        layoutParams.width = widthInPx;
        view.setLayoutParams(layoutParams);
        return widthInPx;
    }

    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            int scrWidth = 0;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // One more than the number of rows; the spacing decoration and the width and padding
            // choices all use this count.
            int itemCount = items.size() + 1;
            // Removing old decorations keeps repeated shows from stacking extra spacing on each
            // row.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new SpacingDecoration(10, itemCount));
            refreshAdapter();
            // Width in dp: with itemCount 2 or less it is 86 per count minus 10, otherwise a fixed
            // 210. Example: one item gives itemCount 2 and 162 dp; no items give 76 dp; two or
            // more give 210 dp.
            scrWidth = itemCount <= 2 ? (itemCount * 86) - 10 : 210;
            popupWidth = setViewWidth(recyclerView, scrWidth);
            int bottomPadding = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 15f),
                    rightPadding = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 10f);

            // Left and top padding are 10 dp and bottom is 15 dp; right is 15 dp for the narrow
            // case and 7 dp otherwise.
            if (itemCount <= 2) contentView.setPadding(rightPadding, rightPadding, bottomPadding, bottomPadding);
            else contentView.setPadding(rightPadding, rightPadding, DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 7f), bottomPadding);

            // The vertical offset above the anchor depends on the app being typed into
            EditorInfo editorInfo = latinIme.getCurrentInputEditorInfo();
            // Each package adds its own amount to the field's value. With no editor info, the
            // starting 106 is used as it stands.
            int offset = extraOffset;
            // Example: a package outside the listed ones gives 106 + 70 = 176 dp; the last listed
            // group gets the largest lift, 206 dp.
            if (editorInfo != null) {
                if ("com.facebook.katana".equals((editorInfo.packageName))) {
                    offset = extraOffset + 60;
                } else if ("com.whatsapp".equals((editorInfo.packageName))) {
                    offset = extraOffset + 70;
                } else if (
                        "com.textu.sms.privacy.messenger".equals((editorInfo.packageName)) ||
                                "com.textu.sms.privacy.messenger.pro".equals((editorInfo.packageName)) ||
                                "com.melonsapp.privacymessenger".equals((editorInfo.packageName)) ||
                                "com.melonsapp.privacymessenger.pro".equals((editorInfo.packageName))
                ) {
                    offset = extraOffset + 100;
                } else {
                    offset = extraOffset + 70;
                }
            }

            // The popup is shown only on an anchor window whose token exists and whose binder is
            // alive; otherwise this run does nothing and the scheduled dismiss still fires.
            if (anchorView == null || anchorView.getWindowToken() == null
                    || !anchorView.getWindowToken().isBinderAlive()) {
                return;
            }
            // Gravity 0 measures x and y from the screen's top-left. x right-aligns the popup with
            // a 30 dp gap for narrow lists and 20 dp otherwise; y places it the offset in dp above
            // the anchor's top, then xOffset pixels higher.
            showAtLocation(anchorView, 0,
                    DisplayUtils.getScreenWidth(appContext) - popupWidth
                            - DisplayUtils.dpToPx(appContext, itemCount <= 2 ? 30 : 20),
                    location[1] - DisplayUtils.dpToPx(appContext, offset) - xOffset
            );
        }
    };

    /**
     * Does nothing without both an IME and an anchor. Clears any pending show or dismiss, then
     * posts a fresh show and an auto-dismiss five seconds later, so repeated calls restart the
     * timer.
     */
    public void showAt(View anchor, int xOffset, int anchorOffset, LatinIME latinIme) {
        if (latinIme == null || anchor == null) {
            return;
        }
        this.latinIme = latinIme;
        this.xOffset = xOffset;
        this.anchorOffset = anchorOffset;
        anchorView = anchor;
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(showRunnable);
        handler.post(showRunnable);
        handler.postDelayed(dismissRunnable, 5000);
    }

    /**
     * Reads the outer items and text fields at bind time, not when the adapter is built.
     */
    public class TextStickerAdapter extends RecyclerView.Adapter<TextStickerAdapter.TextStickerViewHolder> {
        public Context context;

        public TextStickerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public TextStickerAdapter.TextStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextStickerAdapter.TextStickerViewHolder(LayoutInflater.from(context).inflate(R.layout.iphone_text_sticker_item_layout, parent, false));
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(@NonNull TextStickerAdapter.TextStickerViewHolder holder, int position) {
            TextStickerItem item = items.get(position);
            // Item text colors must be strings Color.parseColor accepts, or binding throws.
            holder.textView.setTextColor(Color.parseColor(item.getTextColor()));
            // The font file named by the item is tried first; any failure falls back to the
            // bundled font asset, and if that fails too the default typeface stays.
            try {
                holder.textView.setTypeface(Typeface.createFromFile(new File(ThemePaths.getTextStkFontPath(), item.getFontName())));
            } catch (Exception e) {
                try {
                    holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                            "TextStickerFonts/font0.ttf"
                    ));
                } catch (Exception ignored) {
                }
            }
            holder.textView.addInnerShadow(KeyboardPrefs.defaultShadowDx(),
                    KeyboardPrefs.defaultShadowDy(), KeyboardPrefs.defaultShadowRadius(),
                    KeyboardPrefs.defaultTextColor());
            holder.textView.addOuterShadow(
                    KeyboardPrefs.defaultStrokeWidth(),
                    KeyboardPrefs.defaultBorderWidth(),
                    KeyboardPrefs.defaultOutlineWidth(),
                    KeyboardPrefs.defaultStrokeColor()
            );
            // The stroke takes the default corner radius setting and the item's own text color.
            holder.textView.setStroke(
                    KeyboardPrefs.defaultCornerRadius(),
                    Color.parseColor(item.textColor)
            );
            // Newlines become spaces, the ends are trimmed and runs of two or more whitespace
            // chars collapse to one space; the result is written back to the outer text field, so
            // later binds and taps see the normalized text.
            text = text.replace('\n', ' ');
            text = text.trim().replaceAll("\\s{2,}", " ");
            String[] split = text.split(" ");
            int maxWordLength = 0;
            // Finds the longest space-separated word. Example: "good  morning" becomes "good
            // morning", longest 7, so the cap below is 40. Empty text splits into one empty string
            // of length 0, which falls to the default case.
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
            // Longer words map to smaller caps; lengths 1 and 2 share 117, and any length above
            // 20, or 0, gets 12.
            switch (maxWordLength) {
                case 1:
                    fontSize = 117;
                    break;
                case 2:
                    fontSize = 117;
                    break;
                case 3:
                    fontSize = 85;
                    break;
                case 4:
                    fontSize = 66;
                    break;
                case 5:
                    fontSize = 52;
                    break;
                case 6:
                    fontSize = 46;
                    break;
                case 7:
                    fontSize = 40;
                    break;
                case 8:
                    fontSize = 36;
                    break;
                case 9:
                    fontSize = 32;
                    break;
                case 10:
                    fontSize = 29;
                    break;
                case 11:
                    fontSize = 26;
                    break;
                case 12:
                    fontSize = 25;
                    break;
                case 13:
                    fontSize = 23;
                    break;
                case 14:
                    fontSize = 21;
                    break;
                case 15:
                    fontSize = 20;
                    break;
                case 16:
                    fontSize = 18;
                    break;
                case 17:
                    fontSize = 17;
                    break;
                case 18:
                    fontSize = 15;
                    break;
                case 19:
                    fontSize = 14;
                    break;
                case 20:
                    fontSize = 13;
                    break;
                default:
                    fontSize = 12;
                    break;
            }
            // Auto-size runs from 4 up to the chosen cap in steps of 1, in dip units, after both
            // ends go through AppUtils.convertToDp.
            holder.textView.setAutoSizeTextTypeUniformWithConfiguration(
                    (int) AppUtils.convertToDp(4, context),
                    (int) AppUtils.convertToDp(fontSize, context),
                    1,
                    TypedValue.COMPLEX_UNIT_DIP
            );
            holder.textView.setText(text);
            // The tap shares the normalized text together with this row's item.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSticker(text, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from items alone, one less than the itemCount showRunnable
            // passes to the spacing decoration.
            return items.size();
        }

        public class TextStickerViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public MagicTextView textView;

            public TextStickerViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                textView = itemView.findViewById(R.id.mtvTxtStk);
            }
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacingPx;
        public int itemCount;

        public SpacingDecoration(int spacingDp, int itemCount) {
            // The gap is given in dp and converted to pixels once here.
            spacingPx = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), spacingDp);
            this.itemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            Log.d("SearchStickerView", "itemCount>>" + itemCount + ";Position>>" + position);
            // Each child gets spacingPx on its right unless its adapter position is itemCount - 1;
            // every other edge is zero.
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            if (position != itemCount - 1) {
                outRect.right = spacingPx;
            } else {
                outRect.right = 0;
            }
        }
    }
}
