/*
 * Abstract module: init reports availability as a boolean, and pay takes the activity, the
 * parameters and a result callback.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;

import com.brilavan.pay.manager.PayParams;

/** An Alipay pay module. */
public abstract class AliPayModuleBase {
    public abstract boolean init();

    public abstract void pay(Activity activity, PayParams params, AliPayCallback callback);
}
