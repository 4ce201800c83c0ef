/*
 * Specialises the image layer for clip art: the layer's image file comes from a ClipArt item,
 * either passed in directly or rebuilt from saved or template JSON through ClipArtStore by
 * filename and category id. Both parse methods set filePath and then call updateThumbnail, which
 * loads the bitmap asynchronously through FileIconLoader at the default bitmap size. toJsonObject
 * writes the clipArt entry that the parse methods read back, and the inherited image-picking
 * controls are hidden while duplication stays available.
 */
package com.dortalor.imageeditor.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;

import app.data.managers.ClipArtStore;

import com.zentelin.keyboard.iphonekeyboard.models.ClipArt;
import com.dortalor.boilerplate.utils.Size2;

import fileicon.FileIconLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipArtLayer extends ImageLayer {

    /**
     * Null after the JSON constructor until a parse method finds a clipArt entry; it must be set
     * before toJsonObject is called.
     */
    protected ClipArt clipArt;

    public ClipArtLayer(Editor editor, ClipArt clipArt, Layer.SimpleLayerCallbacks callbacks) {
        super(editor, clipArt.getFile().getAbsolutePath(), callbacks);
        this.clipArt = clipArt;
    }

    public ClipArtLayer(Editor editor, JSONObject baseDraftConfig, JSONObject layerConfig, Layer.SimpleLayerCallbacks callbacks) throws JSONException {
        super(editor, baseDraftConfig, layerConfig, callbacks);
        log("New ClipArtLayer " + baseDraftConfig);
    }


    @Override
    public Size2 getDefaultBitmapSize() {
        return FileIconLoader.IconSize.SIZE_512_ALT;
    }

    @Override
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
        // Runs after the base setup, so the base method cannot make the change-image button
        // visible again.
        llButtonPanelChangeImageButton.setVisibility(View.GONE);
    }

    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        super.initializeCommonOptionsPopupControls_DuplicateButton();
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initializeInlineControls_ChooseImageButton() {
        super.initializeInlineControls_ChooseImageButton();
        tvInlineChooseImageButton.setVisibility(View.GONE);
    }

    @Override
    @CallSuper
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!super.parseSavedInstanceStateConfiguration()) return false;

        JSONObject layerConfiguration = savedInstanceStateConfiguration;
        if (layerConfiguration.has("clipArt")) {
            JSONObject clipArtConfig = layerConfiguration.getJSONObject("clipArt");
            // Rebuilds the item from its filename and the category found by id in ClipArtStore; a
            // missing key makes org.json throw JSONException, which reaches the caller.
            clipArt = new ClipArt(clipArtConfig.getString("filename"), ClipArtStore.getInstance(editor.parentActivity).findById(clipArtConfig.getLong("clipArtCategoryId")));
            filePath = clipArt.getFile().getAbsolutePath();

            // With a base draft template the layer reads the payload copy in that draft's
            // directory, so the clip-art path set just above is overwritten.
            if (editor.hasBaseDraftTemplate())
                filePath = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename()).getAbsolutePath();

            log("layerConfiguration setting new clipArt file path : " + filePath);

            updateThumbnail();
        }
        // Returns true even without a clipArt entry, leaving clipArt and filePath as the base
        // parse left them.
        return true;
    }

    @Override
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!super.parseTemplateConfiguration()) return false;

        JSONObject layerConfiguration = templateConfiguration;
        if (layerConfiguration.has("clipArt")) {
            JSONObject clipArtConfig = layerConfiguration.getJSONObject("clipArt");
            clipArt = new ClipArt(clipArtConfig.getString("filename"), ClipArtStore.getInstance(editor.parentActivity).findById(clipArtConfig.getLong("clipArtCategoryId")));
            // Unlike the saved-state path, a template always points at the clip-art file itself.
            filePath = clipArt.getFile().getAbsolutePath();
            log("layerConfiguration setting new clipArt file path : " + filePath);

            updateThumbnail();
        }
        return true;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();
        jsonObject.put("clipArt", clipArt.toJson());
        return jsonObject;
    }

    @Override
    public JSONObject toTemplateJsonObject() throws JSONException {
        // The template form is the full JSON, so templates carry the clipArt entry that
        // parseTemplateConfiguration reads.
        return toJsonObject();
    }

    @Override
    public void updateThumbnail() {
        // Uses the layer's own file when filePath is set, otherwise the clip art's file; e.g. if
        // filePath names a draft payload that is not on disk, the clip art's own file is loaded
        // instead.
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = getFile();
        } else if (clipArt != null) {
            file = clipArt.getFile();
        }

        if (file != null) {
            if (!file.exists())
                file = clipArt.getFile();

            // A final copy is needed because file is reassigned above and the anonymous listener
            // can only capture effectively final locals.
            final File finalFile = file;
            new FileIconLoader(context, file, new FileIconLoader.FileIconLoadingListener() {
                @Override
                public void onFileIconLoadingComplete(Bitmap bitmap) {
                    // Resizes to the bitmap only while the view still has exactly DEFAULT_SIZE, so
                    // a size already set is kept.
                    if (elementView.getHeight() == DEFAULT_SIZE.height && DEFAULT_SIZE.getWidth() == elementView.getWidth()) {
                        setElementViewSizeBasedOnBitmap(bitmap);
                    }

                    ClipArtLayer.this.bitmap = bitmap;
                    removeImageIconIfNoImageIsSelected();

                    elementView.setImageBitmap(bitmap);
                }

                @Override
                public void onFileIconLoadingError() {
                    // On failure the view is cleared and both the stored path and the file
                    // actually tried are logged.
                    elementView.setImageBitmap(null);
                    log("onFileIconLoadingError in clipArt : " + filePath + "," + String.valueOf(finalFile));
                }
            }, true, getDefaultBitmapSize()).execute(new String[0]);
        }
    }
}
