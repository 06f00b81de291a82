package com.zentafen.yssc.ui.fragment.player;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Records one reading with MediaRecorder (AAC in an .m4a file named after the work, inside the
 * folder given to startVoiceRecord). Each getInstance call builds a new manager for one session.
 * While recording, the callback gets the elapsed whole seconds and the volume in decibels; the
 * recorded file is handed over when the session is paused and when it finishes.
 */
public class VoiceManager {

    private static final int MSG_TICK = 1;
    /**
     * The volume is sampled this often; elapsed time is reported once per new second.
     */
    private static final long TICK_INTERVAL = 100;

    private String mTitle;
    private MediaRecorder mMediaRecorder;
    private File mOutFile;
    private VoiceRecordCallBack mCallBack;
    private boolean isStartRecording = false;
    private boolean isRecording = false;
    /**
     * Milliseconds recorded before the current run; a pause adds the run to it.
     */
    private long mRecordedTime = 0;
    private long mRunStartTime;
    private long mLastSecond = -1;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TICK && isRecording) {
                tick();
                mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
            }
        }
    };

    public interface VoiceRecordCallBack {
        void recDoing(long duration, String time);

        void recVoiceGrade(int grade);

        void recStart(boolean isStart);

        void recPause(String outUrl);

        void recFinish(long duration, String time, String outUrl);
    }

    private VoiceManager(String title) {
        mTitle = title;
    }

    /**
     * A new manager every call, so no state is carried over from an earlier session.
     */
    public static VoiceManager getInstance(Context context, String title) {
        return new VoiceManager(title);
    }

    public void setVoiceRecordListener(VoiceRecordCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * True while sound is being taken in (not while paused).
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * True from startVoiceRecord until the session is stopped, paused or not.
     */
    public boolean isStartRecording() {
        return isStartRecording;
    }

    /**
     * Starts recording into dir/&lt;title&gt;.m4a; an older file of that name is replaced.
     */
    public void startVoiceRecord(String dir) {
        if (isStartRecording) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mOutFile = new File(folder, mTitle + ".m4a");
        if (mOutFile.exists()) {
            mOutFile.delete();
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncodingBitRate(96000);
            mMediaRecorder.setOutputFile(mOutFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e("startVoiceRecord: " + e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
            ToastUtil.showToast("录音启动失败");
            return;
        }
        isStartRecording = true;
        isRecording = true;
        mRecordedTime = 0;
        mLastSecond = -1;
        mRunStartTime = SystemClock.elapsedRealtime();
        if (mCallBack != null) {
            mCallBack.recStart(true);
        }
        tick();
        mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
    }

    /**
     * Pauses a running session or resumes a paused one. MediaRecorder can pause from Android 7.0
     * (API 24); on older systems the session keeps recording.
     */
    public void pauseOrStartVoiceRecord() {
        if (!isStartRecording || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (isRecording) {
            mMediaRecorder.pause();
            isRecording = false;
            mRecordedTime += SystemClock.elapsedRealtime() - mRunStartTime;
            mHandler.removeMessages(MSG_TICK);
            if (mCallBack != null) {
                mCallBack.recPause(mOutFile.getAbsolutePath());
            }
        } else {
            mMediaRecorder.resume();
            isRecording = true;
            mRunStartTime = SystemClock.elapsedRealtime();
            if (mCallBack != null) {
                mCallBack.recStart(true);
            }
            mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
        }
    }

    /**
     * Ends the session, closes the file and reports it with its length in whole seconds.
     */
    public void stopVoiceRecord() {
        if (!isStartRecording) {
            return;
        }
        long time = getRecordedTime();
        mHandler.removeMessages(MSG_TICK);
        isRecording = false;
        isStartRecording = false;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing usable was recorded; the file is then left as it is.
            Logger.e("stopVoiceRecord: " + e.getMessage());
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (mCallBack != null) {
            mCallBack.recFinish(time / 1000, MyUtil.getHMS(time), mOutFile.getAbsolutePath());
        }
    }

    private long getRecordedTime() {
        if (isRecording) {
            return mRecordedTime + SystemClock.elapsedRealtime() - mRunStartTime;
        }
        return mRecordedTime;
    }

    private void tick() {
        if (mCallBack == null) {
            return;
        }
        long time = getRecordedTime();
        long second = time / 1000;
        if (second != mLastSecond) {
            mLastSecond = second;
            mCallBack.recDoing(second, MyUtil.getHMS(time));
        }
        int amplitude = mMediaRecorder.getMaxAmplitude();
        int grade = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
        mCallBack.recVoiceGrade(grade);
    }
}
