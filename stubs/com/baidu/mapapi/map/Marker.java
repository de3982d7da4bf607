package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for the map SDK's marker: an image at a position with the caller's extra info.
 * The image is drawn with its bottom centre on the position. The float setters are the properties
 * the project's marker animators drive by name ("alpha", "rotate", "scale", "scaleX", "scaleY").
 */
public class Marker extends Overlay {

    BitmapDescriptor icon;
    LatLng position;
    final int zIndex;
    float alpha = 1f;
    float rotate = 0f;
    float scaleX = 1f;
    float scaleY = 1f;
    private Bundle extraInfo;

    Marker(BitmapDescriptor icon, LatLng position, int zIndex) {
        this.icon = icon;
        this.position = position;
        this.zIndex = zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        redraw();
    }

    /**
     * Degrees, clockwise, around the bottom centre.
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        redraw();
    }

    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        redraw();
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        redraw();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        redraw();
    }
}
