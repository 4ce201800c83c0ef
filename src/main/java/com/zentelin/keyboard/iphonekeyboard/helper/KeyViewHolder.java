/*
 * Holds the views of one key tile in a RecyclerView and sizes the tile square: both sides are a
 * fifth of the screen width saved in preferences, minus 5dp.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;

public class KeyViewHolder extends RecyclerView.ViewHolder {

    public ImageView keyImage;
    public ImageView checkImage;
    public RelativeLayout keyLayout;

    public KeyViewHolder(Context ctx, View v) {
        super(v);
        keyLayout= v.findViewById(R.id.rl_key_simple);
        keyImage = v.findViewById(R.id.image_key);
        checkImage = v.findViewById(R.id.image_check);

        int width = PrefUtils.getIntOrDefault(ctx,"screenWidth",720);
        // With the 720 default, 720/5 = 144 pixels before the 5dp is subtracted.
        width/=5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - AppUtils.dpToPx(ctx,5.0f),width - AppUtils.dpToPx(ctx,5.0f));
        keyLayout.setLayoutParams(params);
    }
}
