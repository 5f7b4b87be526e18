/*
 * Turns a captcha response into a YanZhengMaInfo that holds the x-auth-token header and the
 * decoded image. parseNetworkResponse checks the body's content type and only then calls
 * getBitmap, which decodes the stream and closes the body. The directory and file name given to
 * the constructor are kept in fields.
 */
package com.dralaro.mycallback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralaro.values.YanZhengMaInfo;
import com.zhy.http.okhttp.callback.Callback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 用于返回验证码
 */
public abstract class YanZhengmaCallback extends Callback<YanZhengMaInfo> {
    /**
     * 要保存的文件夹
     */
    private String destFileDir;
    /**
     * 要保存的文件名
     */
    private String destFileName;

    public YanZhengmaCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * 解析服务器返回
     */
    @Override
    public YanZhengMaInfo parseNetworkResponse(Response response, int id) throws Exception {
        // Stays null when the response is not a JPEG, so callers receive null instead of an image
        // for text or error replies.
        YanZhengMaInfo yanZhengMaInfo = null;
        // 返回图片时类型为 image/jpeg,所以判断一下
        if (response.body().contentType().toString().contains("image/jpeg")) {
            yanZhengMaInfo = new YanZhengMaInfo();
            // The token is read before the body is decoded; reading a header does not consume the
            // body.
            yanZhengMaInfo.setToken(response.header("x-auth-token"));
            yanZhengMaInfo.setBitmap(getBitmap(response, id));
        }
        return yanZhengMaInfo;
    }

    public Bitmap getBitmap(Response response, int id) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            response.body().contentLength();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution; 2 would halve width and height.
            options.inSampleSize = 1; //不压缩
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closing the body and then the stream in finally releases the connection whether
            // decoding succeeded or threw, and IOExceptions from closing are ignored so they
            // cannot hide the decode result.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
            }

        }
    }
}
