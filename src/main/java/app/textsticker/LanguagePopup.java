/*
 * Shows a popup list of language names, highlighting the one saved in preferences as the current
 * input or output language and passing taps to a caller-supplied click listener. The constructor
 * inflates the list and attaches a LanguageAdapter. showAtAnchor sizes and pads the popup from the
 * language count and places it above the anchor, while showWithLanguage sets the direction,
 * preferences and listener that binding reads, then drops the popup below a view. The adapter, the
 * spacing decoration and the popup width all follow the size of the same languages list.
 */
package app.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.ArrayList;

import app.util.DisplayUtils;

public class LanguagePopup extends PopupWindow {
    public Context context;
    public View contentView;
    public LanguageAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<String> languages;
    public int popupWidth = 0;
    /**
     * Distance in dp that showAtAnchor raises the popup's top above the anchor's top on screen.
     */
    public int arrowOffsetDp = 106;
    public View anchorView;
    public int xOffset;
    public int yOffset;
    public String direction;
    public Handler handler = new Handler();
    public View.OnClickListener itemClickListener;
    public SharedPreferences prefs;

    /**
     * The given context goes only to PopupWindow; every view and resource below uses the
     * application context that init assigns.
     */
    public LanguagePopup(Context context, ArrayList<String> languages) {
        super(context);
        this.languages = languages;
        init();
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }


    public final void init() {
        context = MyKeyboardApplication.getContext();
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets PopupWindow close on outside touches on older
        // platform levels, and the empty ColorDrawable keeps it visually blank.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.search_popwindow_anim_style);
        // Inflate the content view
        contentView = View.inflate(context, R.layout.iphone_trans_lang_layout, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_trans_lang);

        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));


        setContentView(contentView);
        setupAdapter();
    }

    public void setupAdapter() {
        // Each call builds a new adapter and replaces the field, so a caller still holding the old
        // adapter no longer drives the list.
        recyclerView.setAdapter((adapter = new LanguageAdapter(context)));
    }

    /**
     * Sets the view's width to widthDp converted by DisplayUtils.dpToPx and returns that pixel
     * width. If the view has no layout params yet, RelativeLayout params are created using its
     * current height.
     */
    public int applyItemWidth(View recyclerView, int widthDp) {
        int widthPx = DisplayUtils.dpToPx(context, widthDp);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(widthPx, recyclerView.getHeight());
        }
        layoutParams.width = widthPx;
        recyclerView.setLayoutParams(layoutParams);
        return widthPx;
    }


    public void showAtAnchor(View anchor, int yOffset, int xOffset) {
        if (anchor == null) return;
        this.yOffset = yOffset;
        this.xOffset = xOffset;
        this.anchorView = anchor;
        int[] location = new int[2];
        // Get the anchor location on the screen
        anchor.getLocationOnScreen(location);
        // One more than the language count; it picks the width and padding branches and is passed
        // to the decoration as its item count.
        int spacing = languages.size() + 1;
        recyclerView.addItemDecoration(new SpacingDecoration(10 , spacing));
        setupAdapter();

        // With 0 languages spacing is 1 and the width is 76 dp; with 1 it is 2, giving 86 * 2 - 10
        // = 162 dp; two or more languages use a fixed 210 dp.
        if(spacing <= 2)
        popupWidth = (86 * spacing) - 10;
        else
            popupWidth = 210;

        // From here on popupWidth holds pixels, not dp, which the x position below relies on.
        popupWidth = applyItemWidth(recyclerView, popupWidth);
        int padding = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 15.0F);
        // Short lists keep 15 dp of padding on every side; longer ones narrow only the right
        // padding to 7 dp.
        if(spacing <= 2)
        contentView.setPadding(padding, padding, padding, padding);
        else
            contentView.setPadding(padding, padding, DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), 7.0F), padding);
        // Show the popup at calculated coordinates
        if (anchorView != null && anchorView.getWindowToken() != null && anchorView.getWindowToken().isBinderAlive()) {
            // Right-aligns the popup with a 30 dp or 20 dp margin; for example, a 1080 px screen
            // at density 3 with a 630 px popup and a 60 px margin gives x = 390.
            int x = (DisplayUtils.getScreenWidth(context) - popupWidth - DisplayUtils.dpToPx(context, (spacing <= 2 ) ? 30.0F : 20.0F));
            // y is the anchor's top minus arrowOffsetDp in pixels minus yOffset, so a larger
            // yOffset raises the popup further.
            showAtLocation(anchorView, Gravity.NO_GRAVITY, x, (location[1] - DisplayUtils.dpToPx(context, arrowOffsetDp) - this.yOffset));
        }
    }

    /**
     * Must run before items bind, because onBindViewHolder reads direction and prefs and the click
     * handler calls itemClickListener; notifyDataSetChanged rebinds the rows so the highlight
     * follows the new direction.
     */
    public void showWithLanguage(View v, String languageId, View.OnClickListener listener, SharedPreferences prefs) {
        direction = languageId;
        this.prefs = prefs;
        itemClickListener = listener;
        adapter.notifyDataSetChanged();
        showAsDropDown(v);
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacingPx;
        public int itemCount;

        public SpacingDecoration(int dp, int itemCount) {
            this.spacingPx = DisplayUtils.dpToPx(MyKeyboardApplication.getContext(), dp);
            this.itemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view being removed can report -1 here, which never equals itemCount - 1 because
            // itemCount is at least 1.
            int itemPosition = parent.getChildAdapterPosition(view);

            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            // Apply right spacing to all items except the last one

            if (itemPosition != itemCount - 1) {
                outRect.right = spacingPx;
            } else {
                // No right margin for the last item
                outRect.right = 0;

            }
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

        public Context context;

        public LanguageAdapter( Context ctx) {
            context = ctx;
        }

        @Override
        @NonNull
        public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.iphone_trans_lang_item_layout, parent, false);
            return new LanguageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Any direction other than "in" is treated as output; a null direction throws here.
            if(direction.equals("in"))
            {
                // Both branches fall back to "English" when nothing is saved, so that entry is
                // highlighted on first use.
                if (languages.get(position).equals(prefs.getString("transInLang", "English"))) {
                    holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.trans_item_bg_sel));
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.trans_txt_sel_clr));
                } else {
                    holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.trans_item_bg_unsel));
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.trans_txt_unsel_clr));
                }
            }
            else {
                if (languages.get(position).equals(prefs.getString("transOutLang", "English"))) {
                    holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.trans_item_bg_sel));
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.trans_txt_sel_clr));
                } else {
                    holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.trans_item_bg_unsel));
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.trans_txt_unsel_clr));
                }
            }
            holder.labelView.setText(languages.get(position));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes lastSel synchronously, so the value is stored before
                    // itemClickListener runs and can read it.
                    prefs.edit().putString("lastSel",languages.get(position)).commit();
                    itemClickListener.onClick(v);

                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared languages list directly, so a change to that list shows only after
            // a notify call or a new adapter.
            return languages.size();
        }

        public class LanguageHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView labelView;

            public LanguageHolder(@NonNull View itemView) {
                super(itemView);

                rootView = itemView;
                labelView = (TextView) rootView.findViewById(R.id.tvTransLang);
            }
        }
    }
}
