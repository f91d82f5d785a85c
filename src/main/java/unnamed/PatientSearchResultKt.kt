package unnamed

import com.belbemex.core.models.patient.PatientSearchResult

/**
 * Lets a search result be shown by name directly with PatientDetailsFormatter.getName.
 */
fun PatientSearchResult.toDisplayString() = PatientDetailsFormatter.getName(this)
