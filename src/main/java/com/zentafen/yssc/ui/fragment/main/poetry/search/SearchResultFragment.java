/*
 * Shows works that match a search keyword and lets the user page through them, search again, or
 * edit a work's categories and order. The keyword comes in through the fragment arguments and is
 * kept in searchValue. Every query goes through WorksModel.querySearch, which gets true from the
 * first load and refresh paths and false from load-more. Results come back to this fragment's
 * BaseListener callbacks, which fill the adapter and close the refresh layout. Search, refresh and
 * load-more all read the shared searchValue, so a new search changes what later pages fetch.
 */
package com.zentafen.yssc.ui.fragment.main.poetry.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.WorksAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.WorksModel;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.ui.fragment.main.opus.DashLineItemDivider;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultFragment extends BaseFragment implements BaseListener<Works>, OnRefreshLoadMoreListener {
    /**
     * Argument key for the keyword: newInstance writes it and onCreate reads it back.
     */
    public static final String SEARCH_VALUE = "search_value";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerview;
    private QMUIEmptyView emptyView;
    private WorksAdapter worksAdapter;
    private WorksModel worksModel;
    /**
     * The current keyword, read by every query; a search from the top-bar dialog replaces it, so
     * later refresh and load-more calls follow the new keyword.
     */
    private String searchValue;

    /**
     * The keyword goes into the arguments Bundle rather than a field, so it is read back in
     * onCreate from the fragment's arguments.
     */
    public static SearchResultFragment newInstance(String value) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_VALUE, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives "" and missing arguments leave null; the TextUtils.isEmpty checks
        // treat both as no keyword.
        if (getArguments() != null) {
            searchValue = getArguments().getString(SEARCH_VALUE, "");
        }
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mTopBar.addRightImageButton(R.drawable.ic_search_24, R.id.topbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        // With no keyword the title stays unset and only the fixed subtitle shows.
        if (!TextUtils.isEmpty(searchValue))
            mTopBar.setTitle(searchValue);
        mTopBar.setSubTitle("搜索结果");

        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    private void openSearch() {
        // The current keyword is handed to the search box, and its result is reported through the
        // listener set below.
        SearchFragment searchFragment = SearchFragment.newInstance(searchValue);
        searchFragment.setOnSearchClickListener(new IOnSearchClickListener() {
            @Override
            public void OnSearchClick(String keyword) {
                // An empty keyword runs no query and only shows a one-second hint.
                if (!TextUtils.isEmpty(keyword)) {
                    // Old rows are cleared first so the previous keyword's results never sit
                    // beside the new ones, and searchValue is updated before querying because
                    // onRefresh and onLoadMore reuse it.
                    worksAdapter.setNewData(new ArrayList<>());
                    searchValue = keyword;
                    mTopBar.setTitle(searchValue);
                    worksModel.querySearch(searchValue, true, SearchResultFragment.this);
                } else {
                    TipDialogUtil.showTextTipAndAutoCancel(mActivity, "请输入关键词搜索", 1000);
                }
            }
        });
        searchFragment.showFragment(getFragmentManager(), "SearchFragment");
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Manage dialog for one row: checkboxes for categories and a number field for order, saved
        // to Bmob on confirm.
        worksAdapter.setOnSetWorkViewClickListener(new WorksAdapter.OnSetWorkViewClickListener() {
            @Override
            public void onClick(int position) {
                Works works = worksAdapter.getItem(position);
                QMUIDialog qmuiDialog = new QMUIDialog.CustomDialogBuilder(mActivity)
                        .setLayout(R.layout.dialog_work_set_layout)
                        .setTitle(works.getTitle())
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The dialog is dismissed first, but its views are still found
                                // through dialog.findViewById and read afterwards.
                                dialog.dismiss();

                                QMUIFloatLayout qfl = dialog.findViewById(R.id.qfl);
                                MaterialEditText et_work_order = dialog.findViewById(R.id.et_work_order);

                                String order_text = et_work_order.getText().toString().trim();

                                List<String> worksAssortIds = new ArrayList<>();
                                // Each child of the float layout is cast to CheckBox, and its tag
                                // holds the category objectId set when the boxes were built below.
                                // Checked tags become the new id list, and none checked gives an
                                // empty list.
                                for (int i = 0; i < qfl.getChildCount(); i++) {
                                    CheckBox checkBox = (CheckBox) qfl.getChildAt(i);
                                    if (checkBox.isChecked()) {
                                        worksAssortIds.add((String) checkBox.getTag());
                                    }
                                }

                                Integer order;
                                // An empty or non-numeric field, such as "" or "3a", makes
                                // parseInt throw; a toast is shown and no update is sent.
                                try {
                                    order = Integer.parseInt(order_text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("错误");
                                    return;
                                }

                                // A fresh Works holds only the two edited fields and is applied to
                                // the row's record through the original objectId.
                                Works newWorks = new Works();
                                newWorks.setWorksAssortId(worksAssortIds);
                                newWorks.setOrder(order);

                                newWorks.update(works.getObjectId(), new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        // On success the same values are copied into the adapter's
                                        // item and only that row is redrawn, so no requery is
                                        // needed; on failure the local item is left as it was.
                                        if (e == null) {
                                            ToastUtil.showToast("修改成功");
                                            works.setWorksAssortId(newWorks.getWorksAssortId());
                                            works.setOrder(newWorks.getOrder());
                                            worksAdapter.notifyItemChanged(position);
                                        } else {
                                            ToastUtil.showToast("修改失败");
                                        }
                                    }
                                });
                            }
                        })
                        .create();

                // The checkboxes are filled in after create() and before show(); the confirm
                // action later reads these same views.
                QMUIFloatLayout qfl = qmuiDialog.findViewById(R.id.qfl);
                MaterialEditText et_work_order = qmuiDialog.findViewById(R.id.et_work_order);

                // With no category list from ConfigModel no boxes are added, so confirming sends
                // an empty id list.
                List<WorksAssort> allWorksAssort = ConfigModel.getInstance().getAllWorksAssort();
                if (allWorksAssort != null) {
                    for (WorksAssort assort : allWorksAssort) {
                        CheckBox checkBox = new CheckBox(mActivity);
                        checkBox.setText(assort.getAssortValue());
                        checkBox.setTag(assort.getObjectId());
                        checkBox.setChecked(works.hasAssort(assort.getObjectId()));
                        qfl.addView(checkBox);
                    }
                }

                // A null order shows as an empty field, and confirming it unchanged hits the parse
                // error above.
                et_work_order.setText(works.getOrder() == null ? "" : works.getOrder().toString());

                qmuiDialog.show();
            }
        });
        worksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Works item = (Works) adapter.getData().get(position);
                // The item's id is passed to RecordFragment, which is pushed on top of this one.
                start(RecordFragment.newInstance(item.getId()));
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on initView having already built worksAdapter and found the views.
        recyclerview.setAdapter(worksAdapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerview.addItemDecoration(new DashLineItemDivider());

        worksModel = WorksModel.newInstance();
        // With a keyword, the loading state shows until onLoadFinish and the first page is
        // requested. With none, only a prompt shows and no query runs until the user searches.
        if (!TextUtils.isEmpty(searchValue)) {
            emptyView.show(true);
            worksModel.querySearch(searchValue, true, this);
        } else
            emptyView.show("", "请输入关键词搜索");
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);

        worksAdapter = new WorksAdapter(R.layout.item_works_layout);
        // The stored preference is cast straight to Boolean, and manage mode turns on only when it
        // is true.
        if ((Boolean) PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false)) {
            worksAdapter.setManageMode(true);
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_search_result;
    }

    /**
     * A refresh replaces the whole list. Here hasNextData == false closes paging at once, and true
     * leaves load-more open; onLoadMoreSuccess follows the same rule.
     */
    @Override
    public void onRefreshSuccess(List<Works> list, boolean hasNextData) {
        worksAdapter.setNewData(list);
        refreshLayout.finishRefresh(true);

        if (!hasNextData)
            refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadStart() {
    }

    /**
     * Appends at the end. finishLoadMore(0, true, !hasNextData) ends with no delay and marks no more
     * data when hasNextData is false.
     */
    @Override
    public void onLoadMoreSuccess(List<Works> list, boolean hasNextData) {
        worksAdapter.addData(worksAdapter.getData().size(), list);

        refreshLayout.finishLoadMore(0, true, !hasNextData);
    }

    @Override
    public void onLoadError(String msg) {
        // Both refresh and load-more are closed as failed because this callback does not say which
        // request failed.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);

        ToastUtil.showToast(msg);
    }

    @Override
    public void onLoadFinish() {
        // The loading state is always cleared first. An empty list then shows "无数据" with a button
        // whose autoRefresh leads to onRefresh and a fresh first-page query.
        emptyView.hide();
        if (worksAdapter.getData().size() <= 0)
            emptyView.show(false, "无数据", null, "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.autoRefresh();
                }
            });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Asks for the next page of the current keyword, so a keyword changed through the search
        // dialog carries into paging.
        worksModel.querySearch(searchValue, false, this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Restarts from the first page of the current searchValue.
        worksModel.querySearch(searchValue, true, this);
    }
}
