/*
 * Base for editable form fields that read and write their value in the root container's edit-mode
 * data store. On restore, loadValue fills the view from the stored value, an existing value, an
 * asynchronously resolved default or the model value; saveValue builds a reused DataValue, writes
 * it and tags it with the validation outcome and the pages of paginated ancestor grids. Validation
 * combines the base view check, mandatory flags, per-rule validators and a subclass hook, keeping
 * the worst outcome. Focus and touch are tracked through the manager's single state listener, and
 * notifyValueChanged saves first, then triggers recalculation, then notifies listeners.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.belbemex.core.controllers.containers.gridlayout.GridBodyController;
import com.belbemex.core.controllers.containers.gridlayout.RecyclerBodyController;
import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker;
import com.belbemex.core.controllers.containers.gridlayout.Paginator;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.editableform.DefaultValueResolver;
import com.belbemex.core.helpers.editableform.EditableFieldValidator;
import com.belbemex.core.helpers.editableform.EditableFormLiveData;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.components.EditableComponentModel;
import com.belbemex.core.models.components.HubComponentValidationRules;
import com.belbemex.core.models.components.ListValue;
import com.belbemex.core.models.components.MetadataListModel;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * V must also implement EditableView so that onRender can switch the widget between editable and
 * read-only to match isNested.
 */
public abstract class EditableFormComponent<M extends EditableComponentModel, V extends View & EditableFormComponent.EditableView> extends DataComponentView<M, V> {
    public interface Callback {
        void onCallback();
    }

    public interface ValueChangeListener {
        void onValueChanged(Object rawValue, String stringValue);
    }

    public interface EnterFocusListener {
        void onFocusEntered();
    }

    public interface ExitFocusListener {
        void onFocusExited();
    }

    public interface TouchLossListener {
        void onTouchLost();
    }

    public interface EditableView {
        void setEditable(boolean editable);
    }

    /**
     * Each list is created on its first add, so null means nothing registered; every place that
     * fires listeners checks for null first.
     */
    private ArrayList<ValueChangeListener> valueListeners;
    private ArrayList<EnterFocusListener> enterFocusListeners;
    private ArrayList<ExitFocusListener> exitFocusListeners;
    private ArrayList<TouchLossListener> touchLossListeners;

    /**
     * @return value as a string to be transmitted as data
     */
    public String getRawValueString() {
        // A null raw value gives null rather than the text "null", and validation treats it the
        // same as an empty string.
        Object rawValue = getRawValue();

        if (rawValue == null) {
            return null;
        }
        return rawValue.toString();
    }

    public abstract Object getRawValue();
    public abstract Class<?> getValueType();

    /**
     * Last fallback in loadValue when neither a stored, current nor resolved default value is
     * available.
     */
    protected abstract String getModelValue(M model);
    /**
     * Turns the asynchronously loaded default list into the single display string used by
     * onListLoaded.
     */
    public abstract String extractValue(List<Object> values);

    protected abstract void displayError(String msg, boolean criticalError);
    protected abstract void clearDisplayedError();
    protected abstract void displayWarning(String msg);
    /**
     * No-op hook that loadValue calls with the stored or current DataValue once the display value
     * is set.
     */
    public void applyValidationResult(DataValue value) { }

    public abstract void setDisplayValue(String value);

