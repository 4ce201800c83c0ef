// Stand-in for SimpleCropView's callbacks (not served here): written from the app's calls.
package callback;

public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
