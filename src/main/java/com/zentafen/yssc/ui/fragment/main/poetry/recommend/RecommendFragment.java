/*
 * Shows the recommend page: a banner carousel above a tab strip with one RecommendItemFragment
 * page per works category. initData first draws banners and tabs from the disk cache, then starts
 * a pull-to-refresh if either cache is empty or the network is connected. onRefresh asks
 * BannerModel for banners, with results coming back through the BannerListener callbacks, and asks
 * ConfigModel for the category tabs. Each successful result is written back to the cache and
 * redrawn. Rebuilding the tabs posts a RecommendItemRefreshEvent so started item pages reload, and
 * every screen this page opens is started through MainFragment, two parent levels up.
 */
package com.zentafen.yssc.ui.fragment.main.poetry.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bmob.v3.exception.BmobException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.adapter.CollectionWorksAdapter;
import com.zentafen.yssc.adapter.SimpleVPAdapter;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.RecommendItemRefreshEvent;
import com.zentafen.yssc.listener.BannerListener;
import com.zentafen.yssc.model.BannerModel;
import com.zentafen.yssc.model.CollectionWorksModel;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.bean.bmob.Banner;
import com.zentafen.yssc.model.bean.bmob.CollectionWorks;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.PoetryFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.ui.fragment.web.WebFragment;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.NetworkUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("all")
public class RecommendFragment extends BaseFragment implements BannerListener, OnRefreshListener {

    private static final String TAG = "RecommendFragment";

    /**
     * Disk-cache key for the last banner list received, read back in initData before any network
     * call.
     */
    private static final String CACHE_BANNER = "banner";
    private static final String CACHE_RECOMMEND_WORKS = "recommend_works";

    private QMUITopBar mTopBar;
    private SmartRefreshLayout refreshLayout;
    private BGABanner bgaBanner;
    private CollectionWorksAdapter worksAdapter;
    private BannerModel bannerModel;
    private CollectionWorksModel worksModel;
    //头部参数
    private static final String ASSORT_CONFIG = "assort_config";
    private static final String CONFIG = "config";


    private QMUITabSegment tab_segment;

    private ViewPager view_pager;

    private SimpleVPAdapter simpleVPAdapter;

    public static RecommendFragment newInstance(){
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_recommend2;
    }

    @Override
    protected void initView(View v) {
        refreshLayout = findViewById(R.id.refreshLayout);
        tab_segment = findViewById(R.id.tab_segment);
        view_pager = findViewById(R.id.view_pager);

        worksAdapter = new CollectionWorksAdapter(R.layout.item_works_layout);
        worksAdapter.setRecommend(true);
        bgaBanner = findViewById(R.id.bga_banner);
    }

