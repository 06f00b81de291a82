package com.zentafen.yssc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.listener.MyBmobListener;
import com.zentafen.yssc.listener.OpusPostListener;
import com.zentafen.yssc.listener.PostListener;
import com.zentafen.yssc.listener.WorksListener;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.OpusPostModel;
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * The rules the app's cloud models rest on (paging, each query condition, includes, the admin
 * edits, uploads, login and SMS errors), through the models and the Bmob calls as the pages make
 * them, on the seeded store.
 */
public class ModelRulesTest extends AppTest {
    private final Object[] got = new Object[2];

    @Test
    public void worksFiltersSearchAndPaging() throws Exception {
        start();
        WorksModel model = WorksModel.newInstance();
        Pages pages = new Pages();
        // WorksFragment's filters: contained in on plain columns and on the category array;
        // order "-order,id" puts rows without an order last
        model.dynasties = new String[]{"宋"};
        assertEquals("R[9, 11, 10] false", pages.refresh(model));
        model.dynasties = new String[]{"唐"};
        model.worksAssorts = new String[]{"Bg1q555U"};
        assertEquals("R[3, 8] false", pages.refresh(model));
        model.dynasties = null;
        model.worksAssorts = null;
        model.authors = new String[]{"王维", "纳兰性德"};
        assertEquals("R[6, 7, 12] false", pages.refresh(model));

        // search: title or author or content contains the text
        WorksModel search = WorksModel.newInstance();
        assertEquals("R[1, 9] false", pages.search(search, "明月", true));
        assertEquals("R[1, 2] false", pages.search(search, "李白", true));
        assertEquals("R[6, 12] false", pages.search(search, "相思", true));
        // an empty load-more steps the page back, so the next one asks for page 2 again
        assertEquals("E:无数据", pages.search(search, "相思", false));
        for (int i = 0; i < 20; i++) {
            Works works = new Works();
            works.setTitle("相思" + i);
            save(works);
        }
        assertEquals("M[6, 12] false", pages.search(search, "相思", false));

        // 20 a page: a full page has more, the rest follows, then nothing
        WorksModel all = WorksModel.newInstance();
        String page = pages.refresh(all);
        assertTrue(page, pages.list.size() == 20 && page.startsWith("R[1, 9, 2, 11, 3, 4, 5, 8, 10, null") && page.endsWith("true"));
        page = pages.more(all);
        assertTrue(page, pages.list.size() == 12 && page.startsWith("M[null") && page.endsWith("6, 7, 12] false"));
        assertEquals("E:无数据", pages.more(all));
        // that empty load-more stepped the page back: rows added later come with the next one
        for (int i = 0; i < 9; i++) {
            save(new Works());
        }
        assertTrue(pages.more(all).startsWith("M["));

        // RecordFragment opens a poem by its id
        all.queryById(1, byId());
        idle();
        assertEquals("静夜思", ((Works) got[0]).getTitle());
        all.queryById(999, byId());
        idle();
        assertEquals("没查询到数据", ((BmobException) got[1]).getMessage());
    }

