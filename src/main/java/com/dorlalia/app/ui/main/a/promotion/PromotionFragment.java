/*
 * Shows one promotion banner. The factory stores a MediaItem and its index in the fragment
 * arguments, onCreate reads them back, and initViews loads the item's thumbnail and makes the
 * whole page forward taps to an OnArticleClickListener. The listener is set on the instance with
 * setListener, not through the arguments.
 */
package com.dorlalia.app.ui.main.a.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.util2.ImageUtils;

public class PromotionFragment extends BaseFragment {
    /**
     * Argument keys; newInstance writes and readArguments reads under these same keys.
     */
    public static String ARG_MODEL = "EXTRA_MODEL";
    public static String ARG_POSITION = "EXTRA_POSITION";

    private MediaItem model;
    private int position;

    private OnArticleClickListener listener;

    public static PromotionFragment newInstance(MediaItem model, int position) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Leaves model null when there are no arguments, which makes initViews skip the image
            // and click setup.
            model = getArguments().getParcelable(ARG_MODEL);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    private void onPromotionClick(View v){
        if(this.listener!=null){
            // Passes the stored model, not the clicked view.
            this.listener.onClickItem(model);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    public void setListener(OnArticleClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // With no model the page stays blank and does not respond to taps.
        if(model!=null){
            ImageView imageView = rootView.findViewById(R.id.iv_thumbnail);
            ImageUtils.loadImage(activity,model.thumbnail,imageView);
            rootView.setOnClickListener(this::onPromotionClick);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_fragment_promotion;
    }
}
