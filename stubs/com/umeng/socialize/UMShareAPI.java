// Stand-in for the UMeng share SDK's UMShareAPI. The platforms' sign-in service is not rebuilt:
// getPlatformInfo answers with a local stand-in profile for the platform (its uid is kept on
// this device; a token is issued until deleteOauth forgets it). No SDK init is needed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final long TOKEN_LIFE = 90L * 24 * 60 * 60 * 1000;
    private final SharedPreferences prefs;

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_standin_auth", Context.MODE_PRIVATE);
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        String key = platform.name();
        String uid = prefs.getString(key + ".uid", null);
        if (uid == null) uid = newId();
        String token = prefs.getString(key + ".token", null);
        String expiration = prefs.getString(key + ".expiration", null);
        if (token == null) {
            token = newId();
            expiration = String.valueOf(System.currentTimeMillis() + TOKEN_LIFE);
        }
        prefs.edit().putString(key + ".uid", uid).putString(key + ".token", token)
                .putString(key + ".expiration", expiration).apply();
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("accessToken", token);
        data.put("expiration", expiration);
        data.put("name", platform.getLabel() + "用户" + uid.substring(0, 4));
        data.put("gender", "男");
        data.put("iconurl", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        prefs.edit().remove(platform.name() + ".token").remove(platform.name() + ".expiration").apply();
        if (listener == null) return;
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
