// Stand-in for SimpleCropView's callbacks (not served here): written from the app's calls.
package callback;

import android.graphics.Bitmap;

public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
