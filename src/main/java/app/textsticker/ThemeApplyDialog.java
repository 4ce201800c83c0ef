/*
 * Shows a centred dialog previewing a theme image, with apply, optional edit and cancel buttons
 * that pass the tap to caller-set listeners, and counts apply and edit taps to decide when to show
 * a full-screen ad. The constructor reads the ad mode from the default shared preferences,
 * schedules the matching ad loads, inflates the footer layout and starts Glide loads of the
 * preview into the image views. Callers set the listeners and title before show, because show
 * writes the title into the view and each button calls its listener without a null check. When
 * both ad sources are configured, rotateAds keeps an alternation flag in the same preferences.
 */
package app.textsticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;

import java.io.File;

import storage.AppPrefs;

public class ThemeApplyDialog {

    public Activity activity;
    public ApplyListener applyListener;
    public EditListener editListener;
    public CancelListener cancelListener;
    public View footerView, layoutView;
    public ImageView bgImage;
    public ImageView gifBgImage;
    public IPhoneCustomTextViewMainTitle themeNameView;
    public IPhoneCustomTextViewMainTitle titleNameView;
    public RelativeLayout applyButton, editButton, cancelButton;
    public String themePath, gifPath, title;
    public boolean useDrawable, isGif;
    public int placeholderRes;
    public Drawable previewDrawable;
    /**
     * This field is static, so setAlreadyApplied on any instance changes the value every
     * ThemeApplyDialog sees.
     */
    public static boolean alreadyApplied;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public AdManager adManager;
    public AppPrefs adsPrefs;

