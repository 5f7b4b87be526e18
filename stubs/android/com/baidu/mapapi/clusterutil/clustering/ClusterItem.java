/*
 * Part of the small replacement of the map SDK's marker clustering utility for this project: an
 * item placed on the map (the picture URL is this app's own addition).
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    String getPicUrl();
}
