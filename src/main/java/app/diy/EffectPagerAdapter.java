/*
 * Holds two pages in the inherited titles and fragments lists, an EffectFragment2 first and an
 * EffectThemeFragment second, and forwards menu visibility to whichever page the inherited
 * viewPager shows.
 */
package app.diy;

import android.app.Activity;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;

import java.util.ArrayList;

public class EffectPagerAdapter extends DiyBaseFragment2 {
    public Activity activity;
    public EffectFragment2 effectFragment;
    public EffectThemeFragment falling;

    /**
     * Builds no pages, so effectFragment and falling stay null.
     */
    public EffectPagerAdapter() {
    }

    public EffectPagerAdapter(Activity activity) {
        this.activity = activity;
        setupPages();
    }

    public final void setupPages() {
        titles.clear();
        if (fragments == null) fragments = new ArrayList<>();
        else fragments.clear();

        // The action listener asks the activity instance to reload its effect view.
        effectFragment = new EffectFragment2(activity, new IPhoneDiyActivity.OnActionListener() {
            @Override
            public void perform() {
                IPhoneDiyActivity.instance.reloadEffectView();
            }
        });
        titles.add("EFFECT 1");
        fragments.add(effectFragment);

        falling = new EffectThemeFragment(activity);
        titles.add("EFFECT 2");
        fragments.add(falling);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Position 0 is the EffectFragment2; any other position goes to the
            // EffectThemeFragment.
            if (viewPager.getCurrentItem() == 0) {
                effectFragment.setMenuVisibility(menuVisible);
            } else {
                falling.setMenuVisibility(menuVisible);
            }
        }
    }
}
