/*
 * A bottom panel that shows category tabs over a pager of music lists and plays the row the user
 * taps. When the enter animation ends it builds the categories, pager adapter and tabs, and
 * creates the MusicPlayerUtil. Between onStart and onStop it subscribes to MusicPlayerEvent and
 * compares each event with the remembered adapter and position: the same row toggles play and
 * pause, another row stops the old one and switches, and the first event starts playback.
 * setMusicCurrent caches the current row's views, and showOrHideMusicStatus reuses them.
 */
package com.zentafen.yssc.ui.fragment.player.bottom;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.MusicPlayerEvent;
import com.zentafen.yssc.model.bean.bmob.Category;
import com.zentafen.yssc.utils.MusicPlayerUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐播放Fragment(底部弹出的)
 */
public class MusicFragment extends BaseFragment {
    private QMUITabSegment tabSegment;
    private ViewPager contentViewPager;
    private List<Category> categories;
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * current_adapter and current_position together identify the playing row; null and -1 mean
     * nothing has played yet.
     */
    private BottomItemAdapter current_adapter = null;
    private int current_position = -1;
    /**
     * Views of the current row are cached when it becomes current, so the old row can still be
     * stopped after another is chosen.
     */
    private ImageView current_img;
    private AnimationDrawable current_status;
    private QMUIRoundButton current_qrb_player;
    private TextView current_duration;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initTopBar() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        categories = new ArrayList<>();
        categories.add(new Category("\u70ed\u95e8"));
        BottomMusicPagerAdapter bottomMusicPagerAdapter = new BottomMusicPagerAdapter(getChildFragmentManager(), categories);//数据适配
        contentViewPager.setAdapter(bottomMusicPagerAdapter);//内容页加载适配器
        contentViewPager.setCurrentItem(1,false);//定位到第二页个(index=1)
        for (Category category : categories) {
            tabSegment.addTab(new QMUITabSegment.Tab(category.getValue()));//根据分类信息,更新顶部分类信息
        }

        // 16 dp is converted to pixels and used both as the gap between tabs and as the segment's
        // side padding.
        int space = QMUIDisplayHelper.dp2px(getContext(), 16);//滚动模式下，Tab间的间距（单位Px）
        // 如果Tab的数量不固定（动态添加），则需要在每次添加Tab完成后，mTabSegment.notifyDataChanged()
        tabSegment.setHasIndicator(true);//设置是否显示指示器
        tabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);//设置为可滚动模式

        tabSegment.setItemSpaceInScrollMode(space);//Tab间的间距（单位Px）
        // Tabs were already added from the categories, so false links the pager without replacing
        // them with adapter titles.
        tabSegment.setupWithViewPager(contentViewPager, false);//关联内容页
        tabSegment.setPadding(space, 0, space, 0);

        // The player created here is released in onStop; a stop before this point has none.
        musicPlayerUtil = new MusicPlayerUtil(mActivity);
    }

    @Override
    protected void initView(View contentView) {
        tabSegment = (QMUITabSegment) findViewById(R.id.tabSegment);
        contentViewPager = (ViewPager) findViewById(R.id.contentViewPager);
        findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the top area goes through the activity's back handling.
                _mActivity.onBackPressed();
            }
        });
    }

    /**
     * MAIN delivery is needed because the handler changes views and animations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//事件订阅者方法
    public void onMessageEvent(MusicPlayerEvent musicPlayerEvent) {//接收播放事件
        if (current_adapter != null && current_position != -1) {//不是第一次播放
            // Adapters are compared by reference, so position 3 in another tab's adapter counts as
            // a different row.
            if (current_adapter == musicPlayerEvent.bottomItemAdapter && current_position == musicPlayerEvent.position) {//点击的是正在播放的item,暂停
                // The running animation stands for the play state: if it is running, the tap
                // pauses.
                if (current_status.isRunning()){
                    showOrHideMusicStatus(false);
                    musicPlayerUtil.stop();
                }else{
                    showOrHideMusicStatus(true);
                    musicPlayerUtil.player(current_adapter.getItem(current_position),current_qrb_player,current_duration);
                }
            }else{//点击的是别的item,播放
                //停止前一个item的播放
                showOrHideMusicStatus(false);
                //开始当前item的播放
                setMusicCurrent(musicPlayerEvent);
                // The old row must be hidden before setMusicCurrent overwrites the cached views;
                // change is then called for the new item instead of player.
                musicPlayerUtil.change(current_adapter.getItem(current_position),current_qrb_player,current_duration);
                showOrHideMusicStatus(true);
            }
        } else {//第一次播放
            // The first tap on row 0 caches row 0's views, starts its item and shows its
            // animation.
            setMusicCurrent(musicPlayerEvent);
            musicPlayerUtil.player(current_adapter.getItem(current_position),current_qrb_player,current_duration);
            showOrHideMusicStatus(true);
        }
    }

    /**
     * 设置当前播放音乐
     * @param musicPlayerEvent
     */
    public void setMusicCurrent(MusicPlayerEvent musicPlayerEvent) {
        current_adapter = musicPlayerEvent.bottomItemAdapter;
        current_position = musicPlayerEvent.position;
        // getViewByPosition needs the row currently laid out and the adapter bound to its
        // RecyclerView; the casts assume the row layout's widget types.
        current_img = (ImageView) current_adapter.getViewByPosition(current_position, R.id.iv_music_status);
        current_status = (AnimationDrawable) current_img.getBackground();
        current_qrb_player = (QMUIRoundButton) current_adapter.getViewByPosition(current_position, R.id.qrb_player);
        current_duration = (TextView) current_adapter.getViewByPosition(current_position, R.id.tv_bgm_duration);
    }

    /**
     * 显示或隐藏 动画音符
     * 该目的为了节省资源
     *
     * @param isShow
     */
    private void showOrHideMusicStatus(boolean isShow) {
        if (isShow) {
            current_img.setVisibility(View.VISIBLE);
            // The animation is started when the icon is shown and stopped before it is hidden, so
            // frames do not run on an invisible icon.
            current_status.run();
        } else {
            current_status.stop();
            current_img.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the register in onStart, so events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
        if (musicPlayerUtil != null) musicPlayerUtil.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);//注册事件订阅者（使订阅者生效）
    }
}
