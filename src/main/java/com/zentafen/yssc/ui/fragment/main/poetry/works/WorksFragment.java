/*
 * Lists works under three filter tabs, with pull-to-refresh and paging. At start the last
 * refreshed list is shown from the disk cache, and a refresh runs if the device is online or the
 * cache is empty. Refresh and load-more go to WorksModel.refreshData and loadMoreData, and results
 * come back through the BaseListener callbacks. Filter picks are written into worksModel's
 * dynasties, authors and worksAssorts arrays, and a refresh runs when they change. The code
 * expects its parent to be a PoetryFragment and that fragment's parent to be a MainFragment.
 */
package com.zentafen.yssc.ui.fragment.main.poetry.works;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ccj.poptabview.PopTabView;
import com.ccj.poptabview.bean.FilterGroup;
import com.ccj.poptabview.listener.OnPopTabSetListener;
import com.ccj.poptabview.loader.PopEntityLoaderImp;
import com.ccj.poptabview.loader.ResultLoaderImp;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.WorksAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.model.WorksModel;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.ui.fragment.main.poetry.PoetryFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.FilterGroupUtil;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.NetworkUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class WorksFragment extends BaseFragment implements OnRefreshLoadMoreListener,
        OnPopTabSetListener, BaseListener<Works> {

    /**
     * Disk cache key: each successful refresh writes to it, and initData reads it.
     */
    private final static String CACHE_WORKS = "works";

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private QMUIEmptyView empty_view;
    private WorksAdapter worksAdapter;
    private WorksModel worksModel;

    private LinearLayoutManager layoutManager;

    private PopTabView popTabView;

    public static WorksFragment newInstance() {
        Bundle args = new Bundle();
        WorksFragment fragment = new WorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        // The parent is cast to PoetryFragment, so hosting this elsewhere throws. The parent's
        // center tab view is placed in this top bar, and search is handed to the parent.
        PoetryFragment parentFragment = (PoetryFragment) getParentFragment();
        mTopBar.setCenterView(parentFragment.getCenterTabView());

        QMUIAlphaImageButton button = mTopBar.addRightImageButton(R.drawable.ic_search_24, R.id.topbar_right);
        button.setColorFilter(ContextCompat.getColor(mActivity,R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.openSearchFragment();
            }
        });
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initListener() {
        worksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Works item = (Works) adapter.getData().get(position);
                // Row taps open RecordFragment through the grandparent MainFragment's
                // startBrotherFragment rather than from this fragment.
                MainFragment mainFragment = (MainFragment) getParentFragment()
                        .getParentFragment();
                mainFragment.startBrotherFragment(RecordFragment.newInstance(item.getId()));
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        recyclerView.setAdapter(worksAdapter);
        layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DashLineItemDivider());

        // worksModel must exist before the filter tabs and refreshes below, since onPopTabSet and
        // onRefresh write to or call it.
        worksModel = WorksModel.newInstance();

        initPopTab();

        // Cached rows appear at once and are refreshed after a 400 ms delay only when online. With
        // no cache the refresh runs even offline, and its failure ends in onLoadError.
        List<Works> works = (List<Works>) CacheDiskStaticUtils.getSerializable(CACHE_WORKS);
        if (works != null && works.size() > 0) {
            worksAdapter.setNewData(works);
            if (NetworkUtils.isConnected())
                refreshLayout.autoRefresh(400);
        } else
            refreshLayout.autoRefresh(400);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        worksAdapter = new WorksAdapter(R.layout.item_works_layout);
        empty_view = (QMUIEmptyView) findViewById(R.id.empty_view);
        popTabView = (PopTabView) findViewById(R.id.popTabView);
    }


    /**
     * onPopTabSet maps tabNum 0, 1 and 2 to the fields for these three groups in this order, so
     * changing the order here means changing that mapping too.
     */
    private void initPopTab() {
        FilterGroup mDynastyFilter = FilterGroupUtil.getDynastyFilterGroup();
        FilterGroup mAuthorFilterGroup = FilterGroupUtil.getAuthorFilterGroup();
        FilterGroup mClassifyFilterGroup = FilterGroupUtil.getClassifyFilterGroup();

        popTabView
                //点击筛选Tab后的事件
                .setOnPopTabSetListener(this)
                .setPopEntityLoader(new PopEntityLoaderImp())
                .setResultLoader(new ResultLoaderImp())
                //设置展示的筛选项
                .addFilterItem(mDynastyFilter.getTab_group_name(), mDynastyFilter.getFilter_tab(),
                        mDynastyFilter.getTab_group_type(), mDynastyFilter.getSingle_or_mutiply())
                .addFilterItem(mAuthorFilterGroup.getTab_group_name(), mAuthorFilterGroup.getFilter_tab(),
                        mAuthorFilterGroup.getTab_group_type(), mAuthorFilterGroup.getSingle_or_mutiply())
                .addFilterItem(mClassifyFilterGroup.getTab_group_name(), mClassifyFilterGroup.getFilter_tab(),
                        mClassifyFilterGroup.getTab_group_type(), mClassifyFilterGroup.getSingle_or_mutiply())
        ;


    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_works;
    }

    @Override
    public void onLoadStart() {
    }

    /**
     * Here hasNextData == false closes paging at once, and true leaves load-more open.
     */
    @Override
    public void onRefreshSuccess(List<Works> list, boolean hasNextData) {
        worksAdapter.setNewData(list);
        refreshLayout.finishRefresh(true);

        // Only refresh results are cached, not load-more pages, so the next start shows just what
        // the last refresh returned; the list must be Serializable for the cast to hold.
        CacheDiskStaticUtils.put(CACHE_WORKS, (Serializable) list);

        if (!hasNextData)
            refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadMoreSuccess(List<Works> list, boolean hasNextData) {
        // Inserting at the current size appends the new page after the rows already shown.
        worksAdapter.addData(worksAdapter.getData().size(), list);

        refreshLayout.finishLoadMore(0, true, !hasNextData);
    }

    @Override
    public void onLoadError(String msg) {
        // Both are closed as failed because the callback does not say which request failed.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);

        ToastUtil.showToast(msg);
    }

    @Override
    public void onLoadFinish() {
        // The empty view is shown only when no rows remain, and hidden once rows come back.
        if (worksAdapter.getData().size() <= 0)
            empty_view.show(false, "无数据", null, "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.autoRefresh();
                }
            });
        else
            empty_view.hide();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // No filters are passed here; the model's filter fields hold what onPopTabSet set.
        worksModel.loadMoreData(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Starts again from the first page using the filter arrays now in worksModel.
        worksModel.refreshData(this);
    }

    @Override
    public void onPopTabSet(int tabNum, String code, Object data, String groupId) {
        if (tabNum == 0) {
            if (data != null) {
                // An empty string splits to a one-element array [""], not null, so it counts as a
                // change from null.
                String[] result = ((String) data).split(",");
                if (!Arrays.equals(result, worksModel.dynasties)) {
                    worksModel.dynasties = result;
                    refreshLayout.autoRefresh();
                }
            } else if (worksModel.dynasties != null) {
                worksModel.dynasties = null;
                refreshLayout.autoRefresh();
            }
        } else if (tabNum == 1) {
            if (data != null) {
                String[] result = ((String) data).split(",");
                if (!Arrays.equals(result, worksModel.authors)) {
                    worksModel.authors = result;
                    refreshLayout.autoRefresh();
                }
            } else if (worksModel.authors != null) {
                worksModel.authors = null;
                refreshLayout.autoRefresh();
            }
        } else if (tabNum == 2) {
            if (data != null) {
                String[] result = ((String) data).split(",");
                if (!Arrays.equals(result, worksModel.worksAssorts)) {
                    worksModel.worksAssorts = result;
                    refreshLayout.autoRefresh();
                }
            } else if (worksModel.worksAssorts != null) {
                worksModel.worksAssorts = null;
                refreshLayout.autoRefresh();
            }
        }
    }


}
