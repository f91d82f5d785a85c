/*
 * Holds a value that setIfUnlatched may replace until set has been called once. After that only
 * set changes it, as nothing here clears latched.
 */
package com.rentavan.grids.supplement;

class LatchedValue<T> {

    boolean latched;
    T value;

    LatchedValue(T value) {
        this.value = value;
    }

    void set(T value) {
        this.value = value;
        this.latched = true;
    }

    void setIfUnlatched(T value) {
        if (!this.latched) {
            this.value = value;
        }
    }
}
