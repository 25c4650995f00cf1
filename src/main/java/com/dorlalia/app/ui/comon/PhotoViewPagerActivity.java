/*
 * Shows a swipeable, full-screen set of images. The intent supplies the URL list under
 * "MODEL_ARRAY_LIST" and the starting position under "INDEX"; setupViews makes one
 * PhotoPageFragment per URL, hands them to a SlidePagerAdapter on the ViewPager and opens the page
 * at that position. Each fragment carries its URL in its arguments bundle and loads the image into
 * its ImageView when its view is created.
 */
package com.dorlalia.app.ui.comon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.slide.SlidePagerAdapter;
import com.dorlalia.app.util2.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends BaseActivity {


    private void onCloseClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_view_pager;
    }

    @Override
    protected void setupViews() {
        getWindow().setStatusBarColor(Color.BLACK);
        List<PhotoPageFragment> pages = new ArrayList<>();
        List<String> urls = null;
        int index = 0;
        if (getIntent() != null) {
            urls = getIntent().getStringArrayListExtra("MODEL_ARRAY_LIST");
            index = getIntent().getIntExtra("INDEX", 0);
        }

        // With no URL list the pager gets an adapter with no pages.
        if (urls != null) {
            for (String url : urls) {
                PhotoPageFragment photoPageFragment = PhotoPageFragment.newInstance(url);
                pages.add(photoPageFragment);
            }
        }
        SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(), pages);
        ViewPager viewPager = findViewById(R.id.vp_slide);
        viewPager.setAdapter(adapter);
        // A position past the end is ignored and the pager stays on its first page; e.g. three
        // URLs with INDEX 5 leave it at page 0.
        if (index < adapter.getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onToolbarReady() {

        super.onToolbarReady();
        toolbarLayout.setRightActionNotTheme(getResources().getDrawable(R.drawable.ic_close_toolbar_white));
        toolbarLayout.setRightActionClickListener(this::onCloseClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades the screen in over the previous one instead of using the default window
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static class PhotoPageFragment extends Fragment implements Serializable {
        private String imageUrl;
        private View rootView;

        /**
         * Keeping the URL in the arguments bundle rather than only in a field lets the system
         * restore it when it recreates the fragment.
         */
        public static PhotoPageFragment newInstance(String imageUrl) {

            PhotoPageFragment showPage = new PhotoPageFragment();
            Bundle args = new Bundle();
            args.putString("ITEM_IMAGEVIEW", imageUrl);
            showPage.setArguments(args);
            return showPage;
        }

        private void loadImage(View rootView) {
            ImageView slideImage = rootView.findViewById(R.id.iv_item_slide);
            // CENTER_INSIDE scales large images down to fit the page without cropping and does not
            // enlarge small ones.
            slideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (imageUrl != null) {
                ImageUtils.loadImage(getContext(), imageUrl, slideImage);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.item_photoview, container, false);
            // Without arguments the image stays empty; the URL is read again each time the view is
            // rebuilt.
            if (getArguments() != null) {
                imageUrl = getArguments().getString("ITEM_IMAGEVIEW");
                loadImage(rootView);
            }
            return rootView;
        }
    }
}
