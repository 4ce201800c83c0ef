/*
 * Specialises the image layer for a TaggedImage: the layer's file comes from the image passed in
 * or from the taggedImage entry in saved or template JSON, and toJsonObject writes that entry
 * back. As in the clip-art layer, the image-picking controls are hidden and the duplicate controls
 * are made visible.
 */
package com.dortalor.imageeditor.editor;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.CallSuper;

import com.zentelin.keyboard.iphonekeyboard.models.TaggedImage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TaggedImageLayer extends ImageLayer {

    /**
     * Null after either JSON constructor until a parse method finds a taggedImage entry; it must
     * be set before toJsonObject is called.
     */
    protected TaggedImage taggedImage;

    public TaggedImageLayer(Editor editor, TaggedImage taggedImage, Layer.SimpleLayerCallbacks callbacks) {
        // A new layer uses the image's best file, the same choice parseTemplateConfiguration
        // makes.
        super(editor, taggedImage.getBestFile().getAbsolutePath(), callbacks);
        this.taggedImage = taggedImage;
    }

    /**
     * Hands an already loaded bitmap to the base layer together with both configurations.
     */
    public TaggedImageLayer(Editor editor, JSONObject baseDraftConfig, JSONObject layerConfig, Bitmap bitmap, Layer.SimpleLayerCallbacks callbacks) throws JSONException {
        super(editor, baseDraftConfig, layerConfig, bitmap, callbacks);
    }

    public TaggedImageLayer(Editor editor, JSONObject baseDraftConfig, JSONObject layerConfig, Layer.SimpleLayerCallbacks callbacks) throws JSONException {
        super(editor, baseDraftConfig, layerConfig, callbacks);
    }

    @Override
    @CallSuper
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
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
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!super.parseSavedInstanceStateConfiguration()) return false;

        JSONObject layerConfiguration = savedInstanceStateConfiguration;
        if (layerConfiguration.has("taggedImage")) {
            taggedImage = TaggedImage.fromJson(layerConfiguration.getJSONObject("taggedImage"));
            // Saved state starts from the original file rather than the best file, then a base
            // draft template replaces it with the payload file in that draft's directory.
            filePath = taggedImage.getOriginalFile().getAbsolutePath();

            if (editor.hasBaseDraftTemplate())
                filePath = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename()).getAbsolutePath();

            log("layerConfiguration setting new taggedImage file path : " + filePath);
        }
        // Returns true even without a taggedImage entry; the fields then keep what the base parse
        // set.
        return true;
    }

    @Override
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!super.parseTemplateConfiguration()) return false;

        JSONObject layerConfiguration = templateConfiguration;
        if (layerConfiguration.has("taggedImage")) {
            taggedImage = TaggedImage.fromJson(layerConfiguration.getJSONObject("taggedImage"));
            filePath = taggedImage.getBestFile().getAbsolutePath();
            log("layerConfiguration setting new taggedImage file path : " + filePath);
        }
        return true;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();
        // Stored under the key both parse methods look for, and read back there with
        // TaggedImage.fromJson.
        jsonObject.put("taggedImage", taggedImage.toJson());
        return jsonObject;
    }
}
