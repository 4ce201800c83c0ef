/*
 * Fills a grid of sticker images for one sticker pack, each cell a square about a quarter of the
 * screen wide. In mode 0 the cells come from the pack's own sticker list, with its full and
 * preview URLs. In any other mode the count is read from the pack's share URL field, and image
 * links are built from the pack name. Glide loads each image with a center crop and swaps the
 * loading view for the image once it is ready. A tap passes the sticker and its URLs to the
 * listener set through setStickerClickListener.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneSmileyLoadingView;

public class StickerDetailAdapter  extends RecyclerView.Adapter<StickerDetailAdapter.StickerViewHolder> {
    public RequestManager glideManager;
    public Activity activity;
    public StickerPackDetails pack;
    public int mode;//mode 0 uses the pack's sticker list, other modes build preview links from the pack path
    public FrameLayout.LayoutParams itemParams;
    public LayoutInflater inflater;
    public OnStickerClickListener listener;

    public StickerDetailAdapter(Activity activity,RequestManager glideManager, StickerPackDetails pack,  int mode) {
        this.activity = activity;
        this.pack = pack;
        this.mode=mode;
        this.glideManager=glideManager;
        inflater = LayoutInflater.from(activity);
        // Screen width less 5 dp, split four ways by integer division; e.g. if the helpers return
        // 1080 and 15 pixels, each cell is 1065 / 4 = 266.
        int size = (AppUtils.getScreenWidth(this.activity) - AppUtils.dpToPx(this.activity, 5.0f)) / 4;

        itemParams = new FrameLayout.LayoutParams(size, size);

    }

    @Override
        public void onBindViewHolder(final StickerViewHolder holder, int i) {
        holder.loadingView.setColor(Color.WHITE);
        String urlFull="";
        String urlPreview="";
        final IPhoneSticker sticker;
        if(mode==0){
            sticker= pack.getStickers().get(i);
            urlFull=sticker.getFullUrl();
            urlPreview=sticker.getPreviewUrl();
        }else{
            // Outside mode 0 the sticker is a fresh empty object and no preview URL is set, so a
            // click passes an empty preview string.
            sticker=new IPhoneSticker();
            String pathSticker=pack.getName();
            // Replaces everything after the last '/' of the pack name, e.g. "base/cats/pack" at
            // position 0 gives "base/cats/preview/sticker_1.webp". File numbers start at 1, not 0.
            urlFull = pathSticker.substring(0,pathSticker.lastIndexOf("/"))+"/preview/sticker_"+(i+1)+".webp";
        }

        CenterCrop transformation = new CenterCrop();

        // The same crop is applied to plain drawables and to animated WebP, so both kinds fill the
        // square cell.
        RequestBuilder<Drawable> builder = glideManager
                .load(urlFull)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation));

        // Final copies for the click listener, which can only capture effectively final locals.
        final String finalUrlFull = urlFull;final String finalUrlPreview = urlPreview;
        builder.apply(MyKeyboardApplication.getStickerRequestOptions(activity)).
                listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still puts the result, or its error
                    // image, into the view.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.stopLoading();
                        return false;
                    }

                    // On failure the image is hidden and the loading view stays shown in its
                    // place.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.image.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still gets taps;
                // with none set, the tap is ignored.
                OnStickerClickListener listener = StickerDetailAdapter.this.listener;
                if (listener != null) {
                    listener.onStickerClick(sticker, finalUrlFull, finalUrlPreview);
                }
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StickerViewHolder(inflater.inflate(R.layout.iphone_item_sticker_detail, viewGroup, false));
    }

    public void setStickerClickListener(OnStickerClickListener listener){
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        if(pack==null) return 0;

        if(mode==0)
        return pack.getStickers().size();
        else{
            // Outside mode 0 the share URL field is parsed as the sticker count and capped at 12,
            // e.g. "20" shows 12 cells and "7" shows 7. A non-numeric value throws
            // NumberFormatException.
            int nb = Integer.parseInt(pack.getShareUrl());
            return nb>=12 ? 12:nb;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CardView card;
        public IPhoneSmileyLoadingView loadingView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(com.bumptech.glide.R.id.image);
            card = itemView.findViewById(R.id.rl_stk_item);
            loadingView=itemView.findViewById(R.id.loading_view);
            // Every card gets the same LayoutParams object, so a change to it resizes all cards.
            card.setLayoutParams(itemParams);
        }
    }

    public interface OnStickerClickListener {

        void onStickerClick(IPhoneSticker sticker, String urlFull, String urlPreview);
    }
}
