/*
 * Downloads one file as a task-pool NetTask. request() issues an OkHttp GET for url, and
 * FileCallBack writes the body to fileName under dirPath. Progress goes to
 * OnFileDownloadIF.inProgress as it arrives. On error or completion the task calls finished() and
 * then reports either onFailed with a message naming the file, or isOk with taskTag, dirPath and
 * fileName, so the caller can tell which download ended.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.NetTask;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 任务池里的文件下载：GET url 保存为 dirPath 下的 fileName，报告进度
 * 完成时回调 isOk(taskTag, dirPath, fileName)，失败时 onFailed
 */
public class FileDownloadTools extends NetTask {
    /**
     * A tag chosen by the caller and echoed back in isOk, so several downloads that share one
     * listener can be told apart.
     */
    private final int taskTag;
    private final String url, fileName, dirPath;
    private final OnFileDownloadIF fileDownloadIF;

    public FileDownloadTools(int taskTag, String url, String fileName, String dirPath, OnFileDownloadIF fileDownloadIF) {
        this.taskTag = taskTag;
        this.url = url;
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.fileDownloadIF = fileDownloadIF;
    }

    @Override
    public void request() {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dirPath, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                // progress and total come from FileCallBack, and id is the request id, passed
                // through untouched.
                fileDownloadIF.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both end paths call finished() before the listener, so the task is ended even if
                // the listener callback throws.
                finished();
                fileDownloadIF.onFailed(fileName + "下载失败");
            }

            @Override
            public void onResponse(File response, int id) {
                finished();
                fileDownloadIF.isOk(taskTag, dirPath, fileName);
            }
        });
    }

    public interface OnFileDownloadIF extends OnNetRequestListener {
        /**
         * @param progress 0~1
         */
        void inProgress(float progress, long total, int id);

        /**
         * 一个文件下载完成
         */
        void isOk(int taskTag, String path, String fileName);
    }
}
