package com.dralaro.apis;

import org.json.JSONObject;

/**
 * 点赞：type "1" 机构，"3" 图片，"4" 地方（app）；每人一次
 * 回调 (是否成功, 失败时的提示, 现在的赞数)；第二次点赞不成功，提示“已经赞过了”
 */
public class DianZanAPI extends BaseAPI {
    private final String type, token;
    private final int rid;
    private final DianzaiIF dianzaiIF;

    public interface DianzaiIF {
        void isDone(boolean isSuccess, String msg, int curSaygood);
    }

    /**
     * @param rid    被赞项的 id
     * @param appKey 调用方都传 null（不发送：赞数只按 type 和 rid 计）
     * @param type   被赞项的类型
     */
    public DianZanAPI(int rid, String appKey, String type, String token, DianzaiIF dianzaiIF) {
        this.rid = rid;
        this.type = type;
        this.token = token;
        this.dianzaiIF = dianzaiIF;
    }

    @Override
    public void request() {
        post("DianZan", token, "type", type, "rid", rid);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        int saygood = data instanceof JSONObject ? ((JSONObject) data).optInt("saygood") : 0;
        dianzaiIF.isDone(code == 0, msg, saygood);
    }

    @Override
    protected void onFailed(String msg) {
        dianzaiIF.isDone(false, msg, 0);
    }
}
