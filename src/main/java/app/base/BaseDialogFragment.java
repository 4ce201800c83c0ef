/*
 * Base for dialog fragments: declares abstract createView, initViews and setupListeners, empty
 * show, hide, load and retry hooks, and Logger methods tagged with the concrete subclass's simple
 * class name.
 */
package app.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dortalor.boilerplate.utils.Logger;

import app.util.CommonUtils;

public abstract class BaseDialogFragment extends DialogFragment implements Logger {
    public View rootView;
    /**
     * Starts at -1; nothing in this class changes it.
     */
    public int pendingRequest = -1;
    public boolean dismissing;
    public View contentView;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public void onBeforeShow() {
    }
    public void onAfterShow() {

    }
    public void onBeforeHide() {
    }
    public abstract void initViews();
    public abstract void setupListeners();
    public void onLoadComplete() {
    }
    /**
     * True when the fragment has no host activity or the host is finishing, a guard before
     * touching activity state.
     */
    public boolean isActivityGone() {
        return (getActivity() == null || getActivity()
                .isFinishing());
    }

    public void onRetry() {
    }

    @Override
    public void log(String message) {
        CommonUtils.logEvent(getClass().getSimpleName(), message);
    }
    @Override
    public void logError(String message) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), message);
    }
    @Override
    public void logWarning(String message) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), message);
    }
}