    private void loadValue() {
        // Looks first at the value stored at this component's path in the edit-mode store.
        IndexedDataStore store = getManager().getRootContainer().currentEditModeData();
        DataValue value = store.getValue(getComponentPath());
        String loaded;
        boolean isListItem;

        if (value != null) {
            loaded = value.getValue();
            isListItem = false;
        } else {
            loaded = null;
            isListItem = false;
            // With no stored value, a parent path that is indexed in the store marks this field as
            // a list item, which skips the getValueString fallback below.
            if (getParent() != null) {
                String parentPath = getParent().getPath();

                if (parentPath != null) {
                    isListItem = store.hasIndex(parentPath);
                }
            }
        }

        if (loaded == null) {
            if (!isListItem) {
                loaded = getValueString();
            }
            // value is replaced by the current value so that applyValidationResult at the end
            // still has something to apply after a fallback.
            value = getCurrentValue();

            if (loaded == null) {
                // Uses the base isNested, so the read-only, "[*]." and calculated checks of the
                // override below do not block default resolution here.
                if (super.isNested()) {
                    EditableFormLiveData editable = DefaultValueResolver.INSTANCE.resolveDefaultValue(this);

                    if (editable != null) {
                        // Default value is resolved asynchronously; display it once loaded
                        editable.getObjectValues().observe(getActivity(), this::onListLoaded);
                        // Returning early skips display, save and applyValidationResult;
                        // onListLoaded does the display and save when the data arrives.
                        return;
                    }
                }
                // Example: no stored value, no parent index, getValueString null and no resolvable
                // default, so the model's value is displayed.
                loaded = getModelValue((M) getModel());
            }
            setDisplayValue(loaded);
            // A fallback value is written back only when the manager's focus controller is nested,
            // so it becomes stored data only in that context.
            if (getManager().getFocus().isNested()) {
                saveValue();
            }
        } else {
            // A stored value is shown as is and not saved again, since it already came from the
            // store.
            setDisplayValue(loaded);
        }

        if (value != null) {
            applyValidationResult(value);
        }
    }

    /**
     * Runs on every emission of the observed default, so each new list re-displays and may re-save
     * the value.
     */
    private void onListLoaded(List<Object> objects) {
        String value = extractValue(objects);

        setDisplayValue(value);
        if (getManager().getFocus().isNested()) {
            saveValue();
        }
    }

    /**
     * Copies the metadata of the list entry matching the current value onto the current DataValue;
     * any missing index, value or entry ends it silently.
     */
    private void applyListMetadata() {
        EditableComponentModel model = getModel();

        if (model instanceof MetadataListModel) {
            HashMap<String, ListValue> listMap = ((MetadataListModel) model).getListValueIndex();

            if (listMap == null) {
                return;
            }

            DataValue value = getCurrentValue();
            if (value == null) {
                return;
            }
            ListValue listValue = listMap.get(value.getValue());

            if (listValue == null) {
                return;
            }

            value.setMetadata(listValue.metadata);
        }
    }

    @Override
    public String getMetadataValue(String key) {
        // Falls back to the base lookup only when no metadata map exists, not when the map lacks
        // the key, which returns null.
        Map<String, String> metadata = getMetadataMap();

        if (metadata != null) {
            return metadata.get(key);
        }
        return super.getMetadataValue(key);
    }

    public final ValidationOutcome validate(boolean displayOutput) {
        String value = getRawValueString();

        return validateWith(displayOutput, value, getRawValue());
    }

    @Override
    public String getDisplayValue() {
        return getRawValueString();
    }

