package com.zentafen.yssc.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Callbacks of a UserModel request: start, then done with the result or the error, then finish.
 */
public interface MyBmobListener<T> {
    void onStart();

    void done(T t, BmobException e);

    void onFinish();
}
