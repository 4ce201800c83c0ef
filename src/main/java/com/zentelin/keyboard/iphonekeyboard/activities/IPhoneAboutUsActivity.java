/*
 * Builds an about screen whose image buttons close it, open the privacy policy screen, run an
 * update check, share the app, start an email to a contact address and open the store listing,
 * then fills the ad container. onCreate reads the default preferences once and keeps both them and
 * their editor in fields, which loadBanner then uses to pick an ad source and to flip the
 * alternation flag. loadBanner therefore depends on onCreate having set sharedPreferences, editor
 * and adManager first.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.lorvilin.IPhonePrivacyPolicyActivity;

public class IPhoneAboutUsActivity
        extends AppCompatActivity
{
    /**
     * View references stay null until onCreate looks them up from the inflated layout.
     */
    public ImageView backButton;
    public ImageView shareButton;
    public ImageView contactLayout;
    public ImageView rateLayout;
    public ImageView updateLayout;
    public ImageView privacyLayout;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public AdManager adManager;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // API level 26 gets a different requested orientation value than every other version.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(-1);
        } else {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.iphone_activity_about_us);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        // The ad manager is built with the application context rather than the activity.
        adManager = new AdManager(getApplicationContext());
        backButton = ((ImageView)findViewById(R.id.iv_back_about));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Routing through onBackPressed makes the on-screen back button and the system
                // back key close the screen the same way, via finish.
                onBackPressed();
            }
        });
        shareButton = ((ImageView)findViewById(R.id.share_friend));
        contactLayout = ((ImageView)findViewById(R.id.contact_layout));
        rateLayout = ((ImageView)findViewById(R.id.rate_lyout));
        updateLayout = ((ImageView)findViewById(R.id.update_lyout));
        privacyLayout = ((ImageView)findViewById(R.id.privacy_lyout));
        privacyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view)
            {
                startActivity(new Intent(IPhoneAboutUsActivity.this, IPhonePrivacyPolicyActivity.class));
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a network the click does nothing and shows no message.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    AppUtils.checkForUpdate(IPhoneAboutUsActivity.this, sharedPreferences, false);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view)
            {
                AppUtils.shareApp(getApplicationContext());
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view)
            {
                try
                {
                    // A mailto URI built from the string resource is opened with ACTION_VIEW; if
                    // no installed app handles it, startActivity throws and the catch below shows
                    // a toast instead.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + getResources().getString(R.string.melons_email_address))));
                    return;
                }
                catch (Exception e)
                {
                    Toast.makeText(IPhoneAboutUsActivity.this, "Error,Try Again Later", Toast.LENGTH_LONG).show();
                }
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view)
            {
                // Passing this app's own package name makes the listing opened be this app's.
                AppUtils.openStoreListing(getApplicationContext(), getPackageName());
            }
        });
        // Runs last because it reads sharedPreferences and uses adManager, both set above.
        loadBanner((RelativeLayout)findViewById(R.id.ad_container));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // "ad-adx" alternates between the two ad sources on each call
    public final void loadBanner(RelativeLayout adLayout)
    {
        // A missing "AboutUsBanner" value reads as "none", which matches no branch and falls to
        // the final else that hides the container.
        if (sharedPreferences.getString("AboutUsBanner", "none").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, adLayout, true);
        } else if (sharedPreferences.getString("AboutUsBanner", "none").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, adLayout, true);
        } else if (sharedPreferences.getString("AboutUsBanner", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first "ad-adx" call loads AdMob and stores false;
            // the next loads AdX and stores true, and so on.
            if (sharedPreferences.getBoolean("AboutUsBannerAds", true))
            {
                editor.putBoolean("AboutUsBannerAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, adLayout, true);
            }
            else
            {
                editor.putBoolean("AboutUsBannerAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, adLayout, true);
            }
            // commit writes the flag synchronously, so the next call reads the flipped value.
            editor.commit();
            editor.apply();
        } else
        {
            // Clearing the background, removing children and setting GONE leaves the container
            // taking no space.
            adLayout.setBackgroundColor(0);
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
