/*
 * Shows sentence cards one page at a time in a horizontal RecyclerView backed by DiscoveryAdapter,
 * under a fully transparent top bar. The adapter seeds its own first items, and each load-more
 * request adds two placeholders that fetch their text when bound. The top bar's left button opens
 * SentenceCollectFragment through the parent MainFragment.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.ui.fragment.collect.sentence.SentenceCollectFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/*
 * 发现界面
 */
public class DiscoveryFragment extends BaseFragment {


    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    private DiscoveryAdapter discoveryAdapter;
    private LinearLayoutManager layoutManager;
    private SnapHelper mSnapHelper;
    private RecyclerView mRlData;
    private RelativeLayout rl_root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_discovery);
        MyUtil.setTopBarPadding(mActivity, mTopBar);
        //设置topBar的透明度（0：全透明，255全不透明）
        mTopBar.setBackgroundAlpha(0);

        QMUIAlphaImageButton button = mTopBar.addLeftImageButton(
                R.drawable.ic_favorite_border_24, R.id.topbar_left);
        button.setColorFilter(ContextCompat.getColor(mActivity, R.color.white));
        // The cast requires the parent fragment to be a MainFragment; with any other parent the
        // tap throws ClassCastException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) (getParentFragment())).startBrotherFragment(SentenceCollectFragment.newInstance());
            }
        });
    }

    @Override
    protected void initListener() {
        // Depends on initView having already found mRlData. With reverseLayout false, the first
        // item, the stored sentence, sits at the left.
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        discoveryAdapter = new DiscoveryAdapter(R.layout.sentence_item, mActivity, this);
        mRlData.setAdapter(discoveryAdapter);
        mRlData.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each swipe settle on a single card instead of stopping between
        // two.
        mSnapHelper = new PagerSnapHelper();
        //RecyclerView和SnapHelper建立关联
        mSnapHelper.attachToRecyclerView(mRlData);
        discoveryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The new placeholders need no network call yet, so loading is marked complete at
                // once; each one fetches its content when bound.
                discoveryAdapter.addSentence(2);
                discoveryAdapter.loadMoreComplete();
            }
        },mRlData);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View mRoot) {
        mRlData = (RecyclerView) findViewById(R.id.rl_data);
        rl_root = findViewById(R.id.rl_root);
    }


}
