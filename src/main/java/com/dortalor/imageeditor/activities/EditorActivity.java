/*
 * Hosts the sticker image editor screen. On create it builds its views, then loads an editor
 * configuration from a draft folder, an exported work or the saved instance state. The Editor
 * itself is built only when the zoom layout is first laid out, using that configuration or the
 * template, size and layout extras in the intent. Layer events and Editor button callbacks come
 * back here to select, duplicate, delete or edit layers, or to open the text fragment and the clip
 * art, character and image pickers, whose results become new layers. Export goes through
 * EditorExportStore and WebP conversion, and then AddStickerToIndexTask writes an entry into the
 * sticker index before the activity finishes with RESULT_OK.
 */
package com.dortalor.imageeditor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import ads.AdSdkInit;

import app.base.BaseActivity;


import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.ClipArt;
import com.zentelin.keyboard.iphonekeyboard.models.ClipArtCategory;
import com.zentelin.keyboard.iphonekeyboard.models.EditorTemplate;
import com.zentelin.keyboard.iphonekeyboard.models.ExportedEditorImage;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperItem;
import com.zentelin.keyboard.iphonekeyboard.models.WallpaperPack;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.boilerplate.widgets.zoomablelayout.ZoomLayout;
import com.dortalor.imageeditor.editor.BackgroundFrameLayer;
import com.dortalor.imageeditor.editor.CharacterLayer;
import com.dortalor.imageeditor.editor.ClipArtLayer;
import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.EditorLayoutPreset;
import com.dortalor.imageeditor.editor.ImageLayer;
import com.dortalor.imageeditor.editor.Layer;
import com.dortalor.imageeditor.editor.TaggedImageLayer;
import com.dortalor.imageeditor.editor.TextLayer;
import com.dortalor.imageeditor.fragments.AddOrEditTextFragment;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import crop.CropFragment;
import crop.CropRequest;

import fileicon.FileIconLoader;

import app.picker.model.PickedImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import app.data.managers.ClipArtStore;
import app.data.managers.EditorExportStore;
import app.data.managers.TemplatesManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.picker.ImagePicker;

import app.blur.CharacterSelectFragment;
import app.blur.ClipArtSelectFragment;

import model.AspectRatio;

import showcase.ShowcaseEventListener;
import showcase.ShowcaseOverlay;

import prefs.AppInitializer;

import storage.ThemePaths;

import targets.OverlayTarget;

import transliteration.ConfigCodec;
import transliteration.CustomFont;
import transliteration.CustomFontManager;
import transliteration.Transliterator;

import app.util.ActivityTracker;
import app.util.CommonUtils;

/**
 * Receives layer events (click, double tap, delete, duplicate, animation settings) through
 * Layer.SimpleLayerCallbacks; every layer built in this class gets the activity as its last
 * constructor argument.
 */
public class EditorActivity extends BaseActivity implements Layer.SimpleLayerCallbacks {

    /**
     * Intent extra holding the long id of a draft folder under the draft works directory; on a
     * fresh start its config.dat is decoded into editorConfig.
     */
    public static final String draftTemplateIdKey = "DRAFT_TEMPLATE_ID_TO_USE";
    /**
     * Intent extra holding the id of an exported work under the my-works directory; besides
     * loading its config, the id is copied into the config as stickerItemId.
     */
    public static final String exportedTemplateIdKey = "EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE";
    /**
     * Intent extra with text to prefill in the text fragment once the Editor has been built; see
     * fillTextFromProcessText.
     */
    public static final String processTextContentKey = "TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT";
    /**
     * Boolean intent extra; when true the prefilled text keeps its whitespace, gains a trailing
     * space and is transliterated after a delay.
     */
    public static final String processTextTransliterateKey = "TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT_SHALL_TRANSLITERATE";
    /**
     * Editor of the default preferences; the ad rotation flags written through it are committed
     * right after each toggle.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public AdManager adManager;
    public ZoomLayout zoomLayout;
    public FrameLayout editorWrapper;
    public FrameLayout editorButtonPanel;
    public FrameLayout textFragmentContainer;
    public FrameLayout floatingOverlayPanel;
    public AddOrEditTextFragment textFragment;
    public AddOrEditTextFragment.TextEditListener textFragmentListener;
    public ShowcaseOverlay editorButtonsShowcase;
    public CropFragment cropDialog;
    /**
     * Preference key recording that the don't-keep-activities warning has already been shown, so
     * warnDontKeepActivities shows it once per install for this key.
     */
    public String developerOptionsDialogShownKey = "IS_TURN_OFF_DEVELOPER_OPTIONS_DIALOG_SHOWN_ALREADY_3";
    /**
     * Runnables run on the UI thread right after the Editor is created in the first layout
     * callback; loadData creates the list empty.
     */
    public ArrayList<Runnable> pendingRunnables;
    /**
     * Editor state as JSON, taken from a draft, an exported work or the saved instance state; when
     * it is null and no template extras are present, size, layout and preset come from intent
     * extras instead.
     */
    public JSONObject editorConfig = null;
    public ImageView backButton;
    /**
     * Preference key set once the add-layer showcase has been hidden; while it is false,
     * showAddLayerTutorial may show the showcase.
     */
    public String addLayerTutorialShownKey = "IS_USE_ADD_LAYER_BUTTON_TUTORIAL_SHOWN_ALREADY";
    public Editor editor;
    public ShowcaseOverlay addLayerShowcase;
    /**
     * Layer whose picture the image picker is replacing; null means the picked image becomes a new
     * layer. onActivityResult reads it when the picker returns.
     */
    public ImageLayer pendingImageLayer;

    /**
     * Runs on the YES button of the delete dialog. Selection is cleared before removal so the
     * editor does not keep the removed layer selected, and the layer is destroyed only after the
     * editor has dropped it.
     */
    private void removeLayerConfirmed(Layer layerToDelete, DialogInterface dialog, int which) {
        if (editor.getSelectedLayer().equals(layerToDelete)) {
            editor.clearSelectedLayer();
        }
        editor.removeLayer(layerToDelete);
        layerToDelete.destroy();
        dialog.dismiss();
    }

    public static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs on the YES button of the exit dialog: clears the work-in-progress flag with no exported
     * image, shows the full-screen ad picked by showFullAdPolicy, and then finishes with
     * RESULT_CANCELED through finishWithResult(null).
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        editor.setWorkInProgress(false, null);

