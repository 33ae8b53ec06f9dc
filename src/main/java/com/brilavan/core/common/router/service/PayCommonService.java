/*
 * Service interface with one call that takes the current activity and the payment parameters and
 * returns nothing.
 */
package com.brilavan.core.common.router.service;

import android.app.Activity;

import com.brilavan.pay.manager.PayParams;

/** The pay module's service: starts a payment, whose result goes back to Dart. */
public interface PayCommonService {
    void pay(Activity activity, PayParams params);
}
