// Stand-in for LitePal 2.0.x's async executors (the app's local database): the job runs on one
// background thread, in the order jobs were started, and its result reaches the listener on the
// main thread, whether listen() is called before or after the job ends.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncExecutor<R, L> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private boolean done;
    private R result;
    private L listener;

    protected AsyncExecutor(final Callable<R> job) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    finish(job.call());
                } catch (final Exception e) {
                    // A failed query is a fault: it is thrown again on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException(e);
                        }
                    });
                }
            }
        });
    }

    public synchronized void listen(L listener) {
        this.listener = listener;
        deliverIfReady();
    }

    private synchronized void finish(R result) {
        this.result = result;
        done = true;
        deliverIfReady();
    }

    private void deliverIfReady() {
        if (!done || listener == null) return;
        final L l = listener;
        final R r = result;
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(l, r);
            }
        });
    }

    protected abstract void deliver(L listener, R result);
}
