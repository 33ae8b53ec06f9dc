/*
 * Singleton with a public mutable field; TJManager sets mContext on the first event and treats
 * null as not started.
 */
package com.brilavan.tj.dnstatistics.business;

import android.content.Context;

/** The statistics module's state: its context, set on the first event. */
public class DNLogicManager {
    private static final DNLogicManager instance = new DNLogicManager();
    public Context mContext;

    public static DNLogicManager getInstance() {
        return instance;
    }
}
