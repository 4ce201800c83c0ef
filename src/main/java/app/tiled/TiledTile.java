package app.tiled;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;

import maps.TileObjects;
import maps.TileProperties;

/**
 * Map tile that holds its own texture, properties and objects. Offsets default to 0 and blending
 * defaults to ALPHA.
 */
public class TiledTile implements TiledMapTile {
    public int id;
    public TextureRegion textureRegion;
    public TileProperties properties;
    public TileObjects objects;
    public float offsetX;
    public float offsetY;
    public BlendMode blendMode = BlendMode.ALPHA;
    public TiledTile(TextureRegion textureRegion) {
        this.textureRegion = textureRegion;
    }
    /**
     * Copies the id, texture and properties, while offsets and blend mode keep their defaults. The
     * properties object is shared with the source, but objects go into this tile's own container.
     */
    public TiledTile(TiledTile tiledTile) {
        if (tiledTile.objects != null) {
            e().addAll(tiledTile.objects);
        }
        this.properties = tiledTile.properties;
        this.textureRegion = tiledTile.textureRegion;
        this.id = tiledTile.id;
    }
    @Override
    public float a() {
        return offsetX;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Creates the properties on first access, so this never returns null.
     */
    @Override
    public TileProperties c() {
        if (properties == null) {
            properties = new TileProperties();
        }
        return properties;
    }

    @Override
    public float d() {
        return offsetY;
    }

    /**
     * Objects are created lazily in the same way, and the copy constructor relies on this.
     */
    @Override
    public TileObjects e() {
        if (objects == null) {
            objects = new TileObjects();
        }
        return objects;
    }

    @Override
    public void f(float offsetX) {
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
    public void i(float offsetY) {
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
