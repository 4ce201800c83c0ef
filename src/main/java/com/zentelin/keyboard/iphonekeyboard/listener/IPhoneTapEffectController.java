package com.zentelin.keyboard.iphonekeyboard.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.guide.TouchPoint;
import app.util.ThemeSettings;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays tap effects loaded from the folder stored in preferences. Each spawn plays the next group
 * in turn.
 */
public class IPhoneTapEffectController implements o0.b_2 {

    /**
     * Set in create(), so the most recently created controller wins.
     */
    public static IPhoneTapEffectController instance;

    //渲染
    public com.badlogic.gdx.graphics.i_2 viewport;
    public com.badlogic.gdx.graphics.g2d.q_2 spriteBatch;
    public ShapeRenderer shapeRenderer;
    public String densityBucket = "xhdpi";
    /**
     * One group per top-level .p file, or one group holding all .p files of a subfolder.
     */
    public List<List<com.badlogic.gdx.graphics.g2d.i_2>> effectGroups = new ArrayList<>(); // 分组的效果列表
    public z1.b_2<com.badlogic.gdx.graphics.g2d.i_2.a_2> activeEffects = new z1.b_2<com.badlogic.gdx.graphics.g2d.i_2.a_2>(); // 当前活动的效果
    /**
     * Spawn time per entry, so the render pass acts on an entry once, 200 ms after spawning, then
     * drops its time.
     */
    public ConcurrentHashMap<com.badlogic.gdx.graphics.g2d.i_2.a_2, Long> effectStartTimes = new ConcurrentHashMap<>();
    /**
     * Index of the group played last. dispose() resets it to 0.
     */
    public int groupIndex = 0;


    public enum EffectDirection {
        FLOAT,
        TOP,
        BOTTOM
    }

    /**
     * Set by whichever .p file loads last, and applies to every group.
     */
    public EffectDirection direction = EffectDirection.FLOAT;
    public Context context;

    public boolean drawing;

