/*
 * Requests a patient's letters by POSTing a LetterSearchCriteria, built from the stored
 * PatientContexts, to Letter/GetPatientLetters through the broker's asynchronous call, which
 * returns LetterSearchResults.
 */
package com.belbemex.core.communication.api.letter;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.models.letters.LetterSearchCriteria;
import com.belbemex.core.models.letters.LetterSearchResults;
import com.belbemex.core.models.patient.PatientContexts;

public class GetPatientLetters extends ParameterApiTask<Void, LetterSearchResults> {
    private final PatientContexts patientContexts;

    public GetPatientLetters(PatientContexts patientContexts)
    {
        // The task parameter type is Void, so null is passed; the request body comes from the
        // patientContexts field instead of the parameter.
        super(null);
        this.patientContexts = patientContexts;
    }

    /**
     * Builds a new criteria object on each call that carries only the patient contexts; no other
     * criteria fields are set.
     */
    private LetterSearchCriteria defineSearchCriteria() {
        LetterSearchCriteria searchCriteria = new LetterSearchCriteria();
        searchCriteria.setPatientContexts(this.patientContexts);
        return searchCriteria;
    }

    @Override
    protected LetterSearchResults call(CommsBroker broker, Void parameter, ApiControl<LetterSearchResults> control) {
        return broker.postByPathAsync("Letter", "GetPatientLetters", defineSearchCriteria(), LetterSearchResults.class, control);
    }
}
