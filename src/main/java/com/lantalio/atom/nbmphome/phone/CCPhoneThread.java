/*
 * Worker thread that runs CCPhoneApiTask objects one at a time, in queue order, polling every 10
 * ms when the queue is idle. Callers enqueue with addApiTask, which drops a task whose code is
 * already queued, or with clearTopAndAddTask, which discards everything pending. The loop peeks
 * the head, runs it, then removes it; start must come first, and cancel stops the loop.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.tools.log.QLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CCPhoneThread extends Thread {

    private volatile boolean mIsRun;
    private boolean mIsRegisterThread = false;
    //待执行的事件
    private Queue<CCPhoneApiTask> queue = new ConcurrentLinkedQueue<CCPhoneApiTask>();

    private long ccThreadId;

    public CCPhoneThread() {
    }

    @Override
    public void run() {
        super.run();
        while (isRunning()) {
            // The loop uses peek, not poll, so the task stays queued while it runs. As a result,
            // hasSameTask still sees it, and an addApiTask with the same code during the run is
            // dropped.
            CCPhoneApiTask task = getTask();
            if (task == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Until the agent client reports itself initialised, only INIT and DESTROY run.
                // Any other task reaching the head is discarded, not retried.
                if (PhoneManager.getInstance().isAgentClientInited() ||
                        task.getTaskCode() == CCPhoneApiTask.API_TASK_CODE_INIT ||
                        task.getTaskCode() == CCPhoneApiTask.API_TASK_CODE_DESTROY) {
                    try {
                        task.run();
                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                    // A task that throws is removed too, so the tasks behind it still run.
                    removeTask(task);
                } else {
                    removeTask(task);
                }
            }
        }
    }

    public synchronized void addApiTask(CCPhoneApiTask task) {
        synchronized (queue) {
            //不允许存相同事件类型，false为每个事件只存一次,防止状态反复到来;true为ivr客服打洞，不限制，允许发散;
            if (task.getTaskCode() == CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER || !hasSameTask(task.getTaskCode())) {
                queue.offer(task);
            }
        }
    }

    private boolean hasSameTask(int code) {
        for (CCPhoneApiTask tmpTask : queue) {
            if (tmpTask.getTaskCode() == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * This also drops a task that is running at that moment, so the loop's later removeTask finds
     * nothing for it and the new task becomes the next head.
     */
    public void clearTopAndAddTask(CCPhoneApiTask task) {
        synchronized (queue) {
            queue.clear();
            queue.add(task);
        }

    }

    private CCPhoneApiTask getTask() {
        synchronized (queue) {
            return queue.peek();
        }
    }

    private void removeTask(CCPhoneApiTask task) {
        synchronized (queue) {
            if(queue != null) {
                // Queue.remove uses equals and drops the first equal element; it does nothing if
                // clearTopAndAddTask already emptied the queue.
                queue.remove(task);
            }
        }
    }

    public boolean isRunning() {
        return mIsRun;
    }

    @Override
    public void start() {
        // Set before super.start so the loop's first isRunning check already sees true.
        mIsRun = true;
        super.start();
    }

    public void cancel() {
        synchronized (queue) {
            // The queue is only emptied: the loop may still be between its checks and read it
            // once more before it sees mIsRun false.
            queue.clear();
        }

        mIsRun = false;
        mIsRegisterThread = false;
        interrupt();
    }


}
