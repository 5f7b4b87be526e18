/*
 * Plain stand-in of the map SDK's marker image for this project (nothing is drawn, so it holds
 * nothing).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
