package com.belbemex.core.helpers;

/**
 * Handed to an ExpandingTextOverlay, which keeps it for its owner; the overlay itself calls
 * nothing on it.
 */
public interface OverlayCallback {
}
