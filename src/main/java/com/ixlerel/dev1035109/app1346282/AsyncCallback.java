/*
 * Lets a background task hand its result back to the caller.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Receives the result of a background task; null when it failed.
 */
public interface AsyncCallback {
    void onComplete(Object result);
}
