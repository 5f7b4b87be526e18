/*
 * Part of the small replacement of the map SDK's marker clustering utility for this project: a
 * group of items shown as one marker at the position of its first item.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
