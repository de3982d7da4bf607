package net.dortero.tsp.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import net.dortero.tsp.R;

/**
 * Bitmap helpers: scale a bitmap, pick the seat-marker drawable of a floor map.
 */
public class BitmapUtil {

    /**
     * Returns a copy of the bitmap scaled by scaleX and scaleY.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int scaleX, int scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Seat marker by seat type (1 common, 2 charging, 3 disabled, 4 woman, 5 vip, 6 self-pay)
     * and seat state (1 free, 2/3 out of service, 4 reserved, 5 in use).
     */
    public static int choiceParkingType(int type, int state) {
        switch (state) {
            case 1:
                switch (type) {
                    case 2:
                        return R.drawable.parking_type_charging;
                    case 3:
                        return R.drawable.parking_type_disable;
                    case 4:
                        return R.drawable.parking_type_woman;
                    case 5:
                        return R.drawable.parking_type_vip;
                    case 6:
                        return R.drawable.parking_typeself_pay;
                    default:
                        return R.drawable.enable_use;
                }
            case 4:
            case 5:
                switch (type) {
                    case 2:
                        return R.drawable.parking_type_charging_f;
                    case 3:
                        return R.drawable.parking_type_disable_f;
                    default:
                        return R.drawable.parking_in;
                }
            default:
                return R.drawable.unable_use;
        }
    }
}
