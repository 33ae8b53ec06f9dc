package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds what the SDK's modules share: the application context handed over by DNSDK and the activity
 * in front.
 */
public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context;
    }

    void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity.get();
    }
}
