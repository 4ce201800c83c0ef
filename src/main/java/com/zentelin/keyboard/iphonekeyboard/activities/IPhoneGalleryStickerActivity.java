/*
 * A screen for managing one custom sticker pack. It hosts a StickerPackFragment, opens an image
 * editor to create new stickers, and asks WhatsApp to enable the pack through an intent. The add
 * button's background drawable records whether the pack counts as added: onCreate sets it,
 * WhatsApp's result updates it, and later code compares against it to decide whether to re-send
 * the pack. Deleting stickers runs in RemoveStickerPackTask, which rewrites contents.json line by
 * line, then refreshes the fragment and re-sends the pack if it is marked as added.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerContentProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerPackHelper;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperPack;
import com.dortalor.imageeditor.activities.EditorActivity;
import com.dortalor.imageeditor.editor.EditorLayoutPreset;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import app.base.BaseActivity2;
import prefs.AppInitializer;
import fragments.StickerPackFragment;
import storage.ThemePaths;
import app.util.ActivityTracker;

public class IPhoneGalleryStickerActivity extends BaseActivity2 {
    /**
     * Set in onCreate to the most recently created instance and held in a static field, so it can
     * outlive that activity.
     */
    public static IPhoneGalleryStickerActivity instance;
    public static final String STICKER_PACK_ID_KEY = "sticker_pack_id";
    public static final String STICKER_PACK_AUTHORITY_KEY = "sticker_pack_authority";
    public static final String STICKER_PACK_NAME_KEY = "sticker_pack_name";
    /**
     * addToWhatsApp passes the literal 200, which equals this constant, so onActivityResult's
     * second branch handles WhatsApp's reply.
     */
    public static final int ADD_PACK_REQUEST_CODE = 200;
    public ImageView addWhatsButton, createStickerButton;
    public AdManager adHelper;
    public StickerPackFragment stickerFragment;
    public ProgressDialog progressDialog;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public static void openEditor(IPhoneGalleryStickerActivity context,
                                  EditorLayoutPreset layoutPreset) {
        context.launchEditor(layoutPreset);
    }

    public static void addPackToWhatsApp(IPhoneGalleryStickerActivity context, String packIdentifier,
                                         String stickerPackName) {
        context.addToWhatsApp(packIdentifier, stickerPackName);
    }

    /**
     * Any earlier dialog is dismissed first, so the field only ever points to one dialog. The
     * dialog cannot be cancelled by the user; RemoveStickerPackTask closes it in onPostExecute.
     */
    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, 5);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public final void launchEditor(EditorLayoutPreset layoutPreset) {
        Intent editorIntent = createEditorIntent(this, layoutPreset);
        // The request code 1001 must match the first check in onActivityResult, or a saved sticker
        // would not refresh the fragment.
        startActivityForResult(editorIntent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the editor saves, the pack is reloaded from the custom folder. If the button still
        // shows the added drawable, the pack is sent to WhatsApp again so it picks up the new
        // sticker. Any exception skips the rest, including the fragment refresh.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            WallpaperPack pack = null;
            try {
                pack = StickerContentProvider.instance.initialize(ThemePaths.getStkCustomPath());
                // Drawables are compared by ConstantState, so the button's current background
                // works as the only record of whether the pack is added.
                if (addWhatsButton.getBackground().getConstantState() == getResources().getDrawable(R.drawable.stk_cust_added_xml).getConstantState()) {
                    addToWhatsApp(pack.getIntId() + "", pack.getTitle());
                }
                this.stickerFragment.refreshStickers();
            } catch (Exception e) {
            }
            return;
        }
        if (requestCode == ADD_PACK_REQUEST_CODE) {
            // A cancel from WhatsApp sets the button back to the add state. It also shows the
            // optional validation_error extra as a toast and in the log.
            if (resultCode == RESULT_CANCELED) {
                addWhatsButton.setBackground(getResources().getDrawable(R.drawable.stk_cust_add_whats_xml));
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Toast.makeText(getApplicationContext(), "Error " + validationError, Toast.LENGTH_SHORT).show();
                        Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
                    }
                }
            } else if (resultCode == RESULT_OK) {
                addWhatsButton.setBackground(getResources().getDrawable(R.drawable.stk_cust_added_xml));
                Toast.makeText(this, "Added Successfully..!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the superclass handler, so the screen closes without
        // any fragment back stack handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure to lock portrait orientation is ignored, and the layout still loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.iphone_activity_gallery_sticker);
        IPhoneGalleryStickerActivity.instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        adHelper = new AdManager(getApplicationContext());
        findViewById(R.id.iv_back_cust_stk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IPhoneGalleryStickerActivity.this.onBackPressed();
            }
        });
        createStickerButton = findViewById(R.id.iv_create_stk);
        createStickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The editor is blocked only when the count is exactly 31; any other count, higher
                // or lower, opens it.
                if (AppInitializer.getStickerCount() == 31) {
                    Toast.makeText(getApplicationContext(), "Max 30 stickers are allowed per pack. Please delete some stickers to create new sticker.", Toast.LENGTH_LONG).show();
                } else {
                    IPhoneGalleryStickerActivity.openEditor(IPhoneGalleryStickerActivity.this, EditorLayoutPreset.BASIC_IMAGE_SQUARE);
                }

            }
        });
        // The fragment and the isStickerPackAdded check below both use the pack identifier "1000".
        this.stickerFragment = new StickerPackFragment(this, "1000");
        FragmentTransaction exceptionFragment = getSupportFragmentManager().beginTransaction();
        exceptionFragment.replace(R.id.flCustom, this.stickerFragment);
        exceptionFragment.commit();
        this.addWhatsButton = (ImageView) findViewById(R.id.iv_add_whats);
        // Sets the starting background from whether the pack is already added, which is the state
        // later drawable comparisons read.
        if (StickerPackHelper.isStickerPackAdded(this, "1000")) {
            this.addWhatsButton.setBackground(getResources().getDrawable(R.drawable.stk_cust_added_xml));
        } else {
            this.addWhatsButton.setBackground(getResources().getDrawable(R.drawable.stk_cust_add_whats_xml));
        }
        this.addWhatsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click does nothing if the custom sticker folder is missing. If loading the
                // pack fails, the error is only logged.
                File file = new File(ThemePaths.getStkCustomPath());
                if (file.exists()) {
                    try {
                        WallpaperPack pack = StickerContentProvider.instance.initialize(file.getPath());
                        IPhoneGalleryStickerActivity.addPackToWhatsApp(IPhoneGalleryStickerActivity.this, pack.getIntId() + "", pack.getTitle());
                    } catch (Exception e) {
                        Log.v("error", e.getMessage());
                    }
                }
            }
        });
        loadAdBanner((RelativeLayout) findViewById(R.id.ad_container));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Exceptions from the splash redirect check are ignored, so resuming the screen never
            // fails because of it.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }

    public final void addToWhatsApp(String stickerPackId, String stickerPackName) {
        Intent intent = createEnableStickerIntent(stickerPackId, stickerPackName);
        // Limited to the WhatsApp package. If no activity matches, startActivityForResult throws;
        // the catch then resets the button and shows an error toast.
        intent.setPackage("com.whatsapp");
        try {
            startActivityForResult(intent, 200);
        } catch (Exception e) {
            this.addWhatsButton.setBackground(getResources().getDrawable(R.drawable.stk_cust_add_whats_xml));
            Toast.makeText(IPhoneGalleryStickerActivity.this, "Error in Sticker Adding", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    public final Intent createEnableStickerIntent(String stickerPackId, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(STICKER_PACK_ID_KEY, stickerPackId);
        intent.putExtra(STICKER_PACK_AUTHORITY_KEY, "com.zentelin.keyboard.iphonekeyboard.stickercontentprovider");
        intent.putExtra(STICKER_PACK_NAME_KEY, stickerPackName);
        return intent;
    }

    public final void loadAdBanner(RelativeLayout bannerRow) {
        // The DownloadStiDataBanner preference picks the banner: "admob", "adx", or "ad-adx" to
        // alternate between them. Any other value, including the default "none", hides the
        // container.
        if (preferences.getString("DownloadStiDataBanner", "none").equals("admob")) {
            adHelper.loadAdmobBanner(getApplicationContext(), bannerRow, AdSize.SMART_BANNER, false);
        } else if (preferences.getString("DownloadStiDataBanner", "none").equals("adx")) {
            adHelper.loadAdxBanner(getApplicationContext(), bannerRow, AdSize.SMART_BANNER, false);
        } else if (preferences.getString("DownloadStiDataBanner", "none").equals("ad-adx")) {
            // For "ad-adx" the boolean flips on each call. With the default true, the first screen
            // loads AdMob and stores false, so the next loads AdX and stores true again.
            if (preferences.getBoolean("DownloadStiDataBannerAds", true)) {
                preferencesEditor.putBoolean("DownloadStiDataBannerAds", false);
                adHelper.loadAdmobBanner(getApplicationContext(), bannerRow, AdSize.SMART_BANNER, false);
            } else {
                preferencesEditor.putBoolean("DownloadStiDataBannerAds", true);
                adHelper.loadAdxBanner(getApplicationContext(), bannerRow, AdSize.SMART_BANNER, false);
            }
            // The toggled flag is written only in the alternating case, so the next banner load
            // reads the new value.
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            bannerRow.setBackgroundColor(Color.TRANSPARENT);
            bannerRow.removeAllViews();
            bannerRow.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the thread-pool executor, so this task can run alongside other AsyncTasks instead of
     * waiting in the serial queue.
     */
    public void removeStickerPack(String rm_Title, String startTitle, int selectedStickerCount) {
        new RemoveStickerPackTask(rm_Title, startTitle, selectedStickerCount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Removes entries from the custom pack's contents.json by matching marker substrings in whole
     * lines, not by parsing the JSON. The constructor's first argument becomes startMarker and its
     * second becomes endMarker.
     */
    public class RemoveStickerPackTask extends AsyncTask<Void, String, Void> {
        public String endMarker;
        public String startMarker;
        public int removeMode;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            IPhoneGalleryStickerActivity.this.showProgressDialog("Please Wait", "Loading...");
        }

        public RemoveStickerPackTask(String rmTitle, String startTitle, int selectedCount) {
            this.startMarker = rmTitle;
            this.endMarker = startTitle;
            this.removeMode = selectedCount;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The whole file is read into memory first, so the later index edits work on a
            // complete line list.
            ArrayList<String> arrayList = new ArrayList<>();
            File smstikerProfile = new File(ThemePaths.getStkCustomPath(), "contents.json");
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                reader = new BufferedReader(new FileReader(smstikerProfile));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    arrayList.add(line);
                }
                reader.close();
                // find the line matching the end marker after the start marker; fall back to the start line
                int j = 0;
                int k = 0;
                while (true) {
                    if (j >= arrayList.size()) {
                        j = k;
                        break;
                    }
                    if (arrayList.get(j).toString().contains(this.startMarker)) {
                        k = j;
                    }
                    if (k != 0 && j > k && arrayList.get(j).toString().contains(this.endMarker)) {
                        break;
                    }
                    j++;
                }
                int i = 0;
                // Mode 0 cuts line j-2 at its last comma, dropping the comma and anything after
                // it, so "  }," becomes "  }". A line with no comma gives lastIndexOf -1,
                // substring throws, and the outer catch leaves the file unwritten.
                if (this.removeMode == 0) {
                    // drop the trailing comma of the preceding entry
                    String str = arrayList.get(j - 2).toString();
                    str = str.substring(0, str.lastIndexOf(','));
                    arrayList.remove(j - 2);
                    arrayList.add(j - 2, str);
                }
                arrayList.remove(j);
                arrayList.remove(j - 1);
                arrayList.remove(j - 1);
                // FileWriter empties the file before the loop writes each line back with CRLF
                // endings. Errors while writing are swallowed, and finally closes both streams.
                writer = new BufferedWriter(new FileWriter(smstikerProfile));
                try {
                    while (i < arrayList.size()) {
                        writer.write(arrayList.get(i) + "\r\n");
                        i++;
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                }
            }
            // Runs even when reading or rewriting failed, so the pack is reloaded whatever state
            // the file is in.
            AppInitializer.reloadPack(this.startMarker);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // load latest pack if add whatsapp button is enabled in case of delete pack.
            IPhoneGalleryStickerActivity.this.stickerFragment.refreshStickers();
            try {
                // After the refresh, the pack is sent to WhatsApp again only if the button shows
                // the added drawable. The finally block closes the progress dialog whether or not
                // this succeeds.
                WallpaperPack pack = StickerContentProvider.instance.initialize(ThemePaths.getStkCustomPath());
                if (IPhoneGalleryStickerActivity.this.addWhatsButton.getBackground().getConstantState() == IPhoneGalleryStickerActivity.this.getResources().getDrawable(R.drawable.stk_cust_added_xml).getConstantState()) {
                    IPhoneGalleryStickerActivity.addPackToWhatsApp(IPhoneGalleryStickerActivity.this, pack.getIntId() + "", pack.getTitle());
                }
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            } finally {
                IPhoneGalleryStickerActivity.this.dismissProgressDialog();
            }
        }
    }

    /**
     * The field is cleared even when the dialog is not showing, so repeated calls do nothing and
     * showProgressDialog can always call this first.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * The preset goes in as its enum constant name, keyed by the full class name of
     * EditorLayoutPreset.
     */
    public Intent createEditorIntent(Context context, EditorLayoutPreset layoutPreset) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra(
                EditorLayoutPreset.class.getName(),
                layoutPreset.name());
        return intent;
    }
}
