/*
 * Fills the keyboard's sticker panel from a list of PagerTab rows, choosing a layout for each row
 * by its type. Sticker cells and the add tile are square, sized so a given number fit across the
 * screen; title rows and the prompt keep their layout's own size. Sticker images load through
 * Glide with a spinner and a dark placeholder background that the request listener clears. A tap
 * passes the sticker's title to StickerClickListener, which sends it off the main thread and
 * reports failure through mainHandler. The prompt and the add tile both open the gallery sticker
 * activity.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneGalleryStickerActivity;
import com.zentelin.keyboard.iphonekeyboard.other.PagerTab;

import java.util.List;

import app.util.DisplayUtils;

/**
 * Sticker grid for the keyboard. Each PagerTab's type picks the row kind: 0 is a sticker, 1 a
 * title, 2 the personal-sticker prompt, and any other value the add tile.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class StickerAddViewHolder extends RecyclerView.ViewHolder {
        public ImageView addImage;

        public StickerAddViewHolder(View view) {
            super(view);
            addImage = view.findViewById(R.id.sticker_add_item);
        }
    }

    public static class StickerPromptViewHolder extends RecyclerView.ViewHolder {
        public TextView promptText;

        public StickerPromptViewHolder(View view) {
            super(view);
            promptText = view.findViewById(R.id.add_personal_sticker_prompt);
        }
    }

    public static class StickerTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public StickerTitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_name);
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadingBar;
        public ImageView stickerImage;

        public StickerViewHolder(View view) {
            super(view);
            stickerImage = view.findViewById(R.id.sticker_item);
            loadingBar = view.findViewById(R.id.loading_progress);
        }
    }

    public Context context;
    /**
     * May be null, in which case getItemCount reports an empty grid; getItemViewType and
     * onBindViewHolder index it directly.
     */
    public List<PagerTab> stickers;
    /**
     * Gates sticker taps: StickerClickListener does nothing while this is null.
     */
    public LatinIME inputMethod;
    public LayoutInflater inflater;
    /**
     * Side length in pixels of the square cells, fixed once in the constructor.
     */
    public int itemSize;
    /**
     * Applied to titles, prompt text, strokes and icon tints so they follow the caller's chosen
     * color.
     */
    public int textColor;
    /**
     * Bound to the main looper so work on background threads can post UI updates such as the
     * failure toast.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public StickerAdapter(Context context, List<PagerTab> stickers, LatinIME inputMethod, int textColor, int i) {
        this.context = context;
        this.stickers = stickers;
        this.inputMethod = inputMethod;
        this.textColor = textColor;
        this.inflater = LayoutInflater.from(context);
        // Integer division by i, the number of cells per screen width: a 1080-pixel screen with i
        // = 4 gives 270-pixel cells. i must not be zero.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / i;
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the row's type unchanged, so onCreateViewHolder must handle every value a
        // PagerTab can carry; any value other than 0, 1 or 2 becomes the add tile.
        return stickers.get(i).type;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Branches on the holder class rather than the view type; each class matches exactly one
        // branch of onCreateViewHolder.
        if (viewHolder instanceof StickerViewHolder) {
            final StickerViewHolder stickerViewHolder = (StickerViewHolder) viewHolder;
            PagerTab pagerTab = stickers.get(i);
            // A null row leaves the recycled cell as it was, including any image and click
            // listener from an earlier bind.
            if (pagerTab != null) {
                // The spinner and dark background stay until the load ends. Success swaps the
                // background for R.color.translate, while failure leaves it dark.
                stickerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                stickerViewHolder.stickerImage.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
                final String stickerPath = pagerTab.title;
                FitCenter centerCrop = new FitCenter();
                String loadPath = stickerPath;
                // For a title such as "x*y" only the part after the asterisk is loaded; the full
                // string still goes to the click listener, which splits it again.
                if (stickerPath.contains("*")) {
                    String[] split = stickerPath.split("\\*");
                    loadPath = split[1];
                }
                // The same FitCenter is applied to static images and, through
                // WebpDrawableTransformation, to animated WebP frames. The requested size is the
                // cell less 10 dp: if 10 dp is 30 pixels, a 270-pixel cell requests 240.
                Glide.with(context).load(loadPath).optionalTransform(centerCrop).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop)).override(itemSize - DisplayUtils.dpToPx(context, 10.0f)).apply(MyKeyboardApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                        stickerViewHolder.loadingBar.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        stickerViewHolder.loadingBar.setVisibility(View.GONE);
                        stickerViewHolder.stickerImage.setBackgroundColor(context.getResources().getColor(R.color.translate));
                        // Returning false lets Glide still set the drawable on the image view
                        // itself.
                        return false;
                    }
                }).into(stickerViewHolder.stickerImage);
                // Passes the unsplit title, so the sender receives the asterisk form.
                stickerViewHolder.stickerImage.setOnClickListener(new StickerClickListener(this, stickerPath, pagerTab));
            }
        } else if (viewHolder instanceof StickerTitleViewHolder) {
            StickerTitleViewHolder stickerTitleViewHolder = (StickerTitleViewHolder) viewHolder;
            stickerTitleViewHolder.titleText.setText(stickers.get(i).title);
            stickerTitleViewHolder.titleText.setTextColor(textColor);
        } else {
            // The prompt and the add tile share a rounded background whose stroke, like the icon
            // tint, uses textColor.
            if (viewHolder instanceof StickerPromptViewHolder) {
                StickerPromptViewHolder stickerPromptViewHolder = (StickerPromptViewHolder) viewHolder;
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
                gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), textColor);
                stickerPromptViewHolder.promptText.setBackground(gradientDrawable);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                stickerPromptViewHolder.promptText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                stickerPromptViewHolder.promptText.setTextColor(textColor);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, IPhoneGalleryStickerActivity.class);
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                    }
                });
            } else {
                StickerAddViewHolder stickerAddViewHolder = (StickerAddViewHolder) viewHolder;
                GradientDrawable gradientDrawable2 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
                gradientDrawable2.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), textColor);
                stickerAddViewHolder.addImage.setBackground(gradientDrawable2);
                Drawable drawable2 = context.getResources().getDrawable(R.drawable.ic_add_personal_sticker);
                drawable2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                stickerAddViewHolder.addImage.setImageDrawable(drawable2);
                stickerAddViewHolder.addImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, IPhoneGalleryStickerActivity.class);
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 and any type other than 1 and 2 get square cells of itemSize; types 1 and 2 keep
        // the layout's own size.
        if (i == 0) {
            View inflate = inflater.inflate(R.layout.iphone_quick_text_sticker_flow_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = layoutParams.width;
            inflate.setLayoutParams(layoutParams);
            return new StickerViewHolder(inflate);
        } else if (i == 1) {
            return new StickerTitleViewHolder(inflater.inflate(R.layout.dortalor_favorite_title_layout, viewGroup, false));
        } else {
            if (i == 2) {
                return new StickerPromptViewHolder(this.inflater.inflate(R.layout.dortalor_personal_sticker_add_layout, viewGroup, false));
            }
            StickerAddViewHolder stickerAddViewHolder = new StickerAddViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_personal_sticker_add_item, viewGroup, false));
            ViewGroup.LayoutParams layoutParams2 = stickerAddViewHolder.itemView.getLayoutParams();
            layoutParams2.width = itemSize;
            layoutParams2.height = layoutParams2.width;
            stickerAddViewHolder.itemView.setLayoutParams(layoutParams2);
            return stickerAddViewHolder;
        }
    }

    /**
     * Static accessors used by StickerClickListener and ShareStickerRunnable to reach the
     * adapter's input method and handler.
     */
    public static LatinIME getInputMethod(StickerAdapter stickerAdapter){
        return stickerAdapter.inputMethod;
    }

    public static Handler getMainHandler(StickerAdapter stickerAdapter){
        return stickerAdapter.mainHandler;
    }

}
