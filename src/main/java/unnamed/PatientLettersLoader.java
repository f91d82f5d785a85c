/*
 * Loads a patient's letters as an API job: it runs a task that fetches the letter list for the
 * patient's contexts, keys itself by the contexts' rapport id, and then creates one child job per
 * returned letter to fetch that letter's content.
 */
package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.letter.GetLetterContent;
import com.belbemex.core.communication.api.letter.GetPatientLetters;
import com.belbemex.core.models.letters.LetterSearchResult;
import com.belbemex.core.models.letters.LetterSearchResults;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.ArrayList;
import java.util.List;

public class PatientLettersLoader extends ApiJob<LetterSearchResults> {

    private final PatientSearchResult patientSearchResult;


    PatientLettersLoader(PatientSearchResult patientSearchResult) {
        this.patientSearchResult = patientSearchResult;
    }


    @Override
    protected List<ApiJob<?>> createChildren(LetterSearchResults apiResults) {
        List<ApiJob<?>> contentTasks = new ArrayList<>();
        for (LetterSearchResult letterSearchResult : apiResults.getResults()) {
            String letterId = letterSearchResult.getLetterId();
            // Each child wraps a content request and is named after its letter id, so id 42 gives
            // "GetLetterContent-42"; the list keeps the order of the search results.
            contentTasks.add(new ApiTaskWrapper(new GetLetterContent(letterId), String.format("GetLetterContent-%s",
                    letterId)));
        }
        return contentTasks;
    }

    @Override
    protected String getKey() {
        return this.patientSearchResult.getPatientContexts().getRapportId();
    }


    @Override
    protected ApiTask<LetterSearchResults> createTask() {
        return new GetPatientLetters(this.patientSearchResult.getPatientContexts());
    }
}
