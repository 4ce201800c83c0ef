/*
 * Lets the user choose the keyboard background. A gallery button asks for storage permission and
 * opens a single-image picker, and two more buttons launch background catalog activities. Their
 * results come back through onActivityResult, which stores a path and an image flag in the
 * ThemeManager singleton. Non-GIF pictures go through a crop step first. The shared tail then
 * shows the image controls, refreshes the preview and re-themes the host. The use and remove
 * buttons switch between image and solid backgrounds, and the visibility of the static selectorUse
 * view serves as the on/off state.
 */
package app.diy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneGifBackgroundsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSimpleBackgroundsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;
import com.isseiaoki.simplecropview.CropActivity;

import java.io.File;
import java.util.List;

import app.picker.ImagePicker;
import app.picker.model.PickedImage;

/**
 * Lint's fragment-constructor check is silenced because of the two-argument constructor. Values
 * passed there are lost when the framework recreates the fragment through the no-argument one, so
 * onAttach rebuilds context, prefs and host.
 */
@SuppressLint("ValidFragment")
public class BackgroundImageFragment extends Fragment {
    /**
     * Parent screen whose applyTheme() runs after each background change. It stays null until the
     * constructor or onAttach supplies it.
     */
    public CustomKeyboardFragment host;
    public View rootView;
    public Context context;
    public ImageView galleryButton, removeButton,simpleBgButton,gifBgButton;
    /**
     * Static, so it holds the selector from the most recently created view of any instance. Its
     * visibility doubles as the flag for whether an image background is in use.
     */
    public static View selectorUse;
    public ImageView useButton;
    /**
     * Default shared preferences. The "simple_gif_bg" key is read when a result arrives and reset
     * to an empty string after use.
     */
    public SharedPreferences prefs;
    /**
     * Used when the host builds this fragment directly; prefs are resolved from the given context
     * right away.
     */
    public BackgroundImageFragment(CustomKeyboardFragment host, Context context) {
        this.context = context;
        this.host = host;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Used by the fragment manager when it recreates the fragment.
     */
    public BackgroundImageFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills only the fields that the two-argument constructor did not set, so a directly built
        // fragment keeps its own context and host.
        if (this.context == null) {
            this.context = context;
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // The host is taken from the parent only when the parent is a CustomKeyboardFragment;
        // otherwise it remains null.
        if (this.host == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.host = (CustomKeyboardFragment) getParentFragment();
        }
    }

    /**
     * Static entry point that the permission callback uses to open the picker on the given
     * instance.
     */
    public static void startPicker(BackgroundImageFragment context) {
        context.openImagePicker();
    }

    @SuppressLint("WrongConstant")
    public void requestStoragePermission() {
        // Asks only for READ_EXTERNAL_STORAGE, with request code 0. A grant opens the picker and a
        // denial is ignored without feedback.
        PermissionHelper.requestPermissions(0, getContext(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startPicker(BackgroundImageFragment.this);
                    }

                    @Override
                    public void onDenied(boolean openedAppSettings) {
                    }
                },
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Resolves the color resource against the fragment's current context, so the fragment must be
     * attached.
     */
    public final int resolveColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * Reloads the background image into ThemeManager before the host redraws, so the host picks up
     * the new image.
     */
    public void saveAndRefresh() {
        ThemeManager.getInstance().loadBackgroundImage();
        host.applyTheme();
    }
    /**
     * If ThemeManager returns no drawable, the previous preview stays in place.
     */
    public final void updatePreview() {
        Drawable dr = ThemeManager.getInstance().loadBackgroundDrawable();
        if (dr != null)
            useButton.setImageDrawable(dr);
    }
    /**
     * Switches the theme background to solid and re-themes the host; the caller is left to clear
     * the image flag.
     */
    public void applySolidBackground() {
        ThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();
        host.applyTheme();
    }
    /**
     * Confirmation dialog: OK runs selectAction and Cancel only dismisses.
     */
    public final void showMessageDialog(String msg, MaterialDialog.SingleButtonCallback selectAction) {
        new MaterialDialog.Builder(getActivity())
                .content(msg)
                .negativeText(R.string.generic_cancel)
                .positiveText(R.string.generic_ok)
                .onPositive(selectAction)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                          dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Opens a gallery-only, single-selection picker in folder mode, with the camera off. Its
     * result returns under request code 100.
     */
    public final void openImagePicker() {
        ImagePicker.fromFragment(this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(false)
                .setMaxSize(10)
                .showCamera(false)
                .setShowNumberIndicator(true)
                .setRequestCode(100)
                .setKeepScreenOn(true)
                .setAlwaysShowDoneButton(true).start();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the crop step launched from case 100. Only the image flag is set
                // before the shared refresh below.
                case 92:
                    ThemeManager.getInstance().setHasImage(true);
                    break;
                case 100:
                    // Expects the list under "ImagePickerImages" to hold at least one entry; only
                    // the first is used.
                    List<PickedImage> selectedMedia = data.getParcelableArrayListExtra("ImagePickerImages");
                    final PickedImage image = selectedMedia.get(0);

                    // The check is case-sensitive, so "photo.GIF" also takes this crop branch.
                    if (!image.getPath().endsWith(".gif")) {
                        // The background path is first set from "simple_gif_bg". The file
                        // ThemeManager then reports is passed to the crop activity along with the
                        // picked image.
                        ThemeManager.getInstance().setBackgroundPath(prefs.getString("simple_gif_bg",""));

                        File bgFile = ThemeManager.getInstance().getBackgroundFile();
                        if (bgFile != null) {
                            Intent intent = new Intent(context, CropActivity.class);
                            intent.putExtra("image_uri", image.getPath());
                            intent.putExtra("fromFile", bgFile.getAbsolutePath());
                            startActivityForResult(intent, 92);
                        }
                        // Skips the shared refresh, which runs when the crop result arrives as
                        // case 92. With no background file, nothing is launched and nothing
                        // changes.
                        return;
                    }
                    // A GIF skips cropping and is used from its picked path, and the stored
                    // preference is reset.
                    ThemeManager.getInstance().setHasImage(true);
                    ThemeManager.getInstance().setBackgroundPath(image.getPath());
                    prefs.edit().putString("simple_gif_bg","").commit();
                    break;
                // Result of either catalog activity, both started with code 101. The path is read
                // from "simple_gif_bg", and the key is reset so that a later result does not read
                // the same value.
                case 101:
                    ThemeManager.getInstance().setHasImage(true);
                    ThemeManager.getInstance().setBackgroundPath(prefs.getString("simple_gif_bg",""));
                    prefs.edit().putString("simple_gif_bg","").commit();
                    break;
                // Unknown codes return before the shared refresh.
                default:
                    return;
            }
            // Shared tail for case 92, GIF picks in case 100, and case 101: show the image
            // controls, refresh the preview, then reload and re-theme.
            selectorUse.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            updatePreview();
            saveAndRefresh();
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_simple_bg_image_fragment, container, false);
        galleryButton = rootView.findViewById(R.id.image_gallery);
        selectorUse = rootView.findViewById(R.id.selector_use);
        removeButton = rootView.findViewById(R.id.image_remove);
        useButton = rootView.findViewById(R.id.image_use);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
        // Initial state comes from ThemeManager. With no background file, only the remove button
        // shows. With one, the use button shows its preview and the selector follows
        // hasBackgroundImage().
        if (!ThemeManager.getInstance().hasBackgroundFile()) {
            selectorUse.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        }else{
            useButton.setVisibility(View.VISIBLE);
            updatePreview();
            if (!ThemeManager.getInstance().hasBackgroundImage()) {
                selectorUse.setVisibility(View.GONE);
            }else {
                selectorUse.setVisibility(View.VISIBLE);
            }

        }
        /* background actions */
        useButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Acts only when the image is not already selected; the host is re-themed inside
                // saveAndRefresh and again here.
                if (selectorUse.getVisibility() != View.VISIBLE) {
                    selectorUse.setVisibility(View.VISIBLE);
                    ThemeManager.getInstance().setHasImage(true);
                    saveAndRefresh();
                    host.applyTheme();
                }
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Acts only when the image is selected: it clears the image flag and falls back to
                // a solid background.
                if (selectorUse.getVisibility() == View.VISIBLE) {
                    selectorUse.setVisibility(View.GONE);
                    ThemeManager.getInstance().setHasImage(false);
                    applySolidBackground();
                    host.applyTheme();
                }
            }
        });

      //  BackGrounds

        gifBgButton = rootView.findViewById(R.id.image_gif_bg);
        // Both catalog buttons use request code 101, so onActivityResult treats their results
        // identically.
        gifBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IPhoneGifBackgroundsActivity.class);
                startActivityForResult(intent, 101);
            } });

        simpleBgButton = rootView.findViewById(R.id.image_simple_bg);
        simpleBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IPhoneSimpleBackgroundsActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only code 0x02 and reads grantResults[0], so that array must not be empty; any
        // other code is passed to the superclass.
        switch (requestCode) {
            case 0x02:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.personalize_snack_permission_denied),
                            Toast.LENGTH_SHORT).show();

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

}
