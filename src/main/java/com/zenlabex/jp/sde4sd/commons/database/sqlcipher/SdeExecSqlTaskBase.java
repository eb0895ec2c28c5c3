/*
 * Runs a subclass's task() on one executor thread that every instance shares, with onPreExecute
 * and onPostExecute hooks run on the calling thread. execute() blocks on the future, so it returns
 * only after task() has finished, and tasks from all instances run one at a time in submission
 * order.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.os.Handler;
import android.os.Looper;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SdeExecSqlTaskBase extends SdeCmnIFBase {
    private static final String LOG_TAG = SdeExecSqlTaskBase.class.getSimpleName();
    /**
     * Bound to the main looper; subclasses post their JavaScript callbacks through it.
     */
    Handler handler;
    /**
     * Static, so a single worker thread serializes the work of every task object.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public SdeExecSqlTaskBase() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings("java:S1181")
    void execute() {
        onPreExecute();
        {
            try {
                Future<String> future = executorService.submit(new AsyncCallable());
                // Blocks the caller; exceptions thrown by task() arrive wrapped in
                // ExecutionException and are only logged, so onPostExecute still runs.
                future.get();
            } catch (ExecutionException ee) {
                SdeCmnLogTrace.e(LOG_TAG, ee.getMessage());
            } catch (InterruptedException ex) {
                SdeCmnLogTrace.e(LOG_TAG, ex.getMessage());
                // Restores the interrupt flag that was cleared when the exception was thrown.
                Thread.currentThread().interrupt();
            }
        }
        onPostExecute();
    }

    void onPreExecute() {
    }
    String task() { return null; }
    void onPostExecute() { }

    /**
     * Inner, non-static class, so call() invokes the overriding task() of the enclosing instance.
     */
    private class AsyncCallable implements Callable<String> {
        @Override
        public String call() throws Exception
        {
            return task();
        }
    }

}
