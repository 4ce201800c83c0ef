package com.isseiaoki.simplecropview;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

// Storage permission handling for the crop fragment
public final class b_2 {

    // request code for reading storage
    public static final int a = 0;

    // request code for writing storage
    public static final int c = 1;

    public static final String[] b = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] d = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] a() {
        return b;
    }

    public static String[] b() {
        return d;
    }

    public static void c(a_2 fragment) {

        fragment.Z();

    }

    /**
     * Routes a permission result by request code. Code a goes to f0 and code c to Z. Other codes
     * are ignored.
     */
    public static void d(a_2 fragment, int requestCode, int[] grantResults) {

        switch (requestCode) {

            case a:
                fragment.f0();
                break;

            case c:
                fragment.Z();
                break;

        }

    }

    /**
     * Calls f0 at once when read permission is already held. Otherwise it either shows a rationale
     * through j0 or requests the permission directly with code a.
     */
    public static void e(a_2 fragment) {

        final FragmentActivity activity = fragment.getActivity();
        final String[] permissions = b;

        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {

            fragment.f0();

        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, permissions)) {

            fragment.j0(new c_2(fragment));

        } else {

            fragment.requestPermissions(permissions, a);

        }

    }

    public static final class c_2 implements PermissionRequest {

        /**
         * Weak so a pending rationale does not keep a destroyed fragment alive. Once it is
         * cleared, nothing is requested.
         */
        public final WeakReference<a_2> a;

        public c_2(a_2 fragment) {
            a = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            a_2 fragment = a.get();
            if (fragment == null) return;
            fragment.requestPermissions(b_2.a(), b_2.a);
        }

        @Override
        public void cancel() {
        }

    }

    /**
     * Same as c_2, but asks for write permission with code c.
     */
    public static final class b_3 implements PermissionRequest {

        public final WeakReference<a_2> a;

        public b_3(a_2 fragment) {
            this.a = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            a_2 fragment = a.get();
            if (fragment == null) return;
            fragment.requestPermissions(b_2.b(), b_2.c);
        }

        @Override
        public void cancel() {
        }

    }

}
