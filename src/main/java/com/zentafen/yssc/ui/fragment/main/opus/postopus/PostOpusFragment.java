/*
 * Shows the works the logged-in user has posted in a pull-to-refresh list, served from a disk
 * cache first and then refreshed through OpusPostModel, whose results come back through the
 * OpusPostListener callbacks. The refresh and load-more gestures call postModel. The callbacks
 * then fill or extend the adapter, cache a fresh first page and switch the empty view on or off.
 * Row actions can edit, play, share or soft-delete a post. A PostOpusUpdataEvent received between
 * onStart and onStop reloads the list.
 */
package com.zentafen.yssc.ui.fragment.main.opus.postopus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.OpusPostAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.PostOpusUpdataEvent;
import com.zentafen.yssc.listener.OpusPostListener;
import com.zentafen.yssc.model.OpusPostModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.circle.NewOpusFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ShareUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.NetworkUtils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostOpusFragment extends BaseFragment implements OpusPostListener, OnRefreshLoadMoreListener {
    /**
     * Disk cache key: onQuerySuccess writes each refreshed first page here, and initData reads it
     * back to show something before the network answers.
     */
    private static final String CACHE_POST_OPUS = "post_opus";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rl_post_works;
    private QMUIEmptyView emptyView;
    private OpusPostAdapter postAdapter;
    private OpusPostModel postModel;

    public static PostOpusFragment newInstance() {
        PostOpusFragment fragment = new PostOpusFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_my_opus);
        MyUtil.setTopBarPadding(mActivity, mTopBar);
    }

    @Override
    protected void initListener() {
        // The adapter is created here, so initData, which calls setNewData on it, depends on this
        // having run first.
        postAdapter = new OpusPostAdapter(R.layout.item_opus_post_layout);
        rl_post_works.setAdapter(postAdapter);
        rl_post_works.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        //设置分割线
        rl_post_works.addItemDecoration(new DashLineItemDivider());
        //刷新与加载更多
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Only the view with id iv_action inside a row reacts. It opens the action sheet for that
        // row's position.
        postAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_action) {
                    showBottomList(position);
                }
            }
        });
        // Tapping a row opens PlayerActivity with the OpusPost under the extra "work". The cast
        // requires OpusPost to be Serializable.
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity,PlayerActivity.class);
                intent.putExtra("work",(Serializable)postAdapter.getData().get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * The sheet title joins the work title, the poster's name and the duration formatted by
     * MyUtil.getHMS. The item is read once, when the sheet opens.
     */
    private void showBottomList(int position) {
        //获取发布时的详细信息
        OpusPost item = postAdapter.getData().get(position);
        String title = item.getWorks().getTitle() + "   " + item.getUser().getName() + "  " + MyUtil.getHMS(item.getDuration());
        new QMUIBottomSheet.BottomListSheetBuilder(mActivity)
                .setTitle(title)
                .addItem(R.drawable.ic_bottom_post, "发布", "0")
                .addItem(R.drawable.ic_bottom_play, "播放", "1")
                .addItem(R.drawable.ic_bottom_share, "分享（微信、QQ）", "2")
                .addItem(R.drawable.ic_bottom_delete, "删除", "3")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int which, String tag) {
                        dialog.dismiss();
                        // which is the zero-based index of the item in the order added: 0 edits
                        // the post in NewOpusFragment, 1 plays, 2 shares, 3 asks to delete. The
                        // string tags are not consulted.
                        switch (which) {
                            case 0:
                                //发布，也就是修改,将参数传递给newOpus
                                ((MainFragment) getParentFragment()).startBrotherFragment(NewOpusFragment.newInstance(item));
                                break;
                            case 1:
                                //播放
                                Intent intent = new Intent(mActivity, PlayerActivity.class);
                                intent.putExtra("work", (Serializable) postAdapter.getData().get(position));
                                startActivity(intent);
                                break;
                            case 2:
                                ShareUtil.goShare(mActivity, item);
                                break;
                            case 3:
                                deleteOpusPost(position);
                                break;
                        }
                    }
                })
                .build()
                .show();
    }

    //删除发布，采用假删除，只将delete标记设为true
    private void deleteOpusPost(int position) {
        //需要根据postItem取出objectId
        OpusPost item = postAdapter.getData().get(position);
        // The item is captured by reference when the dialog is built, so the later removal does
        // not depend on the row still being at the same position.
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setMessage("是否要删除该首作品，此操作无法恢复？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        TipDialogUtil.showLoadingTip(mActivity, "正在删除", true);
                        // The update goes through a new OpusPost that carries only the delete
                        // flag, keyed by the original item's objectId; item itself is not
                        // modified. The server row stays and is only flagged.
                        OpusPost delete = new OpusPost();
                        delete.setDelete(true);
                        delete.update(item.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                TipDialogUtil.cancelTip();
                                if (e == null) {
                                    //删除列表中指定的OpusPost，位置以删除完成时为准
                                    int index = postAdapter.getData().indexOf(item);
                                    if (index >= 0) postAdapter.remove(index);
                                    TipDialogUtil.showTextTipAndAutoCancel(mActivity, "删除成功", 1000);
                                } else {
                                    TipDialogUtil.showTextTipAndAutoCancel(mActivity, "删除失败", 1000);
                                }
                            }
                        });
                    }
                })
                .create().show();
    }

    @Override
    protected void initData() {
        //获取OpusPost数据，已登录时优先显示缓存
        if (UserModel.getInstance().isLogin()) {
            // The cache holds whatever list the last refresh stored, possibly an empty one.
            List<OpusPost> posts = (List<OpusPost>) CacheDiskStaticUtils.getSerializable(CACHE_POST_OPUS);
            // A non-empty cache is shown at once. A refresh follows only when the network is
            // connected; offline, the cached list stays on screen. An empty or missing cache
            // always goes to loadData.
            if (posts != null && posts.size() > 0) {
                //有缓存，直接加载缓存
                postAdapter.setNewData(posts);
                //刷新数据
                if (NetworkUtils.isConnected())
                    loadData();
            } else {
                loadData();
            }
        } else {
            // When logged out, loadData clears the list and shows the login prompt instead of
            // querying.
            loadData();
        }
        // onRefresh and onLoadMore dereference postModel, so it must be set before either fires.
        // The refresh requested by loadData is delayed 400 ms by autoRefresh.
        postModel = OpusPostModel.newInstance();

    }

    private void loadData() {
        // The refresh and load-more gestures are enabled only while logged in, so a logged-out
        // user cannot trigger queries by swiping.
        refreshLayout.setEnableLoadMore(UserModel.getInstance().isLogin());
        refreshLayout.setEnableRefresh(UserModel.getInstance().isLogin());
        if (UserModel.getInstance().isLogin())
            refreshLayout.autoRefresh(400);
        else {
            // Clearing the adapter drops any rows shown earlier. The empty view's button opens
            // LoginFragment as a sibling through MainFragment.
            postAdapter.setNewData(new ArrayList<>());
            emptyView.show(false, "请先登录！", "", "去登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance());
                }
            });
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_post_opus;
    }

    @Override
    protected void initView(View root) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rl_post_works = (RecyclerView) findViewById(R.id.rl_post_works);
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
    }

    @Override
    public void onQueryStart() {

    }

    @Override
    public void onQuerySuccess(List<OpusPost> list, boolean more) {
        // more separates an appended page from a replacement first page. An empty appended page
        // marks the end, so the footer stops offering load-more.
        if (more) {
            //加载更多
            if (list.size() > 0) {
                postAdapter.addData(postAdapter.getData().size(), list);
                refreshLayout.finishLoadMore(true);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            //刷新数据
            postAdapter.setNewData(list);
            //刷新完成，列表为空时视为未成功
            refreshLayout.finishRefresh(list.size() > 0);
            //缓存数据
            CacheDiskStaticUtils.put(CACHE_POST_OPUS, (Serializable) list);
        }
    }

    /**
     * The error code and message are shown in the empty view, for example "101:message".
     */
    @Override
    public void onQueryError(BmobException e) {
        //打印错误信息
        e.printStackTrace();
        //界面显示错误提示
        emptyView.show("未知错误", e.getErrorCode() + ":" + e.getMessage());
    }

    /**
     * Both finish calls run whatever the query was. The empty view is then decided only by the
     * adapter's current size. Its "刷新" button calls autoRefresh, which in turn calls onRefresh.
     */
    @Override
    public void onQueryFinish() {
        //刷新完毕
        refreshLayout.finishRefresh();
        //加载完毕
        refreshLayout.finishLoadMore();
        if (postAdapter.getData().size() > 0) {
            emptyView.hide();
        } else {
            emptyView.show(false, "暂无上传作品！", "", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshLayout.autoRefresh();
                }
            });
        }
    }

    /**
     * Delivered on the main thread. loadData re-reads the login state, so an update after logging
     * in or out switches between querying and the login prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostOpusUpdataEvent event) {
        //重新加载数据
        loadData();
    }

    /**
     * Registration lasts only from onStart to onStop, so events posted while the fragment is
     * stopped are not delivered to it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Load-more and refresh only delegate to postModel with this fragment as the listener; the
     * results arrive in onQuerySuccess, onQueryError and onQueryFinish.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        postModel.queryMore(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postModel.queryNew(this);
    }
}
