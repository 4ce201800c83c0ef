/*
 * Base fragment that merges separate lifecycle and visibility signals (activity created, hidden
 * changes, user-visible hint, pause and resume) into one visible or invisible state. It calls
 * onFirstLoad, onVisible and onInvisible when that state changes. dispatchUserVisible is the
 * single place that changes isFragmentVisible; it runs the first-load hook once per view and
 * passes the new state down to shown LazyLoadFragment children. The inflated root view is cached
 * and reused, while onDestroyView resets the first-load flag so the next view fires onFirstLoad
 * again.
 */
package app.diy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class LazyLoadFragment
        extends DiyBaseFragment {
    public boolean isFragmentVisible = false;
    public boolean isViewCreated = false;
    public boolean isFirstLoad = true;
    public View rootView = null;

    public final void dispatchChildVisibility(final boolean b) {
        final List<Fragment> fragments = (List<Fragment>) this.getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (final Fragment fragment : fragments) {
            // Only children that are not hidden and carry a true user-visible hint follow the
            // parent's state.
            if (fragment instanceof LazyLoadFragment && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                ((LazyLoadFragment) fragment).dispatchUserVisible(b);
            }
        }
    }

    public final void dispatchUserVisible(final boolean visible) {
        // Acts only on a real change, so repeated calls with the same value do nothing;
        // shouldSkipLoad returns false, so becoming visible is never blocked.
        if ((!visible || !this.shouldSkipLoad()) && this.isFragmentVisible != visible) {
            this.isFragmentVisible = visible;
            if (visible) {
                if (this.isFirstLoad) {
                    this.isFirstLoad = false;
                    this.onFirstLoad();
                }
                // When showing, the order is first-load hook, then onVisible, then children; when
                // hiding, children go invisible before this fragment's onInvisible.
                this.onVisible();
                this.dispatchChildVisibility(true);
                return;
            }
            this.dispatchChildVisibility(false);
            this.onInvisible();
        }
    }

    public final boolean shouldSkipLoad() {
        return false;
    }

    public void onFirstLoad() {
    }

    public abstract int getLayoutId();

    public abstract void initViews(final View p0);

    public void onInvisible() {
    }

    public void onVisible() {
    }

    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // setUserVisibleHint ignores changes until this flag is set, so the first show is decided
        // here.
        this.isViewCreated = true;
        if (!this.isHidden() && this.getUserVisibleHint()) {
            this.dispatchUserVisible(true);
        }
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            // The cached root is reused across view recreations, but initViews runs on it every
            // time.
            this.rootView = layoutInflater.inflate(this.getLayoutId(), viewGroup, false);
        }
        this.initViews(this.rootView);
        return this.rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.isViewCreated = false;
        // The next created view counts as a first load again.
        this.isFirstLoad = true;
    }

    public void onHiddenChanged(final boolean b) {
        super.onHiddenChanged(b);
        this.dispatchUserVisible(!b);
    }

    public void onPause() {
        super.onPause();
        if (this.isFragmentVisible && this.getUserVisibleHint()) {
            this.dispatchUserVisible(false);
        }
    }

    public void onResume() {
        super.onResume();
        // Skipped while isFirstLoad is set, because onActivityCreated handles the first show; here
        // resume only restores visibility lost in onPause.
        if (!this.isFirstLoad && !this.isHidden() && !this.isFragmentVisible && this.getUserVisibleHint()) {
            this.dispatchUserVisible(true);
        }
    }

    public void setUserVisibleHint(final boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);
        if (!this.isViewCreated) {
            return;
        }
        // Dispatches only when the hint disagrees with the current state, for example a hint of
        // true while the fragment is invisible.
        if ((userVisibleHint && !this.isFragmentVisible) || (!userVisibleHint && this.isFragmentVisible)) {
            this.dispatchUserVisible(userVisibleHint);
        }
    }
}
