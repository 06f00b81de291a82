/*
 * Drives the app in Robolectric as a user would: the five bottom tabs, leaving on back press, the
 * ban dialog, the recommended and all-poems lists with refresh, load-more, filters and search,
 * admin edits, banners and the famous-lines card stack with sharing. Each test calls start(),
 * finds the visible page by walking the fragment tree (shown, find), acts on real views by their
 * text or by touch events (tap, longTap, drag, filter, search), then calls settle() or idle()
 * before it asserts. Cloud rows are arranged with save and addPoems. breakTable makes a table's
 * queries fail and returns its bytes, and writing those bytes back through table() restores it.
 * NATIVE graphics mode lets the text-fit checks measure real glyphs.
 */
package com.zentafen.yssc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.zentafen.yssc.adapter.WorksAdapter;
import com.zentafen.yssc.model.bean.bmob.Banner;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.circle.CircleFragment;
import com.zentafen.yssc.ui.fragment.main.discovery.RhesisAdapter;
import com.zentafen.yssc.ui.fragment.main.discovery.RhesisFragment;
import com.zentafen.yssc.ui.fragment.main.discovery.RhesisShareFragment;
import com.zentafen.yssc.ui.fragment.main.mine.MineFragment;
import com.zentafen.yssc.ui.fragment.main.opus.postopus.PostOpusFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.PoetryFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.recommend.RecommendFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.recommend.RecommendItemFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.search.SearchResultFragment;
import com.zentafen.yssc.ui.fragment.main.poetry.works.WorksFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.ui.fragment.web.WebFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bmob.v3.BmobUser;

/**
 * The shell, poems, search and famous lines from the app's start, as a user does them.
 */
public class PoemJobsTest extends AppTest {

    @Test
    public void switchesTheFiveTabs() {
        start();
        int[] items = {R.id.nav_poetry, R.id.nav_rhesis, R.id.nav_circle, R.id.nav_opus, R.id.nav_mine};
        List<Class<?>> pages = asList(PoetryFragment.class, RhesisFragment.class, CircleFragment.class,
                PostOpusFragment.class, MineFragment.class);
        // The sequence taps tab 4 twice in a row to check that tapping the current tab keeps its
        // page, then returns to tab 0.
        for (int i : new int[]{1, 2, 3, 4, 4, 0}) {
            tab(items[i]);
            for (Fragment page : top().getChildFragmentManager().getFragments()) {
                // Exactly the page that belongs to tab i is visible; every other child page must
                // be hidden.
                assertEquals(pages.indexOf(page.getClass()) == i, !page.isHidden());
            }
        }
    }

