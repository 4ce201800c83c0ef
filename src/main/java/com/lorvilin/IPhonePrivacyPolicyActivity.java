/*
 * Shows the privacy policy in a WebView behind a progress dialog. When AppUtils reports a network,
 * it loads the privacy_url string resource; otherwise it loads a bundled asset page and shows a
 * toast. The dialog closes when a page finishes or when loadUrl throws, and WebView load errors
 * are shown as toasts.
 */
package com.lorvilin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;

/**
 * Display privacy policy link from Website
 */

public class IPhonePrivacyPolicyActivity extends Activity {

    WebView webView;
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Finishes directly rather than stepping back through WebView history.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.iphone_activity_privacy_policy);

        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait...");
        // Cancelable, with outside touches allowed, so the user can dismiss the dialog if the page
        // never finishes loading.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript is enabled for whichever page is loaded, remote or bundled.
        webView.getSettings().setJavaScriptEnabled(true);

        Activity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String webViewUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        if (AppUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            try {
                webView.loadUrl(getResources().getString(R.string.privacy_url));
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        } else {
            // The dialog is shown offline too, and onPageFinished for the local file dismisses it.
            progressDialog.show();
            try {
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_SHORT).show();
        }

    }
}
