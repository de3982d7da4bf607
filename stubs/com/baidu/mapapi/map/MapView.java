package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plain stand-in for the map SDK's map view, which has no renderer here. It draws a plain
 * background, each marker's image and the "my location" dot at an equirectangular projection
 * around the status centre: x = width / 2 + (longitude - centre longitude) * k * cos(centre
 * latitude), y = height / 2 - (latitude - centre latitude) * k, with k = 256 dp * 2^zoom / 360
 * pixels per degree. A tap on a marker's image goes to the marker-click listener (the top one by
 * zIndex, then by order added); a drag moves the centre.
 */
public class MapView extends View {

    private static final int BACKGROUND = Color.rgb(0xF0, 0xED, 0xE5);
    private static final int LOCATION_DOT = Color.rgb(0x3A, 0x8E, 0xE6);

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This view draws no zoom controls, so there is nothing to show or hide.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Nothing to resume: the view only draws when invalidated.
     */
    public void onResume() {
    }

    /**
     * Nothing to pause: the view only draws when invalidated.
     */
    public void onPause() {
    }

    /**
     * Drops the overlays.
     */
    public void onDestroy() {
        map.overlays.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Marker marker : markersByZIndex()) {
            Bitmap bitmap = marker.icon.bitmap;
            canvas.save();
            canvas.translate(screenX(marker.position), screenY(marker.position));
            canvas.rotate(marker.rotate);
            canvas.scale(marker.scaleX, marker.scaleY);
            paint.setAlpha(Math.round(marker.alpha * 255));
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight(), paint);
            canvas.restore();
        }
        if (map.myLocationEnabled && map.locationData != null) {
            LatLng me = new LatLng(map.locationData.latitude, map.locationData.longitude);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(screenX(me), screenY(me), 9 * density, paint);
            paint.setColor(LOCATION_DOT);
            canvas.drawCircle(screenX(me), screenY(me), 6 * density, paint);
        }
    }

    /**
     * Touches go to the map's touch listener first. A move past the touch slop starts a drag; a
     * release without a drag is a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.changeStart(BaiduMap.REASON_GESTURE);
                }
                if (dragging) {
                    LatLng centre = map.status.target;
                    double k = pixelsPerDegree();
                    LatLng target = new LatLng(centre.latitude + (y - lastY) / k,
                            centre.longitude - (x - lastX) / (k * Math.cos(Math.toRadians(centre.latitude))));
                    map.status = new MapStatus(target, map.status.zoom);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    map.change();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.changeFinish();
                } else {
                    Marker marker = markerAt(x, y);
                    if (marker != null && map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.changeFinish();
                }
                break;
        }
        return true;
    }

    /**
     * The top marker whose image covers the point, or null.
     */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = markersByZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float w = marker.icon.bitmap.getWidth() * marker.scaleX;
            float h = marker.icon.bitmap.getHeight() * marker.scaleY;
            float mx = screenX(marker.position);
            float my = screenY(marker.position);
            if (x >= mx - w / 2 && x <= mx + w / 2 && y >= my - h && y <= my) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The markers, lowest zIndex first; equal ones keep the order they were added in.
     */
    private List<Marker> markersByZIndex() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : map.overlays) {
            markers.add((Marker) overlay);
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker m1, Marker m2) {
                return Integer.compare(m1.zIndex, m2.zIndex);
            }
        });
        return markers;
    }

    private double pixelsPerDegree() {
        return 256 * density * Math.pow(2, map.status.zoom) / 360;
    }

    private float screenX(LatLng point) {
        LatLng centre = map.status.target;
        return (float) (getWidth() / 2.0 + (point.longitude - centre.longitude) * pixelsPerDegree()
                * Math.cos(Math.toRadians(centre.latitude)));
    }

    private float screenY(LatLng point) {
        LatLng centre = map.status.target;
        return (float) (getHeight() / 2.0 - (point.latitude - centre.latitude) * pixelsPerDegree());
    }
}
