/*
 * Shows a centred dialog previewing a theme and asking whether to delete or uninstall it, then
 * passes the choice to caller-set listeners. The constructor inflates the delete footer and starts
 * Glide loads of the preview: from a file path, from previewDrawable when the path is "apk", or as
 * a static image plus a GIF layer. show sizes and fills the dialog and picks delete or uninstall
 * wording depending on whether previewDrawable is null. The delete listener and title must be set
 * before show, because the title is written there and the delete button calls its listener without
 * a null check.
 */
package app.textsticker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;

import java.io.File;

public class ThemeDeleteDialog {

    public Activity activity;
    public DeleteListener deleteListener;
    public CancelListener cancelListener;
    public View dialogView;
    public ImageView bgImage, gifBgImage;
    public IPhoneCustomTextViewMainTitle titleView, poweredByView;
    public ImageView deleteButton, cancelButton;
    public String themePath, title, gifPath;
    public boolean isGif;
    public int placeholderRes;
    public Drawable previewDrawable;

    public ThemeDeleteDialog(Activity activity, String themePath, String gifPath, boolean isGif, int placeholderRes, Drawable previewDrawable) {
        this.activity = activity;
        dialogView = View.inflate(activity.getApplicationContext(), R.layout.iphone_theme_delete_footer, null);
        bgImage = (ImageView) dialogView.findViewById(R.id.ivThemeBg);
        gifBgImage = (ImageView) dialogView.findViewById(R.id.ivThemeGIFBg);
        poweredByView = (IPhoneCustomTextViewMainTitle) dialogView.findViewById(R.id.title_name);
        titleView = (IPhoneCustomTextViewMainTitle) dialogView.findViewById(R.id.theme_name);
        deleteButton = (ImageView) dialogView.findViewById(R.id.iv_delete);
        cancelButton = (ImageView) dialogView.findViewById(R.id.iv_cancel);
        this.themePath = themePath;
        this.gifPath = gifPath;
        this.isGif = isGif;
        this.placeholderRes = placeholderRes;
        this.previewDrawable = previewDrawable;
        // There is no drawable-only branch here; a null themePath leaves both image views
        // untouched.
        if (this.themePath != null) {
            try {
                if (!isGif) {
                    if (themePath == null || !themePath.equals("apk")) {
                        // Both caches are bypassed, so a theme file replaced at the same path is
                        // read again.
                        Glide.with(activity).load(Uri.fromFile(new File(this.themePath))).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
                    } else {
                        Glide.with(activity).load(previewDrawable).placeholder(this.placeholderRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.bgImage);
                    }
                } else {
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
                    // gifPath goes to the second image view, layered over the static preview
                    // loaded from themePath.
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
                }
            } catch (Exception e) {
            }
        }
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setTitle(String themeTitle) {
        this.title = themeTitle;
    }

    public void show() {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(dialogView);
            titleView.setText(this.title);
            // This text is replaced below with the delete or uninstall question before control
            // returns to the event loop, so the user never reads it.
            poweredByView.setText("Powered by " + activity.getResources().getString(R.string.app_name1));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            lp.height = (int) (displayMetrics.heightPixels * 0.7d);
            lp.width = (int) (displayMetrics.widthPixels * 0.83d);
            lp.gravity = 17;
            window.setAttributes(lp);
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent));
            dialog.show();
            // Touching outside dismisses the dialog without calling cancelListener, since only the
            // cancel button invokes that listener.
            dialog.setCanceledOnTouchOutside(true);
            // A null previewDrawable selects the delete wording and button background; any
            // drawable selects the uninstall ones.
            if (this.previewDrawable == null) {
                this.poweredByView.setText("Do you want to delete theme?");
                this.deleteButton.setBackgroundResource(R.drawable.theme_delete_dialog_xml);
            } else {
                this.poweredByView.setText("Do you want to uninstall theme?");
                this.deleteButton.setBackgroundResource(R.drawable.theme_uninstall_xml);
            }
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismissal, so the dialog is still on screen while
                    // it does its work.
                    ThemeDeleteDialog.this.deleteListener.onDelete(ThemeDeleteDialog.this);
                    dialog.dismiss();
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeDeleteDialog.this.cancelListener.onCancel(ThemeDeleteDialog.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // If showing fails, the request is treated as cancelled.
            if (this.cancelListener != null) {
                this.cancelListener.onCancel(this);
            }
        }
    }

    /**
     * Receives this dialog instance, so the listener can read themePath or gifPath to know what to
     * remove.
     */
    public interface DeleteListener {
        void onDelete(ThemeDeleteDialog dialog);
    }

    public interface CancelListener {
        void onCancel(ThemeDeleteDialog dialog);
    }
}
