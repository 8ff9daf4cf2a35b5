package com.mivorio.dev451694.app433481;

import android.app.Application;

/**
 * The app's Application. The instance is recorded as soon as it is constructed, so that
 * getInstance() already answers while content providers are created, before onCreate.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public MivorioApplication() {
        instance = this;
    }

    public static MivorioApplication getInstance() {
        return instance;
    }
}
