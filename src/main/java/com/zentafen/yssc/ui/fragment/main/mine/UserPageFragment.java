/*
 * Shows one user's profile page: avatar, name, student number, a background image and a single
 * pager tab holding that user's posts in a UserPostFragment. The user arrives through the
 * arguments bundle, and the view bindings in initView are used by initTopBar, initListener and
 * initData. When the page belongs to the signed-in user, long-pressing the background offers to
 * remove it or replace it. Replacing runs Matisse to pick an image, UCrop to cut it to 16:9, a
 * Bmob file upload and then a User update, with results coming back through onActivityResult.
 * While the fragment is started it listens on EventBus for UserEditEvent and redraws from the
 * refreshed current user.
 */
package com.zentafen.yssc.ui.fragment.main.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.SimpleVPAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.event.UserEditEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.view.RatioImageView;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.FileUtils;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPageFragment extends BaseFragment implements OnRefreshListener, OnRefreshLoadMoreListener {
    /**
     * The profile being displayed, read from the arguments in onCreate; onMessageEvent replaces it
     * with the current user when the page is the viewer's own, and the background handlers keep
     * its headImage in step with the server.
     */
    private User user;
    private QMUITopBar mTopBar;
    private int REQUEST_CODE_CHOOSE = 1001; // 请求码
    private SimpleVPAdapter simpleVPAdapter;
    private QMUICollapsingTopBarLayout collapsing_topbar_layout;
    private RatioImageView iv_user_bg;
    private QMUIRadiusImageView avatar;
    private TextView tv_name;
    private TextView tv_sid;
    private QMUITabSegment tab_segment;
    private ViewPager view_pager;

    /**
     * Stores the user under the "user" key, which onCreate reads back with getSerializable.
     */
    public static UserPageFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putSerializable("user",user);
        UserPageFragment fragment = new UserPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_user_page2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // 获取传入的用户实例
            user = (User) getArguments().getSerializable("user");
        }
    }

    /**
     * Reads user and iv_user_bg, so onCreate must have filled user and initView must have bound
     * iv_user_bg first. Otherwise the title or the long-press setup would throw a
     * NullPointerException.
     */
    @Override
    protected void initTopBar() {
        mTopBar =  findViewById(R.id.topbar);
        mTopBar.setTitle(user.getName());
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        // 如果是自己，就显示菜单
        if (TextUtils.equals(user.getObjectId(), UserModel.getInstance().getUserObjectId())) {
            // The edit button and the background long-press menu are attached only here, so other
            // viewers get neither.
            mTopBar.addRightTextButton("资料编辑",R.id.topbar_right)
                    .setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(MineEditFragment.newInstance());
                }
            });
            // 长按弹框
            iv_user_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The array positions become the which values in the switch below: 0 removes
                    // the background and 1 opens the picker sheet.
                    String[] items = {"删除背景","设置背景"};
                    new QMUIDialog.MenuDialogBuilder(getActivity())
                            .addItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.dismiss();
                                    switch (which){
                                        case 0:
                                            // This local User shadows the field. It carries only
                                            // the object id, so the update sends just the removal
                                            // of headImage.
                                            User user = new User();
                                            user.setObjectId(UserModel.getInstance().getUserObjectId());
                                            // Unsets the headImage column instead of writing an
                                            // empty value.
                                            user.remove("headImage");
                                            user.update(new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null){
                                                        // Resets the view to the placeholder and clears the
                                                        // field's headImage. The tap handler in initListener
                                                        // then finds no file and stops opening the old
                                                        // image.
                                                        Glide.with(UserPageFragment.this).load(R.drawable.img_holder).into(iv_user_bg);
                                                        UserPageFragment.this.user.setHeadImage(null);
                                                        TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "删除成功", 1000);
                                                    }else {
                                                        TipDialogUtil.showFailTipAndAutoCancel(mActivity, "删除失败："+ e.getMessage(), 2000);
                                                    }
                                                }
                                            });
                                            break;
                                        case 1:
                                            openSetHeadImageDialog();
                                            break;
                                    }

                                }
                            }).create().show();
                    return true;
                }
            });
        }
        collapsing_topbar_layout.setTitle(" ");

    }

    /**
     * open the bottom list sheet to select a image to set ui
     */
    private void openSetHeadImageDialog() {
        // Holds one entry at position 0 (tag "0"), so any other position falls to the empty
        // default branch.
        new QMUIBottomSheet.BottomListSheetBuilder(mActivity)
                .addItem("相册选择","0")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                                 @Override
                                                 public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                                     dialog.dismiss();
                                                     switch (position){
                                                         case 0:
                                                             selectHeadImage();
                                                             break;
                                                         default:
                                                             break;
                                                     }

                                                 }
                                             }
                )
                .build()
                .show();
    }

    /**
     * 选择图片后的回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the Matisse result from selectHeadImage; the crop result and crop errors arrive
        // through the two branches below.
        if (requestCode == REQUEST_CODE_CHOOSE&& resultCode == Activity.RESULT_OK && data != null) {
            // 获得选择后的图片list
            List<Uri> uriList = Matisse.obtainResult(data);
            // Only the first URI is used, and maxSelectable(1) in selectHeadImage limits the list
            // to a single image anyway.
            if (uriList != null && uriList.size() > 0){
                Uri uri = uriList.get(0);
                File sourceFile = new File(uri.getPath());
                // The crop target goes in the app cache directory, named "temp" followed by
                // FileUtils.getFileName of the picked file.
                File destinationFile = new File(Constant.getCachePath(mActivity)+ "temp" + FileUtils.getFileName(sourceFile));
                // Deletes a leftover file from an earlier crop of the same image, so the crop
                // writes a new file.
                if (destinationFile.exists()){
                    destinationFile.delete();
                }
                // Passing this fragment to start() sends the crop result back to this
                // onActivityResult with UCrop.REQUEST_CROP.
                UCrop.of(uri, Uri.fromFile(destinationFile))
                        .withAspectRatio(16,9)
                        .start(mActivity,this);
                ToastUtil.showToast(uri.getPath());

            }
        }else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
            setHeadImage(UCrop.getOutput(data));
        }else if (resultCode == UCrop.RESULT_ERROR){
            ToastUtil.showToast(""+UCrop.getError(data).getMessage());
        }
    }

    /**
     * 将图片设置为背景图，并上传更新
     */
    private void setHeadImage(Uri uri) {
        // Shows the cropped file at once, before the upload. If the upload or update fails, the
        // view keeps this preview while the user field keeps its old headImage.
        Glide.with(mActivity)
                .load(uri)
                .apply(new RequestOptions()
                        .error(R.drawable.img_holder)
                        .placeholder(R.drawable.img_holder))
                .into(iv_user_bg);
        // The URI is the file URI built in onActivityResult, so getPath gives the cropped file on
        // disk.
        BmobFile newHeadFile = new BmobFile(new File(uri.getPath()));
        TipDialogUtil.showLoadingTip(mActivity,"",false);
        // Two steps in sequence: the file must finish uploading before its BmobFile can be saved
        // on the user record.
        newHeadFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null){
                    // A fresh User holding only headImage means the update by object id changes
                    // that column alone.
                    User user = new User();
                    user.setHeadImage(newHeadFile);
                    // Updates the record whose object id belongs to the signed-in user, which is
                    // the only user who can reach this code through the owner-only long-press
                    // menu.
                    user.update(UserModel.getInstance().getUserObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null){
                                // The field changes only after the server accepts the update, so
                                // tapping the background then opens the new image.
                                UserPageFragment.this.user.setHeadImage(newHeadFile);
                                TipDialogUtil.showSuccessTipAndAutoCancel(mActivity,"修改成功",1000);
                            }else {
                                TipDialogUtil.showFailTipAndAutoCancel(mActivity,"修改失败："+ e.getMessage(),2000);

                            }

                        }
                    });
                }else {
                    TipDialogUtil.showFailTipAndAutoCancel(getActivity(),"未知错误"+ e.getMessage(),2000);
                }
            }
        });
    }

    /**
     * 选择图片
     */
    private void selectHeadImage() {
        // Allows one image, passes a size filter whose last argument works out to 5*1024*1024 =
        // 5,242,880, and uses request code 1001 so onActivityResult can recognise the result.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .addFilter(new MineEditFragment.GifSizeFilter(320,320, 5*1024*1024))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new  MineEditFragment.Glide4Engine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void initListener() {
        // Both taps open AvatarFragment only when the file has a non-empty URL. With no animations
        // and startDontHideSelf, the new fragment opens on top and this page stays underneath.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BmobFile bmobFile = user.getAvatar();
                if (bmobFile != null && !TextUtils.isEmpty(bmobFile.getFileUrl())){
                    extraTransaction()
                            .setCustomAnimations(0,0, 0,0)
                            .startDontHideSelf(AvatarFragment.newInstance(bmobFile.getFileUrl()));
                }
            }
        });
        iv_user_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BmobFile bmobFile = user.getHeadImage();
                if (bmobFile != null && !TextUtils.isEmpty(bmobFile.getFileUrl())){
                    extraTransaction()
                            .setCustomAnimations(0,0, 0,0)
                            .startDontHideSelf(AvatarFragment.newInstance(bmobFile.getFileUrl()));
                }
            }
        });

    }

    @Override
    protected void initData() {
        // This is also re-run on every UserEditEvent, after my page has re-read the current user.
        BmobFile avatar = user.getAvatar();
        String name = user.getName();
        String username = user.getUsername();
        String sid = user.getSid();
        BmobFile headImage = user.getHeadImage();
        if (avatar != null){
            String avatarUrl = avatar.getFileUrl();
            Glide.with(this).load(avatarUrl).into(this.avatar);
        }else {
            Glide.with(this).load(R.drawable.logo).into(this.avatar);
        }
        // With no background URL the image view is left unchanged. After a removal it keeps the
        // placeholder set in the long-press handler.
        if (headImage != null){
            String headImageUrl = headImage.getFileUrl();
            if (!TextUtils.isEmpty(headImageUrl)){
                Glide.with(this).load(headImageUrl).into(iv_user_bg);
            }
        }
        if (!TextUtils.isEmpty(name)){
            tv_name.setText(name);
        }else {
            if (!TextUtils.isEmpty(username)){
                tv_name.setText(username);
            }else{
                tv_name.setText("未知用户");
            }
        }
        if (!TextUtils.isEmpty(sid)){
            tv_sid.setText(sid);
        }else {
            tv_sid.setText("未绑定学号");
        }
        // 初始TabSegment
        if (simpleVPAdapter == null) {
            initTabsAndViewPager();
        }
    }

    /**
     * Builds one tab ("作品") with one page, a UserPostFragment for the same user, hosted by the
     * child fragment manager.
     */
    private void initTabsAndViewPager() {
        tab_segment.addTab(new QMUITabSegment.Tab("作品"));
        List<BaseFragment> fragments = new ArrayList<>();
        UserPostFragment userPostFragment = UserPostFragment.newInstance(user);
        fragments.add(userPostFragment);
        simpleVPAdapter =  new SimpleVPAdapter(getChildFragmentManager(), fragments);
        view_pager.setAdapter(simpleVPAdapter);
        tab_segment.setupWithViewPager(view_pager,false);


    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    /**
     * Binds every view field that the other init methods and the event handler use.
     */
    @Override
    protected void initView(View view) {
        avatar = (QMUIRadiusImageView)findViewById(R.id.avatar);
        tv_name = (TextView)findViewById(R.id.tv_name);
        iv_user_bg = (RatioImageView)findViewById(R.id.iv_user_bg);
        tv_sid = (TextView)findViewById(R.id.tv_sid);
        collapsing_topbar_layout = (QMUICollapsingTopBarLayout)findViewById(R.id.collapsing_topbar_layout);
        tab_segment = (QMUITabSegment)findViewById(R.id.tab_segment);
        view_pager = (ViewPager)findViewById(R.id.view_pager);
    }

    // 接收资料编辑的消息，刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserEditEvent event){
        // Only the viewer's own page is reloaded from UserModel's current user. For anyone else,
        // initData simply redraws the existing user.
        if (TextUtils.equals(user.getObjectId(), UserModel.getInstance().getUserObjectId())) {
            user = UserModel.getInstance().getCurrentUser();
            mTopBar.setTitle(user.getName());
        }
        initData();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this page only while it is started.
        // EventBus would reject a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
