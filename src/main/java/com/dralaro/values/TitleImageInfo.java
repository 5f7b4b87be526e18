/*
 * Wraps a single read-only image url and is the type behind PostInfo.titleImage.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 标题图片 */
public class TitleImageInfo implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
