/*
 * Plain stand-in of the map SDK's overlay base for this project: something added to a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
