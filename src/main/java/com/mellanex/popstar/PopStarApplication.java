/*
 * Hands the application's start and termination to MiSDK, initialising it after the platform's own
 * setup and releasing it before teardown.
 */
package com.mellanex.popstar;

import android.app.Application;

import com.mellanex.popstar.misdk.MiSDK;

public class PopStarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MiSDK.initOnApp(this);
    }

    @Override
    public void onTerminate() {
        MiSDK.onTerminate(this);
        super.onTerminate();
    }
}
