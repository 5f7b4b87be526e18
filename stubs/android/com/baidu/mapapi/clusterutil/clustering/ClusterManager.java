/*
 * Part of the small replacement of the map SDK's marker clustering utility for this project. Set
 * as the map's status and marker listener: each time a map status change finishes it groups the
 * items at the new zoom (an item joins the first cluster whose first item is within DISTANCE
 * pixels on both axes, with the map's projection of 360 / (256 * 2^zoom) degrees a pixel) and
 * hands the clusters to its renderer; marker taps go to the renderer, which knows its markers.
 */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.clustering.view.ClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    private static final int DISTANCE = 100;

    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Named by renderers only; no info windows are shown. */
    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        if (this.renderer != null) {
            this.renderer.onRemove();
        }
        this.renderer = renderer;
        renderer.setOnClusterClickListener(clusterClickListener);
        renderer.setOnClusterItemClickListener(itemClickListener);
        renderer.onAdd();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }

    /** May be called from any thread; the items show after the next finished status change. */
    public void addItems(Collection<T> add) {
        synchronized (items) {
            items.addAll(add);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        double span = DISTANCE * 360 / (256 * Math.pow(2, status.zoom));
        List<StaticCluster<T>> clusters = new ArrayList<StaticCluster<T>>();
        synchronized (items) {
            for (T item : items) {
                StaticCluster<T> into = null;
                for (StaticCluster<T> c : clusters) {
                    LatLng p = c.getPosition();
                    if (Math.abs(p.latitude - item.getPosition().latitude) < span
                            && Math.abs(p.longitude - item.getPosition().longitude) < span) {
                        into = c;
                        break;
                    }
                }
                if (into == null) {
                    into = new StaticCluster<T>();
                    clusters.add(into);
                }
                into.items.add(item);
            }
        }
        renderer.onClustersChanged(new LinkedHashSet<StaticCluster<T>>(clusters));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return renderer.onMarkerClick(marker);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            return items.get(0).getPosition();
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
