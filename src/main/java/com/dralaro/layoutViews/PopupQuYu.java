/*
 * Supplies area unit names to the shared filter popup and marks the entry whose tag flag is set in
 * orange.
 */
package com.dralaro.layoutViews;

import android.content.Context;

import com.dralaro.values.QuyuInfo;

/** 区域筛选弹窗: 每行 QuyuInfo.getUnit_name(). */
public class PopupQuYu extends FilterPopup<QuyuInfo> {

    public PopupQuYu(Context context) {
        super(context);
    }

    @Override
    String title(QuyuInfo item) {
        return item.getUnit_name();
    }

    @Override
    boolean isTag(QuyuInfo item) {
        return item.isTag();
    }
}
