/*
 * Shows one tab page listing background music for a category read from its arguments. It loads
 * data through BgmModel with itself as the BgmListener: queryNew for the first load and
 * pull-to-refresh, queryMore for load-more. The callbacks then fill the adapter, close the refresh
 * layout and switch the empty view. Taps on a row's select or play button become EventBus posts: a
 * MusicSelectEvent carrying the item, or a MusicPlayerEvent carrying this adapter and the
 * position.
 */
package com.zentafen.yssc.ui.fragment.player.bottom;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.MusicPlayerEvent;
import com.zentafen.yssc.event.MusicSelectEvent;
import com.zentafen.yssc.listener.BgmListener;
import com.zentafen.yssc.model.BgmModel;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BottomItemFragment extends BaseFragment implements BgmListener, OnRefreshLoadMoreListener {
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_bgm_item;
    }

    @Override
    protected void initTopBar() {
    }

    @Override
    public void onQuerySuccess(List<BackMusic> list, boolean isLoadMore) {
        if (isLoadMore) {
            // A load-more page is inserted at an index equal to the current size, after the last
            // row: 20 rows plus a page of 10 gives rows 20 to 29.
            if (list.size() > 0) {//数据列表有数据:加载更多,往后追加数据
                bgmItemAdapter.addData(bgmItemAdapter.getData().size(), list);//追加数据
                refreshLayout.finishLoadMore();
            } else {//数据列表无数据:提示完成加载,显示没更多数据了
                // An empty page puts the layout in its no-more-data state instead of appending
                // nothing.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // A refresh or first load replaces the whole list.
            bgmItemAdapter.setNewData(list);
            refreshLayout.finishRefresh();//至此,刷新成功
        }
    }

    @Override
    public void onQueryError(BmobException e) {
        e.printStackTrace();
        emptyView.show("\u672a\u77e5\u9519\u8bef", e.getErrorCode() + ":" + e.getMessage());
        // Both are finished with failure because the error callback does not say which kind of
        // query failed.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    @Override
    public void onQueryFinish() {
        // This check counts the adapter's rows after either success path, so the empty view
        // matches the final list.
        if (bgmItemAdapter.getData().size() > 0) {
            emptyView.hide();
        } else {
            emptyView.show("\u6682\u65e0\u914d\u4e50", "");
        }
    }

    @Override
    public void onQueryStart() {
    }

    private static final String ARG_PARAM = "cate";
    private String cate;
    private BgmModel bgmModel;
    private BottomItemAdapter bgmItemAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rlBgm;
    private QMUIEmptyView emptyView;

    public static BottomItemFragment newInstance(String cate) {
        BottomItemFragment fragment = new BottomItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, cate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, cate stays null.
        if (getArguments() != null) {
            cate = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        bgmModel = BgmModel.newInstance();
        bgmItemAdapter = new BottomItemAdapter(R.layout.bottom_music_item_layout, mActivity,this);
        // Binding gives the adapter its RecyclerView, which getViewByPosition needs when play
        // handling looks up this row's views.
        bgmItemAdapter.bindToRecyclerView(rlBgm);//加载视图
        rlBgm.setAdapter(bgmItemAdapter);// 设置适配器
        //设置布局管理器
        rlBgm.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rlBgm.addItemDecoration(new DashLineItemDivider());//设置虚线分割线

        loadData();//加载数据

        bgmItemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any other view id falls through the switch with no action.
                switch (view.getId()) {
                    case R.id.qrb_select:
                        selectMusic(position);
                        break;
                    case R.id.qrb_player:
                        playMusic(position);
                        break;
                }
            }
        });
    }

    /**
     * 选中背景音乐
     * @param position
     */
    private void selectMusic(int position) {
        // The event carries the BackMusic object itself, so subscribers need no access to the
        // adapter.
        MusicSelectEvent musicSelectEvent = new MusicSelectEvent(bgmItemAdapter.getData().get(position));
        EventBus.getDefault().post(musicSelectEvent);

    }

    /**
     * 播放背景音乐
     * @param position
     */
    private void playMusic(int position) {
        // Sending the adapter along with the position lets the subscriber look up both the item
        // and the row's views, and tell rows in different tab pages apart.
        MusicPlayerEvent musicPlayerEvent = new MusicPlayerEvent(bgmItemAdapter, position);
        EventBus.getDefault().post(musicPlayerEvent);
    }


    /**
     * Bgm数据加载
     */
    private void loadData() {
        // show(true) puts the empty view in its loading state until onQueryFinish hides it or
        // shows the no-data text.
        emptyView.show(true);
        bgmModel.queryNew(this);
    }

    @Override
    protected void initView(View view) {
        // These views are used by initData, initListener and the query callbacks, so they must be
        // found before any of those run.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);//刷新视图
        rlBgm = (RecyclerView) findViewById(R.id.rlBgm);//歌曲列表
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);//空列表视图
    }

    /**
     * Both handlers only start a query; the layout's loading indicator is closed later by the
     * query callbacks.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //加载更多
        bgmModel.queryMore(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //刷新
        bgmModel.queryNew(this);
    }
}
