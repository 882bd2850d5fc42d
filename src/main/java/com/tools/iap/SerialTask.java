/*
 * Loop behind SerialExecutor that runs its first task, then keeps taking and running the oldest
 * pending task until the list is empty.
 */
package com.tools.iap;

// 任务
public class SerialTask implements Runnable {

    public final SerialExecutor owner;
    public final Runnable task;

    public SerialTask(SerialExecutor owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        Runnable current = task;
        // 依次执行队列中的任务
        while (true) {
            try {
                // Throwable is swallowed, so a failing task neither stops the loop nor reaches the
                // thread's handler.
                current.run();
            } catch (Throwable e) {
                // 单个任务出错不影响后续任务
            }
            // The emptiness check and the clearing of running share one lock, so a task added at
            // the same moment is either picked up here or starts a fresh SerialTask.
            synchronized (owner.pendingTasks) {
                if (owner.pendingTasks.isEmpty()) {
                    // 队列为空，结束执行
                    SerialExecutor.setRunning(owner, false);
                    return;
                }

                current = owner.pendingTasks.get(0);
                owner.pendingTasks.remove(0);
            }
        }
    }
}
