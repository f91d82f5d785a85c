/*
 * Binds the generic report manager to SeizureReport, passing the activity, the data class and the
 * name "seizure" to the base constructor.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;

/**
 * Report manager for {@link SeizureReport} data.
 *
 */
public class SeizureReportManager extends BaseReportManager<SeizureReport> {

    public SeizureReportManager(CoreBaseActivity activity) {
        super(activity, SeizureReport.class, "seizure");
    }
}
