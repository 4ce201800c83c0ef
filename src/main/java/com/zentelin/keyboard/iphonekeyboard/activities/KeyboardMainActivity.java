/*
 * Runs the keyboard app's home screen. On a first launch it sends the user to a permission or
 * data-copy screen, and it applies a theme passed in by an external theme package. It hosts the
 * themes fragment, a sliding drawer menu and bottom shortcut buttons that open feature screens.
 * Most shortcuts first pass ActivityTracker.checkKeyboardEnabled, and many then call showAdIfDue,
 * which shows a full-screen ad on every Nth click. A layout-change listener detects the soft
 * keyboard from large jumps in the root view's bottom edge and switches between the shortcut view
 * (onShow) and a test-typing row (onHide). Ads start only after the consent flow allows them, and
 * the exit and create-theme dialogs are built 400 ms after creation.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.setup.GuideActivity;
import com.android.inputmethod.latin.setup.PromptDialogEnable;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.fragments.IPhoneThemesHomeFragment;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.EmojiStickerDatabase;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeFactory;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.ActionListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PanelLifecycle;
import com.zentelin.keyboard.iphonekeyboard.other.AdDrawerItem;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;
import com.zentelin.keyboard.iphonekeyboard.other.DrawerItem;
import com.zentelin.keyboard.iphonekeyboard.other.DrawerItemBase;
import com.zentelin.keyboard.iphonekeyboard.other.InputMethodUtils;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.lorvilin.IPhoneCopyDataActivity;
import com.lorvilin.TelvaVoActivity;
import com.lorvilin.IPhonePrivacyPolicyActivity;
import com.quataro.QuataRoActivity;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import app.adapters.MenuAdapter;
import app.guide.GuideToast;
import app.util.ActivityTracker;
import app.util.DisplayUtils;
import app.util.KeyboardAssets;
import app.util.KeyboardPrefs;
import app.util.PermissionDialog;
import app.util.StickerUtils;
import app.util.ThemeSettings;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentRequestParameters;

import storage.AdConfig;
import storage.AppPrefs;
import storage.ThemePaths;

import prefs.AppInitializer;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.BaseActivity2;

public class KeyboardMainActivity extends BaseActivity2 implements View.OnLayoutChangeListener, PanelLifecycle, ActionListener, MenuAdapter.OnItemClickListener {
   /**
    * Drawer positions handled by onMenuItemSelected. Each value equals the row's index in
    * setupMenuList, where index 15 is an ad slot and so has no constant.
    */
   public static final int MENU_THEMES_HOME = 0;
   public static final int MENU_STICKERS = 1;
   public static final int MENU_CREATE_THEME = 2;
   public static final int MENU_LANGUAGE = 3;
   public static final int MENU_FONTS = 4;
   public static final int MENU_SOUND = 5;
   public static final int MENU_EFFECTS = 6;
   public static final int MENU_NEW_EFFECTS = 7;
   public static final int MENU_ANIMATIONS = 8;
   public static final int MENU_FALLING = 9;
   public static final int MENU_BIGMOJI = 10;
   public static final int MENU_EMOJI_ART = 11;
   public static final int MENU_SETTINGS = 12;
   public static final int MENU_WALLPAPER = 13;
   public static final int MENU_SHARE = 14;
   public static final int MENU_SHARE_APP = 16;
   public static final int MENU_RATE_US = 17;
   public static final int MENU_ABOUT_US = 18;
   public static final int MENU_TUTORIAL = 19;
   public static final String TAG = "KeyboardMainActivity";
   /**
    * Set to the latest created activity in onCreate and not cleared anywhere in this class.
    */
   public static KeyboardMainActivity instance;

   public ImageView showKeyboardButton;
   public View rootView;
   /**
    * Main-thread handler that runs showIconRunnable and the delayed onHide after a theme is
    * applied.
    */
   public Handler handler = new Handler();
   /**
    * A quarter of the screen height, set in bindViews; a bottom-edge shift larger than this counts
    * as the soft keyboard opening or closing.
    */
   public int keyboardHeightThreshold = 0;
   /**
    * True while onLayoutChange judges the soft keyboard to be up; read by isReady, onUpdate and
    * onStop.
    */
   public boolean keyboardOpen;
   /**
    * Reused by requestPermissions, which clears it and refills it with the permissions not yet
    * granted.
    */
   public List<String> permissionsToRequest = new ArrayList<>();
   public String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

   public Runnable showIconRunnable = new ShowIconRunnable();
   /**
    * Creation time; onUpdate ignores calls made within 1500 ms of it.
    */
   public long startTime = System.currentTimeMillis();
   public AnimatorSet animatorSet;
   public InputMethodManager inputMethodManager;
   public Toolbar toolbar;
   public IPhoneThemesHomeFragment themesHomeFragment;
   public LinearLayout bottomLayout;
   public FragmentManager fragmentManager;
   public RelativeLayout inputTextLayout;
   public ImageView hideKeyboardButton;
   public EditText inputText;
   public SlidingRootNav slidingRootNav;
   public String[] titles;
   public Drawable[] icons;


   public IPhoneCustomTextViewSubTitle activateBanner;
   public ImageView gamezopButton;
   public ImageView myThemesButton;
   public ImageView stickerButton;
   public ImageView fontsButton;
   public ImageView wallpaperButton;
   public ImageView settingsButton;
   public ImageView createThemeButton;
   public AdManager adManager;
   public boolean isResumed;
   public SharedPreferences defaultPrefs;
   public SharedPreferences prefs;
   public SharedPreferences.Editor prefsEditor;
   /**
    * Guards initAds so MobileAds is set up once, although both initConsent and the consent form
    * callback may call it.
    */
   public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
   /**
    * Fired by the broadcast sent after the input method picker opens; it starts polling through
    * waitForKeyboardRunnable half a second later.
    */
   public BroadcastReceiver enableReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (toolbar != null) {
            toolbar.postDelayed(waitForKeyboardRunnable, 500);
         }
      }
   };


   /**
    * Checks every 500 ms whether this keyboard has become the default input method. Once it has,
    * it hides the activate banner and restores AdConfig.facebookEnabled from the
    * isLoadOnResumeAppOpen preference, after the banner click had set it to false. Polling stops
    * only on that success or when toolbar is null.
    */
   public Runnable waitForKeyboardRunnable = new Runnable() {
      @Override
      public void run() {
         if (InputMethodUtils.isDefaultInputMethod(KeyboardMainActivity.this, (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))) {
            activateBanner.setVisibility(View.GONE);
            AdConfig.facebookEnabled = prefs.getBoolean("isLoadOnResumeAppOpen", true);
         } else {
            if (toolbar != null) {
               toolbar.postDelayed(waitForKeyboardRunnable, 500);
            }
         }

      }
   };









   /**
    * Moves the show-keyboard button back to its resting place at full opacity over 500 ms, undoing
    * the dimmed, shifted state that onUpdate animates it into.
    */
   public final class ShowIconRunnable implements Runnable {

      @Override
      public void run() {
         animatorSet = new AnimatorSet();
         ObjectAnimator translate = ObjectAnimator.ofFloat(showKeyboardButton, "translationX", 0);
         ObjectAnimator fadeIn = ObjectAnimator.ofFloat(showKeyboardButton, "alpha", 1f);
         animatorSet.setDuration(500);
         animatorSet.play(translate).with(fadeIn);
         animatorSet.start();
      }

   }


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Orientation and keep-screen-on errors are ignored so the rest of setup still runs.
      try {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      } catch (Exception e) {
      }
      instance = this;




      setContentView(R.layout.iphone_melons_activity_main1);

      // prefs holds the ad and game settings read below (GameUrl, MainBackNative,
      // FunctionClickFull); prefsEditor is shared by the ad rotation methods.
      prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      prefsEditor = prefs.edit();

      adManager = new AdManager(getApplicationContext());
      clickCounter = new AppPrefs(getApplicationContext());

      fragmentManager = getSupportFragmentManager();

      gamezopButton = (ImageView) findViewById(R.id.openGamezopButton);

      // The string none marks that no game URL is stored, and the button is hidden. Otherwise the
      // button opens the stored URL in a Custom Tab.
      if (prefs.getString("GameUrl", "none").equals("none")) {
         gamezopButton.setVisibility(View.GONE);
      } else {
         gamezopButton.setVisibility(View.VISIBLE);
         gamezopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

               CustomTabsIntent customTabsIntent = intentBuilder.build();

               customTabsIntent.launchUrl(KeyboardMainActivity.this, Uri.parse(prefs.getString("GameUrl", "none")));

            }
         });
      }


      // defaultPrefs is only passed on to AppUtils.checkForUpdate from the drawer's MENU_SHARE
      // item.
      defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Set up before routeToStartupScreen checks for files under ThemePaths.
      AppFileSystem.setupPaths(getApplicationContext());
      AppInitializer.init(this.getApplicationContext());
      inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


      // bindViews must run before setupActivateButton and onResume use activateBanner. The home
      // fragment must be found before onFragmentSelected hides and shows it.
      bindViews();
      themesHomeFragment = (IPhoneThemesHomeFragment) fragmentManager.findFragmentById(R.id.fragment_theme_home);

      // May start another screen and finish this one; finish does not stop onCreate, so the setup
      // below still runs.
      this.routeToStartupScreen();
      this.initKeyboardThemeFactory();
      onFragmentSelected(MENU_THEMES_HOME);

      toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            slidingRootNav.openMenu();
         }
      });
      // withSavedState restores the drawer's open or closed state after recreation. openMenu in
      // the toolbar listener only runs on a later click, once this field is set.
      this.slidingRootNav = new SlidingRootNavBuilder(this).withMenuOpened(false).withContentClickableWhenMenuOpened(false).withSavedState(savedInstanceState)
              .withMenuLayout(R.layout.iphone_menu_left_drawer).inject();
      this.setupMenuList();

      // Both dialogs are built after a 400 ms delay; until then exitDialog and createThemeDialog
      // stay null, and the back key and create-theme button do nothing with them.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            KeyboardMainActivity.this.showExitDialog();
            KeyboardMainActivity.this.buildCreateThemeDialog();

         }
      }
               , 400);

      // Loads full-screen ads ahead of time so showAdIfDue can show one on a later shortcut click.
      preloadFunctionAds();
      setupActivateButton();
      try {
         KeyboardPrefs.initDefaults(this);
         EmojiStickerDatabase database = new EmojiStickerDatabase(this);
         // The emoji list is loaded in the background only while the sticker table is empty;
         // errors in this block are swallowed.
         if (database.getStickerCount() == 0) {
            new PrepareDataTask().execute(new Void[0]);
         }
      } catch (Exception e2) {
      }

      // Ads are initialised either here or from the consent callback, whichever first finds
      // canRequestAds true.
      this.initConsent();

   }

   /**
    * Shows the explanation dialog only when contacts access is not granted and the dialog was
    * never shown. Either way the request that follows covers requiredPermissions, the two storage
    * permissions, not contacts.
    */
   public void checkContactsPermission() {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != 0 && !ThemeSettings.isContactsDialogShown(MyKeyboardApplication.getContext())) {
         showPermissionDialog();
      } else {
         requestPermissions();
      }
   }

   /**
    * Chooses where launch continues. Without storage permission it goes to TelvaVoActivity. With
    * it, the theme from the launch intent is applied and this screen stays if two things hold: the
    * first font listed under assets TextStickerFonts already exists in the text sticker font
    * folder, and the custom sticker folder exists. Otherwise IPhoneCopyDataActivity is opened.
    * Both redirect cases finish this activity.
    */
   public void routeToStartupScreen() {
      String stickerFontName;
      Intent intent;

      // An intent from an external theme package is kept in KeyboardAssets.launchIntent so
      // applyThemeFromIntent, here or after onNewIntent, can read it.
      if (this.getIntent().getBooleanExtra("ThemeFromApk", false)) {
         KeyboardAssets.launchIntent = this.getIntent();
      }
      String[] subFiles = {};
      try {
         subFiles = this.getAssets().list("TextStickerFonts");
      } catch (IOException e) {
      }
      // Only the file name of the first asset entry is used, to test whether the fonts were
      // already copied.
      File subFile = new File((subFiles)[0]);
      stickerFontName = subFile.getName();
      if (!KeyboardAssets.hasStoragePermission(this)) {
         intent = new Intent(this, TelvaVoActivity.class);
      } else {
         File tf = new File(ThemePaths.getTextStkFontPath(), stickerFontName);
         if (tf.exists() && ThemePaths.getStkCustomPath() != null && new File(ThemePaths.getStkCustomPath()).exists()) {
            this.applyThemeFromIntent();
            return;
         }
         intent = new Intent(this, IPhoneCopyDataActivity.class);
      }
      this.startActivity(intent);
      this.finish();
   }

   @ColorInt
   public final int resolveColor(@ColorRes int i10) {
      return ContextCompat.getColor(this, i10);
   }
   /**
    * Builds a white-tinted drawer row from the icon and title at the same index, so both arrays
    * need an entry at i10.
    */
   public final DrawerItemBase createDrawerItem(int i10) {
      return new DrawerItem(icons[i10], titles[i10]).setTextColor(resolveColor(R.color.white)).setIconColor(resolveColor(R.color.white));
   }

   /**
    * Opens the theme editor for a new theme, with thmeEdit and isFromKb both false.
    */
   public void openDiyActivity() {
      Intent intent = new Intent(this, IPhoneDiyActivity.class);
      intent.putExtra("thmeEdit", false);
      intent.putExtra("isFromKb", false);
      startActivity(intent);
   }

   /**
    * The returned factory is discarded; only the call itself matters here.
    */
   public void initKeyboardThemeFactory() {
      MyKeyboardApplication.getKeyboardThemeFactory(this);
   }

   /**
    * Does nothing unless KeyboardAssets.launchIntent is set. With a theme_id, it enables that
    * add-on and then inspects the add-on package's raw resources. A resource named effect saves
    * apk effect as the theme's effect. A resource named keyboard_theme_sound turns sound on, using
    * that package as the sound source. Without it, the sound falls back to this app's package with
    * an empty name. A show_keyboard extra opens the typing row after one second.
    */
   @SuppressLint("ResourceType")
   public final void applyThemeFromIntent() {
      if (KeyboardAssets.launchIntent != null) {
         boolean z10 = KeyboardAssets.launchIntent.getBooleanExtra("show_keyboard", false);
         if (z10) {
            // show_keyboard also clears isSwipeColorExternal.
            PrefUtils.putBoolean2(this, "isSwipeColorExternal", false);
         }
         KeyboardThemeFactory keyboardThemeFactory = MyKeyboardApplication.getKeyboardThemeFactory(this);
         keyboardThemeFactory.reload();
         if (!TextUtils.isEmpty(KeyboardAssets.launchIntent.getStringExtra("theme_id"))) {
            keyboardThemeFactory.setAddOnEnabled(KeyboardAssets.launchIntent.getStringExtra("theme_id"), true);


            Context keyboardContext = MyKeyboardApplication.getKeyboardThemeFactory(this).currentAddOn().getPackageContext();

            if (keyboardContext != null) {
               Resources keyboardResources = keyboardContext.getResources();
               int typingSoundResourceId = keyboardResources.getIdentifier("effect", "raw", keyboardContext.getPackageName());
               if (typingSoundResourceId != 0) {

                  ThemeSettings.saveThemeEffect(this, "apk effect", KeyboardAssets.launchIntent.getStringExtra("theme_id"));

                  // Reads back the value just saved: an empty result disables the effect for this
                  // theme, anything else enables it.
                  if (ThemeSettings.getThemeEffect(this, KeyboardAssets.launchIntent.getStringExtra("theme_id")).equals("")) {
                     ThemeSettings.setThemeEffectEnabled(this, false, KeyboardAssets.launchIntent.getStringExtra("theme_id"));
                  } else {
                     ThemeSettings.setThemeEffectEnabled(this, true, KeyboardAssets.launchIntent.getStringExtra("theme_id"));
                  }
               }
            }

            // A missing package context returns here, which also skips the delayed show_keyboard
            // step below.
            if(keyboardContext==null) return;
            Resources keyboardResources = keyboardContext.getResources();
            int typingSoundResourceId = keyboardResources.getIdentifier("keyboard_theme_sound", "raw", keyboardContext.getPackageName());

            // A theme package with its own raw keyboard_theme_sound switches sound on and uses
            // default_system_sound from that package. Otherwise the name is emptied and this app's
            // package is used.
            if (typingSoundResourceId != 0) {
               SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
               editor.putBoolean(getString(R.string.settings_key_sound_on), true);
               editor.apply();

               ThemeSettings.saveThemeSound(this, "", KeyboardAssets.launchIntent.getStringExtra("theme_id"));
               ThemeSettings.setSoundName(keyboardContext, "default_system_sound");
               ThemeSettings.setSoundPackage(this, keyboardContext.getPackageName());
            } else {

               ThemeSettings.saveThemeSound(this, "", KeyboardAssets.launchIntent.getStringExtra("theme_id"));
               ThemeSettings.setSoundName(keyboardContext, "");
               ThemeSettings.setSoundPackage(this, getPackageName());
            }
         }
         if (z10) {
            // After one second the typing row is opened and launchIntent is cleared, so the same
            // intent is not applied again. Without show_keyboard, launchIntent stays set.
            this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  KeyboardMainActivity.this.onHide();
                  KeyboardAssets.launchIntent = null;
               }
            }, 1000L);
         }
      }
   }


   /**
    * Wires the activate banner. If this keyboard is not enabled in system settings, a prompt
    * dialog appears, and dismissing it opens the input method settings plus a guide screen. If it
    * is enabled, the input method picker opens after 500 ms with a hint toast. The
    * keyboard.enable.action broadcast then starts waitForKeyboardRunnable polling. The receiver
    * registered here is removed in onDestroy.
    */
   public void setupActivateButton() {
      registerReceiver(enableReceiver, new IntentFilter("keyboard.enable.action"));
      activateBanner.setOnClickListener(new View.OnClickListener() {
         @SuppressLint("WrongConstant")
         @Override
         public void onClick(View v) {
            // Kept false while the user is setting up the keyboard; waitForKeyboardRunnable sets
            // it again once this keyboard is the default.
            AdConfig.facebookEnabled = false;
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (!InputMethodUtils.isInputMethodEnabled(KeyboardMainActivity.this, inputMethodManager)) {

               final Dialog dialog = new PromptDialogEnable(KeyboardMainActivity.this)
                       .setDialogType(3).setAnimationEnable(true).setPositiveListener(new PromptDialogEnable.OnPositiveListener() {
                  @Override
                  public void onClick(PromptDialogEnable dialog) {
                     dialog.dismiss();

                  }
               });

               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialogInterface) {
                     // Recorded in the static BaseActivity2 field before the system screen opens;
                     // the picker path below does the same with imePickerOpened.
                     BaseActivity2.imeSettingsOpened = true;
                     Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                     intent.addFlags(1073741824);
                     startActivity(intent);

                     Intent intent2 = new Intent(KeyboardMainActivity.this, GuideActivity.class);
                     intent2.putExtra("guide_type", 100);
                     startActivity(intent2);
                  }
               });
               dialog.show();
               return;
            }
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  BaseActivity2.imePickerOpened = true;
                  inputMethodManager.showInputMethodPicker();
                  new GuideToast(getApplicationContext()).showHint(true, String.format(getResources().getString(R.string.step2_text), getResources().getString(R.string.app_name).toUpperCase()));
                  sendBroadcast(new Intent("keyboard.enable.action"));
               }
            }, 500);


         }
      });
   }
   /**
    * Stores the bottom-sheet builder, not a built dialog, in createThemeDialog; the create-theme
    * button calls show on it later. Fancy opens the DIY editor and LED opens the simple theme
    * list. Any exception leaves the field null, which the button checks.
    */
   public final void buildCreateThemeDialog()
   {


      try {
         this.createThemeDialog = new CFAlertDialog.Builder(this)
                 .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                 .setTitle("Create Theme")
                 .setMessage("Create custom theme with your choice.")
                 .setCancelable(true)
                 .addButton("Create Fancy Theme", -1, this.getResources().getColor(R.color.yellow_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog,which) -> {
                    dialog.dismiss();
                    this.openDiyActivity();

                 })
                 .addButton("Create LED Theme", -1, this.getResources().getColor(R.color.red_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog,which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(this, IPhoneDiySimpleThemeListActivity.class));

                 });
         this.createThemeDialog.create();
      }catch (Exception e2) {
         this.createThemeDialog = null;
      }

   }
   /**
    * Rebuilds exitDialog with a fresh header view and a new native ad each time; tapping outside
    * does not cancel it. Yes closes the whole task 300 ms after dismissal through
    * FinishTaskRunnable. No and Rate Us rebuild the builder, so the next back press shows a new
    * dialog with a new ad; Rate Us first opens the store listing.
    */
   public final void showExitDialog() {
      View headerView = View.inflate(getApplicationContext(),
              R.layout.iphone_exit_header, null);

      RelativeLayout adContainer1 = headerView.findViewById(R.id.ad_container);
      // The ad is loaded into the header before the builder exists; loadNativeAd hides the
      // container when MainBackNative names no known source.
      loadNativeAd(adContainer1);


      try {
         this.exitDialog = new CFAlertDialog.Builder(this)
                 .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                 .setHeaderView(headerView)
                 .setTitle("Exit Dialog")
                 .setMessage("Are You Want to Exit?")
                 .setCancelable(false)
                 .addButton("Yes", -1, this.getResources().getColor(R.color.yellow_clr), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog,which) -> {
                    dialog.dismiss();
                    new Handler().postDelayed(new FinishTaskRunnable(this), 300);

                 })


                 .addButton("No", -1, this.getResources().getColor(R.color.green_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog,which) -> {
                    dialog.dismiss();
                    this.showExitDialog();
                 })
                 .addButton("Rate Us", -1, this.getResources().getColor(R.color.red_clr), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog,which) -> {
                    dialog.dismiss();
                    AppUtils.openStoreListing(this, this.getPackageName());
                    this.showExitDialog();
                 });

         this.exitDialog.create();
      }catch (Exception e2) {
         this.exitDialog = null;
      }
   }
   /**
    * Builds the 20 drawer rows from the icon and title resource arrays, which need entries up to
    * index 19. Position 15 is an AdDrawerItem, and row 0 starts checked because the themes home is
    * shown first. This activity is set as the click listener.
    */
   public void setupMenuList() {
      this.icons = loadDrawerIcons();
      this.titles = loadDrawerTitles();
      MenuAdapter menuAdapter = new MenuAdapter(Arrays.asList(
              createDrawerItem(0).setChecked(true),
              createDrawerItem(1),
              createDrawerItem(2),
              createDrawerItem(3),
              createDrawerItem(4),
              createDrawerItem(5),
              createDrawerItem(6),
              createDrawerItem(7),
              createDrawerItem(8),
              createDrawerItem(9),
              createDrawerItem(10),
              createDrawerItem(11),
              createDrawerItem(12),
              createDrawerItem(13),
              createDrawerItem(14),
              new AdDrawerItem(15),
              createDrawerItem(16),
              createDrawerItem(17),
              createDrawerItem(18),
              createDrawerItem(19)
              ));
      menuAdapter.setListener(this);
      RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list) ;
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(menuAdapter);
   }

   /**
    * Finds the home views and sets their listeners. All six bottom buttons pass
    * ActivityTracker.checkKeyboardEnabled first. The themes, sticker and wallpaper buttons also
    * call showAdIfDue after starting their screen; fonts, settings and create theme do not. The
    * root view gets this activity as layout listener for keyboard detection.
    */
   public final void bindViews() {
      showKeyboardButton = (ImageView) findViewById(R.id.show_keyboard);
      showKeyboardButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onHide();
         }
      });
      // Example: on a 2400 px tall screen the threshold is 600 px, so only a jump of more than 600
      // px in the root's bottom counts as the keyboard.
      keyboardHeightThreshold = DisplayUtils.getScreenHeight(this) / 4;
      bottomLayout = (LinearLayout) findViewById(R.id.ll_btm);
      myThemesButton = (ImageView) findViewById(R.id.iv_my_themes);
      stickerButton = (ImageView) findViewById(R.id.iv_sticker);
      fontsButton = (ImageView) findViewById(R.id.iv_fonts);
      wallpaperButton = (ImageView) findViewById(R.id.iv_wall);
      settingsButton = (ImageView) findViewById(R.id.iv_setting);
      createThemeButton = (ImageView) findViewById(R.id.iv_create_theme);
      activateBanner = (IPhoneCustomTextViewSubTitle) findViewById(R.id.activate_banner);
      // The banner shakes to draw attention; onResume and waitForKeyboardRunnable decide later
      // whether it is shown.
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
      activateBanner.startAnimation(animation);
      activateBanner.setText(String.format(getString(R.string.active_keyboard_msg), getString(R.string.app_name)));


      fontsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {
               Intent i = new Intent(KeyboardMainActivity.this, IPhoneFontsActivity.class);

               startActivity(i);
            }





         }
      });
      myThemesButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {
               final Intent i = new Intent(KeyboardMainActivity.this, IPhoneMyThemesActivity.class);

               startActivity(i);
               showAdIfDue();
            }
         }
      });

      stickerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {

               Intent i = new Intent(KeyboardMainActivity.this, IPhoneStickerHomeActivity.class);
               startActivity(i);
               showAdIfDue();
            }
         }
      });

      wallpaperButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {
               final Intent i = new Intent(KeyboardMainActivity.this, IPhoneWallpaperActivity.class);

               startActivity(i);
               showAdIfDue();
            }
         }
      });

      settingsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {
               final Intent i = new Intent(KeyboardMainActivity.this, IPhoneSettingsMainActivity.class);
               i.putExtra("isFromKb", false);


               startActivity(i);

            }
         }
      });


      createThemeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ActivityTracker.checkKeyboardEnabled(KeyboardMainActivity.this)) {
               // Null until the delayed build in onCreate has run, or if building failed.
               if (KeyboardMainActivity.this.createThemeDialog != null) {
                  KeyboardMainActivity.this.createThemeDialog.show();
               }
            }
         }
      });

      rootView = findViewById(R.id.root_view);
      rootView.addOnLayoutChangeListener(this);

      inputTextLayout = (RelativeLayout) findViewById(R.id.input_text_rel);
      hideKeyboardButton = (ImageView) findViewById(R.id.hide_keyboard_img);
      inputText = (EditText) findViewById(R.id.input_text);
      // Shows the clear button only while the test field holds text.
      inputText.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            if (inputText.getText().toString().length() > 0) {
               hideKeyboardButton.setVisibility(View.VISIBLE);
            } else {
               hideKeyboardButton.setVisibility(View.GONE);
            }
         }
      });

      hideKeyboardButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which hides this button again.
            inputText.setText(null);
         }
      });

      showKeyboardButton.setOnLongClickListener(new View.OnLongClickListener() {

         @Override
         public boolean onLongClick(View v) {
            // Deliberately raises a NullPointerException and only logs it.
            try {
               Object crash = null;
               crash.toString();
            } catch (Exception ex) {
               DebugLog.e(TAG, "I have caught the NPE" + ex.getMessage());
            }
            return true;
         }
      });
   }

   /**
    * getAndSet returns the old value, so only the first caller gets past it and later calls from
    * the consent path return at once. Requests are capped at the PG content rating, and the test
    * device list is empty.
    */
   public final void initAds() {
      if (adsInitialized.getAndSet(true)) {
         return;
      }

      List<String> testDeviceIds = Arrays.asList();
      RequestConfiguration configuration =
              new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build();
      MobileAds.setRequestConfiguration(configuration);

      MobileAds.initialize(KeyboardMainActivity.this);
   }

   // A large change of the bottom edge means the soft keyboard was opened or closed.
   @Override
   public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // Zero bottoms, as on a first layout, are ignored. Example: with threshold 600, a bottom
      // drop from 2300 to 1300 marks the keyboard open. Growing back by more than 600 px calls
      // onShow and clears keyboardOpen. Shifts of 600 px or less change nothing.
      if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardHeightThreshold) {
         keyboardOpen = true;
      } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardHeightThreshold) {
         onShow();
         keyboardOpen = false;
      }
   }

   /**
    * Reports the keyboard state tracked by onLayoutChange.
    */
   @Override
   public boolean isReady() {
      return keyboardOpen;
   }

   @Override
   public void onAction() {

   }

   /**
    * Restores the home state: shortcut buttons and bottom bar visible, typing row hidden, soft
    * keyboard closed. It returns early if any of the checked views or the input method manager is
    * not set yet.
    */
   @Override
   public void onShow() {
      if ((showKeyboardButton == null) || (inputTextLayout == null)
              || (inputText == null) || (inputMethodManager == null)
              || (bottomLayout == null)) {
         return;
      }
      showKeyboardButton.setVisibility(View.VISIBLE);
      createThemeButton.setVisibility(View.VISIBLE);
      inputTextLayout.setVisibility(View.GONE);
      inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(),
              0);
      // Focus is removed so the field cannot pull the soft keyboard back up until onHide makes it
      // focusable again.
      inputText.setFocusable(false);
      inputText.setFocusableInTouchMode(false);
      inputText.clearFocus();

      bottomLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Opens the input row with empty text, focuses it and forces the soft keyboard up. It does
    * nothing when ActivityTracker.checkKeyboardEnabled returns false.
    */
   @Override
   public void onHide() {
      if (!ActivityTracker.checkKeyboardEnabled(this)) {
         return;
      }

      showKeyboardButton.setVisibility(View.GONE);
      createThemeButton.setVisibility(View.GONE);
      inputText.setText(null);
      // Focusability is restored first because onShow turned it off, and requestFocus does nothing
      // on an unfocusable view.
      inputText.setFocusable(true);
      inputText.setFocusableInTouchMode(true);
      inputText.requestFocus();
      inputTextLayout.setVisibility(View.VISIBLE);
      inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);

      bottomLayout.setVisibility(View.GONE);
   }

   /**
    * Moves the show-keyboard button right by half its width plus 10 dp and dims it to 0.4 alpha,
    * then schedules ShowIconRunnable to restore it 1.5 s later. Example: 120 px wide at density 2
    * gives 60 + 20 = 80 px. Calls are ignored while the keyboard is open and during the first 1500
    * ms after creation. If the button is already dimmed, only the restore is rescheduled, so
    * repeated calls keep it dimmed until 1.5 s after the last one.
    */
   @Override
   public void onUpdate() {
      if (!keyboardOpen) {
         if (System.currentTimeMillis() - startTime < 1500) {
            return;
         }
         if (showKeyboardButton.getAlpha() < 1) {
            handler.removeCallbacks(showIconRunnable);
            handler.postDelayed(showIconRunnable, 1500);
         } else {

            animatorSet = new AnimatorSet();
            ObjectAnimator translate = ObjectAnimator
                    .ofFloat(
                            showKeyboardButton,
                            "translationX",
                            showKeyboardButton.getWidth()
                                    / 2
                                    + DisplayUtils
                                    .dpToPx(
                                            KeyboardMainActivity.this,
                                            10));
            ObjectAnimator fadeIn = ObjectAnimator
                    .ofFloat(showKeyboardButton, "alpha", 0.4f);
            animatorSet.setDuration(500);
            animatorSet.play(translate).with(fadeIn);
            animatorSet.start();
            // removeCallbacks before each post keeps at most one restore pending.
            handler.removeCallbacks(showIconRunnable);
            handler.postDelayed(showIconRunnable, 1500);
         }
      }
   }

   /**
    * Picks the native ad source from the MainBackNative preference, default admob. The values
    * admob and adx load that network, ad-adx alternates between the two, and any other value hides
    * the container. For ad-adx the MainBackNativeAds flag starts false, so the first load is admob
    * and sets the flag true; the next load is adx and sets it back to false.
    */
   public final void loadNativeAd(RelativeLayout adContainer) {
      if (prefs.getString("MainBackNative", "admob").equals("admob")) {
         adManager.loadAdmobNative(getApplicationContext(), this, adContainer, false);
      } else if (prefs.getString("MainBackNative", "admob").equals("adx")) {
         adManager.loadAdxNative(getApplicationContext(), this, adContainer, false);
      } else if (prefs.getString("MainBackNative", "admob").equals("ad-adx")) {
         if (prefs.getBoolean("MainBackNativeAds", false)) {
            adManager.loadAdxNative(getApplicationContext(), this, adContainer, false);
            prefsEditor.putBoolean("MainBackNativeAds", false);
         } else {
            adManager.loadAdmobNative(getApplicationContext(), this, adContainer, false);
            prefsEditor.putBoolean("MainBackNativeAds", true);
         }

         prefsEditor.commit();
         prefsEditor.apply();
      } else {
         adContainer.setVisibility(View.GONE);
      }
   }

   /**
    * Cases either start their screen themselves and return, or set intent and break to the shared
    * startActivity at the end. Gated cases return without action when
    * ActivityTracker.checkKeyboardEnabled is false. Tutorial, about, share-app, rate and MENU_SHARE are
    * not gated.
    */
   @Override
   public void onMenuItemSelected(int position) {
      this.slidingRootNav.closeMenu();
      Intent intent = null;
      // MENU_THEMES_HOME and positions without a case reach default and only close the drawer.
      // None of the cases that break to the shared startActivity calls showAdIfDue.
      switch (position) {
         case MENU_STICKERS:
            if (ActivityTracker.checkKeyboardEnabled(this)) {


               intent = new Intent(this, IPhoneStickerHomeActivity.class);

               break;
            }
            return;
         case MENU_SHARE_APP:
            AppUtils.shareApp(this);
            return;
         case MENU_SHARE:
            // The MENU_SHARE item calls AppUtils.checkForUpdate with defaultPrefs and false.
            AppUtils.checkForUpdate(this, this.defaultPrefs, false);
            return;
         case MENU_RATE_US:

            AppUtils.openStoreListing(this, getPackageName());
            return;
         case MENU_TUTORIAL:
            intent = new Intent(getApplicationContext(), QuataRoActivity.class).putExtra("isFromHome", true);
            break;
         case MENU_EMOJI_ART:
            if (ActivityTracker.checkKeyboardEnabled(this)) {


               intent = new Intent(this, IPhoneEmojiArtOnlineActivity.class);

               intent.putExtra("isFromKb", false);
               break;
            }
            return;
         case MENU_SETTINGS:
            if (ActivityTracker.checkKeyboardEnabled(this)) {


               Intent i = new Intent(this, IPhoneSettingsMainActivity.class);
               i.putExtra("isFromKb", false);
               startActivity(i);

               showAdIfDue();
            }
            return;
         case MENU_FALLING:
            if (!ActivityTracker.checkKeyboardEnabled(this)) {
               return;
            }
            Intent fallingIntent = new Intent(this, IPhoneFallingListActivity.class);
            fallingIntent.putExtra("isFromKb", false);
            startActivity(fallingIntent);

            showAdIfDue();
            return;
         case MENU_ANIMATIONS:
            if (ActivityTracker.checkKeyboardEnabled(this)) {

               Intent i = new Intent(this, IPhoneAnimationListActivity.class);
               i.putExtra("isFromKb", false);
               startActivity(i);
               showAdIfDue();
            }
            return;
         case MENU_NEW_EFFECTS:
            if (ActivityTracker.checkKeyboardEnabled(this)) {

               final Intent i = new Intent(this, IPhoneNewEffectsActivity.class);
               i.putExtra("isFromKb", false);
               startActivity(i);
               showAdIfDue();
            }
            return;
         case MENU_ABOUT_US:

            intent = new Intent(this.getApplicationContext(), IPhoneAboutUsActivity.class);
            break;
         case MENU_EFFECTS:
            if (!ActivityTracker.checkKeyboardEnabled(this)) {
               return;
            }
            Intent i2 = new Intent(this, IPhoneEffectListActivity.class);
            i2.putExtra("isFromKb", false);
            startActivity(i2);

            showAdIfDue();
            return;
         case MENU_SOUND:
            if (ActivityTracker.checkKeyboardEnabled(this)) {

               Intent i = new Intent(this, IPhoneSoundListActivity.class);
               i.putExtra("isFromKb", false);
               startActivity(i);
               showAdIfDue();
            }

            return;
         case MENU_BIGMOJI:
            if (ActivityTracker.checkKeyboardEnabled(this)) {
               Intent bigMoji = new Intent(this, IPhoneBigmojiDownloadActivity.class);
               bigMoji.putExtra("isFromKb", false);
               startActivity(bigMoji);
               showAdIfDue();
            }

            return;
         case MENU_FONTS:
            if (ActivityTracker.checkKeyboardEnabled(this)) {

               intent = new Intent(this, IPhoneFontsActivity.class);
               break;
            }
            return;
         case MENU_LANGUAGE:
            if (ActivityTracker.checkKeyboardEnabled(this)) {


               Intent i3 = new Intent(this, IPhoneLanguageManageActivity.class);
               startActivity(i3);

               showAdIfDue();
            }
            return;
         case MENU_WALLPAPER:
            if (ActivityTracker.checkKeyboardEnabled(this)) {

               intent = new Intent(this, IPhoneWallpaperActivity.class);
               break;
            }
            return;
         case MENU_CREATE_THEME:
            if (ActivityTracker.checkKeyboardEnabled(this)) {


               this.openDiyActivity();
            }
            return;
         default:
            return;
      }
      startActivity(intent);
   }

   /**
    * Preloads according to FunctionClickFull; ad-adx loads both networks because
    * showFunctionClickFullAd alternates between them. The default none, or any other value, loads
    * nothing.
    */
   public final void preloadFunctionAds() {
      if (prefs.getString("FunctionClickFull", "none").equals("admob")) {
         adManager.loadAdmobFull(this);
      } else if (prefs.getString("FunctionClickFull", "none").equals("adx")) {
         adManager.loadAdxFull(this);
      } else if (prefs.getString("FunctionClickFull", "none").equals("ad-adx")) {
         adManager.loadAdmobFull(this);
         adManager.loadAdxFull(this);
      }
   }

   /**
    * Entries without a resource id stay null in the result; the TypedArray is recycled once all
    * drawables are read.
    */
   public final Drawable[] loadDrawerIcons() {
      TypedArray images = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
      Drawable[] drawables = new Drawable[images.length()];
      for (int i10 = 0; i10 < images.length(); i10++) {
         int id2 = images.getResourceId(i10, 0);
         if (id2 != 0) {
            drawables[i10] = ContextCompat.getDrawable(this, id2);
         }
      }
      images.recycle();
      return drawables;
   }

   public final String[] loadDrawerTitles() {
      return getResources().getStringArray(R.array.ld_activityScreenTitles);
   }

   public void openPrivacyPolicy() {
      startActivity(new Intent(this, IPhonePrivacyPolicyActivity.class));
   }


   /**
    * Requests only the storage permissions that are not yet granted, with request code 1; when all
    * are granted, no request is made.
    */
   public void requestPermissions() {
      this.permissionsToRequest.clear();
      for (String permission : this.requiredPermissions) {
         if (ContextCompat.checkSelfPermission(this, permission) != 0) {
            this.permissionsToRequest.add(permission);
         }
      }
      if (!this.permissionsToRequest.isEmpty()) {
         List<String> list = this.permissionsToRequest;
         ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), 1);
      }
   }
   /**
    * The form is shown only if the consent platform says one is required; the callback runs either
    * way and goes on to onConsentUpdated.
    */
   private void requestConsentForm() {
      UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
         onConsentUpdated(formError);
      });
   }
   /**
    * A form error is only logged; ads still start if the stored consent allows requests.
    */
   private void onConsentUpdated(FormError formError) {
      if (formError != null) {
         Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
      }

      if(this.consentInfo.canRequestAds()) {
         this.initAds();
      }
   }
   /**
    * Set in initConsent before the update is requested, so onConsentUpdated, which runs only from
    * that update's callback, always finds it set.
    */
   public ConsentInformation consentInfo;
   public static void logConsentError(FormError error) {
      Log.w("Consent", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
   }

   /**
    * Starts an asynchronous consent update; on success the form flow may follow, and on failure
    * the error is logged. canRequestAds is also checked right away against the consent stored
    * earlier, so a returning user's ads can start without waiting.
    */
   public void initConsent() {

      // Users are not tagged as under the age of consent.
      final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
              .setTagForUnderAgeOfConsent(false)
              .build();


      consentInfo = UserMessagingPlatform.getConsentInformation(this);
      consentInfo.requestConsentInfoUpdate(this, params,
              () -> {
                 requestConsentForm();
              },
              error -> {
                 logConsentError(error);
              });

      if (consentInfo.canRequestAds()) {

         initAds();
      }
   }
   /**
    * Only MENU_THEMES_HOME switches fragments; other values are ignored.
    */
   public void onFragmentSelected(int position) {
      if (position == MENU_THEMES_HOME) {
         showFragment(themesHomeFragment);
      }
   }

   /**
    * Whether the dialog is closed by its button or in another way, dismissal records it as shown
    * and then requests the storage permissions.
    */
   public final void showPermissionDialog() {
      PermissionDialog.createPermissionDialog(this, new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(final DialogInterface dialog) {
            ThemeSettings.setContactsDialogShown(MyKeyboardApplication.getContext());
            requestPermissions();
         }
      }, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
               dialog.dismiss();
            }
         }
      });
   }

   /**
    * Shows a preloaded full-screen ad chosen by FunctionClickFull. For ad-adx,
    * FunctionClickFullAds starts true, so the first show is admob, then adx, alternating; none and
    * unknown values show nothing.
    */
   public final void showFunctionClickFullAd() {
      if (prefs.getString("FunctionClickFull", "none").equals("admob")) {
         adManager.postAdmobFullShow();
      } else if (prefs.getString("FunctionClickFull", "none").equals("adx")) {
         adManager.postAdxFullShow();
      } else if (prefs.getString("FunctionClickFull", "none").equals("ad-adx")) {
         if (prefs.getBoolean("FunctionClickFullAds", true)) {
            prefsEditor.putBoolean("FunctionClickFullAds", false);
            adManager.postAdmobFullShow();
         } else {
            prefsEditor.putBoolean("FunctionClickFullAds", true);
            adManager.postAdxFullShow();
         }

         prefsEditor.commit();
         prefsEditor.apply();
      }
   }

   /**
    * Supplies the running total and the interval that showAdIfDue compares.
    */
   public AppPrefs clickCounter;

   /**
    * Shows an ad when the stored total is a multiple of the click count, then increments the
    * total. Example: with a count of 3 and a total starting at 0, totals 0, 3 and 6 show an ad, so
    * the first eligible click and every third one after it show one. getClickCount must not be
    * zero, since % by zero throws ArithmeticException.
    */
   public void showAdIfDue() {
      if (this.clickCounter.getTotalClickCount() % this.clickCounter.getClickCount() == 0) {
         showFunctionClickFullAd();
      }
      this.clickCounter.incrementTotalClickCount();
   }

   /**
    * Finishes this activity and removes its task from the recent apps list.
    */
   public final void removeTask() {
      finishAndRemoveTask();
   }

   /**
    * Hides the themes home fragment and then shows the given one, so passing the home fragment
    * leaves it visible. commitAllowingStateLoss lets this run even after the state was saved,
    * though the change is then not kept in the saved state.
    */
   public final void showFragment(Fragment showFragment) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.hide(themesHomeFragment);




      transaction.show(showFragment);


      transaction.commitAllowingStateLoss();
   }

   /**
    * Back closes the drawer first, then the typing row, and only then asks to exit; an exception
    * anywhere falls back to the exit dialog. Closing the typing row here restores the views but
    * leaves focus settings as they are.
    */
   @Override
   public void onBackPressed() {
      try {
         if (this.slidingRootNav.isMenuOpened()) {
            this.slidingRootNav.closeMenu();
         } else if (this.inputTextLayout != null && this.inputTextLayout.getVisibility() == View.VISIBLE) {
            this.inputTextLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.showKeyboardButton.setVisibility(View.VISIBLE);
            this.createThemeButton.setVisibility(View.VISIBLE);
         } else {
            showExitConfirm();
         }
      } catch (Exception e10) {
         showExitConfirm();
      }

   }
   /**
    * Does nothing while exitDialog is still null; if show throws, the task is closed instead.
    */
   public final void showExitConfirm() {
      try {
         if (this.exitDialog!=null) {
            this.exitDialog.show();
         }
      } catch (Exception e2) {
         removeTask();
      }
   }
   public CFAlertDialog.Builder exitDialog = null;
   public CFAlertDialog.Builder createThemeDialog = null;

   /**
    * Unregistering is wrapped because it throws when the receiver is not registered; a running
    * animator is cancelled and dropped.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      try {
         unregisterReceiver(this.enableReceiver);
      } catch (Exception e10) {
      }
      if (this.animatorSet != null && this.animatorSet.isRunning()) {
         this.animatorSet.cancel();
         this.animatorSet = null;
      }
   }

   /**
    * Refreshes the banner each time the user returns, for example from system settings. It shows
    * the enable wording while this keyboard is not enabled and the activate wording once it is,
    * and it is hidden once this is the default input method.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (this.activateBanner != null) {
         this.activateBanner.setText(
                 !InputMethodUtils.isInputMethodEnabled(this, (InputMethodManager) getSystemService("input_method")) ? String.format(getString(R.string.enable_keyboard_msg), getString(R.string.app_name)) : String.format(getString(R.string.active_keyboard_msg), getString(R.string.app_name)));
      }

      try {
         this.activateBanner.setVisibility(InputMethodUtils.isDefaultInputMethod(this, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)) ? View.GONE : View.VISIBLE);
      } catch (Exception e) {
      }


   }

   /**
    * Loads the emoji list off the main thread; onCreate starts it only while the sticker table is
    * empty. It reports no progress and returns no result.
    */
   public class PrepareDataTask extends AsyncTask<Void, String, Void> {
      @Override
      public Void doInBackground(Void... params) {
         StickerUtils.loadEmojiList(KeyboardMainActivity.this);
         return null;
      }
   }


   /**
    * Returns the MD5 of str's bytes in the platform default charset as 32 lowercase hex digits. b
    * & 255 turns a signed byte into 0 to 255, and the loop pads each value to two digits, so 10
    * becomes 0a. If MD5 is unavailable, the result is the empty string.
    */
   public static final String md5Hex(String str) {
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.update(str.getBytes());
         byte[] messageDigest = digest.digest();
         StringBuffer hexString = new StringBuffer();
         for (byte b : messageDigest) {
            String h10 = Integer.toHexString(b & 255);
            while (h10.length() < 2) {
               h10 = "0" + h10;
            }
            hexString.append(h10);
         }
         return hexString.toString();
      } catch (NoSuchAlgorithmException e) {
         return "";
      }
   }

   /**
    * setIntent makes getIntent return the new intent. A ThemeFromApk intent replaces the stored
    * launchIntent; without that flag, an earlier launchIntent that is still set is applied again.
    */
   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
      if (getIntent().getBooleanExtra("ThemeFromApk", false)) {
         KeyboardAssets.launchIntent = getIntent();
      }
      applyThemeFromIntent();
      this.initKeyboardThemeFactory();
   }

   /**
    * Closes the typing row and soft keyboard whenever the screen leaves the foreground.
    */
   @Override
   public void onPause() {
      super.onPause();
      onShow();

   }

   /**
    * Calls onShow again only while the keyboard is still judged open.
    */
   @Override
   public void onStop() {
      super.onStop();
      if (this.keyboardOpen) {
         onShow();
      }
   }

}
