package com.dorlalia.app;

import android.app.Application;

/**
 * The application class of the manifest; getInstance() hands the running application to code that
 * has no Context of its own.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
