/*
 * Implements libGDX's TiledMapTile as a plain tile holding a texture region, id, offsets, blend
 * mode, properties and map objects. Properties and objects are created lazily on first get, so a
 * tile built from a texture region alone starts with both null.
 */
package app.tiled;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;

public class TiledTile implements TiledMapTile {
    public int id;
    public TextureRegion textureRegion;
    public MapProperties properties;
    public MapObjects objects;
    public float offsetX;
    public float offsetY;
    public BlendMode blendMode = BlendMode.ALPHA;
    public TiledTile(TextureRegion textureRegion) {
        this.textureRegion = textureRegion;
    }
    /**
     * Copies the id and shares the source's texture region and properties instances; the source's
     * map objects are added one by one into a new MapObjects owned by this tile. Offsets and blend
     * mode are not copied and stay 0 and ALPHA.
     */
    public TiledTile(TiledTile tiledTile) {
        if (tiledTile.objects != null) {
            for (MapObject object : tiledTile.objects) {
                getObjects().add(object);
            }
        }
        this.properties = tiledTile.properties;
        this.textureRegion = tiledTile.textureRegion;
        this.id = tiledTile.id;
    }
    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public MapProperties getProperties() {
        // Created on demand, so this getter never returns null.
        if (properties == null) {
            properties = new MapProperties();
        }
        return properties;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public MapObjects getObjects() {
        if (objects == null) {
            objects = new MapObjects();
        }
        return objects;
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void setTextureRegion(TextureRegion textureRegion) {
        this.textureRegion = textureRegion;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TextureRegion getTextureRegion() {
        return this.textureRegion;
    }

    @Override
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public BlendMode getBlendMode() {
        return this.blendMode;
    }
}
