/*
 * Bundles a validity flag with an optional message for the caller.
 */
package com.belbemex.core.medwayordering.viewmodel

import androidx.annotation.Keep

@Keep
class ValidationResult(val isCorrect: Boolean, val message: String?)