    @Test
    public void homeTabsAdminEditsAndRandomLine() {
        start();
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
        assertEquals("大学国文教程篇目", ConfigModel.getInstance().getNameByObjectId("9efa3a9519"));
        assertEquals("", ConfigModel.getInstance().getNameByObjectId("nope"));

        // RecommendItemFragment takes a poem out of one category: its order and that id go
        WorksModel tang = WorksModel.newInstance();
        tang.worksAssorts = new String[]{"k7Tq2mZp4x"};
        Pages pages = new Pages();
        assertEquals("R[1, 2, 3, 5, 8, 6] false", pages.refresh(tang));
        Works jingYeSi = pages.list.get(0);
        Works chunWang = pages.list.get(2);
        jingYeSi.remove("order");
        jingYeSi.removeAll("worksAssortId", Arrays.asList("k7Tq2mZp4x"));
        jingYeSi.update(updated());
        idle();
        assertNull(got[1]);
        assertEquals("R[2, 3, 5, 8, 6] false", pages.refresh(tang));
        WorksModel primary = WorksModel.newInstance();
        primary.worksAssorts = new String[]{"c16256d5f6"};
        assertEquals("R[2, 4, 5, 10, 1, 6, 7] false", pages.refresh(primary));

        // SearchResultFragment's edit: a fresh bean by objectId changes only the fields it sets
        Works edit = new Works();
        edit.setWorksAssortId(Arrays.asList("c16256d5f6"));
        edit.setOrder(1);
        edit.update(chunWang.getObjectId(), updated());
        idle();
        assertNull(got[1]);
        primary.queryById(3, byId());
        idle();
        Works read = (Works) got[0];
        assertEquals("春望 杜甫 唐 1 [c16256d5f6]", read.getTitle() + " " + read.getAuthor() + " "
                + read.getDynasty() + " " + read.getOrder() + " " + read.getWorksAssortId());
        assertEquals(chunWang.getContent(), read.getContent());

        // the random line: count, then one row at a random skip below it
        final Set<String> quotes = new HashSet<>();
        RhesisModel rhesisModel = RhesisModel.newInstance();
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
    public void circleFeedPagingPointersAndSoftDelete() throws Exception {
        start();
        User a = signUpAndLogin("13800000001", "secret1");
        OpusPost opus = new OpusPost();
        opus.setUser(UserModel.getInstance().getCurrentUser());
        opus.setWorks(new Works("works00001"));
        opus.setDuration(5000);
        save(opus);
        // as NewOpusFragment publishes
        List<Post> posts = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            Post post = new Post();
            post.setUser(UserModel.getInstance().getCurrentUser());
            post.setOpusPost(opus);
            post.setContent("A" + i);
            post.setEnable(true);
            post.setDelete(false);
            save(post);
            posts.add(post);
        }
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
        assertEquals("[B, A11, A10, A9, A8, A7, A6, A5, A4, A3] false", listener.last);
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

        // CircleFragment deletes by updating a fresh Post that only sets delete
        Post delete = new Post();
        delete.setDelete(true);
        delete.update(posts.get(10).getObjectId(), updated());
        idle();
        assertNull(got[1]);
        // one user's posts (UserPostFragment): the user pointer equals by objectId
        PostModel.newInstance(a.getObjectId()).queryNew(listener);
        idle();
        assertEquals("[A10, A9, A8, A7, A6, A5, A4, A3, A2, A1] false", listener.last);
        PostModel.newInstance(b.getObjectId()).queryNew(listener);
        idle();
        assertEquals("[B] false", listener.last);
    }

