/*
 * Lists posts from PostModel in a pull-to-refresh RecyclerView, replacing the list on refresh and
 * appending to it on load more through the PostListener callbacks. initListener creates the model
 * and adapter, so it must run before any refresh. initData starts the first refresh when the
 * network is up, and a CircleEvent starts it again. Tapping a post opens PlayerActivity and its
 * avatar opens the author's page. Its more button opens a menu to play the post, record the same
 * work or, for the author only, mark the post deleted.
 */
package com.zentafen.yssc.ui.fragment.main.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.PostAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.CircleEvent;
import com.zentafen.yssc.listener.PostListener;
import com.zentafen.yssc.model.PostModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.mine.UserPageFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.custom.NetworkUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener both for PostModel query results and for the refresh layout's refresh
 * and load-more gestures.
 */
public class CircleFragment extends BaseFragment implements PostListener, OnRefreshLoadMoreListener {
    private RecyclerView rl_opus_post;
    private SmartRefreshLayout refreshLayout;    //上拉加载控件
    private PostAdapter postAdapter;
    private PostModel postModel;
    private QMUIEmptyView emptyView;



    public static CircleFragment newInstance() {
        //实例化Bundle进行传值保存
        CircleFragment circleFragment = new CircleFragment();
        // An empty argument Bundle is attached, so getArguments() returns a Bundle rather than
        // null.
        Bundle args = new Bundle();
        circleFragment.setArguments(args);
        return circleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_circle);
        MyUtil.setTopBarPadding(mActivity,mTopBar);