    /**
     * Fields that are not editable by the isNested override, or not visible, pass and have their
     * errors cleared.
     */
    protected final ValidationOutcome validateWith(boolean displayOutput, String value, Object rawValue) {
        if (!isNested() || !isVisibleInHierarchy()) {
            clearErrors();
            return ValidationOutcome.CORRECT;
        }
        V view = getView();
        EditableComponentModel model = getModel();
        ValidationOutcome result = super.validateView(view);
        boolean isMandatoryViaField = model.isMandatory();
        boolean isMandatoryViaDoc = model.isMandatoryForDocument();
        List<HubComponentValidationRules> validationRules = model.getHubComponentValidationRules();
        // Field-level mandatory yields PAGE_ERROR and document-level only yields ERROR; example:
        // mandatory for the document, value "", gives ERROR and shows the mandatory message as
        // critical.
        boolean isMandatory = isMandatoryViaField || isMandatoryViaDoc;

        if (isMandatory) {
            if (value == null || value.isEmpty()) {
                if (isMandatoryViaField) {
                    result = ValidationOutcome.PAGE_ERROR;
                } else {
                    result = ValidationOutcome.ERROR;
                }
                if (displayOutput) {
                    showError(model.getMandatoryMessage(), true);
                }
            } else if (displayOutput) {
                // With a value present, the mandatory message goes through showWarning, which also
                // removes that message from the selection banner.
                showWarning(model.getMandatoryMessage());
            }
        }

        if (validationRules != null) {
            for (HubComponentValidationRules rule : validationRules) {
                // An empty value never runs the rule's validator, so rules alone cannot fail an
                // empty field; only its message is shown as a warning.
                if (value == null || value.isEmpty()) {
                    if (displayOutput) {
                        showWarning(rule.getMessage());
                    }
                } else {
                    EditableFieldValidator validator = new EditableFieldValidator(rule);
                    ValidationOutcome ruleOutcome = validateRule(validator, value, rawValue);

                    // Outcomes only move toward worse, so a later passing rule cannot undo an
                    // earlier failure.
                    if (ruleOutcome.isWorseThan(result)) {
                        result = ruleOutcome;
                    }
                    if (ruleOutcome.isWorseThan(ValidationOutcome.CORRECT)) {
                        if (displayOutput) {
                            // Rule failures below ERROR are shown as non-critical.
                            boolean critical = ruleOutcome.isAtLeast(ValidationOutcome.ERROR);

                            showError(rule.getMessage(), critical);
                        }
                    } else if (displayOutput) {
                        showWarning(rule.getMessage());
                    }
                }
            }
        }

        ValidationOutcome customResult = validateCustom(displayOutput, value, rawValue);

        if (customResult.isWorseThan(result)) {
            result = customResult;
        }

        // Errors are cleared only when every check passed; otherwise the messages shown above
        // remain.
        if (result == ValidationOutcome.CORRECT) {
            clearErrors();
        }
        return result;
    }

    /**
     * Subclass hook; its outcome is merged only if it is worse than the result so far.
     */
    protected ValidationOutcome validateCustom(boolean displayOutput, String value, Object rawValue) {
        return ValidationOutcome.CORRECT;
    }

    /**
     * Default ignores rawValue and checks the string form only; subclasses can override to use the
     * typed value.
     */
    protected ValidationOutcome validateRule(EditableFieldValidator validator, String value, Object rawValue) {
        return validator.validate(value);
    }

    @Override
    public boolean isNested() {
        // Editable only when not read-only, nested in the base sense, not calculated, and with a
        // path that is null or free of "[*].".
        String componentPath = getComponentPath();
        boolean isCalculated = DataSourceBase.isCalculated(componentPath);

        return !getModel().isReadOnly() && super.isNested()
                && (componentPath == null || !componentPath.contains("[*]."))
                && !isCalculated;
    }

    @Override
    public boolean copyPointInTimeValue() {
        // Returns true when the base copied a value or when an asynchronous copy has been
        // scheduled here; false when a reference value already exists or no lookup is needed.
        if (super.copyPointInTimeValue()) {
            return true;
        }
        if (getModel().isPointInTime()) {
            String path = getPath();
            IndexedDataStore store = getManager().getRootContainer().getReferenceDataStore();
            DataValue dataValue = store.getValue(path);

            if (dataValue == null) {
                DefaultValueResolver resolver = DefaultValueResolver.INSTANCE;

                if (resolver.needsDataLookup(getModel().getDefaultValue())) {
                    // Store a copy of the first resolved default value once it arrives
                    resolver.resolveDefaultValue(this).getDataValues().observe(getActivity(), data -> {
                        // Only the first resolved value is copied, under this component's path,
                        // into the reference store; an empty list stores nothing.
                        for (DataValue value : data) {
                            DataValue copy = value.createCopy();

                            copy.setPath(path);
                            store.setValue(copy);
                            return;
                        }
                    });
                    return true;
                }
            }
        }

        return false;
    }

