/*
 * Keeps a sliding window of the most recent seizure classification results, ten by default.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.classifier;

import java.util.ArrayList;
import java.util.List;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEvent;

public class ClassifyFilter {
    private List<SeizureEvent> seizureEventList;
    private int listMaxSize = 10;

    public ClassifyFilter() {
        seizureEventList = new ArrayList<SeizureEvent>();
    }

    public void addToList(SeizureEvent event) {
        seizureEventList.add(event);
        // Adding first and then removing the oldest keeps at most listMaxSize entries. Only one
        // entry is removed per add, so lowering the limit shrinks the list gradually.
        if (seizureEventList.size() > listMaxSize) seizureEventList.remove(0);
    }

    public List<SeizureEvent> getSeizureEventList() {
        return seizureEventList;
    }

    public void setListMaxSize(int listMaxSize) {
        this.listMaxSize = listMaxSize;
    }
}
