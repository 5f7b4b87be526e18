/*
 * Fetches one unit's details by id through the inherited get, with the result arriving on an
 * OnNetRequestListener. The second constructor wraps a plain UnitDetailCallback in such a
 * listener, so callers get a single (isOk, info) call instead of three listener methods.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.UnitDetailInfo;

/**
 * 机构详情（景区的还带它自己的导览 app）
 * OnNext(tag, UnitDetailInfo, total)；没有这个机构或网络错误时 onFailed(提示)
 */
public class UnitDetailAPI extends ListenerAPI {
    private final int unitId;

    public interface UnitDetailCallback {
        void onUnitDetail(boolean isOk, UnitDetailInfo unitDetailInfo);
    }

    /**
     * @param appkey 机构所在的地方（不发送：机构按 id 找）
     */
    public UnitDetailAPI(int tag, String appkey, int unitId, OnNetRequestListener listener) {
        super(tag, UnitDetailInfo.class, listener);
        this.unitId = unitId;
    }

    /**
     * 回调 (是否成功, 详情)；失败时为 (false, null)
     */
    public UnitDetailAPI(int unitId, String ds, final UnitDetailCallback callback) {
        // Tag 0 is passed because the wrapper ignores taskTag. OnNext with null data reports
        // false, and onFailed reports (false, null), so isOk is true only when the info is
        // non-null.
        this(0, ds, unitId, new OnNetRequestListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void OnNext(int taskTag, Object data, int total) {
                callback.onUnitDetail(data != null, (UnitDetailInfo) data);
            }

            @Override
            public void onFailed(String msg) {
                callback.onUnitDetail(false, null);
            }
        });
    }

    @Override
    public void request() {
        get("UnitDetail", null, "id", unitId);
    }
}
