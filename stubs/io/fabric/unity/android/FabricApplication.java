// Stand-in for the Application class of Fabric's Unity SDK for crash reporting; it reports nothing.
package io.fabric.unity.android;

import android.app.Application;

public class FabricApplication extends Application {
}
