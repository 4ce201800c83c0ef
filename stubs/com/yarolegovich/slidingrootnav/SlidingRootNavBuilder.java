/*
 * Replacement for SlidingRootNav (com.yarolegovich:sliding-root-nav), which is not served: the
 * activity's content slides right and shrinks to uncover a menu layout behind it.
 */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {
    private static final String KEY_OPENED = "slidingrootnav_opened";
    private static final float DRAG_FRACTION = 0.65f;
    private static final float ROOT_SCALE = 0.8f;

    private final Activity activity;
    private boolean menuOpened;
    private boolean contentClickableWhenMenuOpened = true;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickableWhenMenuOpened = clickable;
        return this;
    }

    /**
     * Only reads the flag from the Bundle, since nothing in this builder writes it. The library
     * saves its open state along with the view hierarchy.
     */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        if (state != null) {
            menuOpened = state.getBoolean(KEY_OPENED, menuOpened);
        }
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        menuLayoutRes = layoutRes;
        return this;
    }

    /** Puts the menu behind the activity's content view and returns the handle that slides it. */
    public SlidingRootNav inject() {
        // No swipe handling is set up here, so the menu moves only through openMenu and closeMenu.
        // In the library, the user can also drag the content open and closed.
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        final View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        FrameLayout root = new FrameLayout(activity);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, root, false);
        root.addView(menu);
        root.addView(content);
        contentParent.addView(root);
        Nav nav = new Nav(content, contentClickableWhenMenuOpened);
        if (menuOpened) {
            content.post(nav::openMenu);
        }
        return nav;
    }

    private static class Nav implements SlidingRootNav {
        private final View content;
        private final View blocker;
        private boolean opened;

        Nav(View content, boolean contentClickable) {
            this.content = content;
            if (contentClickable) {
                blocker = null;
            } else {
                // Over the slid content, a tap closes the menu instead of reaching the content.
                blocker = new View(content.getContext());
                blocker.setVisibility(View.GONE);
                blocker.setOnClickListener(v -> closeMenu());
                ((ViewGroup) content.getParent()).addView(blocker, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public boolean isMenuOpened() {
            return opened;
        }

        @Override
        public void openMenu() {
            slide(true);
        }

        @Override
        public void closeMenu() {
            slide(false);
        }

        private void slide(boolean open) {
            opened = open;
            float x = open ? content.getWidth() * DRAG_FRACTION : 0;
            float scale = open ? ROOT_SCALE : 1f;
            content.animate().translationX(x).scaleX(scale).scaleY(scale).setDuration(200).start();
            if (blocker != null) {
                blocker.animate().translationX(x).scaleX(scale).scaleY(scale).setDuration(200).start();
                blocker.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        }
    }
}
