/*
 * onViewCreated finds the crop view and loads the picture through the permission dispatcher, and
 * loadImage fills the view. cropImage then chains three steps: crop, save as PNG, and return the
 * result to CropActivity. Source and destination come from CropActivity's static imageUri and
 * fromFile fields, which are read each time an image is loaded or cropped. Every failure of a
 * load, crop or save ends in showError as a short toast.
 */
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
public class CropFragment extends Fragment {

    // the crop view
    public CropImageView cropView;

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iphone_fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropView = view.findViewById(R.id.cropImageView);
        // The dispatcher's WithPermissionCheck call stands in for calling loadImage directly, and
        // onRequestPermissionsResult forwards permission results back to it.
        CropFragmentPermissionsDispatcher.loadImageWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CropFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // the picture to crop, from CropActivity's "image_uri" extra (a path or a URI)
    public Uri getSourceUri() {
        String source = CropActivity.imageUri;
        return source.contains("://") ? Uri.parse(source) : Uri.fromFile(new File(source));
    }

    // loads the picture with a frame over most of it
    public void loadImage() {
        if (CropActivity.imageUri == null) {
            return;
        }
        // A frame scale of 0.8 makes the first crop frame cover 80% of the picture. Success needs
        // no action because the view already shows the picture.
        new LoadRequest(cropView, getSourceUri()).initialFrameScale(0.8f).useThumbnail(true).execute(new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
            }
        });
    }

    /**
     * Crops and saves: into CropActivity's "fromFile" file, whose caller waits for the result, or
     * into a new file in the cache folder that CropActivity hands to the editor.
     */
    public void cropImage() {
        // No bitmap means nothing has loaded yet, so Done does nothing.
        if (cropView.bitmap == null) {
            return;
        }
        new CropRequest(cropView, getSourceUri()).execute(new CropCallback() {
            @Override
            public void onSuccess(android.graphics.Bitmap cropped) {
                // Without fromFile, the current time in milliseconds gives each crop a new name in
                // the cache folder. mkdirs makes sure the parent folder exists before the save
                // writes into it.
                File out = CropActivity.fromFile != null ? new File(CropActivity.fromFile)
                        : new File(ThemePaths.getCachePath(), "crop_" + System.currentTimeMillis() + ".png");
                out.getParentFile().mkdirs();
                new SaveRequest(cropView, cropped).compressFormat(android.graphics.Bitmap.CompressFormat.PNG).execute(Uri.fromFile(out), new SaveCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Activity activity = getActivity();
                        // By the time the save callback runs, the fragment may no longer be
                        // attached; the result is then dropped.
                        if (activity == null) {
                            return;
                        }
                        // A caller that passed fromFile already knows the path and only needs
                        // RESULT_OK; otherwise the saved URI goes to CropActivity.
                        if (CropActivity.fromFile != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            ((CropActivity) activity).applyCroppedImage(uri);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
            }
        });
    }

    // asks before requesting the storage permission again
    public void showRationaleForStorage(final PermissionRequest request) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.crop_permission_rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request.proceed())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> request.cancel())
                .show();
    }

    /**
     * String.valueOf turns a null message into "null"; nothing is shown once the fragment has no
     * context.
     */
    public void showError(Throwable e) {
        if (getContext() != null) {
            Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