        showFullAdPolicy();
        finishWithResult(null);
    }

    public static void dismissExitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the text fragment in insert mode with nothing prefilled, for the add-text button.
     */
    public final void openEmptyTextFragment() {
        fillTextFromProcessText(null, false);
    }

    /**
     * Schedules a full-screen ad according to the CreateStickerFull preference: "admob" and "adx"
     * each schedule their own network, "ad-adx" schedules both so that either one can be shown
     * later, and any other value (default "none") schedules nothing. showFullAdPolicy later picks
     * which one to show.
     */
    public final void showFullScreenAd() {
        if (prefs.getString("CreateStickerFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(EditorActivity.this, getApplicationContext());
        } else if (prefs.getString("CreateStickerFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(EditorActivity.this, getApplicationContext());
        } else if (prefs.getString("CreateStickerFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(EditorActivity.this, getApplicationContext());
            adManager.scheduleAdxFull(EditorActivity.this, getApplicationContext());
        }
    }

    /**
     * Fills the banner container according to CreateStickerBanner. For "ad-adx" the
     * CreateStickerBannerAds flag alternates on each call: true (the default) loads the first
     * network and stores false, false loads the second and stores true, so successive editor
     * screens take turns. Any other value empties the container and hides it.
     */
    public final void loadBannerAd(RelativeLayout relativeLayout) {
        if (prefs.getString("CreateStickerBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(this.getApplicationContext(), relativeLayout, AdSize.BANNER, true);
        } else if (prefs.getString("CreateStickerBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(this.getApplicationContext(), relativeLayout, AdSize.BANNER, true);
        } else if (prefs.getString("CreateStickerBanner", "none").equals("ad-adx")) {
            if (prefs.getBoolean("CreateStickerBannerAds", true)) {
                prefsEditor.putBoolean("CreateStickerBannerAds", false);
                adManager.loadAdmobBanner(this.getApplicationContext(), relativeLayout, AdSize.BANNER, true);
            } else {
                prefsEditor.putBoolean("CreateStickerBannerAds", true);
                adManager.loadAdxBanner(this.getApplicationContext(), relativeLayout, AdSize.BANNER, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Initializes the ad SDK with the application context; initViews calls it last, after the
     * Editor's layout listener is registered.
     */
    public final void initAds() {
        AdSdkInit.initialize(this.getApplicationContext(), false, null);
    }

    /**
     * Conversion runs asynchronously and this method returns before it completes. On success the
     * index task adds the sticker under AppInitializer.currentPackId/currentItemId and then
     * finishes the activity.
     */
    public boolean convertAndSaveSticker(ExportedEditorImage exportedEditorImage) {

        // On failure the error dialog's Retry button calls this method again with the same image,
        // so a conversion can be retried any number of times.
        convertToWebpThen(exportedEditorImage, new ExportedEditorImage.ExportCallback() {

            @Override
            public void onSuccess() {
                // The pack and item ids are read from AppInitializer's static fields when the
                // conversion succeeds, not when it started.
                new AddStickerToIndexTask(AppInitializer.currentPackId, AppInitializer.currentItemId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(final String message) {
                showWebpConversionError(exportedEditorImage, message);
            }
        });
        return true;
    }

    /**
     * With an exported image, the stored record is reloaded by id and WebP conversion starts; the
     * activity is then finished by the index task, not here. An id below 0 skips conversion and
     * leaves the activity open. With null, the activity finishes at once with RESULT_CANCELED.
     */
    public final void finishWithResult(final ExportedEditorImage exportedEditorImage) {
        if (exportedEditorImage != null) {
            long imageId = exportedEditorImage.getImageId();
            if (imageId > -1L) {

                // The record is looked up again in EditorExportStore by its id rather than taken
                // from the instance that was passed in.
                final ExportedEditorImage exportedEditorImage2 = EditorExportStore.getInstance(getApplicationContext()).findExportedImage(imageId);
                if (!convertAndSaveSticker(exportedEditorImage2)) {
                    // retry after 1500 ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            convertAndSaveSticker(exportedEditorImage2);
                        }
                    }, 1500L);
                }
            }
            // Called with 0, 0 so no enter or exit animation is used for the next transition.
            overridePendingTransition(0, 0);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Shows the text fragment in insert mode and, when str is non-empty, prefills it and puts the
     * cursor at the end. With z true the text keeps its whitespace and gains one space, so "hello"
     * becomes "hello "; with z false it is trimmed, so "  hello  " becomes "hello".
     */
    public final void fillTextFromProcessText(String str, boolean z) {
        textFragmentContainer.setVisibility(View.VISIBLE);
        textFragment.start(AddOrEditTextFragment.Mode.INSERT, null, textFragmentListener);
        textFragment.focusAndShowKeyboard();
        if (!TextUtils.isEmpty(str)) {
            final String processText;
            if (z) {
                processText = str + " ";
            } else {
                processText = str.trim();
            }
            log2("shallTransliterate : " + z);
            log2("textContentFromProcessText : " + processText);
            textFragment.textInput.setText(processText);
            // Errors from moving the cursor are ignored, so the prefilled text stays even if the
            // selection cannot be set.
            try {
                textFragment.textInput.setSelection(processText.length());
            } catch (Exception ex) {
                // ignore
            }
            if (z) {
                // do transliteration
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            textFragment.textInput.setSelection(processText.length());
                        } catch (Exception ex) {
                            // ignore
                        }
                        Transliterator.getInstance(EditorActivity.this).transliterateNewWords(CustomFontLanguage.getLocaleLanguage());
                    }
                }, 500L);
            }
        }
    }

    /**
     * Shows a bottom sheet asking whether to delete the layer, titled with its friendly name; YES
     * removes and destroys the layer through removeLayerConfirmed, while NO only dismisses the
     * sheet.
     */
    public void confirmDeleteLayer(final Layer layerToDelete) {
        CFAlertDialog.Builder alertDialogBuilder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle("Delete " + layerToDelete.getFriendlyName() + "?")
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25.0F)
                .setMessage("Do you want to delete selected layer?")
                .setCancelable(true);

        alertDialogBuilder.addButton(
                "YES", -1, getResources().getColor(R.color.btn_apply_clr),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                (dialog, which) -> removeLayerConfirmed(layerToDelete, dialog, which)
        );

        alertDialogBuilder.addButton(
                "NO", -1, getResources().getColor(R.color.btn_cancel_clr),
                CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                (dialog, which) -> dismissDeleteDialog(dialog, which)

        );
        alertDialogBuilder.show();

    }

    /**
     * Asks before leaving the editor; YES goes through onExitConfirmed, NO only dismisses the
     * sheet.
     */
    public void confirmExitEditor() {
        try {
            CFAlertDialog.Builder alertDialogBuilder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getResources().getString(R.string.alert))
                    .setTextGravity(Gravity.CENTER)
                    .setCornerRadius(25.0F)
                    .setMessage(getResources().getString(R.string.exit_cut_page))
                    .setCancelable(true);

            alertDialogBuilder.addButton(
                    "YES", -1, getResources().getColor(R.color.btn_apply_clr),
                    CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                    (dialog, which) -> onExitConfirmed(dialog, which)
            );

            alertDialogBuilder.addButton(
                    "NO", -1, getResources().getColor(R.color.btn_cancel_clr),
                    CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                    (dialog, which) -> dismissExitDialog(dialog, which)

            );
            alertDialogBuilder.show();

        } catch (Exception e) {
            // If building or showing the dialog throws, the activity finishes at once without
            // asking.
            finish();
        }
    }

    @Override
    public void onAnimationSettingsButtonClicked(Layer layer) {
    }

    /**
     * Back goes first to the text fragment while it retains state, then to the Editor; only when
     * neither takes it, or when no Editor exists yet, is the exit dialog shown.
     */
    @Override
    public void onBackPressed() {
        if (textFragment != null && textFragment.shouldRetainState()) {
            // handled by the text fragment
        } else {
            if (editor == null || !editor.handleBackPressed()) {
                confirmExitEditor();
            }
        }
    }

    /**
     * Toggles selection: tapping the selected layer clears the selection, and tapping any other
     * layer selects it. selectLayerAfterAdd also calls this to select a new layer.
     */
    @Override
    public void onClick(Layer layer) {
        if (editor.getSelectedLayer() != null && editor.getSelectedLayer().equals(layer)) {
            editor.clearSelectedLayer();
        } else {
            editor.setSelectedLayer(layer);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An error from the orientation request is ignored, so creation carries on without the
        // portrait lock.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // ignore.
        }
        setContentView(R.layout.iphone_activity_editor);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        backButton = findViewById(R.id.ivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)

            {
                onBackPressed();
            }
        });

        // initViews needs the content view already set: it finds views, creates the text fragment
        // and registers the layout listener. The Editor itself is built later in that listener, so
        // the editorConfig assigned below is already in place when it is read.
        initViews();
        // Configs are read from disk only on a fresh start; a recreated activity takes its config
        // from the saved bundle further down.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().hasExtra(draftTemplateIdKey)) {
                // The folder is named after the id, so id 42 reads config.dat from folder 42 in
                // the draft works directory, and ConfigCodec decodes that file before it is
                // parsed. A parse error leaves editorConfig null.
                final File rootDir = new File(AppFileSystem.getDraftWorksDir(), "" + getIntent().getLongExtra(draftTemplateIdKey, 0L));
                String encoded = CommonUtils.readFileAsString(new File(rootDir, "config.dat"));
                try {
                    log2("DRAFT_TEMPLATE_ID_TO_USE : " + getIntent().getLongExtra(draftTemplateIdKey, 0L));
                    editorConfig = new JSONObject(ConfigCodec.decode(encoded));
                    editorConfig.put("isFromDraftTemplate", true);
                } catch (JSONException jsonException) {
                    // ignore.
                }
            }

            // When both extras are present the exported work wins, because it is read second and
            // overwrites editorConfig.
            if (getIntent() != null && getIntent().hasExtra(exportedTemplateIdKey)) {
                final File rootDir = new File(AppFileSystem.getMyWorksDir(), "" + getIntent().getLongExtra(exportedTemplateIdKey, 0L));
                String encoded = CommonUtils.readFileAsString(new File(rootDir, "config.dat"));
                try {

                    log2("EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE : " + getIntent().getLongExtra(exportedTemplateIdKey, 0L));
                    editorConfig = new JSONObject(ConfigCodec.decode(encoded));
                    editorConfig.put("isFromExportedEditorImageTemplate", true);
                    // The exported work's id goes into the config, along with a flag marking where
                    // the config came from.
                    editorConfig.put("stickerItemId", getIntent().getLongExtra(exportedTemplateIdKey, 0L));

                } catch (JSONException jsonException) {
                    // ignore.
                }
            }
        }

        // Restores the config from the editorConfiguration key of the saved state; a parse error
        // is only logged and leaves editorConfig unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("editorConfiguration")) {
            try {
                editorConfig = new JSONObject(savedInstanceState.getString("editorConfiguration"));
            } catch (JSONException e) {
                log2("Error in get json object of editorSavedInstance ");
            }
        }
        if (savedInstanceState == null) {
            if (CommonUtils.getBooleanPref(this, addLayerTutorialShownKey, Boolean.FALSE) && getIntent() != null && getIntent().hasExtra(processTextContentKey)) {
            }
            // The add-layer tutorial is attempted 700 ms after a fresh start; showAddLayerTutorial
            // itself checks the shown flag.
            final Handler handler = new Handler();
            handler.postDelayed(new ShowAddLayerTutorialTask(), 700L);
        }
        // warn user if dont keep activities is enabled.
        warnDontKeepActivities();


        // The banner slot and the full-screen ad are set up on every create, including after
        // recreation.
        loadBannerAd(findViewById(R.id.ad_container));

        showFullScreenAd();
    }

    @Override
    public void onDeleteButtonClicked(Layer layer) {
        log2("onDeleteButtonClicked : " + layer);
        confirmDeleteLayer(layer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only text layers and other image layers react. A text layer opens the fragment for editing,
     * and an image layer opens the picker to replace its picture. Character, tagged image, clip
     * art and background frame layers are tested before ImageLayer and do nothing, so only layers
     * matching none of them reach the picker.
     */
    @Override
    public void onDoubleTap(Layer layer) {
        log2("onDoubleTap : " + layer);
        if (layer instanceof CharacterLayer) {
            // no double-tap action
        } else if (layer instanceof TextLayer) {
            openTextFragmentForLayer((TextLayer) layer);
        } else if (layer instanceof TaggedImageLayer) {
            // no double-tap action
        } else if (layer instanceof ClipArtLayer) {
            // no double-tap action
        } else if (layer instanceof BackgroundFrameLayer) {
            // no double-tap action
        } else if (layer instanceof ImageLayer) {
            openImagePicker((ImageLayer) layer);
        }
    }

    @Override
    public void onDuplicateButtonClicked(Layer layer) {
        log2("onDuplicateButtonClicked : " + layer);
        try {
            // A null duplicate adds nothing, and any exception shows a short toast instead of
            // reaching the caller.
            final Layer layerDup = editor.duplicateLayer(layer);
            if (layerDup == null) {
                // do nothing
            } else {
                // The copy is added to the editor first; addLayerAndSelect then animates it and
                // selects it 50 ms later.
                editor.addLayer(layerDup);
                addLayerAndSelect(layerDup);
            }
        } catch (Exception e) {
            CommonUtils.showShortToast(getApplicationContext(), "Failed to duplicate layer");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // ActivityTracker may send the user to the splash screen on resume; errors from it are
            // ignored.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The Editor writes its own state into the bundle; nothing is written if the state is
        // saved before the first layout has built the Editor.
        if (editor != null) {
            editor.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Opens the text fragment in update mode bound to the given layer, with the same listener, so
     * edits come back through updateText, removeText or onEditFinished.
     */
    public final void openTextFragmentForLayer(final TextLayer layerToEdit) {
        textFragmentContainer.setVisibility(View.VISIBLE);
        textFragment.start(AddOrEditTextFragment.Mode.UPDATE, layerToEdit, textFragmentListener);
        textFragment.focusAndShowKeyboard();
    }

    /**
     * Shows the full-screen ad scheduled in showFullScreenAd. For "ad-adx" the
     * CreateStickerFullAds flag alternates like the banner flag: true (the default) shows the
     * first network and stores false, so the next exit or export shows the other.
     */
    public final void showFullAdPolicy() {
        if (prefs.getString("CreateStickerFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("CreateStickerFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("CreateStickerFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("CreateStickerFullAds", true)) {
                prefsEditor.putBoolean("CreateStickerFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("CreateStickerFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    public final void openCharacterPicker() {
        // Opens the character chooser for meme characters; the chosen character becomes a new
        // layer through addCharacterLayer, and cancelling does nothing.
        CharacterSelectFragment.newInstance(CharacterLayer.CharacterLayerType.MEME, null, new CharacterSelectFragment.OnCharacterSelectedListener() {
            public void onCancelled() {
            }

            @Override
            public void onCharacterSelected(CharacterLayer.CharacterLayerType layerType, Character character) {
                addCharacterLayer(layerType, character);
            }
        }).show(getSupportFragmentManager(), "fragment_select_character");

    }

    /**
     * Shows the clip art chooser, opened on the given category when one is passed. Because it is
     * not cancelable, back and outside touches do not close it; only its own cancel or a selection
     * ends it.
     */
    public void openClipArtPicker(final ClipArtCategory preSelectedCategory) {
        DialogFragment fragment = ClipArtSelectFragment.newInstance(this, preSelectedCategory, new ClipArtSelectFragment.SelectionListener() {
            @Override
            public void onSelectionCancelled() {
                log2("onClipArtCancelled");
            }

            @Override
            public void onClipArtSelected(ClipArtCategory category, ClipArt item) {
                addClipArtLayer(item);
            }
        });
        fragment.setCancelable(false);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FbbApp);
        fragment.show(getSupportFragmentManager(), "fragment_select_clip_art");
    }

    /**
     * Stores the target layer, then starts a single-image picker with request code 100, which
     * onActivityResult matches. A null target makes the picked image a new layer.
     */
    public void openImagePicker(ImageLayer imageLayerToSet) {
        this.pendingImageLayer = imageLayerToSet;

        ImagePicker.fromActivity(this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(false)
                .setMaxSize(10)
                .showCamera(false)
                .setAlwaysShowDoneButton(true)
                .setRequestCode(100)
                .setKeepScreenOn(true)
                .setShowNumberIndicator(false)
                .start();
    }

    /**
     * Order matters: loadData finds editorWrapper and creates pendingRunnables, onNetworkAvailable
     * creates the text fragment, and setupEditor then sets listeners on editorWrapper, which is
     * still null until loadData runs.
     */
    @Override
    public void initViews() {
        loadData();
        onNetworkAvailable();
        setupEditor();
        initAds();
    }

    public final void hideTextFragment() {
        textFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Puts a new AddOrEditTextFragment in the container and builds the listener handed to it on
     * each start. Inserts become text layers, updates refresh the layer's view on the UI thread,
     * removals drop the layer and destroy it, and finishing hides the keyboard and the container.
     */
    public final void setupTextFragment() {
        textFragmentContainer = findViewById(R.id.flAddOrEditTextFragmentContainer);
        final AddOrEditTextFragment theTextFragment = AddOrEditTextFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flAddOrEditTextFragmentContainer, theTextFragment);
        // commit schedules the transaction instead of running it at once, so the fragment is not
        // attached yet at this point; the first calls into textFragment come later, from the
        // layout callback or from user actions.
        transaction.commit();
        textFragment = theTextFragment;
        textFragmentListener = new AddOrEditTextFragment.TextEditListener() {
            @Override
            public void insertText(String text, CustomFontLanguage language) {
                addTextLayer(text, language);
            }

            @Override
            public void updateText(final TextLayer layer) {
                log2("onAddOrEditTextFragmentUpdated");
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layer.updateElementViewUi();
                        }
                    });
                } catch (Exception e) {
                    // ignore.
                }
            }

            @Override
            public void removeText(TextLayer layer) {
                log2("onAddOrEditTextFragmentDeleted");
                editor.removeLayer(layer);
                layer.destroy();
            }

            @Override
            public void onEditFinished() {
                log2("onAddOrEditTextFragmentAlways");
                try {
                    runOnUiThread(new FinishEditingRunnable());
                } catch (Exception e) {
                    // ignore.
                }
            }

            @Override
            public void resetPendingEdit() {
                log2("onAddOrEditTextFragmentCancelled");

            }

            public class FinishEditingRunnable implements Runnable {
                @Override
                public void run() {
                    textFragment.hideKeyboard();
                    hideTextFragment();
                }
            }
        };
    }

    /**
     * Finds the editor views and waits for the zoom layout's first global layout, because the
     * Editor is given the measured width and height; the listener removes itself, so the Editor is
     * built only once.
     */
    public final void setupEditor() {
        zoomLayout = findViewById(R.id.zlEditor);
        editorButtonPanel = findViewById(R.id.flEditorButtonPanel);
        floatingOverlayPanel = findViewById(R.id.llEditorLayerFloatingOverlayButtonPanel);
        zoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                zoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A finishing activity skips building the Editor, so editor stays null.
                if (isFinishing()) {
                    return;
                }
                final Size2 zoomLayoutSize = new Size2(zoomLayout.getWidth(), zoomLayout.getHeight());

                final EditorTemplate selectedTemplate;
                final Editor.EditorSizeType editorSizeType;
                final Editor.EditorLayoutType editorLayoutType;
                final EditorLayoutPreset layoutPreset;
                // Template extras take precedence over a loaded editorConfig. A config alone gives
                // portrait with layout P. Otherwise size type, layout type and preset come from
                // extras keyed by their class names, defaulting to PORTRAIT, P and no preset.
                if (getIntent().hasExtra("TEMPLATE_CATEGORY_ID") && getIntent().hasExtra("TEMPLATE_FILENAME")) {
                    // TEMPLATE_IS_INSTANT picks the featured or regular list for the category id,
                    // and TEMPLATE_FILENAME then finds the template within it.
                    selectedTemplate = (getIntent().getBooleanExtra("TEMPLATE_IS_INSTANT", false)
                            ? TemplatesManager.getInstance(getApplicationContext()).getFeaturedTemplateById(getIntent().getLongExtra("TEMPLATE_CATEGORY_ID", 0L))
                            : TemplatesManager.getInstance(getApplicationContext()).getRegularTemplateById(getIntent().getLongExtra("TEMPLATE_CATEGORY_ID", 0L)))
                            .findTemplate(getIntent().getStringExtra("TEMPLATE_FILENAME"));
                    editorSizeType = selectedTemplate.getEditorSizeType();
                    editorLayoutType = Editor.EditorLayoutType.P;
                    layoutPreset = null;
                } else if (editorConfig != null) {
                    selectedTemplate = null;
                    editorSizeType = Editor.EditorSizeType.PORTRAIT;
                    editorLayoutType = Editor.EditorLayoutType.P;
                    layoutPreset = null;
                } else {
                    selectedTemplate = null;
                    if (getIntent().hasExtra(Editor.EditorSizeType.class.getName())) {
                        editorSizeType = Editor.EditorSizeType.from(getIntent().getStringExtra(Editor.EditorSizeType
                                .class.getName()));
                    } else {
                        editorSizeType = Editor.EditorSizeType.PORTRAIT;
                    }
                    if (getIntent().hasExtra(Editor.EditorLayoutType.class.getName())) {
                        editorLayoutType = Editor.EditorLayoutType.from(getIntent().getStringExtra(Editor
                                .EditorLayoutType.class.getName()));
                    } else {
                        editorLayoutType = Editor.EditorLayoutType.P;
                    }
                    if (getIntent().hasExtra(EditorLayoutPreset.class.getName())) {
                        layoutPreset = EditorLayoutPreset.from(getIntent().getStringExtra(EditorLayoutPreset
                                .class.getName()));
                    } else {
                        layoutPreset = null;
                    }
                }
                final int packId = getIntent().hasExtra(WallpaperPack.class.getName()) ? getIntent().getIntExtra(WallpaperPack.class.getName(), 1000) : 1000;
                final long packItem = getIntent().hasExtra(WallpaperItem.class.getName()) ? getIntent().getLongExtra(WallpaperItem.class.getName(), 0L) : 0L;
                // For CUSTOM the base image named by BASE_IMAGE_FILE_PATH is loaded at the 512
                // icon size; if no bitmap comes back, the Editor is built as PORTRAIT while the
                // CUSTOM value keeps the path and the null bitmap.
                Editor.EditorSizeType realEditorSizeType = editorSizeType;
                if (editorSizeType == Editor.EditorSizeType.CUSTOM) {
                    editorSizeType.baseImageFilePath = getIntent().getStringExtra("BASE_IMAGE_FILE_PATH");
                    editorSizeType.baseBitmap = FileIconLoader.loadFileIconSized(getApplicationContext(), new File(editorSizeType.baseImageFilePath), true, FileIconLoader.IconSize.SIZE_512);
                    if (editorSizeType.baseBitmap == null) {
                        realEditorSizeType = Editor.EditorSizeType.PORTRAIT;
                    }
                }
                log2("Making Editor : template - " + selectedTemplate);
                // Export callbacks from the Editor are moved to the UI thread before they are
                // handled, while the add-layer buttons open the matching picker or the text
                // fragment.
                editor = new Editor(
                        EditorActivity.this,
                        zoomLayout,
                        selectedTemplate,
                        editorConfig,
                        realEditorSizeType,
                        editorLayoutType,
                        layoutPreset,
                        packId,
                        packItem,
                        editorButtonPanel,
                        floatingOverlayPanel,
                        zoomLayoutSize,
                        new Editor.EditorCallbacks() {
                            @Override
                            public void onExportAsGifImageDone(final File imageFile, final Bitmap previewBitmap, final Size2 imageSize) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleGifExportDone(imageFile, previewBitmap, imageSize);
                                    }
                                });
                            }

                            @Override
                            public void onExportAsGifImageFailed(final String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleGifExportFailed(message);
                                    }
                                });
                            }

                            @Override
                            public void onExportAsMp4VideoDone(final File videoFile, final Size2 videoSize) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleMp4ExportDone(videoFile, videoSize);
                                    }
                                });
                            }

                            @Override
                            public void onExportToDiskButtonClicked() {
                                exportAsImage(false);
                            }

                            @Override
                            public void onAddLayerButtonClicked_Text() {
                                openEmptyTextFragment();
                            }

                            @Override
                            public void onAddLayerButtonClicked_Image() {
                                onImagePickerRequested();
                            }

                            @Override
                            public void onAddLayerButtonClicked_ClipArt() {
                                onClipArtPickerRequested();
                            }

                            @Override
                            public void onAddLayerButtonClicked_Character() {
                                onCharacterPickerRequested();
                            }
                        }
                );
                // Once the Editor exists, extras can open the clip art picker on a category (only
                // for ids above 0), prefill text, or add an image layer 1500 ms later if its file
                // exists.
                if (getIntent() != null) {
                    if (getIntent().hasExtra(ClipArtCategory.class.getName())) {
                        final long selectedCategoryId = getIntent().getLongExtra(ClipArtCategory.class.getName(), -1L);
                        if (selectedCategoryId > 0L) {
                            openClipArtPicker(ClipArtStore.getInstance(getApplicationContext()).findById(selectedCategoryId));
                        }
                    }
                    if (getIntent().hasExtra(processTextContentKey)) {
                        fillTextFromProcessText(
                                getIntent().getStringExtra(processTextContentKey),
                                getIntent().getBooleanExtra(processTextTransliterateKey, false)
                        );
                    }
                    if (getIntent().hasExtra("IMAGE_LAYER_TO_ADD_FILE_PATH")) {
                        final String filePath = getIntent().getStringExtra("IMAGE_LAYER_TO_ADD_FILE_PATH");
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addImageLayer(filePath); // late initialization.
                                }
                            }, 1500L);
                        }
                    }
                }
                // Queued runnables run last, after the Editor has been assigned.
                runPendingRunnables();
            }
        });
        // Tapping empty space around the editor, or the button panel, clears the current
        // selection.
        editorWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor.getSelectedLayer() != null) {
                    editor.clearSelectedLayer();
                }
            }
        });
        editorButtonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor.getSelectedLayer() != null) {
                    editor.clearSelectedLayer();
                }
            }
        });
    }

    /**
     * Here it only sets up the text fragment; initViews calls it between loadData and setupEditor.
     */
    @Override
    public void onNetworkAvailable() {
        setupTextFragment();
    }

    @Override
    public void loadData() {
        // editorWrapper must be found here, because setupEditor attaches its click listener right
        // after.
        editorWrapper = findViewById(R.id.flEditorWrapper);
        pendingRunnables = new ArrayList<>();
    }

    public final void onCharacterPickerRequested() {
        openCharacterPicker();
    }

    public final void onClipArtPickerRequested() {
        openClipArtPicker(null);
    }

    public final void onImagePickerRequested() {

        openImagePicker(null);
    }

    /**
     * The message adds the error text on a new line when there is one. Retry runs the whole
     * conversion again for the same image; Cancel does nothing further and leaves the activity
     * open.
     */
    public void showWebpConversionError(final ExportedEditorImage exportedEditorImage, final String errorMsg) {
        CommonUtils.createDialogBuilder(this,
                "Failed to Create WebP Image",
                !TextUtils.isEmpty(errorMsg) ? "Failed to convert image to webp. Please try again.\n" + errorMsg : "Failed to convert image to webp. Please try again.",
                false, "Retry",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        convertAndSaveSticker(exportedEditorImage);
                    }
                },
                "Cancel", new NoOpClickListener()).show();
    }

    /**
     * Scheduled from onCreate; it does nothing if the activity is already finishing by then.
     */
    public class ShowAddLayerTutorialTask implements Runnable {
        @Override
        public void run() {
            if (!isFinishing()) {
                showAddLayerTutorial();
            }
        }
    }

    /**
     * Positive button of the don't-keep-activities warning; it opens the developer settings
     * screen.
     */
    public class GoToSettingsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CommonUtils.openDeveloperSettings(getApplicationContext());
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // do nothing
        }
    }

    /**
     * Shows the add-layer showcase until it is dismissed once: hiding it stores the shown flag and
     * moves on to the editor buttons tutorial. The null check on addLayerShowcase keeps a second
     * overlay from appearing while one is up, and nothing is shown when the button view is
     * missing.
     */
    public final void showAddLayerTutorial() {
        if (!CommonUtils.getBooleanPref(this, addLayerTutorialShownKey, Boolean.FALSE) && addLayerShowcase == null) {
            // show tutorial about new add layer button.
            View btnAddLayerView = findViewById(R.id.llAddNewLayer);
            if (btnAddLayerView != null) {
                addLayerShowcase = new ShowcaseOverlay.Builder(this)
                        .setTarget(new OverlayTarget(btnAddLayerView))
                        .withDefaultStyle()
                        .setContentTitle(getResources().getString(R.string.useAddLayerButtonTutorialTitle))
                        .setContentText(getResources().getString(R.string.useAddLayerButtonTutorialDescription))
                        .setStyle(R.style.CustomShowcaseTheme)
                        .setShowcaseEventListener(new ShowcaseEventListener() {
                            @Override
                            public void onShowcaseViewShow(ShowcaseOverlay showcaseView) {
                                log2("onShowcaseViewShow");

                            }

                            @Override
                            public void onShowcaseViewHide(ShowcaseOverlay showcaseView) {
                                log2("onShowcaseViewHide");
                            }

                            @Override
                            public void onShowcaseViewDidHide(ShowcaseOverlay showcaseView) {
                                // The flag is saved only when the showcase has fully hidden, so
                                // leaving the screen while it is up shows it again next time.
                                CommonUtils.putBooleanPref(getApplicationContext(), addLayerTutorialShownKey, Boolean.TRUE);
                                log2("onShowcaseViewDidHide");
                                addLayerShowcase = null;
                                showEditorButtonsTutorial();
                            }

                            @Override
                            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                            }
                        }).build();
                // The showcase button is 120 by 40 dp, centred vertically at the parent's right
                // edge with 20 dp margins on every side.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(this, 120.0F), CommonUtils.dpToPx(this, 40.0F));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                final int margins = CommonUtils.dpToPx(this, 20.0F);
                params.setMargins(margins, margins, margins, margins);
                addLayerShowcase.setButtonPosition(params);
                addLayerShowcase.setTextPosition(1);
            }
        }
    }

    /**
     * Second tutorial, pointing at the export button. It has no shown flag of its own and is
     * called only after the add-layer showcase hides, so it appears as often as that one does.
     */
    public final void showEditorButtonsTutorial() {
        if (editorButtonsShowcase == null) {
            RelativeLayout.LayoutParams params;

            editorButtonsShowcase = new ShowcaseOverlay.Builder(this)
                    .setTarget(new OverlayTarget(R.id.llExportToDisk, this))
                    .withDefaultStyle()
                    .setContentTitle(getResources().getString(R.string.useEditorButtonsTutorialTitle))
                    .setContentText(getResources().getString(R.string.useEditorButtonsTutorialDescription))
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setShowcaseEventListener(new ShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewShow(ShowcaseOverlay showcaseView) {
                            log2("onShowcaseViewShow");
                        }

                        @Override
                        public void onShowcaseViewHide(ShowcaseOverlay showcaseView) {
                            log2("onShowcaseViewHide");
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseOverlay showcaseView) {
                            log2("onShowcaseViewDidHide");
                            editorButtonsShowcase = null;
                        }

                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                        }
                    }).build();

            params = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(this, 120.0F), CommonUtils.dpToPx(this, 40.0F));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            final int margins = CommonUtils.dpToPx(this, 20.0F);
            params.setMargins(margins, margins, margins, margins);
            editorButtonsShowcase.setButtonPosition(params);
            editorButtonsShowcase.setTextPosition(1);
        }

    }

    /**
     * Runs each queued runnable on the UI thread unless the activity is finishing; the list is
     * left as it is afterwards.
     */
    public final void runPendingRunnables() {
        if (!isFinishing()) {
            for (Runnable run : pendingRunnables) {
                runOnUiThread(run);
            }
        }
    }

    /**
     * Creates a black character layer of size 120 with the character as its text, then adds it and
     * selects it.
     */
    public final void addCharacterLayer(CharacterLayer.CharacterLayerType layerType, Character c) {
        log2("addCharacterLayer Temp : " + c);
        final CharacterLayer characterLayer = new CharacterLayer(
                editor,
                "" + c,
                Color.BLACK,
                120,
                layerType,
                this
        );
        editor.addLayer(characterLayer);
        addLayerAndSelect(characterLayer);
    }

    public final void addClipArtLayer(ClipArt item) {
        log2("addClipArtLayer : " + item);
        final ClipArtLayer clipArtLayer = new ClipArtLayer(editor, item, this);
        editor.addLayer(clipArtLayer);
        addLayerAndSelect(clipArtLayer);
    }

    public final void addImageLayer(final String filePath) {
        log2("addImageLayer : " + filePath);
        final ImageLayer imageLayer = new ImageLayer(editor, filePath, this);
        editor.addLayer(imageLayer);
        addLayerAndSelect(imageLayer);
    }

    /**
     * Picks a font. English uses the last English font, while Hindi and every other language share
     * the last locale font. A slot that is still null is filled with the default font from that
     * language's repository. The layer is then built on the UI thread with the last text colour
     * and the font's default size.
     */
    public final void addTextLayer(final String text, CustomFontLanguage language) {
        log2("addTextLayer : " + text + ", " + language);
        CustomFont defaultCustomFont;

        if (language == CustomFontLanguage.ENGLISH) {
            if (TextLayer.LATEST_CUSTOM_FONT_ENGLISH == null) {
                TextLayer.LATEST_CUSTOM_FONT_ENGLISH = CustomFontManager.getRepository(EditorActivity.this, CustomFontLanguage.ENGLISH).getDefaultFont();
            }
            defaultCustomFont = TextLayer.LATEST_CUSTOM_FONT_ENGLISH;
        } else if (language == CustomFontLanguage.HINDI) {
            if (TextLayer.LATEST_CUSTOM_FONT_LOCALE == null) {
                TextLayer.LATEST_CUSTOM_FONT_LOCALE = CustomFontManager.getRepository(EditorActivity.this, CustomFontLanguage.HINDI).getDefaultFont();
            }
            defaultCustomFont = TextLayer.LATEST_CUSTOM_FONT_LOCALE;
        } else {
            // The locale slot is shared by all non-English languages, so a font set by one
            // language is reused for another.
            if (TextLayer.LATEST_CUSTOM_FONT_LOCALE == null) {
                TextLayer.LATEST_CUSTOM_FONT_LOCALE = CustomFontManager.getRepository(EditorActivity.this, language).getDefaultFont();
            }
            defaultCustomFont = TextLayer.LATEST_CUSTOM_FONT_LOCALE;
        }
        final CustomFont customFont = defaultCustomFont;
        EditorActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextLayer textLayer = new TextLayer(
                        editor,
                        text,
                        text,
                        TextLayer.LATEST_TEXT_COLOR,
                        customFont.getDefaultTextSize(),
                        customFont,
                        EditorActivity.this
                );
                editor.addLayer(textLayer);
                addLayerAndSelect(textLayer);
                // bounds fix.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Size2 textElementSize = new Size2(textLayer.getElementView().getWidth(), textLayer.getElementView().getHeight());
                            int newWidth = textElementSize.width;
                            if (newWidth < CommonUtils.dpToPx(getApplicationContext(), 140.0F)) {
                                newWidth = CommonUtils.dpToPx(getApplicationContext(), 140.0F);
                            } else if (textElementSize.width + 60 < editor.getSize().width) {
                                newWidth = textElementSize.width + 60;
                            }
                            int newHeight = textElementSize.height;
                            if (newHeight < CommonUtils.dpToPx(getApplicationContext(), 100.0F)) {
                                newHeight = CommonUtils.dpToPx(getApplicationContext(), 100.0F);
                            } else if (textElementSize.height + 60 < editor.getSize().height) {
                                newHeight = textElementSize.height + 60;
                            }
                            log2("Updating to new size : " + newWidth + " , " + newHeight);
                            textLayer.updateElementViewSize(new Size2(newWidth, newHeight));
                            editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }, 500L);

            }
        });

    }

    /**
     * The progress dialog is dismissed on both outcomes. Both outcomes reach the callback.
     */
    public void convertToWebpThen(ExportedEditorImage exportedEditorImage, final ExportedEditorImage.ExportCallback callback) {
        showIndeterminateDialog("Creating Sticker Image", "Please wait while we convert the image to webp format");

        exportedEditorImage.compressAsync(getApplicationContext(), new ExportedEditorImage.ExportCallback() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                callback.onSuccess();
            }

            @Override
            public void onFailure(final String message) {
                dismissProgressDialog();
                // The toast appears before the caller's failure handling, which for stickers is
                // the retry dialog.
                Toast.makeText(EditorActivity.this, "Not Supported..!", Toast.LENGTH_SHORT).show();
                callback.onFailure(message);
            }
        });
    }

    public final void addLayerAndSelect(final Layer layerToAdd) {
        selectLayerAfterAdd(layerToAdd, null);
    }

    /**
     * Plays the add animation for every layer except background frames, then after 50 ms selects
     * the layer through onClick and runs the optional follow-up on the UI thread. Because onClick
     * toggles, a layer that is already selected gets deselected instead.
     */
    public final void selectLayerAfterAdd(final Layer layerToSelect, final Runnable then) {
        try {
            if (!(layerToSelect instanceof BackgroundFrameLayer)) {
                layerToSelect.showOnAddedAnimation();
            }
        } catch (Exception e) {
            // ignore.
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onClick(layerToSelect);
                    if (then != null) {
                        runOnUiThread(then);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }, 50L);

    }

    /**
     * Shows a progress dialog and asks EditorExportStore to export the editor. On success it
     * clears the work-in-progress flag with the result, saves an editable copy (errors ignored),
     * shows the full ad, and passes the result to finishWithResult for WebP conversion.
     */
    public final void exportAsImage(final boolean export) {

        showIndeterminateDialog("Creating Image", "Please wait...");
        EditorExportStore.getInstance(this).exportEditor(editor, new EditorExportStore.ExportResultListener() {
            @Override
            public void onError(final String message) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    CommonUtils.showShortToast(getApplicationContext(), message);
                }
            }

            @Override
            public void onExported(final ExportedEditorImage editorInstance) {
                log2("onEditorInstanceExportSuccessful : " + editorInstance);
                // If the activity is already finishing, only the dialog is dismissed and the
                // result is dropped.
                if (isFinishing()) {
                    dismissProgressDialog();
                    return;
                }
                editor.setWorkInProgress(false, editorInstance);
                try {
                    editor.saveAsEditableExportedEditorImage(editorInstance);
                    log2("saved as editable template of my work @ " + editor.getDraftDirectory());
                } catch (Exception e) {
                    // ignore.
                }

                dismissProgressDialog();
                showFullAdPolicy();
                finishWithResult(editorInstance);

            }
        });

    }

    /**
     * Registers the GIF with the export store, which returns the stored image on success or some
     * other object, which is shown in a toast. The Editor callback has already moved the call to
     * the UI thread.
     */
    public final void handleGifExportDone(final File imageFile, final Bitmap previewBitmap, Size2 imageSize) {
        log2("handleExportAsGifImageDone (" + previewBitmap + ") : " + imageFile.getAbsolutePath() + "| Size : " + imageSize);
        dismissProgressDialog();
        final Object object = EditorExportStore.getInstance(getApplicationContext()).unusedExport(imageFile, previewBitmap, false, imageSize);
        if (!isFinishing()) {
            if (object instanceof ExportedEditorImage) {
                editor.setWorkInProgress(false, (ExportedEditorImage) object);
                finishWithResult((ExportedEditorImage) object);
            } else {
                CommonUtils.showShortToast(getApplicationContext(), "Failed to save gif file : " + object);
            }
        }
    }

    public final void handleGifExportFailed(String value) {
        log2("handleExportAsGifImageFailed : " + value);
        dismissProgressDialog();
        CommonUtils.showShortToast(getApplicationContext(), "Failed to export to gif : " + value);
    }

    /**
     * Same flow as the GIF case, but with the video flag set and no preview bitmap.
     */
    public final void handleMp4ExportDone(final File videoFile, Size2 imageSize) {
        log2("handleExportAsMp4VideoDone : " + videoFile.getAbsolutePath() + "| Size : " + imageSize);
        dismissProgressDialog();
        final Object object = EditorExportStore.getInstance(getApplicationContext()).unusedExport(videoFile, null, true, imageSize);
        if (!isFinishing()) {
            if (object instanceof ExportedEditorImage) {
                editor.setWorkInProgress(false, (ExportedEditorImage) object);
                finishWithResult((ExportedEditorImage) object);
            } else {
                CommonUtils.showShortToast(getApplicationContext(), "Failed to save mp4 file : " + object);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 from openImagePicker with RESULT_OK is handled. The first picked
        // image becomes a new layer when no layer is pending; otherwise it is cropped into the
        // pending layer.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data == null) return;
            final ArrayList<PickedImage> images = data.getParcelableArrayListExtra("ImagePickerImages");
            PickedImage image = images.get(0);
            final ImageLayer imageLayer = pendingImageLayer;
            final String filePath = image.getPath();
            if (imageLayer == null) {
                addImageLayer(filePath);
                return;
            }
            cropImageForLayer(imageLayer, filePath);
        }
    }

    /**
     * Chooses a default crop ratio from the layer's shape and opens the crop dialog, which writes
     * a PNG to a temporary file; an empty path does nothing.
     */
    public final void cropImageForLayer(final ImageLayer imageLayer, final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final File tempTargetFile = ImageLayer.getTempFileTargetForCroppedImage(getApplicationContext());
        final Uri source = Uri.fromFile(new File(filePath));
        final Uri destination = Uri.fromFile(tempTargetFile);
        CropRequest.Options options = new CropRequest.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setAllowedGestures(1, 0, 1);
        final Size2 layerSize = imageLayer.getSize();
        int defaultAspectRatioIndex = 0;
        // A ratio from 0.85 to 1.15 picks 1:1 (index 0). Wider layers pick 4:3 up to 1.5 and 16:9
        // above it; taller ones pick 2:3 at 0.66 or less and 3:4 otherwise. A 600 by 400 layer has
        // ratio 1.5 and gets index 3 (4:3); a 400 by 800 layer has 0.5 and gets index 1 (2:3).
        final float ratio = (float) layerSize.width / (float) layerSize.height;
        if (ratio >= 0.85 && ratio <= 1.15) {
            // 1:1 default .
            defaultAspectRatioIndex = 0;
        } else if (layerSize.width > layerSize.height) {
            // landscape
            if (ratio <= 1.5) {
                defaultAspectRatioIndex = 3; // 4:3
            } else {
                defaultAspectRatioIndex = 4;  // 16:9
            }
        } else {
            // portrait
            if (ratio <= 0.66) {
                defaultAspectRatioIndex = 1;
            } else {
                defaultAspectRatioIndex = 2;
            }
        }
        log2("defaultAspectRatioIndex : " + defaultAspectRatioIndex + " || for : " + ratio);
        // The index refers to the position in this list, so the order of the ratios must match the
        // indices chosen above.
        options.setAspectRatios(
                defaultAspectRatioIndex,
                new AspectRatio("1:1", 1f, 1f),
                new AspectRatio("2:3", 2f, 3f),
                new AspectRatio("3:4", 3f, 4f),

                new AspectRatio("4:3", 4f, 3f),
                new AspectRatio("16:9", 16f, 9f)
        );
        // ImageCropListener gets the outcome and updates the layer from the temporary file; it
        // dismisses the dialog through the cropDialog field.
        cropDialog = CropFragment.newInstance(CropRequest.of(source, destination)
                        .withOptions(options)
                        .build()
                        .getArguments(), null,
                new ImageCropListener(this, imageLayer, filePath, tempTargetFile));

        cropDialog.show(getSupportFragmentManager(), "fragment_u_crop");
    }

    /**
     * When the developer option that finishes every activity on leave is on, a warning offers to
     * open the developer settings. The shown flag is saved before the dialog appears, so it shows
     * only once even if it is dismissed without a choice.
     */
    public void warnDontKeepActivities() {
        if (CommonUtils.isAlwaysFinishActivitiesEnabled(this)) {
            // Check for developer setting
            boolean developeOptionsDialogShown = CommonUtils.getBooleanPref(this, developerOptionsDialogShownKey, Boolean.FALSE);
            if (!developeOptionsDialogShown) {
                CommonUtils.putBooleanPref(getApplicationContext(), developerOptionsDialogShownKey, Boolean.TRUE);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Turn Off Don't Keep Activities ...");
                builder.setMessage("It is recommended to turn off Don't keep activities checkbox in developer options for the smooth functioning of this app.Would you like to turn off this setting? \n\n ps :- You may need to scroll down to the bottom to see the checkbox.");
                builder.setPositiveButton("Go To Settings", new GoToSettingsListener());
                builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Adds an entry for the new sticker to contents.json under the sticker custom path, working
     * line by line on the text rather than parsing it as JSON. It then refreshes the folder and,
     * if the write succeeded, finishes the activity with RESULT_OK.
     */
    public class AddStickerToIndexTask extends AsyncTask<Void, String, Void> {

        public int folderId;
        public Long fileId;
        /**
         * Set only once the whole file has been written and flushed; onPostExecute uses it to
         * choose between finishing and a failure toast.
         */
        private boolean indexWritten;

        public AddStickerToIndexTask(int a, Long b) {
            this.folderId = a;
            this.fileId = b;
            File f = new File(ThemePaths.getStkCustomPath() + "/" + folderId + "/" + fileId + ".webp");
            if (f.exists()) {
                Log.v("s", "asd");
            }
        }

        @Override
        public Void doInBackground(Void... strings) {
            // Reads the whole index into memory as lines, then rewrites the file with three added
            // lines.
            ArrayList<String> inputList = new ArrayList<>();
            File file = new File(ThemePaths.getStkCustomPath(), "contents.json");
            BufferedReader input = null;
            BufferedWriter output = null;

            try {
                String line;
                input = new BufferedReader(new FileReader(file));

                while ((line = input.readLine()) != null) {
                    inputList.add(line);
                }
                input.close();

                // Our new line position
                int indexToInsert;
                int lastBracketPosition = -1;

                // Find the first "[" line after the last line naming the folder, its id in quotes
                // so that a longer number holding it doesn't count; without one, insert right
                // after that folder line. An index without the folder is left as it is.
                int i = 0;
                for (; i < inputList.size(); i++) {
                    if (inputList.get(i).toString().contains("\"" + folderId + "\"")) {

                        lastBracketPosition = i;
                    }
                    if (lastBracketPosition != -1 && i > lastBracketPosition && inputList.get(i).toString().contains("[")) {
                        break;
                    }
                }
                if (lastBracketPosition == -1) {
                    // Thrown so that the catch skips the write and indexWritten stays false.
                    throw new IOException("No folder " + folderId + " in " + file);
                }
                indexToInsert = i < inputList.size() ? i : lastBracketPosition;

                final String imageFileEntry = "\"image_file\": \"" + fileId + ".webp\"";
                // Each add at the same index pushes the earlier line down, so the lines end up in
                // order as "{", the image_file line and "},". With the folder line at index 5 and
                // the next "[" at 7, they land at 8, 9 and 10.
                inputList.add(indexToInsert + 1, "},");
                inputList.add(indexToInsert + 1, imageFileEntry);
                inputList.add(indexToInsert + 1, "{");

                output = new BufferedWriter(new FileWriter(file));
                for (int j = 0; j < inputList.size(); j++) {
                    // Every line is written back with CRLF endings, whatever endings the file had
                    // before.
                    output.write(inputList.get(j) + "\r\n");
                }
                output.flush();
                indexWritten = true;
            } catch (Exception ex) {

            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ie) {
                }
            }

            // Refresh runs even if reading or writing failed, because all exceptions are
            // swallowed above.
            AppInitializer.refreshStickerFolder(folderId + "");

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread; on failure a toast appears and the activity stays open.
            super.onPostExecute(aVoid);

            if (!indexWritten) {
                CommonUtils.showShortToast(getApplicationContext(), "Failed to save sticker");
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

}
