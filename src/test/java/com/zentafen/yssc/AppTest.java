package com.zentafen.yssc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.activity.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

/**
 * Base of the job tests: starts the app from its launcher Activity as Android would, and drives
 * it as a user does (tabs, clicks, text), waiting for the background work the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the app (MyApplication, then MainActivity with MainFragment) and settles it. */
    protected MainActivity start() {
        // The app's folders (Constant) and FileProvider's roots are static, made in the first
        // test of this JVM: keep each test on the same external storage and fresh roots.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.Opus).getParentFile().getParentFile().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void closeApp() {
        // Subscribers (EventBus) are static: stop the pages so none outlives its test.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs what is queued on the main thread, delays included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (database, HTTP, ffmpeg) until the condition holds, 20 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Taps the bottom bar item with this id. */
    protected void tab(int itemId) {
        BottomNavigationViewEx bar = activity.findViewById(R.id.bottom_bar);
        bar.findViewById(itemId).performClick();
        idle();
    }

    /** The page on top of the activity's page stack. */
    protected Fragment top() {
        return (Fragment) activity.getTopFragment();
    }

    /** The first shown view under root whose text equals text, or null. */
    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text anywhere on the screen. */
    protected void click(String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        idle();
    }

    /** Signs a user up through the cloud stand-in and logs in as that user. */
    protected static User signUpAndLogin(String phone, String password) {
        User user = new User();
        user.setUsername(phone);
        user.setMobilePhoneNumber(phone);
        user.setPassword(password);
        final BmobException[] error = new BmobException[1];
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                error[0] = e;
            }
        });
        idle();
        BmobUser.loginByAccount(phone, password, new LogInListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                error[0] = e;
            }
        });
        idle();
        if (error[0] != null) throw new AssertionError(error[0].getMessage());
        return BmobUser.getCurrentUser(User.class);
    }

    /** The last SMS code the stand-in "sent", read from the log as a user reads the message. */
    protected static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }
}
