/*
 * Plain stand-in of the map SDK's map controller for this project (nothing is drawn): it keeps the
 * overlays, the map status and the listeners. A status update takes
 * effect at once and is reported to the status listener (start, change, finish). The projection is
 * a plain one: at zoom z a pixel spans 360 / (256 * 2^z) degrees; the view's size gives the bounds.
 * Markers are tapped by the user only, so the tap listener is reachable for tests by its getter.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
        status = statusAt(new LatLng(0, 0), 12);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapType(int type) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = status.target;
        float zoom = status.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = b.getCenter();
            double fit = Math.min(360 * width() / (256 * (b.northeast.longitude - b.southwest.longitude)),
                    360 * height() / (256 * (b.northeast.latitude - b.southwest.latitude)));
            zoom = (float) Math.floor(Math.log(fit) / Math.log(2));
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        MapStatus old = status;
        status = statusAt(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(old);
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    private MapStatus statusAt(LatLng target, float zoom) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        double halfLng = width() / 2 * degreesPerPixel, halfLat = height() / 2 * degreesPerPixel;
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(new LatLng(target.latitude + halfLat, target.longitude + halfLng))
                .include(new LatLng(target.latitude - halfLat, target.longitude - halfLng)).build();
        return new MapStatus(target, zoom, bound);
    }

    private double width() {
        return view.getWidth() > 0 ? view.getWidth() : 256;
    }

    private double height() {
        return view.getHeight() > 0 ? view.getHeight() : 256;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }
}
