package unnamed;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.Date;

/**
 * The patient's identifying lines of the control centre header, in the NHS common user interface
 * form: date of birth ("Born 12 Jan 1980"), gender, NHS number ("NHS No. 943 476 5919") and age
 * ("42y", up to the date of death for a deceased patient). Missing values give null.
 */
public final class PatientAgeFormatter {

    private PatientAgeFormatter() {
    }

    public static String formatHeadline(PatientSearchResult patient) {
        Date dateOfBirth = patient == null ? null : DateUtils.parseDate(patient.getDateOfBirth());
        return dateOfBirth == null ? null : "Born " + DateUtils.DATE_FORMAT.format(dateOfBirth);
    }

    public static String formatSubtitle(PatientSearchResult patient) {
        return patient == null ? null : patient.getGender();
    }

    public static String formatInfo(PatientSearchResult patient) {
        String nhsNumber = patient == null ? null : patient.getNationalId();
        if (nhsNumber == null || nhsNumber.trim().isEmpty()) {
            return null;
        }
        String digits = nhsNumber.replace(" ", "");
        if (digits.length() == 10) {
            nhsNumber = digits.substring(0, 3) + " " + digits.substring(3, 6) + " " + digits.substring(6);
        }
        return "NHS No. " + nhsNumber;
    }

    public static String formatAge(PatientSearchResult patient) {
        if (patient == null || patient.getDateOfBirth() == null) {
            return null;
        }
        try {
            return AgeCalculator.getAgeFromDates(patient.getDateOfBirth(), patient.getDateOfDeath()) + "y";
        } catch (Exception e) {
            return null;
        }
    }
}
