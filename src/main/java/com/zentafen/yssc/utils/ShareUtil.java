/*
 * Shares a user's posted work to social platforms through the UMeng share SDK, or a locally saved
 * work file through the system chooser. goShare builds one UMusic from the post's audio URL,
 * title, author name and avatar, then shows a grid sheet whose item tags pick the platform.
 * shareWOrkData sends the file as a stream if it exists on disk and otherwise shows a toast.
 */
package com.zentafen.yssc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zentafen.yssc.R;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.utils.custom.FileUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.io.File;

public class ShareUtil {

    public static void goShare(final Activity activity, OpusPost post) {
        // The author's avatar, if any, is the thumbnail and the author's name is the description.
        final UMImage thumb = post.getUser().getAvatar() == null ? null : new UMImage(activity, post.getUser().getAvatar().getFileUrl());
        // Created once and captured by the click listener, so every platform branch shares this
        // same object.
        final UMusic uMusic = new UMusic(post.getOpusFile().getFileUrl());
        uMusic.setTitle(post.getWorks().getTitle());//音乐标题
        uMusic.setThumb(thumb);//音乐缩略图
        uMusic.setDescription(post.getUser().getName());
        new QMUIBottomSheet.BottomGridSheetBuilder(activity)
                .addItem(R.mipmap.ic_share_qq, "分享到QQ", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.ic_share_wechat, "分享到微信", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.ic_share_qzone, "分享到QQ空间", 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.ic_share_wxcircle, "分享到朋友圈", 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The switch maps the numbers 0 to 3 given to addItem onto QQ, WeChat,
                        // QZone and WeChat Moments.
                        int tag = (int) itemView.getTag();
                        switch (tag) {
                            case 0:
                                // The QQ and Moments branches point the link at the official site;
                                // the WeChat and QZone branches leave the link as the object
                                // already holds it.
                                uMusic.setmTargetUrl(Constant.APP_OFFICIAL_WEBSITE);
                                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(uMusic)
                                        .share();
                                break;
                            case 1:
                                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(uMusic)
                                        .share();
                                break;
                            case 2:
                                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                                        .withMedia(uMusic)
                                        .share();
                                break;
                            case 3:
                                uMusic.setmTargetUrl(Constant.APP_OFFICIAL_WEBSITE);
                                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(uMusic)
                                        .share();
                                break;
                        }
                    }
                })
                .build()
                .show();
    }

    public static void shareWOrkData(Activity activity, WorksData data) {
        String path = data.getOpus_file();
        if (FileUtils.isFileExists(path)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets the chooser offer any app that accepts a stream.
            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(activity, "com.zentafen.yssc", new File(path));
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Grants the receiving app read access to the content URI for this share.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below N a plain file URI is still accepted.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
            }
            activity.startActivity(Intent.createChooser(intent, "分享给朋友"));
        } else {
            ToastUtil.showToast("文件不存在，分享失败");
        }
    }
}
