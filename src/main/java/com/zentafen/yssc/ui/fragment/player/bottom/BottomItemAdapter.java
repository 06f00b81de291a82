/*
 * Binds BackMusic records to list rows and drives a playing animation on one row at a time.
 * convert fills each row's name, info and duration texts and registers the play and select buttons
 * as child-click targets, which the hosting list dispatches by view id. playMusic keeps the
 * position and AnimationDrawable of the animated row in shared fields, so each call either toggles
 * that row or moves the animation to another row. Row views are found through getViewByPosition,
 * which needs the adapter bound to its RecyclerView first.
 */
package com.zentafen.yssc.ui.fragment.player.bottom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import me.yokeyword.fragmentation.SupportFragment;

public class BottomItemAdapter extends BaseQuickAdapter<BackMusic, BottomItemAdapter.MyHolder> {
    private Context context;
    private SupportFragment fragment;
    private LayoutInflater inflater;
    private AnimationDrawable music_status;
    /**
     * -1 means no row has been animated yet; any other value is the adapter position whose
     * animation music_status holds.
     */
    private int current_music = -1;
    private ImageView iv_music;

    public BottomItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BottomItemAdapter(int layoutResId, Context activity, SupportFragment fragment) {
        super(layoutResId);
        this.context = activity;
        this.fragment = fragment;
    }

    @Override
    protected void convert(MyHolder helper, BackMusic item) {
        helper.tv_bgm_name.setText(item.getName());
        // Rows with no info show the name a second time rather than a blank line.
        if (TextUtils.isEmpty(item.getInfo())) {
            helper.tv_bgm_info.setText(item.getName());
        } else {
            helper.tv_bgm_info.setText(item.getInfo());
        }
        // An empty duration leaves the duration view's current text untouched.
        if (!TextUtils.isEmpty(item.getDuration())) {
            helper.tv_bgm_duration.setText(item.getDuration());
        }
        helper.addOnClickListener(R.id.qrb_player).addOnClickListener(R.id.qrb_select);
    }

    public View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Non-static, so its constructor can call the outer findViewById helper; each row view is
     * looked up once per holder and cached.
     */
    public class MyHolder extends BaseViewHolder {
        TextView tv_bgm_name;
        TextView tv_bgm_info;
        ImageView iv_music_status;
        QMUIRoundButton qrb_player;
        TextView tv_bgm_duration;
        QMUIRoundButton qrb_select;
        QMUILoadingView qlv_loading;

        public MyHolder(View view) {
            super(view);
            this.tv_bgm_name = (TextView) findViewById(view, R.id.tv_bgm_name);
            this.tv_bgm_info = (TextView) findViewById(view, R.id.tv_bgm_info);
            this.tv_bgm_duration = (TextView) findViewById(view, R.id.tv_bgm_duration);
            this.iv_music_status = (ImageView) findViewById(view, R.id.iv_music_status);
            this.qrb_player = (QMUIRoundButton) findViewById(view, R.id.qrb_player);
            this.qrb_select = (QMUIRoundButton) findViewById(view, R.id.qrb_select);
            this.qlv_loading = (QMUILoadingView) findViewById(view, R.id.qlv_loading);
        }
    }

    public void playMusic(int position) {
        if (current_music == -1) {//还没开始播放时
            iv_music = (ImageView) getViewByPosition(position, R.id.iv_music_status);
            // The animation is the background of the status image, so the row layout must give
            // that image an AnimationDrawable background or this cast fails.
            music_status = (AnimationDrawable) getViewByPosition(position, R.id.iv_music_status).getBackground();
            current_music = position;
            // setVisible(true, true) resets the animation to its first frame before run starts it.
            music_status.setVisible(true, true);
            music_status.run();
        } else {
            if (position == current_music) {//点击的是正在播放的item
                // On the same row the running state decides the action: tapping row 2 twice starts
                // it, then pauses it.
                if (music_status.isRunning()) {
                    music_status.stop();
                } else {
                    music_status.run();
                }
            } else {//点击的是别的item
                if (music_status != null) {//停止前一个item的播放
                    current_music = position;
                    // Hiding the old drawable halts its frames, and current_music already holds
                    // the new position: moving from row 2 to row 5 stops row 2 and starts row 5.
                    music_status.setVisible(false, true);
                    //开始当前item的播放
                    iv_music = (ImageView) getViewByPosition(position, R.id.iv_music_status);
                    music_status = (AnimationDrawable) getViewByPosition(position, R.id.iv_music_status).getBackground();
                    music_status.run();
                }
            }
        }
    }
}
