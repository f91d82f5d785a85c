package unnamed

import com.belbemex.core.models.patient.PatientSearchResult

/**
 * Lets a search result be formatted directly with PatientDetailsFormatter.format.
 */
fun PatientSearchResult.toDisplayString() = PatientDetailsFormatter.format(this)
