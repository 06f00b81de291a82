// Stand-in for the UMeng share SDK's ShareAction. The platforms' sharing service is not rebuilt:
// share() hands the text, image or music to an ACTION_SEND intent (system chooser) and reports
// onStart, then onResult or onError, to the callback. A bitmap is written to the cache folder
// "share/" and handed on through the FileProvider whose authority is the package name.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMImage image;
    private UMusic music;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.music = music;
        return this;
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND);
        Throwable error = null;
        try {
            if (music != null) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, music.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, music.toText());
            } else if (image != null && image.getBitmap() != null) {
                File dir = new File(activity.getCacheDir(), "share");
                dir.mkdirs();
                File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (image != null) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, image.getUrl());
            }
            activity.startActivity(Intent.createChooser(intent, "分享到" + platform.getLabel()));
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        if (callback == null) return;
        final Throwable e = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) callback.onResult(platform);
                else callback.onError(platform, e);
            }
        });
    }
}
