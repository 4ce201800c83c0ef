/*
 * Makes a blocking HTTP request, which Android forbids on the main thread. Connecting may take 15
 * seconds and reading 30. Any status other than 200 becomes an IOException, and the connection is
 * disconnected on every path.
 */
package bitmapfetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture on the calling thread; null when the answer is not a picture.
 */
public final class BitmapFetcher {
    private BitmapFetcher() {
    }

    public static Bitmap fetchBitmap(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
