/*
 * Checks the rules the works, config, rhesis and post models rest on against the seeded store:
 * paging, filters, search, lookup by id and pointer includes, each called the way the pages call
 * it. Each test calls start(), fires a model query and then calls idle() before it reads what the
 * callback left behind. Pages and Feed turn each callback into one short string of ids or texts
 * plus the paging flag, or an error marker, so a single assertEquals checks order, content and
 * paging together. The got array carries single results out of anonymous listeners.
 */
package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.listener.PostListener;
import com.zentafen.yssc.listener.WorksListener;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.PostModel;
import com.zentafen.yssc.model.RhesisModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.WorksModel;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.Rhesis;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.model.bean.bmob.WorksAssort;

import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.bmob.v3.exception.BmobException;

/**
 * The rules the app's cloud models rest on (paging, the query conditions, includes), through the
 * models as the pages use them, on the seeded store.
 */
public class ModelRulesTest extends AppTest {
    /**
     * Slot 0 takes a success value and slot 1 an error; byId() clears both before each lookup so a
     * value from an earlier lookup can't satisfy the next assertion.
     */
    private final Object[] got = new Object[2];

    @Test
    public void worksFiltersSearchAndPaging() throws Exception {
        start();
        WorksModel model = WorksModel.newInstance();
        Pages pages = new Pages();
        // WorksFragment's filters: contained in; order "-order,id" puts rows without an order last
        model.dynasties = new String[]{"宋"};
        // Only three rows match, fewer than a page, so hasMore is false.
        assertEquals("R[9, 11, 10] false", pages.refresh(model));

        // search: title or author or content contains the text
        WorksModel search = WorksModel.newInstance();
        // Passing true makes this search a refresh: ids 6 and 12 are the only matches, so hasMore
        // is false.
        assertEquals("R[6, 12] false", pages.search(search, "相思", true));
        // an empty load-more steps the page back, so the next one asks for page 2 again
        assertEquals("E:无数据", pages.search(search, "相思", false));
        // Twenty more titles containing the text make 22 matches, so page 2 now holds the last two
        // rows.
        for (int i = 0; i < 20; i++) {
            Works works = new Works();
            works.setTitle("相思" + i);
            save(works);
        }
        // Because the empty load-more stepped back, this call asks for page 2 again and gets the
        // two rows that fall after the first 20, which are 6 and 12.
        assertEquals("M[6, 12] false", pages.search(search, "相思", false));

        // 20 a page: a full page has more, the rest follows, then nothing
        WorksModel all = WorksModel.newInstance();
        String page = pages.refresh(all);
        // The 20 works saved above have no id, so they show as null in the id list; 32 rows in all
        // fill this first page of 20, and a full page reports hasMore true.
        assertTrue(page, pages.list.size() == 20 && page.startsWith("R[1, 9, 2, 11, 3, 4, 5, 8, 10, null") && page.endsWith("true"));
        page = pages.more(all);
        // The remaining 12 rows fall short of a page, so hasMore is false.
        assertTrue(page, pages.list.size() == 12 && page.startsWith("M[null") && page.endsWith("6, 7, 12] false"));
        assertEquals("E:无数据", pages.more(all));
        // that empty load-more stepped the page back: rows added later come with the next one
        for (int i = 0; i < 9; i++) {
            save(new Works());
        }
        // Nine more rows make 41, so the page 3 that the stepped-back counter asks for again now
        // has a row.
        assertTrue(pages.more(all).startsWith("M["));

        // RecordFragment opens a poem by its id
        all.queryById(1, byId());
        idle();
        assertEquals("静夜思", ((Works) got[0]).getTitle());
        all.queryById(999, byId());
        idle();
        // An id with no row comes back through the error callback, so got[1] holds the
        // BmobException and its message.
        assertEquals("没查询到数据", ((BmobException) got[1]).getMessage());
    }

    @Test
    public void homeTabsAndRandomLine() {
        start();
        // The test registers the listener first and then triggers the load with
        // setAllWorksAssort().
        ConfigModel.getInstance().getHomeTabs(new ConfigModel.ConfigListener<List<WorksAssort>>() {
            @Override
            public void onConfigError() {
            }

            @Override
            public void onConfigSuccess(List<WorksAssort> data) {
                got[0] = data;
            }
        });
        ConfigModel.getInstance().setAllWorksAssort();
        idle();
        List<String> tabs = new ArrayList<>();
        for (Object a : (List<?>) got[0]) tabs.add(((WorksAssort) a).getAssortValue());
        assertEquals(Arrays.asList("小学必读篇目", "中学必读篇目", "唐诗精选", "宋词精选"), tabs);
        // The name lookup also covers a category that is not among the home tabs.
        assertEquals("大学国文教程篇目", ConfigModel.getInstance().getNameByObjectId("9efa3a9519"));
        // An unknown objectId yields an empty string, not null.
        assertEquals("", ConfigModel.getInstance().getNameByObjectId("nope"));

        // the random line: count, then one row at a random skip below it
        final Set<String> quotes = new HashSet<>();
        RhesisModel rhesisModel = RhesisModel.newInstance();
        // Thirty draws are made; more than one distinct quote shows that the skip varies, and any
        // error fails the test.
        for (int i = 0; i < 30; i++) {
            rhesisModel.getRandomRhesis(new RhesisModel.RhesisListener() {
                @Override
                public void onGetStart() {
                }

                @Override
                public void onGetSuccess(Rhesis rhesis) {
                    quotes.add(rhesis.getQuote());
                }

                @Override
                public void onGetError() {
                    quotes.add("error");
                }
            });
            idle();
        }
        assertTrue(quotes.toString(), quotes.size() > 1 && !quotes.contains("error"));
    }

