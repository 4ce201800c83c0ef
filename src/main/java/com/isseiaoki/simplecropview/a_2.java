package com.isseiaoki.simplecropview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.io.File;

import callback.CropCallback;
import callback.LoadCallback;
import callback.SaveCallback;
import permissions.dispatcher.PermissionRequest;
import storage.ThemePaths;

// The crop screen's fragment: shows the picture CropActivity was given in the crop view, and on
// Done crops it, saves it and hands the file back.
public class a_2 extends Fragment {

    // the crop view
    public CropImageView a;

    public static a_2 e0() {
        return new a_2();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iphone_fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a = view.findViewById(R.id.cropImageView);
        b_2.e(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        b_2.d(this, requestCode, grantResults);
    }

    // the picture to crop, from CropActivity's "image_uri" extra (a path or a URI)
    public Uri g0() {
        String source = CropActivity.e;
        return source.contains("://") ? Uri.parse(source) : Uri.fromFile(new File(source));
    }

    // loads the picture with a frame over most of it
    public void f0() {
        if (CropActivity.e == null) {
            return;
        }
        new d_2(a, g0()).d(0.8f).e(true).a(new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                h0(e);
            }
        });
    }

    /**
     * Crops and saves: into CropActivity's "fromFile" file, whose caller waits for the result, or
     * into a new file in the cache folder that CropActivity hands to the editor.
     */
    public void Z() {
        if (a.bitmap == null) {
            return;
        }
        new c_2(a, g0()).b(new CropCallback() {
            @Override
            public void onSuccess(android.graphics.Bitmap cropped) {
                File out = CropActivity.f != null ? new File(CropActivity.f)
                        : new File(ThemePaths.getCachePath(), "crop_" + System.currentTimeMillis() + ".png");
                out.getParentFile().mkdirs();
                new f_2(a, cropped).b(android.graphics.Bitmap.CompressFormat.PNG).d(Uri.fromFile(out), new SaveCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (CropActivity.f != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            ((CropActivity) activity).q(uri);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        h0(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                h0(e);
            }
        });
    }

    // asks before requesting the storage permission again
    public void j0(final PermissionRequest request) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.crop_permission_rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request.proceed())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> request.cancel())
                .show();
    }

    public void h0(Throwable e) {
        if (getContext() != null) {
            Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
