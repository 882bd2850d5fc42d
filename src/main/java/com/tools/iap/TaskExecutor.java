package com.tools.iap;

// 线程池执行队列
public interface TaskExecutor {

}