    public ThemeApplyDialog(Activity activity, String themePath, String gifPath, boolean useDrawable, boolean isGif, int placeholderRes, Drawable previewDrawable) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = prefs.edit();
        adManager = new AdManager(activity);
        adsPrefs = new AppPrefs(activity);
        // Runs after prefs and adManager are assigned, since it reads the first and calls the
        // second; the default "none" or any unrecognised value schedules nothing.
        setupAds();
        footerView = View.inflate(activity.getApplicationContext(), R.layout.iphone_theme_apply_footer, null);
        bgImage = (ImageView) footerView.findViewById(R.id.ivThemeBg);
        gifBgImage = (ImageView) footerView.findViewById(R.id.ivThemeGIFBg);
        themeNameView = (IPhoneCustomTextViewMainTitle) footerView.findViewById(R.id.theme_name);
        titleNameView = (IPhoneCustomTextViewMainTitle) footerView.findViewById(R.id.title_name);
        applyButton = (RelativeLayout) footerView.findViewById(R.id.iv_apply);
        editButton = (RelativeLayout) footerView.findViewById(R.id.iv_edit);
        cancelButton = (RelativeLayout) footerView.findViewById(R.id.iv_cancel);
        this.themePath = themePath;
        this.gifPath = gifPath;
        this.useDrawable = useDrawable;
        this.isGif = isGif;
        this.placeholderRes = placeholderRes;
        this.previewDrawable = previewDrawable;
        // A null themePath skips all image loading and leaves both image views as the layout
        // defines them.
        if (themePath != null) {
            // With useDrawable set, control falls through to the previewDrawable load after this
            // block; every other path returns inside it.
            if (!useDrawable) {
                try {
                    if (!isGif) {
                        // The path value "apk" makes the preview come from previewDrawable instead
                        // of a file.
                        if (themePath == null || !themePath.equals("apk")) {
                            // Disk and memory caches are both bypassed, so each load reads the
                            // file again and a file rewritten at the same path is not shown stale.
                            Glide.with(activity).load(Uri.fromFile(new File(this.themePath))).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
                        } else {
                            Glide.with(activity).load(previewDrawable).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
                        }
                    } else {
                        // Returning false from both callbacks leaves Glide to put the image or the
                        // error into the target itself.
                        Glide.with(activity).load(Uri.fromFile(new File(this.themePath))).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        }).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
                        // For a GIF theme, gifPath fills the second image view, and themePath
                        // supplies the static preview beneath it.
                        Glide.with(activity).load(Uri.fromFile(new File(this.gifPath))).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        }).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.gifBgImage);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            Glide.with(activity).load(previewDrawable).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
        }
    }

    public final void setupAds() {
        // Three values are recognised: "admob", "adx" and "ad-adx", and the last one schedules
        // both sources.
        if (prefs.getString("ThemeClickFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("ThemeClickFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("ThemeClickFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    public void setAlreadyApplied(boolean applied) {
        alreadyApplied = applied;
    }

    public void setApplyListener(ApplyListener listener) {
        this.applyListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    public void setTitle(String themeTitle) {
        this.title = themeTitle;
    }

    /**
     * removeApply hides the apply button and addEdit shows the edit button; the cancel button is
     * always wired.
     */
    public void show(boolean removeApply, boolean addEdit) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(footerView);
            themeNameView.setText(this.title);
            titleNameView.setText("Powered by " + activity.getResources().getString(R.string.app_name1));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog takes 70 % of screen height and 83 % of screen width, truncated; a 1080 x
            // 2340 px display gives 896 x 1638 px.
            lp.height = (int) (displayMetrics.heightPixels * 0.7d);
            lp.width = (int) (displayMetrics.widthPixels * 0.83d);
            // 17 equals Gravity.CENTER, so the dialog is centred on screen.
            lp.gravity = 17;
            window.setAttributes(lp);
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent));
            dialog.show();
            // Outside touches do not close this dialog, so it ends only through a button or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);
            if (removeApply) {
                this.applyButton.setVisibility(View.GONE);
            } else {
                this.applyButton.setVisibility(View.VISIBLE);
                this.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before the dialog is dismissed and before the ad
                        // check, so its work starts ahead of any ad.
                        ThemeApplyDialog.this.applyListener.onApply(ThemeApplyDialog.this);
                        dialog.dismiss();
                        maybeShowAd();
                    }
                });
            }
            if (addEdit) {
                this.editButton.setVisibility(View.VISIBLE);
                this.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThemeApplyDialog.this.editListener.onEdit(ThemeApplyDialog.this);
                        dialog.dismiss();
                        maybeShowAd();
                    }
                });
            } else {
                this.editButton.setVisibility(View.GONE);
            }
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel taps neither show an ad nor add to the click count.
                    ThemeApplyDialog.this.cancelListener.onCancel(ThemeApplyDialog.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // If building or showing the dialog throws, the theme is applied directly, as though
            // apply had been tapped.
            this.applyListener.onApply(this);
        }
    }

    // Shows a full-screen ad once every getClickCount() clicks
    public final void maybeShowAd() {
        // The check uses the total from before this tap is counted: with getClickCount() of 3 and
        // totals of 0, 1, 2, 3 on successive taps, ads show at 0 and 3. A click count of zero
        // throws ArithmeticException.
        if (this.adsPrefs.getTotalClickCount() % this.adsPrefs.getClickCount() == 0) {
            rotateAds();
        }
        this.adsPrefs.incrementTotalClickCount();
    }

    public final void rotateAds() {
        if (prefs.getString("ThemeClickFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("ThemeClickFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("ThemeClickFull", "none").equals("ad-adx")) {
            // Alternate between the two ad sources on each show
            if (prefs.getBoolean("ThemeClickFullAds", true)) {
                editor.putBoolean("ThemeClickFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                editor.putBoolean("ThemeClickFullAds", true);
                adManager.postAdxFullShow();
            }
            // The flipped flag is saved, so the alternation carries on across dialog instances.
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Receives this dialog instance, so a listener can read its fields such as themePath or title.
     */
    public interface ApplyListener {
        void onApply(ThemeApplyDialog dialog);
    }

    public interface CancelListener {
        void onCancel(ThemeApplyDialog dialog);
    }

    public interface EditListener {
        void onEdit(ThemeApplyDialog dialog);
    }
}
