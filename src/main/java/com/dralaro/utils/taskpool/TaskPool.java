/*
 * Runs queued NetTasks one at a time, first in first out. running is cleared only when the current
 * task calls finished(), and the caller must then call execute again to start the next task.
 */
package com.dralaro.utils.taskpool;

import java.util.LinkedList;

/**
 * 任务池：任务一个接一个地执行
 * 调用方在每个 OnNext 里再调用 execute，任务池空了就回调 onSuccess
 */
public class TaskPool {
    private final LinkedList<NetTask> tasks = new LinkedList<>();
    private boolean running;

    public void addTask(NetTask task) {
        tasks.add(task);
    }

    /**
     * 排队中的任务数
     */
    public int getTotal() {
        return tasks.size();
    }

    /**
     * 执行下一个任务；有任务正在执行时什么也不做，它结束后调用方会再调用
     */
    public void execute(OnNetRequestListener listener) {
        if (running) {
            return;
        }
        NetTask task = tasks.poll();
        if (task == null) {
            // An empty queue reports onSuccess on every call, including the first call when
            // nothing was added.
            listener.onSuccess();
            return;
        }
        running = true;
        task.whenFinished(new Runnable() {
            @Override
            public void run() {
                running = false;
            }
        });
        task.request();
    }
}
