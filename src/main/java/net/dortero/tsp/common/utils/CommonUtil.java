package net.dortero.tsp.common.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.dortero.tsp.R;
import net.dortero.tsp.common.views.CircleProgressBar;
import net.dortero.tsp.pojo.ParkingInfoPojo;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.login.LoginGuideUI;

/**
 * Static helpers: click guard, login and reserve flags, id to resource maps, visibility,
 * navigation in an external map app.
 */
public class CommonUtil {

    /**
     * Clicks closer together than this are dropped.
     */
    private static final long MIN_CLICK_DELAY = 500;
    private static long lastClickTime;

    /**
     * Logged in for this process; set by login, by the session restore at start and by logout.
     */
    private static boolean isLogged;

    /**
     * Set when reservations or records changed, so the map and lists reload.
     */
    private static boolean reserveState;

    /**
     * True when the click should be handled, false for a click that comes less than
     * {@link #MIN_CLICK_DELAY} ms after the last handled one. The first click always passes.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        if (lastClickTime > 0 && delta > 0 && delta < MIN_CLICK_DELAY) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    public static boolean checkIsLogged() {
        return isLogged;
    }

    public static void setLoginState(boolean logged) {
        isLogged = logged;
    }

    public static boolean getReserveState() {
        return reserveState;
    }

    public static void setReserveState(boolean state) {
        reserveState = state;
    }

    /**
     * Leaves the guide: LoginGuideUI on the first launch, MainUI afterwards.
     */
    public static void jumpUI(Activity activity, ACache aCache) {
        Class<?> target = SystemUtil.checkIsFirst(aCache) == null ? LoginGuideUI.class : MainUI.class;
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    /**
     * Seat type to {icon drawable, name string}: 1 common, 2 charging, 3 disabled, 4 woman,
     * 5 vip, 6 self-pay.
     */
    public static int[] getParkingTypeById(int type) {
        switch (type) {
            case 2:
                return new int[]{R.drawable.parking_type_charging, R.string.charing_parking};
            case 3:
                return new int[]{R.drawable.parking_type_disable, R.string.disable_parking};
            case 4:
                return new int[]{R.drawable.parking_type_woman, R.string.woman_parking};
            case 5:
                return new int[]{R.drawable.parking_type_vip, R.string.vip_parking};
            case 6:
                return new int[]{R.drawable.parking_typeself_pay, R.string.self_pay};
            default:
                return new int[]{R.drawable.parking_type_common, R.string.type_common_parking};
        }
    }

    /**
     * Card type to {tag drawable, name string}: 1 coupon, 2 month card.
     */
    public static int[] getParkingCardById(int type) {
        if (type == 2) {
            return new int[]{R.drawable.tag_month, R.string.parking_card_month};
        }
        return new int[]{R.drawable.tag_quan, R.string.parking_card_ticket};
    }

    /**
     * Lot type to its name string: 1 ground, 2 underground, 3 roadside, 4 multi-storey.
     */
    public static int getParkingType(int type) {
        switch (type) {
            case 1:
                return R.string.parking_type_ground;
            case 2:
                return R.string.parking_type_underground;
            case 3:
                return R.string.parking_type_wayside;
            case 4:
                return R.string.parking_type_body;
            default:
                return R.string.parking__unknow;
        }
    }

    /**
     * Record state to {label string, label background}: 1 reserving, 2 reserved, 3 paying,
     * 4 paid, 5 failed.
     */
    public static int[] getRecordState(int state) {
        switch (state) {
            case 1:
                return new int[]{R.string.reserving_text, R.drawable.label_blue};
            case 3:
                return new int[]{R.string.paying_text, R.drawable.label_red};
            case 4:
                return new int[]{R.string.payed_text, R.drawable.label_green};
            case 5:
                return new int[]{R.string.reserve_false, R.drawable.label_red};
            default:
                return new int[]{R.string.reserved_text, R.drawable.label_gray};
        }
    }

    /**
     * Plate order state to {label string, text colour}: 3 awaiting payment, else still charging.
     */
    public static int[] judgeOrderState(int state) {
        if (state == 3) {
            return new int[]{R.string.order_no_pay, R.color.red};
        }
        return new int[]{R.string.order_no_pay_ing, R.color.orange};
    }

    /**
     * Pay style to its string: 1 Alipay, 2 WeChat, 3 month card; 0 for the others.
     */
    public static int getPayStyleString(int payStyle) {
        switch (payStyle) {
            case 1:
                return R.string.pay_by_alipay;
            case 2:
                return R.string.pay_by_wechat;
            case 3:
                return R.string.pay_by_card_month;
            default:
                return 0;
        }
    }

    /**
     * Label of a past coupon or card: 2 used, 3 expired, 4 invalid.
     */
    public static String getCouponState(Resources resources, int state) {
        switch (state) {
            case 2:
                return resources.getString(R.string.able_use);
            case 3:
                return resources.getString(R.string.able_end);
            case 4:
                return resources.getString(R.string.able_out);
            default:
                return resources.getString(R.string.unable_use);
        }
    }

    /**
     * Price unit of a charging period, e.g. "/hour": 1 minute, 2 quarter, 3 hour, 4 half-hour.
     */
    public static String getUnit(int unit, Resources resources) {
        int res;
        switch (unit) {
            case 1:
                res = R.string.minute;
                break;
            case 2:
                res = R.string.moment;
                break;
            case 3:
                res = R.string.hour;
                break;
            case 4:
                res = R.string.half_hour;
                break;
            default:
                return "";
        }
        return resources.getString(R.string.slash) + resources.getString(res);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shortened to "MM-dd HH:mm".
     */
    public static String getSubString(String time) {
        return time.length() >= 16 ? time.substring(5, 16) : time;
    }

    /**
     * Plate check: a province character from provinces, a letter, then letters and digits.
     */
    public static boolean isJudgePlageNum(String plate, String provinces) {
        return provinces.contains(plate.substring(0, 1)) && plate.substring(1).matches("[A-Z][A-Z0-9]+");
    }

    /**
     * 10005 shows the view, 10003 hides it.
     */
    public static void goneOrVisible(View view, int code) {
        if (code == 10005) {
            view.setVisibility(View.VISIBLE);
        } else if (code == 10003) {
            view.setVisibility(View.GONE);
        }
    }

    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void switchVisibility(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Slides the view vertically from start to end pixels.
     */
    public static void objectAnima(View view, int start, int end) {
        ObjectAnimator.ofFloat(view, "translationY", start, end).setDuration(300).start();
    }

    /**
     * Shows the "next" button as enabled or disabled.
     */
    public static void switchButton(Context context, LinearLayout layout, TextView textView, ImageView imageView,
                                    boolean enabled) {
        layout.setEnabled(enabled);
        textView.setTextColor(context.getResources().getColor(enabled ? R.color.blue : R.color.gray));
        imageView.setImageResource(enabled ? R.drawable.btn_next_normal : R.drawable.btn_next_disabled);
    }

    /**
     * Shows the open button as pressed while the take-car request runs.
     */
    public static void switchUI(Activity activity, CircleProgressBar openBtn) {
        openBtn.updateRoundBackground(R.drawable.btn_open_active, true);
    }

    public static void closeSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Converts Baidu (BD-09) coordinates to the ones Amap uses (GCJ-02): {lat, lng}.
     */
    public static double[] bdToGaoDe(double bdLat, double bdLng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * Starts driving navigation to the lot in Baidu Maps (mapType 1) or Amap (mapType 2).
     */
    public static void openMap(Activity activity, ParkingInfoPojo info, int mapType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String name = Uri.encode(info.getName());
        if (mapType == 1) {
            intent.setPackage("com.baidu.BaiduMap");
            intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + info.getLatitude() + ","
                    + info.getLongitude() + "|name:" + name + "&coord_type=bd09ll&mode=driving&src="
                    + activity.getPackageName()));
        } else {
            double[] latLng = bdToGaoDe(info.getLatitude(), info.getLongitude());
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("androidamap://navi?sourceApplication=" + activity.getPackageName()
                    + "&poiname=" + name + "&lat=" + latLng[0] + "&lon=" + latLng[1] + "&dev=0&style=2"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.map_open_error, Toast.LENGTH_SHORT).show();
        }
    }
}
