package com.belbemex.core.helpers.threading;

/**
 * Single-method callback signalled when some work completes, carrying no result.
 */
public interface TaskCallback {
    void onComplete();
}
