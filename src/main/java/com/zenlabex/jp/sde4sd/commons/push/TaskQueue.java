/*
 * Runs queued asynchronous steps one after another by chaining each step onto the completion of
 * the step queued before it. The chain starts from an already-completed task, so the first step
 * starts as soon as it is added. Each add attaches a listener to the current tail and makes the
 * new step's task the tail. A step runs only once the previous step has completed its
 * TaskCompletionSource, so a step that never completes it stalls every later step.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * タスク実行を待ち合わせるためのクラスです。
 */
public class TaskQueue {
    private static final String TAG = "SdePush";
    /** タスクチェーンをつくるためのもの */
    private Task<?> currentTask;

    /**
     * コンストラクタ
     */
    public TaskQueue() {
        // The root is already complete, so the first listener added fires at once.
        currentTask = createTaskChainRoot();
    }

    /**
     * 受け取ったタスクの実行をキューイングします。
     * @param consumer キューイングするタスクの処理
     * @param <T> タスクの戻り値の型
     * @return 受け取ったタスクの処理。TaskCompletionSourceのgetTask()でTaskが得られます。
     */
    public <T> Task<T> add(Consumer<TaskCompletionSource<T>> consumer) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource();
        // No executor is given, so the step runs on the main thread when the previous task
        // completes.
        currentTask.addOnCompleteListener((task -> {
            try {
                consumer.accept(tcs);
            } catch (Exception e) {
                SdeCmnLogTrace.e(TAG, e.getMessage(), e);
                // Completing with null after a thrown exception keeps later steps from waiting
                // forever.
                tcs.trySetResult(null);
            }
        }));
        // The new task becomes the tail, so the next add waits on this step.
        currentTask = tcs.getTask();
        return (Task<T>) currentTask;
    }

    /**
     * タスクチェーンのルートとなるタスクを作成します
     *
     * @return Task
     */
    private Task<Void> createTaskChainRoot() {
        TaskCompletionSource<Void> root = new TaskCompletionSource<>();
        root.setResult(null);
        return root.getTask();
    }
}
