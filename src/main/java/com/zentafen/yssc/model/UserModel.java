/*
 * Wraps the Bmob user and SMS APIs behind one shared instance: it reads the logged-in user and its
 * flags, requests SMS codes, logs in by code or by password, and registers. Each remote call
 * reports onStart, then done, then onFinish through a MyBmobListener. The state queries fetch the
 * current user from BmobUser on every call instead of holding a reference, so their answers follow
 * logins and logouts.
 */
package com.zentafen.yssc.model;

import android.text.TextUtils;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import com.zentafen.yssc.listener.MyBmobListener;
import com.zentafen.yssc.model.bean.bmob.User;

public class UserModel {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static UserModel userInstance = new UserModel();

    public static UserModel getInstance() {
        return userInstance;
    }

    private UserModel() {
    }

    // 是否登录
    public Boolean isLogin() {
        return BmobUser.isLogin();
    }

    public User getCurrentUser() {
        return BmobUser.getCurrentUser(User.class);
    }

    /**
     * Returns an empty string rather than null when nobody is logged in or when the stored name is
     * null or empty.
     */
    public String getUserRealName() {
        if (isLogin()) {
            String userName = getCurrentUser().getName();
            if (!TextUtils.isEmpty(userName)) {
                return userName;
            }
        }
        return "";
    }

    /**
     * Unlike getUserRealName, this returns null when no user is logged in.
     */
    public String getUserObjectId() {
        User realUser = getCurrentUser();
        if (realUser != null) {
            return realUser.getObjectId();
        }
        return null;
    }

    // 是否被封号
    public Boolean isClose() {
        User realUser = getCurrentUser();
        // getClosure returns a Boolean that may be null; null counts as not closed, and the
        // short-circuit order keeps a null from being unboxed.
        return realUser != null && realUser.getClosure() != null && realUser.getClosure();
    }

    public Boolean isAdmin() {
        User realUser = getCurrentUser();
        return realUser != null && realUser.getAdmin() != null && realUser.getAdmin();
    }

    // 请求短信验证码
    public void sendCode(String phone, String template, final MyBmobListener listener) {
        listener.onStart();
        BmobSMS.requestSMSCode(phone, template, new QueryListener<Integer>() {
            @Override
            public void done(Integer integer, BmobException e) {
                if (e == null) {
                    listener.done(integer, e);
                } else {
                    listener.done(null, e);
                }
                listener.onFinish();
            }
        });
    }

    // 验证码登录
    public void loginByCode(String phone, String code, final MyBmobListener<User> listener) {
        listener.onStart();
        BmobUser.signOrLoginByMobilePhone(phone, code, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // Branches on the user rather than on the error, so when a user comes back the
                // exception is forwarded alongside it as given.
                if (user != null) {
                    listener.done(user, e);
                } else {
                    listener.done(null, e);
                }
                listener.onFinish();
            }
        });
    }

    // 手机号 + 密码 登录
    public void loginByPhoneAndPass(String username, String password, final MyBmobListener<User> listener) {
        listener.onStart();
        BmobUser.loginByAccount(username, password, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                if (e == null) {
                    listener.done(user, null);
                } else {
                    listener.done(null, e);
                }
                listener.onFinish();
            }
        });
    }

    // 注册
    public void register(String username, String password, String confirmPasswordString, final MyBmobListener listener) {
        // 如果用户名、密码、确认密码为空，则不能注册
        if (TextUtils.isEmpty(username)) {
            // Validation failures return before onStart, so in these cases the listener gets only
            // done with a locally built BmobException, never onStart or onFinish.
            listener.done(null, new BmobException("请填写用户名"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            listener.done(null, new BmobException("请填写密码"));
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordString)) {
            listener.done(null, new BmobException("请填写确认密码"));
            return;
        }
        // This is compared only after all three fields are known to be non-empty, so password is
        // never null here.
        if (!password.equals(confirmPasswordString)) {
            listener.done(null, new BmobException("两次输入的密码不一致，请重新输入"));
            return;
        }

        // 可以注册了
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);

        listener.onStart();
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                if (e == null) {
                    listener.done(user, null);
                } else {
                    listener.done(null, e);
                }
                listener.onFinish();
            }
        });
    }


}
