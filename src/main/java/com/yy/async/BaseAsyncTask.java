/*
 * Runs doInBackground on one shared single-thread executor and posts the result through a
 * main-looper handler to onPostExecute. Because the executor is static, tasks from every subclass
 * queue behind each other.
 */
package com.yy.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务（方法同 android.os.AsyncTask）：doInBackground 在后台线程上依次执行（与 AsyncTask 默认一样一次一个），
 * 结果交给主线程上的 onPostExecute。
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Bound to the main looper, so execute can be called from any thread and onPostExecute
        // still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute does not run for
                // this task.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
