/*
 * Implements ClusterRenderer without drawing anything. Each of the four listener setters writes a
 * fixed tag ("1" to "4") to Mlog and keeps no reference to the listener it receives. onAdd and
 * onRemove log only their own names, so the log shows when a cluster manager attaches, detaches or
 * hands over callbacks.
 */
package com.baidu.mapapi.clusterutil.clustering.view;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.dralaro.utils.Mlog;

import java.util.Set;

public class CeShiClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {


    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {

        if (clusters != null && clusters.size() > 0){
            clusters.iterator();
        }

    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        // The listener is not stored, so nothing in this class can invoke it later; the tag only
        // records which setter ran.
        Mlog.d("1");
    }

    @Override
    public void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<T> listener) {
        Mlog.d("2");
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        Mlog.d("3");
    }

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener) {
        Mlog.d("4");
    }

    @Override
    public void onAdd() {
        Mlog.d("onAdd");
    }

    @Override
    public void onRemove() {
        Mlog.d("onRemove");
    }
}
