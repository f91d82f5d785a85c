package com.rentavan.grids.core;

/**
 * Thrown during layout when the grid's trial licence key does not pass its check.
 */
public class InvalidTrialLicenseException extends RuntimeException {
    public InvalidTrialLicenseException(String message) {
        super(message);
    }
}
