package com.dralaro.utils.taskpool;

/**
 * 网络请求的回调，结果都在主线程返回
 */
public interface OnNetRequestListener {
    /**
     * 任务池里的任务都已完成
     */
    void onSuccess();

    /**
     * 一个任务的结果
     *
     * @param taskTag 任务的标记（请求类构造时的第一个参数）
     * @param data    结果
     * @param total   服务器上的总数，用于分页
     */
    void OnNext(int taskTag, Object data, int total);

    void onFailed(String msg);
}
