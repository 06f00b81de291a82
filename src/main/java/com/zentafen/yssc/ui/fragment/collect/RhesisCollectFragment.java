/*
 * Shows the favourite-sentences screen with a top bar and an empty view, and no list content. The
 * base fragment's hooks fill in the layout id, view lookups, top bar and startup data. The empty
 * view shows a loading spinner for one second and then a fixed no-favourites message. The recycler
 * is looked up, but no adapter is ever attached to it here.
 */
package com.zentafen.yssc.ui.fragment.collect;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class RhesisCollectFragment extends BaseFragment {
    public QMUIEmptyView emptyView;
    private RecyclerView recycler;

    public RhesisCollectFragment() {
        // Required empty public constructor
    }

    public static RhesisCollectFragment newInstance() {
        Bundle args = new Bundle();
        RhesisCollectFragment fragment = new RhesisCollectFragment();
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
                        // The back arrow hands off to the host activity's back handling instead of
                        // removing this fragment directly.
                        _mActivity.onBackPressed();
                    }
                });
        mTopBar.setTitle(R.string.fragment_collect_sentence);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initData() {
        // Opens in the loading state. This relies on initView having already assigned emptyView,
        // or this call throws NullPointerException.
        emptyView.show(true);
        // The no-argument Handler is bound to the calling thread's Looper, so the swap to the
        // message runs on that thread about 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyView.show("暂无名句收藏", "");
            }
        },1000);
    }

    @Override
    protected void initView(View view) {
        // Both lookups go through the base fragment's findViewById against the layout from
        // getContentViewId.
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
        recycler = (RecyclerView) findViewById(R.id.recycler);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_rhesis_collect;
    }
}