    @Test
    public void uploadedOpusIsListedWithItsServedFile() throws Exception {
        start();
        // LocalOpusFragment.uploadAndPost: the file first, then the OpusPost pointing at it
        signUpAndLogin("13800000003", "secret3");
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "静夜思.mp3");
        byte[] bytes = new byte[30000];
        new Random(7).nextBytes(bytes);
        Files.write(mp3.toPath(), bytes);
        BmobFile file = new BmobFile(mp3);
        got[1] = "pending";
        file.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                got[1] = e;
            }
        });
        idle();
        assertNull(got[1]);
        OpusPost opus = new OpusPost();
        opus.setDuration(2000);
        opus.setWorks(new Works("works00002"));
        opus.setUser(UserModel.getInstance().getCurrentUser());
        opus.setOpusFile(file);
        save(opus);

        // PostOpusFragment lists the user's uploads (no delete column) with the poem included
        OpusPostModel.newInstance().queryNew(new OpusPostListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQuerySuccess(List<OpusPost> list, boolean isMore) {
                got[0] = list;
            }

            @Override
            public void onQueryError(BmobException e) {
            }

            @Override
            public void onQueryFinish() {
            }
        });
        idle();
        OpusPost listed = (OpusPost) ((List<?>) got[0]).get(0);
        assertEquals("望庐山瀑布", listed.getWorks().getTitle());
        String url = listed.getOpusFile().getFileUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".mp3"));
        // the served URL gives back the same bytes
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.mp3");
        got[0] = null;
        listed.getOpusFile().download(back, new DownloadFileListener() {
            @Override
            public void done(String path, BmobException e) {
                got[0] = path != null ? path : e;
            }

            @Override
            public void onProgress(Integer percent, long total) {
            }
        });
        waitFor(() -> got[0] != null);
        assertEquals(back.getPath(), got[0]);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void phoneSignUpLoginAndResetByCode() {
        start();
        String phone = "13912345678";
        // LoginFragment's sign-up: a code to the phone, then signOrLogin with it
        sendCode(phone);
        String code = lastSmsCode();
        User user = new User();
        user.setMobilePhoneNumber(phone);
        user.setUsername(phone);
        user.setPassword("first1");
        user.signOrLogin(wrongCode(), loggedIn());
        idle();
        assertEquals(207, ((BmobException) got[1]).getErrorCode());
        assertFalse(UserModel.getInstance().isLogin());
        user.signOrLogin(code, loggedIn());
        idle();
        assertNull(got[1]);
        assertEquals(phone, UserModel.getInstance().getCurrentUser().getUsername());
        BmobUser.logOut();
        assertFalse(UserModel.getInstance().isLogin());
        assertNull(UserModel.getInstance().getUserObjectId());

        // reset by code: a wrong code changes nothing, the right one sets the new password; then a
        // wrong password is error 101, which LoginFragment shows as such
        sendCode(phone);
        code = lastSmsCode();
        BmobUser.resetPasswordBySMSCode(wrongCode(), "second2", updated());
        idle();
        assertEquals(207, ((BmobException) got[1]).getErrorCode());
        BmobUser.resetPasswordBySMSCode(code, "second2", updated());
        idle();
        assertNull(got[1]);
        UserModel.getInstance().loginByPhoneAndPass(phone, "first1", myListener());
        idle();
        assertNull(got[0]);
        assertEquals(101, ((BmobException) got[1]).getErrorCode());
        UserModel.getInstance().loginByPhoneAndPass(phone, "second2", myListener());
        idle();
        assertEquals(phone, ((User) got[0]).getMobilePhoneNumber());
        assertTrue(UserModel.getInstance().isLogin());
    }

    @Test
    public void qqLoginLinkingAndTakenPhone() {
        start();
        User owner = signUpAndLogin("13700000001", "secret1");
        BmobUser.logOut();
        // LoginFragment's QQ login makes an account once, then logs into the same one
        BmobUser.BmobThirdUserAuth qq = new BmobUser.BmobThirdUserAuth("qq", "token", "7776000", "QQ-1");
        BmobUser.loginWithAuthData(qq, qqLogin());
        idle();
        String qqUser = UserModel.getInstance().getUserObjectId();
        assertNotNull(qqUser);
        BmobUser.logOut();
        BmobUser.loginWithAuthData(qq, qqLogin());
        idle();
        assertEquals(qqUser, UserModel.getInstance().getUserObjectId());

        // MineEditFragment binds a phone: the code passes, but another account holds the number
        sendCode("13700000001");
        BmobSMS.verifySmsCode("13700000001", lastSmsCode(), updated());
        idle();
        assertNull(got[1]);
        User me = UserModel.getInstance().getCurrentUser();
        me.setMobilePhoneNumber("13700000001");
        me.setMobilePhoneNumberVerified(true);
        me.update(updated());
        idle();
        assertEquals(209, ((BmobException) got[1]).getErrorCode());
        assertNull(UserModel.getInstance().getCurrentUser().getMobilePhoneNumber());

        // MineEditFragment links QQ: one held by another account fails, a free one links
        UserModel.getInstance().loginByPhoneAndPass("13700000001", "secret1", myListener());
        idle();
        BmobUser.associateWithAuthData(qq, updated());
        idle();
        assertEquals(208, ((BmobException) got[1]).getErrorCode());
        BmobUser.associateWithAuthData(new BmobUser.BmobThirdUserAuth("qq", "t2", "7776000", "QQ-2"), updated());
        idle();
        assertNull(got[1]);
        BmobUser.logOut();
        BmobUser.loginWithAuthData(new BmobUser.BmobThirdUserAuth("qq", "t3", "7776000", "QQ-2"), qqLogin());
        idle();
        assertEquals(owner.getObjectId(), UserModel.getInstance().getUserObjectId());
    }

    private void sendCode(String phone) {
        got[1] = "pending";
        BmobSMS.requestSMSCode(phone, Constant.SMS_TEMPLATE, new QueryListener<Integer>() {
            @Override
            public void done(Integer id, BmobException e) {
                got[1] = e;
            }
        });
        idle();
        assertNull(got[1]);
    }

    private WorksListener byId() {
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

    private UpdateListener updated() {
        got[1] = "pending";
        return new UpdateListener() {
            @Override
            public void done(BmobException e) {
                got[1] = e;
            }
        };
    }

    private SaveListener<User> loggedIn() {
        got[1] = "pending";
        return new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                got[1] = e;
            }
        };
    }

    private LogInListener<JSONObject> qqLogin() {
        return new LogInListener<JSONObject>() {
            @Override
            public void done(JSONObject user, BmobException e) {
                if (e != null) throw new AssertionError(e);
            }
        };
    }

    private MyBmobListener<User> myListener() {
        got[0] = got[1] = "pending";
        return new MyBmobListener<User>() {
            @Override
            public void onStart() {
            }

            @Override
            public void done(User user, BmobException e) {
                got[0] = user;
                got[1] = e;
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /** What a poem list page got last: "R"/"M" with the poems' ids and has-more, or "E:" and the message. */
    private static class Pages implements BaseListener<Works> {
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
