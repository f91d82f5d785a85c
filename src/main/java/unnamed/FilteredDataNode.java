/*
 * Presents an ApiDataSource's store, flattened, as if an array had been narrowed by a filter
 * result. Paths that index into the filter's array are rewritten through filter.indexMap to the
 * matching index in the full data, and that array reports the filtered count as its size. When the
 * source is a DataSourceBase, its hub data and its listener list are shared. startFilterActivity
 * opens the local filtering screen, passes any returned filter to the caller's listener and then
 * notifies listeners.
 */
package unnamed;

import android.content.Intent;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;

public class FilteredDataNode extends FilterDataSource {

	private LocalDataFilteringActivity.FilterResult filter;
	private CoreBaseActivity.ActivityResultCallback resultCallback;

	public FilteredDataNode(ApiDataSource dataStore, LocalDataFilteringActivity.FilterResult filter) {
		super(dataStore.getDataStore().flatten(false));
		this.filter = filter;

		if (dataStore instanceof DataSourceBase) {
			DataSourceBase sBase = (DataSourceBase) dataStore;

			setHubData(sBase.getHubData());
			// This assigns the same list object, so listeners registered on either node are
			// reached by notifyListeners on both.
			listeners = sBase.listeners;
		}
	}

	@Override
	public void startFilterActivity(CoreBaseActivity activity, String key,
	                                ResultListener<LocalDataFilteringActivity.FilterResult> listener) {
		resultCallback = new CoreBaseActivity.ActivityResultCallback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				// Cleared first, so a finished callback is not kept. A result with null data does
				// nothing further.
				resultCallback = null;
				if (data != null) {
					LocalDataFilteringActivity.FilterResult newFilter = LocalDataFilteringActivity.getFilterResult(data);
					// The listener receives the new filter before other listeners are notified, so
					// they see any change it makes. The filter field here is not reassigned.
					listener.onResult(newFilter);
					notifyListeners(FilteredDataNode.this);
				}
			}
		};

		CoreApplication.getInstance().getActivityNavigator().openLocalFiltering(activity, dataStore, key, filter, resultCallback);
	}

	// Maps an index in the filtered array path back to the index in the unfiltered data
	@Override
	public DataValue getValue(String path) {
		// Example with arrayPath "items" and path "items[2].name": the suffix is "2].name",
		// indexEndPos is 1 and index is 2. If indexMap maps 2 to 7, restOfPath is ".name" and
		// realPath becomes "items[7].name". A path that merely starts with "items" but has no "["
		// after it goes to the superclass unchanged.
		if (path.startsWith(filter.arrayPath + "[")) {
			String pathSuffix = path.substring(filter.arrayPath.length() + 1);
			int indexEndPos = pathSuffix.indexOf("]");
			// Text between the brackets that is not a plain integer makes parseInt throw
			// NumberFormatException.
			int index = Integer.parseInt(pathSuffix.substring(0, indexEndPos));
			Integer virtualIndex = filter.indexMap.get(index);
			if (virtualIndex == null) {
				LogUtil.error(FilteredDataNode.class, "getData: index does not exist in filtered result");
				return null;
			}

			String restOfPath = path.substring(filter.arrayPath.length() + indexEndPos + 2);

			String realPath = filter.arrayPath + "[" + virtualIndex + "]" + restOfPath;

			return super.getValue(realPath);
		}
		return super.getValue(path);
	}

	@Override
	public int getKeyIndex(String val) {
		if (val.equals(filter.arrayPath)) {
			// The filtered array's size is the number of entries in indexMap, not the size stored
			// in the unfiltered data.
			return filter.indexMap.size();
		}

		return super.getKeyIndex(val);
	}
}
