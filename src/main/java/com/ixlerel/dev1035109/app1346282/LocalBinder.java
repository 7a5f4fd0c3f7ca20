/*
 * Binder for in-process binding; a client reads serviceRef.get(), which returns null once the
 * service has been collected.
 */
package com.ixlerel.dev1035109.app1346282;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself; the weak reference lets the service go once it stops.
 */
public class LocalBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public LocalBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
