/*
 * Holds one lazily created shared instance and builds backgrounds; createBackground ignores its
 * context and resId and returns a new solid white ColorDrawable on each call.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class BackgroundProvider {
    
    public String[] cachedNames = null;
    
    /**
     * Initialized on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final BackgroundProvider instance = new BackgroundProvider();
    }
    
    public static BackgroundProvider getInstance() {
        return SingletonHolder.instance;
    }
    
    public Drawable createBackground(Context context, int resId) {
        return new ColorDrawable(Color.parseColor("#ffffff"));
    }
}
