/*
 * Feeds a RecyclerView of emoji cells for an input-method keyboard, turning each entry into either
 * a text cell or a drawable image cell sized to a seventh of the screen width. A tap commits the
 * emoji through the input method and the text helper. A long press on a text cell of kind 0 plays
 * sounds, opens an enlarged preview popup and starts a countdown whose finish renders and shares a
 * big sticker; other long presses open a row of variant emojis. The preview popup, sound players,
 * repeat counter and current sticker record are adapter fields shared by every cell and by the
 * variant popup, so only one preview press is tracked at a time. Sharing runs on AsyncTasks that
 * write or pick a file, send it, then switch sounds.
 */
package app.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.helper.TextInputHelper;
import com.zentelin.keyboard.iphonekeyboard.listener.AddOnInfo;
import com.zentelin.keyboard.iphonekeyboard.models.TextQuad;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiCodec;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiEntry;
import app.util.ThemeColors;
import app.util.ActivityTracker;
import app.util.DisplayUtils;
import app.util.StickerUtils;
import storage.ThemePaths;

import java.io.File;
import java.util.List;

public class EmojiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "EmojiRecyclerAdapter";
    public Context appContext;
    public Context packageContext;
    public List<EmojiEntry> items;
    /**
     * Pixel edge of every grid and variant cell, computed once in the constructor.
     */
    public int cellSize;
    public LatinIME inputMethod;
    public TextInputHelper textInputHelper;
    public LayoutInflater inflater;
    public AddOnInfo.IntArrayTransform selectListener;
    public ThemeColors themeColors;

    public EmojiStickerDatabase emojiRepository;
    public View popupView;
    public PopupWindow popupWindow;
    public EmojiTextView previewText;
    /**
     * Starts at 1, is bumped by each countdown tick and is set back to 1 by resetPreview; it is
     * passed to bitmap creation, so a longer hold gives a different render.
     */
    public int repeatCount = 1;
    public long lastPressTime = 0;
    /**
     * The countdown length and the grow animation length are both tickMillis times
     * repeatCountTarget, e.g. 300 × 3 = 900 ms.
     */
    public int tickMillis = 300;
    /**
     * Set to true when a preview opens and to false by resetPreview; a touch release reads it to
     * decide whether to share early.
     */
    public boolean popupShowing = false;
    public float defaultScale = Float.intBitsToFloat(1);
    /**
     * A value of -1 makes both touch listeners return at once, so a release no longer cancels or
     * finishes the countdown.
     */
    public int repeatCountTarget = 3;
    /**
     * Pixel size handed to bitmap creation, watermarking and square padding.
     */
    public int bigmojiSize = 512;
    public int quality = 100;
    /**
     * The main player plays the sticker's press sound, the default player plays when there is no
     * press sound file, the send player plays after a bitmap share, and the secondary player is
     * prepared on press and played after a file share.
     */
    public MediaPlayer mainSoundPlayer;
    public MediaPlayer defaultSoundPlayer;
    public MediaPlayer sendSoundPlayer;
    public MediaPlayer secondarySoundPlayer;

    public String shareFilePath;
    /**
     * Sticker record from the last preview long press, read by shareBigmoji for the sticker file
     * path; if the lookup throws, the previous record stays.
     */
    public TextQuad currentEmoji = null;
    public Point releasePoint = new Point(0, 0);
    /**
     * Both touch listeners overwrite these on down and on release or cancel.
     */
    public Point downPoint = new Point(0, 0);

    @RequiresApi(api = 24)
    public EmojiRecyclerAdapter(Context appContext, Context packageContext, List<EmojiEntry> items, TextInputHelper textInputHelper, ThemeColors themeColors, LatinIME inputMethod, AddOnInfo.IntArrayTransform listener) {
        this.appContext = appContext;
        this.items = items;
        this.textInputHelper = textInputHelper;
        this.themeColors = themeColors;
        this.inputMethod = inputMethod;
        this.selectListener = listener;
        this.inflater = LayoutInflater.from(appContext);
        this.packageContext = packageContext;
        // Screen width minus 16 dp, split into seven columns with integer division; e.g. 1080 px
        // wide at density 3 gives (1080 - 48) / 7 = 147 px.
        this.cellSize = (appContext.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(appContext, 16.0f)) / 7;
        // EmojiCompat is initialized with a loader that never loads any metadata
        EmojiCompat.init(new EmojiCompat.Config(new EmojiCompat.MetadataRepoLoader() {
            @Override
            public void load(@NonNull EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            }
        }) {
        });
        // The preview layout is inflated once and reused by every preview popup; previewText is
        // the view that is scaled and shaken.
        this.popupView = ((LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.iphone_pop_bigmoji, null);
        this.previewText = (EmojiTextView) this.popupView.findViewById(R.id.popup_emoji_sticker_view);
        this.emojiRepository = new EmojiStickerDatabase(this.appContext);
        this.mainSoundPlayer = new MediaPlayer();
        this.secondarySoundPlayer = new MediaPlayer();
        this.defaultSoundPlayer = new MediaPlayer();
        this.sendSoundPlayer = new MediaPlayer();
        // The default and send sounds are loaded once from assets; a failure is swallowed and
        // leaves them unprepared, and each later start call sits in its own try block.
        try {
            this.defaultSoundPlayer.reset();
            this.sendSoundPlayer.reset();
            this.defaultSoundPlayer.setDataSource(this.appContext.getAssets().openFd("bigmoji_sounds/default_sound.mp3"));
            this.sendSoundPlayer.setDataSource(this.appContext.getAssets().openFd("bigmoji_sounds/default_send.mp3"));
            this.defaultSoundPlayer.prepare();
            this.sendSoundPlayer.prepare();
        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        EmojiEntry emoji = items.get(position);
        // Entries without resource names are text (type 1), the rest are drawables (type 2);
        // onCreateViewHolder and onBindViewHolder branch on this.
        if (emoji.getResNames() == null) return 1;
        else return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.iphone_quick_text_emoji_tab_item, parent, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = cellSize;
            layoutParams.width = cellSize;
            v.setLayoutParams(layoutParams);
            return new EmojiTextHolder(v, themeColors);
        } else {
            View v = inflater.inflate(R.layout.iphone_quick_text_external_emoji_tab_item, parent, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = cellSize;
            layoutParams.width = cellSize;
            v.setLayoutParams(layoutParams);
            // A sixth of the cell on each side; for a 147 px cell that is 24 px, leaving 99 px for
            // the image.
            v.setPadding(cellSize / 6, cellSize / 6, cellSize / 6, cellSize / 6);
            return new EmojiImageHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiTextHolder) {
            final EmojiTextHolder emojiTextHolder = (EmojiTextHolder) holder;
            final EmojiEntry entry = items.get(position);

            // Text height is half the cell, converted from pixels to sp.
            emojiTextHolder.emojiText.setTextSize(DisplayUtils.pxToSp(appContext, cellSize / 2));
            emojiTextHolder.emojiText.setText(entry.getText());
            // The more icon shows for any kind other than 0, which are the cells whose long press
            // opens the variant popup.
            emojiTextHolder.moreIcon.setVisibility(entry.kind == 0 ? View.GONE : View.VISIBLE);

            // One countdown per bind, shared by this cell's long-click and touch listeners; it
            // runs tickMillis times repeatCountTarget and ticks every tickMillis, each tick
            // raising repeatCount.
            final CountDownTimer longPressTimer = new CountDownTimer(tickMillis * repeatCountTarget, tickMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished != 1) {
                        incrementRepeat();
                    }
                }

                @Override
                public void onFinish() {
                    // Reached when the countdown ends or when the touch listener calls it on
                    // release; it shares at the current repeatCount, then closes the preview, and
                    // any exception from either is dropped.
                    try {
                        shareBigmoji(entry.getText().toString());
                        resetPreview(previewText);
                    } catch (Exception e) {

                    }
                }
            };

            emojiTextHolder.emojiText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only kind 0 entries get the enlarged preview; other kinds fall through to
                    // the variant popup.
                    if (entry.kind == 0) {
                        try {
                            // The record is looked up by trimmed text; its fourth text is the
                            // press sound and its third text the after-share sound, both relative
                            // to the theme main path. A null record throws on getFourthText, which
                            // is caught here.
                            currentEmoji = emojiRepository.getEmojiSticker(entry.getText().toString().trim());
                            mainSoundPlayer.reset();
                            mainSoundPlayer.setDataSource(ThemePaths.getMainPath() + currentEmoji.getFourthText());
                            mainSoundPlayer.prepare();
                            mainSoundPlayer.start();
                            secondarySoundPlayer.reset();
                            secondarySoundPlayer.setDataSource(ThemePaths.getMainPath() + currentEmoji.getThirdText());
                            secondarySoundPlayer.prepare();
                        } catch (Exception e) {

                        }
                        try {
                            // Falls back to the asset sound when there is no record or its press
                            // sound file is missing.
                            if (currentEmoji == null || !new File(ThemePaths.getMainPath() + currentEmoji.getFourthText()).exists()) {
                                defaultSoundPlayer.start();
                            }
                        } catch (Exception e) {

                        }


                        lastPressTime = SystemClock.elapsedRealtime();

                        // resetPreview clears any earlier preview and sets popupShowing to false,
                        // so the flag must be set to true after it.
                        resetPreview(previewText);
                        popupShowing = true;

                        previewText.setText(entry.getText().toString());

                        // Open and show popup window
                        Rect rect = new Rect();
                        v.getGlobalVisibleRect(rect);
                        // The popup is 3 cells wide and 9 tall, placed one cell left of the
                        // pressed cell so it is centered over it, and 5.5 cell heights above its
                        // top; e.g. a 147 px cell at (300, 1500) gives x = 153 and y = (int)(1500
                        // - 808.5) = 691.
                        popupWindow = new PopupWindow(popupView, v.getWidth() * 3, v.getHeight() * 9, false);
                        popupWindow.setAnimationStyle(R.style.popup_window_animation);
                        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, rect.left - v.getWidth() - 0, (int) (rect.top - v.getHeight() * 5.5));
                        // The countdown and the grow animation have the same length, so the emoji
                        // reaches full size as the countdown ends.
                        longPressTimer.start();
                        animatePreview(previewText);
                        return true;
                    }

                    // Stores the variant popup so dismissEmojiPopup can close it; the stored value
                    // is null when the entry has no variants.
                    setEmojiPopup(EmojiRecyclerAdapter.this, createPopupFor(EmojiRecyclerAdapter.this, entry, emojiTextHolder.emojiText));

                    return true;
                }
            });

            emojiTextHolder.emojiText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every path returns false, so long-click and click detection still receive
                    // the events.
                    if (repeatCountTarget == -1) return false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downPoint = new Point((int) event.getX(), (int) event.getY());
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        releasePoint = new Point((int) event.getX(), (int) event.getY());
                        longPressTimer.cancel();
                        double dist = Math.sqrt(Math.pow(downPoint.x - releasePoint.x, 2) + Math.pow(downPoint.y - releasePoint.y, 2));

                        if (!popupShowing) return false;
                        longPressTimer.onFinish();

                        return false;
                    }
                    return false;
                }

            });

            emojiTextHolder.emojiText.setOnClickListener(new ItemClickListener(entry));
        } else {
            EmojiImageHolder emojiImageHolder = (EmojiImageHolder) holder;
            final EmojiEntry entry = items.get(position);
            // resId stays 0 when there is no package context or the name is unknown; the image is
            // then cleared with a null drawable and an error is logged.
            int resId = 0;
            if (packageContext != null) {
                // The first resource name is resolved as a drawable inside the package context's
                // own package.
                resId = packageContext.getResources().getIdentifier(entry.getResNames().get(0), "drawable", packageContext.getPackageName());
            }
            Drawable bitmap = null;
            if (resId == 0) {
                DebugLog.error(TAG, "emoji key id s% not found" + entry.getResNames().get(0));
            } else {
                bitmap = ContextCompat.getDrawable(packageContext, resId);
            }
            emojiImageHolder.emojiImage.setImageDrawable(bitmap);
            emojiImageHolder.emojiImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Kind 0 image cells have no long-press action; returning false lets the press
                    // continue as normal.
                    if (entry.kind == 0) return false;
                    setEmojiPopup(EmojiRecyclerAdapter.this, createPopupFor(EmojiRecyclerAdapter.this, entry, emojiImageHolder.emojiImage));
                    return true;
                }
            });
            emojiImageHolder.emojiImage.setOnClickListener(new ItemClickListener(entry));
        }
    }

    public int incrementRepeat() {
        repeatCount++;

        return repeatCount;
    }

    /**
     * Snaps the preview back with zero-duration animators (scale 1, vertical offset 0), closes the
     * preview popup and restores repeatCount to 1; it runs before each preview and after each
     * share.
     */
    public void resetPreview(TextView popupIconView) {
        popupIconView.clearAnimation();
        dismissPopupWindow();
        popupShowing = false;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popupIconView, "scaleX", 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popupIconView, "scaleY", 1f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(popupIconView, "translationY", 0f);
        scaleX.setDuration(0);
        scaleY.setDuration(0);
        translateY.setDuration(0);
        AnimatorSet scaleUpSet = new AnimatorSet();
        scaleUpSet.play(scaleX).with(scaleY).with(translateY);
        scaleUpSet.start();
        repeatCount = 1;
    }

    /**
     * Over the countdown length the preview grows 4× and rises 194 px, while a 50 ms horizontal
     * shake between -5 and 5 repeats 50 times in reverse mode, i.e. 51 runs or about 2.5 s.
     */
    public void animatePreview(TextView popupIconView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popupIconView, "scaleX", 4.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popupIconView, "scaleY", 4.0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(popupIconView, "translationY", -194);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(popupIconView, "translationX", defaultScale, 3f, 5f, 3f, defaultScale, -3f, -5f, -3f, defaultScale);
        scaleX.setDuration(tickMillis * repeatCountTarget);
        scaleY.setDuration(tickMillis * repeatCountTarget);
        translateY.setDuration(tickMillis * repeatCountTarget);
        translateX.setRepeatCount(50);
        translateX.setRepeatMode(ValueAnimator.REVERSE);
        translateX.setDuration(50);
        AnimatorSet scaleUpSet = new AnimatorSet();
        scaleUpSet.play(scaleX).with(scaleY).with(translateY).with(translateX);
        scaleUpSet.start();
    }

    /**
     * Nulls the field so a second call does nothing.
     */
    public final void dismissPopupWindow(){
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }


    }

    public void dismissEmojiPopup() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    /**
     * Tells the input method about the text when one is set, then commits through the text helper,
     * passing the first resource name as the third argument, or a single space for text emojis.
     */
    public final void commitEmoji(EmojiEntry emoji) {
        if (inputMethod != null) {
            inputMethod.onTextInput(emoji.getText().toString());
        }
        if (emoji.getResNames() == null) {
            textInputHelper.commitText(emoji.getText().toString(), emoji.getText().toString(), " ");
        } else {
            textInputHelper.commitText(emoji.getText().toString(), emoji.getText().toString(), emoji.getResNames().get(0));
        }
    }

    public final void onEmojiClicked(EmojiEntry emoji, View view) {
        commitEmoji(emoji);
    }

    /**
     * A bitmap is always rendered first. The stored sticker file is shared only when the
     * repository has stickers, a record is current, the file exists and animated sharing is on;
     * every other case, including any exception while choosing, shares the bitmap.
     */
    public void shareBigmoji(String text) {
        // The target app is the package of the editor currently bound to the input method.
        String packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;


        Bitmap bitmap = StickerUtils.createTextBitmap(text, repeatCount, bigmojiSize, quality, repeatCountTarget);

        try {
            if (emojiRepository.getStickerCount() == 0) {
                new ShareBitmapTask(bitmap).execute();
            } else if (currentEmoji != null) {

                String stickerPath = ThemePaths.getMainPath() + currentEmoji.getSecondText();
                // Unless the target is one of the two messaging packages checked, the extension is
                // swapped to .png, e.g. "s/a.webp" becomes "s/a.png"; those two receive the file
                // as stored.
                if (!StickerUtils.isWhatsAppPackage(packageName) && !packageName.equals("com.facebook.orca")) {
                    stickerPath = stickerPath.substring(0, stickerPath.lastIndexOf(".")) + ".png";
                }

                File stickerFile = new File(stickerPath);

                boolean exists = stickerFile.exists();
                if (!exists) {
                    new ShareBitmapTask(bitmap).execute();

                } else {
                    if (Settings.getInstance().getCurrent().isAnimEmojiShare()) {
                        new ShareFileTask(stickerPath).execute();
                    } else {
                        new ShareBitmapTask(bitmap).execute();
                    }
                }
            } else {
                new ShareBitmapTask(bitmap).execute();
            }
        } catch (Exception e) {
            new ShareBitmapTask(bitmap).execute();
        }


    }

    /**
     * Holds the emoji text and the more icon; the text is tinted with the theme accent once, when
     * the holder is created.
     */
    public static class EmojiTextHolder extends RecyclerView.ViewHolder {
        public TextView emojiText;
        public ImageView moreIcon;

        public EmojiTextHolder(View itemView, ThemeColors themeColors) {
            super(itemView);

            moreIcon = itemView.findViewById(R.id.iv_more_emoji);
            emojiText = itemView.findViewById(R.id.flow_item);
            emojiText.setTextColor(themeColors.accentColor);
        }
    }

    /**
     * The image layout reuses the flow_item id, but there it is an ImageView.
     */
    public static class EmojiImageHolder extends RecyclerView.ViewHolder {
        public ImageView emojiImage;

        public EmojiImageHolder(View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.flow_item);
        }
    }

    /**
     * Commits its entry on tap; one is created per bind.
     */
    public final class ItemClickListener implements View.OnClickListener {
        public final EmojiEntry emoji;

        public ItemClickListener(EmojiEntry emoji) {
            this.emoji = emoji;
        }

        @Override
        public void onClick(View v) {
            onEmojiClicked(this.emoji, v);
        }
    }

    /**
     * Commits its entry, then closes the variant popup that contains it.
     */
    public final class PopupItemClickListener implements View.OnClickListener {
        public final EmojiEntry emoji;
        public final PopupWindow popup;

        public PopupItemClickListener(EmojiEntry emoji, PopupWindow popup) {
            this.emoji = emoji;
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            commitAndDismiss(this.emoji, this.popup, v);
        }
    }

    /**
     * Sends the stored sticker file off the main thread, then on the main thread stops the press
     * sound and plays the secondary sound prepared at the long press.
     */
    public class ShareFileTask extends AsyncTask<Void, Void, Void> {
        public String path;

        public ShareFileTask(String fileName) {
            path = fileName;

        }

        @Override
        public Void doInBackground(Void... param) {

            StickerUtils.sendSticker(getAppContext(EmojiRecyclerAdapter.this), path, null);
            return null;
        }


        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            try {
                if (mainSoundPlayer.isPlaying()) {
                    mainSoundPlayer.stop();
                }
                secondarySoundPlayer.start();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Reads the target package when constructed; in the background it either watermarks the bitmap
     * or pads it to a bigmojiSize square, then saves it, and afterwards sends the saved path and
     * switches to the send sound.
     */
    public class ShareBitmapTask extends AsyncTask<Void, Void, Void> {

        public Bitmap bitmap;
        public String packageName;

        public ShareBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;
        }

        @Override
        public Void doInBackground(Void... params) {
            Bitmap mutableBitmap;
            if (Settings.getInstance().getCurrent().isShowBigmojiWatermark()) {
                mutableBitmap = StickerUtils.addWatermark(bitmap, bigmojiSize, EmojiRecyclerAdapter.getAppContext(EmojiRecyclerAdapter.this));
            } else {
                mutableBitmap = StickerUtils.padToSquare(bitmap, bigmojiSize);


            }
            // The path goes into an adapter field, which onPostExecute then reads.
            shareFilePath = StickerUtils.saveStickerBitmap(mutableBitmap, packageName);

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);

            StickerUtils.sendSticker(getAppContext(EmojiRecyclerAdapter.this), shareFilePath, null);


            try {
                if (defaultSoundPlayer.isPlaying()) {
                    defaultSoundPlayer.stop();
                    // A stopped MediaPlayer must be prepared again before it can start, so the
                    // default sound is re-prepared for the next press.
                    defaultSoundPlayer.prepare();
                }

                try {
                    if (mainSoundPlayer.isPlaying()) {
                        mainSoundPlayer.stop();
                    }
                } catch (Exception e) {

                }
                sendSoundPlayer.start();
            } catch (Exception e) {

            }

        }
    }


    /**
     * The clicked view is accepted but not used; the popup is closed after the commit.
     */
    public final void commitAndDismiss(EmojiEntry emoji, PopupWindow popup, View clickedView) {
        commitEmoji(emoji);
        popup.dismiss();
    }

    public static PopupWindow createPopupFor(EmojiRecyclerAdapter a, EmojiEntry widget, View v) {
        return a.createPopupWindow(widget, v);
    }

    /**
     * Builds the variants of the entry's category and returns null, showing nothing, when there
     * are none. Text variants get the same preview, countdown and share behaviour as grid cells,
     * while image variants only commit on tap.
     */
    public final PopupWindow createPopupWindow(EmojiEntry emoji, View anchor) {
        List<EmojiEntry> subEmojis = EmojiCodec.buildEmojiEntries(packageContext, emoji.getCategory(), selectListener);
        if (subEmojis.isEmpty()) return null;
        LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.iphone_quick_text_emoji_popup_layout, null);
        TextView textView;
        ImageView imageView;

        PopupWindow popup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The background is cast to GradientDrawable so its stroke can take the accent color at
        // divider width and its fill the dark setting color.
        GradientDrawable drawable = (GradientDrawable) appContext.getResources().getDrawable(R.drawable.emoji_popup_bg_dark);
        drawable.setStroke(appContext.getResources().getDimensionPixelSize(R.dimen.divider_height), themeColors.accentColor);
        drawable.setColor(appContext.getResources().getColor(R.color.default_dark_setting_background_color));
        popupLayout.setBackground(drawable);

        for (final EmojiEntry e : subEmojis) {
            if (e.getResNames() == null) {
                textView = (TextView) inflater.inflate(R.layout.iphone_quick_text_emoji_tab_sub_item, popupLayout, false);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.height = cellSize;
                layoutParams.width = cellSize;
                textView.setLayoutParams(layoutParams);
                // pxToSp(cellSize) * 2 / 4 is half the cell, matching the grid cells.
                textView.setTextSize(DisplayUtils.pxToSp(appContext, cellSize) * 2 / 4);
                textView.setText(e.getText());
                textView.setOnClickListener(new PopupItemClickListener(e, popup));

                View textView1 = textView;
                // the long-press preview and share use the pressed variant
                final CountDownTimer longPressTimer = new CountDownTimer(tickMillis * repeatCountTarget, tickMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished != 1) {
                            incrementRepeat();
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            shareBigmoji(e.getText().toString());
                            resetPreview(previewText);
                        } catch (Exception e) {

                        }
                    }
                };

                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // Unlike the grid cell, the text is looked up here without trimming.
                            currentEmoji = emojiRepository.getEmojiSticker(e.getText().toString());
                            mainSoundPlayer.reset();
                            mainSoundPlayer.setDataSource(ThemePaths.getMainPath() + currentEmoji.getFourthText());
                            mainSoundPlayer.prepare();
                            mainSoundPlayer.start();
                            secondarySoundPlayer.reset();
                            secondarySoundPlayer.setDataSource(ThemePaths.getMainPath() + currentEmoji.getThirdText());
                            secondarySoundPlayer.prepare();
                        } catch (Exception e) {

                        }
                        try {
                            if (currentEmoji == null || !new File(ThemePaths.getMainPath() + currentEmoji.getFourthText()).exists()) {
                                defaultSoundPlayer.start();
                            }
                        } catch (Exception e) {

                        }


                        lastPressTime = SystemClock.elapsedRealtime();

                        resetPreview(previewText);
                        popupShowing = true;

                        previewText.setText(e.getText().toString());


                        // Open and show popup window
                        Rect rect = new Rect();
                        anchor.getGlobalVisibleRect(rect);
                        // The preview is anchored to the grid cell that opened the variants, not
                        // to the variant view, so it appears where a grid preview would.
                        popupWindow = new PopupWindow(popupView, anchor.getWidth() * 3, anchor.getHeight() * 9, false);
                        popupWindow.setAnimationStyle(R.style.popup_window_animation);
                        // If showing throws, neither the countdown nor the animation starts,
                        // although popupShowing is already true.
                        try {
                            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, rect.left - anchor.getWidth() - 0, (int) (rect.top - anchor.getHeight() * 5.5));
                            longPressTimer.start();
                            animatePreview(previewText);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });
                // Same release logic as the grid cells: stop the countdown, and share early if a
                // preview is open.
                textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (repeatCountTarget == -1) return false;
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downPoint = new Point((int) event.getX(), (int) event.getY());
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            releasePoint = new Point((int) event.getX(), (int) event.getY());
                            longPressTimer.cancel();
                            double dist = Math.sqrt(Math.pow(downPoint.x - releasePoint.x, 2) + Math.pow(downPoint.y - releasePoint.y, 2));

                            if (!popupShowing) return false;
                            longPressTimer.onFinish();

                            return false;
                        }
                        return false;
                    }

                });
                textView.setOnClickListener(new PopupItemClickListener(e, popup));

                popupLayout.addView(textView1);
            } else {
                imageView = (ImageView) inflater.inflate(R.layout.iphone_quick_text_external_emoji_tab_item, popupLayout, false);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = cellSize;
                layoutParams.width = cellSize;
                imageView.setLayoutParams(layoutParams);
                // Variant images take a quarter of the cell as padding, against a sixth in the
                // grid.
                imageView.setPadding(cellSize / 4, cellSize / 4, cellSize / 4, cellSize / 4);
                int resId = packageContext.getResources().getIdentifier(e.getResNames().get(0), "drawable", packageContext.getPackageName());
                Drawable bitmap = null;
                if (resId == 0) {
                    DebugLog.error(TAG, "emoji key id s% not found");
                } else {
                    bitmap = ContextCompat.getDrawable(packageContext, resId);
                }
                imageView.setImageDrawable(bitmap);
                imageView.setOnClickListener(new PopupItemClickListener(e, popup));
                popupLayout.addView(imageView);
            }

        }
        popup.setContentView(popupLayout);
        // Touches outside the popup close it.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(appContext, R.drawable.setting_page_selector_item_bg_selector));
        ActivityTracker.detachFromDecor(popup);
        // A drop-down sits at the anchor's bottom edge; shifting it up by two anchor heights puts
        // its top one cell above the anchor's top.
        popup.showAsDropDown(anchor, 0, -2 * anchor.getHeight());

        return popup;
    }

    /**
     * The last variant popup opened from a grid cell, set through setEmojiPopup and closed by
     * dismissEmojiPopup while it is showing.
     */
    public PopupWindow emojiPopup;

    /**
     * Static accessor used by the share tasks to reach the application context.
     */
    public static Context getAppContext(EmojiRecyclerAdapter a) {
        return a.appContext;
    }

    /**
     * Stores the popup on the adapter and returns it unchanged, including null.
     */
    public static PopupWindow setEmojiPopup(EmojiRecyclerAdapter a, PopupWindow w) {
        a.emojiPopup = w;
        return w;
    }
}
