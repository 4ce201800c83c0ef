/*
 * Shows a horizontal strip of sticker search results in a PopupWindow floating above an anchor
 * view. show2 stores the input state and posts showRunnable, which sizes the strip, rebuilds the
 * adapter and places the popup relative to the anchor. It also schedules dismissRunnable to close
 * it after 5 seconds. Scrolling pauses that timer, and a long press cancels it. Tapping a sticker
 * commits it through GifShareHelper, clears the typed search keyword from the editor and closes
 * the popup through cancelAndDismiss.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerManager;
import com.zentelin.keyboard.iphonekeyboard.models.SearchSticker;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneSmileyLoadingView;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneWrapContentLinearLayoutManager;

import java.util.List;

import app.util.DisplayUtils;
import app.util.GifShareHelper;
import app.util.KeyboardAssets;

public class StickerSearchPopup extends PopupWindow {

    public View contentView;
    public int popupWidth =0;
    public RecyclerView stickerList;
    public Context context;
    public StickerAdapter adapter;
    public RequestManager glideManager;
    public LatinIME ime;
    public String searchKeyword;
    public View anchorView;
    public int verticalOffset;
    public int position;
    public List<SearchSticker> stickers;
    public LayoutInflater inflater;
    public RichInputConnection inputConnection;
    public WordComposer wordComposer;
    /**
     * Static, so it is shared by every popup and adapter. It is assigned in the StickerAdapter
     * constructor, which setupAdapter runs before any bind or click reads it.
     */
    public static SharedPreferences preferences;

    public Handler handler;
    /**
     * Checks isShowing first, so a run that is late or repeated after the popup has closed does
     * nothing.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if(isShowing()){
                dismiss();
            }
        }
    };

    /**
     * Runs on the handler after show2 and reads the fields show2 stored, so those fields must be
     * set before it is posted.
     */
    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            int[] locationOnScreen = new int[2];
            anchorView.getLocationOnScreen(locationOnScreen);
            int stickerSize = stickers.size();

            // Strips the decorations from earlier shows; without this each show would add another
            // spacing decoration and the gaps would grow.
            while (stickerList.getItemDecorationCount() > 0) {
                stickerList.removeItemDecorationAt(0);
            }
            stickerList.addItemDecoration(new SpacingItemDecoration(10,stickerSize));
            setupAdapter();
            // Width in dp: one sticker gives 1*86-10 = 76 and two give 162; three or more are
            // capped at 210 and scroll horizontally. setViewWidth returns pixels, so popupWidth is
            // in px from here on.
            popupWidth = stickerSize<=2?stickerSize * 86 - 10:210;
            popupWidth = setViewWidth(stickerList, popupWidth);
            int padding = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 15);
            // With three or more stickers the right padding drops from 15 dp to 7 dp.
            if(stickerSize<=2){
                contentView.setPadding(padding, padding, padding, padding);
            }else {
                contentView.setPadding(padding, padding, DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 7), padding);
            }
            EditorInfo currentInputEditorInfo = ime.getCurrentInputEditorInfo();
            // Adds a host-specific lift, in dp, on top of extraOffset by the package of the focused
            // editor: +60, +70 or +100, with +70 for any other host.
            int lift = extraOffset;
            if(currentInputEditorInfo!=null){
                if("com.facebook.katana".equals(currentInputEditorInfo.packageName)){
                    lift +=60;
                }else if("com.whatsapp".equals(currentInputEditorInfo.packageName)){
                    lift +=70;
                }else if("com.textu.sms.privacy.messenger".equals(currentInputEditorInfo.packageName)
                        ||"com.textu.sms.privacy.messenger.pro".equals(currentInputEditorInfo.packageName)
                        ||"com.melonsapp.privacymessenger".equals(currentInputEditorInfo.packageName)
                        ||"com.melonsapp.privacymessenger.pro".equals(currentInputEditorInfo.packageName)){
                    lift +=100;
                }else {
                    lift +=70;
                }
            }
            logSession();

            // Shows only while the anchor is attached to a window whose token is alive; otherwise
            // the popup stays hidden and the scheduled dismiss finds nothing to close.
            if(anchorView !=null && anchorView.getWindowToken() !=null &&anchorView.getWindowToken().isBinderAlive()) {
                int screenWidth = DisplayUtils.getScreenWidth(context);
                // Right-aligns the popup: for example, a 1080 px screen, 162 dp at 2x (324 px) and
                // a 30 dp (60 px) margin give x = 1080 - 324 - 60 = 696.
                int xPos = screenWidth - popupWidth-DisplayUtils.dpToPx(context, stickerSize<=2?30:20);
                // The y position is the anchor's screen top minus extraOffset plus the host lift (dp)
                // minus verticalOffset, which is used as pixels without conversion.
                showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, locationOnScreen[1] - DisplayUtils.dpToPx(context, lift) - verticalOffset);
            }

        }
    };

    /**
     * Base lift in dp above the anchor's top edge. With a WhatsApp editor the total is 106 + 70 =
     * 176 dp, and with no editor info it stays 106.
     */
    public int extraOffset = 106;

    public StickerSearchPopup(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The Context argument is ignored; every resource, inflater and Glide request uses the
     * application context.
     */
    public final void initView(Context context) {

        this.context = MyKeyboardApplication.getContext();

        inflater = LayoutInflater.from(this.context);
        glideManager = Glide.with(this.context);
        // Created on the thread that constructs the popup; all show and dismiss runnables run on
        // that thread's looper.
        handler = new Handler();
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.search_popwindow_anim_style);
        contentView = View.inflate(this.context, R.layout.iphone_search_sticker_layout, null);
        stickerList = contentView.findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new IPhoneWrapContentLinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));

        // Pauses the auto-dismiss while the user drags the strip and restarts a 5-second timer
        // when scrolling stops.
        stickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        handler.removeCallbacks(dismissRunnable);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each idle state posts another copy without removing the earlier one; the
                        // isShowing check in dismissRunnable makes repeated runs harmless.
                        handler.postDelayed(dismissRunnable, 5000);
                        break;
                    default:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                }
            }

        });

        setContentView(contentView);
    }

    /**
     * Builds a bundle with the keyword, using "" when it is null or empty, and the focused
     * editor's package name, or null when there is no editor info.
     */
    public void logSession() {
        String keyword = getSearchKeyword();
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }

        Bundle bundle = new Bundle();
        bundle.putString("description", keyword);
        bundle.putString("session", ime.getCurrentInputEditorInfo()!=null?ime.getCurrentInputEditorInfo().packageName:null);

    }


    /**
     * Converts the dp width to pixels, writes it into the view's layout params and returns the
     * pixel value. If the view has no params yet, it creates RelativeLayout params using the
     * current height.
     */
    public int setViewWidth(View sticker_list, int width) {
        width = DisplayUtils.dpToPx(context, width);
        ViewGroup.LayoutParams layoutParams = sticker_list.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, sticker_list.getHeight());
        }
        layoutParams.width = width;
        sticker_list.setLayoutParams(layoutParams);
        return width;
    }

    /**
     * Returns without doing anything when the service, anchor or list is null or the list is
     * empty, so showRunnable can assume a non-empty list. verticalOffset is taken as pixels.
     */
    public void show2(View anchorView, int verticalOffset, int position, List<SearchSticker> stickers, LatinIME ime, RichInputConnection inputConnection, WordComposer wordComposer) {
        if(ime==null||anchorView==null||stickers==null||stickers.size()==0)
            return;
        this.inputConnection = inputConnection;
        this.ime = ime;
        this.stickers = stickers;
        this.verticalOffset = verticalOffset;
        this.position = position;
        this.anchorView = anchorView;
        this.wordComposer = wordComposer;

        // Clears pending runnables first, so rapid calls collapse into one show and one 5-second
        // dismiss. Both runnables use the same handler, so the show runs before the dismiss.
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(showRunnable);
        handler.post(showRunnable);
        handler.postDelayed(dismissRunnable, 5000);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public final ImageView stickerView;
        public final IPhoneSmileyLoadingView loadingView;

        public StickerViewHolder(View view) {
            super(view);
            stickerView = (ImageView)view.findViewById(R.id.sticker_view);
            loadingView = (IPhoneSmileyLoadingView)view.findViewById(R.id.load_view);
        }
    }

    public interface StickerListener {

        void onStickerClick(SearchSticker sticker);
        void onStickerLongClick(SearchSticker sticker);
    }

    /**
     * Binds each SearchSticker to an image loaded with Glide and reports taps and long presses to
     * an optional StickerListener.
     */
    public static class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        public LayoutInflater inflater;
        public RequestManager glide;
        public Context context;
        public StickerListener listener;
        public List<SearchSticker> stickers;

        public StickerAdapter(LayoutInflater inflater, RequestManager glide, Context context, List<SearchSticker> stickers) {

            this.inflater = inflater;
            this.glide = glide;
            this.context = context;
            this.stickers = stickers;
            // Sets the outer class's static preferences field, which is also read by the popup's
            // click handler.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

        }

        @Override
        public void onBindViewHolder(StickerViewHolder stickerViewHolder, int i) {
            // Returns before any loading starts when the sticker or its URL is missing.
            final SearchSticker sticker = stickers.get(i);
            if (sticker == null ||
                    TextUtils.isEmpty(sticker.getUrl()))
                return;

            final StickerViewHolder holder = stickerViewHolder;
            holder.loadingView.startLoading();
            // The full URL is the stored base URL plus the sticker path without its first
            // character. For example, "/pack/1.gif" contributes "pack/1.gif".
            String url = preferences.getString(KeyboardAssets.baseUrl, "");
            url+= sticker.getUrl().substring(1);

            glide.load(url).apply(MyKeyboardApplication.getStickerRequestOptions(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        @SuppressLint("WrongConstant")
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.loadingView.setVisibility(View.VISIBLE);
                            holder.stickerView.setVisibility(View.INVISIBLE);
                            // Keeps the loading view visible on failure; returning false lets
                            // Glide continue its normal failure handling for the target.
                            return false;
                        }

                        @Override
                        @SuppressLint("WrongConstant")
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the drawable into stickerView
                            // itself.
                            holder.loadingView.setVisibility(View.INVISIBLE);
                            holder.loadingView.stopLoading();
                            holder.stickerView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.stickerView);


            // The listener field is read at click time, so a listener set after binding still
            // receives the tap.
            holder.stickerView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (listener != null) listener.onStickerClick(sticker);
                }
            });
            holder.stickerView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press only stops the auto-dismiss. It returns true, so the press is
                    // reported as handled.
                    if (listener == null)
                        return false;
                    listener.onStickerLongClick(sticker);
                    return true;
                }
            });

        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = inflater.inflate(R.layout.iphone_search_sticker_item_layout, viewGroup, false);
            return new StickerViewHolder(inflate);
        }

        public void setListener(StickerListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Returns 0 both for a null list and for an empty one.
            return (stickers == null || stickers.size() == 0) ? 0 : stickers.size();
        }

        @Override
        public int getItemViewType(int i) {
            return super.getItemViewType(i);
        }
    }



    /**
     * A new adapter and listener are built on every show, so they always use the current stickers,
     * ime and input connection.
     */
    public void setupAdapter() {

        adapter = new StickerAdapter(inflater, glideManager, context, stickers);
        stickerList.setAdapter(adapter);
        adapter.setListener(new StickerListener() {
            @Override
            public void onStickerClick(SearchSticker sticker) {
                if (ime != null) {
                    // Builds the GIF URL the same way onBindViewHolder builds the image URL.
                    String baseUrl = preferences.getString(KeyboardAssets.baseUrl, "");

                    String gifUrl = baseUrl + sticker.getUrl().substring(1);

                    EditorInfo inputEditorInfo = ime.getCurrentInputEditorInfo();
                    // Whenever the callback is invoked, it shows the share-failure toast, posted
                    // through the handler so the toast is shown on the handler's thread.
                    GifShareHelper.loadAndCommitGif("stk", context, glideManager, gifUrl, inputEditorInfo, ime, new GifShareHelper.ShareCallback() {
                        @Override
                        public void onResult(String uri) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                    // After starting the commit, resets the composer, removes the typed keyword,
                    // returns the suggestion strip to neutral, logs the event, closes the popup
                    // and raises the sticker's priority.
                    if (wordComposer != null) {
                        wordComposer.resetAndUpdateState();
                    }
                    if (inputConnection != null) {
                        // Removes the search keyword's length before the cursor, which clears the
                        // typed search text. The composing text is then set empty.
                        inputConnection.deleteTextBeforeCursor(TextUtils.isEmpty(searchKeyword) ? 0 : searchKeyword.length());

                        inputConnection.setComposingText("", 1);

                    }

                    if (ime != null) {
                        ime.setNeutralSuggestionStrip();
                    }
                    logStickerEvent(sticker);
                    cancelAndDismiss();

                    StickerManager.getInstance().updateStickerPriority(sticker);
                }
            }

            @Override
            public void onStickerLongClick(SearchSticker sticker) {
                handler.removeCallbacks(dismissRunnable);
            }
        });
    }

    /**
     * The id joins the pack id and the sticker id: pack 12 and sticker 5 give "12_5". The session
     * is the focused editor's package name.
     */
    public void logStickerEvent(SearchSticker sticker) {
        if (sticker == null)
            return;

        Bundle bundle = new Bundle();
        String id = String.valueOf(sticker.getStickerPackId()) + "_" + String.valueOf(sticker.getStickerId());
        bundle.putString("sticker", id);
        String searchKeyword = sticker.getDescription();
        bundle.putString("description", searchKeyword);
        String session = ime.getCurrentInputEditorInfo()!=null?ime.getCurrentInputEditorInfo().packageName:null;
        bundle.putString("session", session);
        bundle.putString("locale", MyKeyboardApplication.getCurrentLanguage(MyKeyboardApplication.getContext()));
    }

    /**
     * Removes both pending runnables, so a queued show cannot reopen the popup after it has been
     * dismissed here.
     */
    public void cancelAndDismiss() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);

        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Adds a right gap of spacing dp, converted to px once, after every item except the last.
     * itemCount is fixed when the decoration is created, which is why showRunnable replaces it on
     * each show.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int itemCount;

        public SpacingItemDecoration(int spacing,int itemCount) {
            this.spacing = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), spacing);
            this.itemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            Log.d("SearchStickerView", "itemCount>>"+itemCount+";Position>>"+position);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            // With 3 items, positions 0 and 1 get the gap and position 2 gets 0, so the strip ends
            // flush with its padding.
            if(position !=(itemCount-1)){
                outRect.right = spacing;
            }else {
                outRect.right = 0;
            }

        }
    }
}
