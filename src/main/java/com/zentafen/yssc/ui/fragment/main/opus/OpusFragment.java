/*
 * Hosts two pages, uploaded works at index 0 and local works at index 1, in a view pager whose tab
 * strip is placed in the top bar's center view. A settings button in the top bar opens a checkbox
 * dialog that stores the "showPost" preference and posts an OpusUpdataEvent, which
 * LocalOpusFragment receives so it can reload its list. Setup happens in initTopBar, and it
 * depends on call order. initTabAndPager reads qvp, which initView assigns, and mTabSegment, which
 * getCenterView assigns.
 */
package com.zentafen.yssc.ui.fragment.main.opus;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.OpusUpdataEvent;
import com.zentafen.yssc.ui.fragment.main.opus.localopus.LocalOpusFragment;
import com.zentafen.yssc.ui.fragment.main.opus.postopus.PostOpusFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class OpusFragment extends BaseFragment {

    private QMUITabSegment mTabSegment;
    private QMUIViewPager qvp;
    /**
     * Slot order must match the tab order added in initTabAndPager, since the pager maps page i to
     * mFragments[i].
     */
    private SupportFragment[] mFragments = new SupportFragment[2];
    /**
     * Kept in a field so the confirm listener can read the checkbox state from the builder; it is
     * replaced on every button click.
     */
    QMUIDialog.CheckBoxMessageDialogBuilder dialogBuilder;

    public static OpusFragment newInstance() {
        
        Bundle args = new Bundle();
        OpusFragment fragment = new OpusFragment();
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
        MyUtil.setTopBarPadding(mActivity,mTopBar);
        mTopBar.addRightImageButton(R.drawable.ic_settings_black,R.id.topbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to true when the preference was never set, so uploaded works are shown
                // by default.
                boolean showPost = (boolean) PreferencesUtils.getParam("showPost",true);
                dialogBuilder = new QMUIDialog.CheckBoxMessageDialogBuilder(mActivity)
                        .setTitle("显示设置")
                        .setMessage("显示已上传的本地作品")
                        .setChecked(showPost)
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        PreferencesUtils.setParam("showPost",dialogBuilder.isChecked(),true);
                        // LocalOpusFragment subscribes to this event and reruns its query with the
                        // new setting.
                        EventBus.getDefault().post(new OpusUpdataEvent());//发送更新订阅事件
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
        });
        // getCenterView must run before initTabAndPager, because it is what assigns mTabSegment.
        mTopBar.setCenterView(getCenterView());
        initTabAndPager();
    }

    private void initTabAndPager() {
        mFragments[0] = PostOpusFragment.newInstance();
        mFragments[1] = LocalOpusFragment.newInstance();
        // The child fragment manager is used because the pages are nested inside this fragment.
        qvp.setAdapter(new MyAdapter(getChildFragmentManager()));

        mTabSegment.addTab(new QMUITabSegment.Tab("上传作品"));
        mTabSegment.addTab(new QMUITabSegment.Tab("本地作品"));

        // 16 dp converted to pixels for the current screen density, for example 48 px at density
        // 3.
        int space = QMUIDisplayHelper.dp2px(getContext(), 16);
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        // Passing false keeps the two tabs added above rather than reading titles from the
        // adapter, which defines none.
        mTabSegment.setupWithViewPager(qvp, false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_opus;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(View view) {
        qvp = (QMUIViewPager) findViewById(R.id.qvp);
    }

    /**
     * Inflates the tab strip layout without a parent and keeps a reference to its tab segment for
     * initTabAndPager.
     */
    public View getCenterView() {
        View view = View.inflate(mActivity, R.layout.topbar_tabsegment_layout, null);
        mTabSegment = (QMUITabSegment) view.findViewById(R.id.tabSegment);
        return view;
    }

    /**
     * Serves the prebuilt fragments from mFragments, so the page count is always 2.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments[i];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

    }
}
