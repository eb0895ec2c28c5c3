/*
 * Serializes asynchronous actions by chaining each one onto the completion of the Play services
 * Task added before it. Each action receives its own TaskCompletionSource and has to complete it,
 * since the next action starts only when that source's task completes.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeExecSqlTaskQueue {
    private static final String TAG = SdeExecSqlTaskQueue.class.getSimpleName();

    public SdeExecSqlTaskQueue() {
        // The root task is already completed, so the first added action starts as soon as its
        // listener is notified.
        currentTask = createTaskChainRoot();
    }

    @SuppressWarnings("java:S1905")
    private Task<?> currentTask;

    @SuppressWarnings("java:S1905")
    public <T> Task<T> add(Consumer<TaskCompletionSource<T>> action) {

        TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();
        // A complete listener fires on both success and failure of the previous step, so a failed
        // step does not stop the chain.
        currentTask.addOnCompleteListener(__ -> {
                    try {
                        action.accept(completionSource);
                    } catch (Exception e) {
                        SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                        // A throwing action still completes its step with null so later actions
                        // run; trySetResult does nothing if the action had already completed the
                        // source.
                        completionSource.trySetResult(null);
                    }
                }
        );
        // Reassigned after the listener is registered, so the next add waits on this step.
        currentTask = completionSource.getTask();
        return completionSource.getTask();
    }

    private Task<Void> createTaskChainRoot() {
        TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
        completionSource.setResult(null);
        return completionSource.getTask();
    }
}
