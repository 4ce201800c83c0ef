/*
 * Base for view pagers whose pages are the app's own fragments; it fixes the resume behaviour and
 * narrows getItem's return type for every subclass.
 */
package adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.BaseFragment;

/**
 * A pager of the app's own fragments; only the current page is resumed.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        // With this flag, pages beside the current one stop at STARTED and only the visible page
        // reaches RESUMED, so per-page work in onResume runs for the page on screen.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The covariant return means callers of a subclass get a BaseFragment with no cast.
     */
    @Override
    public abstract BaseFragment getItem(int position);
}
