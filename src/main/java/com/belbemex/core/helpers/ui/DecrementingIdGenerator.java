/*
 * Hands out unique int ids counting down from Integer.MAX_VALUE through one shared instance, using
 * an atomic counter.
 */
package com.belbemex.core.helpers.ui;

import java.util.concurrent.atomic.AtomicInteger;

public class DecrementingIdGenerator {
    private static DecrementingIdGenerator instance = new DecrementingIdGenerator();
    private AtomicInteger counter;

    private DecrementingIdGenerator() {
        counter = new AtomicInteger(Integer.MAX_VALUE);
    }

    public static DecrementingIdGenerator getInstance() {
        return instance;
    }

    public int nextId() {
        // The first call returns 2147483646.
        return counter.decrementAndGet();
    }
}
