/*
 * Builds the Mine tab: a header with the signed-in user's avatar and name, and two grouped lists
 * whose entries open other pages through the parent MainFragment or start a Bugly upgrade check.
 * The views must be looked up in initView and the list built in initItem before setUserInfo runs,
 * because setUserInfo reads userModel (set in initData) and writes into the header views. The
 * header is refilled on first load, on pull-to-refresh, and on EventBus events for login and
 * profile edits. Those events arrive only between onStart and onStop.
 */
package com.zentafen.yssc.ui.fragment.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bmob.v3.datatype.BmobFile;

import com.bumptech.glide.Glide;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.LoginSuccessEvent;
import com.zentafen.yssc.event.PostOpusUpdataEvent;
import com.zentafen.yssc.event.UserEditEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.fragment.AboutFragment;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.ui.fragment.collect.RhesisCollectFragment;
import com.zentafen.yssc.ui.fragment.collect.poetry.PoetryCollectFragment;
import com.zentafen.yssc.ui.fragment.collect.post.PostCollectFragment;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.opus.localopus.LocalOpusFragment;
import com.zentafen.yssc.ui.fragment.web.WebFragment;
import com.zentafen.yssc.utils.DrawableUtils;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.AppUtils;
import com.qmuiteam.qmui.util.QMUIPackageHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页 - 我的页面
 */
