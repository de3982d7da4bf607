package net.dortero.tsp.common;

import android.os.Environment;

/**
 * Local folders of the floor-map download.
 * ParkingMapUI joins them with a "/name" part taken from the map path, so neither ends with "/".
 */
public class Constants {

    /**
     * Folder the floor-map zip is downloaded into.
     */
    public static final String COMMON_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/tsp/download";

    /**
     * Folder the floor-map zips are unpacked into, one sub folder per zip.
     */
    public static final String DOWNLOAD_PATH_PIC = Environment.getExternalStorageDirectory().getPath() + "/tsp/map";
}
