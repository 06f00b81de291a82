// Stand-in for OkGo's Request: execute() sends a GET request with okhttp3 and hands the response
// to the callback (see AbsCallback for which thread runs what).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    final Response<T> result = new Response<>(callback.convertResponse(response));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Throwable e) {
                    failed(e);
                } finally {
                    response.close();
                }
            }

            private void failed(Throwable e) {
                Log.w("OkGo", url, e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Response<T>(null));
                    }
                });
            }
        });
    }
}
