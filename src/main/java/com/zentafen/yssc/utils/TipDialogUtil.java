/*
 * Shows QMUI tip dialogs, text, loading, success or failure, one at a time through a single static
 * dialog reference. Every show method first cancels the current tip and then stores the new one,
 * so cancelTip and isShow refer to the latest tip. The AutoCancel variants also post a cancel on a
 * static Handler after the given number of milliseconds.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class TipDialogUtil {

    private static QMUITipDialog tipDialog;
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, and the delayed
     * cancels run on that thread.
     */
    private static Handler handler = new Handler();

    public static void showTextTip(Context context, String textContent, boolean isCancelAble) {
        cancelTip();
        // The flag passed to create decides whether the user can dismiss the tip.
        tipDialog = new QMUITipDialog.Builder(context).setTipWord(textContent).create(isCancelAble);
        tipDialog.show();
    }

    public static void showTextTip(Context context, String textContent) {
        // Plain text tips default to not cancelable, while loading and failure tips default to
        // cancelable.
        showTextTip(context, textContent, false);
    }

    public static void showTextTipAndAutoCancel(Context context, String textContent, int duration) {
        cancelTip();
        showTextTip(context, textContent);
        // After duration milliseconds the Runnable calls cancelTip, which dismisses whatever tip
        // is showing at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTip();
            }
        }, duration);
    }

    public static void showLoadingTip(Context context, String loadingContent, boolean isCancelAble) {
        cancelTip();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(loadingContent);
        if (!TextUtils.isEmpty(loadingContent)) {
            builder.setTipWord(loadingContent);
        }
        tipDialog = builder.create(isCancelAble);
        tipDialog.show();
    }

    public static void showLoadingTip(Context context, String loadingContent) {
        showLoadingTip(context, loadingContent, true);
    }

    public static void showLoadingTipAndAutoCancel(Context context, String loadingContent, int duration, boolean isCancelAble) {
        cancelTip();
        showLoadingTip(context, loadingContent, isCancelAble);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTip();
            }
        }, duration);
    }

    public static void showSuccessTip(Context context, String successContent) {
        cancelTip();
        // Success tips use create() without a flag, so they keep the builder's default cancel
        // setting.
        tipDialog = new QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(successContent).create();
        tipDialog.show();
    }

    public static void showSuccessTipAndAutoCancel(Context context, String successContent, int duration) {
        cancelTip();
        showSuccessTip(context, successContent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTip();
            }
        }, duration);
    }

    public static void showFailTip(Context context, String failContent, boolean isCancelAble) {
        cancelTip();
        tipDialog = new QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(failContent).create(isCancelAble);
        tipDialog.show();
    }

    public static void showFailTip(Context context, String failContent) {
        showFailTip(context, failContent, true);
    }

    public static void showFailTipAndAutoCancel(Context context, String failContent, int duration) {
        cancelTip();
        showFailTip(context, failContent, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTip();
            }
        }, duration);
    }

    public static void showFailTipAndAutoCancel(Context context, String failContent, int duration, boolean isCancelAble) {
        cancelTip();
        showFailTip(context, failContent, isCancelAble);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTip();
            }
        }, duration);
    }

    public static void cancelTip() {
        handler.removeMessages(0);
        // Dismisses only a tip that is still showing; the reference is kept, and isShow then
        // reports false.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    public static boolean isShow() {
        return tipDialog != null && tipDialog.isShowing();
    }
}
