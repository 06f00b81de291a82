package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yalantis.ucrop.UCrop;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.ui.fragment.AboutFragment;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.ui.fragment.collect.RhesisCollectFragment;
import com.zentafen.yssc.ui.fragment.collect.poetry.PoetryCollectFragment;
import com.zentafen.yssc.ui.fragment.collect.post.PostCollectFragment;
import com.zentafen.yssc.ui.fragment.login.LoginFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.main.mine.AvatarFragment;
import com.zentafen.yssc.ui.fragment.main.mine.MineEditFragment;
import com.zentafen.yssc.ui.fragment.main.mine.MineFragment;
import com.zentafen.yssc.ui.fragment.main.mine.UserPageFragment;
import com.zentafen.yssc.ui.fragment.web.WebFragment;
import com.zentafen.yssc.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/** The Me tab, login, profiles, profile editing and the other Mine items. */
public class MineJobsTest extends AppTest {

    // ---- helpers ----

    /** Starts the app on the Me tab. */
    private void mine() {
        start();
        tab(R.id.nav_mine);
    }

    /** The topmost shown dialog holding a view with this id (0: any), or null. */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (id == 0 || d.findViewById(id) != null)) return d;
        }
        return null;
    }

    static Dialog dialog() {
        return dialog(0);
    }

    /** True when the latest dialog (shown or just closed) or toast says text. */
    static boolean says(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return text.equals(ShadowToast.getTextOfLatestToast())
                || d != null && findText(d.getWindow().getDecorView(), text) != null;
    }

    /** Taps what shows text, in the dialog on top, else on the screen (waiting for it to be laid out). */
    void tap(String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shown(text)) != null);
        View v = found[0];
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Clears the code boxes of the dialog on top ("重置"), then pastes the code into them. */
    static void enterCode(String code) {
        Dialog d = dialog(R.id.code_input);
        d.findViewById(R.id.iv_reset).performClick();
        View input = d.findViewById(R.id.code_input);
        ((EditText) ((ViewGroup) input).getChildAt(0)).setText(code);
        idle();
    }

    /** The page on top is of this type. */
    <T> T onTop(Class<T> type) {
        assertTrue("top is " + top(), type.isInstance(top()));
        return type.cast(top());
    }

    /** Sets columns of the logged-in user's row in the cloud (data the job needs). */
    static void setMe(User change) {
        change.update(BmobUser.getCurrentUser(User.class).getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) throw new AssertionError(e.getMessage());
            }
        });
        idle();
    }

    /** A small real image file, as a gallery holds. */
    static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the picker the page opened with the image; returns the cropper's request that follows. */
    Intent pick(File picked) {
        ShadowActivity sa = shadowOf(activity);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        return crop;
    }

    /** Answers the cropper as uCrop does: the crop is written to the output uri it was given. */
    void cropped(Intent crop) throws Exception {
        Uri in = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle();
    }

    /** Data the profile jobs need: I am logged in, named 李白, with an avatar. */
    static User meNamed() throws Exception {
        signUpAndLogin("13800000030", "secret1");
        User change = new User();
        change.setName("李白");
        change.setAvatar(upload(image("face.png")));
        setMe(change);
        return cloudMe();
    }

    static User cloudMe() {
        return BmobUser.getCurrentUser(User.class);
    }

    /** Pulls the Me tab down, which re-reads the kept user into the header. */
    void pull() {
        MineFragment mine = ((MainFragment) top()).findChildFragment(MineFragment.class);
        SmartRefreshLayout layout = mine.getView().findViewById(R.id.refreshLayout);
        waitFor(layout::autoRefresh);
    }

    boolean shows(String text) {
        return findText(screen(), text) != null;
    }

    // ---- jobs ----

    /** The header shows "未登录", then the account name, then the real name. */
    @Test
    public void myHeader() {
        mine();
        assertTrue(shows("未登录"));
        signUpAndLogin("13800000024", "secret1");
        pull();
        assertTrue(shows("13800000024"));
        User name = new User();
        name.setName("王维");
        setMe(name);
        pull();
        assertTrue(shows("王维"));
    }

    /** The header opens login when logged out, and my own page when logged in. */
    @Test
    public void headerOpensLoginOrMyPage() {
        mine();
        tap("未登录");
        onTop(LoginFragment.class);
        activity.onBackPressed();
        idle();
        onTop(MainFragment.class);
        signUpAndLogin("13800000025", "secret1");
        pull();
        tap("13800000025");
        onTop(UserPageFragment.class);
        assertNotNull(findText(top().getView(), "资料编辑"));
    }

    /** Opens the login page from the Me tab of a freshly started, logged-out app. */
    View loginPage() {
        mine();
        tap("未登录");
        return onTop(LoginFragment.class).getView();
    }

    static String err(View page, int id) {
        return String.valueOf(((EditText) page.findViewById(id)).getError());
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Log in with phone and password; bad phone, empty and wrong password are refused. */
    @Test
    public void logInWithPhoneAndPassword() {
        signUpAndLogin("13800000026", "secret1");
        BmobUser.logOut();
        View page = loginPage();
        type(page, R.id.login_input_phone, "1380000002");
        tap("登录");
        assertEquals("手机号码格式错误", err(page, R.id.login_input_phone));
        type(page, R.id.login_input_phone, "13800000026");
        tap("登录");
        assertEquals("密码不可为空", err(page, R.id.login_input_pass));
        type(page, R.id.login_input_pass, "secret2");
        tap("登录");
        assertTrue(says("账号或者密码错误"));
        type(page, R.id.login_input_pass, "secret1");
        tap("登录");
        assertTrue(says("登录成功"));
        onTop(MainFragment.class);
        assertTrue(shows("13800000026"));
    }

    /** Sign up with phone and SMS code; field errors and a wrong code are refused. */
    @Test
    public void signUpWithSmsCode() {
        View page = loginPage();
        tap("没有账号？去注册");
        waitFor(() -> shows("注册"));
        type(page, R.id.resign_input_phone, "138");
        tap("注册");
        assertEquals("手机号码格式错误", err(page, R.id.resign_input_phone));
        type(page, R.id.resign_input_phone, "13800000027");
        type(page, R.id.resign_input_pass, "12345");
        tap("注册");
        assertEquals("请输入6位以上密码", err(page, R.id.resign_input_pass));
        type(page, R.id.resign_input_pass, "secret1");
        type(page, R.id.resign_input_repass, "secret2");
        tap("注册");
        assertEquals("两次密码不一致", err(page, R.id.resign_input_repass));
        type(page, R.id.resign_input_repass, "secret1");
        tap("注册");
        tap("获取验证码");
        assertTrue(says("验证码发送成功"));
        enterCode(wrongCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误："));
        enterCode(lastSmsCode());
        assertTrue(says("注册成功"));
        onTop(MainFragment.class);
        assertTrue(shows("13800000027"));
        assertEquals("13800000027", cloudMe().getMobilePhoneNumber());
    }

    /** Reset a forgotten password by SMS, then log in with the new one. */
    @Test
    public void resetPasswordBySms() {
        signUpAndLogin("13800000028", "secret1");
        BmobUser.logOut();
        View page = loginPage();
        tap("忘记密码");
        View box = dialog().getWindow().getDecorView();
        type(box, R.id.reset_phone, "1380000002");
        tap("获取验证码");
        assertEquals("手机号码格式错误", err(box, R.id.reset_phone));
        type(box, R.id.reset_phone, "13800000028");
        type(box, R.id.reset_pass, "new1");
        tap("获取验证码");
        assertEquals("请输入6位以上密码", err(box, R.id.reset_pass));
        type(box, R.id.reset_pass, "newpass1");
        tap("获取验证码");
        assertEquals("两次密码不一致", err(box, R.id.reset_repass));
        type(box, R.id.reset_repass, "newpass1");
        tap("获取验证码");
        enterCode(wrongCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误："));
        enterCode(lastSmsCode());
        assertTrue(says("密码重置成功，请使用新密码登录"));
        assertNull(dialog());
        type(page, R.id.login_input_phone, "13800000028");
        type(page, R.id.login_input_pass, "newpass1");
        tap("登录");
        assertTrue(says("登录成功"));
    }

    /** Log in with QQ through the sign-in stand-in; a new account is made for the QQ user. */
    @Test
    public void logInWithQq() {
        View page = loginPage();
        page.findViewById(R.id.login_qq).performClick();
        idle();
        assertTrue(says("登录成功"));
        onTop(MainFragment.class);
        String name = cloudMe().getUsername();
        assertTrue(name.startsWith("qq_"));
        assertTrue(shows(name));
    }

    /** My profile shows my name, "未绑定学号" and my posts. */
    @Test
    public void profileAndPosts() throws Exception {
        User me = meNamed();
        OpusPost opus = new OpusPost();
        opus.setUser(me);
        opus.setWorks(new Works("works00001"));
        save(opus);
        Post post = new Post();
        post.setUser(me);
        post.setOpusPost(opus);
        post.setContent("月下独诵");
        save(post);
        mine();
        tap("李白");
        View page = onTop(UserPageFragment.class).getView();
        assertNotNull(findText(page, "未绑定学号"));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(shows("月下独诵"));
    }

    /** The avatar opens full screen and a tap closes it; without a background nothing opens. */
    @Test
    public void avatarFullScreen() throws Exception {
        meNamed();
        mine();
        tap("李白");
        View page = onTop(UserPageFragment.class).getView();
        page.findViewById(R.id.iv_user_bg).performClick();
        idle();
        onTop(UserPageFragment.class);
        page.findViewById(R.id.avatar).performClick();
        idle();
        onTop(AvatarFragment.class).getView().performClick();
        idle();
        onTop(UserPageFragment.class);
    }

    /** Set my page background (pick, 16:9 crop, upload), a failed crop, then delete it. */
    @Test
    public void setAndDeleteMyBackground() throws Exception {
        meNamed();
        mine();
        tap("李白");
        View bg = onTop(UserPageFragment.class).getView().findViewById(R.id.iv_user_bg);
        bg.performLongClick();
        idle();
        tap("设置背景");
        tap("相册选择");
        Intent crop = pick(image("sky.png"));
        assertEquals(16f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(9f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        cropped(crop);
        waitFor(() -> says("修改成功"));
        assertNotNull(cloudMe().getHeadImage());
        // a tap on the new background opens it full screen
        bg.performClick();
        idle();
        onTop(AvatarFragment.class).getView().performClick();
        idle();

        bg.performLongClick();
        idle();
        tap("设置背景");
        tap("相册选择");
        crop = pick(image("sea.png"));
        shadowOf(activity).receiveResult(crop, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("裁剪失败")));
        idle();
        assertTrue(says("裁剪失败"));

        bg.performLongClick();
        idle();
        tap("删除背景");
        assertTrue(says("删除成功"));
        assertNull(cloudMe().getHeadImage());
        bg.performClick();
        idle();
        onTop(UserPageFragment.class);
    }

    /** "资料编辑" on my own page opens profile editing, filled from my account. */
    @Test
    public void openProfileEditing() throws Exception {
        signUpAndLogin("13800000033", "secret1");
        mine();
        tap("13800000033");
        tap("资料编辑");
        assertNotNull(findText(onTop(MineEditFragment.class).getView(), "13800000033"));
        // with the cloud's user table failing, the QQ row says so
        activity.onBackPressed();
        idle();
        breakTable("_User");
        tap("资料编辑");
        assertNotNull(findText(onTop(MineEditFragment.class).getView(), "未知错误"));
    }

    /** Types into the text dialog on top and confirms it. */
    void answer(String text) {
        first(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        tap("确定");
    }

    /** Edit my profile: 微信, QQ binding, name (not empty), student id, phone by SMS, avatar. */
    @Test
    public void editMyProfile() throws Exception {
        signUpWithoutPhone("libai");
        mine();
        tap("libai");
        tap("资料编辑");
        View page = onTop(MineEditFragment.class).getView();
        assertNotNull(findText(page, "暂未开放"));
        waitFor(() -> findText(page, "未绑定") != null);
        tap("QQ");
        assertTrue(says("QQ关联成功"));
        assertNotNull(findText(page, "已绑定"));

        tap("姓名");
        answer("");
        assertEquals("不可为空", ShadowToast.getTextOfLatestToast());
        answer("杜甫");
        assertTrue(says("修改成功"));
        assertEquals("杜甫", cloudMe().getName());
        tap("学号");
        answer("2020001");
        assertEquals("2020001", cloudMe().getSid());

        tap("手机号");
        answer("1380000003");
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        answer("13800000034");
        tap("获取验证码");
        enterCode(wrongCode());
        assertTrue(says("验证码错误"));
        enterCode(lastSmsCode());
        assertTrue(says("手机号码绑定成功"));
        assertEquals("13800000034", cloudMe().getMobilePhoneNumber());

        tap("头像");
        Intent crop = pick(image("me.png"));
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(512, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        cropped(crop);
        waitFor(() -> says("修改成功"));
        assertNotNull(cloudMe().getAvatar());
        // back on my page: the new values, and still one tab
        activity.onBackPressed();
        idle();
        View mePage = onTop(UserPageFragment.class).getView();
        assertEquals("杜甫", ((TextView) mePage.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2020001", ((TextView) mePage.findViewById(R.id.tv_sid)).getText().toString());
        assertEquals(1, ((QMUITabSegment) mePage.findViewById(R.id.tab_segment)).getTabCount());
        // and the Me tab's header
        activity.onBackPressed();
        idle();
        View mine = onTop(MainFragment.class).findChildFragment(MineFragment.class).getView();
        assertEquals("杜甫", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
    }

    /** Each of the three collection screens ends on its empty text. */
    @Test
    public void collections() {
        mine();
        String[] rows = {"名句收藏", "诗词收藏", "作品收藏"};
        String[] empty = {"暂无名句收藏", "暂无诗词收藏", "暂无作品收藏"};
        Class<?>[] screens = {RhesisCollectFragment.class, PoetryCollectFragment.class, PostCollectFragment.class};
        for (int i = 0; i < 3; i++) {
            tap(rows[i]);
            onTop(screens[i]);
            String text = empty[i];
            waitFor(() -> shows(text));
            activity.onBackPressed();
            idle();
        }
        onTop(MainFragment.class);
    }

    /** A long press on the about logo copies my user id, or says "未登录". */
    @Test
    public void aboutCopiesMyId() {
        mine();
        tap("关于我们");
        View logo = onTop(AboutFragment.class).getView().findViewById(R.id.logo);
        logo.performLongClick();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        String id = signUpAndLogin("13800000048", "secret1").getObjectId();
        logo.performLongClick();
        assertEquals("复制成功：" + id, ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** "软件分享" opens the share page. */
    @Test
    public void shareTheApp() {
        mine();
        tap("软件分享");
        WebView web = onTop(WebFragment.class).getView().findViewById(R.id.web_view);
        assertEquals("http://app-share.example/", shadowOf(web).getLastLoadedUrl());
    }

    /** With no update known, the update row shows the installed version; a check leaves the app as it is. */
    @Test
    public void checkForUpdate() {
        mine();
        assertTrue(shows("1.0"));
        assertFalse(shows("发现新版本"));
        tap("软件更新");
        onTop(MainFragment.class);
        assertTrue(shows("软件更新"));
    }

    /** Log out from the settings, then "退出登录" only says "未登录". */
    @Test
    public void logOut() {
        signUpAndLogin("13800000051", "secret1");
        mine();
        tap("软件设置");
        onTop(SettingFragment.class);
        tap("退出登录");
        assertTrue(says("是否要注销账号？"));
        tap("注销");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        onTop(MainFragment.class);
        assertFalse(BmobUser.isLogin());
        assertTrue(shows("未登录"));
        tap("软件设置");
        tap("退出登录");
        assertTrue(says("未登录"));
    }

    /** Only an admin gets "开启管理模式"; it switches admin mode on and off. */
    @Test
    public void adminMode() {
        signUpAndLogin("13800000052", "secret1");
        mine();
        tap("软件设置");
        assertFalse(shows("开启管理模式"));
        activity.onBackPressed();
        idle();
        User admin = new User();
        admin.setAdmin(true);
        setMe(admin);
        tap("软件设置");
        tap("开启管理模式");
        assertEquals(true, PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false));
        waitFor(() -> ConfigModel.getInstance().getAllWorksAssort() != null);
        tap("开启管理模式");
        assertEquals(false, PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false));
    }

    /** Signs up and logs in an account with a name and password only (no phone). */
    static void signUpWithoutPhone(String name) {
        User u = new User();
        u.setUsername(name);
        u.setPassword("secret1");
        u.signUp(new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                if (e != null) throw new AssertionError(e.getMessage());
            }
        });
        idle();
    }

    /** After a corrected number, the code is sent to and checked with the new one. */
    @Test
    public void codeDialogsUseTheCorrectedNumber() {
        signUpWithoutPhone("dufu");
        mine();
        tap("dufu");
        tap("资料编辑");
        tap("手机号");
        answer("13800000043");
        tap("关闭");
        tap("手机号");
        answer("13800000044");
        tap("获取验证码");
        enterCode(lastSmsCode());
        assertEquals("13800000044", cloudMe().getMobilePhoneNumber());

        BmobUser.logOut();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        pull();
        tap("未登录");
        tap("没有账号？去注册");
        View page = top().getView();
        waitFor(() -> shows("注册"));
        type(page, R.id.resign_input_phone, "13800000041");
        type(page, R.id.resign_input_pass, "secret1");
        type(page, R.id.resign_input_repass, "secret1");
        tap("注册");
        tap("关闭");
        type(page, R.id.resign_input_phone, "13800000042");
        tap("注册");
        tap("获取验证码");
        enterCode(lastSmsCode());
        assertEquals("13800000042", cloudMe().getMobilePhoneNumber());
    }
}
