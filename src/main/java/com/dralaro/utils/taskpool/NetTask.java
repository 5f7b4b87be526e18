/*
 * The pool sets the hook, and finished() runs it once and then clears it, so the pool can start
 * the next task.
 */
package com.dralaro.utils.taskpool;

/**
 * TaskPool 里排队的任务：请求类和文件下载都继承它
 */
public abstract class NetTask {
    private Runnable finished;

    void whenFinished(Runnable finished) {
        this.finished = finished;
    }

    /**
     * 结果到了（主线程），在回调调用方之前调用，任务池才能开始下一个任务
     */
    protected void finished() {
        Runnable r = finished;
        finished = null;
        if (r != null) {
            r.run();
        }
    }

    public abstract void request();
}
