package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.circle.NewOpusFragment;
import com.zentafen.yssc.ui.fragment.opusedit.OpusEditFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.ui.fragment.player.bottom.MusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobCloud;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * From the app's start: read a poem, choose music, record, review, save, publish, and
 * the recordings kept on the phone. The stand-in microphone writes no sound, so each take is a
 * tone that ffmpeg makes at the recorder's output path; Robolectric's media player and metadata
 * reader are told the length of each file the app opens.
 */
public class RecordJobsTest extends AppTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String PHONE = "13800000012";
    private static final String PASS = "secret12";
    private static final String POEM = "静夜思";
    private final File take = new File(Constant.Opus, POEM + ".m4a");
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Constant's folders are fixed when the class loads, while Robolectric gives each test a new
     * external storage: each test keeps the storage where the folders are, and empties them.
     */
    @Before
    public void keepTheAppFolders() {
        for (String dir : new String[]{Constant.Opus, Constant.BackMusic}) {
            File[] files = new File(dir).listFiles();
            if (files != null) for (File file : files) file.delete();
        }
    }

    @Test
    public void readsAPoemAndLeavesAnIdWithNoPoem() throws Exception {
        signUpAndLogin(PHONE, PASS);
        start();
        tap(screen(), "水调歌头·明月几时有");
        assertTrue(top() instanceof RecordFragment);
        assertEquals("苏轼", this.<TextView>view(R.id.tv_work_author).getText().toString());
        CharSequence content = this.<TextView>view(R.id.tv_work_content).getText();
        assertTrue(content.toString().startsWith("明月几时有？"));
        // "indent" poems get a two-character first-line margin
        assertEquals(1, ((Spanned) content).getSpans(0, 1, LeadingMarginSpan.class).length);
        // the middle area slides the record panel out and in
        view(R.id.ll_middle).performClick();
        idleFor(600);
        assertEquals(View.GONE, view(R.id.ll_bottom).getVisibility());
        view(R.id.ll_middle).performClick();
        idleFor(600);
        assertEquals(View.VISIBLE, view(R.id.ll_bottom).getVisibility());
        activity.onBackPressed();
        idle();

        // the list still shows 静夜思 when its row (the first) is taken off the cloud
        File table = table("Works");
        JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(1, rows.remove(0).getAsJsonObject().get("id").getAsInt());
        Files.write(table.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        tap(screen(), POEM);
        assertTrue(wasShown("错误：没查询到数据"));
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void choosesBackgroundMusicThatPlaysAlongWhileRecording() throws Exception {
        openPoem();
        // Robolectric reports the activity's window as gone; on a phone it shows, and only then
        // does a playing row's note animation run, which the second tap on a row reads.
        screen().getViewRootImpl().dispatchAppVisibility(true);
        // the app goes to the background as the picker opens, and comes back to it
        View pick = findText(screen(), "配乐");
        while (!pick.hasOnClickListeners()) pick = (View) pick.getParent();
        pick.performClick();
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(top() instanceof MusicFragment);
        for (String name : new String[]{"宫音", "商音", "角音"}) assertNotNull(findText(row(name), "00:05"));
        // preview through the cloud's file URL, stopped by a second tap
        catchPlayers();
        String gong = BmobCloud.baseUrl() + "/files/gong.mp3";
        playable(gong, 5000, 300);
        tap(row("宫音"), "试听");
        assertNotNull(findText(row("宫音"), "加载中"));
        idleFor(400);
        MediaPlayer preview = playerOf(gong);
        assertTrue(preview.isPlaying());
        tap(row("宫音"), "停止");
        assertFalse(preview.isPlaying());
        assertNotNull(findText(row("宫音"), "试听"));
        // played again, it stops when the app goes to the background, and shows so on return
        tap(row("宫音"), "试听");
        idleFor(400);
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        assertNotNull(findText(row("宫音"), "试听"));

        // a track whose file is gone from the cloud fails and is not kept
        new File(BmobCloud.filesDir(), "jue.mp3").delete();
        tap(row("角音"), "选择");
        waitFor(() -> showing("配乐加载失败"));
        assertTrue(top() instanceof RecordFragment);
        assertFalse(new File(Constant.BackMusic, "角音.mp3").exists());

        File music = chooseMusic("宫音");
        assertEquals(15430, music.length());
        // the chosen track starts with the recording; the picker is refused meanwhile
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        tap(screen(), "开始");
        MediaPlayer along = playerOf(music.getPath());
        assertTrue(along.isPlaying());
        tap(screen(), "配乐");
        assertEquals("请停止录制后重新设置配乐", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof RecordFragment);
        tone(take, 440, 6);
        idleFor(6000);
        playable(take.getPath(), 6000, 0);
        tap(screen(), "结束");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(along).getState());
        assertEquals(0, along.getCurrentPosition());
        assertTrue(top() instanceof OpusEditFragment);
    }

    @Test
    public void recordsAReadingBehindTheLoginAndMicrophoneGates() throws Exception {
        start();
        tap(screen(), POEM);
        tap(screen(), "开始");
        assertTrue(showing("请先登录"));
        assertTrue(top() instanceof LoginFragment);
        activity.onBackPressed();
        idle();
        signUpAndLogin(PHONE, PASS);

        // refused for good: the settings screen opens
        tap(screen(), "开始");
        answerMicrophone(PackageManager.PERMISSION_DENIED);
        assertEquals("请打开录音权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("开始", this.<TextView>view(R.id.btn_voice).getText().toString());
        // asked again with a reason, then granted: recording starts
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        tap(screen(), "开始");
        assertEquals("请允许录音权限！", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        answerMicrophone(PackageManager.PERMISSION_GRANTED);

        // five seconds at least; back and the panel toggle are held meanwhile
        TextView button = view(R.id.btn_voice);
        idleFor(2500);
        assertEquals("3", button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("00:02", this.<TextView>view(R.id.tv_time).getText().toString());
        activity.onBackPressed();
        assertEquals("请先完成录制", ShadowToast.getTextOfLatestToast());
        view(R.id.ll_middle).performClick();
        idleFor(600);
        assertEquals(View.VISIBLE, view(R.id.ll_bottom).getVisibility());
        tone(take, 440, 6);
        idleFor(3500);
        assertTrue(button.isEnabled());
        playable(take.getPath(), 6000, 0);
        tap(screen(), "结束");
        assertTrue(top() instanceof OpusEditFragment);
        assertEquals(POEM, this.<TextView>view(R.id.tv_work_title).getText().toString());
        assertEquals("00:06 / 00:00", this.<TextView>view(R.id.tv_work_time).getText().toString());
    }

    @Test
    public void reviewsTheTake() throws Exception {
        openPoem();
        // a take with no file behind it: the error, and back with nothing to keep
        record(false);
        assertTrue(wasShown("错误"));
        assertFalse(wasShown("当前作品未保存，是否离开"));
        assertTrue(top() instanceof RecordFragment);

        catchPlayers();
        record(true);
        MediaPlayer player = playerOf(take.getPath());
        assertTrue(player.isPlaying());
        View playPause = view(R.id.ppb_work_status);
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());
        drag(view(R.id.bsb_work_time), 0.5f);
        assertEquals(3000, player.getCurrentPosition());
        idleFor(1000);
        assertEquals("00:06 / 00:04", this.<TextView>view(R.id.tv_work_time).getText().toString());
        drag(view(R.id.bsb_people_voice), 0.5f);
        assertEquals("0.5", this.<TextView>view(R.id.tv_work_voice).getText().toString());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        // back from the background the take plays again, and the button still works
        controller.pause().stop().restart().resume();
        idle();
        MediaPlayer again = players.get(players.size() - 1);
        assertTrue(again.isPlaying());
        playPause.performClick();
        assertFalse(again.isPlaying());
    }

    @Test
    public void savesTheReadingAsTaggedMp3sAloneAndMixed() throws Exception {
        signUpWithAvatar();
        start();
        tap(screen(), POEM);
        record(true);
        File alone = save("保存本地", POEM);
        assertTrue(top() instanceof RecordFragment);
        assertTrue(showing("保存成功"));
        assertMp3(alone, "李四");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(alone), scan.getData());

        chooseMusic("宫音");
        record(true);
        File mixed = save("保存本地", POEM + "_2");
        assertMp3(mixed, "李四");
        List<WorksData> rows = LitePal.order("saveTime").find(WorksData.class);
        assertEquals(2, rows.size());
        for (WorksData row : rows) {
            assertEquals("works00001", row.getWork_id());
            assertEquals("李四", row.getUser_name());
            assertEquals(6000, row.getOpus_duration());
            assertFalse(row.isPost());
        }
        assertEquals(alone.getPath(), rows.get(0).getOpus_file());
        assertNull(rows.get(0).getMusic_name());
        assertEquals(mixed.getPath(), rows.get(1).getOpus_file());
        assertEquals("宫音", rows.get(1).getMusic_name());
        assertNotNull(rows.get(1).getMusic_id());
        // the mix holds the music under the voice: louder than the voice alone
        assertTrue(volume(mixed, "mean") > volume(alone, "mean") + 1);
    }

    @Test
    public void savesAndPublishesTheReadingThenSharesOrPostsIt() throws Exception {
        User user = signUpWithAvatar();
        start();
        tap(screen(), POEM);
        record(true);
        File mp3 = save("发布", POEM);
        assertTrue(top() instanceof RecordFragment);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(showing("作品上传成功，请选择操作"));
        WorksData row = LitePal.findLast(WorksData.class);
        assertTrue(row.isPost());
        OpusPost post = onlyOpusPost();
        assertEquals("works00001", post.getWorks().getObjectId());
        assertEquals(user.getObjectId(), post.getUser().getObjectId());
        assertEquals(6000, (int) post.getDuration());
        assertNull(post.getBackMusic());
        assertUploaded(post, mp3);

        tap(choice.getWindow().getDecorView(), "分享给朋友");
        tapDialog("分享到QQ");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(post.getOpusFile().getFileUrl()));
        tap(choice.getWindow().getDecorView(), "分享到动态");
        assertTrue(top() instanceof NewOpusFragment);
        assertNotNull(findText(screen(), POEM + " - 00:06"));
    }

    @Test
    public void discardsAFailedTakeWithThePromptAndRecordsAgain() throws Exception {
        openPoem();
        catchPlayers();
        MediaPlayer music = playerOf(chooseMusic("宫音").getPath());
        record(true);
        // the microphone left a broken file: ffmpeg fails and nothing is kept
        Files.write(take.toPath(), new byte[]{1, 2, 3});
        tap(screen(), "保存本地");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(top() instanceof OpusEditFragment);
        assertNull(LitePal.findLast(WorksData.class));
        assertFalse(new File(Constant.Opus, POEM + ".mp3").exists());

        tap(screen(), "重新录制");
        assertTrue(showing("当前作品未保存，是否离开"));
        tapDialog("取消");
        assertTrue(top() instanceof OpusEditFragment);
        activity.onBackPressed();
        tapDialog("离开");
        assertTrue(top() instanceof RecordFragment);
        assertEquals("开始", this.<TextView>view(R.id.btn_voice).getText().toString());
        // the music plays along with the next take too
        tap(screen(), "开始");
        assertTrue(music.isPlaying());
        tone(take, 440, 6);
        idleFor(6000);
        tap(screen(), "结束");
        assertTrue(top() instanceof OpusEditFragment);
        // leaving the reading screen lets the music go
        activity.onBackPressed();
        tapDialog("离开");
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainFragment);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void listsTheLocalRecordingsNewestFirst() throws Exception {
        openPoem();
        activity.onBackPressed();
        idle();
        openLocalList();
        waitFor(() -> findText(screen(), "暂无本地作品") != null);
        activity.onBackPressed();
        tab(R.id.nav_poetry);
        tap(screen(), POEM);
        record(true);
        save("保存本地", POEM);
        chooseMusic("宫音");
        saveAndOpenTheList(POEM + "_2");
        RecyclerView list = view(R.id.rl_local_works);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertNotNull(findText(newest, POEM));
        assertNotNull(findText(newest, "00:06"));
        assertNotNull(findText(newest, "宫音"));
        assertNotNull(findText(list.getChildAt(1), "无"));
        assertNull(findText(screen(), "暂无本地作品"));
    }

    @Test
    public void playsALocalRecording() throws Exception {
        File mp3 = saveOneAndOpenTheList();
        tap(screen(), POEM);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        catchPlayers();
        playable(mp3.getPath(), 6000, 0);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle();
        View screen = player.get().getWindow().getDecorView();
        assertNotNull(findText(screen, "李白"));
        assertNotNull(findText(screen, "00:00 / 00:06"));
        MediaPlayer playing = playerOf(mp3.getPath());
        assertTrue(playing.isPlaying());
        player.get().findViewById(R.id.ppv_play).performClick();
        assertFalse(playing.isPlaying());
        player.pause().stop().destroy();
    }

    @Test
    public void uploadsALocalRecordingOnceAndPublishesIt() throws Exception {
        File mp3 = saveOneAndOpenTheList();
        BmobUser.logOut();
        menu("上传（发布）");
        assertTrue(showing("请先登录"));
        login(PHONE, PASS);

        menu("上传（发布）");
        assertTrue(showing("作品上传成功，是否分享"));
        waitFor(() -> findText(row(POEM), "已上传") != null);
        assertTrue(LitePal.findLast(WorksData.class).isPost());
        OpusPost post = onlyOpusPost();
        assertEquals("works00001", post.getWorks().getObjectId());
        assertEquals(6000, (int) post.getDuration());
        assertUploaded(post, mp3);
        tapDialog("分享给朋友");
        tapDialog("分享到QQ");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(post.getOpusFile().getFileUrl()));

        // a second take, uploaded and posted to the circle
        activity.onBackPressed();
        tab(R.id.nav_poetry);
        tap(screen(), POEM);
        saveAndOpenTheList(POEM + "_2");
        menu("上传（发布）");
        tapDialog("分享到发现");
        assertTrue(top() instanceof NewOpusFragment);

        activity.onBackPressed();
        tapDialog("离开");
        activity.onBackPressed();
        idle();
        openLocalList();
        waitFor(() -> findText(screen(), "已上传") != null);
        menu("上传（发布）");
        assertTrue(showing("此作品已经上传"));
    }

    @Test
    public void sharesTheFileOfALocalRecording() throws Exception {
        File mp3 = saveOneAndOpenTheList();
        menu("分享（微信、QQ）");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zentafen.yssc", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/yssc/opus/" + mp3.getName()));

        mp3.delete();
        menu("分享（微信、QQ）");
        assertEquals("文件不存在，分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesALocalRecordingAfterConfirming() throws Exception {
        saveOneAndOpenTheList();
        menu("删除");
        assertTrue(showing("是否要删除该首作品，此操作无法恢复？"));
        tapDialog("取消");
        assertNotNull(findText(screen(), POEM));
        menu("删除");
        tapDialog("删除");
        assertNull(findText(screen(), POEM));
        assertNull(LitePal.findLast(WorksData.class));
    }

    @Test
    public void savingWithoutAnAvatarLeavesWithoutTheUnsavedPrompt() throws Exception {
        openPoem();
        record(true);
        File mp3 = save("保存本地", POEM);
        assertFalse(showing("当前作品未保存，是否离开"));
        assertTrue(top() instanceof RecordFragment);
        // no name and no avatar: the app's name and logo stand in
        assertMp3(mp3, "吟诗诵词");

        // an avatar that cannot be fetched: the logo stands in, and the screen is left too
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        User me = BmobUser.getCurrentUser(User.class);
        me.setAvatar(new BmobFile("face.png", "", "http://127.0.0.1:" + closed + "/face.png"));
        save(me);
        record(true);
        File second = save("保存本地", POEM + "_2");
        assertTrue(top() instanceof RecordFragment);
        assertMp3(second, "吟诗诵词");
    }

    // ---- steps a reader takes ----

    /** A new reader logs in, starts the app and opens 静夜思 from the poem list. */
    private void openPoem() {
        signUpAndLogin(PHONE, PASS);
        start();
        tap(screen(), POEM);
    }

    /** Signs up a reader named 李四 whose profile photo is one of the cloud's images. */
    private User signUpWithAvatar() {
        User user = signUpAndLogin(PHONE, PASS);
        user.setName("李四");
        user.setAvatar(upload(new File(BmobCloud.filesDir(), "banner1.png")));
        save(user);
        return BmobUser.getCurrentUser(User.class);
    }

    /**
     * Records a six-second take on the reading screen, the microphone allowed. The stand-in
     * microphone writes nothing; with sound, a tone takes its place.
     */
    private void record(boolean sound) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        tap(screen(), "开始");
        if (sound) tone(take, 440, 6);
        idleFor(6000);
        playable(take.getPath(), 6000, 0);
        tap(screen(), "结束");
    }

    /** Saves the take with this button and waits until the review screen is left, or asks. */
    private File save(String button, String name) {
        File mp3 = new File(Constant.Opus, name + ".mp3");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(mp3)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        tap(screen(), button);
        waitFor(() -> !(top() instanceof OpusEditFragment) || showing("当前作品未保存，是否离开"));
        return mp3;
    }

    /** Picks the track in the music picker and waits until it is ready to play. */
    private File chooseMusic(String name) {
        File music = new File(Constant.BackMusic, name + ".mp3");
        playable(music.getPath(), 5000, 0);
        tap(screen(), "配乐");
        tap(row(name), "选择");
        waitFor(() -> showing("配乐加载成功"));
        assertTrue(showing("您选择的配乐是：" + name + "\n时长：00:05"));
        tapDialog("知道了");
        return music;
    }

    private void openLocalList() {
        tab(R.id.nav_mine);
        tap(screen(), "本地录音");
    }

    /** Saves one reading of 静夜思 and opens Mine, 本地录音 with it listed. */
    private File saveOneAndOpenTheList() throws Exception {
        openPoem();
        return saveAndOpenTheList(POEM);
    }

    /** Records a take, keeps it on the phone under this name and opens the local list. */
    private File saveAndOpenTheList(String name) throws Exception {
        record(true);
        File mp3 = save("保存本地", name);
        activity.onBackPressed();
        idle();
        openLocalList();
        waitFor(() -> findText(screen(), "未上传") != null);
        return mp3;
    }

    /** Opens the ⋯ sheet of the 静夜思 row and picks this item. */
    private void menu(String item) {
        row(POEM).findViewById(R.id.iv_action).performClick();
        idle();
        tapDialog(item);
        waitFor(() -> !showing("正在上传"));
    }

    /** Answers the system's permission dialog for the microphone. */
    private void answerMicrophone(int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        assertEquals(MIC, request.getStringArrayExtra(names)[0]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, new String[]{MIC})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    // ---- the screen ----

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) top().getView().findViewById(id);
    }

    /** The list row that shows this text. */
    private View row(String text) {
        View view = findText(screen(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the shown text under root where a finger would: on the nearest view that takes taps. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static void tapDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Whether a dialog with this text was shown, even if it is gone by now. */
    private static boolean wasShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (holds(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    /** Whether the dialog on top shows this text now. */
    private static boolean showing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text);
    }

    /** Whether a text under view holds this text (QMUI adds a zero-width space to titles). */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Drags the bar's knob from its start to this fraction of the track. */
    private static void drag(View bar, float fraction) {
        float inset = 8 * bar.getResources().getDisplayMetrics().density;
        float x = inset + (bar.getWidth() - 2 * inset) * fraction;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? inset : x, 1, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    // ---- sound, files and the cloud ----

    /** Tells Robolectric's media player how long the file or URL plays. */
    private static void playable(String source, int millis, int preparing) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(millis, preparing));
    }

    private void catchPlayers() {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MediaPlayer playerOf(String source) {
        for (MediaPlayer player : players) {
            if (DataSource.toDataSource(source).equals(shadowOf(player).getDataSource())) return player;
        }
        throw new AssertionError("nothing plays " + source);
    }

    /** A six-second mp3 tagged with the poem's title, the album, this artist and a cover. */
    private static void assertMp3(File mp3, String artist) throws Exception {
        Mp3File file = new Mp3File(mp3);
        assertEquals(6000, file.getLengthInMilliseconds(), 150);
        ID3v2 tag = file.getId3v2Tag();
        assertEquals(POEM, tag.getTitle());
        assertEquals("吟诗诵词", tag.getAlbum());
        assertEquals(artist, tag.getArtist());
        assertEquals("image/jpeg", tag.getAlbumImageMimeType());
        assertTrue(tag.getAlbumImage().length > 0);
    }

    private static OpusPost onlyOpusPost() {
        final List<OpusPost> found = new ArrayList<>();
        new BmobQuery<OpusPost>().findObjects(new FindListener<OpusPost>() {
            @Override
            public void done(List<OpusPost> list, BmobException e) {
                found.addAll(list);
            }
        });
        idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The post's file in the cloud holds the mp3's bytes. */
    private static void assertUploaded(OpusPost post, File mp3) throws Exception {
        String url = post.getOpusFile().getFileUrl();
        File stored = new File(BmobCloud.filesDir(), url.substring(url.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(mp3.toPath()), Files.readAllBytes(stored.toPath())));
    }
}
