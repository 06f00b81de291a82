/*
 * Shows a collapsing header with an image above a tab strip and a view pager. Both are filled from
 * a list of works categories cached on disk under the key "assort_config". Each cached WorksAssort
 * becomes one tab, labelled with its assort value, and one RecommendItemFragment page, and the tab
 * segment is then linked to the pager. A pull-to-refresh layout drives a parallax effect: while
 * the header is pulled, the image shifts by half the pull offset and the top bar fades out.
 * Refresh and load-more end after fixed delays without loading anything.
 */
package com.zentafen.yssc.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.SimpleVPAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;
import com.zentafen.yssc.ui.fragment.main.poetry.recommend.RecommendItemFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.List;

public class TestFragment extends BaseFragment {
    QMUITopBar topBar;
    /**
     * Half of the latest header offset, used as the image's parallax shift.
     */
    private int mOffset;
    /**
     * Subtracted from the image translation in onHeaderMoving.
     */
    private int mScrollY = 0;
    ImageView iv_image;
    ViewPager view_pager;
    private QMUITabSegment tab_segment;
    QMUICollapsingTopBarLayout mCollapsingTopBarLayout;
    SmartRefreshLayout refreshLayout;
    SimpleVPAdapter simpleVPAdapter;


    public static TestFragment newInstance() {
        Bundle args = new Bundle();
        TestFragment fragment = new TestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // Reads the cached category list with an unchecked cast to List of WorksAssort. The order
        // of the cached entries becomes the tab order.
        List<WorksAssort> getList = (List<WorksAssort>) CacheDiskStaticUtils.getSerializable("assort_config");
        List<BaseFragment> list = new ArrayList<>();

        // Adding one tab and one page per entry keeps tab index i aligned with page index i.
        for (WorksAssort worksAssort : getList) {
            tab_segment.addTab(new QMUITabSegment.Tab(worksAssort.getAssortValue()));
            list.add(RecommendItemFragment.newInstance(worksAssort));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        simpleVPAdapter = new SimpleVPAdapter(getChildFragmentManager(), list);
        view_pager.setAdapter(simpleVPAdapter);
        // Passing false keeps the tabs added above instead of taking titles from the adapter.
        tab_segment.setupWithViewPager(view_pager, false, true);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initTopBar() {
        topBar = (QMUITopBar) findViewById(R.id.topbar);
        topBar.setTitle("hahaha");
        MyUtil.setTopBarPadding(mActivity, topBar);
        mCollapsingTopBarLayout.setTitle("123");
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                // For example, a header offset of 200 gives mOffset 100. With mScrollY at 0, the
                // image is then translated down by 100 pixels, half the pull distance.
                mOffset = offset / 2;
                iv_image.setTranslationY(mOffset - mScrollY);
                // Alpha falls as the pull grows. Percent 0.5 gives 255 - 127 = 128, and any
                // percent of 1 or more is clamped, giving 0, a fully transparent bar.
                topBar.setBackgroundAlpha(255 - (int) (Math.min(percent, 1) * 255));
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                super.onRefresh(refreshLayout);

                // Ends the refresh animation after 2000 ms without loading data.
                refreshLayout.finishRefresh(2000);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Ends load-more after 200 ms.
                refreshLayout.finishLoadMore(200);
            }
        });
    }

    @Override
    protected void initView(View view) {
        // All views used by initTopBar and initListener, including the collapsing layout and the
        // refresh layout, are looked up here.
        mCollapsingTopBarLayout = (QMUICollapsingTopBarLayout) findViewById(R.id.collapsing_topbar_layout);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        tab_segment = (QMUITabSegment) findViewById(R.id.tab_segment);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }
}
