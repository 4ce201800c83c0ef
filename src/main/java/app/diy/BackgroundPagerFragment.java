/*
 * Builds a two-tab pager whose first tab is a color background picker and whose second is a GIF
 * background picker, filling the inherited title and fragment lists in matching order. The GIF tab
 * gets a callback that routes its show and dismiss requests to one progress dialog owned here.
 * When this fragment becomes visible it forwards menu visibility to whichever tab the pager
 * currently shows.
 */
package app.diy;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;

import java.util.ArrayList;

public class BackgroundPagerFragment extends DiyBaseFragment2 {


    public DiyBackgroundFragment colorFragment;
    public GifBackgroundFragment gifFragment;
    public Activity activity;

    public ProgressDialog progressDialog;

    /**
     * The activity must be stored before initTabs runs, because both child fragments are built
     * with it.
     */
    public BackgroundPagerFragment(Activity ctx) {
        IPhoneDiyActivity instance = IPhoneDiyActivity.instance;
        activity = ctx;
        initTabs();

    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Titles and fragments are filled in parallel, so index 0 is always the color tab and index 1
     * the GIF tab; setMenuVisibility relies on that order.
     */
    public final void initTabs() {
        titles.clear();
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        colorFragment = new DiyBackgroundFragment(activity);


        titles.add("BG");
        fragments.add(colorFragment);

        // The callback lets the GIF tab drive this fragment's progress dialog without holding a
        // reference to this fragment.
        gifFragment = new GifBackgroundFragment(activity, new DialogCallback() {
            @Override
            public void dismiss() {
                dismissProgress();
            }

            @Override
            public void show() {
                showProgress();
            }
        });


        titles.add("GIF BG");
        fragments.add(gifFragment);

    }

    /**
     * The dialog is created once and reused; it cannot be cancelled by touch or back, so only
     * dismissProgress hides it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog =
                    new ProgressDialog(activity);
            progressDialog.setTitle("Downloading Gif Background");
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        if (progressDialog != null) {
            progressDialog.show();
        }

    }

    /**
     * Acts only when becoming visible: pager position 0 goes to the color tab, and any other
     * position goes to the GIF tab.
     */
    @Override
    public void setMenuVisibility(boolean paramBoolean) {
        super.setMenuVisibility(paramBoolean);
        if (paramBoolean) {
            if (viewPager.getCurrentItem() == 0) {
                colorFragment.setMenuVisibility(paramBoolean);
            } else {
                gifFragment.setMenuVisibility(paramBoolean);
            }

        }
    }

    public interface DialogCallback {
        void dismiss();

        void show();
    }


}
