package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the map SDK's map controller: it keeps the overlays, the map status, the
 * "my location" data and the listeners of one MapView, and redraws that view when they change.
 * Status changes happen at once, with no animation.
 */
public class BaiduMap {

    /**
     * Reasons given to onMapStatusChangeStart(MapStatus, int): a drag on the view, or a call.
     */
    static final int REASON_GESTURE = 1;
    static final int REASON_API = 2;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<Overlay>();
    MapStatus status = new MapStatus.Builder().build();
    MyLocationData locationData;
    boolean myLocationEnabled;
    OnMapStatusChangeListener statusListener;
    OnMapTouchListener touchListener;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /**
     * Moves to the new status at once and reports the change start (with the old status) and
     * finish (with the new one).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStart(REASON_API);
        status = update.status;
        redraw();
        changeFinish();
    }

    /**
     * Removes every overlay.
     */
    public void clear() {
        overlays.clear();
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        redraw();
    }

    /**
     * The "my location" dot is drawn only while enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * A start is reported through both start methods.
     */
    void changeStart(int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    void change() {
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void changeFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    void redraw() {
        view.invalidate();
    }

    public interface OnMapStatusChangeListener {

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /**
     * Gets every touch event on the map view, before the view handles it.
     */
    public interface OnMapTouchListener {

        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}
