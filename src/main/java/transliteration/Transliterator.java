/*
 * Turns finished English words typed into an EditText into another script, replacing them in place
 * and offering alternatives as tappable views. A TextWatcher sends each finished word to
 * requestTransliteration, which answers from an in-memory cache or starts a TransliterateTask that
 * POSTs the word to a configurable URL and parses the candidate list from the JSON reply. Either
 * path calls replaceWordInEditText, which swaps whole-word matches before the cursor and fills the
 * suggestions layout, whose tag tracks the word now in the text for onSuggestionClicked. New
 * results are collected in unsavedWords until saveCachedWords merges them into a
 * shared-preferences JSON, which loadWordsCache lays over the bundled asset on the next start.
 * startListening must come before typing is handled, since the watcher and click paths use
 * editText and suggestionsLayout directly.
 */
package transliteration;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.Logger;
import com.dortalor.boilerplate.utils.NetworkErrors;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class Transliterator implements Logger {

    public static String transliterationUrlKey = "TRANSLITERATION_URL";
    public static String wordsCacheKey = "TRANSLITERATOR_WORDS_CACHE_JSON";

    /**
     * Shared singleton created by getInstance; it keeps the Context of the first caller for asset
     * and preference access.
     */
    public static Transliterator instance;
    /**
     * Memo of the request URL; null means the next getRequestUrl call reads it from preferences
     * again.
     */
    public static String cachedUrl;
    /**
     * Words with a TransliterateTask in flight, keyed by the bare word without the language, so
     * the same word is never requested twice at once.
     */
    public LinkedHashMap<String, TransliterateTask> pendingRequests;
    /**
     * Keys are LANGUAGE_word, for example HINDI_namaste; values are comma-joined candidates with
     * the chosen one first.
     */
    public HashMap<String, String> wordsCache;
    /**
     * Same key and value format as wordsCache, holding only results not yet written to
     * preferences; SaveCacheTask clears it after writing.
     */
    public HashMap<String, String> unsavedWords;
    public EditText editText;
    public LinearLayout suggestionsLayout;
    public TextWatcher textWatcher;
    public CustomFontLanguage language;
    public Listener listener;
    public Context context;

    /**
     * The editor's config.dat form of a draft's JSON: Base64 of its UTF-8 bytes, read back by
     * ConfigCodec.decode.
     */
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    /**
     * Lazily created on the first call; later calls return the same object and ignore the context
     * they pass.
     */
    public static Transliterator getInstance(Context context) {
        if (instance == null) {
            instance = new Transliterator(context);
        }
        return instance;
    }

    /**
     * Falls back to the public input-tools endpoint when no URL has been stored, and remembers the
     * answer in cachedUrl.
     */
    public static String getRequestUrl(Context context) {
        if (cachedUrl != null) {
            return cachedUrl;
        }
        return (cachedUrl = CommonUtils.getStringPref(context, transliterationUrlKey, "https://inputtools.google.com/request"));
    }

    /**
     * Clearing cachedUrl after storing makes the next getRequestUrl read the new value instead of
     * the memoized one.
     */
    public static void setRequestUrl(Context context, String requestUrl) {
        CommonUtils.putStringPref(context, transliterationUrlKey, requestUrl);
        cachedUrl = null;
    }

    public static void applyTransliteration(Transliterator transliterator, String word, String translatedWord, ArrayList<String> suggestions) {
        transliterator.replaceWordInEditText(word, translatedWord, suggestions);
    }

    public Transliterator(Context context) {
        this.context = context;
        initialize();
    }

    public final void initialize() {
        loadWordsCache();
        createTextWatcher();
    }

    public final void createTextWatcher() {
        textWatcher = new TextChangeWatcher();
    }

    /**
     * The three maps are created before the try block, so they are non-null even if a JSON parse
     * fails part way; entries loaded before such a failure stay in wordsCache.
     */
    public final void loadWordsCache() {
        pendingRequests = new LinkedHashMap<>();
        wordsCache = new HashMap<>();
        unsavedWords = new HashMap<>();

        try {
            // The bundled cache is always read from the HINDI asset path, whatever language is
            // later set by startListening.
            JSONObject jsonObject = new JSONObject(CommonUtils.readAssetAsString(context, CustomFontLanguage.HINDI.getWordsCacheFilePath()));
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                wordsCache.put(key, jsonObject.getString(key));
            }

            // Words cached from earlier requests override the bundled ones
            String cachedJson = CommonUtils.getStringPref(context, wordsCacheKey, null);
            if (!TextUtils.isEmpty(cachedJson)) {
                JSONObject sharedPrefsObject = new JSONObject(cachedJson);
                for (Iterator<String> iter = sharedPrefsObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    wordsCache.put(key, sharedPrefsObject.getString(key));
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Accepts only ASCII without digits, so "hello" and "don_t" pass while "abc1" fails; words
     * already turned into a non-ASCII script are rejected, which stops a replaced word from being
     * requested again when setText fires the watcher.
     */
    public boolean isEnglishWord(String word) {
        for (int index = 0; index < word.length(); index++) {
            char c = word.charAt(index);
            if (c >= 128) {
                return false;
            }
            if (c >= '0' && c <= '9') {
                return false;
            }
        }
        return true;
    }

    @Override
    public void log(String message) {
        CommonUtils.logEvent(getClass().getSimpleName(), message);
    }

    @Override
    public void logError(String message) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), message);
    }

    @Override
    public void logWarning(String message) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), message);
    }

    /**
     * Calling stopListening first detaches the watcher from any previous field and clears its
     * suggestions, so the shared watcher is attached to at most one EditText.
     */
    public void startListening(EditText editText, LinearLayout suggestionsLayout, Listener listener, CustomFontLanguage customFontLanguage) {
        stopListening();

        log("startListening : " + editText);
        this.editText = editText;
        this.suggestionsLayout = suggestionsLayout;

        language = customFontLanguage;
        this.listener = listener;
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * editText and suggestionsLayout are set together by startListening, so a non-null editText is
     * taken to mean the layout is also set.
     */
    public void stopListening() {
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
            editText = null;
            suggestionsLayout.removeAllViews();
            suggestionsLayout = null;
            listener = null;
        }
    }

    /**
     * Hands the live unsavedWords map to the task rather than a copy; the task empties it after a
     * successful write.
     */
    public void saveCachedWords() {
        log("doSaveCurrentCachedWordsToSharedPrefs called : " + unsavedWords);
        if (unsavedWords == null || unsavedWords.isEmpty()) {
            return;
        }
        SaveCacheTask saveCacheTask = new SaveCacheTask(context, unsavedWords);
        saveCacheTask.executeOnDefault(new String[0]);
    }

    /**
     * Returns null when the word is not plain English, is already pending, or is answered from the
     * cache; only a network request returns its task.
     */
    public final TransliterateTask requestTransliteration(String word, CustomFontLanguage customFontLanguage) {
        if (!isEnglishWord(word)) {
            return null;
        }
        log("doTransliterateRequestForWord (" + word + ") : ");
        if (pendingRequests.containsKey(word)) {
            return null;
        }
        // Cache keys have the form LANGUAGE_word
        String cacheKey = customFontLanguage.name() + "_" + word;
        if (wordsCache.containsKey(cacheKey)) {
            // Cached value "a,b,c" yields translatedWord "a" and suggestions [a, b, c], matching
            // the order TransliterateTask stores.
            String[] translatedWords = wordsCache.get(cacheKey).split(",");
            ArrayList<String> suggestions = new ArrayList<>();
            String translatedWord = translatedWords[0];
            for (String suggestion : translatedWords) {
                suggestions.add(suggestion + "");
            }
            // The cache path replaces the word and notifies the listener synchronously on the
            // calling thread, before this method returns.
            applyTransliteration(this, word, translatedWord, suggestions);
            listener.onRequestSucceeded(word, translatedWord, suggestions);
            return null;
        }
        TransliterateTask task = new TransliterateTask(word);
        pendingRequests.put(word, task);
        task.executeOnDefault(new String[0]);
        return task;
    }

    /**
     * A null language keeps the one set earlier, so the watcher can pass the current field through
     * unchanged.
     */
    public void transliterateNewWords(CustomFontLanguage customFontLanguage) {
        if (customFontLanguage != null) {
            language = customFontLanguage;
        }
        if (editText == null) {
            log("doTransliterateRequestIfRequired : editText is null");
            return;
        }
        // Only text before the cursor is scanned, so words after the insertion point are left
        // alone.
        String keyStroke = editText.getText().toString().substring(0, editText.getSelectionStart());
        log("doTransliterateRequestIfRequired : " + keyStroke);
        // Only words already finished by a space or newline are transliterated
        if (!TextUtils.isEmpty(keyStroke) && (keyStroke.contains(" ") || keyStroke.contains("\n"))) {
            // For "hello wor" with the cursor at the end, the matcher finds "hello" and "wor";
            // "wor" is skipped below because the prefix ends with it and it is still being typed.
            java.util.regex.Matcher matcher = Pattern.compile("\\w+").matcher(keyStroke);
            while (matcher.find()) {
                String matchString = matcher.group();
                log("matchedWord : " + matchString);
                if (!keyStroke.endsWith(matchString) && !pendingRequests.containsKey(matchString)) {
                    requestTransliteration(matchString, customFontLanguage);
                }
            }
        }
    }

    /**
     * suggestionsLayout's tag holds the word currently shown in the text, so each click swaps that
     * word for the clicked one and updates the tag, allowing repeated switching between
     * candidates.
     */
    public void onSuggestionClicked(View view) {
        log("suggestionItemClicked : " + view.getTag() + " ,, " + suggestionsLayout.getTag());
        String clickedWord = view.getTag() + "";
        String lastTranslatedWord = suggestionsLayout.getTag() + "";
        String textAsString = editText.getText().toString();
        // The presence check ignores case, but the replace below matches case exactly and replaces
        // every occurrence in the whole text.
        if (textAsString.toLowerCase().contains(lastTranslatedWord.toLowerCase())) {
            String newTextAfterReplacingWords = textAsString.replace(lastTranslatedWord, clickedWord);
            editText.setText(newTextAfterReplacingWords);
            suggestionsLayout.setTag(clickedWord);
            try {
                // For tag "ab", click "cd" and text "ab x", the text becomes "cd x" and the cursor
                // goes to 0 + 2 + 1 = 3, just past the following space; an out-of-range position
                // is swallowed by the catch.
                editText.setSelection(newTextAfterReplacingWords.lastIndexOf(clickedWord) + clickedWord.length() + 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The view's tag carries the word so onSuggestionClicked can read it without looking inside
     * the TextView.
     */
    public final View createSuggestionView(String word) {
        View suggestionView = LayoutInflater.from(context).inflate(R.layout.iphone_partial_ll_tranliteration_suggestion, null, false);
        suggestionView.setTag(word);
        ((TextView) suggestionView.findViewById(R.id.textView)).setText(word);
        suggestionView.setOnClickListener(new SuggestionClickListener());
        return suggestionView;
    }

    /**
     * Shows at most three candidates and then the untransliterated word; an empty list leaves the
     * layout cleared with no tag change.
     */
    public final void showSuggestions(String word, ArrayList<String> suggestions) {
        suggestionsLayout.removeAllViews();
        if (suggestions == null) {
            return;
        }
        int suggestionsCount = suggestions.size();
        if (suggestionsCount != 0) {
            if (suggestionsCount > 3) {
                suggestionsCount = 3;
            }
            for (int index = 0; index < suggestionsCount; index++) {
                suggestionsLayout.addView(createSuggestionView(suggestions.get(index)));
            }
            // The original word is offered last so the user can undo
            suggestionsLayout.addView(createSuggestionView(word));
            // The first candidate is the word replaceWordInEditText put into the text, so the tag
            // matches what onSuggestionClicked must find.
            suggestionsLayout.setTag(suggestions.get(0));
        }
    }

    public final void replaceWordInEditText(String replacedWord, String newWord, ArrayList<String> suggestions) {
        String text = editText.getText().toString();
        int selectionStart = editText.getSelectionStart();
        // Only whole-word occurrences before the cursor are replaced.
        String before = text.substring(0, Math.max(0, Math.min(selectionStart, text.length())));
        // Lookarounds require the word not to touch other word characters, so "cat" matches in "a
        // cat." but not in "cats"; Pattern.quote keeps regex symbols in the word literal.
        Matcher matcher = Pattern.compile("(?<!\\w)" + Pattern.quote(replacedWord) + "(?!\\w)").matcher(before);
        if (matcher.find()) {
            // All whole-word matches before the cursor are replaced; quoteReplacement stops a "$"
            // or backslash in the new word from being read as a group reference, and the text
            // after the cursor is appended unchanged.
            String newText = matcher.replaceAll(Matcher.quoteReplacement(newWord)) + text.substring(before.length());
            editText.setText(newText);
            try {
                // For "hello world " with the cursor at 12, a 7-character replacement gives length
                // 14 and cursor 12 - 5 + 7 = 14; a 3-character one gives length 10, so the cursor
                // goes to the end at 10.
                if (newText.length() >= selectionStart) {
                    editText.setSelection((selectionStart - replacedWord.length()) + newWord.length());
                } else {
                    editText.setSelection(newText.length());
                }
            } catch (Exception e) {
            }
            // Suggestions appear only when a replacement happened, keyed to the English word so it
            // can be offered back.
            showSuggestions(replacedWord, suggestions);
        }
    }

    /**
     * Static, so it holds only the Context and map it is given and no reference to the
     * Transliterator.
     */
    public static class SaveCacheTask extends ExecutorAsyncTask<String, String, String> {

        public Context context;
        public HashMap<String, String> words;

        public SaveCacheTask(Context context, HashMap<String, String> words) {
            this.context = context;
            this.words = words;
        }

        @Override
        public void onCompleted(boolean hasCancelled) {
        }

        @Override
        public Executor getExecutor() {
            return ThreadPools.secondaryExecutor;
        }

        /**
         * Reads the stored JSON, adds or overwrites each unsaved key, and writes the merged object
         * back; on any exception the map is left as it was, so the words are written again on the
         * next save.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                JSONObject sharedPrefsObject;
                String cachedJson = CommonUtils.getStringPref(context, wordsCacheKey, null);
                if (TextUtils.isEmpty(cachedJson)) {
                    sharedPrefsObject = new JSONObject();
                } else {
                    sharedPrefsObject = new JSONObject(cachedJson);
                }
                for (String key : words.keySet()) {
                    sharedPrefsObject.put(key, words.get(key));
                }
                CommonUtils.putStringPref(context, wordsCacheKey, sharedPrefsObject.toString());
                words.clear();
                CommonUtils.logDebug("Saving SaveCurrentCachedWordsToSharedPrefsAsyncTaskV2 Finished");
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Inner class, so it reads language, context, wordsCache, unsavedWords and listener from the
     * outer Transliterator as they are when each step runs, not as they were when the task was
     * made.
     */
    public class TransliterateTask extends ExecutorAsyncTask<String, String, String> {

        public static final String CHARSET = "UTF-8";
        public static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

        /**
         * Set while the request runs and reset to null at the end of doInBackground;
         * CancelRunnable reads it from another thread.
         */
        public HttpURLConnection connection;
        public String word;
        public URL url;

        public TransliterateTask(String word) {
            this.connection = null;
            this.word = word;
        }

        @Override
        public void onCompleted(boolean hasCancelled) {
            if (isCancelled())
                return;
            if (this.connection == null) {
                cancel(true);
                new Thread(new CancelRunnable()).start();
            }
        }

        @Override
        public Executor getExecutor() {
            return ThreadPools.secondaryExecutor;
        }

        /**
         * Always returns a string: the raw reply on HTTP 200, or a small JSON object with error
         * and errorMessage for another status or any exception, so onPostExecute has one input
         * form to test.
         */
        @Override
        public String doInBackground(String... params) {
            String str;
            try {
                this.url = new URL(getRequestUrl(context));
                this.connection = (HttpURLConnection) this.url.openConnection();
                this.connection.setRequestProperty("Accept-Charset", "UTF-8");
                this.connection.setRequestProperty("Content-Type", CONTENT_TYPE);
                this.connection.setReadTimeout(30000);
                this.connection.setConnectTimeout(30000);
                this.connection.setRequestMethod("POST");
                this.connection.setDoInput(true);
                this.connection.setDoOutput(true);
                OutputStream outputStream = this.connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, CHARSET));
                // Every field value is URL-encoded in UTF-8; itc takes the language's input-tools
                // code and text the word being converted.
                final String requestBody = String.format("itc=%s&num=%s&cp=%s&cs=%s&ie=%s&oe=%s&app=%s&text=%s", new Object[]{
                        URLEncoder.encode(language.getLanguageGoogleInputToolsCode(), CHARSET),
                        URLEncoder.encode("3", CHARSET),
                        URLEncoder.encode("0", CHARSET),
                        URLEncoder.encode("0", CHARSET),
                        URLEncoder.encode("utf-8", CHARSET),
                        URLEncoder.encode("utf-8", CHARSET),
                        URLEncoder.encode("demopage", CHARSET),
                        URLEncoder.encode(word, CHARSET)});
                CommonUtils.logDebug("Transliterate Request : "+url+" ,, "+requestBody);
                bufferedWriter.write(requestBody);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                int responseCode = this.connection.getResponseCode();
                if (responseCode == 200) {
                    // Lines are joined without separators, which keeps a JSON reply intact because
                    // line breaks carry no meaning in it.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    str = "";
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            str = str + readLine;
                        } else {
                            break;
                        }
                    }
                } else {
                    str = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Error code : " + responseCode) + " }";
                }
            } catch (Exception e) {
                CommonUtils.logDebug("Error in ExecuteApiRequest (" + this.url + " - " + -1 + ") " + e.toString());
                str = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkErrors.getErrorMessage(e)) + " }";
            }
            this.connection = null;
            return str;
        }

        @Override
        public void onPostExecute(String jsonResponse) {
            CommonUtils.logDebug("onPostExecute "+jsonResponse);
            // Removing the word before the cancellation check lets a cancelled or failed word be
            // requested again later.
            pendingRequests.remove(word);
            if (isCancelled())
                return;
            String translatedWord = null;
            // Any reply containing the quoted key "error" goes down the failure path, with
            // errorMessage passed to the listener as the message when present.
            if (jsonResponse != null && jsonResponse.contains("\"error\"")) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    try {
                        if (jsonObject.has("errorMessage")) {
                            translatedWord = jsonObject.getString("errorMessage");
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onRequestFailed(word, translatedWord);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onRequestFailed(word, translatedWord);
                    }
                }
                if (listener != null) {
                    listener.onRequestFailed(word, translatedWord);
                }
                return;
            }
            ArrayList<String> suggestions = new ArrayList<>();
            try {
                // Response shape: [status, [[word, [candidates...], ...]]]
                JSONArray array = new JSONArray(jsonResponse);
                // For [status, [["namaste", ["a", "b", "c"]]]] this selects ["a", "b", "c"],
                // giving translatedWord "a" and suggestions a, b, c; a reply of another shape
                // leaves translatedWord null.
                JSONArray candidatesArray = array.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                translatedWord = candidatesArray.getString(0);
                for (int index = 0; index < candidatesArray.length(); index++) {
                    suggestions.add(candidatesArray.get(index) + "");
                }
            } catch (JSONException e) {
            }
            // The result is cached even when no listener is attached, joined with commas in the
            // form requestTransliteration splits, and queued in unsavedWords for the next
            // saveCachedWords.
            if (translatedWord != null) {
                String cacheKey = language.name() + "_" + word;
                wordsCache.put(cacheKey, TextUtils.join(",", suggestions));
                unsavedWords.put(cacheKey, TextUtils.join(",", suggestions));
            }
            if (listener == null) {
                return;
            }
            if (translatedWord != null) {
                applyTransliteration(Transliterator.this, word, translatedWord, suggestions);
                listener.onRequestSucceeded(word, translatedWord, suggestions);
                return;
            }
            // Reached when the reply parsed without an error key but no candidate could be read
            // from it.
            listener.onRequestFailed(word, "Error parsing value : " + word);
        }

        @Override
        public void onPreExecute() {
            if(listener != null) {
                listener.onRequestStarted(word);
            }
        }

        /**
         * Disconnects the task's connection, if one is still open, on its own thread; errors from
         * disconnect are ignored.
         */
        public class CancelRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = TransliterateTask.this.connection;
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                }
                CommonUtils.logDebug("============= Done cancel Getting Transliterate =============");
            }
        }
    }

    /**
     * Only afterTextChanged acts, so each edit, including the setText calls made by this class,
     * rescans the text before the cursor.
     */
    public class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            transliterateNewWords(language);
        }
    }

    public class SuggestionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onSuggestionClicked(view);
        }
    }

    /**
     * Callbacks for one word's lifecycle; onRequestStarted runs only for network requests, while
     * the cache path calls onRequestSucceeded directly.
     */
    public interface Listener {

        void onRequestStarted(String word);

        void onRequestSucceeded(String replacedWord, String replacingWord, ArrayList<String> suggestions);

        void onRequestFailed(String word, String errorMessage);
    }
}
