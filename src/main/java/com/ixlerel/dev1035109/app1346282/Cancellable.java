/*
 * Declares a single cancel operation that takes an interrupt-if-running flag and returns a
 * boolean.
 */
package com.ixlerel.dev1035109.app1346282;

public interface Cancellable {

    boolean cancel(boolean interruptIfRunning);
}
