/*
 * Lists the works of one category as a single tab page. The category comes from the arguments;
 * initData points WorksModel's filter at its objectId and shows any list cached under
 * "work_assort_" plus that id. WorksModel reports back through the BaseListener callbacks: a
 * refresh replaces and caches the list, load-more appends to it, and onLoadFinish switches between
 * the list and an empty view. A refresh starts on first visibility, from the empty view's button,
 * or on a RecommendItemRefreshEvent, which reaches this page only between onStart and onStop.
 */
package com.zentafen.yssc.ui.fragment.main.poetry.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.WorksAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.event.RecommendItemRefreshEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.WorksModel;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.NetworkUtils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("all")
public class RecommendItemFragment extends BaseFragment implements OnLoadMoreListener, BaseListener<Works> {

    private static final String ASSORT = "assort";


    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycler_view;
    private WorksAdapter worksAdapter;
    private WorksModel worksModel;
    private QMUIEmptyView empty_view;

    /**
     * Cleared only once onSupportVisible actually starts a refresh; while it stays true, each
     * later visibility checks again.
     */
    private boolean isFirstVisible = true;

    /**
     * Null when built with the no-argument factory; then no category filter or cache is used and
     * admin removal is off.
     */
    private WorksAssort worksAssort;



    /**
     * With no arguments, worksAssort stays null and this page never sets WorksModel's category
     * filter.
     */
    public static RecommendItemFragment newInstance() {
        return new RecommendItemFragment();
    }

    public static RecommendItemFragment newInstance(WorksAssort assort) {
        Bundle args = new Bundle();
        RecommendItemFragment fragment = new RecommendItemFragment();
        args.putSerializable(ASSORT,assort);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_recommend_item;
    }

    @Override
    protected void initView(View v) {
        recycler_view = findViewById(R.id.recycler_view);
        refreshLayout  = findViewById(R.id.refreshLayout);
        empty_view = findViewById(R.id.empty_view);
    }

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initData() {
        worksModel = WorksModel.newInstance();
        worksAdapter = new WorksAdapter(R.layout.item_works_layout);
        recycler_view.setAdapter(worksAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recycler_view.addItemDecoration(new DashLineItemDivider());
        List<Works> cacheList = null;
        if(getArguments()!=null){
            worksAssort = (WorksAssort)getArguments().getSerializable(ASSORT);
            if(worksAssort!=null){
                // The model is filtered on a single category id, the one this page was built for.
                worksModel.worksAssorts = new String[]{worksAssort.getObjectId()};
                // Each category has its own cache entry, written by onRefreshSuccess with the same
                // key.
                cacheList = (List<Works>)CacheDiskStaticUtils.getSerializable("work_assort_" + worksAssort.getObjectId());
            }
        }
        if(cacheList!=null && cacheList.size()>0){
            worksAdapter.setNewData(cacheList);
        }
        worksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Works works = worksAdapter.getItem(i);

                // Pages live in RecommendFragment's child manager, so three levels up is
                // RecommendFragment, PoetryFragment, then MainFragment; any other nesting makes
                // this cast throw.
                MainFragment mainFragment = (MainFragment)getParentFragment().getParentFragment().getParentFragment();
                mainFragment.startBrotherFragment(RecordFragment.newInstance(works.getId()));
            }
        });
        worksAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {

                // Only acts when the admin setting is on, the user is an admin and the page has a
                // category to remove the work from. The long click is consumed in every case.
                boolean openAdmin = (boolean) PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false);
                if (openAdmin && UserModel.getInstance().isAdmin() && worksAssort != null) {
                    final Works curWorks = worksAdapter.getItem(i);
                    final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle(curWorks.getTitle())
                            .setMessage("是否删除此分类下的这首诗词？")
                            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE,new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    // The work is not deleted: its order field is cleared and this
                                    // category's id is taken out of its worksAssortId array, so it
                                    // leaves only this list.
                                    curWorks.remove("order");
                                    curWorks.removeAll("worksAssortId", Arrays.asList(worksAssort.getObjectId()));
                                    curWorks.update(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if(e == null){
                                                // Only the row on screen is removed; the cached list
                                                // keeps the work until the next successful refresh
                                                // rewrites it.
                                                worksAdapter.remove(i);
                                                ToastUtil.showToast("删除成功");
                                            }else{
                                                ToastUtil.showToast("删除失败");
                                            }
                                        }
                                    });
                                }
                            });
                    builder.create().show();
                }

                return true;
            }
        });

    }

    @Override
    protected void initListener() {
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        worksModel.loadMoreData(this);
    }

    @Override
    public void onLoadStart() {
        // Shows the loading state of the empty view while a request is running.
        empty_view.show(true);
    }

    @Override
    public void onRefreshSuccess(List<Works> data,boolean hasNextData) {
        worksAdapter.setNewData(data);
        // Caching needs a category, since the cache key is built from its objectId.
        if(getArguments()!=null && worksAssort != null){
            CacheDiskStaticUtils.put("work_assort_" + worksAssort.getObjectId(),(Serializable)data);
        }
        refreshLayout.finishRefresh(true);
        // Without a next page, the footer switches to no-more-data and further load-more pulls
        // stop.
        if(!hasNextData){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<Works> data,boolean hasNextData) {
        // New items are inserted at the current size, so they go after the rows already shown.
        worksAdapter.addData(worksAdapter.getData().size(),data);
        // Finishes at once with success; the third argument marks no more data when there is no
        // next page.
        refreshLayout.finishLoadMore(0,true,!hasNextData);
    }

    @Override
    public void onLoadError(String msg) {
        // Both indicators are closed because the same error callback serves refresh and load-more.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
        ToastUtil.showToast(msg);
    }

    @Override
    public void onLoadFinish() {
        // An empty list after any load swaps in a no-data message whose button repeats the
        // refresh.
        if(worksAdapter.getData().size()<=0){
            empty_view.show(false, "无数据", null, "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    worksModel.refreshData(RecommendItemFragment.this);
                }
            });
        }else{
            empty_view.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecommendItemRefreshEvent event) {
        // The event can arrive before initData has created the model, in which case it is ignored.
        if(worksModel !=null){
            worksModel.refreshData(RecommendItemFragment.this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep the two calls paired, so only
        // started pages reload on a tab rebuild.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(isFirstVisible){
            // Example: with cached rows and no network the page keeps the cache and the flag stays
            // true; with an empty list, or once connected, a refresh starts and the flag is
            // cleared.
            if(worksAdapter.getData().size()<=0 || NetworkUtils.isConnected()){
                worksModel.refreshData(this);
                isFirstVisible = false;
            }

        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

    }
}
