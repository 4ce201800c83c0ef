package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PagerViewAdapter;
import app.adapters.TabAdapter;
import app.adapters.ThemeColorAdapter;
import app.picker.ImagePicker;
import app.util.KeyboardAssets;
import app.util.ThemeSettings;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.gson.Gson;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneNonSwipeableViewPager;
import com.zentelin.keyboard.iphonekeyboard.helper.ImageLoader;
import com.zentelin.keyboard.iphonekeyboard.helper.DrawableUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneStyledItem;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyboardConfig;
import com.isseiaoki.simplecropview.CropActivity;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import storage.ThemePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.picker.model.PickedImage;

public class IPhoneUserThemeActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Set in onCreate. populateThemeList uses it as the adapter context and to reach
     * runOnUiThread, so the static methods that touch it need a created activity.
     */
    public static IPhoneUserThemeActivity instance;
    /**
     * Default preferences, assigned in onCreate together with prefsEditor. Every static pref
     * helper below reads or writes through these two fields, so calling one of them before
     * onCreate throws a NullPointerException.
     */
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Starts at 780 and is replaced by the display width in setupDefaults. CropImageTask passes it
     * as the target width when it decodes a picked image.
     */
    public static int screenWidth = 780;
    public static LinearLayout settingLayout;
    public static LinearLayout topMenusLayout;
    public static boolean keyPreviewFlag;
    /**
     * Drawable behind the key preview popup and the sample popup. It is a nine-patch from
     * loadKeyPaths when the key images are .9.png files, and otherwise comes straight from the
     * file in loadKeyImages.
     */
    public static Drawable popupBackground;
    public static LinearLayout closeKeyboardLayout;
    public static boolean previewDisabledFlag;
    public static RecyclerView settingTitleList;
    /**
     * Tab entries last passed to populateThemeList, kept after the pager pages are built from
     * them.
     */
    public static ArrayList<IPhoneKeyValuePair> themeList;
    /**
     * Current keyboard background in memory. loadThemeResources decodes it from the theme folder,
     * CropImageTask replaces it with the scaled pick, and setBackgroundBitmap replaces it with the
     * loaded result. loadBackground uses it both directly and as the blur fallback.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Rebuilt on each populateThemeList call, with one page per tab entry at the same index as the
     * entry.
     */
    public static PagerViewAdapter pagerAdapter;
    public static LayoutInflater layoutInflater;
    /**
     * Tab strip whose current position drives viewPager and the hint, top-menu and sample-popup
     * visibility in setupThemeList.
     */
    public static DiscreteScrollView discreteScrollView;
    public static IPhoneNonSwipeableViewPager viewPager;
    public static LinearLayout hintLayout;
    public static TextView diyHintText;
    /**
     * Image for topBgImage, the suggestion strip. loadKeyPaths builds it as a nine-patch, or
     * loadKeyImages reads it directly from the file.
     */
    public static Drawable topBackground;
    public static TextView defaultPopupText;
    /**
     * Sample popup shown only while tab position 3 is current, with popupBackground applied each
     * time it appears.
     */
    public static RelativeLayout defaultPopupLayout;
    /**
     * Container inside popupView. showKeyPreview applies popupBackground to it on every call and
     * inflates it again only when this field is null.
     */
    public static LinearLayout popupLayout;
    // Key views of the preview keyboard
    public static ImageView keyAImage;
    public static ImageView keyBImage;
    public static ImageView keyCImage;
    public static ImageView keyDImage;
    public static ImageView keyEImage;
    public static ImageView keyFImage;
    public static ImageView keyGImage;
    public static ImageView keyHImage;
    public static ImageView keyIImage;
    public static ImageView keyJImage;
    public static ImageView keyKImage;
    public static ImageView keyLImage;
    public static ImageView keyMImage;
    public static ImageView keyNImage;
    public static ImageView keyOImage;
    public static ImageView keyPImage;
    public static ImageView keyQImage;
    public static ImageView keyRImage;
    public static ImageView keySImage;
    public static ImageView keyTImage;
    public static ImageView keyUImage;
    public static ImageView keyVImage;
    public static ImageView keyWImage;
    public static ImageView keyXImage;
    public static ImageView keyYImage;
    public static ImageView keyZImage;
    public static ImageView spaceKeyImage;
    public static ImageView commaKeyImage;
    public static ImageView enterKeyImage;
    public static ImageView shiftKeyImage;
    public static ImageView deleteKeyImage;
    public static ImageView dotKeyImage;
    public static ImageView numKeyImage;
    /**
     * These four views hold the enter, space, shift and delete icons. applyKeyBitmaps sets their
     * images and applyTextColor tints them with the key text color.
     */
    public static ImageView enterIconView;
    public static ImageView spaceIconView;
    public static ImageView shiftIconView;
    public static ImageView deleteIconView;
    public AdManager adManager;
    /**
     * Elapsed-realtime stamp of the last accepted save tap, used by the 400 ms guard in bindViews.
     */
    public long lastClickTime = 0L;
    public ImageView topBgImage;
    /**
     * Top-strip and key icons decoded in loadThemeResources. Each keeps its earlier value (null on
     * the first load) when its file cannot be read.
     */
    public Bitmap topMenuUpBitmap;
    public Bitmap topEmojiUpBitmap;
    public Bitmap topVoiceUpBitmap;
    public Bitmap topTransUpBitmap;
    public Bitmap topHideUpBitmap;
    public Bitmap deleteBitmap;
    public Bitmap enterBitmap;
    public Bitmap spaceBitmap;
    public Bitmap shiftBitmap;
    public ImageView pickImageButton;
    public ImageView skipButton;
    public RelativeLayout keyboardLayout;
    public PopupWindow previewPopup;
    /**
     * Created while the activity object is built on the main thread, so it posts to the main
     * looper. CropImageTask uses it for its one delayed retry.
     */
    public Handler handler = new Handler();
    /**
     * Filled in setupDefaults. CropImageTask reads heightPixels from it, so a crop needs
     * setupDefaults to have run.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Set by saveThemeFiles for the theme being saved. copyIconFolders copies into it, so that
     * copy only works after saveThemeFiles has assigned it.
     */
    public File themeDir;
    /**
     * Default theme description parsed in setupDefaults. Its colors seed the draft preferences,
     * and its image names, sizes and remaining colors are copied unchanged into the saved
     * resources.json.
     */
    public AThemeSdCard themeConfig;
    /**
     * Set to "new" in setupDefaults. The press handlers compare it with "online" to choose decoded
     * bitmaps over loading the image paths.
     */
    public String keyboardMode;
    /**
     * Builder prepared by showExitDialog and shown by closeExitDialog. It is null when building
     * failed, and then back does nothing.
     */
    public CFAlertDialog.Builder exitDialog = null;
    /**
     * Image paths stored by loadKeyPaths. A ".9.png" suffix makes the press handlers use the
     * matching nine-patch drawable instead of a Glide load of the path.
     */
    public String sideKeyUpPath;
    public String sideKeyPressPath;
    public String keyUpPath;
    public String keyPressPath;
    public String spaceKeyUpPath, spaceKeyPressPath;
    public TextView popupText, textQ, textW, textE, textR, textT, textY, textU, textI, textO, textP, textA, textS,
            textD, textF, textG, textH, textJ, textK, textL, textZ, textX, textC, textV, textB, textN, textM, textDot,
            textComma, textNum;
    public ImageView menuButton, emojiButton, voiceButton, transButton, closeButton;
    /**
     * Decoded by the delayed runnable in loadKeyPaths. They stay at their earlier values until
     * that runnable runs.
     */
    public Bitmap keyUnpressedBitmap, keyPressedBitmap, sideKeyUnpressedBitmap, sideKeyPressedBitmap, spaceKeyUnpressedBitmap, spaceKeyPressedBitmap;
    /**
     * Built from the decoded bitmaps only when the normal unpressed path ends with ".9.png".
     */
    public NinePatchDrawable keyUnpressedPatch, keyPressedPatch, sideKeyUnpressedPatch, sideKeyPressedPatch,
            spaceKeyUnpressedPatch, spaceKeyPressedPatch;
    /**
     * Popup content view, inflated in bindViews and set as the content of every PopupWindow that
     * showKeyPreview creates.
     */
    public View popupView;
    public ProgressBar progressBar;
    public ImageView keyboardBgImage, saveButton;

    public static float getFloatPref(String str, float f) {
        return sharedPrefs.getFloat(str, f);
    }

    /**
     * Maps a content, file or document Uri to a filesystem path, or returns null when no case
     * matches; DocumentsContract needs API 19. A plain content Uri returns its last path segment
     * when isGooglePhotosUri matches and otherwise queries the data column; a file Uri returns its
     * path. Document Uris are handled by provider. Example: the external-storage id
     * "primary:Pictures/a.jpg" splits at ":" into "primary" and "Pictures/a.jpg" and gives the
     * external storage directory plus "/Pictures/a.jpg".
     */
    @TargetApi(19)
    @RequiresApi(api = 19)
    public static String getRealPathFromUri(Context context, Uri uri) {
        String str = "_id=?";
        String str2 = "/";
        String str3 = "primary";
        String str4 = "video";
        String str5 = "image";
        String str6 = ":";
        String str8 = "content";
        String str9 = "content://downloads/public_downloads";
        String str10 = "file";
        boolean isDocumentUri = DocumentsContract.isDocumentUri(context, uri);
        Uri uri2 = null;
        if (!isDocumentUri) {
            if (str8.equalsIgnoreCase(uri.getScheme())) {
                if (IPhoneDiyActivity.isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return IPhoneDiyActivity.getDataColumn(context, uri, null, null);
            }
            if (str10.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } else if (IPhoneDiyActivity.isExternalStorageDocument(uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(str6);
            if (str3.equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + str2 + split[1];
            }
        } else {
            // The downloads document id is read as a numeric row id and appended to the public
            // downloads content Uri before the data column is queried.
            if (IPhoneDiyActivity.isDownloadsDocument(uri)) {
                return IPhoneDiyActivity.getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse(str9), Long.valueOf(DocumentsContract.getDocumentId(uri))),
                        null, null);
            }
            // Media ids look like "image:42". The part before ":" picks the images, video or audio
            // table, and the part after it fills the "_id=?" selection. Example: "video:7" queries
            // the video table for _id 7.
            if (IPhoneDiyActivity.isMediaDocument(uri)) {
                String[] split2 = DocumentsContract.getDocumentId(uri).split(str6);
                String str11 = split2[0];
                if (str5.equals(str11)) {
                    uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (str4.equals(str11)) {
                    uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(str11)) {
                    uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return IPhoneDiyActivity.getDataColumn(context, uri2, str, new String[]{split2[1]});
            }
        }
        return null;
    }

    /**
     * The static show and hide helpers below act on views bound in bindViews and rely on that
     * having run.
     */
    public static void hideDefaultPopup() {
        defaultPopupLayout.setVisibility(View.GONE);
    }

    public static void showTopMenus() {
        hintLayout.setVisibility(View.GONE);
        topMenusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the tab strip a TabAdapter and ties tab changes to the settings pager. For the list
     * from setupSampleList (0 TEXT COLOR, 1 MENU COLOR, 2 HINT COLOR, 3 POPUP COLOR, 4 BLUR),
     * position 1 turns ThemePaths.downloadsEnabled and cacheEnabled off and every other position
     * turns them on. Position 2 shows the hint strip in place of the top menus, and position 3
     * shows the sample popup. Each call adds one more item-changed listener.
     */
    public static void setupThemeList(ArrayList<IPhoneKeyValuePair> arrayList) {
        discreteScrollView.setAdapter(new TabAdapter(arrayList));
        discreteScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<TabAdapter.TabHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable TabAdapter.TabHolder tabHolder, int i) {
                // A null holder means there is no current item, so the pager and the layouts are
                // left as they are.
                if (tabHolder != null) {
                    // Page i was inserted for tab entry i in populateThemeList, so the tab index
                    // doubles as the page index.
                    viewPager.setCurrentItem(i, true);
                    if (i == 1) {
                        ThemePaths.downloadsEnabled = false;
                        ThemePaths.cacheEnabled = false;
                    } else {
                        ThemePaths.downloadsEnabled = true;
                        ThemePaths.cacheEnabled = true;
                    }
                    tabHolder.markSelected();
                    if (i == 2) {
                        showHintLayout();
                    } else {
                        showTopMenus();
                    }
                    if (i == 3) {
                        showDefaultPopup();
                    } else {
                        hideDefaultPopup();
                    }
                }
            }
        });
        // The holder a scroll starts from is marked unselected. That pairs
        // with markSelected in the item-changed listener above.
        discreteScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<TabAdapter.TabHolder>() {
            @Override
            public void onScroll(float f, int i, int i2, @Nullable TabAdapter.TabHolder tabHolder, @Nullable TabAdapter.TabHolder tabHolder2) {
            }

            @Override
            public void onScrollEnd(@NonNull TabAdapter.TabHolder tabHolder, int i) {
            }

            @Override
            public void onScrollStart(@NonNull TabAdapter.TabHolder tabHolder, int i) {
                tabHolder.markUnselected();
            }
        });
    }

    /**
     * Handles the exit dialog's Yes button. It dismisses the dialog and then, 300 ms later on a
     * new main-thread Handler, runs ThemeDismisser with this activity and that dialog.
     */
    private void onYesClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        new Handler().postDelayed(new ThemeDismisser(this, dialogInterface), 300);
    }

    /**
     * Handles No. After dismissing, showExitDialog builds a fresh builder and loads a new native
     * ad into its header, so the next back press shows a new dialog.
     */
    private void onNoClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        showExitDialog();
    }

    /**
     * commit writes synchronously on the calling thread. The one static editor is shared by every
     * caller, so any put another caller left pending is written by this commit too.
     */
    public static void putBoolPref(String str, boolean z) {
        prefsEditor.putBoolean(str, z);
        prefsEditor.commit();
    }

    public static void putIntPref(String str, int i) {
        prefsEditor.putInt(str, i);
        prefsEditor.commit();
    }

    public static void showSettingLayout() {
        settingLayout.setVisibility(View.VISIBLE);
    }

    public static PagerViewAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Builds one settings page per tab entry and then the tab strip. Each page is a grid whose
     * ThemeColorAdapter gets the same five items (text_color, menu_color, suggest_text_color,
     * popup_text_color and blur), each tagged with the page index i. Pages go in at index i, which
     * keeps page order equal to the entry order that setupThemeList maps to tab positions.
     * Example: five entries give pages 0 to 4.
     */
    public static void populateThemeList(ArrayList<IPhoneKeyValuePair> arrayList) {
        ArrayList<IPhoneLabelCode> arrayList2 = new ArrayList<>();
        pagerAdapter = new PagerViewAdapter();
        for (int i = 0; i < arrayList.size(); i++) {
            ArrayList<IPhoneLabelCode> arrayList3 = new ArrayList<>();
            arrayList3.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, "text_color", i));
            arrayList3.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, "menu_color", i));
            arrayList3.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, "suggest_text_color", i));
            arrayList3.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, "popup_text_color", i));
            arrayList3.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, "blur", i));
            RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.iphone_diy_setting_gridview, null);
            ((GridView) relativeLayout.findViewById(R.id.setting)).setAdapter(new ThemeColorAdapter(instance, arrayList3, false));
            if (relativeLayout.getParent() != null) {
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
            pagerAdapter.insertPageView(relativeLayout, i);
            // runOnUiThread runs the refresh at once when already on the UI thread and posts it
            // otherwise.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IPhoneUserThemeActivity.getPagerAdapter().notifyDataSetChanged();
                }
            });
            // The adapter is set again on every pass, so after the last pass the pager shows all
            // pages.
            viewPager.setAdapter(pagerAdapter);
        }
        themeList = arrayList;
        setupThemeList(arrayList);
    }

    /**
     * Applies popupBackground as it is at this moment. If the delayed image loading in
     * loadKeyPaths has not finished yet, the earlier value is used.
     */
    public static void showDefaultPopup() {
        defaultPopupLayout.setBackground(popupBackground);
        defaultPopupLayout.setVisibility(View.VISIBLE);
    }

    public static void showHintLayout() {
        hintLayout.setVisibility(View.VISIBLE);
        topMenusLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the fixed 240x164 thumbnail saved as DiyResize.jpg, with filtering for smoother
     * scaling. Any exception or OutOfMemoryError gives null, which SaveThemeTask.onPreExecute
     * treats as a failed save.
     */
    public Bitmap scaleToThumb(Bitmap bitmap) {
        try {
            return Bitmap.createScaledBitmap(bitmap, 240, 164, true);
        } catch (Exception unused) {
            return null;
        } catch (OutOfMemoryError unused2) {
            return null;
        }
    }

    /**
     * Reads through the static sharedPrefs, while getStringPref below goes through PrefUtils.
     */
    public Boolean getBoolPref(String str, boolean z) {
        return Boolean.valueOf(sharedPrefs.getBoolean(str, z));
    }

    public String getStringPref(String str) {
        return PrefUtils.getString2(this, str);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap the size of its laid-out bounds. A view with
     * either measured side at 0 gives null. The background drawable is painted first, or a solid
     * fill of -1 when there is none, and then view.draw paints the view on top. Errors and
     * OutOfMemoryError also give null. SaveThemeTask uses this on keyboardLayout for the saved
     * screenshot.
     */
    public Bitmap captureView(View view) {
        try {
            if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0) {
                Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                Drawable background = view.getBackground();
                if (background != null) {
                    background.draw(canvas);
                } else {
                    canvas.drawColor(-1);
                }
                view.draw(canvas);
                return createBitmap;
            }
            return null;
        } catch (Exception unused) {
            return null;
        } catch (OutOfMemoryError e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Leaves the editor for KeyboardMainActivity. skipUserThemeKey is stored true first, and the
     * intent carries flag 67108864. showAdOnFinish then runs the ad call chosen by UserThemeFull
     * before finish closes this screen. It is called from the skip button and after a successful
     * save.
     */
    public void openKeyboardMain() {
        putBoolPref(ThemePaths.skipUserThemeKey, true);
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        intent.addFlags(67108864);
        startActivity(intent);
        showAdOnFinish();
        finish();
    }

    /**
     * Finishes and removes the whole task. closeExitDialog uses it when the exit dialog cannot be
     * shown.
     */
    public void finishAndRemove() {
        finishAndRemoveTask();
    }

    /**
     * Prepares, without showing, the bottom-sheet exit dialog that closeExitDialog shows on back.
     * The header view gets a native ad through loadNativeAd before the builder is made.
     * setCancelable(false) leaves the Yes and No buttons as the only way out of the dialog,
     * leading to onYesClicked and onNoClicked. Any exception while building leaves exitDialog
     * null, and then back does nothing.
     */
    public final void showExitDialog() {
        View inflate = View.inflate(getApplicationContext(), R.layout.iphone_exit_header, null);
        loadNativeAd((RelativeLayout) inflate.findViewById(R.id.ad_container));
        try {
            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setHeaderView(inflate)
                    .setTitle("Quit without saving.")
                    .setMessage("Do you want to discard your created theme?")
                    .setCancelable(false);
            int yellowColor = getResources().getColor(R.color.yellow_clr);
            CFAlertDialog.CFAlertActionAlignment cFAlertActionAlignment = CFAlertDialog.CFAlertActionAlignment.JUSTIFIED;
            exitDialog = builder.addButton("Yes", -1, yellowColor, CFAlertDialog.CFAlertActionStyle.POSITIVE, cFAlertActionAlignment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onYesClicked(dialogInterface, i);
                }
            }).addButton("No", -1, getResources().getColor(R.color.green_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, cFAlertActionAlignment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onNoClicked(dialogInterface, i);
                }
            });
            exitDialog.create();
        } catch (Exception e) {
            exitDialog = null;
        }
    }

    /**
     * Prepares the editor before any theme image loads. It sets up the tab and settings lists,
     * records screen metrics and the inflater, and parses the default theme's resources.json into
     * themeConfig. It then resets every draft preference to a starting value, so a new session
     * begins from the default theme rather than from choices left by an earlier one. It finishes
     * the activity and returns early when resources.json cannot be read, and onCreate checks
     * isFinishing right after the call.
     */
    public void setupDefaults() {
        textNum.setText("?123");
        discreteScrollView.setItemTransitionTimeMillis(50);
        // The constructor asks for a reversed layout, but the setReverseLayout(false) that follows
        // overrides it, so the settings titles run in normal order from the start.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setStackFromEnd(false);
        settingTitleList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        settingTitleList.setLayoutManager(linearLayoutManager);
        settingTitleList.setNestedScrollingEnabled(false);
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Static, so CropImageTask and anything else reading screenWidth gets this device's width
        // from here on.
        screenWidth = displayMetrics.widthPixels;
        layoutInflater = getLayoutInflater();
        diyHintText.setText("  \" Hell \"  |  Hello  |  Help ");
        try {
            // resources.json is located by appending ThemePaths.resourcesFileName directly to
            // getPath(), which has no trailing separator, so that name must carry its own leading
            // separator.
            File file = new File(ThemePaths.getDiyDefaultFolder());
            File file2 = new File(file.getPath() + ThemePaths.resourcesFileName);
            FileInputStream fileInputStream = new FileInputStream(file2);
            FileChannel channel = fileInputStream.getChannel();
            // The whole file is mapped read-only and decoded with the platform default charset.
            // Closing the stream also closes the channel.
            MappedByteBuffer load = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            String charBuffer = Charset.defaultCharset().decode(load).toString();
            fileInputStream.close();
            // Passing the text through JSONObject first makes malformed JSON throw into the catch
            // below before Gson maps it onto AThemeSdCard.
            themeConfig = (AThemeSdCard) new Gson().fromJson(new JSONObject(charBuffer).toString(), AThemeSdCard.class);
        } catch (Exception e) {
            // Without the default theme's resources there is nothing to start from: the screen
            // tells so and closes, as the Color.parseColor reads below and onCreate's later steps
            // need themeConfig.
            Log.v("asd", String.valueOf(e.getMessage()));
            Toast.makeText(this, "The default theme could not be read", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only the 26 letter labels get the fixed size here.
        applyTextSizes();
        keyboardMode = "new";
        // Draft values are kept under "_tmp" and related keys until saveThemeConfig copies them to
        // their live keys on save.
        PrefUtils.putString2(this,"gif_name_tmp", "");
        PrefUtils.putString2(this,"bg_bitmap_tmp", ThemePaths.getDiyDefaultBgPath());
        // themeConfig colors must be strings Color.parseColor accepts, such as "#FFFFFF". These
        // calls are outside the try, so a bad value throws out of onCreate.
        PrefUtils.putInt2(this,"ColorCode", Color.parseColor(themeConfig.keyTextColor));
        PrefUtils.putInt2(this,"preview_color", Color.parseColor(themeConfig.keyPreviewTextColor));
        PrefUtils.putString2(this,"font_path_tmp", "Default");
        PrefUtils.putBoolean2(this,"preview_color_change", false);
        PrefUtils.putBoolean2(this,"menu_color_check", false);
        PrefUtils.putBoolean2(this,"text_shadow", false);
        putBoolPref("effect_on_tmp", false);
        PrefUtils.putInt2(this,"live_preview_color_tmp", -1);
        PrefUtils.putInt2(this,"menu_color_final_tmp", Color.parseColor(themeConfig.topMenuColor));
        PrefUtils.putString2(this,"sound_path_tmp", "");
        PrefUtils.putString2(this,"sparkle_path_tmp","");
        PrefUtils.putString2(this,"animation_path_tmp","");
        PrefUtils.putString2(this,"falling_path_tmp", "");
        PrefUtils.putInt2(this,"effect_pos_tmp", 0);
        PrefUtils.putFloat2(this,"text_shadow_value_tmp", themeConfig.textShadowRadius);
        PrefUtils.putString2(this,"keyboard_gif_bigPreview", "");
        PrefUtils.putString2(this,"gif_bg_image", "");
        PrefUtils.putString2(this,"effect_path_tmp", "");
        PrefUtils.putString2(this,"effect_new_path_tmp", "");
        PrefUtils.putBoolean2(this,"sugg_first", true);
        PrefUtils.putInt2(this,"colorBarTextPosition", 15);
        PrefUtils.putInt2(this,"colorBarHintPosition", 15);
        PrefUtils.putInt2(this,"colorBarMenuPosition", 15);
        PrefUtils.putInt2(this,"colorBarBgPosition", 15);
        PrefUtils.putInt2(this,"blur_progress", 0);
        PrefUtils.putInt2(this,"blur_progress_per", 0);
        PrefUtils.putFloat2(this,"shadow_progress", themeConfig.textShadowRadius);
        PrefUtils.putBoolean2(this,"bg_select", false);
        PrefUtils.putFloat2(this,"soundProgress", 10.0f);
        // A fresh IPhoneKeyboardConfig holds this session's live choices. The color setters write
        // into it through keyCode, maxLength, visible, width and priority.
        KeyboardAssets.currentLayout = new IPhoneKeyboardConfig();
        // hint receives the sound_path_tmp value stored a few lines above.
        KeyboardAssets.currentLayout.hint = getStringPref("sound_path_tmp");
    }

    /**
     * Chooses the native ad source for the exit dialog header from the DiyBackNative preference,
     * whose default is "admob". "admob" and "adx" always use that source. "ad-adx" alternates
     * through the DiyBackNativeAds flag: with the flag false, its default, the admob loader runs
     * and the flag becomes true, and the next call uses adx and sets it back to false. Any other
     * value hides the container.
     */
    public final void loadNativeAd(RelativeLayout layout) {
        if (sharedPrefs.getString("DiyBackNative", "admob").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, layout, false);
        } else if (sharedPrefs.getString("DiyBackNative", "admob").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, layout, false);
        } else if (sharedPrefs.getString("DiyBackNative", "admob").equals("ad-adx")) {
            if (sharedPrefs.getBoolean("DiyBackNativeAds", false)) {
                adManager.loadAdxNative(getApplicationContext(), this, layout, false);
                prefsEditor.putBoolean("DiyBackNativeAds", false);
            } else {
                adManager.loadAdmobNative(getApplicationContext(), this, layout, false);
                prefsEditor.putBoolean("DiyBackNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the default theme folder into the preview: the background, the top-strip icons, the
     * four key icons, and then the key, popup and suggestion-strip images. Nothing happens when
     * the folder is missing or empty. Each icon is decoded in its own try, so one unreadable file
     * leaves only that bitmap unchanged and the others still load.
     */
    public void loadThemeResources() {
        File file = new File(ThemePaths.getDiyDefaultFolder());
        // The drawable folder string from AppUtils.getDrawableFolder sits between the folder path
        // and each key image name taken from themeConfig.
        String sb2 = AppUtils.getDrawableFolder(getApplicationContext());
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                File file2 = new File(file.getPath(), themeConfig.background);
                // skipMemoryCache makes Picasso read the file again instead of reusing an
                // in-memory copy from an earlier load of the same Uri. The separate decode keeps a
                // bitmap that loadBackground can use.
                Picasso.with(this).load(Uri.fromFile(file2)).skipMemoryCache().into(keyboardBgImage);
                backgroundBitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    // Icon paths are the folder path, then "/icons", then the name from
                    // themeConfig, so those names must start with a separator, as the fixed names
                    // further down do ("/kb_delete.png").
                    sb3.append("/icons");
                    sb3.append(themeConfig.topMenuUp);
                    topMenuUpBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append(themeConfig.topEmojiUp);
                    topEmojiUpBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append(themeConfig.topVoiceUp);
                    topVoiceUpBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append(themeConfig.topTransUp);
                    topTransUpBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append(themeConfig.topHideUp);
                    topHideUpBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                // The delete, enter, space and shift icons use fixed file names rather than names
                // from themeConfig.
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append("/kb_delete.png");
                    deleteBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append("/kb_enter.png");
                    enterBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception ignored) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append("/kb_space.png");
                    spaceBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception e) {
                }
                try {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(file.getPath());
                    sb3.append("/icons");
                    sb3.append("/shift_first.png");
                    shiftBitmap = BitmapFactory.decodeStream(new FileInputStream(sb3.toString()));
                } catch (Exception e) {
                }
                // Each key path is joined as folder path, drawable folder string and themeConfig
                // file name, with no separator added between them.
                StringBuilder normalUp = new StringBuilder();
                normalUp.append(file.getPath());
                normalUp.append(sb2);
                normalUp.append(themeConfig.normalKeyUp);
                StringBuilder normalPress = new StringBuilder();
                normalPress.append(file.getPath());
                normalPress.append(sb2);
                normalPress.append(themeConfig.normalKeyPress);
                StringBuilder sideUp = new StringBuilder();
                sideUp.append(file.getPath());
                sideUp.append(sb2);
                sideUp.append(themeConfig.sideKeyUp);
                StringBuilder sidePress = new StringBuilder();
                sidePress.append(file.getPath());
                sidePress.append(sb2);
                sidePress.append(themeConfig.sideKeyPress);
                StringBuilder spaceUp = new StringBuilder();
                spaceUp.append(file.getPath());
                spaceUp.append(sb2);
                spaceUp.append(themeConfig.spaceKeyUp);
                StringBuilder spacePress = new StringBuilder();
                spacePress.append(file.getPath());
                spacePress.append(sb2);
                spacePress.append(themeConfig.spaceKeyPress);
                StringBuilder sb11 = new StringBuilder();
                sb11.append(file.getPath());
                sb11.append(sb2);
                sb11.append(themeConfig.keyPopup);
                StringBuilder topBg = new StringBuilder();
                topBg.append(file.getPath());
                topBg.append(sb2);
                topBg.append(themeConfig.sugg_bg);
                try {
                    // loadKeyPaths stores these paths at once and decodes their images after a
                    // delay, while applyKeyBitmaps sets the icons loaded above right away. An
                    // exception from either is only logged, which leaves the preview partly set.
                    loadKeyPaths(normalUp.toString(),
                            normalPress.toString(),
                            sideUp.toString(),
                            sidePress.toString(),
                            spaceUp.toString(),
                            spacePress.toString(),
                            sb11.toString(),
                            topBg.toString());
                    applyKeyBitmaps(topMenuUpBitmap,
                            topEmojiUpBitmap,
                            topVoiceUpBitmap,
                            topTransUpBitmap,
                            topHideUpBitmap,
                            deleteBitmap,
                            enterBitmap,
                            spaceBitmap,
                            shiftBitmap);
                } catch (Exception unused2) {
                    Log.i("Exception:", unused2.getMessage());
                }
            }
        }
    }

    /**
     * Prepares the full-screen ad that showAdOnFinish later shows, chosen by UserThemeFull. The
     * default "none", like any unknown value, schedules nothing. "ad-adx" schedules both sources,
     * because showAdOnFinish alternates between them.
     */
    public final void scheduleThemeFullAd() {
        if (sharedPrefs.getString("UserThemeFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(this,this);
        } else if (sharedPrefs.getString("UserThemeFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(this,this);
        } else if (sharedPrefs.getString("UserThemeFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this,this);
            adManager.scheduleAdxFull(this,this);
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE and opens the picker only when it is granted, in
     * single-image folder mode with a camera option. A denial, permanent or not, does nothing.
     * onActivityResult reads the picker's list from the "ImagePickerImages" extra and passes the
     * first image on to CropActivity.
     */
    public void pickImage() {
        PermissionHelper.request(0, this, new PermissionHelper.PermissionCallback() {
            @Override public void onGranted() {
                ImagePicker.fromActivity(IPhoneUserThemeActivity.this)
                        .showCamera(true)
                        .setFolderTitle("Album")
                        .setMultipleMode(false)
                        .setLimit(10)
                        .setFolderMode(true)
                        .start();
            }
            @Override public void onDenied(boolean permanentlyDenied) { }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Writes the theme folder for themeName. It copies the assets the draft theme refers to and
     * saves the thumbnail (bitmap) as DiyResize.jpg, the full screenshot (bitmap2) as DiyBg.jpg
     * and the background as DiyPreview.jpg. It then writes description.json and resources.json.
     * saveThemeConfig must run first, because each asset step reads KeyboardAssets.currentTheme
     * and rewrites the copied field to its new location, so buildThemeJson records paths inside
     * the theme folder. An exception that escapes a step ends the method, and then neither JSON
     * file is written.
     */
    public void saveThemeFiles(final Context context,
                               String themeName,
                               Bitmap bitmap,
                               Bitmap bitmap2) {
        // The external font, sound and swipe color flags are cleared before each save.
        PrefUtils.putBoolean2(context,"isFontExternal", false);
        PrefUtils.putBoolean2(context,"isSoundExternal", false);
        PrefUtils.putBoolean2(context,"isSwipeColorExternal", false);
        String path = ThemePaths.getDiyDefaultThemePath() + themeName + "/";
        themeDir = new File(path);
        // mkdir creates only the last level, so the themes path from getDiyDefaultThemePath must
        // already exist.
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        putStringPref("themeName", themeName);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(themeDir.getPath());
        sb3.append("/DiyResize.jpg");
        String sb4 = sb3.toString();
        StringBuilder sb6 = new StringBuilder();
        sb6.append(themeDir.getPath());
        sb6.append("/DiyBg.jpg");
        String sb7 = sb6.toString();
        // diy_theme_path records DiyBg.jpg, the full screenshot written further down.
        prefsEditor.putString("diy_theme_path", sb7);
        prefsEditor.commit();
        try {
            // labelText is the sound name that buildThemeJson writes as soundPath. It is copied
            // only when it is non-empty and present in the sound folder, and then becomes the
            // absolute path of the copy. Example: "click.mp3" in the sound folder becomes themeDir
            // plus "/click.mp3".
            if (!KeyboardAssets.currentTheme.labelText.equals("")) {
                if (new File(ThemePaths.getSoundPath(), KeyboardAssets.currentTheme.labelText).exists()) {
                    File file = new File(ThemePaths.getSoundPath(), KeyboardAssets.currentTheme.labelText);
                    File file2 = new File(themeDir, file.getName());
                    KeyboardAssets.currentTheme.labelText = file2.getAbsolutePath();
                    IPhoneDiyActivity.copyFile(file, file2);
                }
            }
            // titleText (written as sparkle_path) and footerText (falling_path) are single files.
            // subtitleText (animation_path) and packageName (effect_path) are whole directories
            // copied with copyDirectory.
            if (new File(KeyboardAssets.currentTheme.titleText).exists()) {
                File file = new File(KeyboardAssets.currentTheme.titleText);
                File file2 = new File(themeDir, file.getName());
                KeyboardAssets.currentTheme.titleText = file2.getAbsolutePath();
                IPhoneDiyActivity.copyFile(file, file2);
            }
            if (new File(KeyboardAssets.currentTheme.subtitleText).exists()) {
                File file = new File(KeyboardAssets.currentTheme.subtitleText);
                File file2 = new File(themeDir, file.getName());
                KeyboardAssets.currentTheme.subtitleText = file2.getAbsolutePath();
                IPhoneDiyActivity.copyDirectory(file, file2);
            }
            if (new File(KeyboardAssets.currentTheme.footerText).exists()) {
                File file = new File(KeyboardAssets.currentTheme.footerText);
                File file2 = new File(themeDir, file.getName());
                KeyboardAssets.currentTheme.footerText = file2.getAbsolutePath();
                IPhoneDiyActivity.copyFile(file, file2);
            }
            if (new File(KeyboardAssets.currentTheme.packageName).exists()) {
                File file = new File(KeyboardAssets.currentTheme.packageName);
                File file2 = new File(themeDir, file.getName());
                KeyboardAssets.currentTheme.packageName = file2.getAbsolutePath();
                IPhoneDiyActivity.copyDirectory(file, file2);
            }
            // summaryText names a JSON file in the new-effect folder. "name" resolves to name.json
            // there, which is copied into new_anim/ and stored back as the relative path
            // "/new_anim/name.json", unlike the absolute paths above.
            if (new File(ThemePaths.getEffectNewPath(), KeyboardAssets.currentTheme.summaryText + ".json").exists()) {
                File file = new File(ThemePaths.getEffectNewPath(), KeyboardAssets.currentTheme.summaryText + ".json");
                File file2 = new File(themeDir + "/new_anim/");
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                IPhoneDiyActivity.copyFile(file, new File(file2.getPath(), file.getName()));
                KeyboardAssets.currentTheme.summaryText = "/new_anim/" + file.getName();
            }
            // The folder path is formed by plain string joining, so getDiyDefaultFolder must end
            // with a separator for this to name its opt_img subfolder.
            if (new File(ThemePaths.getDiyDefaultFolder() + "opt_img").exists()) {
                File srcDir = new File(ThemePaths.getDiyDefaultFolder() + "opt_img");
                IPhoneDiyActivity.copyDirectory(srcDir, new File(themeDir, srcDir.getName()));
            }
            // When key_select is set, the key set stored in keyPath is copied over the theme
            // folder in place of the default icons, and the flag is cleared so the next save uses
            // the defaults again. An IOException in that copy is ignored.
            if (sharedPrefs.getBoolean("key_select", false)) {
                try {
                    IPhoneDiyActivity.copyDirectory(new File(sharedPrefs.getString("keyPath", "")), themeDir);
                } catch (IOException ignored) {
                }
                putBoolPref("key_select", false);
            } else {
                copyIconFolders();
            }
            File file3 = new File(sb4);
            File file4 = new File(sb7);
            // The thumbnail is encoded as PNG in memory and then written to the file. A failed
            // write is only logged and saving continues.
            if (bitmap != null) {
                try {
                    file3.createNewFile();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(file3);
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    fileOutputStream.close();
                    scanMedia(context, file3.getAbsolutePath());
                } catch (IOException unused3) {
                    Log.i("TAG", "There was an issue saving the image.");
                }
            }
            if (bitmap2 != null) {
                try {
                    file4.createNewFile();
                    ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream2);
                    FileOutputStream fileOutputStream2 = new FileOutputStream(file4);
                    fileOutputStream2.write(byteArrayOutputStream2.toByteArray());
                    fileOutputStream2.close();
                    scanMedia(context, file4.getAbsolutePath());
                } catch (IOException unused4) {
                    Log.i("TAG", "There was an issue saving the image.");
                }
            }
            // With bg_select false, the default background is decoded and saved again as
            // DiyPreview.jpg, and keyboard_bg_path points at the default image. With it true, the
            // bitmap now shown in keyboardBgImage is saved, and keyboard_bg_path points at that
            // copy.
            if (!sharedPrefs.getBoolean("bg_select", false)) {
                try {
                    putStringPref( "keyboard_bg_path", ThemePaths.getDiyDefaultBgPath());
                    Bitmap decodeFile = BitmapFactory.decodeFile(ThemePaths.getDiyDefaultBgPath());
                    File file5 = new File(themeDir.getPath(), "/DiyPreview.jpg");
                    FileOutputStream fileOutputStream3 = new FileOutputStream(file5);
                    decodeFile.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream3);
                    fileOutputStream3.flush();
                    fileOutputStream3.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            } else {
                try {
                    // The cast needs keyboardBgImage to hold a BitmapDrawable. Any other drawable
                    // throws, and the empty catch skips writing DiyPreview.jpg.
                    Bitmap bitmap3 = ((BitmapDrawable) keyboardBgImage.getDrawable()).getBitmap();
                    File file5 = new File(themeDir.getPath(), "/DiyPreview.jpg");
                    StringBuilder sb8 = new StringBuilder();
                    sb8.append(themeDir.getPath());
                    sb8.append("/DiyPreview.jpg");
                    putStringPref("keyboard_bg_path", sb8.toString());
                    FileOutputStream fileOutputStream4 = new FileOutputStream(file5);
                    bitmap3.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream4);
                    fileOutputStream4.flush();
                    fileOutputStream4.close();
                } catch (Exception ignored) {
                }
            }
            // Both JSON files go into the same folder, built again from getDiyDefaultThemePath and
            // themeName.
            StringBuilder sb9 = new StringBuilder();
            sb9.append(ThemePaths.getDiyDefaultThemePath());
            sb9.append(themeName);
            sb9.append("/");
            AppUtils.writeTextFile(sb9.toString(), createThemeJson(themeName), "description.json");
            AppUtils.writeTextFile(sb9.toString(), buildThemeJson(), "resources.json");
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Turns the draft preferences into the saved settings and runs on the SaveThemeTask worker
     * thread. First the "_tmp" effect, sound and path values are copied to their live keys. Then
     * every draft value, the tint values held in KeyboardAssets and popup_text_color are passed to
     * a new IPhoneStyledItem, which becomes KeyboardAssets.currentTheme. If any step throws, the
     * message is logged and currentTheme keeps its earlier object.
     */
    public void saveThemeConfig(String themeName) {
        try {
            PrefUtils.putBoolean2(this,"keyboard_effect_on", PrefUtils.getBooleanOrDefault(this,"effect_on_tmp", false));
            PrefUtils.putInt2(this,"effect_pos", PrefUtils.getIntOrDefault(this,"effect_pos_tmp", 0));
            PrefUtils.putString2(this,"effect_path", PrefUtils.getString2(this,"effect_path_tmp"));
            PrefUtils.putBoolean2(this,"soundEnable", PrefUtils.getBooleanOrDefault(this,"sound_on_tmp", false));
            PrefUtils.putString2(this,"sound_path", PrefUtils.getString2(this,"sound_path_tmp"));
            PrefUtils.putString2(this,"sparkle_path", PrefUtils.getString2(this,"sparkle_path_tmp"));
            PrefUtils.putString2(this,"animation_path", PrefUtils.getString2(this,"animation_path_tmp"));
            PrefUtils.putString2(this,"falling_path", PrefUtils.getString2(this,"falling_path_tmp"));
            String bitmap = PrefUtils.getString2(this,"bg_bitmap_tmp");
            // When no value is stored, the key and preview text colors fall back to themeConfig's
            // own colors.
            int colorCode = PrefUtils.getIntOrDefault(this,"ColorCode", Color.parseColor(themeConfig.keyTextColor));
            int previewColor = PrefUtils.getIntOrDefault(this,"preview_color", Color.parseColor(themeConfig.keyPreviewTextColor));
            String fontPath = PrefUtils.getString2(this,"font_path_tmp");
            float j = getFloatPref("text_shadow_value_tmp", 0.0f);
            boolean preview = PrefUtils.getBooleanOrDefault(this,"preview_color_change", false);
            boolean menuColorCheck = PrefUtils.getBooleanOrDefault(this,"menu_color_check", false);
            boolean textShadow = PrefUtils.getBooleanOrDefault(this, "text_shadow", false);
            boolean tmp = PrefUtils.getBooleanOrDefault(this,"effect_on_tmp", false);
            int livePreviewColor = PrefUtils.getIntOrDefault(this,"live_preview_color_tmp", 0);
            int menuColor = PrefUtils.getIntOrDefault(this,"menu_color_final_tmp", 0);
            String soundPath = PrefUtils.getString2(this,"sound_path_tmp");
            int effectPos = PrefUtils.getIntOrDefault(this,"effect_pos_tmp", 0);
            int suggestionTextSize = PrefUtils.getIntOrDefault(this,"suggestion_size", 0);
            float shadow = j;
            String previewPath = getStringPref("keyboard_gif_bigPreview");
            String smallPreviewPath = getStringPref("keyboard_gif_smallPreview");
            String bgImage = PrefUtils.getString2(this,"gif_bg_image");
            String effectPath = PrefUtils.getString2(this,"effect_path_tmp");
            String sparklePath = PrefUtils.getString2(this,"sparkle_path_tmp");
            String animationPath = PrefUtils.getString2(this,"animation_path_tmp");
            String fallingPath = PrefUtils.getString2(this,"falling_path_tmp");
            KeyboardAssets.currentTheme = new IPhoneStyledItem(this,
                    themeName,
                    bitmap,
                    true, "diy",
                    "",
                    colorCode,
                    previewColor,
                    fontPath,
                    preview,
                    menuColorCheck,
                    textShadow,
                    tmp, livePreviewColor,
                    menuColor,
                    KeyboardAssets.tintRed,
                    soundPath, effectPos,
                    suggestionTextSize,
                    shadow,
                    previewPath,
                    smallPreviewPath,
                    bgImage,
                    effectPath,
                    sparklePath,
                    animationPath,
                    fallingPath,
                    KeyboardAssets.tintBlue,
                    KeyboardAssets.tintValue,
                    KeyboardAssets.extraAlpha,
                    KeyboardAssets.tintGreen,
                    PrefUtils.getIntOrDefault(this,"popup_text_color", -1),
                    PrefUtils.getString2(this,"effect_new_path_tmp"));
        } catch (Exception e) {
            Log.v("Error in Save Diy", e.getMessage());
        }
    }

    /**
     * Starts CropImageTask for a picked Uri. doInBackground ignores the single empty-string
     * argument.
     */
    public void cropImage(Uri uri) {
        new CropImageTask(uri).execute(new String[]{""});
    }

    /**
     * Asks the media scanner to index a newly written file so it shows up in media queries. The
     * completion callback does nothing, and a failure to start the scan is only logged.
     */
    public final void scanMedia(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception unused) {
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

    /**
     * Empties all 33 key images (26 letters, dot, comma, shift, delete, num, enter and space)
     * before new ones are set. A key whose new image fails to load then shows nothing rather than
     * the previous image.
     */
    public void clearKeyImages() {
        keyQImage.setImageBitmap(null);
        keyWImage.setImageBitmap(null);
        keyEImage.setImageBitmap(null);
        keyRImage.setImageBitmap(null);
        keyTImage.setImageBitmap(null);
        keyYImage.setImageBitmap(null);
        keyUImage.setImageBitmap(null);
        keyIImage.setImageBitmap(null);
        keyOImage.setImageBitmap(null);
        keyPImage.setImageBitmap(null);
        keyAImage.setImageBitmap(null);
        keySImage.setImageBitmap(null);
        keyDImage.setImageBitmap(null);
        keyFImage.setImageBitmap(null);
        keyGImage.setImageBitmap(null);
        keyHImage.setImageBitmap(null);
        keyJImage.setImageBitmap(null);
        keyKImage.setImageBitmap(null);
        keyLImage.setImageBitmap(null);
        keyZImage.setImageBitmap(null);
        keyXImage.setImageBitmap(null);
        keyCImage.setImageBitmap(null);
        keyVImage.setImageBitmap(null);
        keyBImage.setImageBitmap(null);
        keyNImage.setImageBitmap(null);
        keyMImage.setImageBitmap(null);
        dotKeyImage.setImageBitmap(null);
        commaKeyImage.setImageBitmap(null);
        shiftKeyImage.setImageBitmap(null);
        deleteKeyImage.setImageBitmap(null);
        numKeyImage.setImageBitmap(null);
        enterKeyImage.setImageBitmap(null);
        spaceKeyImage.setImageBitmap(null);
    }

    /**
     * Puts the top-strip icons and the four key icons into their views. Backgrounds are removed
     * first, and closeButton's old image is cleared. A null bitmap reaches setImageBitmap
     * unchanged; the drawable fallback in each catch is used only when that call throws. The four
     * key icons share one try, so a throw on one skips the rest.
     */
    @SuppressLint({"WrongConstant"})
    public void applyKeyBitmaps(Bitmap topMenuUpBitmap, Bitmap topEmojiUpBitmap, Bitmap topVoiceUpBitmap, Bitmap topTransUpBitmap, Bitmap topHideUpBitmap, Bitmap deleteBitmap, Bitmap enterBitmap, Bitmap spaceBitmap, Bitmap shiftBitmap) {
        emojiButton.setBackground(null);
        voiceButton.setBackground(null);
        transButton.setBackground(null);
        menuButton.setBackground(null);
        closeButton.setBackground(null);
        closeButton.setImageBitmap(null);
        try {
            menuButton.setImageBitmap(topMenuUpBitmap);
        } catch (Exception unused) {
            menuButton.setImageResource(R.drawable.ic_menu28);
        }
        try {
            emojiButton.setImageBitmap(topEmojiUpBitmap);
        } catch (Exception unused2) {
            emojiButton.setImageResource(R.drawable.ic_emoji28);
        }
        try {
            voiceButton.setImageBitmap(topVoiceUpBitmap);
        } catch (Exception unused3) {
            voiceButton.setImageResource(R.drawable.ic_voice28);
        }
        try {
            transButton.setImageBitmap(topTransUpBitmap);
        } catch (Exception unused4) {
            transButton.setImageResource(R.drawable.ic_trans28);
        }
        try {
            closeButton.setImageBitmap(topHideUpBitmap);
        } catch (Exception unused5) {
            closeButton.setImageResource(R.drawable.ic_menu_right28);
        }
        try {
            deleteIconView.setImageBitmap(deleteBitmap);
            enterIconView.setImageBitmap(enterBitmap);
            spaceIconView.setImageBitmap(spaceBitmap);
            shiftIconView.setImageBitmap(shiftBitmap);
        } catch (Exception unused6) {
        }
    }

    /**
     * Colors the sample suggestion text and records the choice as preview_color_select true,
     * preview_color and KeyboardAssets.currentLayout.width. Failures are ignored, so a missing
     * currentLayout leaves the text colored and both preferences written, but the layout value
     * unset.
     */
    public void setPreviewTextColor(int colorCode) {
        try {
            diyHintText.setTextColor(colorCode);
            putBoolPref("preview_color_select", true);
            putIntPref("preview_color", colorCode);
            KeyboardAssets.currentLayout.width = colorCode;
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies one color to both the key preview popup text and the sample popup on tab 3, then
     * records it in currentLayout.priority and popup_text_color, the key saveThemeConfig reads for
     * the popup color.
     */
    public void setPopupTextColor(int i) {
        try {
            popupText.setTextColor(i);
            defaultPopupText.setTextColor(i);
            KeyboardAssets.currentLayout.priority = i;
            putIntPref("popup_text_color", i);
        } catch (Exception ignored) {
        }
    }

    public void putStringPref(String str, String str2) {
        prefsEditor.putString(str, str2);
        prefsEditor.commit();
    }

    /**
     * 0 and 1 are treated as "no blur" and show backgroundBitmap directly. Any other value is
     * the blur radius for backgroundBitmap. If the loader throws, control falls through to the
     * direct bitmap.
     */
    public void loadBackground(int i) {
        if (i != 1 && i != 0) {
            try {
                ImageLoader.with(this)
                        .setResource(i)
                        .setMode(1)
                        .setFallback(backgroundBitmap)
                        .into(keyboardBgImage);
                return;
            } catch (Exception ignored) { }
        }
        keyboardBgImage.setImageBitmap(backgroundBitmap);
    }

    /**
     * Loads key images straight from their files with Glide. This is used when the key images are
     * not nine-patches or when building the nine-patches failed. str goes to the 26 letter keys
     * plus dot and comma, str2 to delete, shift, enter and num, and str3 to the space key. str4
     * becomes popupBackground and str5 the suggestion-strip image through Drawable.createFromPath.
     * Glide finishes its loads asynchronously, after this method returns.
     */
    public void loadKeyImages(Context context, String str, String str2, String str3, String str4, String str5) {
        clearKeyImages();
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyQImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyWImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyEImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyRImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyTImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyYImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyUImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyIImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyOImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyPImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyAImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keySImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyDImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyFImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyGImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyHImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyJImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyKImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyLImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyZImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyXImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyCImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyVImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyBImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyNImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(keyMImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(dotKeyImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str)))
                .into(commaKeyImage);

        // One side-key image is shared by the four function keys.
        Glide.with(context)
                .load(Uri.fromFile(new File(str2)))
                .into(deleteKeyImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str2)))
                .into(shiftKeyImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str2)))
                .into(enterKeyImage);
        Glide.with(context)
                .load(Uri.fromFile(new File(str2)))
                .into(numKeyImage);

        Glide.with(context)
                .load(Uri.fromFile(new File(str3)))
                .into(spaceKeyImage);

        // Whatever popupBackground holds after this is what showKeyPreview and showDefaultPopup
        // apply on their next call.
        popupBackground = Drawable.createFromPath(str4);
        topBackground = Drawable.createFromPath(str5);
        topBgImage.setBackground(null);
        topBgImage.setImageDrawable(topBackground);
    }

    /**
     * Sizes the preview to the keyboard's default height plus the diy_top_height strip. The four
     * rows linerQ, lineA, linerZ and linerS each get a quarter of that total, and each key image
     * gets a fifth, both by integer division. Example: a 700 px default height and a 100 px strip
     * give 800, so rows of 200 px and key images of 160 px. FIT_XY stretches every key image to
     * fill its view.
     */
    public void adjustKeyHeights() {
        // The float sum is truncated to an int before the divisions below.
        int defaultKeyboardHeight = (int) (ResourceUtils.getDefaultKeyboardHeight(getResources())+getResources().getDimension(R.dimen.diy_top_height));
        keyboardLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, defaultKeyboardHeight));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linerQ);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        layoutParams.height = defaultKeyboardHeight / 4;
        linearLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.lineA);
        ViewGroup.LayoutParams layoutParams2 = linearLayout2.getLayoutParams();
        layoutParams2.height = defaultKeyboardHeight / 4;
        linearLayout2.setLayoutParams(layoutParams2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linerZ);
        ViewGroup.LayoutParams layoutParams3 = linearLayout3.getLayoutParams();
        layoutParams3.height = defaultKeyboardHeight / 4;
        linearLayout3.setLayoutParams(layoutParams3);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linerS);
        ViewGroup.LayoutParams layoutParams4 = linearLayout4.getLayoutParams();
        layoutParams4.height = defaultKeyboardHeight / 4;
        linearLayout4.setLayoutParams(layoutParams4);
        // The height is changed in place right after requestLayout, and it takes effect in the
        // layout pass that the request schedules, which runs after this method returns.
        keyQImage.requestLayout();
        keyQImage.getLayoutParams().height = defaultKeyboardHeight / 5;
        keyQImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textQ.setGravity(17);
        keyWImage.requestLayout();
        keyWImage.getLayoutParams().height = defaultKeyboardHeight / 5;
        keyWImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textW.setGravity(17);
        keyEImage.requestLayout();
        keyEImage.getLayoutParams().height = defaultKeyboardHeight / 5;
        keyEImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textE.setGravity(17);
        keyRImage.requestLayout();
        keyRImage.getLayoutParams().height = defaultKeyboardHeight / 5;
        keyRImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textR.setGravity(17);
        keyTImage.requestLayout();
        keyTImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyTImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textT.setGravity(17);
        keyYImage.requestLayout();
        keyYImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyYImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textY.setGravity(17);
        keyUImage.requestLayout();
        keyUImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyUImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textU.setGravity(17);
        keyIImage.requestLayout();
        keyIImage.getLayoutParams().height  =(defaultKeyboardHeight / 5);
        keyIImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textI.setGravity(17);
        keyOImage.requestLayout();
        keyOImage.getLayoutParams().height  = (defaultKeyboardHeight / 5);
        keyOImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textO.setGravity(17);
        keyPImage.requestLayout();
        keyPImage.getLayoutParams().height  = (defaultKeyboardHeight / 5);
        keyPImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textP.setGravity(17);
        keyAImage.requestLayout();
        keyAImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyAImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textA.setGravity(17);
        keySImage.requestLayout();
        keySImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keySImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textS.setGravity(17);
        keyDImage.requestLayout();
        keyDImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyDImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textD.setGravity(17);
        keyFImage.requestLayout();
        keyFImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyFImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textF.setGravity(17);
        keyGImage.requestLayout();
        keyGImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyGImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textG.setGravity(17);
        keyHImage.requestLayout();
        keyHImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyHImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textH.setGravity(17);
        keyJImage.requestLayout();
        keyJImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyJImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textJ.setGravity(17);
        keyKImage.requestLayout();
        keyKImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyKImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textK.setGravity(17);
        keyLImage.requestLayout();
        keyLImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyLImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textL.setGravity(17);
        keyZImage.requestLayout();
        keyZImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyZImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textZ.setGravity(17);
        keyXImage.requestLayout();
        keyXImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyXImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textX.setGravity(17);
        keyCImage.requestLayout();
        keyCImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyCImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textC.setGravity(17);
        keyVImage.requestLayout();
        keyVImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyVImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textV.setGravity(17);
        keyBImage.requestLayout();
        keyBImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyBImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textB.setGravity(17);
        keyNImage.requestLayout();
        keyNImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyNImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textN.setGravity(17);
        keyMImage.requestLayout();
        keyMImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        keyMImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textM.setGravity(17);
        shiftKeyImage.requestLayout();
        shiftKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        shiftKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteKeyImage.requestLayout();
        deleteKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        deleteKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        dotKeyImage.requestLayout();
        dotKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        dotKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        numKeyImage.requestLayout();
        numKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        numKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        textNum.setGravity(17);
        spaceKeyImage.requestLayout();
        spaceKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        spaceKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        commaKeyImage.requestLayout();
        commaKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        commaKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        enterKeyImage.requestLayout();
        enterKeyImage.getLayoutParams().height = (defaultKeyboardHeight / 5);
        enterKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Handles ACTION_UP from onTouch and puts the key back to its unpressed image. Letter keys
     * pick their ImageView and share setUnpressedKeyImage at the end, while each special key sets
     * its own image and returns. The image is the decoded bitmap in "online" mode, the nine-patch
     * when the path ends with ".9.png", and otherwise a Glide load of the path. Views with other
     * ids are left as they are.
     */
    public void getPressClick(View view) {
        ImageView view2;
        if (view.getId() == R.id.buttonq) {
            view2 = keyQImage;
        } else if (view.getId() == R.id.buttonw) {
            view2 = keyWImage;
        } else if (view.getId() == R.id.buttone) {
            view2 = keyEImage;
        } else if (view.getId() == R.id.buttonr) {
            view2 = keyRImage;
        } else if (view.getId() == R.id.buttont) {
            view2 = keyTImage;
        } else if (view.getId() == R.id.buttony) {
            view2 = keyYImage;
        } else if (view.getId() == R.id.buttonu) {
            view2 = keyUImage;
        } else if (view.getId() == R.id.buttoni) {
            view2 = keyIImage;
        } else if (view.getId() == R.id.buttono) {
            view2 = keyOImage;
        } else if (view.getId() == R.id.buttonp) {
            view2 = keyPImage;
        } else if (view.getId() == R.id.buttona) {
            view2 = keyAImage;
        } else if (view.getId() == R.id.buttons) {
            view2 = keySImage;
        } else if (view.getId() == R.id.buttond) {
            view2 = keyDImage;
        } else if (view.getId() == R.id.buttonf) {
            view2 = keyFImage;
        } else if (view.getId() == R.id.buttong) {
            view2 = keyGImage;
        } else if (view.getId() == R.id.buttonh) {
            view2 = keyHImage;
        } else if (view.getId() == R.id.buttonj) {
            view2 = keyJImage;
        } else if (view.getId() == R.id.buttonk) {
            view2 = keyKImage;
        } else if (view.getId() == R.id.buttonl) {
            view2 = keyLImage;
        } else if (view.getId() == R.id.buttonz) {
            view2 = keyZImage;
        } else if (view.getId() == R.id.buttonx) {
            view2 = keyXImage;
        } else if (view.getId() == R.id.buttonc) {
            view2 = keyCImage;
        } else if (view.getId() == R.id.buttonv) {
            view2 = keyVImage;
        } else if (view.getId() == R.id.buttonb) {
            view2 = keyBImage;
        } else if (view.getId() == R.id.buttonn) {
            view2 = keyNImage;
        } else if (view.getId() == R.id.buttonm) {
            view2 = keyMImage;
        } else if (view.getId() == R.id.buttonnum) {
            try {
                numKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    numKeyImage.setImageBitmap(sideKeyUnpressedBitmap);
                } else if (sideKeyUpPath.endsWith(".9.png")) {
                    numKeyImage.setImageDrawable(sideKeyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyUpPath)))
                            .into(numKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonshift) {
            try {
                shiftKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    shiftKeyImage.setImageBitmap(sideKeyUnpressedBitmap);
                } else if (sideKeyUpPath.endsWith(".9.png")) {
                    shiftKeyImage.setImageDrawable(sideKeyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyUpPath)))
                            .into(shiftKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonDel) {
            try {
                deleteKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    deleteKeyImage.setImageBitmap(sideKeyUnpressedBitmap);
                } else if (sideKeyUpPath.endsWith(".9.png")) {
                    deleteKeyImage.setImageDrawable(sideKeyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyUpPath)))
                            .into(deleteKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonENter) {
            try {
                enterKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    enterKeyImage.setImageBitmap(sideKeyUnpressedBitmap);
                } else if (sideKeyUpPath.endsWith(".9.png")) {
                    enterKeyImage.setImageDrawable(sideKeyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyUpPath)))
                            .into(enterKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttondot) {
            try {
                dotKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    dotKeyImage.setImageBitmap(keyUnpressedBitmap);
                } else if (keyUpPath.endsWith(".9.png")) {
                    dotKeyImage.setImageDrawable(keyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(keyUpPath)))
                            .into(dotKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttoncomma) {
            try {
                commaKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online")) {
                    commaKeyImage.setImageBitmap(keyUnpressedBitmap);
                } else if (keyUpPath.endsWith(".9.png")) {
                    commaKeyImage.setImageDrawable(keyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(keyUpPath)))
                            .into(commaKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonSpace1) {
            try {
                spaceKeyImage.setImageBitmap(null);
                // && binds tighter than ||, so the bitmap is used in "online" mode, or in "new"
                // mode when spaceKeyUpPath is null. Among the release branches, only the space key
                // has this null check.
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && spaceKeyUpPath == null) {
                    spaceKeyImage.setImageBitmap(spaceKeyUnpressedBitmap);
                } else if (spaceKeyUpPath.endsWith(".9.png")) {
                    spaceKeyImage.setImageDrawable(spaceKeyUnpressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(spaceKeyUpPath)))
                            .into(spaceKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else {
            return;
        }
        setUnpressedKeyImage(view2);
    }

    /**
     * Handles ACTION_DOWN from onTouch. It closes any open preview, shows the key's pressed image,
     * and for letters, num, dot and comma shows the letter preview when pref_key_preview_enabled
     * is on (default true). Shift, delete, enter and space only switch to the pressed image and
     * return. Letter keys go through refreshKeyImage. The other keys choose between the decoded
     * bitmap, the nine-patch and Glide as getPressClick does, but also use the decoded bitmap in
     * "new" mode when the pressed path is null.
     */
    public void getUnPressClick(View view) {
        // The delayed dismissal in showKeyPreview reads the previewPopup field when it runs, so
        // without this step a quick tap on another key could leave the earlier popup showing.
        dismissPreview();
        ImageView view2;
        TextView textView;
        if (view.getId() == R.id.buttonq) {
            refreshKeyImage(keyQImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyQImage;
            textView = textQ;
        } else if (view.getId() == R.id.buttonw) {
            refreshKeyImage(keyWImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyWImage;
            textView = textW;
        } else if (view.getId() == R.id.buttone) {
            refreshKeyImage(keyEImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyEImage;
            textView = textE;
        } else if (view.getId() == R.id.buttonr) {
            refreshKeyImage(keyRImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyRImage;
            textView = textR;
        } else if (view.getId() == R.id.buttont) {
            refreshKeyImage(keyTImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyTImage;
            textView = textT;
        } else if (view.getId() == R.id.buttony) {
            refreshKeyImage(keyYImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyYImage;
            textView = textY;
        } else if (view.getId() == R.id.buttonu) {
            refreshKeyImage(keyUImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyUImage;
            textView = textU;
        } else if (view.getId() == R.id.buttoni) {
            refreshKeyImage(keyIImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyIImage;
            textView = textI;
        } else if (view.getId() == R.id.buttono) {
            refreshKeyImage(keyOImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyOImage;
            textView = textO;
        } else if (view.getId() == R.id.buttonp) {
            refreshKeyImage(keyPImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyPImage;
            textView = textP;
        } else if (view.getId() == R.id.buttona) {
            refreshKeyImage(keyAImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyAImage;
            textView = textA;
        } else if (view.getId() == R.id.buttons) {
            refreshKeyImage(keySImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keySImage;
            textView = textS;
        } else if (view.getId() == R.id.buttond) {
            refreshKeyImage(keyDImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyDImage;
            textView = textD;
        } else if (view.getId() == R.id.buttonf) {
            refreshKeyImage(keyFImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyFImage;
            textView = textF;
        } else if (view.getId() == R.id.buttong) {
            refreshKeyImage(keyGImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyGImage;
            textView = textG;
        } else if (view.getId() == R.id.buttonh) {
            refreshKeyImage(keyHImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyHImage;
            textView = textH;
        } else if (view.getId() == R.id.buttonj) {
            refreshKeyImage(keyJImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyJImage;
            textView = textJ;
        } else if (view.getId() == R.id.buttonk) {
            refreshKeyImage(keyKImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyKImage;
            textView = textK;
        } else if (view.getId() == R.id.buttonl) {
            refreshKeyImage(keyLImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyLImage;
            textView = textL;
        } else if (view.getId() == R.id.buttonz) {
            refreshKeyImage(keyZImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyZImage;
            textView = textZ;
        } else if (view.getId() == R.id.buttonx) {
            refreshKeyImage(keyXImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyXImage;
            textView = textX;
        } else if (view.getId() == R.id.buttonc) {
            refreshKeyImage(keyCImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyCImage;
            textView = textC;
        } else if (view.getId() == R.id.buttonv) {
            refreshKeyImage(keyVImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyVImage;
            textView = textV;
        } else if (view.getId() == R.id.buttonb) {
            refreshKeyImage(keyBImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyBImage;
            textView = textB;
        } else if (view.getId() == R.id.buttonn) {
            refreshKeyImage(keyNImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyNImage;
            textView = textN;
        } else if (view.getId() == R.id.buttonm) {
            refreshKeyImage(keyMImage);
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = keyMImage;
            textView = textM;
        } else if (view.getId() == R.id.buttonnum) {
            try {
                numKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && sideKeyPressPath == null) {
                    numKeyImage.setImageBitmap(sideKeyPressedBitmap);
                } else if (sideKeyPressPath.endsWith(".9.png")) {
                    numKeyImage.setImageDrawable(sideKeyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyPressPath)))
                            .into(numKeyImage);
                }
            } catch (Exception ignored) {
            }
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            // The preview shows textNum's text, which setupDefaults set to "?123".
            view2 = numKeyImage;
            textView = textNum;
        } else if (view.getId() == R.id.buttonshift) {
            try {
                shiftKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && sideKeyPressPath == null) {
                    shiftKeyImage.setImageBitmap(sideKeyPressedBitmap);
                } else if (sideKeyPressPath.endsWith(".9.png")) {
                    shiftKeyImage.setImageDrawable(sideKeyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyPressPath)))
                            .into(shiftKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonDel) {
            try {
                deleteKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && sideKeyPressPath == null) {
                    deleteKeyImage.setImageBitmap(sideKeyPressedBitmap);
                } else if (sideKeyPressPath.endsWith(".9.png")) {
                    deleteKeyImage.setImageDrawable(sideKeyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyPressPath)))
                            .into(deleteKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttonENter) {
            try {
                enterKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && sideKeyPressPath == null) {
                    enterKeyImage.setImageBitmap(sideKeyPressedBitmap);
                } else if (sideKeyPressPath.endsWith(".9.png")) {
                    enterKeyImage.setImageDrawable(sideKeyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(sideKeyPressPath)))
                            .into(enterKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (view.getId() == R.id.buttondot) {
            try {
                dotKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && keyPressPath == null) {
                    dotKeyImage.setImageBitmap(keyPressedBitmap);
                } else if (keyPressPath.endsWith(".9.png")) {
                    dotKeyImage.setImageDrawable(keyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(keyPressPath)))
                            .into(dotKeyImage);
                }
            } catch (Exception ignored) {
            }
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = dotKeyImage;
            textView = textDot;
        } else if (view.getId() == R.id.buttoncomma) {
            try {
                commaKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && keyPressPath == null) {
                    commaKeyImage.setImageBitmap(keyPressedBitmap);
                } else if (keyPressPath.endsWith(".9.png")) {
                    commaKeyImage.setImageDrawable(keyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(keyPressPath)))
                            .into(commaKeyImage);
                }
            } catch (Exception ignored) {
            }
            if (!getBoolPref(getResources().getString(R.string.pref_key_preview_enabled), true)) {
                return;
            }
            view2 = commaKeyImage;
            textView = textComma;
        } else if (view.getId() == R.id.buttonSpace1) {
            try {
                spaceKeyImage.setImageBitmap(null);
                if (keyboardMode.equals("online") || keyboardMode.equals("new") && spaceKeyPressPath == null) {
                    spaceKeyImage.setImageBitmap(spaceKeyPressedBitmap);
                } else if (spaceKeyPressPath.endsWith(".9.png")) {
                    spaceKeyImage.setImageDrawable(spaceKeyPressedPatch);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.fromFile(new File(spaceKeyPressPath)))
                            .into(spaceKeyImage);
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else {
            return;
        }
        // view2 anchors the popup and textView supplies its text.
        showKeyPreview(view2, textView);
    }

    /**
     * 24 is in scaled pixels, the unit TextView.setTextSize(float) uses, so the letters follow the
     * system font scale. Only the 26 letter labels change, and num, dot and comma keep their
     * layout sizes.
     */
    public void applyTextSizes() {
        float i = 24.0f;
        textQ.setTextSize(i);
        textW.setTextSize(i);
        textE.setTextSize(i);
        textR.setTextSize(i);
        textT.setTextSize(i);
        textY.setTextSize(i);
        textU.setTextSize(i);
        textI.setTextSize(i);
        textO.setTextSize(i);
        textP.setTextSize(i);
        textA.setTextSize(i);
        textS.setTextSize(i);
        textD.setTextSize(i);
        textF.setTextSize(i);
        textG.setTextSize(i);
        textH.setTextSize(i);
        textJ.setTextSize(i);
        textK.setTextSize(i);
        textL.setTextSize(i);
        textZ.setTextSize(i);
        textX.setTextSize(i);
        textC.setTextSize(i);
        textV.setTextSize(i);
        textB.setTextSize(i);
        textN.setTextSize(i);
        textM.setTextSize(i);
    }

    /**
     * Applies themeConfig's defaults to the preview after setupDefaults: key heights, popup text
     * color from keyPreviewTextColor, key text color from keyTextColor, suggestion text color from
     * colorSuggested, and the default typeface. The commit writes out anything still pending on
     * the shared editor. Theme images load only after WRITE_EXTERNAL_STORAGE is granted and the
     * default theme file exists; on denial the preview gets no theme images.
     */
    public void applyThemeSettings() {
        adjustKeyHeights();
        setPopupTextColor(Color.parseColor(themeConfig.keyPreviewTextColor));
        applyTextColor(Color.parseColor(themeConfig.keyTextColor));
        setPreviewTextColor(Color.parseColor(themeConfig.colorSuggested));
        applyTypeface(Typeface.DEFAULT);
        prefsEditor.commit();
        PermissionHelper.request(0,
                this,
                new PermissionHelper.PermissionCallback() {
                    @Override public void onGranted() {
                        if (new File(ThemePaths.getDiyDefaultThemeFilePath()).exists()) {
                            loadThemeResources();
                        }
                    }
                    @Override
                    public void onDenied(boolean permanentlyDenied) { }
                },
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Loads a picked image as the new background off the UI thread. doInBackground decodes a
     * scaled copy into backgroundBitmap and writes it as JPEG to the file named by the crop_path
     * preference. onPostExecute shows the source file through Glide. onPreExecute and
     * onPostExecute swap the progress bar and the save button, so no save can be started while the
     * crop runs.
     */
    public class CropImageTask extends AsyncTask<String, Void, String> {
        public File cropFile;
        public FileOutputStream outputStream;
        public Uri sourceUri;

        public CropImageTask(Uri uri) {
            sourceUri = uri;
        }

        @Override
        @TargetApi(19)
        @RequiresApi(api = 19)
        public String doInBackground(String... strArr) {
            try {
                // cropFile is the source file, not the crop_path output. A Uri that does not
                // resolve makes new File(null) throw, which leaves cropFile null for
                // onPostExecute.
                cropFile = new File(getRealPathFromUri(IPhoneUserThemeActivity.this,sourceUri));
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The requested size is screenWidth by a third of the screen height; on a
                // 1080x2340 display that is 1080 and 780. The result goes into the static
                // backgroundBitmap as well.
                bitmap = backgroundBitmap = decodeScaledBitmap(getRealPathFromUri(IPhoneUserThemeActivity.this, sourceUri),
                        screenWidth,
                        displayMetrics.heightPixels / 3);
                // bg_bitmap_tmp now names the crop_path file, which the next lines fill with the
                // scaled image.
                putStringPref("bg_bitmap_tmp", sharedPrefs.getString("crop_path", ""));
                outputStream = new FileOutputStream(sharedPrefs.getString("crop_path", ""));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception | OutOfMemoryError unused) {
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String str) {
            progressBar.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            try {
                // When the source file exists, Glide decodes it and setBackgroundBitmap shows it.
                // Otherwise a single retry runs after 1000 ms through handler. A null cropFile
                // throws here, and the catch then sets a null background, which shows
                // KeyboardAssets.shadowColor.
                if (cropFile.exists()) {
                    Glide.with(IPhoneUserThemeActivity.this)
                            .asBitmap()
                            .load(cropFile)
                            .into(new SimpleTarget<Bitmap>() {
                                public void onLoadFailed(Exception exc, Drawable drawable) {
                                    Toast.makeText(IPhoneUserThemeActivity.this, "Error Cropiing Image", 0).show();
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    setBackgroundBitmap(bitmap);
                                }
                            });
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(IPhoneUserThemeActivity.this)
                                .asBitmap()
                                .load(cropFile)
                                .into(new SimpleTarget<Bitmap>() {
                                    public void onLoadFailed(Exception exc, Drawable drawable) {
                                        Toast.makeText(IPhoneUserThemeActivity.this, "Error Cropiing Image", 0).show();
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        setBackgroundBitmap(bitmap);
                                    }
                                });
                    }
                }, 1000);
            } catch (Exception | OutOfMemoryError unused) {
                setBackgroundBitmap(null);
            }
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the edited theme in three stages. onPreExecute, on the UI thread, captures
     * keyboardLayout and its 240x164 thumbnail and sets failed if either is null. doInBackground
     * builds KeyboardAssets.currentTheme through saveThemeConfig and hands the file writing and
     * theme activation to the UI thread. onPostExecute opens KeyboardMainActivity on success or
     * shows an error toast.
     */
    public class SaveThemeTask extends AsyncTask<String, Void, String> {
        public Bitmap keyboardBitmap;
        public Bitmap screenshotBitmap;
        public String themeName;
        public boolean failed = false;

        public SaveThemeTask() {
        }

        @Override
        public String doInBackground(String... strArr) {
            if (!failed) {
                // Every save uses the folder name held in ThemePaths.userThemeFolderName, so
                // saving again while that value is unchanged writes into the same folder.
                themeName = ThemePaths.userThemeFolderName;
                saveThemeConfig(themeName);
                new Thread() {
                    @Override
                    public void run() {
                        // Everything below runs on the UI thread. It is posted from the worker
                        // thread before doInBackground returns, so it runs before onPostExecute.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // keyboardBitmap, the thumbnail, becomes DiyResize.jpg, and
                                // screenshotBitmap becomes DiyBg.jpg.
                                saveThemeFiles(IPhoneUserThemeActivity.this, themeName, keyboardBitmap, screenshotBitmap);
                                // The sequence from buildThemeSequence identifies the new theme
                                // for every apply call and for setAddOnEnabled. Each effect, the
                                // font and the sound are taken from their draft "_tmp"
                                // preferences.
                                CharSequence buildThemeSequence = MyKeyboardApplication.mKeyboardThemeFactory.buildThemeSequence(themeName);
                                String effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "effect_path_tmp");
                                ThemeSettings.applyEffect(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "effect_new_path_tmp");
                                ThemeSettings.applyNewEffect(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "animation_path_tmp");
                                ThemeSettings.applyAnimation(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "sparkle_path_tmp");
                                ThemeSettings.applySparkle(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "falling_path_tmp");
                                ThemeSettings.applyFalling(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "font_path_tmp");
                                ThemeSettings.applyFont(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                MyKeyboardApplication.getKeyboardThemeFactory(IPhoneUserThemeActivity.this).setAddOnEnabled(buildThemeSequence, true);
                                effectPath = PrefUtils.getString2(IPhoneUserThemeActivity.this, "sound_path_tmp");
                                ThemeSettings.applySound(IPhoneUserThemeActivity.this, effectPath, buildThemeSequence.toString());
                                ThemeSettings.applyTheme(IPhoneUserThemeActivity.this, buildThemeSequence.toString());
                                float f = sharedPrefs.getFloat(getResources().getString(R.string.pref_key_sound), 0.3f);
                                // saveThemeFiles has already rewritten labelText to the copied
                                // sound file when one was copied, so saveSoundVolume sees that
                                // path, or the earlier value otherwise. The volume read here
                                // defaults to 0.3.
                                saveSoundVolume(KeyboardAssets.currentTheme.labelText, f);
                            }
                        });
                    }
                }.run();
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongThread", "WrongConstant"})
        public void onPostExecute(String str) {
            if (!failed) {
                Toast.makeText(IPhoneUserThemeActivity.this,"Theme Created...!", 0).show();
                openKeyboardMain();
            } else {
                Toast.makeText(IPhoneUserThemeActivity.this, "Error in save keyboard try again !", 1).show();
            }
            super.onPostExecute(str);
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            IPhoneUserThemeActivity.showTopMenus();
            // The capture happens here on the UI thread, after showTopMenus has put the top menus
            // back in place of the hint strip, so the screenshot shows the menus.
            screenshotBitmap = captureView(keyboardLayout);
            keyboardBitmap = scaleToThumb(screenshotBitmap);
            // A null capture or thumbnail sets failed, which makes doInBackground skip all work
            // and onPostExecute show the error toast.
            if (keyboardBitmap == null || screenshotBitmap == null) {
                failed = true;
            }
        }
    }

    /**
     * Shows a new background. preview_color_change is reset and the color filter and background
     * are cleared, then the bitmap is set 100 ms later on a new Handler. A null bitmap shows
     * KeyboardAssets.shadowColor instead. backgroundBitmap is updated at once, before the delayed
     * set, so loadBackground already uses the new image.
     */
    public void setBackgroundBitmap(final Bitmap bitmap) {
        putBoolPref("preview_color_change", false);
        keyboardBgImage.setColorFilter(null);
        try {
            keyboardBgImage.setBackground(null);
        } catch (Exception ignored) {
        }
        if (bitmap != null) {
            try {
                // new Handler() binds to the calling thread's looper, so callers must be on the
                // main thread, as the Glide callbacks and onPostExecute above are.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardBgImage.setImageBitmap(bitmap);
                    }
                }, 100);
            } catch (Exception | OutOfMemoryError unused) {
                keyboardBgImage.setBackgroundColor(KeyboardAssets.shadowColor);
            }
        } else {
            keyboardBgImage.setBackgroundColor(KeyboardAssets.shadowColor);
        }
        backgroundBitmap = bitmap;
    }

    /**
     * Applies a key text color and records it in currentLayout.keyCode, ColorCode and
     * color_select.
     */
    public void setKeyColor(int c) {
        KeyboardAssets.currentLayout.keyCode = c;
        applyTextColor(c);
        putIntPref("ColorCode", c);
        putBoolPref("color_select", true);
    }

    /**
     * Tints the five top-strip buttons and records the choice. menu_color_check and
     * menu_color_final_tmp are the keys saveThemeConfig reads back, and currentLayout gets visible
     * set to true and maxLength set to the color. SRC_IN keeps each icon's shape from its own
     * alpha and fills it with the single color.
     */
    public void setMenuColor(int i) {
        prefsEditor.putBoolean("menu_color_check", true);
        prefsEditor.putInt("menu_color_final_tmp", i);
        prefsEditor.commit();
        IPhoneKeyboardConfig config = KeyboardAssets.currentLayout;
        config.visible = true;
        config.maxLength = i;
        menuButton.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN));
        emojiButton.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN));
        voiceButton.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN));
        transButton.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN));
        closeButton.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The first drawable goes to the 26 letters plus dot and comma, the second to shift, delete,
     * num and enter, and the third to space. This matches the split used by loadKeyImages.
     */
    public void applyKeyDrawables(NinePatchDrawable ninePatchDrawable, NinePatchDrawable ninePatchDrawable2, NinePatchDrawable ninePatchDrawable3) {
        clearKeyImages();
        keyQImage.setImageDrawable(ninePatchDrawable);
        keyWImage.setImageDrawable(ninePatchDrawable);
        keyEImage.setImageDrawable(ninePatchDrawable);
        keyRImage.setImageDrawable(ninePatchDrawable);
        keyTImage.setImageDrawable(ninePatchDrawable);
        keyYImage.setImageDrawable(ninePatchDrawable);
        keyUImage.setImageDrawable(ninePatchDrawable);
        keyIImage.setImageDrawable(ninePatchDrawable);
        keyOImage.setImageDrawable(ninePatchDrawable);
        keyPImage.setImageDrawable(ninePatchDrawable);
        keyAImage.setImageDrawable(ninePatchDrawable);
        keySImage.setImageDrawable(ninePatchDrawable);
        keyDImage.setImageDrawable(ninePatchDrawable);
        keyFImage.setImageDrawable(ninePatchDrawable);
        keyGImage.setImageDrawable(ninePatchDrawable);
        keyHImage.setImageDrawable(ninePatchDrawable);
        keyJImage.setImageDrawable(ninePatchDrawable);
        keyKImage.setImageDrawable(ninePatchDrawable);
        keyLImage.setImageDrawable(ninePatchDrawable);
        keyZImage.setImageDrawable(ninePatchDrawable);
        keyXImage.setImageDrawable(ninePatchDrawable);
        keyCImage.setImageDrawable(ninePatchDrawable);
        keyVImage.setImageDrawable(ninePatchDrawable);
        keyBImage.setImageDrawable(ninePatchDrawable);
        keyNImage.setImageDrawable(ninePatchDrawable);
        keyMImage.setImageDrawable(ninePatchDrawable);
        dotKeyImage.setImageDrawable(ninePatchDrawable);
        commaKeyImage.setImageDrawable(ninePatchDrawable);
        shiftKeyImage.setImageDrawable(ninePatchDrawable2);
        deleteKeyImage.setImageDrawable(ninePatchDrawable2);
        numKeyImage.setImageDrawable(ninePatchDrawable2);
        enterKeyImage.setImageDrawable(ninePatchDrawable2);
        spaceKeyImage.setImageDrawable(ninePatchDrawable3);
    }

    /**
     * Shows the normal key's pressed image on one letter key, the counterpart of
     * setUnpressedKeyImage. A null keyPressPath in "new" mode uses keyPressedBitmap, and failures
     * are ignored.
     */
    public void refreshKeyImage(ImageView imageView) {
        try {
            imageView.setImageBitmap(null);
            if (keyboardMode.equals("online") || keyboardMode.equals("new") && keyPressPath == null) {
                imageView.setImageBitmap(keyPressedBitmap);
            } else if (keyPressPath.endsWith(".9.png")) {
                imageView.setImageDrawable(keyPressedPatch);
            } else {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(keyPressPath)))
                        .into(imageView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the key press volume and then sets the key sound from the sound path. null stops
     * after the volume. An empty string turns sound_on off and sets an empty key sound. Any other
     * value turns sound_on on with "default_system_sound". Only whether the path is empty matters
     * here; the path itself is not stored.
     */
    public void saveSoundVolume(String str, float f) {
        sharedPrefs.edit().putFloat("pref_keypress_sound_volume", f).commit();
        if (str == null) {
            return;
        }
        if (str.equals("")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sound_on", false).commit();
            ThemeSettings.setKeySound(this, "");
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sound_on", true).commit();
        ThemeSettings.setKeySound(this, "default_system_sound");
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        String str = ThemePaths.getMainPath();
        if (!new File(str + "DIYBackground/").exists()) {
            String str2 = ThemePaths.getMainPath();
            new File(str2 + "DIYBackground/").mkdir();
        }
        if (i == 100 && i2 == RESULT_OK && intent != null) {
            // Only the first entry is used; the picker was started with multiple mode off.
            PickedImage image = (PickedImage) intent.getParcelableArrayListExtra("ImagePickerImages").get(0);
            Intent intent2 = new Intent(this, CropActivity.class);
            intent2.putExtra("image_uri", image.getPath());
            intent2.putExtra("isFromUserTheme", true);
            startActivity(intent2);
        }
    }

    @Override
    public void onBackPressed() {
        closeExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_user_theme);
        instance = this;
        sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = sharedPrefs.edit();
        adManager = new AdManager(getApplicationContext());
        bindViews();
        setupDefaults();
        if (isFinishing()) {
            return;
        }
        applyThemeSettings();
        setTouchListeners();
        // When isPickImageOnCreate is set, the picker opens right away instead of waiting for the
        // pick button.
        if (sharedPrefs.getBoolean("isPickImageOnCreate", false))
            pickImage();
        setupSampleList();
        scheduleThemeFullAd();
        showExitDialog();
    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            if (!isFinishing() && previewPopup != null && previewPopup.isShowing()) {
                previewPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
        if (isFinishing()) {
            try {
                Glide.with(this).onDestroy();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getUnPressClick(view);
                int[] iArr = new int[2];
                view.getLocationOnScreen(iArr);
                break;
            case MotionEvent.ACTION_UP:
                getPressClick(view);
                break;
        }
        return true;
    }

    /**
     * Restores the normal unpressed image on a letter key, choosing the decoded bitmap, the
     * nine-patch or a Glide load of keyUpPath as the other handlers do. Failures are ignored.
     */
    public void setUnpressedKeyImage(ImageView view) {
        try {
            view.setImageBitmap(null);
            if (keyboardMode.equals("online")) {
                view.setImageBitmap(keyUnpressedBitmap);
            } else if (keyUpPath.endsWith(".9.png")) {
                view.setImageDrawable(keyUnpressedPatch);
            } else {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(keyUpPath)))
                        .into(view);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the six key image paths at once. After 200 ms, on a new main-thread Handler, it
     * decodes every image, but only if the normal unpressed file exists. When keyUp ends with
     * ".9.png", all six key images plus the popup and suggestion-strip images become nine-patch
     * drawables and are applied. Otherwise, or if building them throws, loadKeyImages loads the
     * files directly. Until the runnable runs, the bitmap and patch fields keep their earlier
     * values, although the press handlers already see the new paths.
     */
    public void loadKeyPaths(final String keyUp,
                             final String keyPress,
                             final String sideKeyUp,
                             final String sideKeyPress,
                             final String spaceKeyUp,
                             final String spaceKeyPress,
                             final String popup,
                             final String sugg
                             ) {
        keyUpPath = keyUp;
        keyPressPath = keyPress;
        sideKeyUpPath = sideKeyUp;
        sideKeyPressPath = sideKeyPress;
        spaceKeyUpPath = spaceKeyUp;
        spaceKeyPressPath = spaceKeyPress;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (new File(keyUp).exists()) {
                    keyUnpressedBitmap = BitmapFactory.decodeFile(keyUp);
                    keyPressedBitmap = BitmapFactory.decodeFile(keyPress);
                    sideKeyUnpressedBitmap = BitmapFactory.decodeFile(sideKeyUp);
                    sideKeyPressedBitmap = BitmapFactory.decodeFile(sideKeyPress);
                    spaceKeyUnpressedBitmap = BitmapFactory.decodeFile(spaceKeyUpPath);
                    spaceKeyPressedBitmap = BitmapFactory.decodeFile(spaceKeyPress);
                    Bitmap decodeFile5 = BitmapFactory.decodeFile(popup);
                    Bitmap decodeFile6 = BitmapFactory.decodeFile(sugg);
                    try {
                        // Only keyUp's suffix is checked, and the other five key images are then
                        // treated as nine-patches too.
                        if (keyUp.endsWith(".9.png")) {
                            IPhoneUserThemeActivity syncKeyStateMonitor = IPhoneUserThemeActivity.this;
                            syncKeyStateMonitor.keyUnpressedPatch = DrawableUtils.createNinePatchDrawable(syncKeyStateMonitor.getResources(), syncKeyStateMonitor.keyUnpressedBitmap, "key_unpresed.9.png");
                            IPhoneUserThemeActivity syncKeyStateMonitor2 = IPhoneUserThemeActivity.this;
                            syncKeyStateMonitor2.keyPressedPatch = DrawableUtils.createNinePatchDrawable(syncKeyStateMonitor2.getResources(), syncKeyStateMonitor2.keyPressedBitmap, "key_presed.9.png");
                            IPhoneUserThemeActivity drawableViewConfig = IPhoneUserThemeActivity.this;
                            drawableViewConfig.sideKeyUnpressedPatch = DrawableUtils.createNinePatchDrawable(drawableViewConfig.getResources(), drawableViewConfig.sideKeyUnpressedBitmap, "sidekey_unpresed.9.png");
                            IPhoneUserThemeActivity drawableViewConfig2 = IPhoneUserThemeActivity.this;
                            drawableViewConfig2.sideKeyPressedPatch = DrawableUtils.createNinePatchDrawable(drawableViewConfig2.getResources(), drawableViewConfig2.sideKeyPressedBitmap, "sidekey_presed.9.png");
                            IPhoneUserThemeActivity drawableViewConfig3 = IPhoneUserThemeActivity.this;
                            drawableViewConfig3.spaceKeyUnpressedPatch = DrawableUtils.createNinePatchDrawable(drawableViewConfig3.getResources(), drawableViewConfig3.spaceKeyUnpressedBitmap, "spacekey_unpresed.9.png");
                            IPhoneUserThemeActivity drawableViewConfig4 = IPhoneUserThemeActivity.this;
                            drawableViewConfig4.spaceKeyPressedPatch = DrawableUtils.createNinePatchDrawable(drawableViewConfig4.getResources(), drawableViewConfig4.spaceKeyPressedBitmap, "spacekey_presed.9.png");
                            popupBackground = DrawableUtils.createNinePatchDrawable(getResources(), decodeFile5, "popup_bg.9.png");
                            topBackground = DrawableUtils.createNinePatchDrawable(IPhoneUserThemeActivity.this.getResources(), decodeFile6, "top_bg.9.png");
                            applyKeyDrawables(keyUnpressedPatch, sideKeyUnpressedPatch, spaceKeyUnpressedPatch);
                            topBgImage.setBackground(null);
                            topBgImage.setImageDrawable(topBackground);
                            return;
                        }
                        IPhoneUserThemeActivity syncKeyRuntimeState = IPhoneUserThemeActivity.this;
                        syncKeyRuntimeState.loadKeyImages(syncKeyRuntimeState, keyUp, sideKeyUp, spaceKeyUpPath, popup, sugg);
                    } catch (Exception unused) {
                        IPhoneUserThemeActivity syncKeyRuntimeState2 = IPhoneUserThemeActivity.this;
                        syncKeyRuntimeState2.loadKeyImages(syncKeyRuntimeState2, keyUp, sideKeyUp, spaceKeyUpPath, popup, sugg);
                    }
                }
            }
        }, 200);
    }

    /**
     * Routes all 33 key views to onTouch. A view left out here would show no pressed state and no
     * preview.
     */
    public void setTouchListeners() {
        keyQImage.setOnTouchListener(this);
        keyWImage.setOnTouchListener(this);
        keyEImage.setOnTouchListener(this);
        keyRImage.setOnTouchListener(this);
        keyTImage.setOnTouchListener(this);
        keyYImage.setOnTouchListener(this);
        keyUImage.setOnTouchListener(this);
        keyIImage.setOnTouchListener(this);
        keyOImage.setOnTouchListener(this);
        keyPImage.setOnTouchListener(this);
        keyAImage.setOnTouchListener(this);
        keySImage.setOnTouchListener(this);
        keyDImage.setOnTouchListener(this);
        keyFImage.setOnTouchListener(this);
        keyGImage.setOnTouchListener(this);
        keyHImage.setOnTouchListener(this);
        keyJImage.setOnTouchListener(this);
        keyKImage.setOnTouchListener(this);
        keyLImage.setOnTouchListener(this);
        keyZImage.setOnTouchListener(this);
        keyXImage.setOnTouchListener(this);
        keyCImage.setOnTouchListener(this);
        keyVImage.setOnTouchListener(this);
        keyBImage.setOnTouchListener(this);
        keyNImage.setOnTouchListener(this);
        keyMImage.setOnTouchListener(this);
        dotKeyImage.setOnTouchListener(this);
        commaKeyImage.setOnTouchListener(this);
        shiftKeyImage.setOnTouchListener(this);
        deleteKeyImage.setOnTouchListener(this);
        spaceKeyImage.setOnTouchListener(this);
        enterKeyImage.setOnTouchListener(this);
        numKeyImage.setOnTouchListener(this);
    }

    /**
     * Colors every key label, including num, comma and dot, and tints the four key icons with the
     * same color through setColorFilter.
     */
    public final void applyTextColor(int i) {
        textQ.setTextColor(i);
        textW.setTextColor(i);
        textE.setTextColor(i);
        textR.setTextColor(i);
        textT.setTextColor(i);
        textY.setTextColor(i);
        textU.setTextColor(i);
        textI.setTextColor(i);
        textO.setTextColor(i);
        textP.setTextColor(i);
        textA.setTextColor(i);
        textS.setTextColor(i);
        textD.setTextColor(i);
        textF.setTextColor(i);
        textG.setTextColor(i);
        textH.setTextColor(i);
        textJ.setTextColor(i);
        textK.setTextColor(i);
        textL.setTextColor(i);
        textZ.setTextColor(i);
        textX.setTextColor(i);
        textC.setTextColor(i);
        textV.setTextColor(i);
        textB.setTextColor(i);
        textN.setTextColor(i);
        textM.setTextColor(i);
        textNum.setTextColor(i);
        textComma.setTextColor(i);
        textDot.setTextColor(i);
        deleteIconView.setColorFilter(i);
        shiftIconView.setColorFilter(i);
        spaceIconView.setColorFilter(i);
        enterIconView.setColorFilter(i);
    }

    /**
     * Only the 26 letter labels get the typeface.
     */
    public void applyTypeface(Typeface typeface) {
        textQ.setTypeface(typeface);
        textW.setTypeface(typeface);
        textE.setTypeface(typeface);
        textR.setTypeface(typeface);
        textT.setTypeface(typeface);
        textY.setTypeface(typeface);
        textU.setTypeface(typeface);
        textI.setTypeface(typeface);
        textO.setTypeface(typeface);
        textP.setTypeface(typeface);
        textA.setTypeface(typeface);
        textS.setTypeface(typeface);
        textD.setTypeface(typeface);
        textF.setTypeface(typeface);
        textG.setTypeface(typeface);
        textH.setTypeface(typeface);
        textJ.setTypeface(typeface);
        textK.setTypeface(typeface);
        textL.setTypeface(typeface);
        textZ.setTypeface(typeface);
        textX.setTypeface(typeface);
        textC.setTypeface(typeface);
        textV.setTypeface(typeface);
        textB.setTypeface(typeface);
        textN.setTypeface(typeface);
        textM.setTypeface(typeface);
    }

    /**
     * Copies the default theme's icons folder and each density drawable folder that exists, hdpi
     * through xxxhdpi, into themeDir under the same names. themeDir must already have been set by
     * saveThemeFiles. The first exception stops the remaining copies without any message.
     */
    public void copyIconFolders() {
        try {
            File file;
            if (new File(ThemePaths.getDiyDefaultFolder()).exists()) {
                File file2 = new File(ThemePaths.getDiyDefaultFolder() + "icons");
                IPhoneDiyActivity.copyDirectory(file2, new File(themeDir, file2.getName()));
            }
            if (new File(ThemePaths.getDiyDefaultFolder() + "drawable-hdpi").exists()) {
                file = new File(ThemePaths.getDiyDefaultFolder() + "drawable-hdpi");
                IPhoneDiyActivity.copyDirectory(file, new File(themeDir, file.getName()));
            }
            if (new File(ThemePaths.getDiyDefaultFolder() + "drawable-mdpi").exists()) {
                file = new File(ThemePaths.getDiyDefaultFolder() + "drawable-mdpi");
                IPhoneDiyActivity.copyDirectory(file, new File(themeDir, file.getName()));
            }
            if (new File(ThemePaths.getDiyDefaultFolder() + "drawable-xhdpi").exists()) {
                file = new File(ThemePaths.getDiyDefaultFolder() + "drawable-xhdpi");
                IPhoneDiyActivity.copyDirectory(file, new File(themeDir, file.getName()));
            }
            if (new File(ThemePaths.getDiyDefaultFolder() + "drawable-xxhdpi").exists()) {
                file = new File(ThemePaths.getDiyDefaultFolder() + "drawable-xxhdpi");
                IPhoneDiyActivity.copyDirectory(file, new File(themeDir, file.getName()));
            }
            if (new File(ThemePaths.getDiyDefaultFolder() + "drawable-xxxhdpi").exists()) {
                file = new File(ThemePaths.getDiyDefaultFolder() + "drawable-xxxhdpi");
                IPhoneDiyActivity.copyDirectory(file, new File(themeDir, file.getName()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes a file in two passes. With inJustDecodeBounds, the first pass reads only the
     * dimensions. calculateInSampleSize turns them and the requested size, passed as i2 then i,
     * into a sample size, and the second pass decodes at that reduced size. Example: a sample size
     * of 4 decodes a 4000x3000 image as 1000x750. A missing file gives null. The final
     * createBitmap with an identity Matrix returns a bitmap of the same size.
     */
    public Bitmap decodeScaledBitmap(String str, int i, int i2) {
        Bitmap bitmap = null;
        File file = new File(str);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        } catch (FileNotFoundException ignored) {
        }
        options.inSampleSize = IPhoneDiyActivity.calculateInSampleSize(options, i2, i);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        } catch (FileNotFoundException ignored) {
        }
        if (bitmap != null) {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Matrix(), true);
        }
        return null;
    }

    /**
     * Shows the prepared exit dialog. If showing it throws, the activity and its task are removed
     * instead.
     */
    public final void closeExitDialog() {
        try {
            if (exitDialog != null) {
                exitDialog.show();
            }
        } catch (Exception unused) {
            finishAndRemove();
        }
    }

    /**
     * Builds description.json. id is the text after the name's last space, so "My Theme 3" gives
     * "3", and a name without spaces gives the whole name because lastIndexOf returns -1 and
     * substring(0) is used. is_live is "true" only when currentTheme.fontPath ends in ".gif". As a
     * side effect it also stores folderName (package name plus "." plus themeName) and sets
     * onlineThemeSelected and diy_bg to true. A JSONException gives null.
     */
    public String createThemeJson(String themeName) {
        try {
            JSONObject obj = new JSONObject();
            int index = themeName.lastIndexOf(" ");
            String id = themeName.substring(index + 1);
            obj.put("id", id);
            obj.put("name", themeName);
            obj.put("package_name", getPackageName());
            obj.put("is_live", KeyboardAssets.currentTheme.fontPath.endsWith(".gif") ? "true" : "false");
            obj.put("preview", "DiyResize.jpg");
            obj.put("type", "diy");
            String str = getPackageName();
            String folder = str + "." + themeName;
            prefsEditor.putString("folderName", folder);
            prefsEditor.putBoolean("onlineThemeSelected", true);
            prefsEditor.putBoolean("diy_bg", true);
            prefsEditor.commit();
            return obj.toString();
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Builds resources.json from two sources. Colors, text shadow size, sound, effects and toggles
     * come from KeyboardAssets.currentTheme. Image names, sizes and the remaining colors are
     * copied unchanged from themeConfig. Colors are written as six hex digits after the alpha byte
     * is masked off. Example: gravity 0xFF3A7BD5 becomes "#3A7BD5", and 0x80FF0000 becomes
     * "#FF0000", which drops its transparency.
     */
    public String buildThemeJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The background name follows the same ".gif" test on fontPath as is_live in
            // description.json.
            String background = KeyboardAssets.currentTheme.fontPath.endsWith(".gif") ? "/DiyPreview.gif" : "/DiyPreview.jpg";
            jsonObject.put("background", background);

            // One key color fills six text and hint entries, so all key labels share it in the
            // saved theme.
            String keyTextColor = String.format("#%06X", Integer.valueOf(KeyboardAssets.currentTheme.gravity & 0xffffff));
            jsonObject.put("keyTextColor", keyTextColor);
            jsonObject.put("functionalTextColor", keyTextColor);
            jsonObject.put("spaceTextColor", keyTextColor);
            jsonObject.put("spaceSideIndicatorColor", keyTextColor);
            jsonObject.put("keyHintLabelColor", keyTextColor);
            jsonObject.put("keyHintLetterColor", keyTextColor);
            jsonObject.put("keyPreviewTextColor", String.format("#%06X", Integer.valueOf(KeyboardAssets.currentTheme.sortOrder & 0xffffff)));

            // The suggestion color also fills the auto-correct, typed-word, valid-word and
            // gesture-trail entries.
            String colorSuggested = String.format("#%06X", Integer.valueOf(KeyboardAssets.currentTheme.textColor & 0xffffff));
            jsonObject.put("colorSuggested", colorSuggested);
            jsonObject.put("colorAutoCorrect", colorSuggested);
            jsonObject.put("colorTypedWord", colorSuggested);
            jsonObject.put("colorValidTypedWord", colorSuggested);
            jsonObject.put("gestureTrailColor", colorSuggested);

            jsonObject.put("textShadowColor", themeConfig.textShadowColor);
            jsonObject.put("textShadowRadius", KeyboardAssets.currentTheme.textSize);
            jsonObject.put("keyTextInactivatedColor", themeConfig.keyTextInactivatedColor);
            jsonObject.put("shiftedLetterHintActivatedColor", themeConfig.shiftedLetterHintActivatedColor);
            jsonObject.put("shiftedLetterHintInactivatedColor", themeConfig.shiftedLetterHintInactivatedColor);

            jsonObject.put("normalKeyUp", themeConfig.normalKeyUp);
            jsonObject.put("normalKeyPress", themeConfig.normalKeyPress);
            jsonObject.put("sideKeyUp", themeConfig.sideKeyUp);
            jsonObject.put("sideKeyPress", themeConfig.sideKeyPress);
            jsonObject.put("spaceKeyUp", themeConfig.spaceKeyUp);
            jsonObject.put("spaceKeyPress", themeConfig.spaceKeyPress);
            jsonObject.put("longPressDataBg", themeConfig.longPressDataBg);
            jsonObject.put("longPressDataKeyUp", themeConfig.longPressDataKeyUp);
            jsonObject.put("longPressDataKeyPress", themeConfig.longPressDataKeyPress);
            jsonObject.put("keyPopup", themeConfig.keyPopup);

            jsonObject.put("topEmojiUp", themeConfig.topEmojiUp);
            jsonObject.put("topEmojiPress", themeConfig.topEmojiPress);
            jsonObject.put("topMenuPress", themeConfig.topMenuPress);
            jsonObject.put("topMenuUp", themeConfig.topMenuUp);
            jsonObject.put("topVoicePress", themeConfig.topVoicePress);
            jsonObject.put("topVoiceUp", themeConfig.topVoiceUp);
            jsonObject.put("topTransPress", themeConfig.topTransPress);
            jsonObject.put("topTransUp", themeConfig.topTransUp);
            jsonObject.put("topHideUp", themeConfig.topHideUp);
            jsonObject.put("topHidePress", themeConfig.topHidePress);
            jsonObject.put("sugg_bg", themeConfig.sugg_bg);
            jsonObject.put("sugg_divider", themeConfig.sugg_divider);
            jsonObject.put("clear_hint_up", themeConfig.clear_hint_up);
            jsonObject.put("clear_hint_press", themeConfig.clear_hint_press);

            jsonObject.put("paletteBgColor", themeConfig.paletteBgColor);
            jsonObject.put("paletteContentColor", themeConfig.paletteContentColor);
            jsonObject.put("setting_indicator_color", themeConfig.setting_indicator_color);

            jsonObject.put("keyTextSize", themeConfig.keyTextSize);
            jsonObject.put("moreHintKeyTextSize", themeConfig.moreHintKeyTextSize);
            jsonObject.put("keyTopTextRightPadding", themeConfig.keyTopTextRightPadding);
            jsonObject.put("keyPadding",  themeConfig.keyPadding);
            jsonObject.put("fontStyle", KeyboardAssets.currentTheme.hintText);

            jsonObject.put("soundPath", KeyboardAssets.currentTheme.labelText);
            // The volume is read again from the preferences, with a default of 0.3, the same value
            // that saveSoundVolume stores after the save.
            jsonObject.put("SoundVolume", sharedPrefs.getFloat(getResources().getString(R.string.pref_key_sound), 0.3f));
            jsonObject.put("isMenuColorApply", KeyboardAssets.currentTheme.italic);
            jsonObject.put("topMenuColor", String.format("#%06X", Integer.valueOf(KeyboardAssets.currentTheme.paddingTop & 0xffffff)));

            jsonObject.put("isBgColorApply", KeyboardAssets.currentTheme.bold);
            jsonObject.put("bgColor",  KeyboardAssets.currentTheme.paddingLeft);

            jsonObject.put("is_text_shadow", KeyboardAssets.currentTheme.underlined);
            jsonObject.put("KeyTrans",  KeyboardAssets.currentTheme.width);
            jsonObject.put("TopTrans", KeyboardAssets.currentTheme.depth);
            jsonObject.put("SparkleTrans", KeyboardAssets.currentTheme.rowIndex);
            jsonObject.put("AnimationTrans", KeyboardAssets.currentTheme.columnIndex);
            jsonObject.put("FallingTrans",  KeyboardAssets.currentTheme.spanCount);

            jsonObject.put("is_effect_on", KeyboardAssets.currentTheme.visible);
            jsonObject.put("effect_path", KeyboardAssets.currentTheme.packageName);
            jsonObject.put("effect_new_path",  KeyboardAssets.currentTheme.summaryText);
            jsonObject.put("sparkle_path",  KeyboardAssets.currentTheme.titleText);
            jsonObject.put("animation_path",  KeyboardAssets.currentTheme.subtitleText);
            jsonObject.put("falling_path",  KeyboardAssets.currentTheme.footerText);
            jsonObject.put("effect_pos", KeyboardAssets.currentTheme.height);

            jsonObject.put("suggestiontextsize", KeyboardAssets.currentTheme.margin);
            jsonObject.put("package_name", "");
            jsonObject.put("isEdited", false);
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.w("msg", "Error in createJsonFile== " + e.getMessage());
            return null;
        }
    }

    /**
     * Shows the ad chosen by UserThemeFull, where the default "none" shows nothing. "ad-adx"
     * alternates through UserThemeFullAds, which defaults to true: the first call shows the admob
     * ad and sets the flag false, and the next shows adx and sets it back to true.
     */
    public final void showAdOnFinish() {
        if (sharedPrefs.getString("UserThemeFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (sharedPrefs.getString("UserThemeFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (sharedPrefs.getString("UserThemeFull", "none").equals("ad-adx")) {
            if (sharedPrefs.getBoolean("UserThemeFullAds", true)) {
                prefsEditor.putBoolean("UserThemeFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("UserThemeFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Closes the current preview popup while the activity is not finishing, and ignores any
     * failure.
     */
    public void dismissPreview() {
        try {
            if (!isFinishing() && previewPopup != null && previewPopup.isShowing()) {
                previewPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the pressed key's text in a new PopupWindow and dismisses it 200 ms later. popupView
     * normally comes from bindViews, and the null branch rebuilds it only when popupLayout is
     * missing. The popup is placed at the key with a -230 px vertical offset, which lifts it above
     * the key. The animation style follows KeyboardAssets.active. The delayed dismissal reads the
     * previewPopup field when it runs, so it closes whichever popup is current at that moment.
     */
    public final void showKeyPreview(ImageView imageView, TextView textView) {
        try {
            if (popupLayout == null) {
                popupView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.iphone_view_diy_popup, null);
                popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
                popupText = (TextView) popupView.findViewById(R.id.popup_txt);
            }
            popupLayout.setBackground(popupBackground);
            popupText.setText(textView.getText());
            if(popupView != null) {
                previewPopup = new PopupWindow(getBaseContext());
                previewPopup.setContentView(popupView);
                previewPopup.setWidth(-2);
                previewPopup.setHeight(-2);
                previewPopup.setBackgroundDrawable(null);
                previewPopup.setFocusable(true);
            }
            if(previewPopup != null) {
                previewPopup.showAsDropDown(imageView, 0, -230, 48);
                if(KeyboardAssets.active) {
                    previewPopup.setAnimationStyle(R.style.PreviewPopupAnimation);
                } else {
                    previewPopup.setAnimationStyle(R.style.KeyPreviewAnimation);
                }
                final Handler handler = new Handler();
                if (!this.isFinishing() && this.previewPopup.isShowing() && this.previewPopup != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPopup.dismiss();
                            } catch(NullPointerException ignored){
                            }
                        }
                    }, 200);
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Looks up every view in iphone_activity_user_theme and wires the back, save, pick and skip
     * buttons. The static fields bound here are shared by the static helpers and point at this
     * instance's views until another instance binds them.
     */
    public void bindViews() {
        defaultPopupLayout = (RelativeLayout) findViewById(R.id.rlDefPrevPop);
        defaultPopupText = (TextView) findViewById(R.id.def_popup_txt);
        settingTitleList = (RecyclerView) findViewById(R.id.setting_title);
        topBgImage = (ImageView) findViewById(R.id.iv_top_bg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        saveButton = (ImageView) findViewById(R.id.iv_save_theme);
        keyQImage = (ImageView) findViewById(R.id.buttonq);
        keyWImage = (ImageView) findViewById(R.id.buttonw);
        keyEImage = (ImageView) findViewById(R.id.buttone);
        keyRImage = (ImageView) findViewById(R.id.buttonr);
        keyTImage = (ImageView) findViewById(R.id.buttont);
        keyYImage = (ImageView) findViewById(R.id.buttony);
        keyUImage = (ImageView) findViewById(R.id.buttonu);
        keyIImage = (ImageView) findViewById(R.id.buttoni);
        keyOImage = (ImageView) findViewById(R.id.buttono);
        keyPImage = (ImageView) findViewById(R.id.buttonp);
        keyAImage = (ImageView) findViewById(R.id.buttona);
        keySImage = (ImageView) findViewById(R.id.buttons);
        keyDImage = (ImageView) findViewById(R.id.buttond);
        keyFImage = (ImageView) findViewById(R.id.buttonf);
        keyGImage = (ImageView) findViewById(R.id.buttong);
        keyHImage = (ImageView) findViewById(R.id.buttonh);
        keyJImage = (ImageView) findViewById(R.id.buttonj);
        keyKImage = (ImageView) findViewById(R.id.buttonk);
        keyLImage = (ImageView) findViewById(R.id.buttonl);
        keyZImage = (ImageView) findViewById(R.id.buttonz);
        keyXImage = (ImageView) findViewById(R.id.buttonx);
        keyCImage = (ImageView) findViewById(R.id.buttonc);
        keyVImage = (ImageView) findViewById(R.id.buttonv);
        keyBImage = (ImageView) findViewById(R.id.buttonb);
        keyNImage = (ImageView) findViewById(R.id.buttonn);
        keyMImage = (ImageView) findViewById(R.id.buttonm);
        dotKeyImage = (ImageView) findViewById(R.id.buttondot);
        commaKeyImage = (ImageView) findViewById(R.id.buttoncomma);
        shiftKeyImage = (ImageView) findViewById(R.id.buttonshift);
        deleteKeyImage = (ImageView) findViewById(R.id.buttonDel);
        enterKeyImage = (ImageView) findViewById(R.id.buttonENter);
        numKeyImage = (ImageView) findViewById(R.id.buttonnum);
        keyboardLayout = (RelativeLayout) findViewById(R.id.rl_keyboard);
        closeKeyboardLayout = (LinearLayout) findViewById(R.id.close_keyboard);
        menuButton = (ImageView) findViewById(R.id.iv_diy_menu);
        emojiButton = (ImageView) findViewById(R.id.iv_diy_emoji);
        voiceButton = (ImageView) findViewById(R.id.iv_diy_voice);
        transButton = (ImageView) findViewById(R.id.iv_diy_trans);
        closeButton = (ImageView) findViewById(R.id.iv_diy_close);
        spaceKeyImage = (ImageView) findViewById(R.id.buttonSpace1);
        textQ = (TextView) findViewById(R.id.textViewq);
        textW = (TextView) findViewById(R.id.textVieww);
        textE = (TextView) findViewById(R.id.textViewe);
        textR = (TextView) findViewById(R.id.textViewr);
        textT = (TextView) findViewById(R.id.textViewt);
        textY = (TextView) findViewById(R.id.textViewy);
        textU = (TextView) findViewById(R.id.textViewu);
        textI = (TextView) findViewById(R.id.textViewi);
        textO = (TextView) findViewById(R.id.textViewo);
        textP = (TextView) findViewById(R.id.textViewp);
        textA = (TextView) findViewById(R.id.textViewa);
        textS = (TextView) findViewById(R.id.textViews);
        textD = (TextView) findViewById(R.id.textViewd);
        textF = (TextView) findViewById(R.id.textViewf);
        textG = (TextView) findViewById(R.id.textViewg);
        textH = (TextView) findViewById(R.id.textViewh);
        textJ = (TextView) findViewById(R.id.textViewj);
        textK = (TextView) findViewById(R.id.textViewk);
        textL = (TextView) findViewById(R.id.textViewl);
        textZ = (TextView) findViewById(R.id.textViewz);
        textX = (TextView) findViewById(R.id.textViewx);
        textC = (TextView) findViewById(R.id.textViewc);
        textV = (TextView) findViewById(R.id.textViewv);
        textB = (TextView) findViewById(R.id.textViewb);
        textN = (TextView) findViewById(R.id.textViewn);
        textM = (TextView) findViewById(R.id.textViewm);
        textDot = (TextView) findViewById(R.id.textViewdot);
        textComma = (TextView) findViewById(R.id.textViewcomma);
        textNum = (TextView) findViewById(R.id.textViewnum);
        deleteIconView = (ImageView) findViewById(R.id.delIcon);
        shiftIconView = (ImageView) findViewById(R.id.shiftIcon);
        spaceIconView = (ImageView) findViewById(R.id.spaceIcon);
        enterIconView = (ImageView) findViewById(R.id.enterIcon);
        keyboardBgImage = (ImageView) findViewById(R.id.iv_keyboard_bg);
        hintLayout = (LinearLayout) findViewById(R.id.ll_diy_hint);
        topMenusLayout = (LinearLayout) findViewById(R.id.ll_diy_top_menus);
        diyHintText = (TextView) findViewById(R.id.txt_diy_hint);
        // The preview popup view is inflated once here and reused by every showKeyPreview call.
        popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.iphone_view_diy_popup, null);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.popup);
        popupText = (TextView) popupView.findViewById(R.id.popup_txt);
        settingLayout = (LinearLayout) findViewById(R.id.diy_setting);
        discreteScrollView = (DiscreteScrollView) findViewById(R.id.discreteScrollView);
        viewPager = (IPhoneNonSwipeableViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        findViewById(R.id.iv_create_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IPhoneUserThemeActivity.hideDefaultPopup();
                PermissionHelper.request(0, IPhoneUserThemeActivity.this, new PermissionHelper.PermissionCallback() {
                    @Override
                    @SuppressLint({"WrongConstant"})
                    public void onGranted() {
                        // Taps within 400 ms of the last accepted one are ignored. Example: after
                        // a tap accepted at 10000 ms elapsed, a tap at 10300 ms gives 300 and is
                        // dropped, while one at 10450 ms runs.
                        if (SystemClock.elapsedRealtime() - lastClickTime >= 400) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            try {
                                // A zero delay still posts, so the task starts on a later pass of
                                // the main loop, after the permission callback has returned.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SaveThemeTask().execute(new String[]{""});
                                    }
                                }, 0);
                            } catch (Exception unused) {
                            }
                        }
                    }

                    @Override
                    public void onDenied(boolean z) {
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
        pickImageButton = (ImageView) findViewById(R.id.ivPickImg);
        skipButton = (ImageView) findViewById(R.id.ivSkipTheme);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openKeyboardMain();
            }
        });
    }

    /**
     * Defines the five settings tabs in the order that setupThemeList's position rules assume: 0
     * text, 1 menu, 2 hint, 3 popup and 4 blur, each with "from_bg" as its second value. It then
     * builds the pages and tab strip, shows the settings area and puts the top menus in view.
     */
    public void setupSampleList() {
        ArrayList<IPhoneKeyValuePair> list = new ArrayList<>();
        list.add(new IPhoneKeyValuePair("TEXT COLOR", "from_bg"));
        list.add(new IPhoneKeyValuePair("MENU COLOR", "from_bg"));
        list.add(new IPhoneKeyValuePair("HINT COLOR", "from_bg"));
        list.add(new IPhoneKeyValuePair("POPUP COLOR", "from_bg"));
        list.add(new IPhoneKeyValuePair("BLUR", "from_bg"));
        populateThemeList(list);
        showSettingLayout();
        showTopMenus();
    }
}
