/*
 * Records a voice reading of one work, optionally over chosen background music, and hands the
 * result to the edit screen. The work is loaded by id through WorksModel, and its onQueryWorks
 * callbacks fill in the title, author and text. The record button runs a login check and a
 * RECORD_AUDIO permission check before VoiceManager starts or stops a take. VoiceManager callbacks
 * drive the timer, the volume line and a MediaPlayer that plays the music, and a finished take
 * opens OpusEditFragment. Music chosen in MusicFragment arrives as a MusicSelectEvent, is reused
 * from disk or downloaded, then prepared asynchronously; events are received only between onStart
 * and onStop.
 */
package com.zentafen.yssc.ui.fragment.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.event.MusicSelectEvent;
import com.zentafen.yssc.event.RecordingStatusEvent;
import com.zentafen.yssc.listener.WorksListener;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.WorksModel;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.opusedit.OpusEditFragment;
import com.zentafen.yssc.ui.fragment.player.bottom.MusicFragment;
import com.zentafen.yssc.ui.view.voiceLine.VoiceLineView;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TextUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.SpanUtils;
import com.zentafen.yssc.utils.permission.OnPermissionCallback;
import com.zentafen.yssc.utils.permission.PermissionFragmentHelper;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragment extends BaseFragment implements View.OnClickListener, WorksListener, MediaPlayer.OnPreparedListener {

    /**
     * This one permission is both checked and requested before any take can start.
     */
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private VoiceLineView voicLine;
    private TextView tv_time;
    private FancyButton btn_voice;
    private ImageView iv_background;
    private LinearLayout ll_middle;
    private LinearLayout ll_bottom;
    private TextView tv_work_content;
    private TextView tv_work_author;
    private LinearLayout work_info;
    private TextView tv_work_title;
    private WorksModel worksModel;
    /**
     * Read from the arguments in onCreate and passed to the work query in initData.
     */
    private Integer work_id;
    /**
     * Stays null until onQueryWorksSuccess, and initVoiceManager reads its title, so recording
     * needs the work to be loaded first.
     */
    private Works works;
    /**
     * Built on the first start press, then set back to null when a take finishes or the screen is
     * hidden, so the next press builds a fresh one.
     */
    private VoiceManager voiceManager;
    private PermissionFragmentHelper permissionFragmentHelper;
    /**
     * Set from a MusicSelectEvent and cleared to null when loading fails; while it is null,
     * playMusic, pauseMusic and stopMusic do nothing.
     */
    private BackMusic backMusic;
    /**
     * Created on the first music choice and reset for later choices rather than recreated; it is
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * work_id must not be null, because putInt takes an int and unboxing a null throws
     * NullPointerException.
     */
    public static RecordFragment newInstance(Integer work_id) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putInt("work_id", work_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent from a non-null bundle, so only a missing
            // bundle leaves the screen.
            work_id = getArguments().getInt("work_id");
        } else {
            _mActivity.onBackPressed();
        }
    }


    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);

        mTopBar.addLeftTextButton("返回", R.id.topbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });

        // The right button opens the music picker, which setMusic refuses while a take is started.
        mTopBar.addRightTextButton("配乐", R.id.topbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMusic();
            }
        });

        mTopBar.removeCenterViewAndTitleView();
        MyUtil.setTopBarPadding(mActivity, mTopBar);
        // 102 out of 255 gives the bar about 40% opacity over the background image.
        mTopBar.setBackgroundAlpha(102);
    }

    @Override
    protected void initListener() {

        // Tapping the middle area slides the bottom panel in or out over 500 ms, depending on
        // whether it is currently GONE. This works only while no recording is running.
        ll_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceManager == null || !voiceManager.isRecording()) {
                    if (ll_bottom.getVisibility() == View.GONE)
                        QMUIViewHelper.slideIn(ll_bottom, 500, new MyAnimationListener(ll_middle, ll_bottom, true), true, QMUIDirection.BOTTOM_TO_TOP);
                    else
                        QMUIViewHelper.slideOut(ll_bottom, 500, new MyAnimationListener(ll_middle, ll_bottom, false), true, QMUIDirection.TOP_TO_BOTTOM);

                }
            }
        });

        // Once the permission is granted, startVoice runs again, so the press that caused the
        // request carries on. A first refusal shows a toast and asks again; a permanent refusal
        // opens the settings screen.
        permissionFragmentHelper = PermissionFragmentHelper.getInstance(this, new OnPermissionCallback() {
            @Override
            public void onPermissionGranted(@NonNull String[] permissionNames) {
                Logger.e("onPermissionGranted");
                startVoice();
            }

            @Override
            public void onPermissionDeclined(@NonNull String[] permissionNames) {
                Logger.e("onPermissionDeclined");
            }

            @Override
            public void onPermissionPreGranted(@NonNull String permissionsName) {
                Logger.e("onPermissionPreGranted");
            }

            @Override
            public void onPermissionNeedExplanation(@NonNull String permissionName) {
                Logger.e("onPermissionNeedExplanation");
                ToastUtil.showToast("请允许录音权限！");

                permissionFragmentHelper.requestAfterExplanation(permissionName);
            }

            @Override
            public void onPermissionReallyDeclined(@NonNull String permissionName) {
                Logger.e("onPermissionReallyDeclined");
                ToastUtil.showToast("请打开录音权限！");
                permissionFragmentHelper.openSettingsScreen();
            }

            @Override
            public void onNoPermissionNeeded() {
                Logger.e("onNoPermissionNeeded");
            }
        });
    }

    private void setMusic() {
        // The picker is started over this screen without hiding it, and its choice comes back as a
        // MusicSelectEvent.
        if (voiceManager == null || !voiceManager.isStartRecording()) {
            extraTransaction().setCustomAnimations(
                    R.anim.v_fragment_enter,
                    R.anim.v_fragment_exit)
                    .startDontHideSelf(MusicFragment.newInstance());
        } else {
            ToastUtil.showToast("请停止录制后重新设置配乐");
        }

    }


    @Override
    protected void initData() {
        worksModel = WorksModel.newInstance();
        // The result arrives through this fragment's WorksListener callbacks, with a loading tip
        // shown in between.
        worksModel.queryById(work_id, this);
    }

    @Override
    protected void initView(View v) {
        tv_work_title = (TextView) findViewById(R.id.tv_work_title);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_work_author = (TextView) findViewById(R.id.tv_work_author);
        tv_work_content = (TextView) findViewById(R.id.tv_work_content);
        TextUtil.setTypeface(getContext(), tv_work_title);
        TextUtil.setTypeface(getContext(), tv_work_author);
        TextUtil.setTypeface(getContext(), tv_work_content);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
        voicLine = (VoiceLineView) findViewById(R.id.voicLine);
        voicLine.setPause();
        btn_voice = (FancyButton) findViewById(R.id.btn_voice);
        btn_voice.setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    private void showWork() {
        tv_work_title.setText(works.getTitle());
        tv_work_author.setText(works.getAuthor());
        String layout = works.getLayout();
        String content = works.getContent();
        // For "indent", twice the text size is passed as the first-line margin and 10 as the other
        // margin. The cast happens before the multiply, so 16.5-pixel text gives 16 and then 32.
        // Any other layout shows the plain content.
        if (TextUtils.equals("indent", layout)) {
            SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                    .append(content)
                    .setLeadingMargin((int) tv_work_content.getTextSize() * 2, 10)
                    .create();
            tv_work_content.setText(spannableStringBuilder);

        } else if (TextUtils.equals("center", layout)) {
            tv_work_content.setText(content);

        } else {
            tv_work_content.setText(content);
        }
    }


    @Override
    public void onClick(View v) {
        // The record button is the only view routed here.
        switch (v.getId()) {
            case R.id.btn_voice:
                startVoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionFragmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks run in a fixed order: login first, then permission, and either one returns early. The
     * same press then starts the take if none is started and stops it otherwise.
     */
    private void startVoice() {
        //检测是否登录
        if (!UserModel.getInstance().isLogin()) {
            // The tip closes after 1000 ms while the login screen opens.
            TipDialogUtil.showTextTipAndAutoCancel(mActivity, "请先登录", 1000);
            start(LoginFragment.newInstance());
            return;
        }
        //检测开启的权限
        if (!permissionFragmentHelper.isPermissionGranted(RECORD_AUDIO)) {
            permissionFragmentHelper.setForceAccepting(false)
                    .request(RECORD_AUDIO);
            return;
        }
        // The manager is built lazily, after both checks have passed and after the work has
        // loaded.
        if (voiceManager == null)
            initVoiceManager();

        // The label always names the next action: the start label after stopping, the end label
        // after starting.
        if (voiceManager.isStartRecording()) {
            btn_voice.setText("开始");
            voiceManager.stopVoiceRecord();
        } else {
            btn_voice.setText("结束");
            voiceManager.startVoiceRecord(Constant.Opus);
        }
    }

    private void initVoiceManager() {
        // The work title is passed to the manager, so a take cannot be set up before the work has
        // loaded.
        voiceManager = VoiceManager.getInstance(mActivity, works.getTitle());
        voiceManager.setVoiceRecordListener(new VoiceManager.VoiceRecordCallBack() {
            @Override
            public void recDoing(long duration, String time) {
                tv_time.setText(time);
                // For durations below 5 the button is disabled and counts down; for example,
                // duration 2 shows "3". From 5 on, it is enabled so the take can be ended.
                long atLeast = 5L;
                if (duration >= atLeast) {
                    btn_voice.setEnabled(true);
                    btn_voice.setText("结束");
                } else {
                    btn_voice.setEnabled(false);
                    btn_voice.setText("" + (atLeast - duration));
                }
            }

            @Override
            public void recVoiceGrade(int grade) {
                voicLine.setVolume(grade);
            }

            @Override
            public void recStart(boolean isStart) {
                voicLine.setContinue();
                // The music starts from its current position; after a finished take, stopMusic has
                // left that position at 0.
                playMusic();
            }

            @Override
            public void recPause(String outUrl) {
                voicLine.setPause();
                // The music pauses together with the voice so both stay in step.
                pauseMusic();
            }

            @Override
            public void recFinish(long duration, String time, String outUrl) {
                voicLine.setPause();
                // The manager is cleared before the edit screen opens, so a return to this screen
                // starts with a new manager.
                voiceManager=null;
                stopMusic();
                recordFinish(duration, time, outUrl);
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true swallows the back press while a take is started, so the screen cannot be
        // left mid-recording.
        if (voiceManager == null || !voiceManager.isStartRecording()) {
            return super.onBackPressedSupport();
        } else {
            ToastUtil.showToast("请先完成录制");
            return true;
        }

    }

    private void recordFinish(long duration, String time, String outUrl) {
        // The edit screen receives the output path, duration, the chosen music (null if none) and
        // the loaded work.
        start(OpusEditFragment.newInstance(outUrl, duration, backMusic, works));
    }


    @Override
    public void onQueryWorksFinish() {

    }

    @Override
    public void onQueryWorksStart() {
        // The tip cannot be dismissed by the user; success or failure closes it.
        TipDialogUtil.showLoadingTip(mActivity, "加载数据", false);
    }

    @Override
    public void onQueryWorksSuccess(Works works) {
        this.works = works;
        showWork();
        TipDialogUtil.cancelTip();
    }

    @Override
    public void onQueryWorksError(BmobException e) {
        // The error message is shown for 1000 ms and the screen closes, since nothing can be
        // recorded without the work.
        TipDialogUtil.showFailTipAndAutoCancel(mActivity, "错误：" + e.getMessage(), 1000);
        _mActivity.onBackPressed();
    }


    /**
     * Disables clicks on the tapped view while a slide runs and enables them again when it ends,
     * so a second tap cannot start another slide midway.
     */
    class MyAnimationListener implements Animation.AnimationListener {

        private View triggerView;
        private View changeView;
        private boolean isShow;


        public MyAnimationListener(View triggerView, View changeView, boolean isShow) {
            this.triggerView = triggerView;
            this.changeView = changeView;
            this.isShow = isShow;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            triggerView.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            triggerView.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Expects MusicFragment to be the top fragment, since the top fragment is cast to it before
     * being popped. The picker closes before loading starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicSelectEvent event) {
        //回退栈
        ((MusicFragment) getTopFragment()).pop();
        backMusic = event.backMusic;
        downBackMusic();
    }

    /**
     * Every event toggles the recorder between paused and running, so a take must already exist.
     * Status 1 also pauses the music, and status 2, which PauseFragment posts, resumes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordingStatus(RecordingStatusEvent event) {
        voiceManager.pauseOrStartVoiceRecord();
        if (event.status == 1) {
            pauseMusic();
        } else if (event.status == 2) {
            playMusic();
        }
    }

    //加载伴奏
    private void downBackMusic() {
        // Each track is cached as its name plus ".mp3" under Constant.BackMusic, so choosing it
        // again skips the download.
        File file = new File(Constant.BackMusic, backMusic.getName() + ".mp3");
        // The loading tip stays up until onPrepared closes it or a failure tip replaces it.
        TipDialogUtil.showLoadingTip(mActivity, "配乐加载中...", false);
        if (file.exists()) {
            backMusic.setFilePath(file.getPath());
            showMusicTip();
        } else {
            backMusic.getMusic().download(file, new DownloadFileListener() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null) {
                        // s is the path where the download was saved, and that path becomes the
                        // player's source.
                        backMusic.setFilePath(s);
                        showMusicTip();
                    } else {
                        TipDialogUtil.showFailTipAndAutoCancel(mActivity, "配乐加载失败", 1000);
                        backMusic = null;
                    }
                }

                @Override
                public void onProgress(Integer integer, long l) {

                }
            });
        }
    }

    //准备配乐，准备完成后弹框提示
    private void showMusicTip() {
        // A reset returns a used player to its idle state, which is required before a new data
        // source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(backMusic.getFilePath());
            // Preparation happens in the background and ends in onPrepared, which shows the result
            // dialog.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            // As when the download fails: the tip closes and no music is kept.
            TipDialogUtil.showFailTipAndAutoCancel(mActivity, "配乐加载失败", 1000);
            backMusic = null;
        }

    }

    public void playMusic() {
        // Playback runs only when both a player and a chosen track exist.
        if (mediaPlayer != null) {
            if (backMusic != null) {
                mediaPlayer.start();
            }
        }
    }


    public void pauseMusic() {
        if (mediaPlayer != null) {
            if (backMusic != null) {
                // The isPlaying check means a pause is only requested while the music is actually
                // playing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Runs when a take finishes, so the next take plays the music from its beginning.
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            if (backMusic != null) {
                // Paused at the start, the player stays prepared for the next take.
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        TipDialogUtil.cancelTip();
        // getDuration returns milliseconds, which MyUtil.getHMS turns into the time text shown in
        // the dialog.
        int duration = mp.getDuration();
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("配乐加载成功")
                .setMessage("您选择的配乐是：" + backMusic.getName() + "\n" + "时长：" + MyUtil.getHMS(duration));
        builder.addAction("知道了", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started state, so events posted while this screen is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The music player is let go with the screen.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The status bar uses light mode while this screen is visible and switches back to dark
        // mode when it is hidden.
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        QMUIStatusBarHelper.setStatusBarDarkMode(mActivity);
        // Hiding the screen stops any started take and drops the manager, so the next start press
        // builds a new one.
        if (voiceManager != null) {
            if (voiceManager.isStartRecording()) {
                voiceManager.stopVoiceRecord();
            }
            voiceManager = null;
        }
    }
}
