/*
 * Reports whether the device has a connected network, finding a Context by reflection so callers
 * need not pass one.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for code that holds no Context: it asks the running application.
 */
public class Connectivity {

    /**
     * The running application, or null outside one.
     */
    static Context application() {
        try {
            // ActivityThread.currentApplication is static, so invoke takes null as its target; any
            // reflective failure yields null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static boolean isOnline() {
        Context context = application();
        // Without an application there is no way to ask, so the answer is offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
