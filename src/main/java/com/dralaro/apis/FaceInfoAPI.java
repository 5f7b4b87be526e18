/*
 * Loads the card for place appkey and maps the JSON object to CityFaceInfo for FaceInfoApiIF.Data.
 * Only a zero code together with an object yields a bean. Any other code, non-object data or a
 * network failure yields null.
 */
package com.dralaro.apis;

import com.dralaro.values.CityFaceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地方 appkey 的名片：地方信息、头图和简介页地址
 * 回调 Data(名片)；没有数据或出错时为 null
 */
public class FaceInfoAPI extends BaseAPI {
    private final String appkey;
    private final FaceInfoApiIF apiIF;

    public FaceInfoAPI(String appkey, FaceInfoApiIF apiIF) {
        this.appkey = appkey;
        this.apiIF = apiIF;
    }

    @Override
    public void request() {
        get("FaceInfo", null, "appkey", appkey);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        apiIF.Data(code == 0 && data instanceof JSONObject ? toBean((JSONObject) data, CityFaceInfo.class) : null);
    }

    @Override
    protected void onFailed(String msg) {
        apiIF.Data(null);
    }

    public interface FaceInfoApiIF {
        void Data(CityFaceInfo cityFaceInfo);
    }
}
