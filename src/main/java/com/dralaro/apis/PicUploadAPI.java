/*
 * Uploads one picture file as a multipart POST under id with attachType type, along with the
 * current place id and the device location from LocationInfo. request() first checks that picPath
 * names an existing file; if it does not, the task ends and reports OnNext(-1, message, 0) without
 * contacting the server. A zero code with String data is the upload key, sent as OnNext(0, key,
 * total). A zero code without a String, or any other code, becomes OnNext(-1, message, 0), and
 * network errors go to onFailed.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;

import java.io.File;

/**
 * 上传一张图片（multipart），挂在 id 的 type 类图片下（type 即 attachType），由 TaskPool 执行
 * 结果：OnNext(0, 上传键 String, total) 成功（无论第一个参数是什么，0 都表示上传键）；
 * OnNext(-1, 提示 String, 0) 服务器不收或本地文件不存在；onFailed(提示) 网络错误
 * 同时发送当前地方 id 和设备的位置（图片的 fileInfo 里的地址）
 */
public class PicUploadAPI extends BaseAPI {
    private final int type, id;
    private final String picName, picPath, content, token;
    private final OnNetRequestListener listener;

    /**
     * @param nickname 上传人的昵称（服务器以 token 的用户为准，不发送）
     */
    public PicUploadAPI(int type, int id, String picName, String picPath, String content,
                        String nickname, String token, OnNetRequestListener listener) {
        this.type = type;
        this.id = id;
        this.picName = picName;
        this.picPath = picPath;
        this.content = content;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void request() {
        File file = picPath == null ? null : new File(picPath);
        if (file == null || !file.isFile()) {
            // No request is sent on this path, so the task is ended here before reporting.
            finished();
            listener.OnNext(-1, "图片文件不存在: " + picPath, 0);
            return;
        }
        // Location is read at send time, so the address and coordinates are whatever LocationInfo
        // holds at that moment.
        LocationInfo location = LocationInfo.getInstance();
        post("PicUpload", token, "attachType", type, "id", id, "name", picName, "content", content,
                "dsId", ConfigFiles.getConfigFiles().getDS_ID(), "addr", location.getAddr(),
                "lat", location.getLat(), "lng", location.getLng(), "file", file);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        if (code == 0 && data instanceof String) {
            // The first argument is 0 here instead of a tag, so listeners tell success from the -1
            // error by that value.
            listener.OnNext(0, data, total);
        } else {
            listener.OnNext(-1, code == 0 ? "没有收到上传键" : msg, 0);
        }
    }

    @Override
    protected void onFailed(String msg) {
        listener.onFailed(msg);
    }
}
