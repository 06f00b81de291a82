package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.TimeUtils;
import com.zentafen.yssc.utils.ffmpeg.CommandUtil;
import com.zentafen.yssc.utils.id3.ID3TagUtils;
import com.zentafen.yssc.utils.id3.ID3Tags;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * The rules inside the app's own utilities that its jobs rest on: the disk cache of the lists,
 * the ffmpeg commands of OpusEditFragment run as it runs them, the ID3 tags it writes, and the
 * feed's friendly time.
 */
public class UtilsRulesTest extends AppTest {

    @Test
    public void diskCacheKeepsListsUnderTheirKeys() {
        start();
        // PostOpusFragment caches the user's uploads, pointers and file included
        OpusPost opus = new OpusPost();
        Works works = new Works("works00001");
        works.setTitle("静夜思");
        opus.setWorks(works);
        opus.setUser(new User("u1"));
        opus.setOpusFile(new BmobFile("a.mp3", "", "files/a.mp3"));
        opus.setDuration(2000);
        CacheDiskStaticUtils.put("post_opus", new ArrayList<>(Arrays.asList(opus)));
        OpusPost read = (OpusPost) ((List<?>) CacheDiskStaticUtils.getSerializable("post_opus")).get(0);
        assertEquals("静夜思 u1 2000 " + opus.getOpusFile().getFileUrl(), read.getWorks().getTitle() + " "
                + read.getUser().getObjectId() + " " + read.getDuration() + " " + read.getOpusFile().getFileUrl());
        // a newer value replaces the older one; a key never written has none
        CacheDiskStaticUtils.put("post_opus", new ArrayList<>());
        assertEquals(0, ((List<?>) CacheDiskStaticUtils.getSerializable("post_opus")).size());
        assertNull(CacheDiskStaticUtils.getSerializable("work_assort_none"));
    }

    @Test
    public void recordingBecomesTaggedMp3AndMixLastsAsLongAsTheVoice() throws Exception {
        start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "opus");
        dir.mkdirs();
        // the recorder's AAC .m4a of 2 s, and 5 s of background music
        File voice = tone(new File(dir, "voice.m4a"), 440, 2);
        File music = tone(new File(dir, "music.mp3"), 262, 5);

        File mp3 = new File(dir, "静夜思.mp3");
        assertEquals("finish", run(CommandUtil.getMp3Command(mp3.getPath(), voice.getPath(), "静夜思")));
        assertEquals("静夜思", new Mp3File(mp3).getId3v2Tag().getTitle());
        assertLasts(2000, mp3);

        // the mix: voice and music at OpusEditFragment's volumes (music 0.2 below), as long as the voice
        File mix = new File(dir, "静夜思_2.mp3");
        assertEquals("finish", run(CommandUtil.getMixCommand(mix.getPath(), voice.getPath(), music.getPath(), 1.0f, 0.8f)));
        assertLasts(2000, mix);
        File quiet = new File(dir, "静夜思_3.mp3");
        assertEquals("finish", run(CommandUtil.getMixCommand(quiet.getPath(), voice.getPath(), music.getPath(), 0.2f, 0.0f)));
        assertTrue(volume(mix, "max") - volume(quiet, "max") > 10);

        // a missing recording ends in an error, so OpusEditFragment saves nothing
        assertTrue(run(CommandUtil.getMp3Command(new File(dir, "x.mp3").getPath(), new File(dir, "none.m4a").getPath(), "x"))
                .startsWith("error"));

        // the tags OpusEditFragment.setMusicInfo writes, with the logo as cover
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.logo);
        ID3Tags tags = new ID3Tags.Builder().setTitle("静夜思").setAlbum("吟诗诵词").setArtist("张三").setCoverBitmap(logo).build();
        assertTrue(ID3TagUtils.setID3Tags(mp3, tags, false));
        ID3v2 tag = new Mp3File(mp3).getId3v2Tag();
        assertEquals("静夜思 吟诗诵词 张三 image/jpeg", tag.getTitle() + " " + tag.getAlbum() + " " + tag.getArtist() + " "
                + tag.getAlbumImageMimeType());
        assertTrue(tag.getAlbumImage().length > 0);
        assertLasts(2000, mp3);
    }

    @Test
    public void feedShowsFriendlyTime() {
        start();
        // PostAdapter: the post's createdAt from the cloud, as seen from now
        Post post = new Post();
        post.setContent("新作");
        save(post);
        assertEquals("刚刚", TimeUtils.getFriendlyTimeSpanByNow(BmobDate.getTimeStamp(post.getCreatedAt())));
        long now = System.currentTimeMillis();
        assertEquals("5分钟前", TimeUtils.getFriendlyTimeSpanByNow(now - 5 * 60 * 1000L - 1000));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 30);
        assertEquals("昨天 12:30", TimeUtils.getFriendlyTimeSpanByNow(day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                TimeUtils.getFriendlyTimeSpanByNow(day.getTimeInMillis()));
    }

    /** Runs the command through RxFFmpeg as OpusEditFragment does: "finish" or "error: ...". */
    private static String run(String[] command) {
        final String[] end = new String[1];
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                end[0] = "finish";
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancel() {
                end[0] = "cancel";
            }

            @Override
            public void onError(String message) {
                end[0] = "error: " + message;
            }
        });
        waitFor(() -> end[0] != null);
        return end[0];
    }

    private static void assertLasts(long millis, File mp3) throws Exception {
        long length = new Mp3File(mp3).getLengthInMilliseconds();
        assertTrue(mp3 + " lasts " + length, Math.abs(length - millis) < 250);
    }
}
