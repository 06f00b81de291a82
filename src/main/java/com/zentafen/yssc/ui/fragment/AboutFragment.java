/*
 * Shows an about screen whose top bar back button hands control to the hosting activity's back
 * handling. It wires two gestures: tapping the link text opens a chat URI in a messaging app, but
 * only when that app is installed, and long-pressing the logo copies the logged-in user's object
 * id to the clipboard. initListener uses the two views that initView looks up.
 */
package com.zentafen.yssc.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.AppUtils;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutFragment extends BaseFragment {
    private TextView tv_link;
    private QMUIRadiusImageView logo;

    /**
     * Attaches an empty Bundle, so getArguments() in onCreate is non-null for instances built
     * here.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        return R.layout.fragment_about;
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
        mTopBar.setTitle(R.string.fragment_about);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否安装了qq
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";//uin是发送过去的qq号码
                    // The installed check matters because startActivity throws
                    // ActivityNotFoundException when no app handles the custom scheme. When the
                    // app is missing, the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
                }
            }
        });
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copying happens only for a logged-in user. Otherwise a toast reports that the
                // user is not logged in, and the clipboard is left untouched.
                if (UserModel.getInstance().isLogin()) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The same object id is read again for the toast, so the message shows exactly
                    // what was copied.
                    ClipData clip = ClipData.newPlainText("text", UserModel.getInstance().getUserObjectId());
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showToast("复制成功：" + UserModel.getInstance().getUserObjectId());
                } else {
                    ToastUtil.showToast("未登录");
                }
                // Returning true marks the long press as consumed, so no click is dispatched after
                // it.
                return true;
            }
        });
    }

    @Override
    protected void initView(View view) {
        tv_link = (TextView) findViewById(R.id.tv_link);
        logo = (QMUIRadiusImageView) findViewById(R.id.logo);

    }


}
