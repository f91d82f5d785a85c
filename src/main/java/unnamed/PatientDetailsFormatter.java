package unnamed;

import com.belbemex.core.R;
import com.belbemex.core.models.base.Gp;
import com.belbemex.core.models.patient.PatientSearchResult;

/**
 * Patient details as the screens show them: names, initials, gender, contact details and the
 * gender image. A null patient or value gives null (or an empty string for names), which the
 * screens show as not recorded.
 */
public final class PatientDetailsFormatter {

    private PatientDetailsFormatter() {
    }

    /** "Forename Surname", either part left out when missing. */
    public static String getFullName(PatientSearchResult patient) {
        if (patient == null) {
            return "";
        }
        return join(" ", patient.getForename(), patient.getSurname());
    }

    /** The name in the NHS common user interface form: "SURNAME, Forename (Title)". */
    public static String getFullNameInCuiStandard(PatientSearchResult patient) {
        if (patient == null) {
            return "";
        }
        String surname = isBlank(patient.getSurname()) ? null : patient.getSurname().toUpperCase();
        String name = join(", ", surname, patient.getForename());
        if (!isBlank(patient.getTitle())) {
            name = join(" ", name, "(" + patient.getTitle() + ")");
        }
        return name;
    }

    public static String getName(PatientSearchResult patient) {
        return getFullNameInCuiStandard(patient);
    }

    /** The first letters of forename and surname, e.g. "JS" for Jane Smith. */
    public static String getInitials(PatientSearchResult patient) {
        if (patient == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String part : new String[]{patient.getForename(), patient.getSurname()}) {
            if (!isBlank(part)) {
                initials.append(Character.toUpperCase(part.trim().charAt(0)));
            }
        }
        return initials.toString();
    }

    public static String getGender(PatientSearchResult patient) {
        return patient == null ? null : patient.getGender();
    }

    /** The address, followed by the postcode when the address doesn't already hold it. */
    public static String getAddress(PatientSearchResult patient) {
        if (patient == null) {
            return null;
        }
        String address = patient.getAddress();
        String postcode = patient.getPostcode();
        if (isBlank(postcode) || (address != null && address.contains(postcode))) {
            return address;
        }
        return join(", ", address, postcode);
    }

    public static String getPhone(PatientSearchResult patient) {
        return patient == null ? null : patient.getContactNumber();
    }

    public static String getEmail(PatientSearchResult patient) {
        return patient == null ? null : patient.getEmail();
    }

    /** The bare local (hospital) number, e.g. "123456". */
    public static String getMrn(PatientSearchResult patient) {
        return patient == null || isBlank(patient.getLocalId()) ? null : patient.getLocalId();
    }

    /**
     * The banner's details line: gender, date of birth, age and NHS number, e.g. "Male, Born 12 Jan
     * 1980 (42y), NHS No. 943 476 5919". The age is left out where the banner shows it on its own
     * (ageShownApart).
     */
    public static String getDetails(PatientSearchResult patient, boolean ageShownApart) {
        if (patient == null) {
            return null;
        }
        String born = PatientAgeFormatter.formatHeadline(patient);
        String age = PatientAgeFormatter.formatAge(patient);
        if (!ageShownApart && !isBlank(age)) {
            born = isBlank(born) ? age : born + " (" + age + ")";
        }
        String details = join(", ", join(", ", getGender(patient), born), PatientAgeFormatter.formatInfo(patient));
        return details.isEmpty() ? null : details;
    }

    /** The local (hospital) number with its type, e.g. "MRN 123456". */
    public static String getSecondaryInfo(PatientSearchResult patient) {
        if (patient == null || isBlank(patient.getLocalId())) {
            return null;
        }
        return join(" ", patient.getLocalIdType(), patient.getLocalId());
    }

    /** The registered GP and surgery, e.g. "Dr A Jones, High Street Surgery". */
    public static String getDetail(PatientSearchResult patient) {
        Gp gp = patient == null ? null : patient.getRegisteredGp();
        if (gp == null) {
            return null;
        }
        String detail = join(", ", gp.getFullName(), gp.getSurgery());
        return detail.isEmpty() ? null : detail;
    }

    public static String getDeathDate(PatientSearchResult patient) {
        return patient == null ? null : patient.getDateOfDeath();
    }

    /** The gender image of the app bar; tinted variants are chosen by the caller's colour filter. */
    public static int getHeroImageResource(PatientSearchResult patient, boolean circled) {
        String gender = getGender(patient);
        if ("Male".equals(gender)) {
            return circled ? R.drawable.ic_user_male_circled : R.drawable.gender_male;
        }
        if ("Female".equals(gender)) {
            return circled ? R.drawable.ic_user_female_circled : R.drawable.gender_female;
        }
        return gender == null || "Not Spec.".equals(gender) ? R.drawable.gender_not_recorded : R.drawable.gender_unknown;
    }

    private static String join(String separator, String first, String second) {
        if (isBlank(first)) {
            return isBlank(second) ? "" : second;
        }
        return isBlank(second) ? first : first + separator + second;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