    @Override
    protected void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        // The parent must be a PoetryFragment or this cast throws; the local is captured by the
        // search button's click listener.
        PoetryFragment parentFragment = (PoetryFragment) getParentFragment();
        mTopBar.setCenterView(parentFragment.getCenterTabView());
        QMUIAlphaImageButton button = mTopBar.addRightImageButton(R.drawable.ic_search_24, R.id.topbar_right);
        button.setColorFilter(ContextCompat.getColor(mActivity,R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.openSearchFragment();
            }
        });
    }

    @Override
    protected void initData() {
        worksModel = CollectionWorksModel.newInstance();
        bannerModel = BannerModel.newInstance();

        // Either list is null on first run or after a cache miss; both keys are only written by
        // the success callbacks below.
        List<WorksAssort> worksAssorts = (List<WorksAssort>) CacheDiskStaticUtils.getSerializable(ASSORT_CONFIG);
        List<Banner> banners = (List<Banner>) CacheDiskStaticUtils.getSerializable(CACHE_BANNER);
        if(banners!=null && banners.size()>0){
            loadBanner(banners);
        }
        if(worksAssorts!=null && worksAssorts.size()>0){
            initTabsAndViewPager(worksAssorts);
        }
        // If either cache is missing or empty, a refresh always starts 400 ms later. If both are
        // present, it starts only when connected, so offline the cached banners and tabs are left
        // on screen untouched.
        if(worksAssorts== null || worksAssorts.size()<=0 || (banners==null||banners.size()<=0)){
            refreshLayout.autoRefresh(400);
        }else{
            if(NetworkUtils.isConnected()){
                refreshLayout.autoRefresh(400);
            }
        }
    }

    @Override
    protected void initListener() {
        worksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CollectionWorks compositions = (CollectionWorks) adapter.getData().get(position);
                // The grandparent must be MainFragment; the same two-level walk is used for banner
                // clicks.
                MainFragment mainFragment = (MainFragment)getParentFragment().getParentFragment();
                mainFragment.startBrotherFragment(RecordFragment.newInstance(compositions.getWork_id()));
            }
        });
        // With this fragment as listener, both a pull and autoRefresh end up in onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // The false argument means tab titles are not taken from the adapter; tabs are added by
        // hand in initTabsAndViewPager.
        tab_segment.setupWithViewPager(view_pager,false,true);
        view_pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                Log.d(TAG, "onAdapterChanged: ");
            }
        });
    }

    @Override
    public void onBannerQuerySuccess(List<Banner> data) {
        loadBanner(data);
        // The list is cached after drawing, even when empty; an empty cached list makes the next
        // initData treat banners as missing and force a refresh.
        CacheDiskStaticUtils.put(CACHE_BANNER, (Serializable) data);
    }

    /**
     * Nothing to close here: the refresh indicator is finished only by the tab config callbacks in
     * onRefresh.
     */
    @Override
    public void onBannerFinish() {

    }


    /**
     * An empty list hides the carousel and returns before any adapter or data is set. Sorting
     * happens before URLs and tips are taken, and the click delegate reads the same list by
     * position.
     */
    private void loadBanner(final List<Banner> banners){
        if(banners.size()<=0){
            bgaBanner.setVisibility(View.GONE);
            return;
        }

        Banner.sort(banners);

        final List<String> imgs = Banner.getImgUrl(banners);
        final List<String> tips = Banner.getTips(banners);
        bgaBanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // The model passed in is an entry from imgs; the holder image covers both loading
                // and failure, and dontAnimate avoids a fade on each page swap.
                RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.img_holder)
                    .error(R.drawable.img_holder)
                    .centerCrop()
                    .dontAnimate();
                Glide.with(getActivity())
                    .load(model)
                    .apply(options)
                    .into((ImageView) itemView);
            }
        });
        bgaBanner.setData(imgs, tips);
        bgaBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                Banner curBanner = banners.get(position);
                Integer action = curBanner.getAction();
                // Action 1 opens the work whose id is in data, so data must parse as an int.
                // Action 2 opens data in a WebFragment. Any other action, no action, or empty
                // data, does nothing.
                if(Integer.valueOf(1).equals(action)){
                    if(!TextUtils.isEmpty(curBanner.getData())){
                        MainFragment mainFragment = (MainFragment)getParentFragment().getParentFragment();
                        mainFragment.startBrotherFragment(RecordFragment.newInstance(Integer.parseInt(curBanner.getData())));
                    }
                }else if(Integer.valueOf(2).equals(action)){
                    if(!TextUtils.isEmpty(curBanner.getData())){
                        MainFragment mainFragment = (MainFragment)getParentFragment().getParentFragment();
                        mainFragment.startBrotherFragment(WebFragment.newInstance(curBanner.getData()));
                    }
                }
            }
        });
    }

    @Override
    public void onBannerQueryError(BmobException e) {
        // A failed banner query only hides the carousel; it does not end the refresh, which waits
        // on the tab config request.
        bgaBanner.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The banner and tab requests run side by side. Only the tab config outcome finishes the
        // refresh, so a banner error alone never leaves it running.
        bannerModel.query(this);

        ConfigModel configModel = ConfigModel.getInstance();
        configModel.getHomeTabs(new ConfigModel.ConfigListener<List<WorksAssort>>() {
            @Override
            public void onConfigError() {
                // On failure the cached tabs stay as they were; only the indicator reports
                // failure.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onConfigSuccess(List<WorksAssort> data) {
                // Cached before the rebuild, so the next cold start shows these same tabs.
                CacheDiskStaticUtils.put(ASSORT_CONFIG, (Serializable) data);
                initTabsAndViewPager(data);
                refreshLayout.finishRefresh(true);
            }
        });

    }

    /**
     * Rebuilds all tabs and their pages. The adapter is created once, and later calls only swap
     * its fragment list.
     */
    private void initTabsAndViewPager(List<WorksAssort> worksAssorts){
        // Clearing first keeps repeated calls, from the cache and then from a refresh, from adding
        // the tabs twice.
        tab_segment.reset();
        List<BaseFragment> fragments = new ArrayList<>();
        for(WorksAssort curAssort : worksAssorts){
            tab_segment.addTab(new QMUITabSegment.Tab(curAssort.getAssortValue()));
            fragments.add(RecommendItemFragment.newInstance(curAssort));
        }
        tab_segment.notifyDataChanged();
        // Example: a first call from cache with 3 categories creates the adapter with those 3
        // pages and attaches it; a later refresh returning 4 reaches setNewItems with 4 fresh
        // pages.
        if(simpleVPAdapter == null){
            simpleVPAdapter = new SimpleVPAdapter(getChildFragmentManager(),fragments);
        }
        if(view_pager.getAdapter()==null){
            view_pager.setAdapter(simpleVPAdapter);
        }else{
            simpleVPAdapter.setNewItems(fragments);
        }
        // The pager keeps its index across a rebuild. Example: on tab 2 when a refresh returns 2
        // categories, 2 is not below 2, so no event is posted.
        int curItem = view_pager.getCurrentItem();
        // Every started RecommendItemFragment reloads on this event. The receiver does not check
        // the id it carries. With no tabs there is no page to reload.
        if (curItem < worksAssorts.size())
            EventBus.getDefault().post(new RecommendItemRefreshEvent(worksAssorts.get(curItem).getObjectId()));
    }
}
