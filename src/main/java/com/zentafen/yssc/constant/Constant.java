package com.zentafen.yssc.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App-wide paths, server addresses and keys.
 */
public class Constant {

    /**
     * The app's folder on external storage. Saved works and downloaded background music live in it.
     */
    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "yssc" + File.separator;

    //作品目录
    public static final String Opus = APP_DIR + "opus";
    //配乐目录
    public static final String BackMusic = APP_DIR + "backmusic";

    //短信验证码模板名称
    public static final String SMS_TEMPLATE = "yssc";

    /**
     * The app's server runs on this machine; the system properties bmob.host and bmob.port point
     * at it.
     */
    private static final String SERVER = "http://" + System.getProperty("bmob.host", "127.0.0.1")
            + ":" + System.getProperty("bmob.port", "18765") + "/";

    //官网
    public static final String APP_OFFICIAL_WEBSITE = SERVER;
    //每日一句，返回 {"flag":true,"title":"...","author":"...","info":"..."}
    public static final String SENTENCE_API = SERVER + "sentence";

    /**
     * The app's cache folder, ending with a separator so a file name can be appended.
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }
}
