/*
 * Hosts a two-page pager, recommendations and poems, and builds a tab segment bound to it that the
 * caller can place in a top bar. openSearchFragment shows a search dialog and opens the chosen
 * keyword in SearchResultFragment as a sibling through MainFragment. initData reads stored search
 * history in id order into a list of value strings.
 */
package com.zentafen.yssc.ui.fragment.main.poetry;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.SimpleVPAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.model.bean.sqlite.HistorySearch;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.recommend.RecommendFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.search.SearchResultFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.works.WorksFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class PoetryFragment extends BaseFragment {

    private QMUIViewPager qvp;

    /**
     * @return 新的PoetryFragment实例
     */
    public static PoetryFragment newInstance() {
        // No argument bundle is set, so getArguments() returns null for instances created here.
        return new PoetryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_poetry;
    }

    /**
     * No top bar is built. The pager is set up here instead, which needs qvp to have been found by
     * initView first.
     */
    @Override
    protected void initTopBar() {
        //ViewPager初始化
        initTabAndPager();
    }

    /**
     * The keyword passed to OnSearchClick goes unchanged into SearchResultFragment.newInstance,
     * which is started as a sibling of this fragment.
     */
    public void openSearchFragment() {
        SearchFragment searchFragment = SearchFragment.newInstance();
        searchFragment.setOnSearchClickListener(new IOnSearchClickListener() {
            @Override
            public void OnSearchClick(String keyword) {
                //此时应该切换Fragment,key即为选中item
                ((MainFragment)getParentFragment()).startBrotherFragment(SearchResultFragment.newInstance(keyword));
            }
        });
        searchFragment.showFragment(getFragmentManager(),"SearchFragment");
    }

    private void initTabAndPager(){
        List<BaseFragment> tabFragments = new ArrayList<>();
        tabFragments.add(RecommendFragment.newInstance());
        tabFragments.add(WorksFragment.newInstance());
        // The child fragment manager is used because the pages are nested inside this fragment.
        // List order sets the page index: 0 is recommendations and 1 is works, matching the tab
        // order added in getCenterTabView.
        SimpleVPAdapter adapter = new SimpleVPAdapter(getChildFragmentManager(), tabFragments);
        //QMUIViewPager设置SimpleVPAdapter
        qvp.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        //读取历史查询记录
        List<HistorySearch> historySearches = LitePal.order("id").find(HistorySearch.class);
        List<String> values = new ArrayList<>();
        if (historySearches!=null)
            for (HistorySearch h : historySearches) {
                values.add(h.getValue());
            }

    }

    @Override
    protected void initView(View root) {
        qvp = (QMUIViewPager) findViewById(R.id.qvp);
    }

    /**
     * 创建TopBar中间的TabSegment
     */
    public QMUITabSegment getCenterTabView(){
        // The inflated layout's root must be a QMUITabSegment or this cast fails. The view has no
        // parent and is meant to be added by the caller.
        QMUITabSegment centerTabView = (QMUITabSegment) View.inflate(mActivity, R.layout.topbar_tabsegment_layout, null);
        centerTabView.addTab(new QMUITabSegment.Tab("推荐"));
        centerTabView.addTab(new QMUITabSegment.Tab("诗词"));
        centerTabView.setDefaultSelectedColor(ContextCompat.getColor(getContext(), R.color.white));
        centerTabView.setDefaultNormalColor(ContextCompat.getColor(getContext(), R.color.grey_20));
        // Passing false keeps the two tabs added above rather than taking titles from the adapter.
        // Calling this before qvp has its adapter would leave the tabs unbound to any pages.
        centerTabView.setupWithViewPager(qvp, false);
        return centerTabView;
    }
}
