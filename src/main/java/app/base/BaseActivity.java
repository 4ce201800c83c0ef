/*
 * Base for the app's activities: it applies ThemeManager's theme on creation, owns at most one
 * ProgressDialog at a time, and declares abstract initViews and loadData beside empty lifecycle,
 * network and refresh hooks. Both show methods first dismiss any existing dialog and store the new
 * one in progressDialog, which updateProgressDialog and dismissProgressDialog then act on. It also
 * takes BaseFragment.FragmentListener events and ignores them by default.
 */
package app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dortalor.boilerplate.utils.ThemeManager;

import app.util.CommonUtils;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.FragmentListener{
    public static BaseActivity current;
    public ProgressDialog progressDialog;
    public boolean active = false;
    /**
     * True only while the static current field holds an activity reference.
     */
    public static boolean isInstanceAlive() {
        return (current != null);
    }
    public void logError2(String message) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), message);
    }
    public void logWarning2(String message) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), message);
    }
    /**
     * Determinate horizontal bar on a 0 to 100 scale starting at 10, not cancelable by the user,
     * so it stays until dismissProgressDialog or another show call.
     */
    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setMax(100);
        progressDialog.setProgress(10);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showIndeterminateDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Returns false and changes nothing unless a dialog is currently showing; a null or empty
     * title or message keeps the old text, e.g. updateProgressDialog(null, "Saving", 60) keeps the
     * title and moves the bar to 60.
     */
    public boolean updateProgressDialog(String title, String message, int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!TextUtils.isEmpty(title)) {
                progressDialog.setTitle(title);
            }

            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }

            progressDialog.setProgress(progress);
            progressDialog.show();

            return true;
        }

        return false;
    }


    @Override
    public void onFragmentEvent(BaseFragment fragment, int action) {

    }
    public abstract void initViews();

    public void onDataRefresh() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyTheme(this);

    }

    public void onBecameVisible() {
    }

    public void onBecameHidden() {
    }

    public void onNetworkAvailable() {
    }

    public void onNetworkLost() {
    }

    public abstract void loadData();

    public void log2(String message) {
        CommonUtils.logEvent(getClass().getSimpleName(), message);
    }


    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later updateProgressDialog returns
        // false.
        progressDialog = null;
    }

}
