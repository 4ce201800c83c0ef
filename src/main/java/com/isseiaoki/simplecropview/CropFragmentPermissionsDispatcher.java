/*
 * Decides whether CropFragment may load or crop at once or must first ask for a storage
 * permission, with PermissionsDispatcher's PermissionUtils doing the checks.
 * loadImageWithPermissionCheck is the entry point. If read permission is held, it loads. If a
 * rationale is due, it hands a LoadImagePermissionRequest to the fragment, whose proceed() asks
 * later. Otherwise it asks straight away with REQUEST_LOAD_IMAGE. The fragment must forward its
 * permission result to onRequestPermissionsResult, which maps the request code back to the action,
 * so the codes and permission arrays used for checking, asking and routing must stay in step.
 */
package com.isseiaoki.simplecropview;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Storage permission handling for the crop fragment
public final class CropFragmentPermissionsDispatcher {

    // request code for reading storage
    public static final int REQUEST_LOAD_IMAGE = 0;

    // request code for writing storage
    public static final int REQUEST_CROP_IMAGE = 1;

    /**
     * The same array serves both the check and the request, so both always name the same
     * permission.
     */
    public static final String[] PERMISSION_LOAD_IMAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_CROP_IMAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the shared array itself, so a caller that writes into it changes what every later
     * check and request uses.
     */
    public static String[] loadImagePermissions() {
        return PERMISSION_LOAD_IMAGE;
    }

    public static String[] cropImagePermissions() {
        return PERMISSION_CROP_IMAGE;
    }

    /**
     * Goes straight to the fragment's crop with no permission check of its own.
     */
    public static void cropImage(CropFragment fragment) {

        fragment.cropImage();

    }

    /**
     * Routes a permission result by request code. REQUEST_LOAD_IMAGE goes to loadImage and REQUEST_CROP_IMAGE to cropImage. Other codes
     * are ignored.
     */
    public static void onRequestPermissionsResult(CropFragment fragment, int requestCode, int[] grantResults) {

        // The codes here must be the ones handed to requestPermissions, or the answer reaches
        // neither action.
        switch (requestCode) {

            case REQUEST_LOAD_IMAGE:
                fragment.loadImage();
                break;

            case REQUEST_CROP_IMAGE:
                fragment.cropImage();
                break;

        }

    }

    /**
     * Calls loadImage at once when read permission is already held. Otherwise it either shows a rationale
     * through showRationaleForStorage or requests the permission directly with REQUEST_LOAD_IMAGE.
     */
    public static void loadImageWithPermissionCheck(CropFragment fragment) {

        // The activity is the context for hasSelfPermissions.
        final FragmentActivity activity = fragment.getActivity();
        final String[] permissions = PERMISSION_LOAD_IMAGE;

        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {

            fragment.loadImage();

        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, permissions)) {

            // The request object is the fragment's way back: calling proceed() on it asks for the
            // permission.
            fragment.showRationaleForStorage(new LoadImagePermissionRequest(fragment));

        } else {

            // The answer comes back through the fragment's onRequestPermissionsResult with code 0.
            fragment.requestPermissions(permissions, REQUEST_LOAD_IMAGE);

        }

    }

    /**
     * Given to showRationaleForStorage so the fragment can ask only after the user has seen the
     * explanation.
     */
    public static final class LoadImagePermissionRequest implements PermissionRequest {

        /**
         * Weak so a pending rationale does not keep a destroyed fragment alive. Once it is
         * cleared, nothing is requested.
         */
        public final WeakReference<CropFragment> weakTarget;

        public LoadImagePermissionRequest(CropFragment fragment) {
            weakTarget = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CropFragment fragment = weakTarget.get();
            if (fragment == null) return;
            // Uses loadImagePermissions(), the same array the check used, so the rationale path
            // asks for exactly what was found missing.
            fragment.requestPermissions(loadImagePermissions(), REQUEST_LOAD_IMAGE);
        }

        @Override
        public void cancel() {
        }

    }

    /**
     * Same as LoadImagePermissionRequest, but asks for write permission with REQUEST_CROP_IMAGE.
     */
    public static final class CropImagePermissionRequest implements PermissionRequest {

        /**
         * Held weakly for the same reason as in LoadImagePermissionRequest: a cleared fragment
         * makes proceed() do nothing.
         */
        public final WeakReference<CropFragment> weakTarget;

        public CropImagePermissionRequest(CropFragment fragment) {
            this.weakTarget = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CropFragment fragment = weakTarget.get();
            if (fragment == null) return;
            fragment.requestPermissions(cropImagePermissions(), REQUEST_CROP_IMAGE);
        }

        @Override
        public void cancel() {
        }

    }

}
