/*
 * Draws the clusters it is given as map markers and passes marker taps on to the cluster manager's
 * listeners. onClustersChanged first removes every marker added earlier, then adds one per cluster
 * and records it in mMarkers. onMarkerClick and onRemove both read that map, so a marker belongs
 * to this renderer only while it is in it. Group icons come from one shared CaiIconGenerator whose
 * background is set before each makeIcon call. A Glide load later replaces a group's icon if its
 * marker is still present.
 */
package com.baidu.mapapi.clusterutil.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.ui.CaiIconGenerator;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.PicDictToll;

import java.util.HashMap;
import java.util.Set;

/**
 * Draws each cluster as one marker: a single item with its own icon, a group with CaiIconGenerator
 * (the first item's photo, the default picture until it has loaded, and the number of items).
 * Taps on these markers go to the cluster or item listener.
 */
public class CaiClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private Context mContext;
    private BaiduMap mBaiduMap;
    private CaiIconGenerator mIconGenerator;
    /**
     * Markers currently on the map, each mapped to the cluster it stands for; emptied by onRemove.
     */
    private HashMap<Marker, Cluster<T>> mMarkers = new HashMap<Marker, Cluster<T>>();
    private ClusterManager.OnClusterClickListener<T> mClusterClickListener;
    private ClusterManager.OnClusterItemClickListener<T> mItemClickListener;

    public CaiClusterRenderer(Context context, BaiduMap baiduMap, ClusterManager<T> clusterManager) {
        mContext = context;
        mBaiduMap = baiduMap;
        mIconGenerator = new CaiIconGenerator(context);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            // Takes the first item as the cluster's representative; this assumes every cluster has
            // at least one item, since next() on an empty iterator throws.
            T first = cluster.getItems().iterator().next();
            // A single item keeps its own descriptor and needs no image load.
            if (cluster.getSize() == 1) {
                addMarker(cluster, first.getBitmapDescriptor());
                continue;
            }
            // count is final so the load callback can rebuild the icon with the same number, e.g.
            // "7" over the loaded photo instead of over the default picture.
            final String count = String.valueOf(cluster.getSize());
            // The generator is shared, and a finished load from an earlier cluster may have left
            // its photo as the background, so the default picture is set again before every group
            // icon.
            mIconGenerator.setBackground(mContext.getResources().getDrawable(R.mipmap.morentu_pic));
            final Marker marker = addMarker(cluster, BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(count)));
            // The picture address is built by PicDictToll.getUrl from the first item's picUrl and
            // 180.
            Glide.with(mContext).load(PicDictToll.getUrl(first.getPicUrl(), 180)).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // the clusters may have changed meanwhile
                            if (mMarkers.containsKey(marker)) {
                                // Runs only while the marker is still in mMarkers; once onRemove
                                // has emptied the map, a late load changes neither the generator
                                // nor any marker.
                                mIconGenerator.setBackground(new BitmapDrawable(mContext.getResources(), resource));
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(count)));
                            }
                        }
                    });
        }
    }

    private Marker addMarker(Cluster<T> cluster, BitmapDescriptor icon) {
        // addOverlay returns an Overlay, and the cast relies on MarkerOptions producing a Marker.
        Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(cluster.getPosition()).icon(icon));
        // Registering the marker here is what lets onMarkerClick find its cluster and onRemove
        // take it down.
        mMarkers.put(marker, cluster);
        return marker;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker this renderer did not add has no entry, so the method returns false for it.
        Cluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        // One-item clusters go to the item listener with that item and larger ones to the cluster
        // listener; either path returns false when its listener is unset.
        if (cluster.getSize() == 1) {
            return mItemClickListener != null && mItemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    @Override
    public void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<T> listener) {
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener) {
    }

    @Override
    public void onAdd() {
    }

    /** Takes this renderer's markers off the map. */
    @Override
    public void onRemove() {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        // Clearing after removal also makes pending image loads from onClustersChanged skip their
        // markers.
        mMarkers.clear();
    }
}
