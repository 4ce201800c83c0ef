/*
 * Retrofit service declaring three HTTP endpoints whose relative paths resolve against the base
 * URL of the Retrofit instance that creates it. Each returns a Call<String>, so a converter able
 * to produce strings must be registered for the bodies to be read.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.Call;

public interface StickerApi {
    /**
     * The int argument fills the {stickerId} segment, so stickerId 7 requests stickerpack/7/like/.
     */
    @POST("stickerpack/{stickerId}/like/")
    Call<String> likeSticker(@Path("stickerId") int stickerId);

    @GET("stickerpack/tags")
    Call<String> getTags();

    /**
     * FormUrlEncoded makes the POST body a single form field named versions that carries the given
     * string.
     */
    @FormUrlEncoded
    @POST("stickerpack/versions/")
    Call<String> getVersions(@Field("versions") String versions);
}
