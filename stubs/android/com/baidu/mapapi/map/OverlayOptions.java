/*
 * Plain stand-in of the map SDK's overlay options base for this project.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
