/*
 * Plays back a recorded take with seeking and voice volume, then on save or post turns it into an
 * MP3 under Constant.Opus with FFmpeg. It mixes in the background music when one with a file path
 * was passed and otherwise converts the recording alone. Both paths end in saveWorkData, which
 * stores a local WorksData row and then has setMusicInfo write ID3 tags and a cover. When posting,
 * postWork then uploads the file to Bmob and saves an OpusPost. Shared fields steer this path:
 * shouldLoadNum picks mix or convert, postFlag picks upload or leave, and canBackPressed decides
 * whether back asks first.
 */
package com.zentafen.yssc.ui.fragment.opusedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.event.OpusUpdataEvent;
import com.zentafen.yssc.event.PostOpusUpdataEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.ui.fragment.main.circle.NewOpusFragment;
import com.zentafen.yssc.ui.view.playorpause.PlayPauseView;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.ShareUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.custom.FileUtils;
import com.zentafen.yssc.utils.ffmpeg.CommandUtil;
import com.zentafen.yssc.utils.id3.ID3TagUtils;
import com.zentafen.yssc.utils.id3.ID3Tags;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.xw.repo.BubbleSeekBar;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：编辑作品
 */

public class OpusEditFragment extends BaseFragment
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private static final String TAG = "OpusEditFragment";
    private MediaPlayer player;
    /**
     * Holds the length argument multiplied by 1000 in onCreate, so an argument of 12 is stored as
     * 12000.
     */
    private long audio_length;
    private String audio_path;
    /**
     * Bundle keys, written by newInstance and read back by onCreate.
     */
    private static final String AUDIO_PATH = "audio_path";
    private static final String AUDIO_LENGTH = "audio_length";
    private static final String BACK_MUSIC = "back_music";
    private static final String WORKS = "works";
    private File audio_file;
    private BackMusic backMusic;
    /**
     * The float progress of bsb_people_voice is both the playback volume and the voice level
     * handed to the mix command.
     */
    private BubbleSeekBar bsb_people_voice, bsb_work_time;
    private TextView tv_back_record;
    private TextView tv_save_work;
    private PlayPauseView ppv_work_status;
    private QMUIRoundButton qrb_post;
    private TextView tv_work_time;
    private TextView tv_work_voice;
    /**
     * Stays true until onPrepared runs; while it is true, releasing the time bar does not seek.
     */
    private boolean isPreparing = true;
    /**
     * Message code for the once-a-second refresh of the time text and the time bar.
     */
    private static final int UPDATE_CURRENT = 10086;
    private TextView tv_work_title;
    private TextView tv_work_author;
    private MaterialDialog mProgressDialog;
    private Works works;
    /**
     * Becomes 2 in initData when background music with a non-empty file path was given, and stays
     * 0 otherwise. At 2, saveMp3 mixes and postWork attaches the music to the post.
     */
    private int shouldLoadNum = 0;
    /**
     * Set only by the post button; after tagging, setMusicInfo checks it to choose between
     * uploading and leaving.
     */
    private boolean postFlag = false;
    /**
     * Each UPDATE_CURRENT message refreshes the display and reposts itself 1000 ms later, so the
     * loop runs until removeMessages. Play, seek release and onPrepared start it; pause, a user
     * drag, completion and going invisible stop it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CURRENT) {
                // Reads the player directly, so pending messages must be removed before the player
                // is released, as onSupportInvisible does.
                setTextTime(player.getDuration(), player.getCurrentPosition());
                handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
            }
        }
    };

    /**
     * Packs the path, length, music and work into the arguments for onCreate to read; BackMusic
     * and Works travel as Serializable, and music may be null.
     */
    public static OpusEditFragment newInstance(String audio_path, long length, BackMusic backMusic, Works works) {
        OpusEditFragment fragment = new OpusEditFragment();
        Bundle args = new Bundle();
        args.putString(AUDIO_PATH, audio_path);
        args.putLong(AUDIO_LENGTH, length);
        args.putSerializable(BACK_MUSIC, backMusic);
        args.putSerializable(WORKS, works);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audio_path = getArguments().getString(AUDIO_PATH);
            // A missing length falls back to 0.
            audio_length = getArguments().getLong(AUDIO_LENGTH, 0) * 1000;
            // May be null; initData, saveWorkData and setMusicInfo's callers check it or
            // shouldLoadNum before use.
            backMusic = (BackMusic) getArguments().getSerializable(BACK_MUSIC);
            works = (Works) getArguments().getSerializable(WORKS);
        }
    }


    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.setTitle("作品合成");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, so the unsaved-work prompt in
                // onBackPressedSupport applies here as well.
                _mActivity.onBackPressed();
            }
        });
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_opus_edit;
    }

    @Override
    protected void initListener() {
        // Each callback acts only when the player's state really changes, so a repeated tap does
        // not start a second refresh loop.
        ppv_work_status.setPlayPauseListener(new PlayPauseView.PlayPauseListener() {
            @Override
            public void play() {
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
        bsb_work_time.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only drags by the user stop the timer and preview the dragged time. Updates made
                // by setTextTime arrive with fromUser false, so they leave the loop running.
                if (fromUser) {
                    handler.removeMessages(UPDATE_CURRENT);
                    tv_work_time.setText(MyUtil.getHMS(player.getDuration()) + " / " + MyUtil.getHMS(progress));
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // A release that comes before onPrepared is ignored; otherwise the player seeks to
                // the bar's position and the timer stopped during the drag is restarted.
                if (!isPreparing) {
                    player.seekTo(progress);
                    handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        bsb_people_voice.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (fromUser) {
                    // The same float goes to both channels; the label below updates on every
                    // change, including changes made in code.
                    player.setVolume(progressFloat, progressFloat);
                }
                tv_work_voice.setText(progressFloat + "");
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        tv_back_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        qrb_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting follows the same save path as saving; the flag is read later in
                // setMusicInfo, after the tags are written.
                postFlag = true;
                saveMp3();
            }
        });
        tv_save_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMp3();
            }
        });
    }

    /**
     * Both branches run FFmpeg into a fresh file and, on finish, pass its path to saveWorkData.
     */
    private void saveMp3() {
        if (shouldLoadNum == 2) {
            mixAudioAndMusic();
        } else {
            getAudioMp3();
        }
    }

    private void getAudioMp3() {
        if (mProgressDialog != null) mProgressDialog.show();
        // A free file name is picked before the command runs, so an existing work with the same
        // title is not overwritten.
        final String workFileName = getFileName(works.getTitle());
        String[] commands = CommandUtil.getMp3Command(workFileName, audio_path, works.getTitle());
        // Only onFinish saves anything; cancel and error just close the dialog, so no file is
        // recorded and back still prompts.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
                saveWorkData(workFileName);
            }

            @Override
            public void onProgress(int progress) {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void onCancel() {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }

            @Override
            public void onError(String message) {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    private void mixAudioAndMusic() {
        if (mProgressDialog != null) mProgressDialog.show();
        final String workFileName = getFileName(works.getTitle());
        // The voice level is the slider value and the music level is 0.2 lower, so a slider at 1.0
        // gives voice 1.0 and music 0.8.
        String[] commands = CommandUtil.getMixCommand(workFileName,
                audio_path, backMusic.getFilePath(),
                bsb_people_voice.getProgressFloat(),
                bsb_people_voice.getProgressFloat() - (float) 0.2);
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
                saveWorkData(workFileName);
            }

            @Override
            public void onProgress(int progress) {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void onCancel() {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }

            @Override
            public void onError(String message) {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Leaves before the progress dialog and player are created when the recording path is
        // empty or the file is gone. There is nothing to save, so back leaves without the prompt.
        audio_file = new File(audio_path);
        if (TextUtils.isEmpty(audio_path) || !audio_file.exists()) {
            TipDialogUtil.showFailTipAndAutoCancel(mActivity, "错误", 1000, false);
            canBackPressed = false;
            _mActivity.onBackPressed();
            return;
        }
        // Not cancelable, determinate, with a maximum of 100, so the percent reported by FFmpeg in
        // onProgress fills it directly.
        mProgressDialog = new MaterialDialog.Builder(mActivity)
                .title("处理中")
                .cancelable(false)
                .progress(false, 100)
                .progressIndeterminateStyle(true)
                .build();
        // Music without a file path counts as no music for mixing, yet saveWorkData still records
        // its id and name because it only checks for null.
        if (backMusic != null && !TextUtils.isEmpty(backMusic.getFilePath())) {
            shouldLoadNum = 2;
        }
        tv_work_title.setText(works.getTitle());
        tv_work_author.setText(works.getAuthor());
        // Playback starts in onPrepared, so the title and author are already filled in when the
        // take begins.
        initMediaPlayer();
    }

    /**
     * Moves the time bar to the current position and shows "total / current"; called by the
     * refresh loop, onPrepared and onCompletion.
     */
    public void setTextTime(long totalDuration, long currentDuration) {
        bsb_work_time.setProgress(currentDuration);
        tv_work_time.setText(MyUtil.getHMS(totalDuration) + " / " + MyUtil.getHMS(currentDuration));
    }

    @Override
    protected void initView(View view) {
        ppv_work_status = (PlayPauseView) findViewById(R.id.ppb_work_status);
        bsb_work_time = (BubbleSeekBar) findViewById(R.id.bsb_work_time);
        tv_work_voice = (TextView) findViewById(R.id.tv_work_voice);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
        bsb_people_voice = (BubbleSeekBar) findViewById(R.id.bsb_people_voice);
        tv_save_work = (TextView) findViewById(R.id.tv_save_work);
        tv_back_record = (TextView) findViewById(R.id.tv_back_record);
        qrb_post = (QMUIRoundButton) findViewById(R.id.qrb_post);
        tv_work_title = (TextView) findViewById(R.id.tv_work_title);
        tv_work_author = (TextView) findViewById(R.id.tv_work_author);
    }

    /**
     * Listeners are attached before prepare. An IOException is only printed, which leaves
     * isPreparing true, so seek releases keep being ignored.
     */
    private void initMediaPlayer() {
        player = new MediaPlayer();
        try {
            player.setDataSource(audio_path);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path does nothing. Otherwise a local row is saved with the work, music, user and
     * file data, and then tagging starts.
     */
    public void saveWorkData(String workFileName) {
        if (!TextUtils.isEmpty(workFileName)) {
            final WorksData worksData = new WorksData();
            worksData.setWork_id(works.getObjectId());
            worksData.setWork_author(works.getAuthor());
            worksData.setWork_name(works.getTitle());
            // Filled whenever a BackMusic object exists, whether or not it was mixed.
            if (backMusic != null) {
                worksData.setMusic_id(backMusic.getObjectId());
                worksData.setMusic_name(backMusic.getName());
            }
            if (UserModel.getInstance().isLogin()) {
                worksData.setUser_id(UserModel.getInstance().getUserObjectId());
                worksData.setUser_name(UserModel.getInstance().getUserRealName());
            }
            worksData.setOpus_file(workFileName);
            // The duration is measured from the produced file, not taken from the recording
            // argument.
            worksData.setOpus_duration(MyUtil.getMediaDuration(mActivity, new File(workFileName)));
            worksData.setSaveTime(new Date().getTime());
            // Stays false until postWork's OpusPost save succeeds and saves the row again.
            worksData.setPost(false);
            worksData.save();
            // The work now exists on disk, so later back presses leave without the unsaved prompt.
            canBackPressed = false;
            setMusicInfo(worksData, workFileName);
            mProgressDialog.cancel();
        }
    }

    /**
     * Tags the file with the title, a fixed album, the user's real name as artist (or the album
     * text when that name is empty), and a cover from the avatar or the app logo, then uploads or
     * leaves.
     */
    private void setMusicInfo(final WorksData worksData, final String workFileName) {
        TipDialogUtil.showLoadingTip(mActivity, "正在设置歌曲标签", false);
        final BmobFile bmobFile = UserModel.getInstance().getCurrentUser().getAvatar();
        String author = UserModel.getInstance().getUserRealName();
        final ID3Tags.Builder builder = new ID3Tags.Builder()
                .setTitle(works.getTitle())
                .setAlbum("吟诗诵词");
        if (!TextUtils.isEmpty(author))
            builder.setArtist(UserModel.getInstance().getUserRealName());
        else
            builder.setArtist("吟诗诵词");
        if (bmobFile != null && !TextUtils.isEmpty(bmobFile.getFileUrl())) {
            // The avatar is downloaded and the tags are written in convertResponse, off the main
            // thread. A failed HTTP status still returns a value and reaches onSuccess, with the
            // logo as cover; a failed download gets the logo in onError and goes on the same way,
            // so upload or leaving happens either way.
            OkGo.<Boolean>get(bmobFile.getFileUrl())
                    .execute(new AbsCallback<Boolean>() {
                        @Override
                        public void onSuccess(Response<Boolean> response) {
                            // Reached both for a real success and through onError below, so upload
                            // or leaving follows whether or not the avatar arrived.
                            TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "设置成功", 1000);
                            if (postFlag) {
                                postWork(worksData);
                            } else {
                                TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "保存成功", 1000);
                                _mActivity.onBackPressed();
                            }
                        }

                        @Override
                        public Boolean convertResponse(okhttp3.Response response) throws Throwable {
                            if (response.isSuccessful()) {
                                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                builder.setCoverBitmap(bitmap);
                                ID3TagUtils.setID3Tags(new File(workFileName), builder.build(), false);
                                return true;
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                builder.setCoverBitmap(bitmap);
                                ID3TagUtils.setID3Tags(new File(workFileName), builder.build(), false);
                                return false;
                            }
                        }

                        @Override
                        public void onError(Response<Boolean> response) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                            builder.setCoverBitmap(bitmap);
                            ID3TagUtils.setID3Tags(new File(workFileName), builder.build(), false);
                            onSuccess(response);
                        }
                    });
        } else {
            // Without an avatar URL, the logo cover is written right away on the calling thread,
            // and the flow goes straight on.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            builder.setCoverBitmap(bitmap);
            ID3TagUtils.setID3Tags(new File(workFileName), builder.build(), false);
            TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "设置成功", 1000);
            if (postFlag) {
                postWork(worksData);
            } else {
                _mActivity.onBackPressed();
            }
        }
        // Sent right after the download is started rather than after tagging, so on the avatar
        // path listeners and the media scanner may see the file before its tags are written.
        EventBus.getDefault().post(new OpusUpdataEvent());
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(workFileName)));
        mActivity.sendBroadcast(scannerIntent);
    }

    /**
     * Uploads the file, then saves an OpusPost that points to it, the work, the current user and,
     * when mixed, the music. If either step fails, a message is shown and the row stays unposted.
     */
    private void postWork(final WorksData worksData) {
        TipDialogUtil.cancelTip();
        TipDialogUtil.showLoadingTip(mActivity, "正在上传", false);
        final BmobFile bmobFile = new BmobFile(new File(worksData.getOpus_file()));
        bmobFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    final OpusPost opusPost = new OpusPost();
                    // Music is attached only when it was actually mixed into the file.
                    if (shouldLoadNum == 2) {
                        opusPost.setBackMusic(backMusic);
                    }
                    opusPost.setDuration(worksData.getOpus_duration());
                    opusPost.setWorks(works);
                    opusPost.setUser(UserModel.getInstance().getCurrentUser());
                    opusPost.setOpusFile(bmobFile);
                    opusPost.save(new SaveListener<String>() {
                        @Override
                        public void done(String s, BmobException e) {
                            if (e == null) {
                                worksData.setPost(true);
                                // Saves the same row a second time, now marked as posted.
                                worksData.save();
                                EventBus.getDefault().post(new PostOpusUpdataEvent());
                                TipDialogUtil.showTextTipAndAutoCancel(mActivity, "上传成功", 1000);
                                // The fragment is popped before the dialog is shown; the dialog is
                                // built on the activity, and "share to feed" swaps in
                                // NewOpusFragment with the saved post.
                                pop();
                                QMUIDialog uploadDialog = new QMUIDialog.MessageDialogBuilder(mActivity)
                                        .setMessage("作品上传成功，请选择操作")
                                        .addAction(0, "取消", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        }).addAction(0, "分享给朋友", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog selectedDialog, int index) {
                                                ShareUtil.goShare(mActivity, opusPost);
                                            }
                                        }).addAction(0, "分享到动态", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog selectedDialog, int index) {
                                                selectedDialog.dismiss();
                                                startWithPop(NewOpusFragment.newInstance(opusPost));
                                            }
                                        }).create();
                                // Back presses and outside taps do not close it; only the actions
                                // do, and the share-with-friends action leaves it open.
                                uploadDialog.setCancelable(false);
                                uploadDialog.setCanceledOnTouchOutside(false);
                                uploadDialog.show();
                            } else {
                                TipDialogUtil.showFailTipAndAutoCancel(mActivity, "失败：" + e.getMessage(), 3000);
                            }
                        }
                    });
                } else {
                    TipDialogUtil.showFailTipAndAutoCancel(mActivity, "失败：" + e.getMessage(), 3000);
                }
            }
        });
    }

    /**
     * Makes sure the folder exists, then tries name.mp3, name_2.mp3, name_3.mp3 and so on. If
     * Title.mp3 and Title_2.mp3 exist, it returns the absolute path of Title_3.mp3.
     */
    public String getFileName(String workName) {
        FileUtils.createOrExistsDir(Constant.Opus);
        int index = 1;
        File file;
        while (true) {
            String name;
            if (index == 1) {
                name = workName;
            } else {
                name = workName + "_" + index;
            }
            file = new File(Constant.Opus, name + ".mp3");
            if (!file.exists()) {
                break;
            }
            index++;
        }
        return file.getAbsolutePath();
    }

    private QMUIDialog qmuiDialog;
    /**
     * True while the take is unsaved. It is cleared by a failed initData, by saveWorkData, or by
     * the leave action in the prompt.
     */
    boolean canBackPressed = true;

    @Override
    public boolean onBackPressedSupport() {
        // The prompt is built once and reused on later back presses.
        if (qmuiDialog == null) {
            qmuiDialog = new QMUIDialog.MessageDialogBuilder(mActivity)
                    .setMessage("当前作品未保存，是否离开")
                    .addAction(0, "离开", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // The flag is cleared before back is triggered again, so that second
                            // call returns false and the back press goes through.
                            canBackPressed = false;
                            _mActivity.onBackPressed();
                        }
                    }).addAction(0, "取消", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).create();
            qmuiDialog.setCancelable(false);
        }
        if (canBackPressed) {
            qmuiDialog.show();
        }
        // Returns true while the prompt is shown, which keeps the fragment in place; false lets
        // the back press proceed.
        return canBackPressed;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts automatically at full volume, and the play/pause view is switched to
        // playing to match.
        isPreparing = false;
        mp.start();
        mp.setVolume(1, 1);
        ppv_work_status.play();
        ppv_work_status.setClickable(true);
        // The bar's range equals the duration in milliseconds, so its progress can go straight to
        // seekTo and take getCurrentPosition.
        bsb_work_time.getConfigBuilder().min(0).max(mp.getDuration()).build();
        setTextTime(mp.getDuration(), mp.getCurrentPosition());
        handler.sendEmptyMessageDelayed(UPDATE_CURRENT, 1000);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the refresh loop, shows the paused state and resets the displayed position to 0.
        handler.removeMessages(UPDATE_CURRENT);
        ppv_work_status.pause();
        setTextTime(mp.getDuration(), 0);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Pending refreshes are dropped first, so the handler never reads a released player.
        handler.removeMessages(UPDATE_CURRENT);
        // initData leaves before the player is made when the recording file is missing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Shown again (back from the background), the take is loaded into a new player.
        if (player == null && audio_file.exists()) initMediaPlayer();
    }
}
