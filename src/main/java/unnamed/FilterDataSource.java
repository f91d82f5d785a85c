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
 * Data source backed by the in-memory tree in dataStore2. Most remote and editing operations are
 * fixed answers or no-ops.
 */
public class FilterDataSource extends DataSourceBase {
    private boolean filtering;
    private CoreBaseActivity.ActivityResultCallback pendingCallback;
    HashMap<String, TreeSet<Integer>> valueIndexes = new HashMap<>();
    protected DataValueTree dataStore2;

    @Override
    public void clearCache() {
    }

    @Override
    public void fetchRemoteCounts(CoreBaseActivity coreBaseActivity, List<LocalDiscriminator> list, String str, ResultListener<RemoteCountResult> resultListener) {
    }

    @Override
    public ApiTask createTask(List<LocalDiscriminator> list, String str) {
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
    public boolean isValid(String str) {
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
    public boolean isValidRange(String str, int i, int i2) {
        return true;
    }

    @Override
    public boolean matches(String str, int i, int i2, int i3) {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean isLocked(String str) {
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
    public int findIndex(String str) {
        return -1;
    }

    FilterDataSource() {
        this.dataStore2 = DataValueConverter.createEmpty();
    }

    void setFiltering(boolean z) {
        this.filtering = z;
    }

    FilterDataSource(List<DataValue> list) {
        this.dataStore2 = DataValueConverter.fromValues(list);
    }

    @Override
    public boolean containsKey2(String str) {
        return this.dataStore2.exists(str);
    }

    /**
     * Reports success at once, because there is nothing remote to count. A null listener is
     * allowed.
     */
    @Override
    public void refreshCount(CoreBaseActivity coreBaseActivity, String str, int i, int i2, boolean z, boolean z2, boolean z3, ResultListener<Boolean> resultListener) {
        if (resultListener != null) {
            resultListener.onResult(Boolean.TRUE);
        }
    }

    @Override
    public List<Integer> findPositions(String str, int i, String str2, int i2, String str3) {
        return this.dataStore2.findIndexes(str, i, str2, i2, str3, false);
    }

    @Override
    public void startFilterActivity(CoreBaseActivity coreBaseActivity, String str, final ResultListener<LocalDataFilteringActivity.FilterResult> resultListener) {
        // Only one pending callback is kept. A new call replaces any earlier one.
        this.pendingCallback = new CoreBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int i, Intent intent) {
                // The callback clears itself before handling the result. A null intent neither
                // calls the listener nor notifies listeners.
                FilterDataSource.this.pendingCallback = null;
                if (intent != null) {
                    LocalDataFilteringActivity.FilterResult filterResult = LocalDataFilteringActivity.getFilterResult(intent);
                    resultListener.onResult(filterResult);
                    FilterDataSource filterDataSource = FilterDataSource.this;
                    filterDataSource.notifyListeners(filterDataSource);
                }
            }
        };
        // The filtering screen receives this source's own tree, not a copy made here.
        CoreApplication.getInstance().getActivityNavigator().openLocalFiltering(coreBaseActivity, this.dataStore2, str, null, this.pendingCallback);
    }

    @Override
    public HashMap<Integer, Integer> getCountsMap(String str, String str2, String str3, String str4) {
        return this.dataStore2.sortIndexes(str, str2, str3, str4);
    }

    @Override
    public int getKeyIndex(String str) {
        // Returns the last index for the key, not the first.
        return this.dataStore2.lastIndex(str);
    }

    @Override
    public DataValue getValue3(String str) {
        DataValue value2 = this.dataStore2.getValue2(str);
        // Falls back to the base class when the local tree has no value for the key.
        return value2 != null ? value2 : super.getValue3(str);
    }

    @Override
    public boolean isFiltering() {
        return this.filtering;
    }

    @Override
    public DataValueTree getDataStore2() {
        return this.dataStore2;
    }
}
