// Stand-in for SimpleCropView's callbacks (not served here): written from the app's calls.
package callback;

import android.net.Uri;

public interface SaveCallback {

    void onSuccess(Uri uri);

    void onError(Throwable e);
}
