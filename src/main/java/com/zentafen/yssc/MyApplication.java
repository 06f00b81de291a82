package com.zentafen.yssc;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.zentafen.yssc.utils.PreferencesUtils;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.AppUtils;
import com.zentafen.yssc.utils.custom.CacheDiskStaticUtils;
import com.zentafen.yssc.utils.custom.NetworkUtils;

import org.litepal.LitePal;

import cn.bmob.v3.Bmob;

/**
 * Initialises the libraries the app uses, and hands out the audio cache proxy.
 */
public class MyApplication extends Application {
    /**
     * Bugly's server; a setting (system property "bugly.server") points it elsewhere, and by
     * default it is a port on this machine where nothing answers.
     */
    private static final String BUGLY_SERVER = System.getProperty("bugly.server", "http://127.0.0.1:9/");

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtils.init(this);
        ToastUtil.init(this);
        AppUtils.init(this);
        NetworkUtils.init(this);
        CacheDiskStaticUtils.init(this);
        Bmob.initialize(this, "yssc");
        LitePal.initialize(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        CrashReport.setServerUrl(BUGLY_SERVER);
        Bugly.init(this, "yssc", false);
    }
}
