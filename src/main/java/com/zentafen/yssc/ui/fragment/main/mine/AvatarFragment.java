/*
 * Displays one image from a URL full screen and closes on a tap. newInstance stores the URL in the
 * arguments bundle, onCreate reads it back, and initData hands it to Glide, which shows img_holder
 * if loading fails. initView must run before initListener and initData, because both use the
 * ImageView it looks up.
 */
package com.zentafen.yssc.ui.fragment.main.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;

/**
 * Shows one image (an avatar or a page background) full screen over a black background. A tap
 * anywhere closes it.
 */
public class AvatarFragment extends BaseFragment {
    private static final String IMAGE_URL = "image_url";
    private String imageUrl;
    private ImageView iv_avatar;

    /**
     * The URL travels in the arguments rather than in a field, so it survives the system
     * re-creating the fragment; onCreate reads it back from the bundle.
     */
    public static AvatarFragment newInstance(String imageUrl) {
        AvatarFragment fragment = new AvatarFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, imageUrl stays null and initData passes null to Glide.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_avatar;
    }

    @Override
    protected void initView(View view) {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
    }

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initListener() {
        // The root is clickable too, so taps never reach the page left visible underneath.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        };
        rootView.setOnClickListener(close);
        iv_avatar.setOnClickListener(close);
    }

    @Override
    protected void initData() {
        Glide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions().error(R.drawable.img_holder))
                .into(iv_avatar);
    }
}
