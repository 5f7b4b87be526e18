/*
 * Posts one local image as a multipart form with type and name, authorised by token, and reports
 * only success or failure through PicUploadIF. Any answer with code 0 counts as success, whatever
 * its data. Both a nonzero code and onFailed give false. The context argument is not kept.
 */
package com.dralaro.apis;

import android.content.Context;

import java.io.File;

/**
 * 上传头像（multipart）：服务器保存图片并设为头像，新地址再用 UserInfoAPI 取
 */
public class UserIconUploadAPI extends BaseAPI {
    private final String type, token, picName, picPath;
    private final PicUploadIF picUploadIF;

    public interface PicUploadIF {
        void isOk(boolean isOk);
    }

    /**
     * @param type    图片的用途，头像为 "1001"
     * @param picName 文件名
     * @param picPath 本地文件
     */
    public UserIconUploadAPI(Context context, String type, String token, String picName,
                             String picPath, PicUploadIF picUploadIF) {
        this.type = type;
        this.token = token;
        this.picName = picName;
        this.picPath = picPath;
        this.picUploadIF = picUploadIF;
    }

    @Override
    public void request() {
        // picPath is turned into a File only here, when the request runs.
        post("UserIconUpload", token, "type", type, "name", picName, "file", new File(picPath));
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        picUploadIF.isOk(code == 0);
    }

    @Override
    protected void onFailed(String msg) {
        picUploadIF.isOk(false);
    }
}
