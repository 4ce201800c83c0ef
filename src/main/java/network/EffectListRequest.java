/*
 * Issues a Volley GET and hands the raw response body to the listener as a String; parsing the
 * JSON is left to the listener.
 */
package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** GETs a JSON list (effects, sounds, fonts, ...) from the content server as text. */
public class EffectListRequest extends StringRequest {
    public EffectListRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
