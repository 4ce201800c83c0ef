/*
 * Image layer whose picture is a background frame asset. It is built either directly from a
 * BackgroundFrame, whose file path goes to the image layer, or from JSON. In the JSON case, the
 * template and saved-state parsers rebuild the frame from its filename and a category looked up by
 * id in BackgroundFrameStore. The change-image, duplicate and choose-image controls are hidden.
 * updateThumbnail picks a file and loads it asynchronously at SIZE_768 through FileIconLoader. The
 * nested listener then shows the result and stretches a still default-sized layer to full width
 * and then full height.
 */
package com.dortalor.imageeditor.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;

import app.data.managers.BackgroundFrameStore;

import com.zentelin.keyboard.iphonekeyboard.other.BackgroundFrame;
import com.dortalor.boilerplate.utils.Size2;

import fileicon.FileIconLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundFrameLayer extends ImageLayer
{
    /**
     * Set by the direct constructor or by either parse method. It stays null for a JSON-built
     * layer whose configuration has no backgroundFrame key.
     */
    protected BackgroundFrame backgroundFrame;

    public BackgroundFrameLayer(Editor parentEditor, JSONObject backgroundFrameJSON, JSONObject savedInstanceStateJSON,
                                SimpleLayerCallbacks callbacks) throws JSONException
    {
        super(parentEditor, backgroundFrameJSON, savedInstanceStateJSON, callbacks);
    }

    public BackgroundFrameLayer(Editor parentEditor, BackgroundFrame backgroundFrame,
                                SimpleLayerCallbacks callbacks)
    {
        // The frame's absolute file path becomes the image layer's source before backgroundFrame
        // itself is assigned.
        super(parentEditor, backgroundFrame.getFile().getAbsolutePath(), callbacks);

        this.backgroundFrame = backgroundFrame;
    }

    @Override
    public Size2 getDefaultBitmapSize()
    {
        return FileIconLoader.IconSize.SIZE_768;
    }

    @Override
    public void initializeButtonPanelControls()
    {
        super.initializeButtonPanelControls();

        // The picture is fixed to the frame asset, so the change-image button is removed from the
        // panel.
        llButtonPanelChangeImageButton.setVisibility(View.GONE);
    }

    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton()
    {
        super.initializeCommonOptionsPopupControls_DuplicateButton();

        // Both the popup icon and the layer row for duplication are hidden.
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.GONE);
        llDuplicateLayerButton.setVisibility(View.GONE);
    }

    @Override
    public void initializeInlineControls_ChooseImageButton()
    {
        super.initializeInlineControls_ChooseImageButton();

        tvInlineChooseImageButton.setVisibility(View.GONE);
    }

    @Override
    @CallSuper
    public boolean parseSavedInstanceStateConfiguration() throws JSONException
    {
        // Nothing is read from the saved state unless the parent parse succeeded; a false result
        // is passed on unchanged.
        boolean parentResult = super.parseSavedInstanceStateConfiguration();
        if (!parentResult) return false;

        JSONObject json = savedInstanceStateConfiguration;

        if (json.has("backgroundFrame"))
        {
            JSONObject backgroundFrameJSON = json.getJSONObject("backgroundFrame");
            // The frame is rebuilt from its filename plus the category fetched by id from the
            // store. The file path defaults to the frame's own file.
            backgroundFrame = new BackgroundFrame(backgroundFrameJSON.getString("filename"),
                BackgroundFrameStore.getInstance(editor.parentActivity).findById(backgroundFrameJSON.getLong("backgroundFrameCategoryId")));
            filePath = backgroundFrame.getFile().getAbsolutePath();

            // When the editor has a base draft template, the image is read from the payload file
            // in that template's draft directory instead. This overrides the frame path set just
            // above, while backgroundFrame still refers to the asset.
            if (editor.hasBaseDraftTemplate())
            {
                filePath = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename()).getAbsolutePath();
            }

            updateThumbnail();
        }

        return true;
    }

    @Override
    public boolean parseTemplateConfiguration() throws JSONException
    {
        boolean parentResult = super.parseTemplateConfiguration();
        if (!parentResult) return false;

        JSONObject json = templateConfiguration;

        if (json.has("backgroundFrame"))
        {
            JSONObject backgroundFrameJSON = json.getJSONObject("backgroundFrame");
            // Unlike the saved-state parser, template parsing always points filePath at the frame
            // asset.
            backgroundFrame = new BackgroundFrame(backgroundFrameJSON.getString("filename"),
                BackgroundFrameStore.getInstance(editor.parentActivity).findById(backgroundFrameJSON.getLong("backgroundFrameCategoryId")));
            filePath = backgroundFrame.getFile().getAbsolutePath();

            updateThumbnail();
        }

        return true;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject jsonObject = super.toJsonObject();

        // backgroundFrame is written only when set. It is written under the same key that both parse
        // methods read.
        if (backgroundFrame != null)
        {
            jsonObject.put("backgroundFrame", backgroundFrame.toJsonObject());
        }

        return jsonObject;
    }

    @Override
    public void updateThumbnail()
    {
        File file = null;

        // The layer's own file is used when filePath is non-empty, otherwise the frame's file; if
        // neither is available, nothing is loaded.
        if (!TextUtils.isEmpty(filePath))
        {
            file = getFile();
        }
        else
        {
            if (backgroundFrame != null)
            {
                file = backgroundFrame.getFile();
            }
        }

        log("updateThumbnail in BgFrameLayer : " + file);

        if (file == null) return;

        if (!file.exists())
        {
            // A chosen file that no longer exists on disk is replaced by the frame's file, so a
            // missing draft payload, for example, falls back to the asset.
            file = backgroundFrame.getFile();
        }

        // Loading runs asynchronously, and the bitmap arrives at FileIconLoadListener at the size
        // returned by getDefaultBitmapSize.
        FileIconLoader loader = new FileIconLoader(context, file, new FileIconLoadListener(), true, getDefaultBitmapSize());
        loader.executeOnDefault(new String[0]);
    }

    public class FileIconLoadListener implements FileIconLoader.FileIconLoadingListener
    {
        @Override
        public void onFileIconLoadingComplete(Bitmap result)
        {
            // Only a layer still at DEFAULT_SIZE in both dimensions is stretched to fit the frame;
            // any other size is left as it is.
            if (elementView.getHeight() == DEFAULT_SIZE.height && elementView.getWidth() == DEFAULT_SIZE.getWidth())
            {
                class FullWidthRunnable implements Runnable
                {
                    @Override
                    public void run()
                    {
                        setPositionAndSizeToUseFullWidth();
                    }
                }
                class FullHeightRunnable implements Runnable
                {
                    @Override
                    public void run()
                    {
                        setPositionAndSizeToUseFullHeight();
                    }
                }

                // Both resizes are posted on a Handler for the thread delivering this callback.
                // Full height runs 25 ms after full width, so its layout is the one left in place.
                new Handler().postDelayed(new FullWidthRunnable(), 500);
                new Handler().postDelayed(new FullHeightRunnable(), 500 + 25);
            }

            // The loaded bitmap is stored on the layer as well as shown, before the delayed
            // resizes run.
            bitmap = result;
            removeImageIconIfNoImageIsSelected();
            elementView.setImageBitmap(result);
        }

        @Override
        public void onFileIconLoadingError()
        {
            // On failure the view is cleared instead of keeping a previous image.
            elementView.setImageBitmap(null);
            log("onFileIconLoadingError in BackgroundFrameLayer");
        }
    }
}
