// Stand-in for LitePal 2.0.x's SaveExecutor (the app's local database).
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

public class SaveExecutor extends AsyncExecutor<Boolean, SaveCallback> {

    public SaveExecutor(Callable<Boolean> job) {
        super(job);
    }

    @Override
    protected void deliver(SaveCallback listener, Boolean result) {
        listener.onFinish(result);
    }
}
