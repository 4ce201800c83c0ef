/*
 * Builds each tutorial page in code as a centred TextView holding one string of
 * R.array.tutorial_pages, so the page count follows the array's length. The returned view itself
 * serves as the ViewPager's key object.
 */
package tutorial;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zentelin.keyboard.iphonekeyboard.R;

/** The tutorial's nine pages, one step of R.array.tutorial_pages each. */
public class TutorialPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] pages;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
        this.pages = context.getResources().getStringArray(R.array.tutorial_pages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Because the view is returned as the key, isViewFromObject can compare by identity and
        // destroyItem can cast the object back to a View.
        TextView page = new TextView(context);
        page.setText(pages[position]);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20);
        // The padding on every side is twice the dp_15 dimension, in pixels.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15) * 2;
        page.setPadding(padding, padding, padding, padding);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
