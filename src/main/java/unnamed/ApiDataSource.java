/*
 * Declares a data source whose lists are addressed by a containerPath string that many methods
 * take. Queries such as getValue, hasValue, isValidRange and findPositions return their answers
 * directly. refreshCount, fetchRemoteCounts and startFilterActivity instead need a
 * CoreBaseActivity and report back through a ResultListener, and runWithActivity takes a Runnable.
 * getDataStore hands out a DataValueTree.
 */
package unnamed;

import android.view.View;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.components.countcomponent.LocalDiscriminator;
import com.belbemex.core.models.datasource.RemoteCountResult;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.filter.FilterColours;
import com.belbemex.core.ui.filter.HasFilterView;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;

import java.util.HashMap;
import java.util.List;

/**
 * A source of data values that components read by path: values, the containers (lists) under a
 * path with their counts, positions and sort order, filtering (local or remote) and paging.
 */
public interface ApiDataSource {
    DataValue getValue(String absolutePath);

    boolean hasValue(String containerPath);

    void clearCache();

    /**
     * The refresh result arrives through callback rather than a return value; the requested window
     * is startPage with resultsPerPage rows per page.
     */
    void refreshCount(CoreBaseActivity coreBaseActivity, String containerPath, int startPage, int resultsPerPage,
                      boolean reload, boolean clear, boolean isRetry,
                      ResultListener<Boolean> callback);

    boolean isValidRange(String containerPath, int page, int resultsPerPage);

    /**
     * The order is passed as strings, ascending included, and the result maps Integer keys to
     * Integer values.
     */
    HashMap<Integer, Integer> getCountsMap(String containerPath, String orderByProperty, String orderByType, String ascending);

    void fetchRemoteCounts(CoreBaseActivity activity, List<LocalDiscriminator> localDiscriminators, String containerPath,
                           ResultListener<RemoteCountResult> resultCallback);

    boolean isFiltering();

    boolean isAvailable();

    /**
     * The filter outcome comes back later through filteredResultCallback as a FilterResult.
     */
    void startFilterActivity(CoreBaseActivity activity, String containerPath,
                             ResultListener<LocalDataFilteringActivity.FilterResult> filteredResultCallback);

    boolean isLocked(String containerPath);

    int getKeyIndex(String containerPath);

    HasFilterView createFilterView(CoreBaseActivity coreBaseActivity, FilterColours colours, View.OnClickListener onClickListener);

    boolean isSynced();

    ApiTask createTask(List<LocalDiscriminator> localDiscriminators, String containerPath);

    int findIndex(String containerPath);

    boolean isRefreshing();

    boolean isReadOnly();

    boolean isValid(String containerPath);

    List<Integer> findPositions(String containerPath, int valueType, String property, int operator, String value);

    void runWithActivity(CoreBaseActivity activity, Runnable onFilterUpdatedCallback);

    boolean canEdit();

    boolean isOffline();

    /**
     * Takes a page span from startPage to endPage, unlike isValidRange, which takes a single page.
     */
    boolean matches(String containerPath, int startPage, int endPage, int resultsPerPage);

    DataValueTree getDataStore();
}
