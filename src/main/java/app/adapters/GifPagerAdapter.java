/*
 * Backs a keyboard GIF pager in which each page shows a staggered grid of GIFs for one search
 * term. Pages are inflated on first request and cached in pageViews by position, so later
 * instantiateItem calls reattach the same view. loadPage picks the source for a page: the
 * recent-record page gets a GifAdapter with no data, "Trending" uses the Giphy trending call, and
 * any other term is sent as a search. SearchHandler or TrendingHandler then hides the progress bar
 * and either fills the grid or shows the failure layout with its retry button.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.GifHistoryStore;
import com.zentelin.keyboard.iphonekeyboard.listener.GlidePauseScrollListener;
import app.util.ThemeColors;

import java.util.List;

public class GifPagerAdapter extends PagerAdapter {

    /**
     * Cache of inflated pages indexed by position; its length is set from titles.size() at
     * construction and is not resized afterwards.
     */
    public View[] pageViews;
    /**
     * Query for each page, read at the same index as titles in instantiateItem, so it needs at
     * least as many entries as titles.
     */
    public List<String> searchTerms;
    public List<String> titles;
    public Context context;
    public GPHApi giphyApi;
    public LayoutInflater inflater;
    public LatinIME inputMethod;
    /**
     * One Glide manager bound to the context and shared by every GifAdapter and scroll listener
     * this adapter creates.
     */
    public RequestManager glideManager;
    public GifHistoryStore helper;
    public ThemeColors config;


    public GifPagerAdapter(Context context, GPHApi giphyApi, List<String> titles, List<String> searchTerms, LatinIME inputMethod, GifHistoryStore helper, ThemeColors config) {
        this.titles = titles;
        this.context = context;
        this.inputMethod = inputMethod;
        this.giphyApi = giphyApi;
        this.helper = helper;
        this.searchTerms = searchTerms;
        this.config = config;
        this.pageViews = new View[titles.size()];
        this.inflater = LayoutInflater.from(context);
        this.glideManager = Glide.with(context);
    }

    /**
     * Removes the page from the container but leaves it in pageViews, so instantiateItem
     * reattaches the cached view instead of inflating and loading again.
     */
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView((View) object);
    }

    /**
     * Empties the title list, which makes getCount return 0, and nulls every cached page; the
     * array keeps its original length.
     */
    public void clearPages() {
        this.titles.clear();
        int i = 0;
        while (true) {
            View[] viewArr = this.pageViews;
            if (i < viewArr.length) {
                viewArr[i] = null;
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * The page count follows titles, not searchTerms or pageViews.
     */
    public int getCount() {
        return this.titles.size();
    }

    public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }

    /**
     * Puts the page into its loading state, then fills recyclerView. A term equal to the
     * recent-record string skips the network and gets a GifAdapter built with null data.
     * "Trending" in any letter case requests trending GIFs, and any other term is used as a search
     * query; both requests ask for 60 results. The handler receives this page's three views, so
     * the result lands on the page that asked for it.
     */
    @SuppressLint({"WrongConstant"})
    public final void loadPage(String str, RecyclerView recyclerView, ProgressBar progressBar, final LinearLayout linearLayout) {
        progressBar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        if (str.equals(this.context.getString(R.string.melons_recent_record))) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new GifAdapter(this.context, null, this.inputMethod, this.inputMethod.getCurrentInputEditorInfo(), this.helper, this.config, this.glideManager));
            return;
        }
        (str.equalsIgnoreCase("Trending") ? this.giphyApi.trending(MediaType.gif, Integer.valueOf(60), null, null, new TrendingHandler(linearLayout, progressBar, recyclerView)) : this.giphyApi.search(str, MediaType.gif, Integer.valueOf(60), null, null, null, new SearchHandler(linearLayout, progressBar, recyclerView))).isDone();
    }

    public final class SearchHandler implements CompletionHandler {
        public final LinearLayout layout;
        public final ProgressBar progress;
        public final RecyclerView recycler;

        public SearchHandler(LinearLayout linearLayout, ProgressBar progressBar, RecyclerView recyclerView) {
            this.layout = linearLayout;
            this.progress = progressBar;
            this.recycler = recyclerView;
        }

        /**
         * A null response or a null data list counts as failure: the failure layout appears, the
         * progress bar hides, and the grid keeps its previous adapter. Otherwise both are hidden
         * and a GifAdapter is installed over the returned media, using the editor info current
         * when the result arrives.
         */
        @SuppressLint({"WrongConstant"})
        public void onComplete(Object obj, Throwable th) {
            ListMediaResponse listMediaResponse = (ListMediaResponse) obj;
            if (listMediaResponse == null || listMediaResponse.getData() == null) {
                this.layout.setVisibility(View.VISIBLE);
                this.progress.setVisibility(View.GONE);
                return;
            }
            this.layout.setVisibility(View.GONE);
            this.progress.setVisibility(View.GONE);
            this.recycler.setAdapter(new GifAdapter(GifPagerAdapter.this.context, listMediaResponse.getData(), GifPagerAdapter.this.inputMethod, GifPagerAdapter.this.inputMethod.getCurrentInputEditorInfo(), GifPagerAdapter.this.helper, GifPagerAdapter.this.config, GifPagerAdapter.this.glideManager));
        }
    }

    /**
     * Handles the trending request exactly as SearchHandler handles a search.
     */
    public final class TrendingHandler implements CompletionHandler {
        public final LinearLayout layout;
        public final ProgressBar progress;
        public final RecyclerView recycler;

        public TrendingHandler(LinearLayout linearLayout, ProgressBar progressBar, RecyclerView recyclerView) {
            this.layout = linearLayout;
            this.progress = progressBar;
            this.recycler = recyclerView;
        }

        @SuppressLint({"WrongConstant"})
        public void onComplete(Object obj, Throwable th) {
            ListMediaResponse listMediaResponse = (ListMediaResponse) obj;
            if (listMediaResponse == null || listMediaResponse.getData() == null) {
                this.layout.setVisibility(View.VISIBLE);
                this.progress.setVisibility(View.GONE);
                return;
            }
            this.layout.setVisibility(View.GONE);
            this.progress.setVisibility(View.GONE);
            this.recycler.setAdapter(new GifAdapter(GifPagerAdapter.this.context, listMediaResponse.getData(), GifPagerAdapter.this.inputMethod, GifPagerAdapter.this.inputMethod.getCurrentInputEditorInfo(), GifPagerAdapter.this.helper, GifPagerAdapter.this.config, GifPagerAdapter.this.glideManager));
        }
    }

    /**
     * Returns the cached page when there is one; otherwise it inflates the GIF page layout, wires
     * it, starts its first load and caches it. In both cases the view is added to the container
     * and returned as its own page key.
     */
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View view = this.pageViews[i];
        if (view == null) {
            View inflate = this.inflater.inflate(R.layout.iphone_quick_text_gif_item, viewGroup, false);
            final String str = (String) this.searchTerms.get(i);
            final RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.flow_recycler_view);
            final ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.loading_progress);
            final LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.ll_failed);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.poweredlogo);
            // The powered-by logo is shown unless the IsShowPoweredLogo preference is false; it
            // defaults to shown.
            if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("IsShowPoweredLogo", true)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            ((TextView) inflate.findViewById(R.id.tv_hint)).setTextColor(this.config.textColor);
            ((Button) inflate.findViewById(R.id.retry)).setOnClickListener(new View.OnClickListener() {
                // Retry calls loadPage again with this page's term and views, so the page returns
                // to the loading state first.
                public void onClick(View view) {
                    GifPagerAdapter.this.loadPage(str, recyclerView, progressBar, linearLayout);
                }
            });
            // Orientation value 2 (landscape) gives 4 columns and any other value gives 2; if
            // reading the configuration throws, the default of 2 stays.
            int i2 = 2;
            try {
                i2 = this.context.getResources().getConfiguration().orientation == 2 ? 4 : 2;
            } catch (Exception unused) {
            }
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(i2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.addOnScrollListener(new GlidePauseScrollListener(this.glideManager));
            loadPage(str, recyclerView, progressBar, linearLayout);
            // Caching the view means that after destroyItem the same page, with its loaded grid,
            // is reused without another request.
            this.pageViews[i] = inflate;
            view = inflate;
        }
        viewGroup.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