    @Test
    public void circleFeedPagingAndPointers() throws Exception {
        start();
        User a = signUpAndLogin("13800000001", "secret1");
        OpusPost opus = new OpusPost();
        opus.setUser(UserModel.getInstance().getCurrentUser());
        // The opus points at a works row by objectId; the feed's include later resolves it to the
        // title asserted below.
        opus.setWorks(new Works("works00001"));
        opus.setDuration(5000);
        save(opus);
        // as NewOpusFragment publishes
        for (int i = 1; i <= 11; i++) {
            Post post = new Post();
            post.setUser(UserModel.getInstance().getCurrentUser());
            post.setOpusPost(opus);
            post.setContent("A" + i);
            post.setEnable(true);
            post.setDelete(false);
            save(post);
        }
        // Signing up b makes b the current user, so b's posts set their user explicitly.
        User b = signUpAndLogin("13800000002", "secret2");
        Post noEnable = new Post();
        noEnable.setUser(b);
        noEnable.setContent("B");
        save(noEnable);
        Post hidden = new Post();
        hidden.setUser(b);
        hidden.setContent("hidden");
        hidden.setEnable(false);
        save(hidden);

        // 10 a page, newest first; a post without the enable column shows, a disabled one not
        PostModel feed = PostModel.newInstance();
        Feed listener = new Feed();
        feed.queryNew(listener);
        idle();
        // Thirteen posts exist and the disabled one is left out; B comes first because it was
        // saved last. isMore is false for every queryNew call here and true for queryMore,
        // whatever the page fill.
        assertEquals("[B, A11, A10, A9, A8, A7, A6, A5, A4, A3] false", listener.last);
        // Index 1 is A11, since B is at index 0; the asserts below show that the user, the opus
        // post, the opus's works and the opus's user all arrive filled in.
        Post first = listener.list.get(1);
        assertEquals("13800000001", first.getUser().getUsername());
        assertEquals("静夜思", first.getOpusPost().getWorks().getTitle());
        assertEquals("13800000001", first.getOpusPost().getUser().getUsername());

        // a failed load-more steps back, so the next one gets page 2
        byte[] rows = breakTable("Post");
        feed.queryMore(listener);
        idle();
        assertEquals("error", listener.last);
        Files.write(table("Post").toPath(), rows);
        feed.queryMore(listener);
        idle();
        assertEquals("[A2, A1] true", listener.last);

        // one user's posts (UserPostFragment): the user pointer equals by objectId
        PostModel.newInstance(a.getObjectId()).queryNew(listener);
        idle();
        assertEquals("[A11, A10, A9, A8, A7, A6, A5, A4, A3, A2] false", listener.last);
        // Only B shows for b: the hidden post is disabled.
        PostModel.newInstance(b.getObjectId()).queryNew(listener);
        idle();
        assertEquals("[B] false", listener.last);
    }

    private WorksListener byId() {
        // Clears both slots so that only this lookup's callback fills them.
        got[0] = got[1] = null;
        return new WorksListener() {
            @Override
            public void onQueryWorksStart() {
            }

            @Override
            public void onQueryWorksSuccess(Works works) {
                got[0] = works;
            }

            @Override
            public void onQueryWorksError(BmobException e) {
                got[1] = e;
            }

            @Override
            public void onQueryWorksFinish() {
            }
        };
    }

    /** What a poem list page got last: "R"/"M" with the poems' ids and has-more, or "E:" and the message. */
    private static class Pages implements BaseListener<Works> {
        /**
         * Holds the data of the last success; onLoadError sets it to null.
         */
        List<Works> list;
        String last;

        String refresh(WorksModel model) {
            model.refreshData(this);
            idle();
            return last;
        }

        String more(WorksModel model) {
            model.loadMoreData(this);
            idle();
            return last;
        }

        String search(WorksModel model, String text, boolean refresh) {
            model.querySearch(text, refresh, this);
            idle();
            return last;
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onRefreshSuccess(List<Works> data, boolean hasMore) {
            show("R", data, hasMore);
        }

        @Override
        public void onLoadMoreSuccess(List<Works> data, boolean hasMore) {
            show("M", data, hasMore);
        }

        /**
         * A works row without an id adds null to the list, which is why page strings can contain
         * "null".
         */
        private void show(String kind, List<Works> data, boolean hasMore) {
            list = data;
            List<Integer> ids = new ArrayList<>();
            for (Works works : data) ids.add(works.getId());
            last = kind + ids + " " + hasMore;
        }

        @Override
        public void onLoadError(String msg) {
            list = null;
            last = "E:" + msg;
        }

        @Override
        public void onLoadFinish() {
        }
    }

    /** What the circle page got last: the posts' texts and isMore, or "error". */
    private static class Feed implements PostListener {
        List<Post> list;
        String last;

        @Override
        public void onQueryStart() {
        }

        @Override
        public void onQuerySuccess(List<Post> data, boolean isMore) {
            list = data;
            List<String> texts = new ArrayList<>();
            for (Post post : data) texts.add(post.getContent());
            // Unlike Pages, an error leaves list as it was and only replaces last.
            last = texts + " " + isMore;
        }

        @Override
        public void onQueryError(BmobException e) {
            last = "error";
        }

        @Override
        public void onQueryFinish() {
        }
    }
}
