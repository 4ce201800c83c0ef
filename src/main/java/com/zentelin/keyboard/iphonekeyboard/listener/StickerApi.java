package com.zentelin.keyboard.iphonekeyboard.listener;

import bd.c_2;
import bd.e_2;
import bd.f_2;
import bd.o_2;
import bd.s_2;
import retrofit2.Call;

/**
 * Every call returns the raw response body as a String, left for callers to parse.
 */
public interface StickerApi {
    @o_2("stickerpack/{stickerId}/like/")
    Call<String> likeSticker(@s_2("stickerId") int stickerId);

    @f_2("stickerpack/tags")
    Call<String> getTags();

    @e_2
    @o_2("stickerpack/versions/")
    Call<String> getVersions(@c_2("versions") String versions);
}
