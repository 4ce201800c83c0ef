/*
 * Wraps a saved editor layout held as JSON together with its category and file, and turns it into
 * editor layers scaled to fit the attached editor. attachEditor must run before getLayer or
 * createLayer, since layer construction and clip-art lookups use the editor, and before getSize
 * gives a fitted size, because until then both scale factors stay 1. Reads of background,
 * animation and layer data go straight to the stored JSON, so missing required keys surface as
 * JSONException, while the has... methods let callers test first.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.util.CommonUtils;
import com.dortalor.boilerplate.utils.ExecutorAsyncTask;
import com.dortalor.boilerplate.utils.Size2;
import com.dortalor.imageeditor.editor.BackgroundFrameLayer;
import com.dortalor.imageeditor.editor.CharacterLayer;
import com.dortalor.imageeditor.editor.ClipArtLayer;
import com.dortalor.imageeditor.editor.Editor;
import com.dortalor.imageeditor.editor.Editor.EditorSizeType;
import com.dortalor.imageeditor.editor.ImageLayer;
import com.dortalor.imageeditor.editor.Layer;
import com.dortalor.imageeditor.editor.TaggedImageLayer;
import com.dortalor.imageeditor.editor.TextLayer;
import fileicon.FileIconLoader;
import app.data.managers.ClipArtStore;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorTemplate {
    public String filename;
    public JSONObject json;
    public TemplateCategory category;
    public Editor editor;

    /**
     * Scale factors used by scaleWidth and scaleHeight; updateScale sets both to the same value,
     * and before any editor is attached they leave sizes unchanged.
     */
    public double widthScale = 1;
    public double heightScale = 1;

    public EditorTemplate(String filename, JSONObject json, TemplateCategory category){
        this.filename =  filename;
        this.json = json;
        this.category = category;
    }

    public void attachEditor(Editor editor) throws JSONException{
        this.editor = editor;
        updateScale();
    }

    /**
     * Keeps only the file name and category id, not the layout JSON itself.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("filename", this.filename);
        json.put("templateCategoryId", this.category.getCategoryId());
        return json;
    }

    public int scaleWidth(int width){
        return (int) (width * widthScale);
    }

    /**
     * Once updateScale has run both factors are equal, so each dimension is multiplied by the same
     * fit factor and truncated toward zero.
     */
    public Size2 scaleSize(Size2 size2){
        return new Size2(
                scaleHeight(size2.getWidth()),
                scaleWidth(size2.getHeight())
        );
    }

    public int scaleHeight(int height){
        return (int) (height * heightScale);
    }

    public JSONObject getAnimationPreset() throws JSONException {
        return this.json.getJSONObject("selectedEditorAnimationPreset");
    }

    /**
     * optInt falls back to 2000 when the key is absent or not a number; hasAnimationLastFrameDelay
     * tells the two cases apart.
     */
    public int getAnimationLastFrameDelay() throws JSONException {
        return this.json.optInt("selectedEditorAnimationLastFrameDelay", 2000);
    }

    /**
     * Falls back to 0 under the same rule as the frame delay.
     */
    public int getAnimationRepeatCount() throws JSONException {
        return this.json.optInt("selectedEditorAnimationRepeatCount", 0);
    }

    public JSONObject getJson(){
        return this.json;
    }

    public int getBackgroundColor() throws JSONException{
        return  this.json.getInt("backgroundColor");
    }

    public String getBackgroundPattern() throws JSONException{
        return  this.json.getString("backgroundPattern");
    }

    /**
     * Template size from the stored JSON multiplied by the fit factor, so with the example in
     * updateScale a 540 by 1200 template becomes 864 by 1920.
     */
    public Size2 getSize() throws JSONException{
        return scaleSize(Size2.fromJson(this.json.getJSONObject("size")));
    }

    /**
     * A missing or unreadable editorSizeType leaves the PORTRAIT default, and a CUSTOM value is
     * also mapped to PORTRAIT, so callers never get CUSTOM back.
     */
    public Editor.EditorSizeType getEditorSizeType() {
        EditorSizeType editorSizeType = EditorSizeType.PORTRAIT;
        try {
            editorSizeType =  EditorSizeType.from(this.json.getString("editorSizeType"));
            if( editorSizeType == EditorSizeType.CUSTOM ){
                editorSizeType = EditorSizeType.PORTRAIT;
            }
        } catch (JSONException ignored) { }
        return editorSizeType;
    }

    public String getFilename() {
        return this.filename;
    }

    /**
     * Builds the layer from the object stored in this template's layers array, not a copy, so
     * whatever createLayer writes into it stays in the template's JSON and is seen by later calls
     * for the same index.
     */
    public Layer getLayer(int index, Layer.SimpleLayerCallbacks callback) throws JSONException{
        return  createLayer( this.json.getJSONArray("layers").getJSONObject(index), callback);
    }

    public int getLayerCount() throws JSONException{
        return this.json.getJSONArray("layers").length();
    }

    public TemplateCategory getCategory(){
        return this.category;
    }

    public void loadIconAsync(final Context context, final Size2 size,
                              FileIconLoader.FileIconLoadingListener fileIconLoadingListener) {
        new ExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public void onCompleted(boolean success) {
                cancel(true);
            }

            @Override
            public Executor getExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

            @Override
            public Bitmap doInBackground(String... params) {
                return renderBitmap(context, size);
            }

            @Override
            public void onPostExecute(final Bitmap result) {
                if (!isCancelled()) {
                    if (result != null) {
                        fileIconLoadingListener.onFileIconLoadingComplete(result);
                    } else {
                        fileIconLoadingListener.onFileIconLoadingError();
                    }
                }
            }
        }.executeOnDefault(new String[0]);
    }

    public File getFile() {
        // Template files carry a .mtmi extension added to the stored file name.
        return new File( category.getDirectory(), filename + ".mtmi" );
    }

    public Bitmap renderBitmap(Context context, Size2 size2){
        return FileIconLoader.loadFileIconSized(context, getFile(), true, size2);
    }

    public boolean hasAnimationLastFrameDelay() throws JSONException{
        return this.json.has("selectedEditorAnimationLastFrameDelay");
    }

    public boolean hasAnimationRepeatCount() throws JSONException {
        return this.json.has("selectedEditorAnimationRepeatCount");
    }

    public boolean hasAnimationPreset() throws JSONException {
        return this.json.has("selectedEditorAnimationPreset");
    }

    public boolean hasBackgroundColor() throws JSONException{
        return this.json.has("backgroundColor");
    }

    public boolean hasBackgroundPattern(){
        return this.json.has("backgroundPattern");
    }

    /**
     * Returns null when the layer has no className or the className matches none of the cases
     * below. The passed JSON is changed in place: it is tagged with whether the category is an
     * instant template, and for instant-template clip art its className and filePath are
     * rewritten, so a later call on the same object takes the ImageLayer branch.
     */
    public Layer createLayer(JSONObject layerJson, Layer.SimpleLayerCallbacks callback) throws JSONException{
        if( !layerJson.has("className")) {
            return null;
        }

        layerJson.put("isFromInstantTemplate", category.isInstantTemplate());
        Layer layer = null;
        switch (layerJson.getString("className")){
            case "ClipArtLayer": {
                if( category.isInstantTemplate() ){
                    // instant templates show clip art as a plain image layer pointing at the clip art file
                    layerJson.put("className", "ImageLayer");
                    JSONObject clipArtJson = layerJson.getJSONObject("clipArt");
                    // The category comes from the clip-art store by the saved id, and the
                    // resulting file path is what the image layer loads, so the editor must
                    // already be attached here.
                    ClipArt clipArt = new ClipArt(
                            clipArtJson.getString("filename"),
                            ClipArtStore.getInstance(editor.getParentActivity()).findById(clipArtJson.getLong("clipArtCategoryId"))
                    );
                    layerJson.put("filePath", clipArt.getFile().getAbsolutePath());

                    log("filePath of clipArt : " + clipArt.getFile().getAbsolutePath());

                    layer = new ImageLayer(editor, layerJson, null, callback);
                }else{
                    layer = new ClipArtLayer(editor, layerJson, null, callback);
                }
                break;
            }
            case "BackgroundFrameLayer": {
                layer = new BackgroundFrameLayer(editor, layerJson, null, callback);
                break;
            }
            case "CharacterLayer": {
                layer = new CharacterLayer(editor, layerJson, null, callback);
                break;
            }
            case "ImageLayer": {
                layer = new ImageLayer(editor, layerJson, null, callback);
                break;
            }
            case "TextLayer": {
                layer = new TextLayer(editor, layerJson, null, callback);
                break;
            }
            case "TaggedImageLayer": {
                layer = new TaggedImageLayer(editor, layerJson, null, callback);
                break;
            }
        }
        return layer;
    }

    /**
     * Computes the container-to-template ratio on each axis and keeps the smaller, so the scaled
     * template fits inside the editor's maximum size on both. Example: container 1080 by 1920 and
     * template 540 by 1200 give 2.0 and 1.6, so both factors become 1.6.
     */
    public final void updateScale() throws JSONException{
        Size2 containerSize = editor.getMaxSize();
        Size2 size = Size2.fromJson(this.json.getJSONObject("size"));
        heightScale = (containerSize.getWidth() * 1.0) / size.getWidth() ;
        widthScale = (containerSize.getHeight() * 1.0) / size.getHeight();

        heightScale = widthScale = Math.min(heightScale, widthScale);
    }

    public void log(String message) {
        CommonUtils.logEvent(this.getClass().getSimpleName(), message);
    }



}
