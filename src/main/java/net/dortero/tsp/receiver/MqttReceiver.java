/*
 * Broadcast receiver that takes the "msg" extra sent by MqttManager, splits it into a numeric code
 * and a content string, and routes it by code. Each message goes either to the activity on top of
 * the stack, through MyBaseActivity callbacks, or, when no such activity is found, to a system
 * notification. Codes outside the handled set are dropped.
 */
package net.dortero.tsp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.duohuo.dhroid.activity.ActivityTack;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.NotifictionUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.activity.CouponUI;
import net.dortero.tsp.ui.activity.ReserveDetailUI;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.dortero.tsp.wxapi.WXPayEntryActivity;

/**
 * Describe: mqtt广播的接收
 */

public class MqttReceiver extends BroadcastReceiver {
    /**
     * MqttManager.sendMqttBroadcast builds its intent from this constant, so renaming it changes
     * both ends together.
     */
    public static final String ACTION = "android.intent.action.MQTT_BROADCAST";

    @Override
    public void onReceive(final Context context, Intent intent) {
        operate(context, intent);
    }

    /**
     * A null or empty msg is ignored. Every exception from parsing or routing, including a bad
     * code or a failed cast in getMsg, is caught and logged here, so a malformed message never
     * escapes onReceive.
     */
    private void operate(Context context, Intent intent) {
        try {
            String msg = intent.getStringExtra("msg");
            if (msg != null && !msg.isEmpty()) {
                // array[0]：消息code，array[1]：消息内容
                String[] array = JsonUtil.parseMqttJson(msg);
                // A non-numeric code throws NumberFormatException, which the catch below absorbs.
                int type = Integer.parseInt(array[0]);
                LogUtil.d("MqttReceiver", "code====" + type);
                getMsg(type, array[1], context);
            }
        } catch (Exception e) {
            LogUtil.e("mqtt_receiver", "error", e);
        }
    }

    private void getMsg(final int type, final String msg, Context context) {
        final Context ctx = context;
        String name = SystemUtil.getTopUIName(context);
        // The cast assumes the top activity extends MyBaseActivity; any other class throws
        // ClassCastException, caught in operate.
        MyBaseActivity mActivity = (MyBaseActivity) ActivityTack.getInstanse().getActivityByClassName(name);
        // With no usable top activity, falls back to a live PaymentUINew instance and finishes any
        // open WXPayEntryActivity.
        if (mActivity == null) {
            mActivity = (MyBaseActivity) ActivityTack.getInstanse().getActivityByClassName("PaymentUINew");
            WXPayEntryActivity paymentUI = (WXPayEntryActivity) ActivityTack.getInstanse().getActivityByClassName("WXPayEntryActivity");
            if (paymentUI != null) {
                paymentUI.finish();
            }
        }
        // Codes 1, 3, 5, 6, 7 and 8 go to onMqttEvent; if the record fails to parse or no activity
        // was found, the message is dropped without a notification.
        switch (type) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 3:
                RecordPojo record = JsonUtil.parseMqttHint(msg);
                if (record != null && mActivity != null) {
                    try {
                        mActivity.onMqttEvent(record, type);
                    } catch (Exception e) {
                        LogUtil.e("mqtt_receiver", "mqtt_receiver --- error" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            // Codes 11 to 13 pass the raw content on; without an activity, a notification opening
            // CouponUI is shown instead.
            case 11:
            case 12:
            case 13:
                if (mActivity != null) {
                    mActivity.notifyReserveTime(msg);
                } else {
                    NotifictionUtil.showNotifiction(ctx, msg, new Intent(ctx,CouponUI.class), type);
                }
                break;
            // Code 4 acts only if the end time is strictly more than 60 000 ms ahead: with now at
            // T, an end of T+90 000 notifies, while T+60 000 does not.
            case 4:
                RecordPojo recordPojo = JsonUtil.parseMqttHint(msg);
                if (recordPojo != null && recordPojo.getEndTime() != null) {
                    long endTime = TimeUtil.formatTime2Long(recordPojo.getEndTime());
                    if (endTime > System.currentTimeMillis() + 60 * 1000) {
                        String notify = ctx.getResources().getString(R.string.notify_time);
                        String content = String.format(notify, recordPojo.getPaName(), recordPojo.getSymbol());
                        if (mActivity != null) {
                            mActivity.notifyReserveTime(recordPojo, content);
                        } else {
                            // The notification opens ReserveDetailUI with the parsed record and
                            // pay_to set to true.
                            Intent intent = new Intent(ctx, ReserveDetailUI.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("record", recordPojo);
                            bundle.putBoolean("pay_to", true);
                            intent.putExtras(bundle);
                            NotifictionUtil.showNotifiction(ctx, content, intent, type);
                        }

                    }
                }
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }
}
