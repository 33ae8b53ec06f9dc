/*
 * Contract for components that want Application-level events: creation, termination, memory
 * trimming, foreground changes and an init notice. Each method receives the Application, and
 * getPriority supplies an int for each implementer.
 */
package com.mc.gates.manager.application;

import android.app.Application;
import android.content.Context;

/**
 * Application的生命周期监听依赖于此回调接口
 */
public interface IAppCallback {

    /**
     * 优先级
     */
    int getPriority();

    void onAppCreate(Application application);

    void onAppTerminate(Application application);

    void onTrimMemory(Application application, int level);

    void onForegroundChanged(Application application, boolean foreground);

    void onInit(Application application, Context who, boolean initialized);
}
