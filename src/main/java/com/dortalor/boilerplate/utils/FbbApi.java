/*
 * Runs the app's server calls as background tasks: a form-encoded JSON POST, an OkHttp multipart
 * POST, and a file download with progress. Each static starter wraps a caller-supplied callback in
 * a task, starts it with executeOnDefault and returns it so the caller keeps a handle for
 * cancelling it later. The callback supplies the endpoint, parameters, body or URL, and it
 * receives every outcome. Endpoint URLs are built from the mutable BASE_URL or PORT_80_BASE_URL
 * when an endpoint is turned into a string, so those fields must be set before a task starts.
 * Background work returns either the server body or a hand-built JSON error object, and the
 * post-execute step parses that string and routes it to the callback.
 */
package com.dortalor.boilerplate.utils;

import android.os.AsyncTask;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

import app.util.CommonUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbbApi {

    /**
     * Added to non-null POST params as _appId and to downloads as the X-App-Id header;
     * APP_VERSION_CODE travels alongside it the same way, while the multipart task adds neither.
     */
    public static final String APP_ID = "com.zentelin.keyboard.iphonekeyboard";
    public static final int APP_VERSION_CODE = 1;

    /**
     * Read each time an ApiEndpoints value is converted to a string. Only
     * CONVERT_STICKER_TO_WEBP_PORT_80 uses PORT_80_BASE_URL, and every other endpoint uses
     * BASE_URL.
     */
    public static String PORT_80_BASE_URL = "";
    public static String BASE_URL = "";

    /**
     * Creates and starts a download task and returns it so the caller can cancel it; results reach
     * the caller only through the callback.
     */
    public static DownloadTask downloadFile(DownloadCallback callback) {
        DownloadTask task = new DownloadTask(callback);
        task.executeOnDefault();
        return task;
    }

    /**
     * Server operations used by the tasks. toString is overridden to give the full URL rather than
     * the constant name, and both the POST and multipart tasks build their request URL from it.
     */
    public enum ApiEndpoints {
        REGISTER_DEVICE,
        UPDATE_CURRENT_APP_VERSION_IN_ERP,
        REPORT_APP_CRASH,
        GET_LATEST_PROMO_DETAILS,
        GET_LATEST_APP_VERSION_DETAILS,
        UPDATE_LAST_SEEN_OF_DEVICE,
        TOGGLE_VERIFIED_STATUS_OF_TRENDING_WORK,
        ADD_EXPORTED_IMAGE_AS_TRENDING,
        REMOVE_EXPORTED_IMAGE_FROM_TRENDING,
        GET_TRENDING_WORKS,
        GET_FACEBOOK_PAGE_POSTS,
        GET_FACEBOOK_PAGE_POSTS_GIF,
        GET_ALL_BACKGROUND_FRAMES_DATA,
        GET_ALL_CLIP_ARTS_DATA,
        GET_ALL_CUSTOM_FONTS_DATA,
        GET_ALL_TAGGED_IMAGE_TAGS,
        GET_TAGGED_IMAGES,
        TOGGLE_FAVORITE_STATUS_OF_TRENDING_WORK,
        GET_ALL_TEMPLATES_DATA,

        UPLOAD_TEMPLATE,
        GET_ERP_UPDATES,
        GET_LATEST_ERP_UPDATE,
        GET_LATEST_ERP_UPDATE_FOR_DAILY_NOTIFICATION,
        GET_WATERMARKS,
        GET_ALL_QUOTES_DATA,
        GET_ALL_PATTERNS_DATA,
        INSERT_WATERMARK_REMOVAL_HISTORY,
        UPDATE_FACEBOOK_LOGIN_INFORMATION,
        TRACK_ERP_UPDATE_ACTION_STATUS,

        CONVERT_STICKER_TO_WEBP,
        CONVERT_STICKER_TO_WEBP_PORT_80,

        SUBMIT_FEEDBACK;

        @Override
        public String toString() {
            // Joins the current base with a fixed path; for example, GET_WATERMARKS becomes
            // BASE_URL followed by /getWatermarks. Because the base is read here rather than
            // stored, changing BASE_URL affects every URL built afterwards.
            switch (this) {

                case REGISTER_DEVICE:
                    return BASE_URL + "/registerDevice";
                case UPDATE_CURRENT_APP_VERSION_IN_ERP:
                    return BASE_URL + "/updateCurrentAppVersionInErp";
                case REPORT_APP_CRASH:
                    return BASE_URL + "/reportAppCrash";
                case GET_LATEST_PROMO_DETAILS:
                    return BASE_URL + "/getLatestPromoDetails";
                case UPDATE_LAST_SEEN_OF_DEVICE:
                    return BASE_URL + "/updateLastSeenOfDevice";
                case INSERT_WATERMARK_REMOVAL_HISTORY:
                    return BASE_URL + "/insertWatermarkRemovalHistory";
                case GET_LATEST_APP_VERSION_DETAILS:
                    return BASE_URL + "/getLatestAppVersionDetails";
                case ADD_EXPORTED_IMAGE_AS_TRENDING:
                    return BASE_URL + "/addExportedImageAsTrending";
                case REMOVE_EXPORTED_IMAGE_FROM_TRENDING:
                    return BASE_URL + "/removeExportedImageFromTrending";
                case GET_TRENDING_WORKS:
                    return BASE_URL + "/getTrendingWorks";
                case GET_ALL_BACKGROUND_FRAMES_DATA:
                    return BASE_URL + "/getAllBackgroundFramesData";
                case GET_ALL_CLIP_ARTS_DATA:
                    return BASE_URL + "/getAllClipArtsData";
                case GET_ALL_TEMPLATES_DATA:
                    return BASE_URL + "/getAllTemplatesData";
                case GET_ALL_TAGGED_IMAGE_TAGS:
                    return BASE_URL + "/getAllTaggedImageTags";
                case GET_TAGGED_IMAGES:
                    return BASE_URL + "/getTaggedImages";
                case GET_ERP_UPDATES:
                    return BASE_URL + "/getErpUpdates";
                case GET_LATEST_ERP_UPDATE:
                    return BASE_URL + "/getLatestErpUpdate";
                case GET_LATEST_ERP_UPDATE_FOR_DAILY_NOTIFICATION:
                    return BASE_URL + "/getLatestErpUpdateForDailyNotification";
                case GET_WATERMARKS:
                    return BASE_URL + "/getWatermarks";
                case GET_ALL_QUOTES_DATA:
                    return BASE_URL + "/getAllQuotesData";
                case GET_ALL_PATTERNS_DATA:
                    return BASE_URL + "/getAllPatternsData";
                case GET_ALL_CUSTOM_FONTS_DATA:
                    return BASE_URL + "/getAllCustomFontsData";
                case TOGGLE_FAVORITE_STATUS_OF_TRENDING_WORK:
                    return BASE_URL + "/toggleFavoriteStatusOfTrendingWork";
                case TOGGLE_VERIFIED_STATUS_OF_TRENDING_WORK:
                    return BASE_URL + "/toggleVerifiedStatusOfTrendingWork";
                case UPLOAD_TEMPLATE:
                    return BASE_URL + "/uploadTemplate";
                case GET_FACEBOOK_PAGE_POSTS:
                    return BASE_URL + "/getFacebookPagePosts";
                case GET_FACEBOOK_PAGE_POSTS_GIF:
                    return BASE_URL + "/getFacebookPagePosts_Gif";
                case SUBMIT_FEEDBACK:
                    return BASE_URL + "/submitFeedback";
                case TRACK_ERP_UPDATE_ACTION_STATUS:
                    return BASE_URL + "/trackErpUpdateActionStatus";
                case UPDATE_FACEBOOK_LOGIN_INFORMATION:
                    return BASE_URL + "/updateFacebookLoginInformation";
                case CONVERT_STICKER_TO_WEBP:
                            return BASE_URL + "/convertStickerToWebp";
                // Uses the same path as CONVERT_STICKER_TO_WEBP but the separate PORT_80_BASE_URL
                // base, so the caller picks the server by picking the constant.
                case CONVERT_STICKER_TO_WEBP_PORT_80:
                    return PORT_80_BASE_URL + "/convertStickerToWebp";
                // Every constant above has a case, so null comes back only for a constant added
                // without one; each task's catch would then turn the failed URL into an error
                // result.
                default:
                    return null;
            }
        }
    }

    /**
     * Starts a form-encoded JSON POST to the callback's endpoint and returns the task as a handle
     * for later cancellation.
     */
    public static PostApiTask postApi(PostApiCallback callback) {
        PostApiTask task = new PostApiTask(callback);
        task.executeOnDefault();
        return task;
    }

    /**
     * Starts a multipart POST whose body comes entirely from the callback and returns the task as
     * a handle for later cancellation.
     */
    public static MultipartApiTask postMultipartApi(MultipartApiCallback callback) {
        MultipartApiTask task = new MultipartApiTask(callback);
        task.executeOnDefault();
        return task;
    }

    /**
     * Sends an OkHttp request built around the callback's RequestBody. The call field is shared
     * with onCompleted, so the request can be cancelled while execute is blocked.
     */
    public static class MultipartApiTask extends ExecutorAsyncTask<String, String, String> {

        public OkHttpClient client = new OkHttpClient();
        /**
         * Set only while execute is in flight and cleared afterwards, so onCompleted finds
         * something to cancel only during the request.
         */
        public Call call = null;
        public MultipartApiCallback callback;

        public MultipartApiTask(MultipartApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(boolean canceled) {
            // Cancelling the OkHttp call makes the blocked execute throw, which lands in the catch
            // below as an error result. A task whose status is FINISHED is left alone.
            if (call != null && getStatus() != AsyncTask.Status.FINISHED) {
                call.cancel();
            }
        }

        @Override
        public Executor getExecutor() {
            return ThreadPools.primaryExecutor;
        }

        @Override
        public String doInBackground(String[] objects) {
            String result;
            try {

                // The body goes out exactly as the callback built it; unlike PostApiTask, no app
                // or device metadata is added.
                Request request = new Request.Builder().url(this.callback.getEndpoint().toString()).post(callback.getRequestBody()).build();

                this.call = client.newCall(request);
                Response responses = this.call.execute();

                // isSuccessful covers codes 200 to 299. Any other status becomes an error object
                // whose message embeds the response's string form.
                if (responses.isSuccessful()) {
                    result = responses.body().string();
                } else {
                    logMessage("Error in ExecuteMultipartApiRequest (" + this.callback.getEndpoint() + " - " + -1 + ") " + responses);
                    result = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Unexpected code " + responses) + " }";
                }

            } catch (Exception e) {
                // Network failures, including the one raised by cancelling the call, are turned
                // into the same error shape, with the message text coming from NetworkErrors.
                result = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkErrors.getErrorMessage(e)) + " }";
            }
            // Cleared so a later onCompleted does not cancel a call that has already returned.
            call = null;
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            // A cancelled task delivers nothing to the callback, neither an error nor a response.
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject response = new JSONObject(s);

                // Success is decided by whether the success key is present, not by its value. A
                // missing result key passes null to the typed callback.
                if (response.has("success")) {
                    // A plain MultipartApiCallback skips both branches and gets only onResponse;
                    // the object and array subtypes get the parsed result first.
                    if (this.callback instanceof MultipartObjectCallback) {
                        JSONObject result = response.has("result") ? response.getJSONObject("result") : null;
                        ((MultipartObjectCallback) this.callback).onObjectResult(result);
                    } else if (this.callback instanceof MultipartArrayCallback) {
                        JSONArray result = response.has("result") ? response.getJSONArray("result") : null;
                        ((MultipartArrayCallback) this.callback).onArrayResult(result);
                    }
                    this.callback.onResponse(s);
                    return;
                }


                // Reached for the error objects built above or for server replies without success.
                // If errorMessage is absent, getString throws and the catch reports a parse
                // message instead, without calling onResponse.
                this.callback.onError(response.getString("errorMessage"));
                this.callback.onResponse(s);
            } catch (Exception e) {
                // Also covers a body that is not JSON, or a result of the wrong JSON type for the
                // callback subtype.
                this.callback.onError(NetworkErrors.getErrorMessage(e));
            }
        }

        @Override
        public void onPreExecute() {

        }
    }

    /**
     * Streams a URL into a file and reports whole-number percentages. The input field is shared
     * with CloseStreamRunnable so that a blocked read can be interrupted from another thread.
     */
    public static class DownloadTask extends ExecutorAsyncTask<String, Integer, String> {
        /**
         * Non-null only between opening the connection stream and the normal close;
         * CloseStreamRunnable reads it from another thread.
         */
        public InputStream input;
        public final DownloadCallback callback;

        public DownloadTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(boolean canceled) {
            // An unfinished task is cancelled, and its stream is closed on a fresh thread. A read
            // stuck in doInBackground then ends with an exception, and the cancelled task posts no
            // result.
            if (getStatus() != AsyncTask.Status.FINISHED) {
                cancel(true);
                if (input != null) {
                    new Thread(new CloseStreamRunnable()).start();
                }
            }
        }

        @Override
        public Executor getExecutor() {
            return ThreadPools.secondaryExecutor;
        }

        @Override
        public String doInBackground(String[] objects) {
            try {
                URL url = new URL(this.callback.getUrl());
                URLConnection connection = url.openConnection();
                try {
                    UserRegistrationManager userRegistrationManager = UserRegistrationManager.getInstance(MyKeyboardApplication.getContext());
                    // The authorization and device-id headers go only with a registered device;
                    // the app headers below are added in every case.
                    if (userRegistrationManager != null && userRegistrationManager.isRegistered()) {
                        connection.addRequestProperty("Authorization", "Basic " + userRegistrationManager.getDeviceUniqueId());
                        connection.addRequestProperty("X-Device-Unique-Id", userRegistrationManager.getDeviceUniqueId());
                    }
                    connection.addRequestProperty("X-App-Id", APP_ID);
                    connection.addRequestProperty("X-App-Version-Code", String.valueOf(APP_VERSION_CODE));

                    if (MyKeyboardApplication.isRrmVersion()) {
                        connection.addRequestProperty("X-Is-Rrm", "1");
                    }

                    // One of X-Is-Global-Version or X-Is-Malayalam-Version is always sent, never
                    // both.
                    if (MyKeyboardApplication.isGlobalVersion()) {
                        connection.addRequestProperty("X-Is-Global-Version", "1");
                    } else {
                        connection.addRequestProperty("X-Is-Malayalam-Version", "1");
                    }
                } catch (Exception e) {
                    // A failure while adding headers only drops the headers not yet added; the
                    // download still goes ahead.
                    logMessage("Error adding headers to fbb api download async : " + e);
                }
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and in that case
                // the callback's own expected length is used for percentages.
                int expectedLength = connection.getContentLength();
                if (expectedLength < 0) {
                    expectedLength = this.callback.getExpectedLength();
                }
                String destination = this.callback.getDestinationPath();
                input = new BufferedInputStream(connection.getInputStream());
                OutputStream outputStream = new FileOutputStream(destination);
                // Reads in 4096-byte chunks. total is a long, so total * 100 does not overflow int
                // for files over about 21 MB.
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                int lastPercent = 0;
                while (true) {
                    count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Gives an integer percent of bytes so far; for example, 4096 bytes of an
                    // expected 8192 gives (4096*100)/8192 = 50. Progress is published only when
                    // this number changes, so chunks that stay within the same percent post
                    // nothing.
                    int percent = (int) ((total * 100) / expectedLength);
                    if (lastPercent != percent) {
                        publishProgress(percent);
                        lastPercent = percent;
                    }
                    outputStream.write(data, 0, count);
                }
                // The file is flushed and closed before success is returned, so it is complete by
                // the time onSuccess runs.
                outputStream.flush();
                outputStream.close();
                input.close();
                // Cleared so that a later onCompleted does not start a closer thread for a stream
                // that is already done.
                input = null;
                return "{\"success\" : true}";
            } catch (Exception e) {
                logMessage(" Exp in download file " + e.getMessage());
                // Any failure, including the exception raised when CloseStreamRunnable closes the
                // stream mid-read, becomes an error object carrying the exception's string form.
                return " {\"error\" : true, \"errorMessage\" : " + JSONObject.quote(e.toString()) + " } ";
            }
        }


        @Override
        public void onPostExecute(String results) {
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject response = new JSONObject(results);
                // The error shape is recognised by its errorMessage key. onComplete then runs
                // after either outcome with the raw JSON string.
                if (response.has("errorMessage")) {
                    this.callback.onError(response.getString("errorMessage"));
                } else {
                    this.callback.onSuccess();
                }
                this.callback.onComplete(results);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Forwards the percent published in doInBackground.
            this.callback.onProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            // Runs before the background work starts, so onStart always comes ahead of any
            // onProgress.
            this.callback.onStart();
        }

        /**
         * Closes the shared input from outside the download thread. Copying the field into a local
         * first keeps the null check and the close on the same object, even if the download thread
         * clears the field in between.
         */
        public class CloseStreamRunnable implements Runnable {


            @Override
            public void run() {

                try {
                    InputStream stream = input;
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ex) {

                }
            }
        }
    }

    public static void logMessage(String message) {
        // All messages from these tasks are logged under the FbbApi tag.
        CommonUtils.logEvent("FbbApi", message);
    }

    /**
     * Posts a single form field named source that holds URL-encoded JSON, with app and device
     * details merged into the callback's params. Cancellation is tracked by this task's own
     * cancelled flag rather than isCancelled.
     */
    public static class PostApiTask extends ExecutorAsyncTask<String, String, String> {
        /**
         * Holds the object returned by getParams, which is modified in place with
         * underscore-prefixed metadata keys.
         */
        public JSONObject requestConfig = null;
        /**
         * Kept in a field so CancelRunnable can reach the open connection from another thread.
         */
        public HttpURLConnection connection = null;
        public PostApiCallback callback;

        /**
         * Set by CancelRunnable. onPostExecute checks this flag instead of isCancelled, because
         * cancelling here never calls cancel on the task itself.
         */
        public boolean cancelled;

        public PostApiTask(PostApiCallback callback) {
            this.callback = callback;
            this.cancelled = false;
        }

        @Override
        public void onCompleted(boolean canceled) {
            // The connection is closed on a new thread, which leaves the calling thread free. A
            // finished task, or one that never opened a connection, is skipped.
            if (connection != null && getStatus() != AsyncTask.Status.FINISHED) {
                new Thread(new CancelRunnable()).start();
            }
        }

        @Override
        public Executor getExecutor() {
            return ThreadPools.primaryExecutor;
        }

        public class CancelRunnable implements Runnable {

            @Override
            public void run() {
                try {
                    // Set first so that the result is suppressed even if closing the stream below
                    // fails.
                    cancelled = true;
                    logMessage("============= Closing os for " + callback.getEndpoint() + " ============= " + connection.getOutputStream());
                    if (connection != null && connection.getOutputStream() != null) {
                        // Closes the response stream; whatever doInBackground returns after this
                        // is dropped, because cancelled is already true.
                        connection.getInputStream().close();
                    }
                } catch (Exception e) {
                }
                logMessage("============= Done cancelAsyncTask for api " + callback.getEndpoint() + " =============");
            }

        }

        @Override
        public void onPreExecute() {


        }

        @Override
        public String doInBackground(String[] objects) {
            String response;
            int responseCode = -1;
            try {
                URL url = new URL(callback.getEndpoint().toString());
                connection = (HttpURLConnection) url.openConnection();
                // Sets 30-second limits on connecting and on each read, so a stalled server ends
                // in a caught timeout rather than a task that never returns.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Getting the output stream connects implicitly. The body must be fully written
                // and closed before getResponseCode, which completes the request.
                OutputStream os = connection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                try {
                    // Metadata is added only when getParams returns an object. A null result sends
                    // an empty JSON object with no app or device fields.
                    requestConfig = callback.getParams();
                    if (requestConfig != null) {
                        // The underscore keys share the params object, so a caller key with the
                        // same name is overwritten.
                        requestConfig.put("_appId", APP_ID);
                        requestConfig.put("_appVersionCode", APP_VERSION_CODE);

                        if (MyKeyboardApplication.isRrmVersion()) {
                            requestConfig.put("_isRrm", "1");
                        }

                        if (MyKeyboardApplication.isGlobalVersion()) {
                            requestConfig.put("_isGlobalVersion", "1");
                        } else {
                            requestConfig.put("_isMalayalamVersion", "1");
                        }

                        UserRegistrationManager userRegistrationManager = UserRegistrationManager.getInstance(MyKeyboardApplication.getContext());
                        // The device id is sent only for a registered device, while the two admin
                        // flags depend only on what the manager reports about its files.
                        if (userRegistrationManager != null) {
                            if (userRegistrationManager.isRegistered()) {
                                requestConfig.put("_deviceUniqueId", userRegistrationManager.getDeviceUniqueId());
                            }
                            if (userRegistrationManager.hasTrendingAdminFile()) {
                                requestConfig.put("_isTrendingAdmin", true);
                            }
                            if (userRegistrationManager.hasTemplateAdminFile()) {
                                requestConfig.put("_isTemplateAdmin", true);
                            }
                        }

                    }
                } catch (Exception e) {

                }
                // Exceptions from getParams or from the metadata step are swallowed above, so the
                // request still goes out with whatever config exists. The params are nested under
                // config; for example, {"a":1} becomes {"config":{"a":1,"_appId":...}}.
                JSONObject requestBody = new JSONObject();
                if (requestConfig != null) {
                    requestBody.put("config", requestConfig);
                }
                String jsonString = requestBody.toString();
                // The JSON travels percent-encoded inside the single form field source; for
                // example, an empty object becomes source=%7B%7D.
                String postData = URLEncoder.encode("source", "UTF-8") + "=" + URLEncoder.encode(jsonString, "UTF-8");
                writer.write(postData);

                writer.flush();
                writer.close();
                os.close();

                responseCode = connection.getResponseCode();
                // The body is read only for exactly 200. Other codes, even 201, produce an error
                // such as errorMessage "Error code : 201".
                if (responseCode == 200) {
                    response = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        // Lines are joined with their line breaks removed.
                        response += inputLine;
                    }
                } else {
                    response = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Error code : " + responseCode) + " }";
                }

            } catch (Exception e) {
                // responseCode stays -1 in this log when the failure happened before a status was
                // read.
                logMessage("Error in ExecuteApiRequest (" + callback.getEndpoint() + " - " + responseCode + ") " + e.toString());
                response = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkErrors.getErrorMessage(e)) + " }";
            }

            return response;
        }

        @Override
        public void onPostExecute(String s) {
            logMessage("onPostExecute  (" + cancelled + ") " + callback.getEndpoint() + " ,, \n" + s);

            // True only after CancelRunnable has run; a cancelled request delivers nothing to the
            // callback.
            if (this.cancelled) {
                return;
            }
            try {
                JSONObject response = new JSONObject(s);

                // As in the multipart task, the presence of the success key decides the outcome,
                // and a missing result passes null.
                if (response.has("success")) {
                    if (this.callback instanceof PostObjectCallback) {
                        JSONObject result = response.has("result") ? response.getJSONObject("result") : null;
                        ((PostObjectCallback) this.callback).onObjectResult(result);
                    } else if (this.callback instanceof PostArrayCallback) {
                        JSONArray result = response.has("result") ? response.getJSONArray("result") : null;
                        ((PostArrayCallback) this.callback).onArrayResult(result);
                    }
                    this.callback.onResponse(s);
                    return;
                }

                // optString stops this path from throwing when errorMessage is missing, so onError
                // gets text and onResponse still follows; the multipart task behaves differently
                // here.
                this.callback.onError(response.optString("errorMessage", "Failed to execute Api Request"));
                this.callback.onResponse(s);
            } catch (Exception e) {
                // Reached for non-JSON bodies or for a result of the wrong JSON type; onResponse
                // is not called on this path.
                this.callback.onError(NetworkErrors.getErrorMessage(e));
            }
        }
    }

    /**
     * The contract PostApiTask works against. Its subtypes decide whether the parsed result is
     * delivered as an object or an array before onResponse.
     */
    public interface PostApiCallback {
        ApiEndpoints getEndpoint();

        /**
         * May return null to send no config at all; a returned object gets metadata keys written
         * into it.
         */
        JSONObject getParams() throws JSONException;

        void onError(String message);

        void onResponse(String response);
    }

    public interface PostObjectCallback extends PostApiCallback {
        void onObjectResult(JSONObject result);
    }

    public interface PostArrayCallback extends PostApiCallback {
        void onArrayResult(JSONArray result);
    }

    /**
     * The contract MultipartApiTask works against. getRequestBody supplies the whole OkHttp body,
     * and the endpoint's string form becomes the request URL.
     */
    public interface MultipartApiCallback {
        ApiEndpoints getEndpoint();

        RequestBody getRequestBody();

        void onError(String message);

        void onResponse(String response);

        void onProgress(int percentage);
    }

    public interface MultipartObjectCallback extends MultipartApiCallback {
        void onObjectResult(JSONObject result);
    }

    public interface MultipartArrayCallback extends MultipartApiCallback {
        void onArrayResult(JSONArray result);
    }

    /**
     * Supplies the source URL, the destination path and a fallback length. getExpectedLength is
     * read only when the server sends no content length.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int value);

        String getUrl();

        String getDestinationPath();

        int getExpectedLength();

        void onError(String errorMessage);

        void onSuccess();

        /**
         * Called after onError or onSuccess with the raw JSON result string; it is not called once
         * the task has been cancelled.
         */
        void onComplete(String response);
    }
}
