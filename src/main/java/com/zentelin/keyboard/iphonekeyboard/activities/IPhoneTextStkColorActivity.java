/*
 * Lets the user manage the saved list of text-sticker colors in a five-column grid. onCreate loads
 * the list from default shared preferences and gives it, together with an editor, to
 * ColorListAdapter. The add button calls the adapter's addColor.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.ArrayList;

import app.adapters.ColorListAdapter;

import app.util.ActivityTracker;
import app.util.KeyboardPrefs;

public class IPhoneTextStkColorActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public RecyclerView colorList;
    public IPhoneTextStkColorActivity activity;
    public ColorListAdapter colorAdapter;

    /**
     * Back only finishes, with no other navigation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_text_stk_color);
        activity = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.iv_tscolor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // colorAdapter is assigned later in onCreate, but a click can only arrive after onCreate
        // returns, so it is set by then.
        findViewById(R.id.iv_addColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorAdapter.addColor();
            }
        });

        colorList = findViewById(R.id.rv_tsColor);

        GridLayoutManager llm = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);

        colorList.setLayoutManager(llm);

        ArrayList<String> colors = KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_COLOR_KEY, prefs);

        // The adapter gets an editor on the same preferences so it can write changes back.
        colorAdapter = new ColorListAdapter(this, colors, prefs.edit());

        colorList.setAdapter(colorAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the splash redirect is ignored.
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }
}
