/*
 * Hosts the app's five top-level tabs in one container and switches between them from a bottom
 * navigation bar. initView creates the tab fragments on first creation, or finds the existing ones
 * again after the fragment is restored, and stores them in mFragments. initListener then maps each
 * bar position to the same array index, showing one tab and hiding the previous one. initData
 * syncs the signed-in user and, in admin mode, refreshes the work categories. While started, the
 * fragment listens for login and logout events, shows a blocking dialog when the account is
 * closed, and logs out through a chain of events.
 */
package com.zentafen.yssc.ui.fragment.main;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.base.BaseFragmentAdapter;
import com.zentafen.yssc.event.LoginSuccessEvent;
import com.zentafen.yssc.event.QuitAccountEvent;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.ui.fragment.main.circle.CircleFragment;
import com.zentafen.yssc.ui.fragment.main.discovery.RhesisFragment;
import com.zentafen.yssc.ui.fragment.main.mine.MineFragment;
import com.zentafen.yssc.ui.fragment.main.opus.postopus.PostOpusFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.PoetryFragment;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.ToastUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主Fragment，管理底部导航栏对应的五个顶层fragment
 */
public class MainFragment extends BaseFragment {
    private static final int DEFAULT_INDEX = 0;
    private BaseFragmentAdapter mAdapter;
    public static int REQ_OPUS_UPDATE = 10010;
    private BottomNavigationViewEx mBottomBarLayout;
    /**
     * Slot i holds the tab for bottom bar menu position i, so the array order must follow the
     * menu's item order; slot 0 is also the tab shown first.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initListener() {
        // Relies on initView having run first, since it assigns mBottomBarLayout and fills every
        // mFragments slot used here.
        mBottomBarLayout.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Starts at 0 to match DEFAULT_INDEX, the tab that loadMultipleRootFragment shows
            // first.
            private int previousPosition = 0;

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int currentPosition = mBottomBarLayout.getMenuItemPosition(menuItem);
                // Tapping the tab already shown returns false and changes nothing. Example: from
                // tab 0, tapping position 2 shows mFragments[2], hides mFragments[0] and remembers
                // 2; a later tap on position 2 does nothing.
                if (currentPosition != previousPosition) {
                    showHideFragment(mFragments[currentPosition], mFragments[previousPosition]);
                    previousPosition = currentPosition;
                    return true;
                }
                return false;
            }
        });
        //设置默认选中事件，模拟一下导航栏点击事件
        mBottomBarLayout.setCurrentItem(DEFAULT_INDEX);
    }

    @Override
    protected void initData() {
        // The account is synced from the server only when a user is signed in. The closed-account
        // check runs only after a successful sync; a failed sync just logs the error code and
        // message.
        if (UserModel.getInstance().isLogin()) {
            BmobUser.fetchUserInfo(new FetchUserInfoListener<BmobUser>() {
                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if (e == null) {
                        Log.e("同步信息成功：", bmobUser.getUsername());
                        checkAccount();
                    } else {
                        Log.e("同步信息失败：", e.getErrorCode() + ":" + e.getMessage());
                    }
                }
            });
        }
        // The stored flag defaults to false, so a missing preference leaves admin mode off.
        boolean isAdmin = (Boolean) PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false);//管理员模式下更新作品分类
        if (isAdmin){
            ConfigModel.getInstance().setAllWorksAssort();
        }
    }

    /**
     * 登录状态变化后检查账号是否被封禁
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        checkAccount();
    }

    /**
     * Does nothing unless the current user is marked closed. Otherwise the dialog can't be
     * dismissed by back or an outside tap, so the user must choose. Signing out posts
     * QuitAccountEvent to the handler below, and accepting finishes the host activity.
     */
    private void checkAccount() {
        if (UserModel.getInstance().isClose()) {
            QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(mActivity)
                    .setMessage("您的账号已经被封禁！")
                    .addAction("退出账号", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            EventBus.getDefault().post(new QuitAccountEvent());
                            dialog.dismiss();
                        }
                    }).addAction(0, "好的", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            _mActivity.finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * 登出账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QuitAccountEvent event) {
        //登出
        BmobUser.logOut();
        // Clears the QQ sign-in authorization as well as the Bmob session.
        UMShareAPI.get(mActivity).deleteOauth(mActivity, SHARE_MEDIA.QQ,null);
        ToastUtil.showToast("注销成功");
        // Posting LoginSuccessEvent tells subscribers that the login state changed; this
        // fragment's own handler then reruns checkAccount.
        EventBus.getDefault().post(new LoginSuccessEvent());
    }


    @Override
    protected void initView(View view) {
        mBottomBarLayout = (BottomNavigationViewEx) findViewById(R.id.bottom_bar);
        mBottomBarLayout.enableShiftingMode(false);//取消底侧动态变化
        //初始化子fragment，
        SupportFragment firstFragment = findChildFragment(PoetryFragment.class);
        if (firstFragment == null) {
            mFragments[0] = PoetryFragment.newInstance();
            mFragments[1] = RhesisFragment.newInstance();
            mFragments[2] = CircleFragment.newInstance();
            mFragments[3] = PostOpusFragment.newInstance();
            mFragments[4] = MineFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_tab_container, DEFAULT_INDEX, mFragments[0], mFragments[1], mFragments[2], mFragments[3],mFragments[4]);
        } else {
            mFragments[DEFAULT_INDEX] = firstFragment;
            mFragments[1] = findChildFragment(RhesisFragment.class);
            mFragments[2] = findChildFragment(CircleFragment.class);
            mFragments[3] = findChildFragment(PostOpusFragment.class);
            mFragments[4] = findChildFragment(MineFragment.class);
        }
    }


    /**
     * Shows mFragments[showPosition], hides mFragments[hidePosition], then moves the bar to
     * showPosition. This fires the selection listener, which runs its own show/hide from its
     * remembered position.
     */
    public void selectPager(int showPosition,int hidePosition) {
        showHideFragment(mFragments[showPosition], mFragments[hidePosition]);
        mBottomBarLayout.setCurrentItem(showPosition);
    }

    /**
     * Child tabs reach this through getParentFragment(), so a new page is started by MainFragment
     * itself rather than by the tab.
     */
    public void startBrotherFragment(SupportFragment targetFragment) {
        super.start(targetFragment);
    }

    public void startForResultFragment(SupportFragment targetFragment,int requestCode) {
        super.startForResult(targetFragment,requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so login and logout events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Time of the last back press that only showed the hint; starting at 0 makes the first press
     * always show it.
     */
    private long lastPressedTime = 0L;

    //两次返回间隔超过2秒时只提示，否则交给默认处理
    @Override
    public boolean onBackPressedSupport() {
        // Example: a press at time t shows the hint and stores t. A second press at t+1500 ms
        // falls within 2000 ms and goes to super, while one at t+2500 ms shows the hint again and
        // stores the new time.
        long curPressedTime = System.currentTimeMillis();
        if (curPressedTime - lastPressedTime > 2000) {
            ToastUtil.showToast("再按一次退出程序");
            lastPressedTime = curPressedTime;
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main;
    }

}
