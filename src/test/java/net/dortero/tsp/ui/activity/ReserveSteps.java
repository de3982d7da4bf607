package net.dortero.tsp.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.EventBusUtils;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.duohuo.dhroid.activity.ActivityTack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the reservation tests share: a clean start, the floor map as the lot card opens it, the
 * seat markers, the cue shown, reservations made at the backend and the record the floor map hands
 * to the payment screen.
 */
final class ReserveSteps {

    private ReserveSteps() {
    }

    /**
     * Forgets what earlier tests left in the app's statics: open screens, flags, push client, and
     * the last click (the clock starts alike in every test, so it could swallow the first click).
     */
    static void reset() throws Exception {
        TestSupport.forgetLastClick();
        for (Activity a : new ArrayList<>(ActivityTack.getInstanse().activityList)) {
            EventBusUtils.unregister(a);
        }
        ActivityTack.getInstanse().activityList.clear();
        MqttManager.release();
        CommonUtil.setReserveState(false);
        MyBaseActivity.isActive = false;
        tick();
    }

    /** Logs out and drops the push client, as later tests of other screens expect. */
    static void logout() {
        MqttManager.release();
        CommonUtil.setLoginState(false);
    }

    /** Logs in and connects the push client as MqttService does, so pushes reach the screens. */
    static String loginWithPush(String mobile) throws Exception {
        String token = TestSupport.login(mobile);
        MqttManager.getInstance(RuntimeEnvironment.getApplication()).creatConnect();
        return token;
    }

    /** Lets more than the double-click guard's 500 ms pass. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The floor map of a lot as the lot card opens it, once its seats are drawn. */
    static ParkingMapUI openMap(long paId) {
        ParkingMapUI map = Robolectric.buildActivity(ParkingMapUI.class, mapIntent(paId)).setup().get();
        TestSupport.waitUntil("the seats", () -> markers(map).getChildCount() > 0);
        return map;
    }

    /** The Intent the lot card opens the floor map of a lot with. */
    static Intent mapIntent(long paId) {
        Bundle bundle = new Bundle();
        bundle.putString("parkingName", "Central Plaza Car Park");
        bundle.putString("logoPath", "logo/lot1.png");
        bundle.putLong("paId", paId);
        return new Intent(RuntimeEnvironment.getApplication(), ParkingMapUI.class).putExtras(bundle);
    }

    /** The seat markers, in the order of the floor's positions. */
    static ViewGroup markers(ParkingMapUI map) {
        return (ViewGroup) map.getTileView().getChildAt(0);
    }

    /** Text of the error cue showing last, or null. */
    static String cue() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            TextView text = d.findViewById(R.id.tv_error_content);
            if (text != null && d.isShowing()) {
                return text.getText().toString();
            }
        }
        return null;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The record ParkingMapUI hands to the payment screen for a seat of lot 1, from now on. */
    static Intent payment(long paId, long psId, String psName, int minutesAgo, double cost) {
        long begin = System.currentTimeMillis() - minutesAgo * 60000L;
        RecordPojo record = new RecordPojo();
        record.setPaId(paId);
        record.setPaName("Central Plaza Car Park");
        record.setPlName("B1");
        record.setLogoPath("logo/lot1.png");
        record.setBeginTime(TimeUtil.getTypeYYYYHH(begin));
        record.setEndTime(TimeUtil.getTypeYYYYHH(begin + 30 * 60000L));
        record.setTotalCost(cost);
        record.setPsId(psId);
        record.setPsName(psName);
        record.setPsType(1);
        record.setPsTypeName(string(R.string.type_common_parking));
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", record);
        bundle.putInt("detail_type", 1);
        return new Intent(RuntimeEnvironment.getApplication(), PaymentUINew.class).putExtras(bundle);
    }

    /** Reserves a seat of lot 1 for 30 minutes at the backend, paid by a coupon that covers it. */
    static void reserveWithCoupon(String token, long psId, long ccId) throws Exception {
        long now = System.currentTimeMillis();
        String answer = TestSupport.post("order/cmtReserveTranNew", "token=" + token + "&psId=" + psId
                + "&beginTime=" + TimeUtil.getTypeYYYYHH(now).replace(' ', '+')
                + "&endTime=" + TimeUtil.getTypeYYYYHH(now + 30 * 60000L).replace(' ', '+')
                + "&totalCost=3.0&payCost=0.0&payStyle=4&trade_no=1_" + now + "&priceDrift=0.0&ccId=" + ccId);
        if (JSON.parseObject(answer).getJSONObject("datas").getIntValue("state") != 1) {
            throw new AssertionError(answer);
        }
    }

    /** The customer's reservations, newest first. */
    static List<RecordPojo> reservations(String token) {
        JSONObject answer;
        try {
            answer = JSON.parseObject(TestSupport.post("record/qRecord", "token=" + token + "&type=1&qty=10&last=1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<RecordPojo> list = new ArrayList<>();
        if (answer.get("datas") instanceof List) {
            list.addAll(answer.getJSONArray("datas").toJavaList(RecordPojo.class));
        }
        return list;
    }

    /** Cancels the customer's open reservations, so their seats are free for other tests. */
    static void cancelOpen(String token) throws Exception {
        for (RecordPojo r : reservations(token)) {
            if (r.getState() == 1 || r.getState() == 3) {
                TestSupport.post("record/cmtCancelReserveTran", "token=" + token + "&tranId=" + r.getId());
            }
        }
    }
}
