// Stand-in for OkGo's AbsCallback: convertResponse runs on the worker thread; onStart on the
// caller's thread; onSuccess on the main thread. A failed request is logged (tag OkGo).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
