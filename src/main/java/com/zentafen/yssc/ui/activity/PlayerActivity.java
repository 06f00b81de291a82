/*
 * Turns the "work" extra into an audio source, builds a MediaPlayer that prepares asynchronously,
 * and then drives a PlayPauseView and a time label from the player's callbacks. A main-thread
 * Handler reposts UPDATE_CURRENT every second while playing. Starting playback posts the message,
 * and pause, completion, error, onPause and onDestroy remove it, so the label stops when playback
 * does. The player is created only once a non-empty source is found, and it is released and nulled
 * in onDestroy.
 */
package com.zentafen.yssc.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.datatype.BmobFile;

import com.zentafen.yssc.MyApplication;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.ui.view.playorpause.PlayPauseView;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TextUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.SpanUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.io.Serializable;

/**
 * Plays one recording, passed as the Intent extra "work": a Post or an OpusPost (the uploaded
 * file, streamed through the cache proxy) or a WorksData (the local mp3). The poem's title and
 * author, and an uploaded one's text, are shown above a play/pause button and the playing time.
 */
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int UPDATE_CURRENT = 1;
    private QMUITopBarLayout mTopBar;
    private TextView tv_title;
    private TextView tv_author;
    private TextView tv_content;
    private TextView tv_time;
    private PlayPauseView ppv_play;
    /**
     * Null until a source is found, after a failed setDataSource, and after onDestroy.
     */
    private MediaPlayer player;

    /**
     * Refreshes the time label once a second while playing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CURRENT) {
                // Reads the player on every tick, so the message must be removed before the player
                // is released.
                setTextTime(player.getDuration(), player.getCurrentPosition());
                // Reposting from inside the handler keeps one tick per second until a
                // removeMessages call breaks the chain.
                handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.activity_player);
        initView();
        initTopBar();
        initListener();

        // Stays null when the extra is missing or of another type, which leads to the toast below.
        String audio = null;
        Serializable work = getIntent().getSerializableExtra("work");
        // A Post is unwrapped to its OpusPost so that both take the same branch.
        if (work instanceof Post) {
            work = ((Post) work).getOpusPost();
        }
        if (work instanceof OpusPost) {
            OpusPost opusPost = (OpusPost) work;
            showWorks(opusPost.getWorks());
            BmobFile opusFile = opusPost.getOpusFile();
            // Without a URL the audio stays null. With one, the cache proxy returns a local URL
            // that caches the stream on disk.
            if (opusFile != null && !TextUtils.isEmpty(opusFile.getFileUrl())) {
                // 缓存播放
                audio = MyApplication.getProxy(this).getProxyUrl(opusFile.getFileUrl());
            }
        } else if (work instanceof WorksData) {
            WorksData worksData = (WorksData) work;
            tv_title.setText(worksData.getWork_name());
            tv_author.setText(worksData.getWork_author());
            // Local recordings play straight from the saved path, without the proxy.
            audio = worksData.getOpus_file();
        }
        if (TextUtils.isEmpty(audio)) {
            ToastUtil.showToast("作品文件不存在");
            // Returns before initMediaPlayer, so player stays null.
            return;
        }
        initMediaPlayer(audio);
    }

    private void initView() {
        mTopBar = findViewById(R.id.topbar);
        tv_title = findViewById(R.id.tv_title);
        tv_author = findViewById(R.id.tv_author);
        tv_content = findViewById(R.id.tv_content);
        tv_time = findViewById(R.id.tv_time);
        ppv_play = findViewById(R.id.ppv_play);
        TextUtil.setTypeface(this, tv_title);
        TextUtil.setTypeface(this, tv_author);
        TextUtil.setTypeface(this, tv_content);
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.setTitle("作品播放");
        MyUtil.setTopBarPadding(this, mTopBar);
    }

    private void initListener() {
        ppv_play.setPlayPauseListener(new PlayPauseView.PlayPauseListener() {
            @Override
            public void play() {
                // The guards stop a repeated tap from starting a second tick chain or pausing
                // twice.
                if (!player.isPlaying()) {
                    player.start();
                    handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
                }
            }

            @Override
            public void pause() {
                if (player.isPlaying()) {
                    player.pause();
                    handler.removeMessages(UPDATE_CURRENT);
                }
            }
        });
    }

    private void showWorks(Works works) {
        if (works == null) {
            return;
        }
        tv_title.setText(works.getTitle());
        tv_author.setText(works.getAuthor());
        String content = works.getContent();
        // Only non-empty text with layout "indent" is indented; any other layout value falls
        // through to plain setText.
        if (TextUtils.equals("indent", works.getLayout()) && !TextUtils.isEmpty(content)) {
            // The cast applies before the multiply, so a text size of 15.5px gives (int)15.5*2 =
            // 30px for the first line, about two characters; later lines get 10px.
            SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                    .append(content)
                    .setLeadingMargin((int) tv_content.getTextSize() * 2, 10)
                    .create();
            tv_content.setText(spannableStringBuilder);
        } else {
            tv_content.setText(content);
        }
    }

    private void initMediaPlayer(String audio) {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // If setting the source or starting preparation fails, the player is released and nulled
        // at once, so later lifecycle checks skip it.
        try {
            player.setDataSource(audio);
            // Asynchronous, so a streamed URL does not block the main thread; playback begins in
            // onPrepared.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
            player = null;
            ToastUtil.showToast("播放失败");
        }
    }

    private void setTextTime(long totalDuration, long currentDuration) {
        tv_time.setText(MyUtil.getHMS(currentDuration) + " / " + MyUtil.getHMS(totalDuration));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as data is ready, without waiting for a tap.
        mp.start();
        ppv_play.play();
        // The button takes taps only once there is something to play.
        ppv_play.setClickable(true);
        // Shows the position at once instead of waiting a second for the first tick.
        setTextTime(mp.getDuration(), mp.getCurrentPosition());
        handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeMessages(UPDATE_CURRENT);
        ppv_play.pause();
        // Uses the full length as the position, so the label reads total / total once playback
        // ends.
        setTextTime(mp.getDuration(), mp.getDuration());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeMessages(UPDATE_CURRENT);
        ppv_play.pause();
        // Makes the button ignore taps, which would otherwise call into a player in the error
        // state.
        ppv_play.setClickable(false);
        ToastUtil.showToast("播放失败");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses audio when leaving the screen; the button shows paused, so the user resumes with
        // a tap.
        if (player != null && player.isPlaying()) {
            player.pause();
            handler.removeMessages(UPDATE_CURRENT);
            ppv_play.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first so the handler never reads a released player.
        handler.removeMessages(UPDATE_CURRENT);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
