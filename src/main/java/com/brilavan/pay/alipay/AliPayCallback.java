/*
 * Three outcome callbacks of an Alipay payment, each with a message string.
 */
package com.brilavan.pay.alipay;

public interface AliPayCallback {
    void onPaySuccess(String msg);

    void onPayCancel(String msg);

    void onPayFail(String msg);
}
