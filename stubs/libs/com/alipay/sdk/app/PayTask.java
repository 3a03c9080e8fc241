package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which is not served here. Billing stays in force and no
 * payment can be made: pay() always answers that the order was not paid (6001, user cancelled).
 * Call it on a worker thread, as the real one.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
