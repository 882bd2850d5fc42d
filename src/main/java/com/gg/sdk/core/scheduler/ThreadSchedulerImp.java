/*
 * Runs tasks one at a time, in arrival order, on pooled threads. add starts a drain worker if none
 * is active, or else appends the task to queue. The worker runs its task, then keeps taking from
 * the head of the queue until it is empty, and then clears isProcessing. The queue list is the
 * lock for both itself and isProcessing. scheduler reaches add via a pool thread, so the order
 * among scheduler calls depends on which hop takes the lock first.
 */
package com.gg.sdk.core.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadSchedulerImp implements IThreadScheduler {
    private List<Runnable> queue = new ArrayList<>();
    private ThreadPoolExecutor mThreadPoolExecutor;
    private boolean isProcessing = false;
    private String tag;

    public ThreadSchedulerImp(String tag){
        this.tag = tag;
        // With no core threads and a SynchronousQueue, each submit goes to an idle thread or a new
        // one, so tasks never wait inside the pool; ordering comes only from this class's queue.
        mThreadPoolExecutor = new ThreadPoolExecutor(
                /*核心线程数为0，空闲线程60秒后回收*/
                0,
                Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactoryImp(tag),
                new RejectedExecutionHandler(){
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        //被拒绝的任务直接丢弃
                    }
                });
    }
    @Override
    public void scheduler(final Runnable l) {
        synchronized (queue){
            mThreadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    add(l);
                }
            });
        }
    }

    @Override
    public void add(Runnable l) {
        synchronized (queue){
            if (!isProcessing){
                isProcessing = true;
                executeTask(l);
            }else {
                queue.add(l);
            }
        }

    }

    private void executeTask(final Runnable l){
        mThreadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                tryRunnableExecute(l);
                Runnable runnable = null;
                while (true){
                    synchronized (queue){
                        if (queue.isEmpty()){
                            // Clearing the flag in the same locked block that saw the empty queue
                            // means an add running alongside either queues before this check or
                            // starts a new worker, so no task is stranded.
                            isProcessing = false;
                            return;
                        }else {
                            runnable = queue.get(0);
                            queue.remove(0);
                        }
                    }
                    // The task runs outside the lock so that add can keep queueing meanwhile.
                    tryRunnableExecute(runnable);
                }
            }
        });
    }

    /**
     * Swallowing every Throwable keeps one failing task from ending the drain loop and leaving
     * isProcessing stuck at true.
     */
    private void tryRunnableExecute(final Runnable runnable){
        try {
            runnable.run();
        }catch (Throwable e){

        }
    }
}
