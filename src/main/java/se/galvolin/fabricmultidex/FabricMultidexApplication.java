/*
 * Application class that keeps Fabric's startup and installs MultiDex once the base context is
 * attached.
 */
package se.galvolin.fabricmultidex;

import android.content.Context;
import android.support.multidex.MultiDex;

import io.fabric.unity.android.FabricApplication;

public class FabricMultidexApplication extends FabricApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
