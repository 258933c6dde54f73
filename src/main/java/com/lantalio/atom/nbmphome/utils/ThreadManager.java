/*
 * Runs tasks on a single shared pool of five threads and keeps the futures of unfinished tasks so
 * they can all be cancelled at once. getInstance creates the instance on first use. addTask
 * submits a task and records its future; cancelAllTasks drains those futures.
 */
package com.lantalio.atom.nbmphome.utils;

import com.lantalio.tools.log.QLog;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池和线程管理
 */
public class ThreadManager {
    private static ThreadManager singleInstance = null;
    private ExecutorService workers = null; // 工作队列
    private ConcurrentLinkedDeque<Future> futures; // 保存任务控制句柄

    private ThreadManager() {
        futures = new ConcurrentLinkedDeque<Future>();
        // At most five tasks run at once; further tasks wait in the pool's queue.
        workers = Executors.newFixedThreadPool(5);
    }

    public static ThreadManager getInstance() {
        if (singleInstance == null) {
            synchronized (ThreadManager.class) {
                if (singleInstance == null) {
                    singleInstance = new ThreadManager();
                }
            }
        }
        return singleInstance;
    }

    /**
     * Returns the future so a caller can cancel or wait on just its own task.
     */
    public Future addTask(Task task) {
        Future future = workers.submit(task);
        // Finished futures are dropped here, so only unfinished ones wait for cancelAllTasks.
        for (Future done : futures) {
            if (done.isDone()) {
                futures.remove(done);
            }
        }
        futures.add(future);
        return future;
    }

    // 取消所有已提交的任务（正在运行的会被中断）
    public void cancelAllTasks() {
        // Futures are popped, so each is cancelled once and the deque ends up empty. cancel(true)
        // interrupts a running task, so a task stops early only if it responds to interruption.
        while (futures != null && futures.size() > 0) {
            Future future = futures.pop();
            future.cancel(true);
            QLog.d(ThreadManager.class.getSimpleName(), "cancel task " + futures.toString());
        }
    }


    /**
     * The base type that addTask accepts; it only makes run abstract.
     */
    public static abstract class Task implements Runnable {

        @Override
        public abstract void run();
    }
}
