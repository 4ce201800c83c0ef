/*
 * Shows the first five preview images of a sticker pack, deriving each image URL from the folder
 * part of the pack's name. Each cell starts a loading animation and loads the WebP preview through
 * Glide with a centre crop that also applies to animated WebP. When the load succeeds, the image
 * replaces the loading view. On failure the image is hidden and the loading view stays on screen.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneSmileyLoadingView;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {

    public Context context;
    public StickerPackDetails stickerPack;

    public StickerListAdapter(Context context, StickerPackDetails pack) {
        this.context = context;
        this.stickerPack = pack;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_stk_home_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.loadingView.startLoading(-1);


        String pack=stickerPack.getName();
        // The pack name must contain a slash; with none, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int last=pack.lastIndexOf("/");
        String folder=pack.substring(0,last);


        // Example: name "packs/cats/info" at position 0 gives "packs/cats/preview/sticker_1.webp".
        // position+1 is added as a number before the string is joined, so position 4 ends in
        // sticker_5.
        String  externalUrl =folder+"/preview"+"/sticker_"+(position+1+".webp");



        Glide
                .with(context)
                .load(externalUrl)
                .into(holder.stickerImage);

        // One CenterCrop instance serves static images and, through WebpDrawableTransformation,
        // animated WebP. optionalTransform skips resource types it cannot transform instead of
        // failing the load.
        CenterCrop centerCrop = new CenterCrop();
        Glide
                .with(context)
                .load(externalUrl)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .apply(MyKeyboardApplication.getStickerRequestOptions(context))
                .listener(new RequestListener<Drawable>() {
                              @Override
                              public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                  holder.stickerImage.setVisibility(View.GONE);
                                  holder.loadingView.setVisibility(View.VISIBLE);
                                  // Returning false lets Glide go on to apply its own error
                                  // handling to the target.
                                  return false;
                              }

                              @Override
                              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                  holder.stickerImage.setVisibility(View.VISIBLE);
                                  holder.loadingView.setVisibility(View.GONE);
                                  // The animation is stopped only on success; after a failure the
                                  // loading view keeps running.
                                  holder.loadingView.stopLoading();

                                  return false;
                              }
                          }
                )
                .into(holder.stickerImage);

    }

    @Override
    public int getItemCount() {
        // Fixed at five, matching sticker_1 to sticker_5 in the preview folder whatever the pack
        // holds.
        return 5;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView stickerImage;
        public IPhoneSmileyLoadingView loadingView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.iv_image);
            loadingView = itemView.findViewById(R.id.loading_view);
        }
    }
}
