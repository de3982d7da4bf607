package net.dortero.tsp.common.utils;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yanzhenjie.nohttp.rest.OnResponseListener;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.dortero.tsp.pojo.json.WechatPayPojo;

/**
 * Payment through the two providers. Alipay answers on the handler with what 110001, obj the
 * result as "resultStatus={..};memo={..};result={..}" (read by AlipayPojo); the WeChat unified
 * order answers on the listener with what 110000.
 */
public class PayUtil {

    private final String TAG = getClass().getSimpleName();

    public static final int WHAT_ALIPAY = 110001;

    private final Activity mActivity;
    private final IWXAPI iwxapi;
    private final ACache mACache;
    private final OnResponseListener<String> mListener;
    private final Handler mHandler;

    private PayUtil(Activity activity, IWXAPI iwxapi, ACache aCache, OnResponseListener<String> listener,
                    Handler handler) {
        this.mActivity = activity;
        this.iwxapi = iwxapi;
        this.mACache = aCache;
        this.mListener = listener;
        this.mHandler = handler;
    }

    /**
     * A pay helper for one screen: its WeChat api, cache, response listener and handler.
     */
    public static PayUtil getInstance(Activity activity, IWXAPI iwxapi, ACache aCache,
                                      OnResponseListener<String> listener, Handler handler) {
        return new PayUtil(activity, iwxapi, aCache, listener, handler);
    }

    /**
     * Trade number part after "paId_": time to the second plus four random digits.
     */
    public static String getRecordNum() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return time + (1000 + new Random().nextInt(9000));
    }

    /**
     * Runs the Alipay app payment on a worker thread and sends its result to the handler.
     *
     * @param amount yuan, as text
     */
    public void payByAlipay(String subject, String body, String amount, String tradeNo) {
        JSONObject biz = new JSONObject();
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("total_amount", amount);
        biz.put("out_trade_no", tradeNo);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        final String orderInfo = "method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                + StringUtil.transformCode(biz.toJSONString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                String raw = "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo")
                        + "};result={" + result.get("result") + "}";
                LogUtil.d(TAG, "alipay result " + raw);
                mHandler.sendMessage(mHandler.obtainMessage(WHAT_ALIPAY, raw));
            }
        }).start();
    }

    /**
     * Asks the server for the WeChat unified order; the answer reaches the listener (what 110000).
     *
     * @param totalFee fen
     */
    public void payByWechat(String tradeNo, int totalFee) {
        ApiUtil.requestWechatPay(mListener, mACache.getAsString("token"), totalFee, tradeNo);
    }

    /**
     * Hands the signed pay request to the WeChat app.
     */
    public void sendReq(WechatPayPojo pojo) {
        PayReq req = new PayReq();
        req.appId = pojo.getAppid();
        req.partnerId = pojo.getPartnerid();
        req.prepayId = pojo.getPrepayid();
        req.nonceStr = pojo.getNoncestr();
        req.timeStamp = pojo.getTimestamp();
        req.packageValue = pojo.getPackage();
        req.sign = pojo.getSign();
        iwxapi.sendReq(req);
    }

    /**
     * Upper-case MD5 of the pay request's fields sorted by name, joined as "k=v&k=v".
     */
    public static String getWechatPaySign(WechatPayPojo pojo) {
        Map<String, String> params = new TreeMap<>();
        params.put("appid", pojo.getAppid());
        params.put("noncestr", pojo.getNoncestr());
        params.put("package", pojo.getPackage());
        params.put("partnerid", pojo.getPartnerid());
        params.put("prepayid", pojo.getPrepayid());
        params.put("timestamp", pojo.getTimestamp());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(builder.toString()).toUpperCase(Locale.US);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
