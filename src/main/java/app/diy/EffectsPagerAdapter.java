/*
 * Holds the two pages of the effects section in the inherited titles and fragments lists:
 * animation at index 0 and fallings at index 1. It forwards menu visibility to whichever page the
 * inherited viewPager is showing.
 */
package app.diy;

import android.app.Activity;

import java.util.ArrayList;

public class EffectsPagerAdapter extends DiyBaseFragment2 {
    public DiyAnimationsFragment animationFragment;
    public FallingFragment fallingsFragment;
    public Activity activity;

    public EffectsPagerAdapter(Activity activity2) {
        this.activity = activity2;
        setupFragments();
    }

    /**
     * Can be called again: it empties both lists and rebuilds them with new page fragments,
     * keeping titles and fragments in step by index. titles must already be non-null when the
     * constructor calls this.
     */
    public final void setupFragments() {
        this.titles.clear();
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }
        this.animationFragment = new DiyAnimationsFragment(this.activity);
        this.titles.add("ANIMATION");
        this.fragments.add(this.animationFragment);
        this.fallingsFragment = new FallingFragment(this.activity);
        this.titles.add("FALLINGS");
        this.fragments.add(this.fallingsFragment);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only true is forwarded. Current item 0 goes to the animation page, and any other index
        // goes to the fallings page.
        if (menuVisible) {
            if (this.viewPager.getCurrentItem() == 0) {
                this.animationFragment.setMenuVisibility(menuVisible);
            } else {
                this.fallingsFragment.setMenuVisibility(menuVisible);
            }
        }
    }
}
