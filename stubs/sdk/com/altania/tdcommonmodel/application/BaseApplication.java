package com.altania.tdcommonmodel.application;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the wearable SDK's application class. The manifest names it as the app's
 * application, so getContext returns the app's context once the app has started.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
