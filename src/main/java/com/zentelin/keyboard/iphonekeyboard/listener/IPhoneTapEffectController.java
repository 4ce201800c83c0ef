/*
 * Plays libGDX particle effects for taps. loadEffects reads the folder named in shared preferences
 * (effect_path, or effect_path_tmp in temporary mode); each top-level .p file becomes a group of
 * one pool, and each subfolder becomes one group holding all its .p files. spawnEffect moves
 * groupIndex to the next group and starts one pooled effect per pool, at a place chosen by
 * direction, and render, called each frame by libGDX, draws activeEffects and frees finished ones
 * back to their pools. libGDX calls create first, which makes the camera and batch and does the
 * first load; dispose and every reload clear all groups and active effects.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.guide.TouchPoint;
import app.util.ThemeSettings;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IPhoneTapEffectController implements ApplicationListener {

    /**
     * Set to the controller whose create ran most recently.
     */
    public static IPhoneTapEffectController instance;

    //渲染
    public OrthographicCamera viewport;
    public SpriteBatch spriteBatch;
    public ShapeRenderer shapeRenderer;
    public String densityBucket = "xhdpi";
    public List<List<ParticleEffectPool>> effectGroups = new ArrayList<>(); // 分组的效果列表
    /**
     * Holds every loaded ParticleEffect so that dispose can release them.
     */
    private final List<ParticleEffect> sourceEffects = new ArrayList<>();
    public Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<ParticleEffectPool.PooledEffect>(); // 当前活动的效果
    /**
     * Spawn time in milliseconds for each active effect; render removes the entry once it acts on
     * it after 200 ms.
     */
    public ConcurrentHashMap<ParticleEffectPool.PooledEffect, Long> effectStartTimes = new ConcurrentHashMap<>();
    /**
     * Advanced before use, so with 3 groups successive spawns use 1, 2, 0, 1, and with one group
     * always 0; each load resets it to 0, so the first spawn uses group 1.
     */
    public int groupIndex = 0;


    public enum EffectDirection {
        FLOAT,
        TOP,
        BOTTOM
    }

    /**
     * One setting for all groups, taken from the name of the last .p file loaded: snow.p gives
     * TOP, bubble.p gives BOTTOM, any other name gives FLOAT.
     */
    public EffectDirection direction = EffectDirection.FLOAT;
    public Context context;

    /**
     * True while render draws active effects; render clears it once none remain.
     */
    public boolean drawing;

    /**
     * Selects the effect_path_tmp preference and turns effects on whatever the theme setting says.
     */
    public boolean useTempPath;

    public boolean effectsEnabled;

    public SharedPreferences preferences;

    public IPhoneTapEffectController(
            Context context,
            boolean isTemp,
            String densityBucket
    ) {
        this.context = context;
        this.useTempPath = isTemp;
        this.densityBucket = densityBucket;
    }

    /**
     * Releases the effects first, then the batch and renderer made in create; any exception is
     * ignored.
     */
    public void releaseResources() {
        try {
            dispose();

            if (spriteBatch != null) spriteBatch.dispose();
            if (shapeRenderer != null) shapeRenderer.dispose();

        } catch (Exception e) {
        }
    }

    public void reloadEffects() {
        loadEffects(context, useTempPath);
    }

    @Override
    public void resume() {
    }

    @Override
    public void create() {
        instance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(IPhoneTapEffectController.this.context);
        shapeRenderer = new ShapeRenderer();
        spriteBatch = new SpriteBatch();
        viewport = new OrthographicCamera();
        viewport.setToOrtho(false,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        loadEffects(context, useTempPath);
    }

    @Override
    public void dispose() {
        // Running effects go back to their pools before the lists are cleared.
        for (ParticleEffectPool.PooledEffect effect : activeEffects) {
            effect.free();
        }
        for (List<ParticleEffectPool> group : effectGroups) {
            for (ParticleEffectPool item : group) {
                item.obtain().free();
            }
        }
        // ParticleEffect.dispose releases the images each source effect loaded.
        for (ParticleEffect source : sourceEffects) {
            source.dispose();
        }
        sourceEffects.clear();
        groupIndex = 0;
        effectGroups.clear();
        activeEffects.clear();
        effectStartTimes.clear();
    }

    @Override
    public void render() {
        // Skips the frame when libGDX isn't set up.
        if (Gdx.app == null || Gdx.graphics == null) return;

        Gdx.gl.glClear(16384); // GL_COLOR_BUFFER_BIT
        viewport.update();
        spriteBatch.setProjectionMatrix(viewport.combined);

        float delta = Gdx.graphics.getDeltaTime();
        spriteBatch.begin();
        // Runs backwards so removeIndex(i) doesn't shift entries that are still to be visited.
        for (int i = activeEffects.size - 1; i >= 0; i--) {
            try {
                drawing = true;
                ParticleEffectPool.PooledEffect effectEntry = activeEffects.get(i);
                effectEntry.draw(spriteBatch, delta);

                Long startTime = effectStartTimes.get(effectEntry);
                // Once 200 ms have passed since the spawn, allowCompletion lets the effect end
                // when its particles die; removing the time means this runs only once per effect.
                if (startTime != null && (System.currentTimeMillis() - startTime) > 200) {
                    effectEntry.allowCompletion();
                    effectStartTimes.remove(effectEntry);
                }

                // Completed effects return to their pool for reuse.
                if (effectEntry.isComplete()) {
                    effectEntry.free();
                    activeEffects.removeIndex(i);
                }
            } catch (Exception ignored) {
            }
        }
        spriteBatch.end();

        Gdx.gl.glEnable(3042); // GL_BLEND
        Gdx.gl.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA

        // drawing stays true until the render pass finds activeEffects.size at 0.
        if (activeEffects.size == 0 && drawing) {
            drawing = false;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Resets the camera to the surface size; before create the camera is null and nothing
        // happens.
        if (viewport != null && Gdx.graphics != null) {
            viewport.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    @Override
    public void pause() {
    }

    public void spawnEffect(TouchPoint touchPoint, boolean isCode) {
        // Skipped when effects are off, no groups are loaded, or activeEffects.size is above 6.
        if (!effectsEnabled || activeEffects.size > 6 || effectGroups.size() == 0) return;

        try {
            // The size is checked before a whole group is added, so with 6 effects active and a
            // group of 3 pools the count reaches 9.
            groupIndex = (groupIndex + 1) % effectGroups.size();
            for (ParticleEffectPool effect : effectGroups.get(groupIndex)) {
                ParticleEffectPool.PooledEffect effectEntry = effect.obtain();
                switch (direction) {
                    case TOP:
                        // TOP starts effects at the left end of the top edge, BOTTOM at the bottom
                        // left corner, in libGDX's y-up coordinates.
                        effectEntry.setPosition(0, Gdx.graphics.getHeight());
                        break;
                    case BOTTOM:
                        effectEntry.setPosition(0, 0);
                        break;
                    case FLOAT:
                        // With isCode the point is used as given; otherwise y is flipped from
                        // screen coordinates, which grow downward: height 800 and touch y 100 give
                        // 700.
                        if (isCode) {
                            effectEntry.setPosition(touchPoint.getX(), touchPoint.getY());
                        } else {
                            effectEntry.setPosition(touchPoint.getX(), (float) Gdx.graphics.getHeight() - touchPoint.getY());
                        }
                        break;
                    default:
                        if (isCode) {
                            effectEntry.setPosition(touchPoint.getX(), touchPoint.getY());
                        } else {
                            effectEntry.setPosition(touchPoint.getX(), (float) Gdx.graphics.getHeight() - touchPoint.getY());
                        }
                        break;
                }
                activeEffects.add(effectEntry);
                effectEntry.allowCompletion();

                effectStartTimes.put(effectEntry, System.currentTimeMillis());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true on every path, including an empty path and a failed load.
     */
    public boolean loadEffects(Context context, boolean isTemp) {
        // Clears groups, active effects and groupIndex first, so a reload replaces the effects
        // instead of adding to them.
        dispose();
        preferences = PreferenceManager.getDefaultSharedPreferences(IPhoneTapEffectController.this.context);

        String effectPath = "";
        if (isTemp) {
            effectPath = preferences.getString("effect_path_tmp", "");
            effectsEnabled = true;
        } else {
            effectPath = preferences.getString("effect_path", "");
            // Outside temporary mode, effects are on only if the theme settings allow them for the
            // current theme's id.
            effectsEnabled = ThemeSettings.isEffectsEnabled(context, MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn().getId().toString());
        }

        Log.d("FFFFFFFFFFFFFFFF", effectPath);

        // With no path nothing is loaded, so spawnEffect returns early.
        if (effectPath.equals("")) return true;
        try {
            File sdCard = new File(effectPath);
            // Any exception, including one from a missing folder, stops loading and keeps the
            // groups read before it.
            File[] files = sdCard.listFiles();

            for (File file : files) {
                // A top-level .p file becomes a group with a single pool.
                if (file.getName().endsWith(".p")) {
                    List<ParticleEffectPool> group = new ArrayList<>();
                    ParticleEffect effectClone = new ParticleEffect();

                    // External file handles are relative to /storage/emulated/0/, so the paths
                    // lose that prefix.
                    effectClone.load(Gdx.files.external(file.getAbsolutePath().replace("/storage/emulated/0/", "")),
                            Gdx.files.external(new File(file.getAbsolutePath().replace("/storage/emulated/0/", "")).getParent()));

                    // Each pool starts with room for 4 copies and keeps at most 6 freed ones.
                    group.add(new ParticleEffectPool(effectClone, 4, 6));
                    sourceEffects.add(effectClone);
                    effectGroups.add(group);

                    if (TextUtils.equals("snow.p", file.getName())) {
                        direction = EffectDirection.TOP;
                    } else if (TextUtils.equals("bubble.p", file.getName())) {
                        direction = EffectDirection.BOTTOM;
                    } else {
                        direction = EffectDirection.FLOAT;
                    }
                } else if (file.isDirectory()) {
                    // All .p files in a subfolder form one group, with images looked up in that
                    // subfolder; a subfolder with no .p file still adds an empty group, which
                    // spawns nothing.
                    List<ParticleEffectPool> group = new ArrayList<>();
                    File[] folderFiles = file.listFiles();
                    for (File subFile : folderFiles) {
                        if (subFile.getName().endsWith(".p")) {
                            ParticleEffect effectClone = new ParticleEffect();
                            effectClone.load(Gdx.files.external(subFile.getAbsolutePath().replace("/storage/emulated/0/", "")),
                                    Gdx.files.external(file.getAbsolutePath().replace("/storage/emulated/0/", "")));
                            group.add(new ParticleEffectPool(effectClone, 4, 6));
                            sourceEffects.add(effectClone);

                            if (TextUtils.equals("snow.p", subFile.getName())) {
                                direction = EffectDirection.TOP;
                            } else if (TextUtils.equals("bubble.p", subFile.getName())) {
                                direction = EffectDirection.BOTTOM;
                            } else {
                                direction = EffectDirection.FLOAT;
                            }
                        }
                    }
                    effectGroups.add(group);
                }
            }
        } catch (Exception ignored) {
        }

        return true;
    }
}
