/*
 * Immutable payment request: the constructor sets every field once, and the getters only read
 * them.
 */
package com.brilavan.pay.manager;

import java.util.Map;

/** One payment: how (payType: 0 Alipay, 1 WeChat), which product (payId), the price in cents and its order. */
public class PayParams {
    /**
     * Constants for payType; the class itself does not check that payType is one of them.
     */
    public static final int PAY_TYPE_ALI = 0;
    public static final int PAY_TYPE_WX = 1;

    private final int payType;
    private final int payId;
    /**
     * Integer cents; for example, 990 stands for 9.90 in the main unit.
     */
    private final int payPrice;
    private final String payDesc;
    private final String tradeId;
    private final String userdata;
    /**
     * Kept by reference, so later changes by the caller show through getMap.
     */
    private final Map<String, String> map;

    public PayParams(int payType, int payId, int payPrice, String payDesc, String tradeId, String userdata, Map<String, String> map) {
        this.payType = payType;
        this.payId = payId;
        this.payPrice = payPrice;
        this.payDesc = payDesc;
        this.tradeId = tradeId;
        this.userdata = userdata;
        this.map = map;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayId() {
        return payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getUserdata() {
        return userdata;
    }

    /** Extras, e.g. payCycleType / agreementId / signScene for an agreement (cycle) payment. */
    public Map<String, String> getMap() {
        return map;
    }
}
