/*
 * Adds, edits or deletes one entry in one of two custom string lists kept in default preferences
 * under "emoti_custom" and "art_custom". The launching intent chooses the list through
 * "from_custom" ("emoti" for emoti_custom, any other value for art_custom), the mode through
 * "mode" ("edit" or anything else for add) and the entry index through "editpos". Each button
 * handler reloads the whole list with AppUtils.getStringList, changes it and writes it back with
 * saveStringList, so the stored list is the only state the handlers share. editPos stays fixed for
 * the activity's lifetime; after an update or delete the screen drops back to add mode.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;

import java.util.ArrayList;

import app.util.ActivityTracker;

public class IPhoneAddCustomArtEmotiActivity
        extends AppCompatActivity
{
    /**
     * View references and preferences are set in onCreate and are null before it runs.
     */
    public EditText inputText;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public ImageView backButton;
    public ImageView addButton;
    public ImageView clearButton;
    public ImageView updateButton;
    public ImageView deleteButton;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(-1);
        } else {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.iphone_activity_add_custom_emoji_art);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        inputText = ((EditText)findViewById(R.id.et_custom));
        backButton = ((ImageView)findViewById(R.id.iv_back_custom));
        addButton = ((ImageView)findViewById(R.id.btn_add));
        clearButton = ((ImageView)findViewById(R.id.btn_clear));
        deleteButton = ((ImageView)findViewById(R.id.btn_delete));
        updateButton = ((ImageView)findViewById(R.id.btn_update));
        // Extras are read once and held in final locals so the click listeners can capture them.
        final String fromCustom = getIntent().getStringExtra("from_custom");
        String mode = getIntent().getStringExtra("mode");
        // Defaults to -1 when the extra is absent; only the edit-mode paths index with it.
        final int editPos = getIntent().getIntExtra("editpos",  -1);
        // Emoticons are entered on a single line, while art entries allow multiple lines.
        if (fromCustom.equals("emoti"))
        {
            inputText.setSingleLine(true);
            if (mode.equals("edit"))
            {
                // In edit mode the field is prefilled with the stored entry at editPos, and Add is
                // swapped for Update and Delete.
                inputText.setText((CharSequence)AppUtils.getStringList(preferences, "emoti_custom").get(editPos));
                addButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                addButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }
        else
        {
            inputText.setSingleLine(false);
            if (mode.equals("edit"))
            {
                inputText.setText((CharSequence)AppUtils.getStringList(preferences, "art_custom").get(editPos));
                addButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                addButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Trimming makes whitespace-only input count as empty, so it reaches the "Enter
                // Text...!" branch.
                String text = inputText.getText().toString().trim();
                Toast localToast;
                if ((text.length() > 0) && (!text.equals("")))
                {
                    if (fromCustom.equals("emoti"))
                    {
                        ArrayList<String> emoCustom  = AppUtils.getStringList(preferences, "emoti_custom");
                        // Duplicates are rejected by exact string comparison; a new entry is
                        // appended at the end of the list.
                        if (emoCustom.contains(text)) {
                            localToast = Toast.makeText(getApplicationContext(), "Already Exist...!", Toast.LENGTH_SHORT);
                        } else {
                            emoCustom.add(text);
                            AppUtils.saveStringList(emoCustom, "emoti_custom", editor);
                            inputText.setText("");
                            localToast = Toast.makeText(getApplicationContext(), "Successfully Added in Custom Tab...!", Toast.LENGTH_SHORT);
                        }
                    }
                    else
                    {
                        ArrayList<String> artCustom  = AppUtils.getStringList(preferences, "art_custom");
                        // The art branch compares and stores the untrimmed text, so line breaks
                        // and surrounding spaces are kept; e.g. "  ^_^\n" is saved as typed, and
                        // the trimmed text only served the emptiness check.
                        if (artCustom.contains(inputText.getText().toString())) {
                            localToast = Toast.makeText(getApplicationContext(), "Already Exist...!", Toast.LENGTH_SHORT);
                        } else {
                            artCustom.add(inputText.getText().toString());
                            AppUtils.saveStringList(artCustom, "art_custom", editor);
                            inputText.setText("");
                            localToast = Toast.makeText(getApplicationContext(), "Successfully Added in Custom Tab...!", Toast.LENGTH_SHORT);
                        }
                    }
                }
                else {
                    localToast = Toast.makeText(getApplicationContext(), "Enter Text...!", Toast.LENGTH_SHORT);
                }
                // Every branch above assigns localToast, so exactly one message is shown per
                // click.
                localToast.show();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                inputText.setText("");
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String text = inputText.getText().toString().trim();
                if ((text.length() <= 0) || (text.equals("")))
                {
                    Toast.makeText(getApplicationContext(), "Can't Update With Empty Text...!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Switching to add mode hides Update and Delete, so the fixed editPos is used at
                // most once per edit session.
                addButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                if (fromCustom.equals("emoti"))
                {
                    ArrayList<String> emoCustom = AppUtils.getStringList(preferences, "emoti_custom");
                    // remove then add at the same index replaces the entry in place: [a, b, c]
                    // with editPos 1 and text "x" becomes [a, x, c]. Unlike Add, no duplicate
                    // check is made.
                    emoCustom.remove(editPos);
                    emoCustom.add(editPos, text);
                    AppUtils.saveStringList(emoCustom, "emoti_custom", editor);
                }
                else
                {
                    ArrayList<String> artCustom = AppUtils.getStringList(preferences, "art_custom");
                    artCustom.remove(editPos);
                    // As in Add, art entries are stored untrimmed.
                    artCustom.add(editPos, inputText.getText().toString());
                    AppUtils.saveStringList(artCustom, "art_custom", editor);
                }
                Toast.makeText(getApplicationContext(), "Successfully Updated...!", Toast.LENGTH_SHORT).show();
                inputText.setText("");
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The field is cleared and the screen returned to add mode before the entry is
                // removed.
                inputText.setText("");
                addButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                ArrayList<String> stringlist;
                if (fromCustom.equals("emoti"))
                {
                    stringlist = AppUtils.getStringList(preferences, "emoti_custom");
                    // remove(int) drops the entry at editPos and shifts later ones down: [a, b, c]
                    // with editPos 0 becomes [b, c].
                    stringlist.remove(editPos);
                    AppUtils.saveStringList(stringlist, "emoti_custom", editor);
                }
                else
                {
                    stringlist = AppUtils.getStringList(preferences, "art_custom");
                    stringlist.remove(editPos);
                    AppUtils.saveStringList(stringlist, "art_custom", editor);
                }
                Toast.makeText(getApplicationContext(), "Successfully Deleted...!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Any exception from the splash redirect check is swallowed, so resuming continues
            // either way.
            ActivityTracker.redirectToSplashIfNeeded(this);
            return;
        }
        catch (Exception e) {}
    }
}
