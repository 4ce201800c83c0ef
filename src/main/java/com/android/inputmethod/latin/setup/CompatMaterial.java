/*
 * Small static helpers that apply window transitions, status bar colour, view elevation and an
 * intent flag by calling the platform APIs directly.
 */
package com.android.inputmethod.latin.setup;

import android.content.Intent;
import android.transition.Explode;
import android.view.View;
import android.view.Window;

public class CompatMaterial {

    public static void disableExitTransition( Window window ) {
        window.setExitTransition( null );
    }

    public static void setEnterTransitionExplode( Window window ) {
        window.setEnterTransition( new Explode() );
    }

    public static void setIntentNewTaskFlag( Intent intent ) {
        // setFlags replaces every flag already on the intent rather than adding to them.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }

    public static void setStatusBarColor( Window window, int color ) {
        window.setStatusBarColor( color );
    }

    /**
     * The elevation argument is a dimension resource id, not a pixel value.
     */
    public static void setElevation( android.view.View view, int elevation ) {
        // getDimension resolves the resource to pixels for the current display density.
        float maxElevation = view.getContext().getResources().getDimension( elevation );

        view.setElevation( maxElevation );
    }

}
