package com.belbemex.core.helpers.threading;

/**
 * Single-method callback that receives one result value of type T.
 */
public interface ResultListener<T> {
    void onResult(T result);
}
