/*
 * Shows a grid of emoji cells for the keyboard. A tap types the emoji through the input method
 * service; a long press plays a sound and opens a popup where a copy of the emoji grows and
 * shakes, and after a timed hold or on release the emoji is sent as an image sticker. The
 * long-press listener, the per-cell CountDownTimer and the touch listener share the fields
 * isPressed, animationCount, selectedItem and popup, so resetAnimation runs before each new press
 * and after each send. A stored sticker record for the emoji can supply press and release sounds
 * and a ready image file; without one, a text bitmap is rendered and the bundled default sounds
 * play. The four MediaPlayers live as long as the adapter and are released when it is detached
 * from its RecyclerView.
 */
package app.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.models.TextQuad;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiEntry;
import app.util.DisplayUtils;
import app.util.StickerUtils;
import storage.ThemePaths;

import java.io.File;
import java.util.List;

public class BigmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixel side length and quality passed to StickerUtils when the text bitmap is rendered;
     * bitmapSize is also the square size used for watermarking or padding before saving.
     */
    public int bitmapSize = 512;
    public int quality = 100;

    /**
     * Sticker record for the emoji under the current long press, or null when the lookup found
     * none; both the long-press sound setup and shareBigmoji read it.
     */
    public TextQuad selectedItem = null;
    /**
     * Rises by one on each hold-timer tick and goes back to 1 in resetAnimation; its value at send
     * time is passed to createTextBitmap, so a longer hold gives a different bitmap.
     */
    public int animationCount = 1;
    public long lastLongPressTime = 0;
    /**
     * Base step in milliseconds: the hold timer lasts animDuration * speed and ticks every
     * animDuration, and the grow animation lasts the same product, so with 300 and 3 both run 900
     * ms.
     */
    public int animDuration = 300;
    /**
     * True from a long press until resetAnimation; the touch listener checks it to decide whether
     * lifting the finger should send at once.
     */
    public boolean isPressed = false;
    /**
     * defaultPlayer and sendPlayer are prepared once from bundled assets; pressPlayer and
     * releasePlayer are reset and prepared from theme files on every long press.
     */
    public MediaPlayer defaultPlayer, pressPlayer, releasePlayer, sendPlayer;
    /**
     * Multiplier for the hold and grow durations; a value of -1 makes the touch listener return at
     * once, without cancelling or finishing the timer.
     */
    public int speed = 3;

    /**
     * Float.MIN_VALUE is the smallest positive float, so the shake starts and ends at an
     * effectively zero horizontal offset.
     */
    public float baseScale = Float.MIN_VALUE;
    public String bigmojiPath;
    public Context context;
    public LayoutInflater inflater;
    public List<EmojiEntry> items;
    public PopupWindow popup;
    public View popupView;
    public EmojiTextView emojiView;
    public int emojiSize;
    public LatinIME ime;

    public Point downPoint, upPoint;

    public EmojiStickerDatabase emojiHelper;


    /**
     * Holds the single text view of a grid cell, looked up once per inflated view.
     */
    public static class EmojiViewHolder extends RecyclerView.ViewHolder {
        public EmojiViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.flow_item);
        }

        public TextView textView;
    }


    /**
     * Tap handler created per bind; the item is fixed when the cell is bound, so a tap types the
     * emoji that cell shows.
     */
    public final class EmojiClickListener implements View.OnClickListener {

        public final EmojiEntry item;

        public EmojiClickListener(EmojiEntry item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            commitEmoji(BigmojiAdapter.this, item);
        }
    }

    /**
     * Builds the shared popup view and database helper once and prepares the default sounds. Cell
     * width lets eight cells plus 16 dp of padding fill the screen; for example, on a 1080 px wide
     * screen where 16 dp is 48 px, (1080 - 48) / 8 gives 129 px.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public BigmojiAdapter(Context context, List<EmojiEntry> items) {
        downPoint = new Point(0, 0);
        upPoint = new Point(0, 0);
        this.items = items;
        this.context = context;
        // The keyboard service instance is read from a static field once, at construction;
        // sendInput checks it for null before use.
        this.ime = LatinIME.lIme;
        this.inflater = LayoutInflater.from(context);
        this.emojiSize = (context.getResources().getDisplayMetrics().widthPixels -
                DisplayUtils.dpToPx(context, 16.0F)) / 8;

        // Initialize EmojiCompat
        EmojiCompat.Config config = new EmojiCompat.Config(new EmojiCompat.MetadataRepoLoader() {
            @Override
            public void load(@NonNull EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            }
        }) {};
        EmojiCompat.init(config);



        // Initialize the popup view and emoji view
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One popup view and one emoji view are shared by every cell; each long press places this
        // same view in a new PopupWindow.
        this.popupView = inflater.inflate(R.layout.iphone_pop_bigmoji, null);
        this.emojiView = popupView.findViewById(R.id.popup_emoji_sticker_view);

        emojiHelper = new EmojiStickerDatabase(context);

        pressPlayer = new MediaPlayer();
        releasePlayer = new MediaPlayer();

        // Initialize default media players
        defaultPlayer = new MediaPlayer();
        sendPlayer = new MediaPlayer();

        // Load default sounds
        try {
            // reset puts each player into the idle state, the state in which setDataSource may be
            // called.
            defaultPlayer.reset();
            sendPlayer.reset();

            AssetFileDescriptor defaultSound = context.getAssets().openFd("bigmoji_sounds/default_sound.mp3");
            AssetFileDescriptor sendSound = context.getAssets().openFd("bigmoji_sounds/default_send.mp3");

            defaultPlayer.setDataSource(defaultSound);
            sendPlayer.setDataSource(sendSound);

            // The synchronous prepare leaves both players ready, so later start calls need no
            // further setup; if any step throws, the catch ends setup and the remaining steps are
            // skipped.
            defaultPlayer.prepare();
            sendPlayer.prepare();
        } catch (Exception e) {
        }

    }

    public static void commitEmoji(BigmojiAdapter adapter, EmojiEntry item) {
        adapter.sendInput(item);
    }

    public static Context getContext(BigmojiAdapter adapter) {
        return adapter.context;
    }

    public int incrementAnimationCount() {
        animationCount++;
        return animationCount;
    }

    /**
     * Returns the popup emoji to rest and clears the per-press state: it dismisses the popup,
     * clears isPressed and sets animationCount back to 1. Zero-duration animators apply scale 1
     * and no vertical offset at once, undoing what startShakeAnimation set.
     */
    public void resetAnimation(TextView animatedView) {
        animatedView.clearAnimation();
        dismissPopup();
        isPressed = false;

        // Create separate animators for each property
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animatedView, "scaleX", 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animatedView, "scaleY", 1.0f);
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", 0.0f);

        // Set same duration for all animations
        scaleXAnimator.setDuration(0);
        scaleYAnimator.setDuration(0);
        translateYAnimator.setDuration(0);

        // Create AnimatorSet and add animators
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translateYAnimator);
        animatorSet.start();

        animationCount = 1;
    }

    /**
     * Nulling the field after dismissing makes a second call do nothing.
     */
    public final void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Grows the popup emoji to four times its size and raises it 194 px over animDuration * speed
     * (900 ms with the defaults). At the same time a 50 ms horizontal wobble through ±3 and ±5 px
     * plays, repeated 50 times in reverse mode, so it runs 51 passes, about 2.55 s; all four
     * animators start together in one AnimatorSet.
     */
    public void startShakeAnimation(TextView animatedView) {
        // Create separate animators for each property
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animatedView, "scaleX", 4.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animatedView, "scaleY", 4.0f);
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", -194f);

        // Create shake animation
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(animatedView, "translationX",
                baseScale, 3f, 5f, 3f, baseScale, -3f, -5f, -3f, baseScale);

        // Set same duration for all animations
        scaleXAnimator.setDuration(animDuration * speed);
        scaleYAnimator.setDuration(animDuration * speed);
        translateYAnimator.setDuration(animDuration * speed);

        // Configure shake animation
        shakeAnimator.setRepeatCount(50);
        shakeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        shakeAnimator.setDuration(50);

        // Create AnimatorSet and add animators
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator)
                .with(scaleYAnimator)
                .with(translateYAnimator)
                .with(shakeAnimator);

        animatorSet.start();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Types the emoji as text into the current editor; nothing happens when no keyboard service
     * instance was found at construction.
     */
    public final void sendInput(EmojiEntry item) {
        if (ime != null) {
            ime.onTextInput(item.getEmoji().toString());
        }
    }

    /**
     * Renders the emoji into a bitmap first, then picks how to send it. An existing file is sent
     * as is only when the sticker database has entries, an item is selected and its image file
     * (main theme path plus second text) exists. In every other case, including any exception from
     * the database, the rendered bitmap is sent; with no sticker records, for example, the count
     * is 0 and BigmojiShareTask runs.
     */
    public void shareBigmoji(String text) {


        Bitmap textBitmap = StickerUtils.createTextBitmap(text, animationCount, bitmapSize, quality, speed);

        try {
            int sticker_count = emojiHelper.getStickerCount();

            if (sticker_count != 0) {

                if (selectedItem != null) {
                    String imagePath = ThemePaths.getMainPath() + selectedItem.getSecondText();
                    File imageFile = new File(imagePath);

                    if (imageFile.exists()) {
                        new SoundPlayTask(imagePath).execute();
                    } else {
                        new BigmojiShareTask(textBitmap).execute();
                    }

                } else {
                    new BigmojiShareTask(textBitmap).execute();
                }
            } else {
                new BigmojiShareTask(textBitmap).execute();
            }
        }catch (Exception e) {
            new BigmojiShareTask(textBitmap).execute();
        }
    }

    /**
     * Sends an existing sticker file off the main thread. Back on the main thread it stops the
     * press sound if that is still playing and starts the release sound prepared during the long
     * press.
     */
    public class SoundPlayTask extends AsyncTask<Void, Void, Void> {
        public String soundPath;

        public SoundPlayTask(String soundPath) {
            this.soundPath = soundPath;
        }

        @Override
        public Void doInBackground(Void... p) {
            StickerUtils.sendSticker(getContext(BigmojiAdapter.this), soundPath, null);
            return null;
        }

        @Override
        public void onPostExecute(Void r) {
            super.onPostExecute(r);
            try {
                if (pressPlayer.isPlaying()) {
                    pressPlayer.stop();
                }
                // Play the release sound
                releasePlayer.start();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Turns the rendered bitmap into a saved square sticker in the background and sends it from
     * the main thread; the saved path passes between the two steps through the adapter's
     * bigmojiPath field.
     */
    public class BigmojiShareTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmap;
        public String packageName;

        public BigmojiShareTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The target app's package name is read when the task is built, on the calling thread,
            // and handed to saveStickerBitmap; this needs the keyboard service to have a current
            // editor.
            packageName = LatinIME.lIme.getCurrentInputEditorInfo().packageName;
        }

        @Override
        public Void doInBackground(Void... p) {
            // The watermark setting chooses between adding a watermark and only padding to a
            // bitmapSize square before saving.
            if (Settings.getInstance().getCurrent().isShowBigmojiWatermark()){
                bigmojiPath = StickerUtils.saveStickerBitmap(StickerUtils.addWatermark(bitmap, bitmapSize, getContext(BigmojiAdapter.this)), packageName);
            }else {
                bigmojiPath = StickerUtils.saveStickerBitmap(StickerUtils.padToSquare(bitmap, bitmapSize), packageName);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void r) {
            super.onPostExecute(r);
            StickerUtils.sendSticker(getContext(BigmojiAdapter.this), bigmojiPath, null);
            try {
                // A stopped MediaPlayer must be prepared again before it can start, so the default
                // sound is stopped and re-prepared here to be ready for the next long press; the
                // send sound plays after that.
                if (defaultPlayer.isPlaying()) {
                    defaultPlayer.stop();
                    defaultPlayer.prepare();
                }

                // Play the send sound
                sendPlayer.start();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Forces each cell to an emojiSize by emojiSize square, whatever size the layout declares, so
     * eight fit across.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = this.inflater.inflate(R.layout.iphone_voice_emoji_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = this.emojiSize;
        layoutParams.width = this.emojiSize;
        view.setLayoutParams(layoutParams);
        return new EmojiViewHolder(view);
    }

    /**
     * Binds one cell: sets the emoji text at half the cell size, then wires a hold timer and
     * long-press, touch and click listeners that all act on the same item and the shared popup.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            EmojiEntry item = this.items.get(position);

            // Set up text view
            int textSizeDp = emojiSize / 2;
            int textSizeSp = DisplayUtils.pxToSp(context, textSizeDp);
            viewHolder.textView.setTextSize(textSizeSp);
            viewHolder.textView.setText(item.getEmoji());

            // Create a countdown timer for the animation
            CountDownTimer timer = new CountDownTimer(animDuration * speed, animDuration) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished != 1) {
                        incrementAnimationCount();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Resetting after sending clears isPressed, so a later finger lift only
                        // cancels the timer and does not send a second time.
                        shareBigmoji(item.getEmoji().toString());
                        resetAnimation(emojiView);
                    } catch (Exception e) {
                    }
                }
            };

            // Set up long click listener
            viewHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    try {
                        // If the lookup gives null, reading its path throws and the catch skips
                        // the themed sounds; the block below then falls back to the default sound.
                        selectedItem = emojiHelper.getEmojiSticker(item.getEmoji().toString());

                        // The press sound path is the main theme path plus the record's fourth
                        // text, and it starts at once; the release sound (third text) is only
                        // prepared here and is started by SoundPlayTask.
                        pressPlayer.reset();
                        String videoPath = ThemePaths.getMainPath() + selectedItem.getFourthText();
                        pressPlayer.setDataSource(videoPath);
                        pressPlayer.prepare();
                        pressPlayer.start();

                        releasePlayer.reset();
                        String videoPath2 = ThemePaths.getMainPath() + selectedItem.getThirdText();
                        releasePlayer.setDataSource(videoPath2);
                        releasePlayer.prepare();

                    } catch (Exception e) {
                    }

                    try {

                        // The default sound plays only when there is no record or the press sound
                        // file is missing, so it stands in for a missing themed sound.
                        if (selectedItem != null) {
                            String imagePath = ThemePaths.getMainPath() + selectedItem.getFourthText();

                            File imageFile = new File(imagePath);

                            if (!imageFile.exists()) {

                                defaultPlayer.start();

                            }
                        } else {

                            defaultPlayer.start();
                        }
                    } catch (Exception e) {
                    }

                    // Reset animation state
                    lastLongPressTime = SystemClock.elapsedRealtime();
                    resetAnimation(emojiView);
                    isPressed = true;
                    emojiView.setText(item.getEmoji().toString());

                    // Calculate popup position
                    Rect anchorRect = new Rect();
                    view.getGlobalVisibleRect(anchorRect);

                    // Create popup
                    popup = new PopupWindow(
                            popupView,
                            view.getWidth() * 3,
                            view.getHeight() * 9,
                            false
                    );

                    popup.setAnimationStyle(R.style.popup_window_animation);

                    // Calculate vertical position
                    int popupHeight = view.getHeight();

                    // Show popup
                    int xOffset = anchorRect.left - view.getWidth();
                    int yOffset = (int) (anchorRect.top - popupHeight * 5.5);
                    popup.showAtLocation(view, Gravity.TOP | Gravity.START, xOffset, yOffset);

                    // Starting the timer here ties the automatic send to a long press; a plain tap
                    // never starts it.
                    timer.start();

                    // Start shake animation
                    startShakeAnimation(emojiView);

                    return true;
                }
            });

            // Set up touch listener
            viewHolder.textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (speed == -1) {
                        return false;
                    }

                    // Every branch returns false, so the view's own click and long-click detection
                    // still receives the events.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Capture start point
                        upPoint = new Point((int) event.getX(), (int) event.getY());
                        return false;

                    } else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Capture end point
                        downPoint = new Point((int) event.getX(), (int) event.getY());

                        // Cancel previous animation timer
                        timer.cancel();

                        // Calculate motion distance
                        int deltaX = upPoint.x - downPoint.x;
                        int deltaY = upPoint.y - downPoint.y;
                        double motionDistance = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

                        if (isPressed) {
                            timer.onFinish();
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
            });

            // Set up click listener
            viewHolder.textView.setOnClickListener(new EmojiClickListener(item));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The grid is gone, so the native players are freed here.
        defaultPlayer.release();
        pressPlayer.release();
        releasePlayer.release();
        sendPlayer.release();
    }


}
