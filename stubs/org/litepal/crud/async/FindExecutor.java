// Stand-in for LitePal 2.0.x's FindExecutor (the app's local database).
package org.litepal.crud.async;

import org.litepal.crud.callback.FindCallback;

import java.util.concurrent.Callable;

public class FindExecutor extends AsyncExecutor<Object, FindCallback> {

    public FindExecutor(Callable<Object> job) {
        super(job);
    }

    @Override
    protected void deliver(FindCallback listener, Object result) {
        listener.onFinish(result);
    }
}
