/*
 * Shows the favourite-poems screen: a top bar with a back arrow and title, above an empty view.
 * After the view lookups, initData shows a loading spinner, waits one second and then shows a
 * fixed "no poem favourites" message. No query is made and no adapter is set on the recycler, so
 * the list area stays empty.
 */
package com.zentafen.yssc.ui.fragment.collect.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PoetryCollectFragment extends BaseFragment {
    public QMUIEmptyView emptyView;
    private RecyclerView recycler;

    public PoetryCollectFragment() {
        // Required empty public constructor
    }

    public static PoetryCollectFragment newInstance() {
        Bundle args = new Bundle();
        PoetryCollectFragment fragment = new PoetryCollectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout)findViewById(R.id.topbar);
        mTopBar
                .addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back press is delegated to the host activity, so this screen closes the
                        // same way as the system back key.
                        _mActivity.onBackPressed();
                    }
                });
        mTopBar.setTitle(R.string.fragment_collect_poetry);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initData() {
        // Loading state first; emptyView must already have been found in initView or this
        // dereference fails.
        emptyView.show(true);
        // The delayed Runnable runs on the Looper of the thread that built the Handler, one second
        // after initData returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyView.show("暂无诗词收藏", "");
            }
        },1000);
    }

    @Override
    protected void initView(View view) {
        // These ids must exist in fragment_poetry_collect, or the casts receive null and the first
        // later use throws.
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
        recycler = (RecyclerView) findViewById(R.id.recycler);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_poetry_collect;
    }
}
