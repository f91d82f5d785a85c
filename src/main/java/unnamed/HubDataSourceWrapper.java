/*
 * Wraps a hub data source's values in a FilterDataSource with filtering turned off, and lets
 * callers use keys either plainly or prefixed with the source's name. The name has its spaces
 * turned into underscores, and a dot after it is optional. Each lookup strips that prefix, uses
 * the stripped key when the underlying source contains it, and otherwise falls back to the key as
 * given. The source always reports itself as offline.
 */
package unnamed;

import com.rits.cloning.Cloner;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HubDataSourceWrapper extends FilterDataSource {

    /**
     * Name with underscores used as the key prefix; null when there is no hub source or it has no
     * name, and then keys are used as given.
     */
    protected final String dataSourceName;
    protected final APIHubDataSource hubDataSource;

    HubDataSourceWrapper(APIDataSourceData dataSourceData) {
        super(dataSourceData.getValues());
        setFiltering(false);
        APIHubDataSource apiHubDataSource = dataSourceData.getApiHubDataSource();
        if (apiHubDataSource != null) {
            // deepClone copies the whole object graph, so later changes to the data object's hub
            // source do not reach this wrapper.
            hubDataSource = Cloner.standard().deepClone(apiHubDataSource);
            String name = this.hubDataSource.getName();
            if (name != null) {
                this.dataSourceName = spacesToUnderscores(name);
            } else {
                this.dataSourceName = null;
            }
        } else {
            this.hubDataSource = null;
            this.dataSourceName = null;
        }
    }

    // Removes the data source name, and a dot right after it, from the key
    private String stripPrefix(String key) {
        if (dataSourceName == null) {
            return key;
        }
        // Pattern.quote keeps regex characters in the name literal. The match is anchored to the
        // start of the key. With name "Labs", "Labs.hb" gives "hb" and "Labs"
        // gives "".
        return key.replaceFirst("^" + Pattern.quote(dataSourceName) + "\\.?", "");
    }

    /**
     * Only plain spaces are replaced: "My Labs" becomes "My_Labs", while tabs stay as they are.
     */
    public static String spacesToUnderscores(String inputStr) {
        return inputStr.replaceAll(" ", "_");
    }

    /**
     * A prefixed key is tried stripped first and then as given. With name "Labs", "Labs.hb" checks
     * "hb" and then "Labs.hb". The prefix test needs no dot, so "LabsX" is also tried as "X".
     */
    @Override
    public boolean containsKey(String key) {
        if (dataSourceName != null && key.startsWith(dataSourceName)) {
            if (super.containsKey(stripPrefix(key))) {
                return true;
            }
        }
        if (super.containsKey(key)) {
            return true;
        }
        return false;
    }

    @Override
    public List<Integer> findPositions(String containerPath, int valueType, String property, int operator, String value) {
        String keyWithoutPrefix = stripPrefix(containerPath);
        // The stripped form is used only when the source knows it. Otherwise the path is passed
        // on unchanged.
        if (containsKey(keyWithoutPrefix)) {
            return super.findPositions(keyWithoutPrefix, valueType, property, operator, value);
        }
        return super.findPositions(containerPath, valueType, property, operator, value);
    }

    /**
     * Only labels that start with the name are tried stripped, and a null result from the stripped
     * label falls back to the label as given.
     */
    @Override
    public DataValue getValue(String label) {
        DataValue dataValue = null;
        if (dataSourceName != null && label.startsWith(dataSourceName)) {
            dataValue = super.getValue(stripPrefix(label));
        }
        if (dataValue == null) {
            return super.getValue(label);
        }
        return dataValue;
    }

    @Override
    public HashMap<Integer, Integer> getCountsMap(String containerPath, String orderByProperty, String orderByType, String ascending) {
        String keyWithoutPrefix = stripPrefix(containerPath);
        if (containsKey(keyWithoutPrefix)) {
            return super.getCountsMap(keyWithoutPrefix, orderByProperty, orderByType, ascending);
        }
        return super.getCountsMap(containerPath, orderByProperty, orderByType, ascending);
    }

    /**
     * Unlike getValue, the label is stripped without first checking that it starts with the name;
     * stripPrefix returns unprefixed labels unchanged anyway.
     */
    @Override
    public int getKeyIndex(String label) {
        if (containsKey(stripPrefix(label))) {
            return super.getKeyIndex(stripPrefix(label));
        }
        return super.getKeyIndex(label);
    }

    /**
     * Returns the hub source's raw name, with spaces, not the underscored prefix.
     */
    @Override
    public String getLabel() {
        if (hubDataSource != null) {
            return hubDataSource.getName();
        } else {
            return null;
        }
    }

    @Override
    public int findIndex(String key) {
        String keyWithoutPrefix = stripPrefix(key);
        if (containsKey(keyWithoutPrefix)) {
            return super.findIndex(keyWithoutPrefix);
        }
        return super.findIndex(key);
    }

    @Override
    public boolean isOffline() {
        return true;
    }
}
