/*
 * Runs submitted Runnables one after another, in submission order, on pooled threads. A task
 * submitted while idle starts a SerialTask on the pool. Tasks arriving while that runs are added
 * to pendingTasks, and SerialTask works through them before clearing running. The pendingTasks
 * lock guards both the running flag and the list.
 */
package com.tools.iap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// 队列执行器
public class SerialExecutor implements TaskExecutor {

    public List<Runnable> pendingTasks = new ArrayList<Runnable>();
    public boolean running = false;
    public ThreadPoolExecutor executor;

    public SerialExecutor(String queueName) {
        // Core size 0 with a SynchronousQueue means each submit uses an idle thread or starts a
        // new one; idle threads end after 60 seconds, and a rejected task is dropped without
        // notice.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(queueName), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // 忽略被拒绝的任务
            }
        });
    }

    public void execute(Runnable runnable) {
        synchronized (pendingTasks) {
            if (!running) {
                running = true;
                executor.submit(new SerialTask(this, runnable));
            } else {
                pendingTasks.add(runnable);
            }
        }
    }

    // 更新运行状态
    public static boolean setRunning(SerialExecutor serialExecutor, boolean running) {
        serialExecutor.running = running;
        return running;
    }

}
