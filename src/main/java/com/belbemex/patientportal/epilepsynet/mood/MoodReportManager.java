package com.belbemex.patientportal.epilepsynet.mood;

import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;

public class MoodReportManager extends BaseReportManager<MoodReport> {
    public MoodReportManager(CoreBaseActivity activity) {
        super(activity, MoodReport.class, "mood");
    }

    /**
     * Submits through the base class, then stores moodDateTime as the last report date. That date
     * is stored as soon as submitReport() returns, before the callback reports success or error.
     */
    public void submitReport(MoodReport report, ReportCallback callback) {
        super.submitReport(report, callback);

        EpilepsyPreferences prefs = new EpilepsyPreferences(getActivity());
        prefs.setLastMoodReportDate(report.moodDateTime);
    }
}
