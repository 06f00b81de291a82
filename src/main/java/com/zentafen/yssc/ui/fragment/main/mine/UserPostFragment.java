/*
 * Lists one user's posts in a pull-to-refresh RecyclerView backed by a PostModel built for that
 * user's object id. A pull-down calls queryNew and scrolling to the end calls queryMore. PostModel
 * reports back through the PostListener callbacks, which fill the PostAdapter, close the refresh
 * or load-more state and switch the empty view. Tapping a post opens PlayerActivity. The item menu
 * can also start a new recording of the same work or, for the post's owner, flag the post as
 * deleted and drop it from the list.
 */
package com.zentafen.yssc.ui.fragment.main.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.PostAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.UserEditEvent;
import com.zentafen.yssc.listener.PostListener;
import com.zentafen.yssc.model.PostModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPostFragment extends BaseFragment implements  OnLoadMoreListener, PostListener, OnRefreshLoadMoreListener {
    private QMUIEmptyView emptyView;
    private PostModel postModel;
    private PostAdapter postAdapter;
    private SmartRefreshLayout refreshLayout;
    private User user;
    private RecyclerView recyclerview;
    public static UserPostFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putSerializable("user",user);
        UserPostFragment fragment = new UserPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_user_post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("user");
        }
    }

    @Override
    protected void initTopBar() {

    }

    /**
     * Creates the adapter and postModel that the refresh callbacks depend on, and attaches the
     * same fragment as both refresh and load-more listener.
     */
    @Override
    protected void initListener() {
        postAdapter = new PostAdapter(mActivity,R.layout.item_post_layout);
        postModel = PostModel.newInstance(user.getObjectId());
        refreshLayout.setOnRefreshLoadMoreListener(this);
        //初始化RecyclerView
        recyclerview.setAdapter(postAdapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerview.addItemDecoration(new DashLineItemDivider());
        // A tap on the row plays the post. Among child views, only the more icon opens the menu
        // and every other clickable child also plays.
        postAdapter.setOnItemClickListener( new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startPlay(position);

            }
        });

        postAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.iv_circle_more:
                        showCircleDialog(position);
                        break;
                    default:
                        startPlay(position);
                }
            }
        });
    }

    private void startPlay(int position) {
        // The position comes straight from the adapter callback or menu, so it indexes the
        // adapter's current data list.
        Post post = postAdapter.getData().get(position);
        Intent intent = new Intent(mActivity,PlayerActivity.class);
        intent.putExtra("work",post);
        startActivity(intent);
    }

    private void showCircleDialog(int position) {

        final Post post = postAdapter.getData().get(position);
        String[] items;
            // The owner gets three entries and others get two, so the which value 2 (delete) only
            // occurs in the owner's list. Entry 1 starts RecordFragment for the same work in both
            // cases.
            if (TextUtils.equals(post.getUser().getObjectId(), UserModel.getInstance().getUserObjectId())) {
                items = new String[]{"播放作品", "再次朗诵", "删除作品"};
            } else {
                items = new String[]{"播放作品", "我也来朗诵"};
            }
        new QMUIDialog.MenuDialogBuilder(getActivity())
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        switch (which){
                            case 0:
                                startPlay(position);
                                break;
                            case 1:
                                start(RecordFragment.newInstance(post.getOpusPost().getWorks().getId()));
                                break;
                            case 2:
                                deletePost(position);
                                break;
                        }

                    }
                }).create().show();
    }

    private void deletePost(int position) {
        Post post = postAdapter.getData().get(position);
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setMessage("是否要删除该首作品，此操作无法恢复？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick( QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick( QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        TipDialogUtil.showLoadingTip(mActivity,"正在删除",true);
                        // 只将数据标记为删除，不真正删除
                        Post newPost = new Post();
                        newPost.setDelete(true);
                        newPost.update(post.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                // Closes the loading tip before showing the result tip.
                                TipDialogUtil.cancelTip();
                                if (e == null){
                                    // Removes the row at the position captured when the menu was
                                    // opened.
                                    postAdapter.remove(position);
                                    TipDialogUtil.showTextTipAndAutoCancel(mActivity,"删除成功",1000);
                                }else {
                                    TipDialogUtil.showTextTipAndAutoCancel(mActivity,"删除失败",1000);
                                }
                            }
                        });
                    }
                })
                .create().show();
    }

    @Override
    protected void initData() {
        //请求初始化数据
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Starts the refresh animation after a 400 ms delay, which calls onRefresh and so
        // queryNew.
        refreshLayout.autoRefresh(400);
    }

    @Override
    protected void initView(View view) {
        emptyView =findViewById(R.id.empty_view);
        recyclerview =findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout);

    }

    // 接收资料编辑的消息，重新加载数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserEditEvent event){
        initData();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so reloads happen only while this fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        postModel.queryMore(this);
    }

    @Override
    public void onQuerySuccess(List<Post> posts, boolean isMore) {
        // With isMore and, say, 10 posts, they are appended at index getData().size(), after the
        // existing rows. With isMore and 0 posts, the footer switches to no-more-data. Without
        // isMore, the list is replaced.
        if (isMore) {
            if (posts.size() > 0){
                postAdapter.addData(postAdapter.getData().size(),posts);
                refreshLayout.finishLoadMore(true);
            }else{
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }else {
            postAdapter.setNewData(posts);
            refreshLayout.finishRefresh(true);

        }

    }

    @Override
    public void onQueryError(BmobException e) {
        // Closes both states because the error callback does not say whether the refresh or the
        // load-more query failed.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
        emptyView.show("未知错误",e.getErrorCode() + ":" + e.getMessage());

    }

    @Override
    public void onQueryStart() {
        // Shows the empty view in its loading state until a result or error arrives.
        emptyView.show(true);
    }

    @Override
    public void onQueryFinish() {
        // Decides from the rows the adapter holds when this is called: rows hide the empty view,
        // and none show the "pull down to refresh" prompt.
        if (postAdapter.getData().size() > 0){
            emptyView.hide();
        }else {
            emptyView.show("无动态", "下拉刷新");
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postModel.queryNew(this);

    }
}
