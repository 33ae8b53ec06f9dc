/*
 * Both application hooks store the Application itself rather than base, so calling either or both
 * leaves the same context.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Application and activity hooks of the SDK: the application hands over its context, the
 * activities report which one is in front.
 */
public class DNSDK {

    public static void applicationAttachBaseContext(Application application, Context base) {
        CoreManager.getInstance().init(application);
    }

    public static void applicationOnCreate(Application application) {
        CoreManager.getInstance().init(application);
    }

    public static void activityOnCreate(Activity activity) {
        CoreManager.getInstance().setActivity(activity);
    }

    public static void activityOnResume(Activity activity) {
        CoreManager.getInstance().setActivity(activity);
    }

    public static void activityOnPause(Activity activity) {
        // Clears only when the paused activity is still the current one, so a pause arriving after
        // the next activity's resume does not wipe the newer one.
        if (CoreManager.getInstance().getActivity() == activity) {
            CoreManager.getInstance().setActivity(null);
        }
    }
}
