/*
 * Builds and launches the image picker screen from either an activity or a fragment. fromActivity
 * or fromFragment returns a builder whose BaseBuilder constructor fills a new PickerConfig with
 * defaults and localized strings. Each chained setter then writes into that same config and
 * returns the builder. start turns the config into an Intent for ImagePickerActivity, or
 * CameraActivty in camera-only mode, carrying it as the "ImagePickerConfig" extra. It then
 * launches that Intent for a result from whichever activity or fragment created the builder.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.nguyenhoanglam.imagepicker.ui.camera.CameraActivty;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import java.util.ArrayList;

import app.picker.model.ImageFile;
import app.picker.model.PickedImage;
import app.picker.model.PickerConfig;

public class ImagePicker {
    public PickerConfig config;

    /**
     * Keeps the builder's config object itself, so later setter calls on that builder are seen
     * here too.
     */
    public ImagePicker(Builder builder) {
        config = builder.config;
    }

    public static Builder fromActivity(Activity activity) {
        return new ActivityBuilder(activity);
    }

    public static Builder fromFragment(Fragment fragment) {
        return new FragmentBuilder(fragment);
    }

    /**
     * Adds chainable setters over the config created by BaseBuilder; subclasses supply buildIntent
     * and start for their launch target.
     */
    public static abstract class Builder extends BaseBuilder {

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * The fragment must already be attached, since its context is where the default strings
         * are loaded from.
         */
        public Builder(Fragment fragment) {
            super(fragment.getContext());
        }

        /**
         * Implemented the same way by both builders apart from the Context given to the Intent.
         */
        public abstract Intent buildIntent();

        public abstract void start();
        public Builder showCamera(boolean enable) {
            config.setShowCamera(enable);
            return this;
        }

        public Builder returnAfterCapture(boolean enable) {
            config.setReturnAfterCapture(enable);
            return this;
        }

        public Builder setFolderTitle(String name) {
            config.setFolderTitle(name);
            return this;
        }

        public Builder setMultipleMode(boolean isIncludeVideo) {
            config.setMultipleMode(isIncludeVideo);
            return this;
        }
        public Builder setDoneTitle(String doneTitle) {
            config.setDoneTitle(doneTitle);
            return this;
        }

        public Builder setFolderMode(boolean isFolderMode) {
            config.setFolderMode(isFolderMode);
            return this;
        }

        public Builder setImageTitle(String name) {
            config.setImageTitle(name);
            return this;
        }

        public Builder setLimitMessage(String message) {
            config.setLimitMessage(message);
            return this;
        }

        public Builder setAllowMultiple(boolean allowMultiple) {
            config.setAllowMultiple(allowMultiple);
            return this;
        }

        public Builder setFolderDirectory(String directoryName) {
            config.setImageDirectory(directoryName);
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            config.setMaxSize(maxSize);
            return this;
        }

        public Builder setShowNumberIndicator(boolean showNumberIndicator) {
            config.setShowNumberIndicator(showNumberIndicator);
            return this;
        }

        public Builder setCameraDirectory(String cameraDirectory) {
            config.setCameraDirectory(cameraDirectory);
            return this;
        }

        public Builder setLimit(int limit) {
            config.setLimit(limit);
            return this;
        }

        /**
         * Replaces the ImageFile.DEFAULT set by BaseBuilder with one built from the given string
         * and false.
         */
        public Builder addImage(String image) {
            config.setImageFile(new ImageFile(image, false));
            return this;
        }

        /**
         * Replaces the empty list that BaseBuilder set.
         */
        public Builder setSelectedImages(ArrayList<PickedImage> images) {
            config.setSelectedImages(images);
            return this;
        }

        public Builder setShowTimer(boolean showTimer) {
            config.setShowTimer(showTimer);
            return this;
        }

        public Builder setImageDirectory(String directoryName) {
            config.setImageDirectory(directoryName);
            return this;
        }

        public Builder setStatusBarTitle(String statusBarTitle) {
            config.setStatusBarTitle(statusBarTitle);
            return this;
        }

        public Builder setLimitHint(String message) {
            config.setLimitHint(message);
            return this;
        }

        public Builder setEmptyMessage(String message) {
            config.setEmptyMessage(message);
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            config.setCameraOnly(cameraOnly);
            return this;
        }

        /**
         * Zero is treated as unset: start then launches with request code 100.
         */
        public Builder setRequestCode(int requestCode) {
            config.setRequestCode(requestCode);
            return this;
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            config.setKeepScreenOn(keepScreenOn);
            return this;
        }

        public Builder setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
            config.setAlwaysShowDoneButton(alwaysShowDoneButton);
            return this;
        }
    }

    /**
     * Holds the activity that both builds the Intent and receives the result.
     */
    public static class ActivityBuilder extends Builder {

        public Activity activity;

        public ActivityBuilder(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Camera-only mode targets CameraActivty and adds FLAG_ACTIVITY_NO_ANIMATION; otherwise
         * ImagePickerActivity is used. Both receive the whole config under the "ImagePickerConfig"
         * key.
         */
        @Override
        public Intent buildIntent() {
            Intent intent;
            if (!config.isCameraOnly()) {
                intent = new Intent(activity, ImagePickerActivity.class);
                intent.putExtra("ImagePickerConfig", config);
            } else {
                intent = new Intent(activity, CameraActivty.class);
                intent.putExtra("ImagePickerConfig", config);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            return intent;
        }

        @Override
        public void start() {
            Intent intent = buildIntent();

            // Example: setRequestCode(7) gives 7, while a request code of 0 falls back to 100; the
            // same code comes back in the caller's onActivityResult.
            int requestCode = (config.getRequestCode() == 0) ? 100 : config.getRequestCode();

            // Together with the no-animation flag on the Intent, overridePendingTransition(0, 0)
            // suppresses the transition animation when the camera opens.
            if (config.isCameraOnly()) {
                activity.overridePendingTransition(0, 0);
            }

            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class FragmentBuilder extends Builder {

        public Fragment fragment;

        public FragmentBuilder(Fragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        public Intent buildIntent() {
            Intent intent;
            if (!config.isCameraOnly()) {
                // getActivity() supplies the Context, so the fragment must still be attached when
                // buildIntent runs.
                intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
                intent.putExtra("ImagePickerConfig", config);
            } else {
                intent = new Intent(fragment.getActivity(), CameraActivty.class);
                intent.putExtra("ImagePickerConfig", config);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            return intent;
        }

        @Override
        public void start() {

            Intent intent = buildIntent();

            int requestCode = (config.getRequestCode() == 0) ? 100 : config.getRequestCode();

            if (config.isCameraOnly()) {
                fragment.getActivity().overridePendingTransition(0, 0);
            }

            // Launching through the fragment routes the result to the fragment's onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static abstract class BaseBuilder {
        public PickerConfig config;

        /**
         * Defaults: single selection and no multiple mode, folder mode on, number indicator and
         * timer on, no size cap (Integer.MAX_VALUE), no return after capture, an empty selection
         * list and ImageFile.DEFAULT. Titles and the limit message come from string resources.
         * Setters called later override any of these.
         */
        public BaseBuilder(Context context) {
            config = new PickerConfig();

            Resources resources = context.getResources();

            config.setMultipleMode(false);
            config.setShowNumberIndicator(true);
            config.setFolderMode(true);
            config.setShowTimer(true);

            config.setMaxSize(Integer.MAX_VALUE);
            config.setDoneTitle(resources.getString(R.string.imagepicker_action_done));
            config.setFolderTitle(resources.getString(R.string.imagepicker_title_folder));
            config.setImageTitle(resources.getString(R.string.imagepicker_title_image));
            config.setLimitMessage(resources.getString(R.string.imagepicker_msg_limit_images));
            config.setImageFile(ImageFile.DEFAULT);

            config.setReturnAfterCapture(false);
            config.setAllowMultiple(false);
            config.setSelectedImages(new ArrayList<>());
        }
    }
}