public class MineFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Key of the optional string argument read in onCreate.
     */
    private static final String ARG_PARAM = "param";

    // 布局组件
    private SmartRefreshLayout refreshLayout;

    /**
     * Header row; the click listener set in initListener sends taps to goLogin.
     */
    private LinearLayout mLLLogin;
    private QMUIRadiusImageView mineAvatar;
    private TextView mineName;

    /**
     * Container for both sections built in addUserItem; it must be found before initItem calls
     * createItemView on it.
     */
    private QMUIGroupListView mGroupListView;
    /**
     * Item views kept as fields; each one is created, given an icon and wired once in initItem.
     */
    QMUICommonListItemView local_opus;
    QMUICommonListItemView sentence_collect;
    QMUICommonListItemView poetry_collect;
    QMUICommonListItemView post_collect;
    QMUICommonListItemView myAbout;
    QMUICommonListItemView myShare;
    QMUICommonListItemView mySetting;
    QMUICommonListItemView myUpdate;

    /**
     * Singleton from UserModel.getInstance(), assigned in initData; setUserInfo, openCollect and
     * openClasses dereference it, so they must not run before initData.
     */
    private UserModel userModel;

    /**
     * 传递过来的参数
     */
    private String mParam;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none are attached, mParam stays null.
        if (getArguments() != null) {
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    protected void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_mine);
        MyUtil.setTopBarPadding(mActivity, mTopBar);
    }

    @Override
    protected void initView(View rootView) {
        // All views are looked up before initItem, because initItem needs mGroupListView and
        // setUserInfo later writes to refreshLayout, mineAvatar and mineName.
        refreshLayout = findViewById(R.id.refreshLayout);
        mLLLogin = findViewById(R.id.ll_login);
        mineAvatar = findViewById(R.id.mine_avatar);
        mGroupListView = findViewById(R.id.groupListView);
        mineName = findViewById(R.id.mine_name);
        initItem();
    }

    private void initItem() {

        // The first list becomes the account section and the second the about section; rows appear
        // in the order they are added.
        List<QMUICommonListItemView> groupListItem = new ArrayList<>();
        List<QMUICommonListItemView> aboutList = new ArrayList<>();

        local_opus = mGroupListView.createItemView("本地录音");
        local_opus.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_voice));
        local_opus.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        local_opus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocalOpus();
            }
        });
        groupListItem.add(local_opus);

        sentence_collect = mGroupListView.createItemView("名句收藏");
        sentence_collect.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_sentence));
        sentence_collect.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        sentence_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollectRhesis();
            }
        });
        groupListItem.add(sentence_collect);

        poetry_collect = mGroupListView.createItemView("诗词收藏");
        poetry_collect.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_poetry));
        poetry_collect.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        poetry_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollectPoetry();
            }
        });
        groupListItem.add(poetry_collect);

        post_collect = mGroupListView.createItemView("作品收藏");
        post_collect.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_post));
        post_collect.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        post_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollectPost();
            }
        });
        groupListItem.add(post_collect);

        myAbout = mGroupListView.createItemView("关于我们");
        myAbout.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_about));
        myAbout.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        myAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });
        aboutList.add(myAbout);

        myShare = mGroupListView.createItemView("软件分享");
        myShare.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.ic_share));
        myShare.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        myShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });
        aboutList.add(myShare);

        myUpdate = mGroupListView.createItemView("软件更新");
        myUpdate.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_update));
        myUpdate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Bugly may have no upgrade info, and a null result falls to the branch that shows the
        // installed version. The comparison is strict: a cached versionCode of 12 against an
        // installed 10 shows the new tip and the new-version text, while 10 against 10 shows the
        // current version string.
        UpgradeInfo updateInfo = Beta.getUpgradeInfo();
        if (updateInfo != null && updateInfo.versionCode > AppUtils.getAppVersionCode()) {
            myUpdate.showNewTip(true);
            myUpdate.setDetailText("发现新版本");
        } else {
            myUpdate.setDetailText(QMUIPackageHelper.getAppVersion(mActivity));
        }
        myUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdate();
            }
        });
        aboutList.add(myUpdate);

        mySetting = mGroupListView.createItemView("软件设置");
        mySetting.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_setting));
        mySetting.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        mySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
        aboutList.add(mySetting);

        // Sections are attached in call order, so the account section sits above the about
        // section.
        addUserItem("账户信息", groupListItem);
        addUserItem("软件关于", aboutList);
    }

    /**
     * Every open* navigation method casts getParentFragment() to MainFragment, so this fragment
     * must be hosted as a child of MainFragment; any other parent fails the cast, and no parent
     * gives a null dereference.
     */
    private void openLocalOpus() {
        ((MainFragment) getParentFragment()).startBrotherFragment(LocalOpusFragment.newInstance());
    }

    private void openCollectPoetry() {
        ((MainFragment) getParentFragment()).startBrotherFragment(PoetryCollectFragment.newInstance());

    }

    private void openCollectPost() {
        ((MainFragment) getParentFragment()).startBrotherFragment(PostCollectFragment.newInstance());
    }

    private void openCollectRhesis() {
        ((MainFragment) getParentFragment()).startBrotherFragment(RhesisCollectFragment.newInstance());
    }

    private void openUpdate() {
        // Asks Bugly to check for an upgrade; the SDK handles the result, not this fragment.
        Beta.checkUpgrade(true, false);
    }

    /**
     * Opens a fixed share page inside WebFragment.
     */
    private void openShare() {
        ((MainFragment) getParentFragment()).startBrotherFragment(WebFragment.newInstance("http://app-share.example/"));
    }

    private void openAbout() {
        ((MainFragment) getParentFragment()).startBrotherFragment(AboutFragment.newInstance());
    }

    private void openSetting() {
        ((MainFragment) getParentFragment()).startBrotherFragment(SettingFragment.newInstance());
    }

    /**
     * Login gate: with no logged-in user it shows one toast and returns, otherwise a not-yet-open
     * toast; neither case navigates anywhere.
     */
    private void openCollect() {
        if (!userModel.isLogin()) {
            ToastUtil.showToast("没登录不要点");
            return;
        }
        ToastUtil.showToast("暂未开放我的收藏");
    }

    /**
     * Same login gate as openCollect, with a different not-yet-open message.
     */
    private void openClasses() {
        if (!userModel.isLogin()) {
            ToastUtil.showToast("没登录不要点");
            return;
        }
        ToastUtil.showToast("暂未开放我的班级");
    }

    /**
     * 将列表项分组
     *
     * @param name     分组标题
     * @param listItem 分组内的列表项
     */
    private void addUserItem(String name, List<QMUICommonListItemView> listItem) {
        // Creates a titled section, adds each item in list order, and attaches it to
        // mGroupListView; an empty list still yields a titled section with no rows.
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(getContext())
                .setTitle(name);
        for (QMUICommonListItemView ItemView : listItem) {
            // No listener is passed here; click handling comes from the setOnClickListener calls
            // in initItem.
            section.addItemView(ItemView, null);
        }
        section.addTo(mGroupListView);
    }

    //初始化逻辑数据
    @Override
    protected void initData() {
        // Must be assigned before setUserInfo, which reads this field.
        userModel = UserModel.getInstance();
        setUserInfo();
    }

    //初始化控件事件
    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used; load-more stays off.
        refreshLayout.setEnableLoadMore(false);
        mLLLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });
    }

    private void goLogin() {
        // Reads the singleton directly instead of the field, so it does not depend on initData
        // having run. When logged in, it opens UserPageFragment for the current user; otherwise it
        // opens LoginFragment.
        if (UserModel.getInstance().isLogin()) {
            ((MainFragment) getParentFragment()).startBrotherFragment(UserPageFragment.newInstance(UserModel.getInstance().getCurrentUser()));
        } else {
            ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance());
        }
    }

    /**
     * Refills the header from the current login state. When logged in, the avatar is the remote
     * file URL if one is set, else the app logo. The name falls back from display name to account
     * name to a fixed unknown-user label: a name of "" with account "abc" shows abc, and both
     * empty shows the label. When logged out, it shows the logo and the not-logged-in label.
     */
    public void setUserInfo() {
        if (userModel.isLogin()) {
            User user = userModel.getCurrentUser();
            BmobFile userAvatar = user.getAvatar();
            String userName = user.getName();
            String userAccount = user.getUsername();
            Integer defaultLogo = R.drawable.logo;
            if (userAvatar != null) {
                String avatarUrl = userAvatar.getFileUrl();
                // Glide.with(this) ties the image load to this fragment's lifecycle.
                Glide.with(this).load(avatarUrl).into(mineAvatar);
            } else {
                Glide.with(this).load(defaultLogo).into(mineAvatar);
            }
            if (!TextUtils.isEmpty(userName)) {
                mineName.setText(userName);
            } else if (!TextUtils.isEmpty(userAccount)) {
                mineName.setText(userAccount);
            } else {
                mineName.setText("未知用户");
            }
        } else {
            Integer defaultLogo = R.drawable.logo;
            Glide.with(this).load(defaultLogo).into(mineAvatar);
            mineName.setText("未登录");
        }
        // Ends the refresh indicator after a 500 ms delay; this runs on every path, including
        // initData and the event handlers when no pull is in progress.
        refreshLayout.finishRefresh(500);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mine;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view writes in setUserInfo
     * need. After the header is refilled, PostOpusUpdataEvent is posted so other subscribers can
     * react to the login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        setUserInfo();
        EventBus.getDefault().post(new PostOpusUpdataEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserEditEvent event) {
        // A profile edit only refills the header; unlike login, no further event is posted.
        setUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop; EventBus rejects registering the same
        // subscriber twice, so both calls must move together. Events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        setUserInfo();
    }
}
