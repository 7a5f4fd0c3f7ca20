/*
 * Counts up from 1 in one shared AtomicInteger, so callers on different threads get distinct
 * values.
 */
package com.ixlerel.dev1035109.app1346282;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes, a new one each call, so that PendingIntents never replace each other.
 */
public class NotificationIds {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int nextId() {
        return NEXT.getAndIncrement();
    }
}
