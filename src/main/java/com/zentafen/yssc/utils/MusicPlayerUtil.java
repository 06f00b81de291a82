/*
 * Plays a BackMusic track through a caching HTTP proxy with a single MediaPlayer and mirrors its
 * state on the button and duration text last handed to player. player sets the proxied source and
 * prepares in the background with the button disabled as "加载中"; onPrepared starts playback and
 * relabels it "停止"; completion, stop and release set it back to "试听" and clear the duration text.
 * The MediaPlayer is created lazily and dropped by release, so stop needs a prior player call.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zentafen.yssc.MyApplication;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.IOException;

public class MusicPlayerUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private QMUIRoundButton current_qrb_player;
    private TextView current_duration;

    /**
     * Static, so all instances share one proxy, and each constructor replaces it with the one the
     * application returns.
     */
    private static HttpProxyCacheServer mProxy;

    public MusicPlayerUtil(Context context) {
        mContext = context;
        mProxy = MyApplication.getProxy(context);
    }

    /**
     * 音乐播放
     */
    public void player(BackMusic backMusic, QMUIRoundButton qrb_player, TextView duration_tv) {

        if (mMediaPlayer == null)
            initMediaPlayer();
        current_qrb_player = qrb_player;
        current_duration = duration_tv;

        // The track's file URL is routed through the proxy, which serves it from its local cache
        // once downloaded.
        String proxyUrl = mProxy.getProxyUrl(backMusic.getMusic().getFileUrl());// 缓存播放
        try {
            mMediaPlayer.setDataSource(proxyUrl);
            current_qrb_player.setEnabled(false);
            current_qrb_player.setText("加载中");
            // Preparation runs in the background; onPrepared fires when it ends and starts
            // playback.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * 背景音乐停止
     */
    public void stop() {
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        backStatus();
    }

    public void change(BackMusic backMusic, QMUIRoundButton qrb_player, TextView duration_tv) {
        stop();
        backStatus();
        player(backMusic, qrb_player, duration_tv);
    }

    /**
     * 背景音乐为播放时状态
     */
    private void backStatus() {
        if (current_qrb_player != null) {
            current_qrb_player.setText("试听");
            current_qrb_player.setEnabled(true);
        }
        if (current_duration != null)
            current_duration.setText("");
    }

    /**
     * 背景音乐释放
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            // Nulling the field makes the next player call build a fresh MediaPlayer.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Nothing plays now, so the current track's button offers to play it again.
        backStatus();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (current_qrb_player != null) {
            current_qrb_player.setEnabled(true);
            current_qrb_player.setText("停止");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        backStatus();
    }
}