    @Test
    public void leavesOnlyOnASecondBackPress() {
        start();
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedAccountGetsTheBanDialog() {
        // Signing up before start means the app opens with a logged-in account that is not closed,
        // so no dialog appears.
        User user = signUpAndLogin("13800000003", "pass1234");
        start();
        assertNull(ShadowDialog.getLatestDialog());

        user.setClosure(true);
        save(user);
        // The closure flag is saved to the cloud first, so the check that runs on the next start
        // sees it.
        restart();
        Dialog ban = ShadowDialog.getLatestDialog();
        assertNotNull(findText(ban.getWindow().getDecorView(), "您的账号已经被封禁！"));
        // The dialog can't be cancelled, so it can only be left through its buttons.
        assertFalse(shadowOf(ban).isCancelable());
        tap(ban.getWindow().getDecorView(), "退出账号");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(BmobUser.isLogin() || ban.isShowing());

        // After logging in again the same closed account gets the dialog on restart; "好的" finishes
        // the activity but keeps the session.
        login("13800000003", "pass1234");
        restart();
        tap(dialog(), "好的");
        assertTrue(activity.isFinishing() && BmobUser.isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browsesRecommendedPoemsByCategory() throws IOException {
        start();
        settle();
        assertNotNull(findText(screen(), "静夜思 · 李白"));
        assertEquals(asList("小学必读篇目", "中学必读篇目", "唐诗精选", "宋词精选"), tabs(R.id.tab_segment));
        assertEquals(asList("静夜思", "望庐山瀑布", "绝句", "赋得古原草送别", "题西林壁"), titles(shown(RecommendItemFragment.class)).subList(0, 5));

        tapTab(R.id.tab_segment, "宋词精选");
        assertEquals(asList("水调歌头·明月几时有", "如梦令·常记溪亭日暮", "长相思·山一程"), titles(shown(RecommendItemFragment.class)));

        // Refresh (pull the page down) finds new poems and a new category; load-more (pull the list up) pages.
        addPoems("{id:%d,title:'宋词%d',author:'无名',dynasty:'宋',content:'新词',order:20,worksAssortId:['w9Lr5nYs1c']}", 25);
        // A new home category with order 6 shows up as a fifth tab only after the refresh below.
        String yuan = save(new Gson().fromJson("{assortValue:'元曲精选',order:6,isShowHome:true}", WorksAssort.class)).getObjectId();
        drag(shown(RecommendFragment.class).getView().findViewById(R.id.refreshLayout), 0, 300);
        RecommendItemFragment songs = shown(RecommendItemFragment.class);
        // The strip now has a fifth tab, and every title must still fit its tab.
        assertTitlesWhole(R.id.tab_segment);
        assertEquals(20, titles(songs).size());
        assertEquals("宋词100", titles(songs).get(0));
        loadMore(songs);
        assertEquals(28, titles(songs).size());
        assertNotNull(findText(songs.getView(), "没有更多数据了"));

        // An empty category says so and offers "刷新".
        tapTab(R.id.tab_segment, "元曲精选");
        // The new category has no poems yet, so opening it reports no data.
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        save(new Gson().fromJson("{id:200,title:'天净沙·秋思',author:'马致远',dynasty:'元',content:'枯藤老树昏鸦',worksAssortId:['" + yuan + "']}", Works.class));
        // Poem 200 was saved into the new category after it opened, so the refresh button brings
        // it in and clears the no-data view.
        tap(shown(RecommendItemFragment.class).getView(), "刷新");
        assertEquals(asList("天净沙·秋思"), titles(shown(RecommendItemFragment.class)));
        assertNull(findText(shown(RecommendItemFragment.class).getView(), "无数据"));

        // Next start with the cloud failing: the disk cache keeps the tabs and lists, banners hide.
        breakTable("Banner");
        breakTable("WorksAssort");
        breakTable("Works");
        // With three tables failing, the restart shows the five tabs and the first list from the
        // disk cache, while the banner caption is gone.
        restart();
        settle();
        assertEquals(5, tabs(R.id.tab_segment).size());
        assertEquals("静夜思", titles(shown(RecommendItemFragment.class)).get(0));
        assertNull(findText(screen(), "静夜思 · 李白"));

        // A refresh that finds no home categories leaves no tabs.
        Files.write(table("WorksAssort").toPath(), "[]".getBytes());
        drag(shown(RecommendFragment.class).getView().findViewById(R.id.refreshLayout), 0, 300);
        assertEquals(0, tabs(R.id.tab_segment).size());
    }

    @Test
    public void opensABannerPoemOrWebPage() {
        // This banner is saved before start, and the test expects it at index 2 of the strip,
        // after the two that open a poem and a web page.
        save(new Gson().fromJson("{img:{filename:'banner1.png',url:'files/banner1.png'},tips:'无动作',data:'1',priority:3}", Banner.class));
        start();
        settle();
        BGABanner banner = shown(RecommendFragment.class).getView().findViewById(R.id.bga_banner);
        banner.getItemImageView(0).performClick();
        assertEquals("静夜思", poemShown());
        back();
        banner.getItemImageView(1).performClick();
        settle();
        assertTrue(top() instanceof WebFragment);
        WebView web = top().getView().findViewById(R.id.web_view);
        // Banner 1 opens the web page, whose URL ends with the about page path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/files/about.html"));
        // a banner with no action opens nothing
        back();
        banner.getItemImageView(2).performClick();
        settle();
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void opensAPoemFromEachList() {
        start();
        settle();
        // Opens a poem from each list in turn (recommended, all poems, search results), going back
        // to the main page in between.
        tap(shown(RecommendItemFragment.class).getView(), "望庐山瀑布");
        assertEquals("望庐山瀑布", poemShown());
        back();
        tapTab(R.id.tabSegment, "诗词");
        tap(shown(WorksFragment.class).getView(), "水调歌头·明月几时有");
        assertEquals("水调歌头·明月几时有", poemShown());
        back();
        search(R.id.topbar_right, "春望");
        tap(top().getView(), "春望");
        assertEquals("春望", poemShown());
    }

    @Test
    public void opensTheSearchBoxFromBothPages() {
        start();
        settle();
        // The search box is opened once from the recommend page and once from the all-poems page,
        // and both lead to the results page.
        search(R.id.topbar_right, "静夜思");
        assertTrue(top() instanceof SearchResultFragment);
        assertNotNull(findText(top().getView(), "静夜思"));
        back();
        tapTab(R.id.tabSegment, "诗词");
        search(R.id.topbar_right, "春望");
        assertTrue(top() instanceof SearchResultFragment);
        assertNotNull(findText(top().getView(), "春望"));
    }

    @Test
    public void adminRemovesAPoemFromACategory() throws IOException {
        signUpAdmin("13900000008");
        start();
        settle();
        // The long press does nothing while admin mode is off, even for an admin account.
        longTap("静夜思");
        assertNull(ShadowDialog.getLatestDialog()); // admin mode is off

        adminMode();
        longTap("静夜思");
        assertNotNull(findText(dialog(), "是否删除此分类下的这首诗词？"));
        tap(dialog(), "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The row leaves the list at once; the refresh below shows that the cloud lost it too,
        // because 望庐山瀑布 now comes first.
        assertFalse(titles(shown(RecommendItemFragment.class)).contains("静夜思"));
        drag(shown(RecommendFragment.class).getView().findViewById(R.id.refreshLayout), 0, 300);
        assertEquals("望庐山瀑布", titles(shown(RecommendItemFragment.class)).get(0));
        tapTab(R.id.tab_segment, "唐诗精选");
        // Only the link to this category is removed, so the poem stays in 唐诗精选.
        assertTrue(titles(shown(RecommendItemFragment.class)).contains("静夜思"));

        // With the table failing, the delete reports failure and the row stays in the list.
        breakTable("Works");
        longTap("望庐山瀑布");
        tap(dialog(), "删除");
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertTrue(titles(shown(RecommendItemFragment.class)).contains("望庐山瀑布"));
    }

    @Test
    public void browsesAllPoemsWithFilters() {
        addPoems("{id:%d,title:'唐诗%d',author:'无名',dynasty:'唐',content:'新诗',worksAssortId:[]}", 25);
        start();
        tapTab(R.id.tabSegment, "诗词");
        WorksFragment works = shown(WorksFragment.class);
        // Adds 25 uncategorised poems to the seeded ones for 37 in all: a page of 20, then 17,
        // after which the end message shows.
        assertEquals(20, titles(works).size());
        loadMore(works);
        assertEquals(37, titles(works).size());
        assertNotNull(findText(works.getView(), "没有更多数据了"));

        filter("朝代", "宋");
        assertEquals(asList("水调歌头·明月几时有", "如梦令·常记溪亭日暮", "题西林壁"), titles(works));
        // Filters narrow one another: dynasty, then author, then category leave a single poem.
        filter("作者", "苏轼");
        assertEquals(asList("水调歌头·明月几时有", "题西林壁"), titles(works));
        filter("分类", "中学必读篇目");
        assertEquals(asList("水调歌头·明月几时有"), titles(works));
        // The dynasty tab is now labelled with its choice; choosing it again clears the dynasty,
        // but the author and category filters still leave one poem.
        filter("宋", "宋"); // the chosen dynasty again clears it
        assertNotNull(findText(works.getView(), "朝代"));
        assertEquals(asList("水调歌头·明月几时有"), titles(works));

        // A filter without rows keeps the list and says "无数据"; a refresh finds new rows.
        filter("朝代", "元");
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("水调歌头·明月几时有"), titles(works));
        save(new Gson().fromJson("{id:200,title:'元词',author:'苏轼',dynasty:'元',content:'新',worksAssortId:['Bg1q555U']}", Works.class));
        // After poem 200 is saved, the refresh reruns the filters still set and finds only the new
        // poem.
        drag(works.getView().findViewById(R.id.refreshLayout), 0, 300);
        assertEquals(asList("元词"), titles(works));
    }

    @Test
    public void poemListHidesNoDataOnceRowsComeBack() throws IOException {
        // The table is broken before start, so the first load of the all-poems page fails and
        // shows the no-data view.
        byte[] works = breakTable("Works");
        start();
        tapTab(R.id.tabSegment, "诗词");
        WorksFragment page = shown(WorksFragment.class);
        assertNotNull(findText(page.getView(), "无数据"));

        Files.write(table("Works").toPath(), works);
        // With the rows restored, choosing a filter reloads the list and hides the no-data view.
        filter("朝代", "唐");
        assertEquals("静夜思", titles(page).get(0));
        assertNull(findText(page.getView(), "无数据"));
    }

    @Test
    public void searchesByTitleAuthorOrContent() {
        addPoems("{id:%d,title:'春诗%d',author:'无名',dynasty:'唐',content:'春风十里',worksAssortId:[]}", 25);
        start();
        settle();
        // Matches by author, then by title and then by content text, each in the order the results
        // page shows.
        search(R.id.topbar_right, "李白");
        SearchResultFragment result = (SearchResultFragment) top();
        assertNotNull(findText(result.getView(), "搜索结果"));
        assertEquals(asList("静夜思", "望庐山瀑布"), titles(result));
        search(R.id.topbar_right, "相思");
        assertEquals(asList("相思", "长相思·山一程"), titles(result));
        search(R.id.topbar_right, "疑是");
        assertEquals(asList("静夜思", "望庐山瀑布"), titles(result));

        // 25 added poems plus one seeded poem contain this text: a page of 20, then 6.
        search(R.id.topbar_right, "春风");
        assertEquals(20, titles(result).size());
        loadMore(result);
        assertEquals(26, titles(result).size());
        assertNotNull(findText(result.getView(), "没有更多数据了"));

        // An empty keyword only prompts; the earlier results stay.
        search(R.id.topbar_right, "");
        assertNotNull(findText(dialog(), "请输入关键词搜索"));
        assertEquals(26, titles(result).size());
        // A keyword with no matches shows a toast and a refresh button.
        search(R.id.topbar_right, "无此词");
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(result.getView(), "刷新"));

        back();
        search(R.id.topbar_right, "");
        assertNotNull(findText(top().getView(), "请输入关键词搜索"));
    }

    @Test
    public void adminEditsAPoemsCategoriesAndOrder() throws IOException {
        signUpAdmin("13900000011");
        start();
        settle();
        adminMode();
        search(R.id.topbar_right, "李白");
        SearchResultFragment result = (SearchResultFragment) top();
        View row = row(result, 0);
        // Categories are joined with 、, and the order field is shown as text.
        assertEquals("小学必读篇目、唐诗精选", text(row, R.id.tv_work_assort));
        assertEquals("10", text(row, R.id.tv_work_order));

        // A non-numeric order is rejected with an error toast, and the row keeps order 10.
        editFirstRow(result, "唐诗精选", "宋词精选", "abc");
        assertEquals("错误", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(row(result, 0), R.id.tv_work_order));

        editFirstRow(result, "唐诗精选", "宋词精选", "3");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小学必读篇目、宋词精选", text(row(result, 0), R.id.tv_work_assort));
        assertEquals("3", text(row(result, 0), R.id.tv_work_order));
        search(R.id.topbar_right, "李白"); // the cloud has the new order
        // 静夜思 now has order 3, below 望庐山瀑布's, so descending order puts it second.
        assertEquals(asList("望庐山瀑布", "静夜思"), titles(result));

        breakTable("Works");
        editFirstRow(result, "宋词精选", "唐诗精选", "5");
        // With the table failing, the edit reports failure.
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipesRandomFamousLines() throws IOException {
        CardStackView stack = openFamousLines();
        assertColumnsWhole(stack.getLayoutManager().findViewByPosition(0));
        List<String> seeded = asList("静夜思", "望庐山瀑布", "春望", "赋得古原草送别", "相思", "登乐游原",
                "水调歌头·明月几时有", "题西林壁", "如梦令·常记溪亭日暮");
        assertTrue(seeded.contains(cardTitle(stack, 0)));
        // A swipe right and then a swipe left each move to the next card; the short drag falls
        // back, leaving top position 2 and four cards in the adapter.
        drag(stack, stack.getWidth() * 0.6f, 0);
        drag(stack, -stack.getWidth() * 0.6f, 0);
        drag(stack, stack.getWidth() * 0.1f, 0); // too short: the card comes back
        assertEquals(2, ((CardStackLayoutManager) stack.getLayoutManager()).getTopPosition());
        assertTrue(seeded.contains(cardTitle(stack, 2)));
        assertEquals(4, stack.getAdapter().getItemCount());

        // A failed fetch leaves the new card blank, without the spinner.
        breakTable("Rhesis");
        drag(stack, stack.getWidth() * 0.6f, 0);
        assertNull(((RhesisAdapter) stack.getAdapter()).getData().get(4).getQuote());
        View card = stack.getLayoutManager().findViewByPosition(4);
        assertTrue(card.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        // So does an empty table.
        Files.write(table("Rhesis").toPath(), "[]".getBytes());
        drag(stack, stack.getWidth() * 0.6f, 0);
        assertNull(((RhesisAdapter) stack.getAdapter()).getData().get(5).getQuote());
        assertTrue(stack.getLayoutManager().findViewByPosition(5).findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aCardBoundAgainBeforeItsLineComesShowsItsOwnLine() {
        CardStackView stack = openFamousLines();
        RhesisAdapter adapter = (RhesisAdapter) stack.getAdapter();
        // Holds the view holder of card 0 and changes that card's title locally, so the test can
        // see which card the holder shows.
        BaseViewHolder holder = (BaseViewHolder) stack.findViewHolderForAdapterPosition(0);
        adapter.getItem(0).setWork_title("别题");
        // the card's holder is bound to a new blank card, then back to its own, before the line comes
        adapter.add();
        adapter.onBindViewHolder(holder, adapter.getItemCount() - 1);
        adapter.onBindViewHolder(holder, 0);
        settle();
        // The holder must show the title of the card it was last bound to, not data for the blank
        // card it was bound to in between.
        assertEquals("别题", text(holder.itemView, R.id.tv_rhesis_title));
    }

    @Test
    public void opensTheSourcePoemOfALine() {
        CardStackView stack = openFamousLines();
        String title = cardTitle(stack, 0);
        // Tapping the card opens the poem whose title the card shows.
        stack.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(title, poemShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesALineAsAnImageAndSavesIt() {
        CardStackView stack = openFamousLines();
        String title = cardTitle(stack, 0);
        // The top-right button of the famous-lines page opens the share page with the same line.
        shown(RhesisFragment.class).getView().findViewById(R.id.topbar_right).performClick();
        settle();
        assertTrue(top() instanceof RhesisShareFragment);
        assertNotNull(findText(top().getView(), title));
        assertColumnsWhole(top().getView());

        top().getView().findViewById(R.id.iv_share_wx).performClick();
        idle();
        // The WeChat share starts a chooser whose inner send intent carries a PNG stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("分享到微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        top().getView().findViewById(R.id.iv_share_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yssc");
        // Saving writes exactly one file into the yssc folder under Pictures.
        assertEquals(1, saved.list().length);
    }

    // ---- the user's hands and eyes ----

    /** Lets a second go by: delayed refreshes, animations and layout run. */
    private static void settle() {
        idleFor(1000);
    }

    private static View dialog() {
        // Requires a dialog to have been shown; it returns the decor view of the latest one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void restart() {
        // Takes the activity through pause, stop and destroy in lifecycle order and then starts
        // again, so the checks and caches that run at start-up are used afresh.
        controller.pause().stop().destroy();
        start();
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    /** Taps the shown text under root; the clickable view around it takes the tap. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private void longTap(String title) {
        View view = findText(shown(RecommendItemFragment.class).getView(), title);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    /** A finger goes down on the view's centre, moves by (dx, dy) and lifts. */
    private static void drag(View view, float dx, float dy) {
        drag(view, dx, dy, 0);
    }

    /** Drags as above, the finger held still for hold ms before it lifts, so nothing flings on. */
    private static void drag(View view, float dx, float dy, int hold) {
        // Coordinates are in window space because the events are dispatched from the root view,
        // which routes them the way a real touch would be routed.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth of the way: dx 300 gives x + 30, x + 60 and so on up
        // to x + 300.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // With a hold, one more move at the end point is sent at 160 + hold ms, so the speed at
        // lift-off is near zero and nothing flings.
        if (hold > 0) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 160 + hold, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + hold, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Scrolls the page's list to its end and pulls it up. */
    private static void loadMore(Fragment page) {
        RecyclerView list = first(page.getView(), RecyclerView.class);
        // Scrolls to the last item and lets the layout settle before pulling up by 300 px, so the
        // pull starts at the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        drag(list, 0, -300);
    }

    /** The titles of a tab strip of the shown poems page. */
    private List<String> tabs(int id) {
        QMUIBasicTabSegment strip = shown(RecommendFragment.class).getView().findViewById(id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getTabCount(); i++) titles.add(strip.getTab(i).getText().toString());
        return titles;
    }

    /** Each title of the strip fits its tab, measured at the tab's text size (native graphics measure real glyphs). */
    private void assertTitlesWhole(int id) {
        QMUIBasicTabSegment strip = shown(RecommendFragment.class).getView().findViewById(id);
        for (int i = 0; i < strip.getTabCount(); i++) {
            Paint paint = new Paint();
            paint.setTextSize(strip.getTab(i).getNormalTextSize());
            QMUITabView tab = (QMUITabView) ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
            // The 0.5 px slack absorbs rounding between the measured text and the tab's content
            // width.
            assertTrue(strip.getTab(i).getText() + " is cut", tab.getContentViewWidth() + 0.5f >= paint.measureText(strip.getTab(i).getText().toString()));
        }
    }

    /** Each column of a famous line is wide enough for its characters (native graphics measure real glyphs). */
    private static void assertColumnsWhole(View root) {
        // Searches the whole tree for quote views; each line of a quote's layout must be no wider
        // than the layout.
        if (root.getId() == R.id.tv_rhesis_quote) {
            Layout column = ((TextView) root).getLayout();
            for (int i = 0; i < column.getLineCount(); i++) {
                assertTrue(((TextView) root).getText() + " is cut", column.getLineWidth(i) <= column.getWidth());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) assertColumnsWhole(((ViewGroup) root).getChildAt(i));
        }
    }

    private void tapTab(int id, String title) {
        QMUIBasicTabSegment strip = shown(RecommendFragment.class).getView().findViewById(id);
        // Child 0 of the strip holds one tab view per title, in the same order that tabs(id)
        // reads.
        View tab = ((ViewGroup) strip.getChildAt(0)).getChildAt(tabs(id).indexOf(title));
        // a tab past the edge is first dragged into view
        if (tab.getRight() - strip.getScrollX() > strip.getWidth()) drag(strip, strip.getWidth() - tab.getRight(), 0, 300);
        // A drag of zero distance acts as a tap at the tab's centre.
        drag(tab, 0, 0);
    }

    /** Taps the search icon of the shown page (or the results page) and searches for the keyword. */
    private void search(int icon, String keyword) {
        // Uses the results page if it is on top, else the all-poems page if it is visible, else
        // the recommend page.
        Fragment page = top() instanceof SearchResultFragment ? top()
                : find(activity.getSupportFragmentManager(), WorksFragment.class) != null ? shown(WorksFragment.class)
                : shown(RecommendFragment.class);
        page.getView().findViewById(icon).performClick();
        idle();
        first(dialog(), EditText.class).setText(keyword);
        tap(dialog(), "搜索");
    }

    /** Picks a choice in the poem list's filter tab now labelled tab; several choices are confirmed. */
    private void filter(String tab, String choice) {
        tap(shown(WorksFragment.class).getView(), tab);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = first(pop.getContentView(), GridView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            // Clicks each grid item whose label equals the choice.
            if (choice.equals(grid.getItemAtPosition(i))) grid.performItemClick(null, i, i);
        }
        // A popup that is still open after the pick is a multi-choice one and needs its confirm
        // button.
        if (pop.isShowing()) tap(pop.getContentView(), "确定");
        settle();
    }

    private static void signUpAdmin(String phone) {
        User admin = signUpAndLogin(phone, "admin123");
        // The admin flag is saved to the cloud, so the app reads it from there.
        admin.setAdmin(true);
        save(admin);
    }

    /** Switches admin mode on in the settings, as the admin does. */
    private void adminMode() {
        tab(R.id.nav_mine);
        tap(screen(), "软件设置");
        tap(screen(), "开启管理模式");
        back();
        tab(R.id.nav_poetry);
    }

    private void editFirstRow(SearchResultFragment result, String uncheck, String check, String order) {
        // Opens row 0's settings dialog, toggles the two category boxes, types the order and
        // confirms.
        row(result, 0).findViewById(R.id.iv_work_set).performClick();
        idle();
        View box = dialog();
        tap(box, uncheck);
        tap(box, check);
        ((EditText) box.findViewById(R.id.et_work_order)).setText(order);
        tap(box, "确定");
    }

    private String poemShown() {
        // Settles first so that the record page has opened before the test checks the top page.
        settle();
        assertTrue(top() instanceof RecordFragment);
        return text(top().getView(), R.id.tv_work_title);
    }

    /** Starts the app on the famous-lines tab; its card stack. */
    private CardStackView openFamousLines() {
        start();
        tab(R.id.nav_rhesis);
        settle();
        return shown(RhesisFragment.class).getView().findViewById(R.id.card_stack_view);
    }

    private static String cardTitle(CardStackView stack, int position) {
        // Requires the card at this position to be laid out.
        return text(stack.getLayoutManager().findViewByPosition(position), R.id.tv_rhesis_title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(Fragment page, int position) {
        // Requires a view holder to exist for the position.
        return first(page.getView(), RecyclerView.class).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the adapter's data, not the views, so rows scrolled off screen count too.
     */
    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (Works works : ((WorksAdapter) first(page.getView(), RecyclerView.class).getAdapter()).getData()) {
            titles.add(works.getTitle());
        }
        return titles;
    }

    /** The shown page of this type anywhere in the page tree. */
    private <T extends Fragment> T shown(Class<T> type) {
        // Fails the test at once when no visible page of the type exists, so callers never get
        // null.
        T page = find(activity.getSupportFragmentManager(), type);
        if (page == null) throw new AssertionError("no shown " + type.getSimpleName());
        return page;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth first: pages that are hidden or not user-visible, and everything under them,
            // are skipped, and a match on a parent wins over its children.
            if (!f.isVisible() || !f.getUserVisibleHint()) continue;
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    // ---- the cloud ----

    /** Adds count poems to the cloud through the app's Works bean; %d is the id, from 100 on. */
    private static void addPoems(String json, int count) {
        // The id fills both %d slots: with count 25 the ids run from 100 to 124, and a title
        // pattern such as '宋词%d' yields 宋词100 and onward.
        for (int id = 100; id < 100 + count; id++) {
            save(new Gson().fromJson(String.format(json, id, id), Works.class));
        }
    }
}
