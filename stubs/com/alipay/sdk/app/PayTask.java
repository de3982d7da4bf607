/*
 * Plain stand-in for the Alipay app-payment SDK (com.alipay.sdk), not the real library.
 * No payment can happen: every payment answers as cancelled by the user (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers the payment with the result map {resultStatus, result, memo}, always unpaid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Payment cancelled");
        return result;
    }
}
