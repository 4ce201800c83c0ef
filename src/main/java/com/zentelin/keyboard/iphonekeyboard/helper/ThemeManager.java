/*
 * Holds the keyboard theme being edited for a custom slot and keeps it in step with
 * CustomThemeManager's stored slots. rebuildScheme builds an IPhoneCustomThemeScheme from the
 * current slot, using either catalog entries from CustomThemeLoader or shades derived from the
 * slot's saved base colors. The set* methods edit that scheme and the applyPreview* methods edit
 * previewScheme. A typical edit runs runInSlot or loadSlot, then setters, then commitSlot, which
 * stores a new IPhoneCustomSlot through saveSlot and starts ApplyThemeTask to load and activate
 * the theme by its simple id. A single instance is created by init and read through getInstance,
 * and an index of -1 everywhere means "custom color" rather than a catalog entry.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomBackground;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyColors;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyLabelColors;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyShape;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomSlot;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomFuncKeyLabelColors;
import com.zentelin.keyboard.iphonekeyboard.other.InputMethodUtils;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneThemeBackgroundDrawable;
import app.guide.GuideToast;
import app.util.ActivityTracker;
import app.util.ViewSnapshotStore;
import app.diy.KeyboardSetupFragment;
import app.base.BaseActivity2;
import storage.ThemePaths;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import pl.droidsonroids.gif.GifDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
  /**
   * Set once by init; a second init or a getInstance before init throws IllegalStateException.
   */
  public static ThemeManager instance;

  public Context context;
  /**
   * -1 means no marker. runInSlot and runWithSlotRefresh save the old current index here so
   * restorePreviousSlot can switch back to it.
   */
  public int previousSlot = -1;
  /**
   * Slot that commitSlot writes to; when it is -1, commitSlot writes to the last slot instead.
   */
  public int selectedSlot = -1;

  /**
   * Positions in the CustomThemeLoader catalog lists, or -1 for a custom color; saveSlot stores a
   * base color only for the parts whose index is below 0.
   */
  public int backgroundIndex;
  public int keyColorIndex;
  public int keyLabelColorIndex;
  public int keyShapeIndex;
  public int funcKeyLabelColorIndex;

  /**
   * Scheme that saveSlot persists; rebuildScheme replaces it with a new object each time.
   */
  public IPhoneCustomThemeScheme themeScheme;
  /**
   * After rebuildScheme or applyTheme this is the same object as themeScheme, so preview writes
   * also change the saved scheme until the two are separated.
   */
  public IPhoneCustomThemeScheme previewScheme;

  /**
   * Custom base colors copied from a slot by loadSlot. 0 means unset, so an index of -1 then falls
   * back to a catalog entry: entry 0 for background and key colors, entry 1 for label colors.
   */
  public int bgColor  = 0;
  public int fontColor = 0;
  public int keyColor = 0;
  public int funcFontColor = 0;

  public ThemeManager(Context context){
    // Keeps the application context, so the long-lived singleton holds no Activity; rebuildScheme
    // needs CustomThemeManager to be ready already.
    this.context = context.getApplicationContext();

    rebuildScheme(false);
  }

  public static void init(Context context) {
    if (instance != null) throw new IllegalStateException();

    instance = new ThemeManager(context);
  }

  @SuppressLint("ResourceType")
  public static boolean checkKeyboardEnabled(Context context) {
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (InputMethodUtils.isInputMethodEnabled(context, inputMethodManager) && InputMethodUtils.isDefaultInputMethod(context, inputMethodManager))
      return true;
    if (context instanceof Activity)
      new AlertDialog.Builder(context).setMessage(String.format(context.getString(R.string.active_keyboard_msg), new Object[] { context.getString(R.string.app_name) })).setNegativeButton(17039360, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {}
      }).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Re-checked when the button is pressed, so the step chosen matches the settings at that
          // moment: not enabled opens the input method settings screen, enabled but not default
          // opens the picker.
          if (!InputMethodUtils.isInputMethodEnabled(context, inputMethodManager)) {
            // Flag set before leaving the app so BaseActivity2 can tell the settings screen was
            // opened from here.
            BaseActivity2.imeSettingsOpened = true;
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            intent.addFlags(1073741824);
            context.startActivity(intent);
            (new GuideToast(context)).showHint(false, String.format(context.getResources().getString(R.string.step1_text), new Object[] { context.getResources().getString(R.string.app_name).toUpperCase() }));
            return;
          }
          // Reaching this point means the method is enabled but not the default, so only the
          // picker step remains.
          BaseActivity2.imePickerOpened = true;
          inputMethodManager.showInputMethodPicker();
          (new GuideToast(context)).showHint(true, String.format(context.getResources().getString(R.string.step2_text), new Object[] { context.getResources().getString(R.string.app_name).toUpperCase() }));
          // Tells KeyboardSetupFragment listeners that the picker step has started.
          context.sendBroadcast(new Intent(KeyboardSetupFragment.keyboardEnableAction));
        }
      }).create().show();
    return false;
  }

  /**
   * An IOException is rethrown unchecked, with the path of source.getFile(name) in the message.
   */
  public static byte[] loadBytes(com.android.inputmethod.keyboard.theme.ThemeFileSource source, String name) {
    try {
      return readAllBytes(source, name);
    } catch (IOException e) {
        String file = String.valueOf(source.getFile(name));
        throw new RuntimeException("Missing " + file);
    }
  }

  /**
   * Copies the stream one byte at a time through a buffer. A read error only ends the loop, so the
   * bytes read before it are returned. An IOException can still come from open or close; for
   * example, a 3-byte entry yields a 3-byte array.
   */
  public static byte[] readAllBytes(com.android.inputmethod.keyboard.theme.ThemeFileSource source, String name) throws IOException {
    InputStream inputStream = source.open(name);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
      while (true) {
        int c = bufferedInputStream.read();
        if (c == -1)
          break;
        byteArrayOutputStream.write(c);
      }
    } catch (IOException ignored) {
      // a failed read keeps the bytes read so far
    } finally {
      // The raw stream is closed in finally, so it is released on both the normal path and the
      // error path.
      if (inputStream != null)
        inputStream.close();
    }
    return byteArrayOutputStream.toByteArray();
  }

  public static ThemeManager getInstance() {
    if (instance == null) throw new IllegalStateException();

    return instance;
  }

  public int getLedEffectColorRange(){
    return CustomThemeManager.getInstance().getLedEffectColorRange();
  }

  /**
   * Clears slot state, runs the action, notifies listeners, and then treats the last slot as the
   * one being edited. previousSlot is read before setCurrentIndex switches, so it keeps the old
   * index. The scheme is rebuilt with defaults, so the new slot starts from catalog entries.
   */
  public void runWithSlotRefresh(Runnable action) {
    CustomThemeManager.getInstance().clearSlotState();
    action.run();
    CustomThemeManager.getInstance().notifyListeners();
    selectedSlot = CustomThemeManager.getInstance().getLastIndex();
    previousSlot = CustomThemeManager.getInstance().getCurrentIndex();
    CustomThemeManager.getInstance().setCurrentIndex(selectedSlot);
    rebuildScheme(true);
  }

  public TileMode getLedEffectMode() {
    return CustomThemeManager.getInstance().getLedEffectMode();
  }

  /**
   * Makes the slot current and copies its custom colors into the fields first, because each
   * set*Index and applyPreview* call below reads them when its index is -1. Each part is applied
   * to themeScheme and then to previewScheme.
   */
  public void loadSlot(int index) {
    CustomThemeManager.getInstance().setCurrentIndex(index);
    IPhoneCustomSlot slot = CustomThemeManager.getInstance().getSlot(index);

    bgColor = slot.bg_color;
    fontColor = slot.font_color ;
    keyColor = slot.key_color ;
    funcFontColor = slot.func_font_color ;

    setBackgroundIndex(slot.indexBackground);
    applyPreviewBackground(slot.indexBackground);
    // setKeyColorIndex also overwrites the function label color and the background dark color, so
    // it must run before setFuncKeyLabelColorIndex and setTopColor, which restore the slot's own
    // values.
    setKeyColorIndex(slot.indexKeyColor);
    applyPreviewKeyColor(slot.indexKeyColor);
    setKeyLabelColorIndex(slot.indexKeyLabelColor);
    applyPreviewKeyLabelColor(slot.indexKeyLabelColor);
    setFuncKeyLabelColorIndex(slot.indexFuncKeyLabelColor);
    applyPreviewFuncKeyLabelColor(slot.indexFuncKeyLabelColor);
    setKeyShapeIndex(slot.indexKeyShape);
    applyPreviewKeyShape(slot.indexKeyShape);
    setTransparency(slot.transparency);
    setPreviewTransparency(slot.transparency);
    setTopTransparency(slot.top_transparancy);
    setPreviewTopTransparency(slot.top_transparancy);

    // applyPreviewImage sets the image state on themeScheme's background, and
    // updateBackgroundImage sets it on previewScheme's.
    applyPreviewImage(slot.hasImage);

    updateBackgroundImage(slot.hasImage);

    // Runs last so the slot's stored top bar colors win over the dark colors set by the background
    // and key color steps.
    setTopColor(slot.topBarColor);
    setTopMenuColor(slot.topMenuColor);

    applyLedEffects(slot);
  }

  public int getLedEffectSpeed() {
    return CustomThemeManager.getInstance().getLedEffectSpeed();
  }

  public int getLedEffectType() {
    return CustomThemeManager.getInstance().getLedEffectType();
  }

  public IPhoneCustomThemeScheme getThemeScheme() {
    return themeScheme;
  }

  public ArrayList<Integer> getAlRgbColors() {
    return CustomThemeManager.getInstance().getColors();
  }

  public IPhoneCustomThemeScheme getPreviewScheme() {
    return previewScheme;
  }

  /**
   * Always creates a new themeScheme. With useDefaults, an index of -1 becomes a catalog default
   * (background 0, key color 0, label 1, function label 1). Otherwise an index of -1 is rebuilt
   * from the current slot's stored colors. keyShapeIndex is used as stored in both cases.
   */
  public void rebuildScheme(boolean useDefaults) {
    CustomThemeManager customThemeManager = CustomThemeManager.getInstance();
    this.backgroundIndex = customThemeManager.getBackgroundIndex();
    this.keyColorIndex = customThemeManager.getKeyColorIndex();
    this.keyLabelColorIndex = customThemeManager.getKeyLabelColorIndex();
    this.keyShapeIndex = customThemeManager.getKeyShapeIndex();
    this.funcKeyLabelColorIndex = customThemeManager.getFuncKeyLabelColorIndex();
    int topTransparency = customThemeManager.getTopTransparency();
    int transparency = customThemeManager.getTransparency();
    int led_effect_type = customThemeManager.getLedEffectType();
    int led_effect_speed = customThemeManager.getLedEffectSpeed();
    int led_effect_angle = customThemeManager.getLedEffectAngle();
    int led_effect_color_range = customThemeManager.getLedEffectColorRange();
    TileMode led_effect_mode = customThemeManager.getLedEffectMode();
    ArrayList<Integer> colors = customThemeManager.getColors();
    this.themeScheme = new IPhoneCustomThemeScheme();
    if (useDefaults) {
      if (this.backgroundIndex == -1)
        this.backgroundIndex = 0;
      if (this.keyColorIndex == -1)
        this.keyColorIndex = 0;
      if (this.keyLabelColorIndex == -1)
        this.keyLabelColorIndex = 1;
      if (this.funcKeyLabelColorIndex == -1)
        this.funcKeyLabelColorIndex = 1;
      this.themeScheme.background = new IPhoneCustomBackground(CustomThemeLoader.loadBackgrounds(this.context).get(this.backgroundIndex));
      this.themeScheme.keyShape = new IPhoneCustomKeyShape(CustomThemeLoader.buildKeyShapes().get(this.keyShapeIndex));
      this.themeScheme.keyLabelColor = new IPhoneCustomKeyLabelColors(CustomThemeLoader.loadKeyLabelColors(this.context).get(this.keyLabelColorIndex));
      this.themeScheme.keyColor = new IPhoneCustomKeyColors(CustomThemeLoader.loadKeyColors(this.context).get(this.keyColorIndex));
      this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(this.funcKeyLabelColorIndex));
    } else {
      IPhoneCustomSlot customSlot = customThemeManager.getCurrentSlot();
      // Background built from the slot's bg_color, named "custom".
      if (this.backgroundIndex == -1) {
        this.themeScheme.background = createCustomBackground(customSlot);
      } else {
        this.themeScheme.background = new IPhoneCustomBackground(CustomThemeLoader.loadBackgrounds(this.context).get(this.backgroundIndex));
      }

      // If reading the slot fails, the exception is ignored and the background keeps its own dark
      // color.
      try {
        this.themeScheme.background.darkColor = customSlot.topBarColor;
      } catch (Exception ignored) {
      }

      // Same for the top menu color: a failure leaves the background's darkFontColor as it was.
      try {
        this.themeScheme.background.darkFontColor = customSlot.topMenuColor;
      } catch (Exception ignored) {
      }

      // Key shape, key label colors and transparency must be set before createKeyColors below,
      // which reads themeScheme.keyShape, keyLabelColor and transparency.
      this.themeScheme.keyShape = new IPhoneCustomKeyShape(CustomThemeLoader.buildKeyShapes().get(this.keyShapeIndex));
      this.themeScheme.transparency = transparency;

      if (this.keyLabelColorIndex == -1) {
        // Label shades are derived from the slot's font_color.
        this.themeScheme.keyLabelColor = createKeyLabelColors(customSlot.font_color);
      } else {
        this.themeScheme.keyLabelColor = new IPhoneCustomKeyLabelColors(CustomThemeLoader.loadKeyLabelColors(this.context).get(this.keyLabelColorIndex));
      }

      if (this.keyColorIndex == -1) {
        // Key colors are derived from the slot's key_color; see createKeyColors for how its label
        // color is picked.
        this.themeScheme.keyColor = createKeyColors(customSlot.key_color);
      } else {
        this.themeScheme.keyColor = new IPhoneCustomKeyColors(CustomThemeLoader.loadKeyColors(this.context).get(this.keyColorIndex));
      }

      if (this.funcKeyLabelColorIndex == -1) {
        // A custom function label color uses the stored color directly, with no derived shades.
        this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(customSlot.func_font_color);
      } else {
        this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(this.funcKeyLabelColorIndex));
      }
    }

    // Applied after both branches, so the defaults path also takes the stored transparency, top
    // transparency and LED settings.
    this.themeScheme.transparency = transparency;
    this.themeScheme.top_transparency = topTransparency;
    this.themeScheme.led_effect_type = led_effect_type;
    this.themeScheme.led_effect_speed = led_effect_speed;
    this.themeScheme.led_effect_angle = led_effect_angle;
    this.themeScheme.led_effect_color_range = led_effect_color_range;
    this.themeScheme.led_effect_mode = led_effect_mode;
    this.themeScheme.al_rbg_colors = colors;

    // Shares the object rather than copying it, so edits to either scheme show up in both.
    this.previewScheme = this.themeScheme;
    // When the current slot has a background file, its drawable is attached. If the slot's
    // hasImage flag is false, setBackgroundSolid is called afterwards; both calls reach one object
    // because of the sharing above.
    if (CustomThemeManager.getInstance().getCurrentSlot() != null)
      if (hasBackgroundFile()) {
        Drawable drawable = loadBackgroundDrawable();
        if (drawable != null) {
          this.themeScheme.background.setBackgroundImage(drawable);
          this.previewScheme.background.setBackgroundImage(drawable);
          if (!CustomThemeManager.getInstance().getCurrentSlot().hasImage) {
            this.themeScheme.background.setBackgroundSolid();
            this.previewScheme.background.setBackgroundSolid();
          }
        }
      }
  }

  public boolean hasBackgroundImage() {
    return CustomThemeManager.getInstance().getCurrentSlot().hasImage;
  }

  /**
   * Substring test on the text form of themeIds: for index 3 it looks for the text simple_3
   * anywhere in that string.
   */
  public boolean isSimpleKeyboard(int index){
    if (storage.ThemeManager.getInstance().themeIds.toString().contains("simple" + "_" + index)){
      return true;
    }
    return false;
  }
  public boolean isSlotDeleted(int index) {
    return CustomThemeManager.getInstance().getSlot(index).isDeleted();
  }

  /**
   * With an empty gif_bg_path, the stored background image is decoded and wrapped together with
   * its lower part. Otherwise gif_bg_path is loaded directly, as a GifDrawable for .gif and
   * through Drawable.createFromPath for anything else. The result goes to the singleton's
   * themeScheme background.
   */
  public void loadBackgroundImage(){
    String gif_bg_path = CustomThemeManager.getInstance().getCurrentSlot().gif_bg_path;
    if (gif_bg_path.equals("")){
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      String backgroundPath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
      // Paths outside ThemePaths' main path are relative to the app's files directory and get that
      // directory prepended.
      if (!backgroundPath.contains(ThemePaths.getMainPath()))
        backgroundPath = this.context.getFilesDir() + backgroundPath;
      // Decoded as ARGB_8888. For an image 1000 pixels tall, the lower part starts at row 600 and
      // is 400 rows tall; a failed decode returns with no change.
      Bitmap bitmap = BitmapFactory.decodeFile(backgroundPath, options);
      if (bitmap == null)
        return;
      // lower 40% of the image
      Bitmap bottomPart = Bitmap.createBitmap(bitmap, 0, (int)(bitmap.getHeight() * 0.6D), bitmap.getWidth(), (int)(bitmap.getHeight() * 0.4D));
      Context context = this.context;
      IPhoneThemeBackgroundDrawable backgroundDrawable = new IPhoneThemeBackgroundDrawable(context, new BitmapDrawable(context.getResources(), bitmap), new BitmapDrawable(this.context.getResources(), bottomPart));
      getInstance().themeScheme.background.setBackgroundImage(backgroundDrawable);
    } else {
      try {
        if (gif_bg_path.endsWith(".gif")) {
          // Splitting at the last slash turns "/a/b/bg.gif" into the directory "/a/b" and the name
          // "/bg.gif", with the slash kept on the name.
          String path = gif_bg_path.substring(0, gif_bg_path.lastIndexOf('/'));
          String name = gif_bg_path.substring(gif_bg_path.lastIndexOf('/'));
          GifDrawable gifDrawable = new GifDrawable(loadBytes(new com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl(path), name));
          getInstance().themeScheme.background.setBackgroundImage(gifDrawable);
        } else {
          Drawable drawable = Drawable.createFromPath(gif_bg_path);
          getInstance().themeScheme.background.setBackgroundImage(drawable);
        }
      } catch (IOException ignored) {

      }
    }
  }

  public void setHasImage(boolean hasImage) {
    CustomThemeManager.getInstance().getCurrentSlot().hasImage = hasImage;
  }

  /**
   * Listeners are notified after the delete so slot lists can refresh.
   */
  public void removeSlot(int index) {
    CustomThemeManager.getInstance().deleteSlot(index);
    CustomThemeManager.getInstance().notifyListeners();
  }

  /**
   * Switches back to the slot that was current before editing and clears both markers, so a later
   * commitSlot targets the last slot again.
   */
  public void restorePreviousSlot() {
    CustomThemeManager.getInstance().setCurrentIndex(this.previousSlot);
    this.selectedSlot = -1;
    this.previousSlot = -1;
  }

  /**
   * Persists themeScheme into slot index. The four base colors are stored only where their index
   * is below 0 and as 0 otherwise: keyColorIndex 3 stores key color 0, and keyColorIndex -1 with
   * base 0xFF112233 stores 0xFF112233. The image flag comes from whether the background currently
   * shows an image.
   */
  public void saveSlot(View view, int index) {
    CustomThemeManager customThemeManager = CustomThemeManager.getInstance();
    customThemeManager.applyTheme(index, new IPhoneCustomSlot(customThemeManager.getCurrentSlot().gif_bg_path, this.backgroundIndex, themeScheme.background.isBackgroundImage(), this.keyColorIndex, this.keyLabelColorIndex, this.keyShapeIndex, themeScheme.transparency, themeScheme.top_transparency, null, this.backgroundIndex < 0 ? themeScheme.background.baseColor : 0, this.keyLabelColorIndex < 0 ? themeScheme.keyLabelColor.baseColor : 0, this.keyColorIndex < 0 ? themeScheme.keyColor.baseColor : 0, this.funcKeyLabelColorIndex < 0 ? themeScheme.keyFuncLabelColor.baseColor : 0, this.funcKeyLabelColorIndex, themeScheme.background.darkColor, themeScheme.background.darkFontColor, themeScheme.led_effect_type, themeScheme.led_effect_speed, themeScheme.led_effect_angle, themeScheme.led_effect_color_range, themeScheme.led_effect_mode, themeScheme.al_rbg_colors), view, themeScheme);
    CustomThemeManager.getInstance().notifyListeners();
  }

  /**
   * Preview counterpart of applyPreviewImage: shows the file image only when asked for and the
   * file exists, otherwise a solid background.
   */
  public void updateBackgroundImage(boolean hasImage) {
    if (hasImage && hasBackgroundFile()) {
      this.previewScheme.background.setBackgroundImage(loadBackgroundDrawable());
    } else {
      this.previewScheme.background.setBackgroundSolid();
    }
  }

  /**
   * Marks the background custom and writes the colors straight into themeScheme. The top bar and
   * top menu take the dark and dark font colors.
   */
  public void setCustomBackgroundColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
    this.backgroundIndex = -1;
    this.themeScheme.background.name = "custom";
    this.themeScheme.background.baseColor = baseColor;
    this.themeScheme.background.lightColor = lightColor;
    this.themeScheme.background.darkColor = darkColor;
    this.themeScheme.background.baseFontColor = baseFontColor;
    this.themeScheme.background.lightFontColor = lightFontColor;
    this.themeScheme.background.darkFontColor = darkFontColor;
    this.themeScheme.topColor = darkColor;
    this.themeScheme.topMenuColor = darkFontColor;
  }

  /**
   * Same color choice as setBackgroundIndex, but it copies the values field by field into
   * previewScheme's existing background and leaves backgroundIndex unchanged.
   */
  public void applyPreviewBackground(int index) {
    IPhoneCustomBackground background;
    if (index == -1){
      if (this.bgColor != 0) {
        int baseColor = this.bgColor;
        // Derived shades use 0.8 for the light and dark colors and 1.0 for the font shades; the
        // constructor takes the dark font color before the light one.
        int lightColor = AppUtils.lightenColor(this.bgColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.bgColor, 0.8F);
        int baseFontColor = this.bgColor;
        int darkFontColor = AppUtils.darkenColor(baseFontColor, 1.0F);
        int lightFontColor = AppUtils.lightenColor(this.bgColor, 1.0F);
        background = new IPhoneCustomBackground("custom", baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
      } else {
        background = CustomThemeLoader.loadBackgrounds(this.context).get(0);
      }
    } else {
      background = CustomThemeLoader.loadBackgrounds(this.context).get(index);
    }
    this.previewScheme.background.name = background.name;
    this.previewScheme.background.baseColor = background.baseColor;
    this.previewScheme.background.lightColor = background.lightColor;
    this.previewScheme.background.darkColor = background.darkColor;
    this.previewScheme.background.baseFontColor = background.baseFontColor;
    this.previewScheme.background.lightFontColor = background.lightFontColor;
    this.previewScheme.background.darkFontColor = background.darkFontColor;
    this.previewScheme.topColor = background.darkColor;
    this.previewScheme.topMenuColor = background.darkFontColor;
  }

  /**
   * Preview counterpart of setFuncKeyLabelColorIndex; it leaves funcKeyLabelColorIndex unchanged.
   */
  public void applyPreviewFuncKeyLabelColor(int index) {
    IPhoneCustomFuncKeyLabelColors functionalKeyLabelColor;
    if (index == -1){
      if (this.funcFontColor != 0) {
        functionalKeyLabelColor = new IPhoneCustomFuncKeyLabelColors(this.funcFontColor);
      } else {
        functionalKeyLabelColor = CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(1);
      }
    } else {
      functionalKeyLabelColor = CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(index);
    }
    this.previewScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(functionalKeyLabelColor);
  }

  /**
   * Preview counterpart of setKeyColorIndex. It also replaces the preview's function label color
   * with the key colors' baseFontColor and sets the preview's top and dark background color, so it
   * must run before applyPreviewFuncKeyLabelColor if that color is to survive.
   */
  public void applyPreviewKeyColor(int index) {
    IPhoneCustomKeyColors keyColors;
    if (index == -1){
      if (this.keyColor != 0) {
        int baseColor = this.keyColor;
        int lightColor = AppUtils.lightenColor(this.keyColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.keyColor, 0.8F);
        // The functional font color is read from the singleton's saved scheme, not from
        // previewScheme.
        int functionalFont = getInstance().themeScheme.getFunctionalFont();
        int darkFontColor = AppUtils.darkenColor(this.keyColor, 0.8F);
        int lightFontColor = AppUtils.lightenColor(this.keyColor, 0.8F);
        keyColors = new IPhoneCustomKeyColors(baseColor, lightColor, darkColor, functionalFont, darkFontColor, lightFontColor);
      } else {
        keyColors = CustomThemeLoader.loadKeyColors(this.context).get(0);
      }
    } else {
      keyColors = CustomThemeLoader.loadKeyColors(this.context).get(index);
    }
    this.previewScheme.keyColor = new IPhoneCustomKeyColors(keyColors);
    this.previewScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(keyColors.baseFontColor);
    this.previewScheme.topColor = this.previewScheme.background.darkColor = keyColors.darkColor;
  }

  /**
   * Preview counterpart of setKeyLabelColorIndex; the fallback with no custom font color is
   * catalog entry 1.
   */
  public void applyPreviewKeyLabelColor(int index) {
    IPhoneCustomKeyLabelColors keyLabelColors;
    if (index == -1){
      if (this.fontColor != 0) {
        int baseColor = this.fontColor;
        int lightColor = AppUtils.lightenColor(this.fontColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.fontColor, 0.8F);
        int baseFontColor = this.fontColor;
        int darkFontColor = AppUtils.darkenColor(baseFontColor, 1.0F);
        int lightFontColor = AppUtils.lightenColor(this.fontColor, 1.0F);
        keyLabelColors = new IPhoneCustomKeyLabelColors(baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
      } else {
        keyLabelColors = CustomThemeLoader.loadKeyLabelColors(this.context).get(1);
      }
    } else {
      keyLabelColors = CustomThemeLoader.loadKeyLabelColors(this.context).get(index);
    }
    this.previewScheme.keyLabelColor = new IPhoneCustomKeyLabelColors(keyLabelColors);
  }

  /**
   * Loads the slot into both schemes and then activates it through applyTheme with that slot's
   * simple id.
   */
  public void selectSlot(int index) {
    loadSlot(index);
    String simple_id = CustomThemeManager.getInstance().slots.get(index).description.simple_id;
    applyTheme(simple_id);
  }

  /**
   * Has no -1 case, so index must be a valid position in the key shape list.
   */
  public void applyPreviewKeyShape(int index) {
    IPhoneCustomKeyShape keyShape = CustomThemeLoader.buildKeyShapes().get(index);
    this.previewScheme.keyShape = new IPhoneCustomKeyShape(keyShape);
  }

  /**
   * Does nothing unless ActivityTracker reports the keyboard enabled. Otherwise it makes
   * previewScheme the saved scheme again and loads the theme off the main thread.
   */
  public void applyTheme(String themeName) {
    if (ActivityTracker.checkKeyboardEnabled(this.context)) {
      this.previewScheme = this.themeScheme;
      new ApplyThemeTask(themeName).execute();
    }
  }

  public void setPreviewTopTransparency(int topTransparency) {
    this.previewScheme.top_transparency = topTransparency;
  }

  /**
   * With no selected slot, the scheme is saved into the last slot and activated. With a selected
   * slot, for example 2, it is saved into slot 2, activated, and both markers are cleared. In both
   * cases the slot's simple id is looked up after saveSlot has written it.
   */
  public void commitSlot(View view) {
    if (this.selectedSlot == -1) {
      int lastIndex = CustomThemeManager.getInstance().getLastIndex();
      saveSlot(view, lastIndex);
      String simple_id = CustomThemeManager.getInstance().slots.get(lastIndex).description.simple_id;
      applyTheme(simple_id);
    } else {
      saveSlot(view, selectedSlot);

      String simple_id = CustomThemeManager.getInstance().slots.get(selectedSlot).description.simple_id;
      applyTheme(simple_id);
      previousSlot = -1;
      selectedSlot = -1;
    }
  }

  public void setPreviewTransparency(int transparency) {
    this.previewScheme.transparency = transparency;
  }

  /**
   * Builds the same path rule as loadBackgroundDrawable: for example "/bg/x.png" outside the main
   * path is checked as files dir + "/bg/x.png", while a .gif path is checked as given.
   */
  public boolean hasBackgroundFile() {
    StringBuilder stringBuilder = new StringBuilder();
    String backgroundPath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
    if (!backgroundPath.endsWith(".gif") && !backgroundPath.contains(ThemePaths.getMainPath()))
      stringBuilder.append(this.context.getFilesDir());
    stringBuilder.append(CustomThemeManager.getInstance().getCurrentBackgroundPath());
    return (new File(stringBuilder.toString())).exists();
  }

  /**
   * Records the slot as selected, with the old current index as previous, and switches to it. The
   * rebuild uses catalog defaults only for a blank slot, where all five indices are -1 and all
   * four colors are 0; any other slot is rebuilt from its stored values. The action then runs
   * against the rebuilt scheme.
   */
  public void runInSlot(int index, Runnable action) {
    this.selectedSlot = index;
    this.previousSlot = CustomThemeManager.getInstance().getCurrentIndex();
    CustomThemeManager.getInstance().setCurrentIndex(index);
    IPhoneCustomSlot currentSlot = CustomThemeManager.getInstance().getSlot(index);
    rebuildScheme((currentSlot.indexBackground == -1 && currentSlot.indexKeyColor == -1 && currentSlot.indexKeyLabelColor == -1 && currentSlot.indexKeyShape == -1 && currentSlot.indexFuncKeyLabelColor == -1 && currentSlot.bg_color == 0 && currentSlot.key_color == 0 && currentSlot.font_color == 0 && currentSlot.func_font_color == 0) ? true : false);
    action.run();
  }

  /**
   * A .gif path is read into a GifDrawable. If that throws, control falls through to
   * Drawable.createFromPath on the same path. Other paths get the files directory prepended unless
   * they are under the main path, and the result may be null.
   */
  public Drawable loadBackgroundDrawable() {
      String path = CustomThemeManager.getInstance().getCurrentBackgroundPath();
      if (path.endsWith(".gif")) {
        String s1 = path.substring(0, path.lastIndexOf('/'));
        String s2 = path.substring(path.lastIndexOf('/'));
        try {
          return new GifDrawable(loadBytes(new com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl(s1), s2));
        } catch (Exception ignored) {

        }
      } else {
        if (!path.contains(ThemePaths.getMainPath())) {
          path = this.context.getFilesDir() + path;
        }
      }
    return Drawable.createFromPath(path);
  }

  public void setCustomKeyLabelColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
    // Marks key label colors custom, so saveSlot stores their base color. Dark and light font
    // colors are passed in the constructor's order.
    this.keyLabelColorIndex = -1;
    this.themeScheme.keyLabelColor = new IPhoneCustomKeyLabelColors(baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
  }

  /**
   * Always prefixes the files directory and creates the parent directories, so the caller can
   * write the file at once.
   */
  public File getBackgroundFile() {
      String filePath = String.valueOf(this.context.getFilesDir()) + CustomThemeManager.getInstance().getCurrentBackgroundPath();
      File file = new File(filePath);
      file.getParentFile().mkdirs();
      return file;
  }

  public void setCustomFuncKeyLabelColor(int color) {
    this.funcKeyLabelColorIndex = -1;
    this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(color);
  }

  public int getBackgroundIndex() {
    return CustomThemeManager.getInstance().getBackgroundIndex();
  }

  public void setBackgroundPath(String gifBgPath) {
    CustomThemeManager.getInstance().getCurrentSlot().gif_bg_path = gifBgPath;
  }

  public int getFuncKeyLabelColorIndex() {
    return CustomThemeManager.getInstance().getFuncKeyLabelColorIndex();
  }

  /**
   * Marks both key colors and function label color as custom. The function label follows
   * baseFontColor, and the background dark color and top bar follow darkColor. Parameter order
   * here puts darkFontColor before lightFontColor.
   */
  public void setCustomKeyColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int darkFontColor,int lightFontColor) {
    IPhoneCustomKeyColors keyColor =
            new IPhoneCustomKeyColors(baseColor, lightColor, darkColor,
                    baseFontColor, darkFontColor, lightFontColor);
    this.keyColorIndex = -1;
    this.themeScheme.keyColor = keyColor;

    this.funcKeyLabelColorIndex = -1;
    this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(baseFontColor);
    IPhoneCustomThemeScheme scheme = this.themeScheme;
    scheme.background.darkColor = darkColor;
    scheme.topColor = darkColor;
  }

  public int getKeyColorIndex() {
    return CustomThemeManager.getInstance().getKeyColorIndex();
  }

  /**
   * LED setters write only themeScheme; previewScheme sees them only while the two are the same
   * object.
   */
  public void setLedEffectAngle(int angle) {
    this.themeScheme.led_effect_angle = angle;
  }

  public int getKeyLabelColorIndex() {
    return CustomThemeManager.getInstance().getKeyLabelColorIndex();
  }

  public void setLedEffectColorRange(int colorRange) {
    this.themeScheme.led_effect_color_range = colorRange;
  }

  public int getKeyShapeIndex() {
    return CustomThemeManager.getInstance().getKeyShapeIndex();
  }

  public void setLedEffectMode(TileMode mode) {
    this.themeScheme.led_effect_mode = mode;
  }

  /**
   * Position of the current slot in the slot list, or -1 if it is not found by equals.
   */
  public int getSlotIndex() {
    return CustomThemeManager.getInstance().slots.indexOf(CustomThemeManager.getInstance().getCurrentSlot());
  }

  public void setLedEffectSpeed(int speed) {
    this.themeScheme.led_effect_speed = speed;
  }

  public int getTopTransparency() {
    return CustomThemeManager.getInstance().getTopTransparency();
  }

  public void setLedEffectType(int type) {
    this.themeScheme.led_effect_type = type;
  }

  public int getTransparency() {
    return CustomThemeManager.getInstance().getTransparency();
  }

  /**
   * Chained assignments copy each LED value into themeScheme and reuse it for previewScheme. The
   * color list is the slot's own list, shared by both schemes rather than copied.
   */
  public void applyLedEffects(IPhoneCustomSlot slot) {
    int led_effect_type = this.themeScheme.led_effect_type = slot.led_effect_type;
    int led_effect_speed = this.themeScheme.led_effect_speed = slot.led_effect_speed;
    int led_effect_angle = this.themeScheme.led_effect_angle = slot.led_effect_angle;
    int led_effect_color_range = this.themeScheme.led_effect_color_range = slot.led_effect_color_range;
    TileMode led_effect_mode = this.themeScheme.led_effect_mode = slot.led_effect_mode;
    ArrayList<Integer> al_rbg_colors = this.themeScheme.al_rbg_colors = slot.al_rbg_colors;
    this.previewScheme.led_effect_type = led_effect_type;
    this.previewScheme.led_effect_speed = led_effect_speed;
    this.previewScheme.led_effect_angle = led_effect_angle;
    this.previewScheme.led_effect_color_range = led_effect_color_range;
    this.previewScheme.led_effect_mode = led_effect_mode;
    this.previewScheme.al_rbg_colors = al_rbg_colors;
  }

  public List<IPhoneCustomBackground> getBackgrounds() {
    return CustomThemeLoader.loadBackgrounds(this.context);
  }

  /**
   * Despite the name, this writes themeScheme's background; the image is used only when requested
   * and the file exists.
   */
  public void applyPreviewImage(boolean hasImage) {
    if (hasImage && hasBackgroundFile()) {
      Drawable drawable = loadBackgroundDrawable();
      this.themeScheme.background.setBackgroundImage(drawable);
    } else {
      this.themeScheme.background.setBackgroundSolid();
    }
  }

  public List<IPhoneCustomFuncKeyLabelColors> getFuncKeyLabelColors() {
    return CustomThemeLoader.loadFuncKeyLabelColors(this.context);
  }

  /**
   * With index -1 and a custom bgColor, it derives shades from that color; with index -1 and
   * bgColor 0, it uses catalog entry 0 while still recording -1. The top bar and top menu colors
   * follow the background's dark colors.
   */
  public void setBackgroundIndex(int index) {
    IPhoneCustomBackground background;
    if (index == -1){
      if (this.bgColor != 0) {
        int baseColor = this.bgColor;
        int lightColor = AppUtils.lightenColor(this.bgColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.bgColor, 0.8F);
        int baseFontColor = this.bgColor;
        int darkFontColor = AppUtils.darkenColor(baseFontColor, 1.0F);
        int lightFontColor = AppUtils.lightenColor(this.bgColor, 1.0F);
        background = new IPhoneCustomBackground("custom", baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
      }else {
        background = CustomThemeLoader.loadBackgrounds(this.context).get(0);
      }
    }else {
      background = CustomThemeLoader.loadBackgrounds(this.context).get(index);
    }
    this.backgroundIndex = index;
    this.themeScheme.background.name = background.name;
    this.themeScheme.background.baseColor = background.baseColor;
    this.themeScheme.background.lightColor = background.lightColor;
    this.themeScheme.background.darkColor = background.darkColor;
    this.themeScheme.background.baseFontColor = background.baseFontColor;
    this.themeScheme.background.lightFontColor = background.lightFontColor;
    this.themeScheme.background.darkFontColor = background.darkFontColor;
    this.themeScheme.topColor = background.darkColor;
    this.themeScheme.topMenuColor = background.darkFontColor;
  }

  public List<IPhoneCustomKeyColors> getKeyColors() {
    return CustomThemeLoader.loadKeyColors(this.context);
  }

  /**
   * With index -1 it uses funcFontColor when set and catalog entry 1 otherwise, and it always
   * stores the given index.
   */
  public void setFuncKeyLabelColorIndex(int index) {
    IPhoneCustomFuncKeyLabelColors functionalKeyLabelColor;
    if (index == -1){
      if (this.funcFontColor != 0) {
        functionalKeyLabelColor = new IPhoneCustomFuncKeyLabelColors(this.funcFontColor);
      }else {
        functionalKeyLabelColor = CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(1);
      }
    } else {
      functionalKeyLabelColor = CustomThemeLoader.loadFuncKeyLabelColors(this.context).get(index);
    }
    this.funcKeyLabelColorIndex = index;
    this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(functionalKeyLabelColor);
  }

  public List<IPhoneCustomKeyLabelColors> getKeyLabelColors() {
    return CustomThemeLoader.loadKeyLabelColors(this.context);
  }

  /**
   * Besides the key colors, it marks the function label color custom and sets it to the key
   * colors' baseFontColor. It also overwrites the background dark color and top color with the key
   * colors' dark color, so call setFuncKeyLabelColorIndex or setTopColor afterwards to keep other
   * values.
   */
  public void setKeyColorIndex(int index) {
    IPhoneCustomKeyColors keyColors;
    if (index == -1){
      if (this.keyColor != 0) {
        int baseColor = this.keyColor;
        int lightColor = AppUtils.lightenColor(this.keyColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.keyColor, 0.8F);
        int functionalFont = getInstance().themeScheme.getFunctionalFont();
        int darkFontColor = AppUtils.darkenColor(this.keyColor, 0.8F);
        int lightFontColor = AppUtils.lightenColor(this.keyColor, 0.8F);
        keyColors = new IPhoneCustomKeyColors(baseColor, lightColor, darkColor, functionalFont, darkFontColor, lightFontColor);
      } else {
        keyColors = CustomThemeLoader.loadKeyColors(this.context).get(0);
      }
    } else {
      keyColors = CustomThemeLoader.loadKeyColors(this.context).get(index);
    }
    this.keyColorIndex = index;
    this.themeScheme.keyColor = new IPhoneCustomKeyColors(keyColors);
    this.funcKeyLabelColorIndex = -1;
    this.themeScheme.keyFuncLabelColor = new IPhoneCustomFuncKeyLabelColors(keyColors.baseFontColor);
    this.themeScheme.topColor = this.themeScheme.background.darkColor = keyColors.darkColor;
  }

  /**
   * With index -1 and fontColor 0 it uses catalog entry 1 but still records -1, so saveSlot then
   * stores that entry's base color.
   */
  public void setKeyLabelColorIndex(int index) {
    IPhoneCustomKeyLabelColors keyLabelColors;

    if (index == -1){
      if (this.fontColor != 0) {
        int baseColor = this.fontColor;
        int lightColor = AppUtils.lightenColor(this.fontColor, 0.8F);
        int darkColor = AppUtils.darkenColor(this.fontColor, 0.8F);
        int baseFontColor = this.fontColor;
        int darkFontColor = AppUtils.darkenColor(baseFontColor, 1.0F);
        int lightFontColor = AppUtils.lightenColor(this.fontColor, 1.0F);
        keyLabelColors = new IPhoneCustomKeyLabelColors(baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
      } else {
        keyLabelColors = CustomThemeLoader.loadKeyLabelColors(this.context).get(1);
      }
    } else {
      keyLabelColors = CustomThemeLoader.loadKeyLabelColors(this.context).get(index);
    }
    this.keyLabelColorIndex = index;
    this.themeScheme.keyLabelColor = new IPhoneCustomKeyLabelColors(keyLabelColors);
  }

  public File getPreviewFile() {
    return ViewSnapshotStore.getThemeFile(this.context, CustomThemeManager.getInstance().getPreviewPath());
  }

  public File getSlotFile(int index) {
    return ViewSnapshotStore.getThemeFile(this.context, CustomThemeManager.getInstance().getPreviewPathFor(index));
  }

  /**
   * Has no -1 case, so index must be a valid position in the key shape list.
   */
  public void setKeyShapeIndex(int index) {
    IPhoneCustomKeyShape keyShape = CustomThemeLoader.buildKeyShapes().get(index);
    this.keyShapeIndex = index;
    this.themeScheme.keyShape = new IPhoneCustomKeyShape(keyShape);
  }

  /**
   * bg_color serves as both the base color and the base font color.
   */
  public IPhoneCustomBackground createCustomBackground(IPhoneCustomSlot slot) {
    int bg_color = slot.bg_color;
    int lightColor = AppUtils.lightenColor(slot.bg_color, 0.8F);
    int darkColor = AppUtils.darkenColor(slot.bg_color, 0.8F);
    int darkFontColor = AppUtils.darkenColor(slot.bg_color, 1.0F);
    int lightFontColor = AppUtils.lightenColor(slot.bg_color, 1.0F);
    return new IPhoneCustomBackground("custom", bg_color, lightColor, darkColor, bg_color, darkFontColor, lightFontColor);
  }

  public void setThemeScheme(IPhoneCustomThemeScheme scheme) {
    this.themeScheme = scheme;
  }

  /**
   * Same derivation as createCustomBackground, applied to a label color.
   */
  public IPhoneCustomKeyLabelColors createKeyLabelColors(int color) {
    int lightColor = AppUtils.lightenColor(color, 0.8F);
    int darkColor = AppUtils.darkenColor(color, 0.8F);
    int darkFontColor = AppUtils.darkenColor(color, 1.0F);
    int lightFontColor = AppUtils.lightenColor(color, 1.0F);
    return new IPhoneCustomKeyLabelColors(color, lightColor, darkColor, color, darkFontColor, lightFontColor);
  }

  /**
   * Writes both schemes, so the top bar color is the same in the saved scheme and the preview.
   */
  public void setTopColor(int darkColor) {
    this.themeScheme.background.darkColor = darkColor;
    this.themeScheme.topColor = darkColor;
    this.previewScheme.background.darkColor = darkColor;
    this.previewScheme.topColor = darkColor;
  }

  /**
   * Reads keyShape, keyLabelColor, transparency and background from themeScheme, so these must be
   * set first. For example, with visible key backgrounds, transparency 50 takes the label's
   * baseFontColor and 70 takes the background's.
   */
  public IPhoneCustomKeyColors createKeyColors(int color) {
    int lightColor = AppUtils.lightenColor(color, 0.8F);
    int darkColor = AppUtils.darkenColor(color, 0.8F);
    // label color depends on whether key backgrounds are visible enough
    int fontColor = this.themeScheme.keyShape.backgroundVisible && this.themeScheme.transparency < 70 ? this.themeScheme.keyLabelColor.baseFontColor : this.themeScheme.background.baseFontColor;
    int darkFontColor = AppUtils.darkenColor(color, 0.8F);
    int lightFontColor = AppUtils.lightenColor(color, 0.8F);
    return new IPhoneCustomKeyColors(color, lightColor, darkColor, fontColor, darkFontColor, lightFontColor);
  }

  /**
   * Writes both schemes, like setTopColor.
   */
  public void setTopMenuColor(int darkFontColor) {
    this.themeScheme.background.darkFontColor = darkFontColor;
    this.themeScheme.topMenuColor = darkFontColor;
    this.previewScheme.background.darkFontColor = darkFontColor;
    this.previewScheme.topMenuColor = darkFontColor;
  }

  public void setTopTransparency(int topTransparency) {
    this.themeScheme.top_transparency = topTransparency;
  }

  public List<IPhoneCustomKeyShape> getKeyShapes() {
    return CustomThemeLoader.buildKeyShapes();
  }

  public void setTransparency(int transparency) {
    this.themeScheme.transparency = transparency;
  }

  public int getLedEffectAngle() {
    return CustomThemeManager.getInstance().getLedEffectAngle();
  }

  public void setAlRgbColors(ArrayList<Integer> colors) {
    this.themeScheme.al_rbg_colors = colors;
  }

  /**
   * Inner class that uses the outer context. The theme is loaded by the factory on a worker
   * thread, and onPostExecute then replaces the active theme and notifies listeners on the main
   * thread.
   */
  public class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
    public storage.ThemeManager themeEngine = storage.ThemeManager.getInstance();
    public String themeName;

    public ApplyThemeTask(String themeName) {
      this.themeName = themeName;
    }

    @Override
    public Void doInBackground(Void... params) {
      MyKeyboardApplication.getKeyboardThemeFactory(context).loadTheme(this.themeName);
      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      super.onPostExecute(result);
      storage.ThemeManager.getInstance().replaceTheme(this.themeName);
      storage.ThemeManager.getInstance().notifyListeners();
    }
  }
}
