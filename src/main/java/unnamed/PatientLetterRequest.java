package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.letter.GetPatientLetters;
import com.belbemex.core.models.letters.LetterSearchResults;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.List;

/**
 * A briefcase job that stores the patient's letter list, so the letters component can list them
 * offline.
 */
class PatientLetterRequest extends ApiJob<LetterSearchResults> {
    private final PatientSearchResult patient;

    PatientLetterRequest(PatientSearchResult patient) {
        this.patient = patient;
    }

    @Override
    protected String getKey() {
        return patient.getId();
    }

    @Override
    protected ApiTask<LetterSearchResults> createTask() {
        return new GetPatientLetters(patient.getPatientContexts());
    }

    @Override
    protected List<ApiJob<?>> createChildren(LetterSearchResults rootResult) {
        return null;
    }
}
