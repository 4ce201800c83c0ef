/*
 * Shows one wallpaper, picked by the "SECTION" and "POSITION" intent extras, by loading it with
 * Glide into an ImageView and offering save, set-as and share actions. onCreate resolves the
 * category and item, then chooses what to load. For favorite items, or items whose file is
 * missing, it loads a path from getPremiumFilePath and hides the actions. The saving flag is
 * shared by saveWallpaper, the task callback and onBackPressed, and blocks back navigation while a
 * SaveWallpaperTask runs. Set and share send a URI for the file at wallpaperPath to a system
 * chooser.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.SaveWallpaperTask;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPCategory;

import java.io.File;

public class IPhoneWallPPreviewImageActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * wallpaperPath is the item's own path; localPath is what Glide loads, which is either
	 * wallpaperPath itself or the path from getPremiumFilePath.
	 */
	public String wallpaperPath, localPath;
	public int position;
	public ImageButton saveButton, shareButton;
	public IPhoneWallPCategory category;
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	public RelativeLayout loadingLayout, actionLayout;
	public ImageView previewImage;
	/**
	 * Set to true when a SaveWallpaperTask starts and back to false in its onFinished callback or
	 * when saveWallpaper throws.
	 */
	public boolean saving = false;
	public ImageView backView;

	@Override
	public void onBackPressed() {
		// While a save is running, back is refused with a toast, so the activity stays open until
		// the task reports back.
		if (!saving) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(), "Please Wait Wallpaper Saving...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.saveWallpaperBtn) {
			saveWallpaper();
		} else if (id == R.id.setWallpaperBtn) {
			// Checks the file at wallpaperPath, not localPath, so an item shown from the premium
			// path gets the "not Exist" toast.
			if (new File(wallpaperPath).exists()) {
				setAsWallpaper(app.util.AppUtils.getFileUri(getApplicationContext(), getPackageName(),
						new File(wallpaperPath)));
			} else {
				Toast.makeText(getApplicationContext(), "This Wallpaper not Exist!", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.shareWallpaperBtn) {
			shareWallpaper();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on API 26 (Android 8.0) exactly is the orientation left unspecified; every other
		// version is locked to portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.iphone_activity_wall_ppreview_image);
		saving = false;

		backView = findViewById(R.id.iv_wall_back);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back arrow goes through onBackPressed, so the saving guard applies to it as
				// well.
				onBackPressed();
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferencesEditor = preferences.edit();

		// Runs before any of the preference reads below, such as getPremiumFilePath and the
		// "saveWallpapers" lookup.
		AppUtils.initWallpaperPrefs(getApplicationContext(), preferences);
		saveButton = (ImageButton) findViewById(R.id.saveWallpaperBtn);
		shareButton = (ImageButton) findViewById(R.id.shareWallpaperBtn);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadindLayout);
		actionLayout = (RelativeLayout) findViewById(R.id.setLayout);
		// The overlay is hidden only in onResourceReady, so it stays visible if the load fails.
		loadingLayout.setVisibility(View.VISIBLE);

		findViewById(R.id.setWallpaperBtn).setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		Intent intent = getIntent();

		// A missing SECTION extra falls back to 0; the early return is needed because every later
		// step dereferences category.
		category = IPhoneWallPCategory.getStandardCategory(intent.getIntExtra("SECTION", 0));
		if (category == null) {
			this.finish();
			return;
		}
		// Defaults to 0 and is passed to getItem without a range check here.
		position = intent.getIntExtra("POSITION", 0);
		wallpaperPath = category.getItem(position).getPath();
		previewImage = (ImageView) findViewById(R.id.imageView);
		// Premium items, or local files that are missing, are loaded from the premium path without actions
		boolean usePremiumPath = category.getItem(position).isFavorite() || !new File(wallpaperPath).exists();
		if (!usePremiumPath) {
			localPath = wallpaperPath;
			actionLayout.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		} else {
			localPath = app.util.AppUtils.getPremiumFilePath(wallpaperPath, preferences);
			actionLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}

		// DiskCacheStrategy.ALL keeps both the source data and the decoded resource in Glide's
		// disk cache.
		Glide.with(this)
				.load(localPath)
				.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
												boolean isFirstResource) {
						Toast.makeText(getApplicationContext(), "Sorry Wallpaper not Load!", Toast.LENGTH_SHORT)
								.show();
						// Returning false lets Glide go on with its default failure handling on
						// the target.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
												   DataSource dataSource, boolean isFirstResource) {
						loadingLayout.setVisibility(View.GONE);
						// Returning false lets Glide still set the drawable on previewImage
						// itself.
						return false;
					}
				}).into(previewImage);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any exception from the redirect check is swallowed, so a failure there never
			// interrupts resume.
			app.util.ActivityTracker.redirectToSplashIfNeeded(this);
		} catch (Exception e) {
		}
	}

	public void saveWallpaper() {
		try {
			// A path containing "http" anywhere is treated as remote and refused; only other paths
			// are copied.
			if (!this.wallpaperPath.contains("http")) {
				// Takes the text after the last '/': "/a/b/w1.jpg" gives "w1.jpg". With no '/',
				// lastIndexOf returns -1, so the whole path is used.
				String fileName =
						this.wallpaperPath.substring(this.wallpaperPath.lastIndexOf("/") + 1);
				String localPath =
						preferences.getString("saveWallpapers", null) + "/" + fileName;
				// If a file of that name is already in the save directory, no task starts and
				// saving stays false.
				if (!new File(localPath).exists()) {
					saving = true;
					SaveWallpaperTask saveWallpaperTask = new SaveWallpaperTask(getApplicationContext(),
							new SaveWallpaperTask.SaveCallback() {
								@Override
								public void onFinished(boolean success) {
									// Clearing saving here re-enables back navigation once the
									// task finishes.
									saving = false;
									Toast.makeText(getApplicationContext(), "Wallpaper Saved Successfully!",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onProgress(Integer integer) {

								}
							},
							preferences);
					// saving is already true before the task starts, so back is blocked from this
					// point.
					saveWallpaperTask.execute(wallpaperPath);
				} else {
					Toast.makeText(getApplicationContext(), "This Wallpaper already Saved!", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "This Wallpaper not allowed to download!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Resets saving so a failed start does not leave back navigation blocked.
			saving = false;
			app.util.AppUtils.init(getApplicationContext());
		}
	}

	@SuppressLint("WrongConstant")
	public final void setAsWallpaper(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("mimeType", "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as_background)), 38);
		} catch (Exception e) {
			app.util.AppUtils.init(getApplicationContext());
		}
	}

	public void shareWallpaper() {
		try {
			if (!wallpaperPath.contains("http")) {
				// The share text is the Share_msg string, a blank line, and then the app's store
				// link built from its package name.
				String sharetext =
						getResources().getString(R.string.Share_msg) + "\n \n  https://play.google"
								+ ".com/store/apps/details?id=" + getPackageName();
				Intent sharingIntent = new Intent();
				Uri represintedUri = app.util.AppUtils.getFileUri(getApplicationContext(),
						getPackageName(), new File(wallpaperPath));
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, represintedUri);
				sharingIntent.setType("image/*");
				// Without this grant the receiving app could not read the EXTRA_STREAM URI.
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(sharingIntent, "Share images..."));
			} else {
				Toast.makeText(getApplicationContext(), "This Wallpaper not allowed to share!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			app.util.AppUtils.init(getApplicationContext());
		}
	}

}
