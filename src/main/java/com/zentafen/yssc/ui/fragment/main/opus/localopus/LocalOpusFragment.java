/*
 * Lists works stored in the local LitePal database, newest first, and lets the user play, upload,
 * share or delete each one. initData starts an async query, and its result arrives in onFinish,
 * which fills the adapter and switches the empty view. Pull-to-refresh, the OpusUpdataEvent from
 * the settings dialog and a finished upload all rerun initData. The "showPost" preference decides
 * whether works already uploaded are included. An upload sends the file first, then saves a post
 * record that refers to it, and only then marks the local row as posted.
 */
package com.zentafen.yssc.ui.fragment.main.opus.localopus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.LocalOpusAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.OpusUpdataEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.main.circle.NewOpusFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.ShareUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class LocalOpusFragment extends BaseFragment implements FindMultiCallback,OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rl_local_works;
    private LocalOpusAdapter opusAdapter;
    private QMUIEmptyView emptyView;
    /**
     * A copy of the preference, read again on every initData call.
     */
    private boolean showPost =false;

    public static LocalOpusFragment newInstance() {
        
        Bundle args = new Bundle();
        
        LocalOpusFragment fragment = new LocalOpusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        });
        mTopBar.setTitle(R.string.fragment_local_opus);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_local_opus;
    }

    @Override
    protected void initData() {
        // Shows the loading state until onFinish either hides the view or replaces it with the
        // empty message.
        emptyView.show(true);
        showPost = (boolean) PreferencesUtils.getParam("showPost",true);
        if (showPost) {
            // This class is the callback, so the result arrives in onFinish.
            LitePal.order("saveTime desc").findAsync(WorksData.class).listen(this);

        }else{
            // Keeps only rows whose isPost column is 0, which are the works not yet uploaded.
            LitePal.where("isPost = ?","0").order("saveTime desc").findAsync(WorksData.class).listen(this);
        }
    }

    @Override
    protected void initListener() {
        // onFinish and both click handlers use this adapter, so it must exist before a query
        // result arrives.
        opusAdapter = new LocalOpusAdapter(R.layout.item_local_work_layout);
        rl_local_works.setAdapter(opusAdapter);
        rl_local_works.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
        rl_local_works.addItemDecoration(new DashLineItemDivider());
        refreshLayout.setOnRefreshListener(this);
        // The list has no paging; a refresh reloads the whole query.
        refreshLayout.setEnableLoadMore(false);

        opusAdapter.setOnItemClickListener((adapter,view,position)->{
            Intent intent = new Intent(mActivity,PlayerActivity.class);
            // The WorksData row itself is sent to the player under the key "work", cast to
            // Serializable.
            intent.putExtra("work", (Serializable) opusAdapter.getData().get(position));
            startActivity(intent);
        });
        opusAdapter.setOnItemChildClickListener((adapter,view,position)->{
            // Only the action icon opens the menu; clicks on other child views are ignored.
            switch (view.getId()){
                case R.id.iv_action:
                    showBottomList(position);
                    break;
            }
        });
    }

    /**
     * Opens a bottom sheet for the row at position with three items, upload, share and delete, and
     * acts on the choice.
     */
    private void showBottomList(int position) {
        WorksData worksData = opusAdapter.getData().get(position);
        QMUIBottomSheet.BottomListSheetBuilder menu = new QMUIBottomSheet.BottomListSheetBuilder(mActivity);
        // The title is the work name, followed by three spaces and the user name when one is set.
        menu.setTitle(worksData.getWork_name()+"   "+(TextUtils.isEmpty(worksData.getUser_name())?"":worksData.getUser_name()))
                .addItem(R.drawable.ic_bottom_upload, "上传（发布）", "0")
                .addItem(R.drawable.ic_bottom_share, "分享（微信、QQ）", "1")
                .addItem(R.drawable.ic_bottom_delete, "删除", "2")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int which, String tag) {
                        dialog.dismiss();
                        // which is the index of the tapped item in the order the items were added,
                        // 0 to 2; the string tags are not used.
                        switch (which){
                            case 0:
                                // A work already marked as posted is not uploaded again; a tip is
                                // shown for 1000 ms instead.
                                if(!worksData.isPost()) {//没上传过
                                    uploadAndPost(position);
                                }else {
                                    TipDialogUtil.showTextTipAndAutoCancel(mActivity,"此作品已经上传",1000);
                                }
                                break;
                            case 1:
                                ShareUtil.shareWOrkData(mActivity,worksData);
                                break;
                            case 2:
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
                                                // Deletes the database row first, then removes the
                                                // list entry at the position captured when the sheet
                                                // was opened.
                                                worksData.delete();
                                                opusAdapter.remove(position);
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();


                                break;
                        }

                    }
                }).build().show();
    }

    /**
     * 上传、发布作品
     */
    private void uploadAndPost(int position){
        // Stops before any network work when no user is logged in.
        if(!UserModel.getInstance().isLogin()){
            TipDialogUtil.showTextTipAndAutoCancel(mActivity,"请先登录",1000);
            return;
        }
        TipDialogUtil.showLoadingTip(mActivity,"正在上传",false);

        WorksData worksData = opusAdapter.getData().get(position);
        // Wraps the work's local file path so it can be uploaded to Bmob.
        final BmobFile bmobFile = new BmobFile(new File(worksData.getOpus_file()));
        bmobFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // The post record is built only after the file upload succeeds, because the post
                // refers to the uploaded file.
                if(e ==null){

                    OpusPost opusPost = new OpusPost();
                    // The post refers to the background music and the work by their ids, and the
                    // work's title is copied from the local row.
                    opusPost.setBackMusic(new BackMusic(worksData.getMusic_id()));
                    opusPost.setDuration(worksData.getOpus_duration());
                    Works works = new Works(worksData.getWork_id());
                    works.setTitle(worksData.getWork_name());
                    opusPost.setWorks(works);
                    opusPost.setUser(UserModel.getInstance().getCurrentUser());
                    opusPost.setOpusFile(bmobFile);

                    opusPost.save(new SaveListener<String>() {
                        @Override
                        public void done(String s, BmobException e) {
                            if(e==null){

                                // The row is marked as posted only after both the upload and the
                                // save succeed, so a failure at either step leaves the work
                                // available to upload again.
                                worksData.setPost(true);
                                worksData.save();
                                // The list is read again: with showPost the work stays, shown as
                                // uploaded, and without it the work leaves.
                                initData();
                                // Closes the loading tip before the follow-up dialog offers the
                                // share choices.
                                TipDialogUtil.cancelTip();
                                new QMUIDialog.MessageDialogBuilder(mActivity)
                                        .setTitle("提示")
                                        .setMessage("作品上传成功，是否分享")
                                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .addAction("分享给朋友", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                                // Shares the saved post through the external share
                                                // flow.
                                                ShareUtil.goShare(mActivity, opusPost);
                                            }
                                        })
                                        .addAction( "分享到发现", new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                                // Opens NewOpusFragment with this post so it can be
                                                // published to the discover feed.
                                                start(NewOpusFragment.newInstance(opusPost));
                                            }
                                        })
                                        .create().show();

                            }else {
                                // The post record failed to save after the file was uploaded; the
                                // error message is shown for 3000 ms.
                                TipDialogUtil.showFailTipAndAutoCancel(mActivity,"失败："+e.getMessage(),3000);

                            }
                        }
                    });
                }else {
                    // The file upload failed, so no post record was created.
                    TipDialogUtil.showFailTipAndAutoCancel(mActivity,"失败："+e.getMessage(),3000);
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rl_local_works = (RecyclerView) findViewById(R.id.rl_local_works);
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
    }

    @Override
    public <T> void onFinish(List<T> data) {
        refreshLayout.finishRefresh(data.size()>0);
        opusAdapter.setNewData((List<WorksData>) data);
        if(data.size()>0){

            emptyView.hide();
        }else {

            // Shown when the query returns no rows, for example when every work is uploaded and
            // showPost is false.
            emptyView.show("暂无本地作品","");
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        initData();
    }

    /**
     * Delivered on the main thread because initData and its result update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpusUpdataEvent event){
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the event only reaches this
        // fragment while it is started; events posted while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
