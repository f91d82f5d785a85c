package unnamed;

import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.patient.PatientSearchResult;

/**
 * The values of one hub data source (a page of HubData/GetDataSourceData for the patient), held in
 * memory for filtering like any other filter source and named after its data source.
 */
public class HubFilterDataSource extends FilterDataSource {
    private final HubDataSource dataSource;

    HubFilterDataSource(HubDataSourceResult result, PatientSearchResult patient) {
        super(result.getValues());
        this.dataSource = result.getDataSource();
    }

    @Override
    public String getLabel() {
        return dataSource != null ? dataSource.getName() : null;
    }
}
