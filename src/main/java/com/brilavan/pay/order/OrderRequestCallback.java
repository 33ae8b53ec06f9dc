/*
 * Three callbacks of an order request: onComplete, onFailued, and onSuccess with the response body
 * string.
 */
package com.brilavan.pay.order;

public interface OrderRequestCallback {
    void onComplete();

    void onFailued();

    void onSuccess(String body);
}
