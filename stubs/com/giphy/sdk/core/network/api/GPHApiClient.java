/*
 * Stand-in for the Giphy core SDK (1.0.2 is served, but it calls Giphy's own server, which
 * can't be had here): the calls the keyboard makes, answered by the content stand-in.
 */
package com.giphy.sdk.core.network.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * GIF search and trending over HTTP from the GIF host (here the content stand-in), on a worker
 * thread; the handler hears the result, or the error, on the main thread.
 */
public class GPHApiClient implements GPHApi {
    /** The GIF host: the content stand-in on this machine. */
    public static final String SERVER_URL = "http://localhost:8765/giphy/";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Future search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
            LangType lang, CompletionHandler<ListMediaResponse> completionHandler) {
        // Unlike Giphy's client, this goes to SERVER_URL and drops rating and lang, so only q,
        // api_key, limit and offset are sent.
        return list(Uri.parse(SERVER_URL + "v1/" + type.name() + "s/search").buildUpon()
                .appendQueryParameter("q", searchQuery), limit, offset, completionHandler);
    }

    @Override
    public Future trending(MediaType type, Integer limit, Integer offset, RatingType rating,
            CompletionHandler<ListMediaResponse> completionHandler) {
        // The rating argument is dropped here as well.
        return list(Uri.parse(SERVER_URL + "v1/" + type.name() + "s/trending").buildUpon(), limit, offset,
                completionHandler);
    }

    private Future list(final Uri.Builder uri, Integer limit, Integer offset,
            final CompletionHandler<ListMediaResponse> completionHandler) {
        uri.appendQueryParameter("api_key", apiKey);
        if (limit != null) {
            uri.appendQueryParameter("limit", limit.toString());
        }
        if (offset != null) {
            uri.appendQueryParameter("offset", offset.toString());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                ListMediaResponse response = null;
                Throwable error = null;
                try {
                    response = parse(get(uri.build().toString()));
                } catch (Exception e) {
                    error = e;
                }
                final ListMediaResponse result = response;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.onComplete(result, failure);
                    }
                });
            }
        });
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("GIF host answered " + connection.getResponseCode());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** {"data":[{"id", "images":{"fixed_width":{"url","width","height"}}}]} */
    private static ListMediaResponse parse(String body) throws Exception {
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<Media> media = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            JSONObject fixedWidth = item.getJSONObject("images").getJSONObject("fixed_width");
            // Only id and the fixed_width url, width and height are read, unlike Giphy's full
            // parse; a missing images or fixed_width object makes getJSONObject throw, so the
            // whole page reaches the handler as an error.
            media.add(new Media(item.getString("id"), new Images(new Image(fixedWidth.getString("url"),
                    fixedWidth.optInt("width"), fixedWidth.optInt("height")))));
        }
        return new ListMediaResponse(media);
    }
}