        QMUIAlphaImageButton imgBtnMore = mTopBar.addRightImageButton(R.drawable.ic_add_24, R.id.topbar_right);
        imgBtnMore.setColorFilter(ContextCompat.getColor(mActivity, R.color.white));
        imgBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches cast getParentFragment() to MainFragment, so this fragment must be
                // hosted as a child of a MainFragment. Without a login, a one-second tip is shown
                // and the login page opens instead of the new opus page.
                if (UserModel.getInstance().isLogin()) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(NewOpusFragment.newInstance());
                } else {
                    TipDialogUtil.showTextTipAndAutoCancel(mActivity,"请先登录",1000);
                    ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance());
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The model and adapter are created here; onRefresh and onLoadMore use postModel, so they
        // must not run before this method.
        postModel = PostModel.newInstance();
        postAdapter = new PostAdapter(mActivity, R.layout.item_post_layout);
        rl_opus_post.setAdapter(postAdapter);
        rl_opus_post.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rl_opus_post.addItemDecoration(new DashLineItemDivider());//分割线样式采用 DashLineItemDivider(虚线样式)

        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startPlay(position);
            }
        });

        postAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the more button opens the menu; any other clickable child in the row plays
                // the post, just like a tap on the row.
                switch (view.getId()) {
                    case R.id.iv_circle_more:
                        showCircleDialog(position);
                        break;
                    default:
                        startPlay(position);
                }
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);

        postAdapter.setAvatarClickListener(new PostAdapter.PostClickListener.AvatarClickListener() {
            // Opens the page of the user who wrote the post at the tapped position, started
            // through the parent MainFragment.
            @Override
            public void onAvatarClick(int position) {
                ((MainFragment) getParentFragment()).startBrotherFragment(UserPageFragment.newInstance(postAdapter.getData().get(position).getUser()));
            }
        });
    }

    private void startPlay(int position){
        // The position indexes the adapter's current data, so it must still be valid when the
        // click arrives; the whole Post is passed to PlayerActivity as the "work" extra.
        final Post post = postAdapter.getData().get(position);
        Intent intent = new Intent(mActivity, PlayerActivity.class);
        intent.putExtra("work",post);
        startActivity(intent);
    }


    private void showCircleDialog(int postIndex){
        String[] items;
        final Post post = postAdapter.getData().get(postIndex);
        // The menu depends on ownership: the post's author, matched by objectId against the
        // signed-in user, gets three items and anyone else gets two.
        if (TextUtils.equals(post.getUser().getObjectId(),UserModel.getInstance().getUserObjectId())){
            items = new String[]{"播放作品","再次朗诵","删除作品"};
        }else {
            items = new String[]{"播放作品","我也来朗诵"};
        }
        new QMUIDialog.MenuDialogBuilder(getActivity()).addItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The indexes follow the items array, so case 2 can only be reached from the
                // author's three-item menu. Example: for another user's post, which is 0 or 1, and
                // 1 ("我也来朗诵") opens RecordFragment for the post's work id, just as "再次朗诵" does for
                // the author.
                switch (which){
                    case 0:
                        startPlay(postIndex);
                        break;
                    case 1:
                        ((MainFragment)getParentFragment()).startBrotherFragment(RecordFragment.newInstance(post.getOpusPost().getWorks().getId()));
                        break;
                    case 2:
                        deletePost(postIndex);
                        break;
                    default:break;
                }
            }
        }).create().show();
    }

    private void deletePost(int postIndex){
        // The post is fetched once here, before the confirmation, so the post shown is the one
        // deleted even if the list changes while the dialog is open.
        final Post post = postAdapter.getData().get(postIndex);
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setMessage("是否要删除该首作品，此操作无法恢复？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                }).addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                TipDialogUtil.showLoadingTip(mActivity,"正在删除",true);
                // The post is marked deleted by updating a new Post carrying the delete flag under
                // the original objectId, rather than by deleting the record.
                Post deletePost = new Post();
                deletePost.setDelete(true);
                deletePost.update(post.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        // The loading tip is cancelled first, whatever the outcome.
                        TipDialogUtil.cancelTip();
                        if (e==null){
                            // On success the post's row is dropped where it is now, if the list
                            // still holds it; on failure the list is left as is.
                            int index = postAdapter.getData().indexOf(post);
                            if (index >= 0) postAdapter.remove(index);
                            TipDialogUtil.showTextTipAndAutoCancel(mActivity,"删除成功",1000);
                        }else {
                            TipDialogUtil.showTextTipAndAutoCancel(mActivity,"删除失败",1000);
                        }
                    }
                });
            }
        }).create().show();
    }

    @Override
    protected void initData() {
        // When connected, the empty view shows its loading state and a refresh starts after 400
        // ms, which reaches onRefresh. When offline, it shows a network error whose button retries
        // this method.
        if (NetworkUtils.isConnected()){
            emptyView.show(true);
            refreshLayout.autoRefresh(400);
        }else {
            emptyView.show(false, "网络错误", "", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleEvent event) {
        // Reloads from the first page; the event is delivered only between onStart and onStop,
        // while this fragment is registered.
        initData();
    }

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

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rl_opus_post = (RecyclerView) findViewById(R.id.rl_opus_post);
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_circle;
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Both gestures only forward to postModel with this fragment as the listener; results come
        // back through onQuerySuccess, onQueryError and onQueryFinish.
        postModel.queryMore(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postModel.queryNew(this);
    }

    @Override
    public void onQueryStart() {
    }

    @Override
    public void onQuerySuccess(List<Post> works, boolean isLoadMore) {
        // Example: a load more that returns 0 posts while 10 are shown keeps the 10 and switches
        // the footer to no more data. A refresh that returns 0 posts replaces the list with an
        // empty one and finishes the refresh as failed.
        if (isLoadMore) {
            if (works.size() > 0) {
                postAdapter.addData(postAdapter.getData().size(), works);
                refreshLayout.finishLoadMore(true);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            postAdapter.setNewData(works);
            refreshLayout.finishRefresh(works.size() > 0);
        }
        // The empty view follows the list after either path: it is hidden when any post is shown,
        // and otherwise shows a no-data message whose button calls initData again.
        if (postAdapter.getData().size() > 0) {
            emptyView.hide();
        } else {
            emptyView.show(false, "暂无数据！", "", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    @Override
    public void onQueryError(BmobException e) {
        e.printStackTrace();
        // Shows the error code and message in the empty view; the list contents are not changed
        // here.
        emptyView.show("未知错误", e.getErrorCode() + ":" + e.getMessage());

    }

    @Override
    public void onQueryFinish() {
        // Stops both indicators without checking which query ran, so this one callback serves
        // refresh and load more alike.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
}
