/*
 * A single method, so callers can pass a lambda.
 */
package storage;

/** Told whether a rewarded ad could be loaded and shown (true) or not (false). */
public interface AdCallback {
    void onAdResult(boolean loaded);
}
