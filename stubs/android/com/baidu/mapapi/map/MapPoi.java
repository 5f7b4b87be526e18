/*
 * Plain stand-in of the map SDK's point of interest for this project (only named as a type; no
 * points of interest are shown here).
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
