/*
 * Stand-in for the Giphy core SDK (1.0.2 is served, but it calls Giphy's own server, which
 * can't be had here): the calls the keyboard makes, answered by the content stand-in.
 */
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.concurrent.Future;

/**
 * Only search and trending, unlike Giphy's API, which also has random, translate and lookup calls.
 */
public interface GPHApi {
    Future search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating, LangType lang,
            CompletionHandler<ListMediaResponse> completionHandler);

    Future trending(MediaType type, Integer limit, Integer offset, RatingType rating,
            CompletionHandler<ListMediaResponse> completionHandler);
}
