/*
 * A compound view that pages through fragments in a ViewPager with a linked TabLayout of dot tabs.
 * setup or setupWithLayout must come first: it inflates a layout with tl_slide and vp_slide once,
 * builds a SlidePagerAdapter and links the tabs. The other public methods dereference the tab
 * layout, pager or adapter it creates. applyTabSizes turns the dp fields into pixel sizes and
 * styleTabs sets tab backgrounds. setupPager turns on a padded carousel whose transformer shrinks
 * pages by distance. resetItems and addItems replace or extend the pages, then reapply sizes,
 * styles and the initial scales around the current page.
 */
package com.dorlalia.app.ui.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.util2.ImageUtils;

import java.io.Serializable;
import java.util.List;

public class SlideViewCustom extends ConstraintLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private SlidePagerAdapter tabAdapter;
    private boolean tabWidthFixed;
    private FragmentManager fragmentManager;
    private boolean initialized;
    /**
     * Both defaults are in dp, and applyTabSizes converts them.
     */
    private int defaultPageMargin = 0;
    private int defaultTabWidth = 24;

    private int pageMargin = defaultPageMargin;
    private int tabWidth = defaultTabWidth;
    /**
     * Applied by styleTabs to every tab view.
     */
    private int tabBackgroundRes = R.drawable.dot_tab_small_selector;

    /**
     * Set by setupPager. While true, resetItems and addItems reapply the carousel settings with
     * the saved padding and gap.
     */
    private boolean scaleEnabled;
    private int sidePadding = 0;
    private int pageGap = 0;

    public SlideViewCustom(Context context) {
        super(context);
    }

    public SlideViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shrinks the page height down to 80% the farther it is from the center.
     */
    private void transformPage(View page, float position) {
        // Width of one page, which is the pager's width minus its side padding.
        final int itemWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        final int paddingLeft = viewPager.getPaddingLeft();
        // Gives the page's left edge relative to the current scroll, in page widths: 0 is centred
        // and -1 or 1 is an adjacent page.
        final float itemOffset = (page.getLeft() - (viewPager.getScrollX() + paddingLeft)) / (float) itemWidth;
        float distance = Math.abs(itemOffset);
        float scale;
        // In both branches scale is 1 - 0.2 × distance. For offset 0.25 that is 0.95, and for
        // offset 2 it is 0.6, raised to the 0.8 floor. Inside ±0.5 the value stays between 0.9 and
        // 1.
        if (itemOffset <= -0.5 || itemOffset >= 0.5) {
            scale = (float) Math.max(0.80f, 1.0 - (1.0 - 0.80f) * distance);
        } else {
            scale = (float) Math.min(1.0, 1.0 - (1.0 - 0.80f) * distance);
        }
        page.setScaleY(scale);
    }

    private void initViews(FragmentManager fm, int layoutId, List<? extends Fragment> items, boolean tabWidthFixed) {
        try {
            this.fragmentManager = fm;
            // This is set before inflating and cleared again if the setup below throws.
            this.initialized = true;
            this.tabWidthFixed = tabWidthFixed;
            // A second call after a successful setup updates only the first three fields and keeps
            // the existing adapter and items.
            if (rootView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                tabAdapter = new SlidePagerAdapter(fm, items);
                tabLayout = rootView.findViewById(R.id.tl_slide);
                viewPager = rootView.findViewById(R.id.vp_slide);
                // tabAdapter is already set here, so the tab count used for the fixed width is the
                // item count.
                applyTabSizes();
                viewPager.setAdapter(tabAdapter);
                // This creates one tab per page, so it must run before styleTabs, which styles the
                // tab views it finds.
                tabLayout.setupWithViewPager(viewPager);
                styleTabs();
                // The inflated view is attached only after every step succeeds. On failure the
                // catch drops it without it ever being added.
                addView(rootView);
            }
        } catch (Exception e) {
            // setup errors leave the view uninitialized so setup can run again
            this.initialized = false;
            rootView = null;
        }

    }

    /**
     * Both values are in dp. Calling this before setup fails, because applyTabSizes needs the tab
     * layout.
     */
    public void setTabSpacing(int margin, int width) {
        pageMargin = margin;
        tabWidth = width;
        applyTabSizes();
    }

    public void setupWithLayout(FragmentManager fm, int layoutId, List<? extends Fragment> items, boolean tabWidthFixed) {
        initViews(fm, layoutId, items, tabWidthFixed);
    }

    public void setup(FragmentManager fragmentManager, List<? extends Fragment> items, boolean tabWidthFixed) {
        initViews(fragmentManager, R.layout.slide_layout, items, tabWidthFixed);
    }

    public void resetItems(List<? extends Fragment> items) {
        try {
            // Builds a fresh adapter with the fragment manager saved during setup.
            tabAdapter = new SlidePagerAdapter(fragmentManager, items);
            viewPager.setAdapter(tabAdapter);
            applyTabSizes();
            styleTabs();
            if (scaleEnabled) {
                // Run after applyTabSizes, so the page gap set here replaces pageMargin while
                // scaling is on.
                setupPager(sidePadding, pageGap);

                // Sets starting scales directly on views that already exist: 1.0 for the current
                // page and 0.8 for each neighbour, matching transformPage at offsets 0 and ±1.
                int center = viewPager.getCurrentItem();
                View currentView = tabAdapter.getItem(center).getView();
                // getView is null for a fragment whose view is not created yet, and that page is
                // skipped.
                if (currentView != null) currentView.setScaleY(Math.max(0.80f, 1f - 0 * 0.2f));

                int nextPage = center + 1;
                if (nextPage < tabAdapter.getCount()) {
                    View nextView = tabAdapter.getItem(nextPage).getView();
                    if (nextView != null) nextView.setScaleY(Math.max(0.80f, 1f - 1 * 0.2f));
                }

                int preItem = center - 1;
                // The lower bound covers page 0, which has no previous page.
                if (preItem >= 0 && preItem < tabAdapter.getCount()) {
                    View preView = tabAdapter.getItem(preItem).getView();
                    if (preView != null) preView.setScaleY(Math.max(0.80f, 1f - 0.2f * 1));
                }
            }
        } catch (Exception e) {
            // errors while replacing items are ignored
        }
    }

    public void applyTabSizes() {
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Example: 5 pages at 24 dp on a screen with density 2 gives 48 px per tab and a 240 px
        // tab strip.
        if (tabWidthFixed) {
            int tabWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabWidth, displayMetrics);
            int noOfTabs = tabAdapter.getCount();
            params.width = noOfTabs * tabWidthPx;
            tabLayout.setLayoutParams(params);
        }
        // The page margin is applied whether or not the tab width is fixed.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin, displayMetrics);
        viewPager.setPageMargin(pageMarginPx);
    }

    public void setupPager(int sidePadding, int pageGap) {
        scaleEnabled = true;
        this.sidePadding = sidePadding;
        this.pageGap = pageGap;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts the dp arguments to pixels despite the variable names.
        int sideInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidePadding, displayMetrics);
        int gapInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageGap, displayMetrics);

        // With clipping off and equal left and right padding, the current page sits centred and
        // the neighbouring pages show in the padded edges.
        viewPager.setClipToPadding(false);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager.setPadding(sideInDp, 0, sideInDp, 0);
        viewPager.setPageMargin(gapInDp);
        // Installs the height-shrinking transformer, with normal drawing order.
        viewPager.setPageTransformer(false, (page, position) -> transformPage(page, position));
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void addItems(List<? extends Fragment> items) {
        try {
            // Appends to the adapter's list, which is the list passed to setup or resetItems, so
            // the caller's list grows too.
            tabAdapter.addItems(items);
            applyTabSizes();
            styleTabs();
            if (scaleEnabled) {
                setupPager(sidePadding, pageGap);
                // Reapplies the same starting scales as resetItems, because the appended pages may
                // include the next neighbour.
                int center = viewPager.getCurrentItem();
                View currentView = tabAdapter.getItem(center).getView();
                if (currentView != null) currentView.setScaleY(Math.max(0.80f, 1f - 0 * 0.2f));

                int nextPage = center + 1;
                if (nextPage < tabAdapter.getCount()) {
                    View nextView = tabAdapter.getItem(nextPage).getView();
                    if (nextView != null) nextView.setScaleY(Math.max(0.80f, 1f - 1 * 0.2f));
                }

                int preItem = center - 1;
                if (preItem >= 0 && preItem < tabAdapter.getCount()) {
                    View preView = tabAdapter.getItem(preItem).getView();
                    if (preView != null) preView.setScaleY(Math.max(0.80f, 1f - 0.2f * 1));
                }
            }
        } catch (Exception e) {
            // errors while adding items are ignored
        }

    }

    public void styleTabs() {
        // Takes child 0 of the TabLayout as the container that holds the tab views.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                // Padding is read before the background is set and put back after it, because
                // setting a background drawable can replace a view's padding with the drawable's
                // own.
                int paddingStart = tabView.getPaddingStart();
                int paddingTop = tabView.getPaddingTop();
                int paddingEnd = tabView.getPaddingEnd();
                int paddingBottom = tabView.getPaddingBottom();
                tabView.setBackgroundResource(tabBackgroundRes);
                ViewCompat.setPaddingRelative(tabView, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }

    /**
     * True after setup unless its inflation or wiring threw.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public SlidePagerAdapter getTabAdapter() {
        return tabAdapter;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Restyles the existing tabs at once, so setup must already have run.
     */
    public void setTabBackgroundRes(int res) {
        tabBackgroundRes = res;
        styleTabs();
    }

    /**
     * A page that shows an image and an HTML-formatted title, both given as resource ids in its
     * arguments.
     */
    public static class IntroItemFragment extends Fragment implements Serializable {
        private View itemView;
        private View.OnClickListener clickListener;
        private int imageRes;
        private int titleRes;

        public static IntroItemFragment newInstance(int imageResorce, int titleRes) {
            IntroItemFragment fragment = new IntroItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ITEM_IMAGEVIEW", imageResorce);
            bundle.putInt("ITEM_TITLE", titleRes);
            fragment.setArguments(bundle);
            return fragment;
        }

        private void bindImage(View itemView) {
            // A resource id of 0 means no image, and loading is skipped.
            if (imageRes != 0) {
                ImageView imageView = itemView.findViewById(R.id.iv_intro);
                ImageUtils.loadImage(getContext(), imageRes, imageView);
            }
            setTitle(titleRes);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            itemView = inflater.inflate(R.layout.item_intro, container, false);
            // Without arguments the page is inflated empty, with no image, title or click
            // listener.
            if (getArguments() != null) {
                titleRes = getArguments().getInt("ITEM_TITLE");
                imageRes = getArguments().getInt("ITEM_IMAGEVIEW");
                bindImage(itemView);
                itemView.setOnClickListener(clickListener);
            }
            return itemView;
        }

        /**
         * Uses itemView, so it works only after onCreateView. Html.fromHtml renders markup written
         * in the string resource.
         */
        public void setTitle(int titleRes) {
            if (titleRes != 0) {
                TextView ducDes = itemView.findViewById(R.id.tv_title);
                ducDes.setText(Html.fromHtml(getString(titleRes)));
            }
        }
    }

    /**
     * A page that shows one image, loaded from the string given in its arguments.
     */
    public static class ImageSlideFragment extends Fragment implements Serializable {
        private View itemView;
        private View.OnClickListener clickListener;
        private String imageUrl;

        public static ImageSlideFragment newInstance(String image) {
            ImageSlideFragment fragment = new ImageSlideFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_IMAGEVIEW", image);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            itemView = inflater.inflate(R.layout.item_slide, container, false);
            if (getArguments() != null) {
                imageUrl = getArguments().getString("ITEM_IMAGEVIEW");
                bindImage(itemView);
                itemView.setOnClickListener(clickListener);
            }
            return itemView;
        }

        private void bindImage(View itemView) {
            ImageView newFeedView = itemView.findViewById(R.id.iv_item_slide);
            // Centre-crop fills the whole view and trims the image's overflow.
            newFeedView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null string leaves the image view empty.
            if (imageUrl != null) {
                ImageUtils.loadImage(getContext(), imageUrl, newFeedView);
            }
        }

        /**
         * The listener is applied only in onCreateView, so it must be set before the page's view
         * is created.
         */
        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }
}
