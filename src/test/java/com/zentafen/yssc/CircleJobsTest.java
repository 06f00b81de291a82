package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.ui.activity.PlayerActivity;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.circle.NewOpusFragment;
import com.zentafen.yssc.ui.fragment.main.mine.UserPageFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import cn.bmob.v3.BmobCloud;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;

/**
 * The circle feed, playing, reciting, deleting, profiles, publishing and my uploads,
 * driven from the app's start. Posts and uploads are made through the app's beans in the cloud
 * stand-in, as another phone would.
 */
public class CircleJobsTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private int tapped;

    // ---- cloud data made through the app's beans ----

    /** Uploads a small recording of the poem and saves it as the user's upload. */
    private OpusPost upload(User user, String worksId) throws IOException {
        File take = File.createTempFile("take", ".mp3", tmp.getRoot());
        Files.write(take.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        OpusPost opus = new OpusPost();
        opus.setUser(user);
        opus.setWorks(new Works(worksId));
        opus.setDuration(3000);
        opus.setOpusFile(upload(take));
        return save(opus);
    }

    private static Post post(User user, OpusPost opus, String text) {
        Post post = new Post();
        post.setUser(user);
        post.setOpusPost(opus);
        post.setContent(text);
        post.setEnable(true);
        post.setDelete(false);
        return save(post);
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    // ---- the screen ----

    private static void settle() {
        idleFor(100);
    }

    /** Whether a tip or dialog showing the text came up since the last tap, even if gone by now. */
    private boolean tipped(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(tapped, dialogs.size())) {
            if (findText(dialog.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    /** Taps what shows the text, as a finger does: the nearest view that takes clicks. */
    private void tap(String text) {
        View view = shown(text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
    }

    private void press(View view) {
        tapped = ShadowDialog.getShownDialogs().size();
        view.performClick();
        settle();
    }

    /** The shown view with this id, or null. */
    private static View shownView(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown list with this id once it holds rows rows. */
    private RecyclerView rows(int id, int rows) {
        waitFor(() -> {
            RecyclerView list = (RecyclerView) shownView(screen(), id);
            return list != null && list.getAdapter().getItemCount() == rows;
        });
        settle();
        return (RecyclerView) shownView(screen(), id);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list down (dy > 0, refresh) or up (dy < 0, load more) with a finger. */
    private static void drag(RecyclerView list, float dy) {
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        settle();
        View layout = (View) list.getParent();
        dy *= layout.getResources().getDisplayMetrics().density;
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    private Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The started Intent plays this recording in PlayerActivity. */
    private static void playsIn(Intent intent, BmobObject work) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(work.getObjectId(), ((BmobObject) intent.getSerializableExtra("work")).getObjectId());
    }

    private void leaveNewPost() {
        activity.onBackPressed();
        settle();
        tap("离开");
    }

    // ---- the jobs ----

    /** The feed when offline, empty, filled (10 a page, then load more) and failing. */
    @Test
    public void circleFeedRefreshesLoadsMoreAndShowsItsEmptyAndErrorViews() throws IOException {
        User poet = signUpAndLogin("13800000001", "secret1");
        OpusPost opus = upload(poet, "works00001");
        BmobUser.logOut();
        online(false);
        start();
        tab(R.id.nav_circle);
        assertNotNull(shown("网络错误"));

        online(true);
        tap("刷新");
        waitFor(() -> shown("暂无数据！") != null);

        for (int i = 1; i <= 11; i++) post(poet, opus, "第" + i + "首");
        tap("刷新");
        RecyclerView feed = rows(R.id.rl_opus_post, 10);
        assertNull(shown("暂无数据！"));
        assertEquals("静夜思", ((TextView) row(feed, 0).findViewById(R.id.tv_work_title)).getText().toString());
        assertEquals("李白", ((TextView) row(feed, 0).findViewById(R.id.tv_work_author)).getText().toString());
        assertTrue(((TextView) row(feed, 0).findViewById(R.id.tv_post_content)).getText().toString().startsWith("第"));
        // the work card is underlined: a 2 dp line along its bottom edge
        View card = row(feed, 0).findViewById(R.id.qll_work_layout);
        LayerDrawable background = (LayerDrawable) card.getBackground();
        background.setBounds(0, 0, card.getWidth(), card.getHeight());
        Rect line = background.getDrawable(1).getBounds();
        assertEquals(new Rect(0, card.getHeight() - QMUIDisplayHelper.dp2px(activity, 2), card.getWidth(), card.getHeight()), line);

        drag(feed, -400);
        rows(R.id.rl_opus_post, 11);

        breakTable("Post");
        drag(feed, 400);
        waitFor(() -> shown("未知错误") != null);
    }

    /** The row, its work card and "播放作品" each start PlayerActivity, which plays the post. */
    @Test
    public void playsAPost() throws IOException {
        User poet = signUpAndLogin("13800000001", "secret1");
        OpusPost opus = upload(poet, "works00001");
        Post post = post(poet, opus, "月下");
        start();
        tab(R.id.nav_circle);
        View row = row(rows(R.id.rl_opus_post, 1), 0);

        press(row);
        playsIn(started(), post);
        press(row.findViewById(R.id.qll_work_layout));
        playsIn(started(), post);
        press(row.findViewById(R.id.iv_circle_more));
        tap("播放作品");
        Intent intent = started();
        playsIn(intent, post);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(opus.getOpusFile().getFileUrl()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
        assertEquals("静夜思", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("李白", ((TextView) player.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("00:00 / 00:03", ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
    }

    /** "我也来朗诵" on another's post opens the recording screen on the same poem. */
    @Test
    public void recitesTheSamePoem() throws IOException {
        User poet = signUpAndLogin("13800000001", "secret1");
        post(poet, upload(poet, "works00003"), "春");
        signUpAndLogin("13800000002", "secret2");
        start();
        tab(R.id.nav_circle);
        press(row(rows(R.id.rl_opus_post, 1), 0).findViewById(R.id.iv_circle_more));
        assertNull(shown("删除作品"));
        tap("我也来朗诵");
        waitFor(() -> top() instanceof RecordFragment && findText(top().getView(), "春望") != null);
        assertNotNull(findText(top().getView(), "杜甫"));
    }

    /** Only my post offers "删除作品"; a failed delete keeps it, a done one drops it for good. */
    @Test
    public void deletesMyOwnPost() throws IOException {
        User poet = signUpAndLogin("13800000001", "secret1");
        post(poet, upload(poet, "works00001"), "他的");
        User me = signUpAndLogin("13800000002", "secret2");
        post(me, upload(me, "works00002"), "我的");
        start();
        tab(R.id.nav_circle);
        RecyclerView feed = rows(R.id.rl_opus_post, 2);
        int mine = findText(row(feed, 0), "我的") != null ? 0 : 1;

        press(row(feed, mine).findViewById(R.id.iv_circle_more));
        assertNotNull(shown("再次朗诵"));
        tap("删除作品");
        assertNotNull(shown("是否要删除该首作品，此操作无法恢复？"));
        byte[] rows = breakTable("Post");
        tap("删除");
        assertTrue(tipped("删除失败"));
        assertEquals(2, feed.getAdapter().getItemCount());

        Files.write(table("Post").toPath(), rows);
        press(row(feed, mine).findViewById(R.id.iv_circle_more));
        tap("删除作品");
        tap("删除");
        assertTrue(tipped("删除成功"));
        assertEquals(1, feed.getAdapter().getItemCount());
        drag(feed, 400);
        feed = rows(R.id.rl_opus_post, 1);
        assertNotNull(findText(row(feed, 0), "他的"));
    }

    /** Tapping a poster's avatar opens their profile with their posts. */
    @Test
    public void opensAPostersProfile() throws IOException {
        User poet = signUpAndLogin("13800000001", "secret1");
        post(poet, upload(poet, "works00001"), "他的诗");
        BmobUser.logOut();
        start();
        tab(R.id.nav_circle);
        press(row(rows(R.id.rl_opus_post, 1), 0).findViewById(R.id.qri_user_avatar));
        assertTrue(top() instanceof UserPageFragment);
        assertNotNull(shown("13800000001"));
        waitFor(() -> shown("他的诗") != null);
        // a failed refresh ends, and the next pull loads again
        RecyclerView posts = (RecyclerView) shownView(screen(), R.id.recycler_view);
        byte[] rows = breakTable("Post");
        drag(posts, 400);
        waitFor(() -> shown("正在刷新...") == null);
        Files.write(table("Post").toPath(), rows);
        post(poet, upload(poet, "works00002"), "新作");
        drag(posts, 400);
        waitFor(() -> shown("新作") != null);
    }

    /**
     * The circle's "+" asks a logged-out user to log in and opens the new-post screen for a
     * logged-in one. The other entries: the uploads sheet's "发布" (myUploadsSheetActions), and
     * "分享到动态" and "分享到发现" after an upload (RecordJobsTest).
     */
    @Test
    public void reachesTheNewPostScreen() {
        start();
        tab(R.id.nav_circle);
        press(shownView(screen(), R.id.topbar_right));
        assertTrue(tipped("请先登录"));
        assertTrue(top() instanceof LoginFragment);
        activity.onBackPressed();
        settle();

        signUpAndLogin("13800000001", "secret1");
        press(shownView(screen(), R.id.topbar_right));
        assertTrue(top() instanceof NewOpusFragment);
        assertNotNull(shown("选择作品"));
        leaveNewPost();
        assertFalse(top() instanceof NewOpusFragment);
    }

    /**
     * On the new-post screen "暂无作品" with no uploads, "请选择作品"
     * with none chosen, "请先登录" once logged out; then one of my latest uploads is chosen, text
     * written and published, and the circle feed reloads with the new post.
     */
    @Test
    public void publishesAPostAndTheCircleShowsIt() throws IOException {
        User me = signUpAndLogin("13800000001", "secret1");
        start();
        tab(R.id.nav_circle);
        waitFor(() -> shown("暂无数据！") != null);
        press(shownView(screen(), R.id.topbar_right));
        tap("选择作品");
        assertTrue(tipped("暂无作品"));
        tap("发布");
        assertTrue(tipped("请选择作品"));

        upload(me, "works00001");
        upload(me, "works00003");
        tap("选择作品");
        tap("春望 - 00:03");
        assertEquals("春望 - 00:03", ((TextView) shownView(screen(), R.id.tv_select_post)).getText().toString());
        ((TextView) shownView(screen(), R.id.et_post_content)).setText("  国破山河在  ");
        BmobUser.logOut();
        tap("发布");
        assertTrue(tipped("请先登录"));

        signUpAndLogin("13800000001", "secret1");
        tap("发布");
        assertTrue(tipped("发布成功"));
        RecyclerView feed = rows(R.id.rl_opus_post, 1);
        assertFalse(top() instanceof NewOpusFragment);
        assertNotNull(findText(row(feed, 0), "国破山河在"));
        assertNotNull(findText(row(feed, 0), "春望"));
    }

    /**
     * My uploads, 10 a page with load more; the cached first page shows offline at the next
     * start; logging out clears the list for "请先登录！", whose "去登录" opens the login page.
     */
    @Test
    public void myUploadsListLoadsMoreCachesAndNeedsLogin() throws IOException {
        User me = signUpAndLogin("13800000001", "secret1");
        start();
        tab(R.id.nav_opus);
        waitFor(() -> shown("暂无上传作品！") != null);
        for (int i = 0; i < 11; i++) upload(me, "works0000" + (1 + i % 4));
        tap("刷新");
        RecyclerView list = rows(R.id.rl_post_works, 10);
        assertNotNull(findText(row(list, 0), "00:03"));
        assertNotNull(findText(row(list, 0), "无"));
        drag(list, -400);
        rows(R.id.rl_post_works, 11);

        controller.pause().stop().destroy();
        online(false);
        start();
        tab(R.id.nav_opus);
        rows(R.id.rl_post_works, 10);

        tab(R.id.nav_mine);
        tap("软件设置");
        tap("退出登录");
        tap("注销");
        tab(R.id.nav_opus);
        assertNotNull(shown("请先登录！"));
        assertEquals(0, ((RecyclerView) shownView(screen(), R.id.rl_post_works)).getAdapter().getItemCount());
        tap("去登录");
        assertTrue(top() instanceof LoginFragment);
    }

    /**
     * An upload's sheet publishes (new-post screen with it chosen), plays, shares (to QQ
     * with the app's site, to 微信 without) and deletes ("删除失败" keeps the row).
     */
    @Test
    public void myUploadsSheetActions() throws IOException {
        User me = signUpAndLogin("13800000001", "secret1");
        OpusPost opus = upload(me, "works00003");
        start();
        tab(R.id.nav_opus);
        RecyclerView list = rows(R.id.rl_post_works, 1);

        press(row(list, 0));
        playsIn(started(), opus);
        press(row(list, 0).findViewById(R.id.iv_action));
        tap("播放");
        playsIn(started(), opus);

        for (String to : new String[]{"分享到QQ", "分享到微信"}) {
            press(row(list, 0).findViewById(R.id.iv_action));
            tap("分享（微信、QQ）");
            tap(to);
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(to, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.startsWith("春望\n"));
            assertTrue(text.contains(opus.getOpusFile().getFileUrl()));
            // the site link points where the cloud serves
            assertEquals(to.equals("分享到QQ"), text.endsWith("\n" + BmobCloud.baseUrl() + "/"));
        }

        press(row(list, 0).findViewById(R.id.iv_action));
        tap("发布");
        assertTrue(top() instanceof NewOpusFragment);
        assertNotNull(shown("春望 - 00:03"));
        leaveNewPost();

        press(row(list, 0).findViewById(R.id.iv_action));
        tap("删除");
        byte[] rows = breakTable("OpusPost");
        tap("删除");
        assertTrue(tipped("删除失败"));
        assertEquals(1, list.getAdapter().getItemCount());
        Files.write(table("OpusPost").toPath(), rows);
        press(row(list, 0).findViewById(R.id.iv_action));
        tap("删除");
        tap("删除");
        assertTrue(tipped("删除成功"));
        assertEquals(0, list.getAdapter().getItemCount());
        drag(list, 400);
        waitFor(() -> shown("暂无上传作品！") != null);
    }
}
