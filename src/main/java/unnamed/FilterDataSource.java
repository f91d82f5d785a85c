/*
 * Serves lookups, position searches, ordering and last indexes from the dataStore tree built at
 * construction. It falls back to the base class only when a path has no local value.
 * startFilterActivity hands that tree to the local filtering screen and keeps the callback in
 * pendingCallback until the screen answers, then passes the result on and notifies this source's
 * listeners. Package code sets the filtering flag, and only isFiltering reads it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.configuration.CoreApplication;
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
import java.util.TreeSet;

/**
 * Data source backed by the in-memory tree in dataStore. Most remote and editing operations are
 * fixed answers or no-ops.
 */
public class FilterDataSource extends DataSourceBase {
    private boolean filtering;
    /**
     * Set when the filtering screen is opened and cleared by the callback itself when a result
     * arrives.
     */
    private CoreBaseActivity.ActivityResultCallback pendingCallback;
    HashMap<String, TreeSet<Integer>> valueIndexes = new HashMap<>();
    protected DataValueTree dataStore;

    /**
     * The overrides that follow give constant answers: always available and valid, not synced,
     * locked, refreshing or offline, with canEdit false yet isReadOnly also false, and no task,
     * filter view or label.
     */
    @Override
    public void clearCache() {
    }

    @Override
    public void fetchRemoteCounts(CoreBaseActivity coreBaseActivity, List<LocalDiscriminator> localDiscriminators, String containerPath, ResultListener<RemoteCountResult> resultListener) {
    }

    @Override
    public ApiTask createTask(List<LocalDiscriminator> localDiscriminators, String containerPath) {
        return null;
    }

    @Override
    public void runWithActivity(CoreBaseActivity coreBaseActivity, Runnable runnable) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isValid(String containerPath) {
        return true;
    }

    @Override
    public HasFilterView createFilterView(CoreBaseActivity coreBaseActivity, FilterColours filterColours, View.OnClickListener onClickListener) {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isSynced() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isValidRange(String containerPath, int page, int resultsPerPage) {
        return true;
    }

    @Override
    public boolean matches(String containerPath, int startPage, int endPage, int resultsPerPage) {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean isLocked(String containerPath) {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public int findIndex(String containerPath) {
        return -1;
    }

    FilterDataSource() {
        // Starts with an empty tree.
        this.dataStore = DataValueConverter.createEmpty();
    }

    void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    FilterDataSource(List<DataValue> values) {
        // Builds the tree from the given values.
        this.dataStore = DataValueConverter.fromValues(values);
    }

    @Override
    public boolean containsKey(String key) {
        return this.dataStore.exists(key);
    }

    @Override
    public void refreshCount(CoreBaseActivity coreBaseActivity, String containerPath, int startPage, int resultsPerPage, boolean reload, boolean clear, boolean isRetry, ResultListener<Boolean> resultListener) {
        if (resultListener != null) {
            resultListener.onResult(Boolean.TRUE);
        }
    }

    @Override
    public List<Integer> findPositions(String containerPath, int valueType, String property, int operator, String value) {
        // Runs the search on the local tree, passing false as the final flag.
        return this.dataStore.findIndexes(containerPath, valueType, property, operator, value, false);
    }

    @Override
    public void startFilterActivity(CoreBaseActivity coreBaseActivity, String containerPath, final ResultListener<LocalDataFilteringActivity.FilterResult> resultListener) {
        // The callback clears the field first when it runs. A null intent ends there, so neither
        // the result listener nor this source's listeners are told.
        this.pendingCallback = new CoreBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent intent) {
                FilterDataSource.this.pendingCallback = null;
                if (intent != null) {
                    LocalDataFilteringActivity.FilterResult filterResult = LocalDataFilteringActivity.getFilterResult(intent);
                    resultListener.onResult(filterResult);
                    FilterDataSource filterDataSource = FilterDataSource.this;
                    filterDataSource.notifyListeners(filterDataSource);
                }
            }
        };
        // This source's own tree object is passed to the filtering screen, with null as the fourth
        // argument.
        CoreApplication.getInstance().getActivityNavigator().openLocalFiltering(coreBaseActivity, this.dataStore, containerPath, null, this.pendingCallback);
    }

    @Override
    public HashMap<Integer, Integer> getCountsMap(String containerPath, String orderByProperty, String orderByType, String ascending) {
        // Ordering is delegated to the tree, which returns an Integer-to-Integer map for the given
        // property, type and direction.
        return this.dataStore.sortIndexes(containerPath, orderByProperty, orderByType, ascending);
    }

    @Override
    public int getKeyIndex(String containerPath) {
        // The key index is the tree's last index under the container path.
        return this.dataStore.lastIndex(containerPath);
    }

    @Override
    public DataValue getValue(String absolutePath) {
        // A value in the local tree wins; only a null lookup reaches the base class.
        DataValue localValue = this.dataStore.getValue(absolutePath);
        return localValue != null ? localValue : super.getValue(absolutePath);
    }

    @Override
    public boolean isFiltering() {
        return this.filtering;
    }

    @Override
    public DataValueTree getDataStore() {
        return this.dataStore;
    }
}