    /**
     * When true, effects come from effect_path_tmp and are always enabled.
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
     * Effect lists are cleared first, then the batch and renderer are freed. Any exception is
     * swallowed.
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
    public void a() {
    }

    @Override
    public void create() {
        // viewport and spriteBatch stay null until this runs. f() checks for that, e() does not.
        instance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(IPhoneTapEffectController.this.context);
        shapeRenderer = new ShapeRenderer();
        spriteBatch = new com.badlogic.gdx.graphics.g2d.q_2();
        viewport = new com.badlogic.gdx.graphics.i_2();
        viewport.v(false,
                o0.f_2.b.getWidth(),
                o0.f_2.b.getHeight());

        loadEffects(context, useTempPath);
    }

    @Override
    public void dispose() {
        // Releases both the live entries and each group's source before clearing. A reload then
        // starts with no groups.
        for (com.badlogic.gdx.graphics.g2d.i_2.a_2 effect : activeEffects) {
            effect.q1();
        }
        for (List<com.badlogic.gdx.graphics.g2d.i_2> group : effectGroups) {
            for (com.badlogic.gdx.graphics.g2d.i_2 item : group) {
                item.f().q1();
            }
        }
        groupIndex = 0;
        effectGroups.clear();
        activeEffects.clear();
        effectStartTimes.clear();
    }

    @Override
    public void e() {
        // Nothing is drawn until both of these are set.
        if (o0.f_2.a == null || o0.f_2.b == null) return;

        o0.f_2.g.glClear(16384); // GL_COLOR_BUFFER_BIT
        viewport.r();
        spriteBatch.U0(viewport.f);

        float delta = o0.f_2.b.D();
        spriteBatch.begin();
        // Counts down from the last index, so dropping entry i leaves indices 0..i-1 in place.
        for (int i = activeEffects.b - 1; i >= 0; i--) {
            try {
                drawing = true;
                com.badlogic.gdx.graphics.g2d.i_2.a_2 effectEntry = activeEffects.get(i);
                effectEntry.m(spriteBatch, delta);

                Long startTime = effectStartTimes.get(effectEntry);
                // Fires once per spawn, because the time is removed right after.
                if (startTime != null && (System.currentTimeMillis() - startTime) > 200) {
                    effectEntry.e();
                    effectStartTimes.remove(effectEntry);
                }

                if (effectEntry.u0()) {
                    effectEntry.q1();
                    activeEffects.z(i);
                }
            } catch (Exception ignored) {
            }
        }
        spriteBatch.end();

        o0.f_2.g.glEnable(3042); // GL_BLEND
        o0.f_2.g.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA

        // drawing stays true until the render pass finds activeEffects.b at 0.
        if (activeEffects.b == 0 && drawing) {
            drawing = false;
        }
    }

    @Override
    public void f(int width, int height) {
        if (viewport != null && o0.f_2.b != null) {
            viewport.v(false, o0.f_2.b.getWidth(), o0.f_2.b.getHeight());
        }
    }

    @Override
    public void pause() {
    }

    public void spawnEffect(TouchPoint touchPoint, boolean isCode) {
        // Skipped when effects are off, no groups are loaded, or activeEffects.b is above 6.
        if (!effectsEnabled || activeEffects.b > 6 || effectGroups.size() == 0) return;

        try {
            // Increments before use, so after a load with 3 groups the taps play groups 1, 2, 0,
            // 1, and so on.
            groupIndex = (groupIndex + 1) % effectGroups.size();
            for (com.badlogic.gdx.graphics.g2d.i_2 effect : effectGroups.get(groupIndex)) {
                // Each tap takes a fresh entry from its group item.
                com.badlogic.gdx.graphics.g2d.i_2.a_2 effectEntry = (com.badlogic.gdx.graphics.g2d.i_2.a_2) effect.f();
                switch (direction) {
                    case TOP:
                        effectEntry.n1(0, o0.f_2.b.getHeight());
                        break;
                    case BOTTOM:
                        effectEntry.n1(0, 0);
                        break;
                    case FLOAT:
                        if (isCode) {
                            effectEntry.n1(touchPoint.a(), touchPoint.b());
                        } else {
                            // Touch y counts from the top and is flipped: height 1000, touch y 300
                            // gives 700. isCode points are used as given.
                            effectEntry.n1(touchPoint.a(), (float) o0.f_2.b.getHeight() - touchPoint.b());
                        }
                        break;
                    // Behaves exactly like FLOAT.
                    default:
                        if (isCode) {
                            effectEntry.n1(touchPoint.a(), touchPoint.b());
                        } else {
                            effectEntry.n1(touchPoint.a(), (float) o0.f_2.b.getHeight() - touchPoint.b());
                        }
                        break;
                }
                activeEffects.a(effectEntry);
                effectEntry.e();

                effectStartTimes.put(effectEntry, System.currentTimeMillis());
            }
        } catch (Exception ignored) {
        }
    }

    public boolean loadEffects(Context context, boolean isTemp) {
        // Drops previously loaded groups so reloading never stacks them.
        dispose();
        preferences = PreferenceManager.getDefaultSharedPreferences(IPhoneTapEffectController.this.context);

        String effectPath = "";
        if (isTemp) {
            effectPath = preferences.getString("effect_path_tmp", "");
            effectsEnabled = true;
        } else {
            effectPath = preferences.getString("effect_path", "");
            // Otherwise the per-theme setting for the current add-on's id decides.
            effectsEnabled = ThemeSettings.isEffectsEnabled(context, MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn().getId().toString());
        }

        Log.d("FFFFFFFFFFFFFFFF", effectPath);

        // An empty path loads nothing but keeps effectsEnabled as just set. This method always
        // returns true.
        if (effectPath.equals("")) return true;
        try {
            File sdCard = new File(effectPath);
            // listFiles returns null for a missing or non-directory path. The exception is
            // swallowed and any groups already added stay. File order is not guaranteed, so group
            // order and the final direction can vary.
            File[] files = sdCard.listFiles();

            for (File file : files) {
                if (file.getName().endsWith(".p")) {
                    List<com.badlogic.gdx.graphics.g2d.i_2> group = new ArrayList<>();
                    com.badlogic.gdx.graphics.g2d.h_2 effectClone = new com.badlogic.gdx.graphics.g2d.h_2();

                    // Top-level files lose the /storage/emulated/0/ prefix. Files in subfolders
                    // keep their full path.
                    effectClone.W0(o0.f_2.e.g(file.getAbsolutePath().replace("/storage/emulated/0/", "")),
                            o0.f_2.e.g(new File(file.getAbsolutePath().replace("/storage/emulated/0/", "")).getParent()));

                    group.add(new com.badlogic.gdx.graphics.g2d.i_2(effectClone, 4, 6));
                    effectGroups.add(group);

                    if (TextUtils.equals("snow.p", file.getName())) {
                        direction = EffectDirection.TOP;
                    } else if (TextUtils.equals("bubble.p", file.getName())) {
                        direction = EffectDirection.BOTTOM;
                    } else {
                        direction = EffectDirection.FLOAT;
                    }
                } else if (file.isDirectory()) {
                    // An empty subfolder still adds an empty group, so its turn plays nothing.
                    List<com.badlogic.gdx.graphics.g2d.i_2> group = new ArrayList<>();
                    File[] folderFiles = file.listFiles();
                    for (File subFile : folderFiles) {
                        if (subFile.getName().endsWith(".p")) {
                            com.badlogic.gdx.graphics.g2d.h_2 effectClone = new com.badlogic.gdx.graphics.g2d.h_2();
                            effectClone.W0(o0.f_2.e.g(subFile.getAbsolutePath()), o0.f_2.e.g(file.getAbsolutePath()));
                            group.add(new com.badlogic.gdx.graphics.g2d.i_2(effectClone, 4, 6));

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
