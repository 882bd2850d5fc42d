package com.gg.sdk.core.scheduler;

/**
 * 调度总接口
 */
public interface IThreadScheduler {


    /**
     * 执行任务
     */
    void scheduler(Runnable l);

    /**
     * 添加任务：空闲时立即执行，否则排队
     */
    void add(Runnable runnable);
}
