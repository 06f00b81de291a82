// Stand-in for OkGo's AbsCallback: convertResponse runs on the worker thread; onStart on the
// caller's thread; onSuccess, or onError for a failed request or conversion, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