    public void showError(String msg, boolean critical) {
        // The field shows the error itself, and portal activities also register it on the
        // selection banner; other activities get only the field display.
        displayError(msg, critical);

        CoreBaseActivity activity = getActivity();

        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).getSelectionBanner().setChoice(this, msg, critical);
        }
    }

    public void showWarning(String msg) {
        displayWarning(msg);

        CoreBaseActivity activity = getActivity();

        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).getSelectionBanner().removeChoice(this, msg);
        }
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice makes it fire twice.
     */
    public final synchronized void addValueChangeListener(ValueChangeListener listener) {
        if (valueListeners == null) {
            valueListeners = new ArrayList<>();
        }
        valueListeners.add(listener);
    }

    public synchronized void addEnterFocusListener(EnterFocusListener listener) {
        if (enterFocusListeners == null) {
            enterFocusListeners = new ArrayList<>();
        }
        enterFocusListeners.add(listener);
    }

    public synchronized void addExitFocusListener(ExitFocusListener listener) {
        if (exitFocusListeners == null) {
            exitFocusListeners = new ArrayList<>();
        }
        exitFocusListeners.add(listener);
    }

    public synchronized void addTouchLossListener(TouchLossListener listener) {
        if (touchLossListeners == null) {
            touchLossListeners = new ArrayList<>();
        }
        touchLossListeners.add(listener);
    }

    @Override
    protected void onRestore(Bundle savedInstance, boolean viewRestored) {
        super.onRestore(savedInstance, viewRestored);
        // The value must be in the view before saveValue, which reads it back through getRawValue.
        loadValue();
        if (viewRestored) {
            saveValue();
            validate(true);
        }
    }

    public void clearErrors() {
        // Unlike showWarning, which removes one message, this removes the whole field from the
        // banner.
        clearDisplayedError();

        CoreBaseActivity activity = getActivity();

        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).getSelectionBanner().removeField(this);
        }
    }

    public void saveValue() {
        IndexedDataStore store = getManager().getRootContainer().currentEditModeData();
        DataValue dataValue = buildDataValue();
        ApiDataSource dataSource = getManager().getRootContainer().findFilterOrSource(getComponentPath(), false, false);
        String path = getPath();

        if (dataValue != null) {
            dataValue.setPath(path);
            // The store is written only without a data source, with a filtering source, or when
            // the source has a value at this component path; otherwise the value is built and
            // tagged but not stored.
            if (dataSource == null || dataSource.isFiltering() || dataSource.hasValue(getComponentPath())) {
                store.setValue(dataValue);
            }
        }

        if (dataValue != null) {
            // Warning state is reset on each save so an outcome from an earlier save does not
            // linger.
            dataValue.setValidationWarning(null);
            dataValue.setWarningPosition(null);
            if (isNested()) {
                // Validates silently; display is left to validateCurrent and onRestore.
                ValidationOutcome outcome = validate(false);

                if (outcome.isWorseThan(ValidationOutcome.CORRECT)) {
                    dataValue.setValidationWarning(outcome);

                    // Maps each paginated ancestor's debug path to its current page; example: a
                    // field in a grid on page 2 inside a recycler on page 0 yields two entries.
                    HashMap<String, Integer> position = new HashMap<>();

                    dataValue.setWarningPosition(position);

                    ComponentController comp = getParent();

                    // Record the current page of every paginated ancestor grid
                    while (comp != null) {
                        Paginator pager;

                        if (comp instanceof GridBodyController) {
                            pager = ((GridBodyController) comp).getPaginator();
                        } else if (comp instanceof RecyclerBodyController) {
                            pager = ((RecyclerBodyController) comp).getPager();
                        } else {
                            pager = null;
                        }

                        if (pager != null) {
                            int page = pager.getCurrentPage();

                            position.put(comp.getDebugPath(), page);
                        }
                        comp = comp.getParent();
                    }
                }
            }
        }
    }

    /**
     * One DataValue is reused across saves; its dictionary id and lastUpdatedBy are set only on
     * the first build.
     */
    private DataValue cachedValue = null;

    /**
     * Subclass hook to supply a specialised DataValue type.
     */
    protected DataValue createDataValue() {
        return new DataValue();
    }

    public DataValue buildDataValue() {
        EditableComponentModel model = getModel();
        String ddi = model.getLinkedDataDictionaryId();
        String path = getComponentPath();

        // No dictionary id and no path leaves nothing to identify the value, so nothing is built
        // and saveValue skips the store.
        if (ddi == null && path == null) {
            LogUtil.debug(this, "DDI and path missing!");
            return null;
        }

        // Paths containing "[*]." never build a value, matching their exclusion in isNested.
        if (path != null && path.contains("[*].")) {
            return null;
        }

        if (cachedValue == null) {
            cachedValue = createDataValue();
            cachedValue.setDataDictionaryId(ddi);
            cachedValue.setLastUpdatedBy(AuthSession.instance.getToken());
        }

        String value = getRawValueString();

        // Value, update time and metadata are refreshed on every build, even for the cached
        // object.
        cachedValue.setValue(value);
        cachedValue.setLastUpdatedDate(DateUtils.formatIso(new Date()));

        Map<String, String> metadata = getMetadataMap();

        cachedValue.setMetadata(metadata);
        return cachedValue;
    }

    public Map<String, String> getMetadataMap() {
        EditableComponentModel model = getModel();

        // Null for models without list metadata or without a list index.
        if (!(model instanceof MetadataListModel)) {
            return null;
        }
        HashMap<String, ListValue> listMap = ((MetadataListModel) model).getListValueIndex();

        if (listMap == null) {
            return null;
        }

        Object rawValue = getRawValue();

        if (rawValue instanceof Iterable) {
            // Multi-select: join each metadata key's values across all selected items
            HashMap<String, String> metadata = new HashMap<>();

            // Keys are gathered from every list entry, not only the selected ones, so each known
            // key appears in the result.
            HashSet<String> keys = new HashSet<>();

            for (ListValue value : listMap.values()) {
                if (value != null && value.metadata != null) {
                    keys.addAll(value.metadata.keySet());
                }
            }

            for (String key : keys) {
                StringBuilder buffer = new StringBuilder();

                // Values are joined in selection order with empty slots kept; example: selected a
                // and b, where only a has color=red, gives color "red,".
                for (Object obj : (Iterable) rawValue) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    ListValue listValue = listMap.get(obj.toString());
                    String subValue = null;

                    if (listValue != null) {
                        if (listValue.metadata != null) {
                            subValue = listValue.metadata.get(key);
                        }
                        if (subValue != null) {
                            buffer.append(subValue);
                        } else {
                            buffer.append("");
                        }
                    } else {
                        buffer.append("");
                    }
                }

                metadata.put(key, buffer.toString());
            }
            return metadata;
        } else {
            String value = getRawValueString();
            // Single value: the entry is looked up by the raw string and its own metadata map is
            // returned.
            ListValue listValue = listMap.get(value);

            if (listValue != null) {
                return listValue.metadata;
            }
        }
        return null;
    }

    @Override
    protected void onRender(Bundle savedInstance, boolean viewRestored) {
        // Editability is set before the base render, and list metadata is applied after it, once
        // the current value is available.
        getView().setEditable(isNested());
        super.onRender(savedInstance, viewRestored);
        applyListMetadata();
    }

    public final ValidationOutcome validateCurrent() {
        // Messages are displayed only once the component is finished; before that it validates
        // silently.
        return validate(isFinished());
    }

    /**
     * Ignored until the component is finished. The previously focused field first loses touch and
     * focus, then this one enters focus. Enter listeners fire only when focus actually moves.
     */
    public final synchronized void requestFocus() {
        if (isFinished()) {
            // The manager holds at most one focused component; the previous holder loses touch
            // before focus so its touch-loss listeners run first.
            EditableFormComponent previouslyFocused = getManager().getStateListener();

            if (previouslyFocused != this) {
                if (previouslyFocused != null) {
                    previouslyFocused.releaseTouch();
                    previouslyFocused.releaseFocus();
                }
                onEnterFocus();
                if (enterFocusListeners != null) {
                    for (EnterFocusListener listener : enterFocusListeners) {
                        listener.onFocusEntered();
                    }
                }
            }
            // Set even when this component already holds focus, which leaves the holder unchanged.
            getManager().setStateListener(this);
        }
    }

    public final synchronized void releaseFocus() {
        // Only the current holder can release focus; the holder is cleared after exit listeners
        // run.
        if (isFinished()) {
            EditableFormComponent previouslyFocused = getManager().getStateListener();

            if (previouslyFocused == this) {
                onExitFocus();
                if (previouslyFocused.exitFocusListeners != null) {
                    for (ExitFocusListener listener : (ArrayList<ExitFocusListener>) previouslyFocused.exitFocusListeners) {
                        listener.onFocusExited();
                    }
                }
                getManager().setStateListener(null);
            }
        }
    }

    protected void onEnterFocus() {
        LogUtil.debug(this, "onEnterFocus");
    }

    protected void onExitFocus() {
        LogUtil.debug(this, "onExitFocus");
    }

    protected void onLoseTouch() {
        LogUtil.debug(this, "OnLoseTouch");
    }

    @Override
    protected final ValidationOutcome validateView(V flexComponent) {
        // Routes base validation through validateCurrent; validateWith calls the base validateView
        // directly, so this does not recurse.
        return validateCurrent();
    }

    public final synchronized void releaseTouch() {
        // Fires touch-loss hooks but keeps the focus holder; requestFocus pairs it with
        // releaseFocus.
        if (isFinished()) {
            EditableFormComponent previouslyFocused = getManager().getStateListener();

            if (previouslyFocused == this) {
                onLoseTouch();
                if (previouslyFocused.touchLossListeners != null) {
                    for (TouchLossListener listener : (ArrayList<TouchLossListener>) previouslyFocused.touchLossListeners) {
                        listener.onTouchLost();
                    }
                }
            }
        }
    }

    public synchronized void notifyValueChanged() {
        // Ignored until finished; saving first lets the recalculation and listeners see the new
        // stored value.
        if (isFinished()) {
            saveValue();
            onValueChanged();
            if (valueListeners != null) {
                for (ValueChangeListener listener : valueListeners) {
                    // Each listener receives the raw value and its string form, read again for
                    // each call.
                    listener.onValueChanged(getRawValue(), getRawValueString());
                }
            }
        }
    }

    protected void onValueChanged() {
        LogUtil.debug(this, "onValueChanged: " + getRawValueString());

        ComponentController rootComponent = getManager().getFocus();

        // When the manager's focus controller is a HubDetailController with a grid controller, the
        // grid prepares its selection before recalculation.
        if (rootComponent instanceof HubDetailController) {
            GridStateTracker gridController = ((HubDetailController) rootComponent).getGridLayoutController();

            if (gridController != null) {
                gridController.prepareSelection();
            }
        }

        DataCalculator calculator = getManager().getInteractionHandler();

        if (calculator != null) {
            // Recalculates the values that depend on this field through the manager's interaction
            // handler, when one is set.
            calculator.recalculateForController(this);
        }
    }

    public ApiDataSource getFieldRecord(boolean isModel) {
        ComponentController parent = getParent();
        String source;

        // The && binds first: a lookup by parent name happens when there is no parent, or when
        // editability differs from the parent and isModel is false; otherwise the base config is
        // used.
        if (parent == null || isNested() != parent.isNested() && !isModel) {
            source = getParentName();
        } else {
            return super.getConfig();
        }
        return getManager().getRootContainer().findSourceWithFallback(source, isNested(), getModel().isPointInTime(), null);
    }

    public void getGlobalRect(Rect r) {
        // Fills r with the view's visible area in global coordinates; the visibility flag this
        // call returns is discarded.
        getView().getGlobalVisibleRect(r);
    }
}
