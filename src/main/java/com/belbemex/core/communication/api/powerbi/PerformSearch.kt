/*
 * Wraps SearchCriteria as an API task that posts it to the PerformSearch action and reads the
 * reply as SearchResults.
 */
package com.belbemex.core.communication.api.powerbi

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class PerformSearch(parameter: SearchCriteria) : ParameterApiTask<SearchCriteria, SearchResults>(parameter) {

    /**
     * This task targets the Search path, not PowerBI, although it sits in this package.
     */
    override fun call(broker: CommsBroker, parameter: SearchCriteria, apiControl: ApiControl<SearchResults>): SearchResults {
        return broker.postByPathAsync("Search", "PerformSearch", parameter, SearchResults::class.java, apiControl);
    }
}
