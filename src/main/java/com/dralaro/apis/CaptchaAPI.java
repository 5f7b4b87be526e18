/*
 * Fetches a captcha image and its token and passes both to CaptchaIF. It builds the request itself
 * instead of calling get, so no x-auth-token header is sent and onAnswer is never reached.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.mycallback.YanZhengmaCallback;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;
import com.dralaro.values.YanZhengMaInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 验证码：服务器回答一张 JPEG，验证码的 token 在 x-auth-token 头里（注册时带上）
 * 失败时回调 toResult(null, null)
 */
public class CaptchaAPI extends BaseAPI {
    private final MyInterface.CaptchaIF captchaIF;

    public CaptchaAPI(MyInterface.CaptchaIF captchaIF) {
        this.captchaIF = captchaIF;
    }

    @Override
    public void request() {
        // YanZhengmaCallback receives the directory from Values.SDCARD_FILE("pic") and the file
        // name captcha.jpg.
        OkHttpUtils.get().url(Values.HOST + "Captcha")
                .addHeader("User-Agent", ConfigFiles.getConfigFiles().getUSER_AGENT())
                .build().execute(new YanZhengmaCallback(Values.SDCARD_FILE("pic"), "captcha.jpg") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        finished();
                        onFailed("网络错误");
                    }

                    @Override
                    public void onResponse(YanZhengMaInfo info, int id) {
                        finished();
                        // A null info means the answer gave no image, and it ends the same way as
                        // a network error.
                        if (info == null) {
                            onFailed("不是图片");
                        } else {
                            captchaIF.toResult(info.getToken(), info.getBitmap());
                        }
                    }
                });
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // 回答是图片，不走 JSON
    }

    @Override
    protected void onFailed(String msg) {
        // msg is ignored, so every failure gives (null, null).
        captchaIF.toResult(null, null);
    }
}
