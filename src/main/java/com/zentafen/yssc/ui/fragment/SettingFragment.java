/*
 * Builds a settings list with one section: an admin-mode toggle shown only to admin users, then a
 * log-out item. The toggle state is kept in preferences under OPEN_ADMIN, and switching it on also
 * calls ConfigModel.setAllWorksAssort. Log-out asks for confirmation in a dialog, then posts a
 * QuitAccountEvent on the default EventBus and pops this fragment. When nobody is logged in, a
 * short tip is shown instead. initView finds the group list view and then builds all items in one
 * pass.
 */
package com.zentafen.yssc.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.QuitAccountEvent;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.utils.DrawableUtils;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment {

    private QMUIGroupListView mGroupListView;
    /**
     * Preference key holding the admin-mode switch state. It is read when the list is built and
     * written on every toggle.
     */
    public static String OPEN_ADMIN = "open_admin";
    QMUICommonListItemView openAdmin;
    QMUICommonListItemView loginOut;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        mTopBar.setTitle(R.string.fragment_setting);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }


    /**
     * Collects the items in a list first, so the admin toggle can be left out for non-admins
     * before the section is assembled.
     */
    private void initItem() {
        List<QMUICommonListItemView> commonListItemViewList = new ArrayList<>();
        openAdmin = mGroupListView.createItemView("开启管理模式");
        openAdmin.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_admin));
        openAdmin.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);

        Switch aSwitch = new Switch(mActivity);
        aSwitch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The switch ignores direct touches. The row's click listener below toggles it through
        // performClick, so tapping anywhere on the row flips it.
        aSwitch.setClickable(false);
        openAdmin.addAccessoryCustomView(aSwitch);
        // The saved state is applied before the listener is attached. Restoring it therefore
        // neither writes the preference back nor triggers setAllWorksAssort.
        aSwitch.setChecked((Boolean) PreferencesUtils.getParam(OPEN_ADMIN, false));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.setParam(OPEN_ADMIN, isChecked);
                // Only switching on calls setAllWorksAssort. Switching off just stores false.
                if (isChecked) {
                    ConfigModel.getInstance().setAllWorksAssort();
                }
            }
        });
        // The item and its switch are created for every user, but the item is added to the section
        // only for admins.
        if (UserModel.getInstance().isAdmin()) {
            commonListItemViewList.add(openAdmin);
        }
        openAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aSwitch.performClick();
            }
        });

        //退出登录
        loginOut = mGroupListView.createItemView("退出登录");
        loginOut.setImageDrawable(DrawableUtils.tint(mActivity, R.drawable.mine_quit));
        loginOut.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLoginOut();
            }
        });
        commonListItemViewList.add(loginOut);


        QMUIGroupListView.Section section = QMUIGroupListView.newSection(getContext()).setTitle("基础设置");

        // Items appear in the order they were added: the admin toggle if present, then log-out,
        // which is always last.
        for (QMUICommonListItemView commonListItemView : commonListItemViewList) {
            section.addItemView(commonListItemView, null);
        }
        section.addTo(mGroupListView);
    }

    private void goLoginOut() {
        // The confirmation dialog is shown only for a logged-in user. Its cancel action simply
        // dismisses it.
        if (UserModel.getInstance().isLogin()) {
            new QMUIDialog.MessageDialogBuilder(mActivity)
                    .setTitle("温馨提示")
                    .setMessage("是否要注销账号？")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, "注销", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // The quit event is posted first, then the dialog is dismissed, and
                            // finally this fragment is popped off the stack.
                            EventBus.getDefault().post(new QuitAccountEvent());
                            dialog.dismiss();
                            pop();
                        }
                    })
                    .create().show();
        } else {
            // The tip closes itself after 1000 ms.
            TipDialogUtil.showTextTipAndAutoCancel(mActivity, "未登录", 1000);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(View view) {
        mGroupListView = (QMUIGroupListView) findViewById(R.id.groupListView);
        // initItem relies on mGroupListView, so the lookup must come first.
        initItem();
    }

}
