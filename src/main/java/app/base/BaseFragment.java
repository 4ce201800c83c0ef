/*
 * Base for fragments with the same abstract view setup and Logger methods as BaseDialogFragment,
 * plus empty paging, refresh, scroll-to-top and clear hooks, and the FragmentListener callback
 * that BaseActivity implements with an empty body.
 */
package app.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortalor.boilerplate.utils.Logger;

import app.util.CommonUtils;

public abstract class BaseFragment extends Fragment implements Logger {

    public View rootView;
    public int pendingRequest = -1;
    public boolean loaded;
    public boolean shouldRetainState() {
        return false;
    }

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
     * True when detached from any activity or when the host activity is finishing.
     */
    public boolean isActivityGone() {
        return (getActivity() == null || getActivity()
                .isFinishing());
    }

    public void onRetry() {
    }
    public void onPageVisible() {
    }
    public void onPageHidden() {
    }

    public void onRefreshData() {

    }

    public void onScrollTop() {

    }

    public void onClearData() {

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
    /**
     * Lets a fragment report an integer action code to its host; BaseActivity accepts these but
     * does nothing by default.
     */
    public interface FragmentListener {
        void onFragmentEvent(BaseFragment fragment, int action);
    }
}
