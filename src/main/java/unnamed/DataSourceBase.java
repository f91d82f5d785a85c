package unnamed;

import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the data sources a hub's registry holds: the hub data they belong to, the values found
 * there by path, and the listeners told when the source's data changes.
 */
public abstract class DataSourceBase implements ApiDataSource {

    /**
     * Told when a source's data changed (filtered, reloaded, calculated).
     */
    public interface Listener {
        void onChanged(ApiDataSource dataStore);
    }

    private static final String DEMOGRAPHICS = "{demographics}";

    protected List<Listener> listeners = new CopyOnWriteArrayList<>();
    private HubData hubData;

    /**
     * A path written in braces (such as "{demographics}Forename") is worked out when read, not
     * stored, so no field can edit it.
     */
    public static boolean isCalculated(String path) {
        return path != null && path.startsWith("{");
    }

    /**
     * The current patient's demographic named after "{demographics}" (for example
     * "{demographics}Forename" or "{demographics}.Surname"), as text; null when there is no
     * patient or no such value.
     */
    public static String resolveDemographic(String expression) {
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();
        if (patient == null || expression == null || !expression.startsWith(DEMOGRAPHICS)) {
            return null;
        }
        String name = expression.substring(DEMOGRAPHICS.length()).replaceFirst("^\\.", "").trim();
        if (name.isEmpty()) {
            return null;
        }
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method method = patient.getClass().getMethod(getter);
            Object value = method.invoke(patient);
            return value != null ? value.toString() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void setHubData(HubData hubData) {
        this.hubData = hubData;
    }

    public HubData getHubData() {
        return hubData;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(ApiDataSource source) {
        for (Listener listener : listeners) {
            listener.onChanged(source);
        }
    }

    public String getLabel() {
        return null;
    }

    /**
     * The value stored under the path in the hub data's own values; null when there is none.
     */
    @Override
    public DataValue getValue(String absolutePath) {
        if (hubData == null || hubData.getValues() == null || absolutePath == null) {
            return null;
        }
        for (DataValue value : hubData.getValues()) {
            if (absolutePath.equals(value.getPath())) {
                return value;
            }
        }
        return null;
    }

    public boolean containsKey(String key) {
        return getValue(key) != null;
    }

    @Override
    public boolean hasValue(String containerPath) {
        return containsKey(containerPath);
    }
}
