/*
 * Helpers for the Baidu map and the device: placing the pin marker, reading and writing the filter
 * flags held as static fields on ParkingApplication, handing a destination to an external app
 * through a geo: URI, and checking GPS state and permissions.
 */
package net.dortero.tsp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import net.dortero.tsp.ParkingApplication;
import net.dortero.tsp.R;

public class MapUtil {
    /**
     * Clears every overlay first, so the chosen point ends up as the only marker, then animates
     * the camera to centre it at zoom 18 and adds the pin at z-index 6.
     */
    public static void drawChoice(BaiduMap mBaiduMap, LatLng ll){
        mBaiduMap.clear();
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        MarkerOptions optionsCenter = new MarkerOptions();
        optionsCenter.position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(6);
        mBaiduMap.addOverlay(optionsCenter);
    }
    /**
     * Adds the same pin as drawChoice but keeps existing overlays and leaves the camera where it
     * is, so several points can be marked.
     */
    public static void drawNoCenter(BaiduMap mBaiduMap, LatLng ll){
        MarkerOptions optionsCenter = new MarkerOptions();
        optionsCenter.position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(6);
        mBaiduMap.addOverlay(optionsCenter);
    }


    public static boolean getSiftType(){return ParkingApplication.SIFT_TYPE;}
    public static void setSiftType(boolean type){ParkingApplication.SIFT_TYPE = type;}
    public static boolean getSiftState(){return ParkingApplication.SIFT_STATE;}
    public static void setSiftState(boolean state){ParkingApplication.SIFT_STATE = state;}

    /**
     * The coordinates go through CommonUtil.bdToGaoDe, and its two results are written as
     * latitude,longitude into a geo: URI for any app that handles ACTION_VIEW; if the launch
     * throws, the string resource stringId is shown as a short toast.
     */
    public static void openNavigation(double lat, double longitude, Context context,int stringId) {
        double[] latLng = CommonUtil.bdToGaoDe(lat, longitude);
        try {
            Uri uri = Uri.parse("geo:" + String.valueOf(latLng[0]) + "," + String.valueOf(latLng[1]));
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (Exception e){
            Toast.makeText(context,context.getResources().getText(stringId),Toast.LENGTH_SHORT).show();

        }
    }

    public static boolean GpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Works for any permission name passed in, not only external storage, and checks both the
     * calling process and this app.
     */
    public static boolean checkWriteExternalPermission(String permission,Context context) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

}
