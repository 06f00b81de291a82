package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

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

    /** Lets this much time go by on the main thread. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for background work (database, HTTP, ffmpeg) until the condition holds, 20 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
                idleFor(100);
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

    /** The activity's window, with every page in it. */
    protected View screen() {
        return activity.getWindow().getDecorView();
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

    /** The shown view with this text, in the dialogs on top first, then on the screen; or null. */
    protected View shown(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? findText(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return findText(screen(), text);
    }

    /** The first view of this type under root, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Signs a user up through the cloud stand-in (if not yet there) and logs in as that user. */
    protected static User signUpAndLogin(String phone, String password) {
        User user = new User();
        user.setUsername(phone);
        user.setMobilePhoneNumber(phone);
        user.setPassword(password);
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
            }
        });
        idle();
        return login(phone, password);
    }

    /** Logs in through the cloud stand-in. */
    protected static User login(String phone, String password) {
        final BmobException[] error = new BmobException[1];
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

    /** A code other than the one just sent. */
    protected static String wrongCode() {
        return "000000".equals(lastSmsCode()) ? "111111" : "000000";
    }

    // ---- the cloud stand-in and the machine's ffmpeg ----

    /** Saves a new row in the cloud, or updates an existing one. */
    protected static <T extends BmobObject> T save(T row) {
        final BmobException[] error = new BmobException[1];
        if (row.getObjectId() != null) {
            row.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    error[0] = e;
                }
            });
        } else {
            row.save(new SaveListener<String>() {
                @Override
                public void done(String id, BmobException e) {
                    error[0] = e;
                }
            });
        }
        idle();
        if (error[0] != null) throw new AssertionError(error[0].getMessage());
        return row;
    }

    /** Uploads the file to the cloud. */
    protected static BmobFile upload(File file) {
        final BmobException[] error = new BmobException[1];
        BmobFile bmobFile = new BmobFile(file);
        bmobFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                error[0] = e;
            }
        });
        idle();
        if (error[0] != null) throw new AssertionError(error[0].getMessage());
        return bmobFile;
    }

    /** The file that holds a cloud table's rows. */
    protected static File table(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + name + ".json");
    }

    /** Makes the cloud fail on a table, as a server error; returns the rows it held. */
    protected static byte[] breakTable(String name) throws IOException {
        byte[] rows = Files.readAllBytes(table(name).toPath());
        Files.write(table(name).toPath(), "{".getBytes());
        return rows;
    }

    /** Runs the machine's ffmpeg, which must succeed; returns what it printed. */
    protected static String ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out;
        try (InputStream in = process.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            out = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Writes a tone of this pitch and length with ffmpeg. */
    protected static File tone(File file, int hz, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, file.getPath());
        return file;
    }

    /** The "mean" or "max" volume in dB that ffmpeg measures in the file. */
    protected static double volume(File file, String kind) throws Exception {
        Matcher m = Pattern.compile(kind + "_volume: (-?[0-9.]+) dB").matcher(ffmpeg("-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }
}
