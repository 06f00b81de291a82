// Stand-in for LitePal 2.0.x's FindMultiExecutor (the app's local database).
package org.litepal.crud.async;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor extends AsyncExecutor<List<?>, FindMultiCallback> {

    public FindMultiExecutor(Callable<List<?>> job) {
        super(job);
    }

    @Override
    protected void deliver(FindMultiCallback listener, List<?> result) {
        listener.onFinish(result);
    }
}
