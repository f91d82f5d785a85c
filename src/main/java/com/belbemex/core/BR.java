package com.belbemex.core;

/**
 * Ids of the bindable properties of this module's bindings. 0 stands for every property at once.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
