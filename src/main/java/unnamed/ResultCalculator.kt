/*
 * Applies property changes to UI component controllers, runs calculations over data sources, and
 * sends form data to a workflow service. setComponentProperty tries a fixed chain of special-case
 * handlers, and the first one that returns true wins; otherwise the property is set on a deep
 * clone of the model. Most handlers do not touch the UI directly but put keyed actions into a
 * shared concurrent queue. Only runPendingActions drains that queue, on the main dispatcher, so
 * queued reloads, value updates and validation wait until it is called. runWorkflow collects data
 * values keyed by path and reports progress through StateCallbacks on the source component.
 */
package unnamed

import com.rits.cloning.Cloner
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.editableform.ExecuteWorkflowById
import com.belbemex.core.communication.api.editableform.WorkflowExecutionData
import com.belbemex.core.communication.api.editableform.WorkflowExecutionInfo
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.controllers.components.AddressDisplayTextBoxController
import com.belbemex.core.controllers.components.DataFormatController
import com.belbemex.core.controllers.components.GraphComponentController
import com.belbemex.core.controllers.containers.gridlayout.GridColumnController
import com.belbemex.core.controllers.containers.gridlayout.GridLayoutController
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.HubDataFactory
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.ui.RepeatingRowGridBuilder
import com.belbemex.core.models.base.ComponentData
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.base.gridlayout.GridModel
import com.belbemex.core.models.base.gridlayout.GridViewDesignInfo
import com.belbemex.core.models.components.EditableComponentModel
import com.belbemex.core.security.AuthSession
import java.util.Date
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResultCalculator(
        private val treeControl: ViewRegistry
) {
    /**
     * The coroutine currently draining actionQueue; while it is active, runPendingActions does not
     * start a second one.
     */
    private var pendingJob: Job? = null

    private val cloner = Cloner()
    /**
     * A concurrent queue lets actions be added while the main-thread coroutine is polling it.
     */
    private val actionQueue: Queue<QueuedAction> = ConcurrentLinkedQueue<QueuedAction>()

    /**
     * The key names the kind of action and its target, for example "invalidate_" plus the debug
     * path; enqueueAction compares it when deduplicating.
     */
    class QueuedAction(val key: String, val runnable: Runnable)

    private fun <M> setReflectiveProperty(model: M, name: String, value: String) : Boolean {
        return PropertyAccessor.setProperty(model, name, value)
    }

    /**
     * The controller's model is replaced rather than mutated in place. If the property is not
     * found, the error is logged but the unchanged clone is still assigned and a reload is still
     * queued.
     */
    private fun <M> updateClonedProperty(target: ComponentController<M, *>, name: String, value: String) {
        val clonedModel = cloner.deepClone(target.model)

        setPropertyOrLog(clonedModel, name, value)

        target.model = clonedModel
        scheduleInvalidate(target)
    }

    /**
     * Handles only editable components that are bound to a path and whose valuePropertyNames
     * contains the name, compared case-insensitively. For example, names ["Value", "Text"] match
     * "text". The value is then written as a display value through the queue rather than by
     * reflection.
     */
    private fun setEditableValueProperty(target: ComponentController<*, *>, name: String, value: String) : Boolean {
        if (target !is EditableFormComponent) {
            return false
        }

        val model = target.model as EditableComponentModel
        if (model.path == null)
        {
            return false
        }

        val names = model.valuePropertyNames ?: return false

        for (propName in names) {
            if (!propName.equals(name, true)) continue

            scheduleEditableValueUpdate(target, value)
            return true
        }
        return false
    }

    /**
     * Acts only when EnableDateTimeInput is switched off on a DatePickerField. It then re-stores
     * the selected date in ISO form. A true value returns false, so setComponentProperty falls
     * through to the generic cloned update.
     */
    private fun setDateTimeInputProperty(target: ComponentController<*, *>, name: String, value: String) : Boolean {
        if (target !is DatePickerField || !"EnableDateTimeInput".equals(name, true))
        {
            return false
        }

        val enableDateTimeInput = ValueParser.parseBoolean(value)

        if (!enableDateTimeInput)
        {
            updateClonedProperty(target, name, value)

            val date = target.selectedDateTime

            if (date != null) {
                scheduleEditableValueUpdate(target, DateUtils.formatIso(date))
            }
            return true
        }

        return false
    }

    /**
     * Unlike the other handlers, this one sets zIndex on the live model without cloning it and
     * without queuing a reload; a value that cannot be parsed becomes null. It returns true only
     * under a GridColumnController parent. Otherwise it returns false after zIndex is already set,
     * so the generic cloned update also runs.
     */
    private fun setZIndexProperty(target: ComponentController<*, *>, name: String, value: String): Boolean {
        if (!name.equals("ZIndex", true) || target !is DataComponentView) {
            return false
        }

        val model = target.model as ComponentData
        model.zIndex = ValueParser.parseIntOrNull(value)
        target.updateVisibility()

        val parent = target.parent ?: return false

        if (parent is GridColumnController) {
            parent.updateZIndices()
            return true
        }

        return false
    }

    private fun setGridProperty(target: ComponentController<*, *>, type: Int, name: String, value: String): Boolean {
        // Only types 2 through 7 are grid targets. Type 8, for example, returns false and the
        // chain continues.
        if (type < 2 || type >= 8) return false

        if (target.model !is GridModel) {
            LogUtil.error(this, "target is not a grid for target type:" + type)
            // Returning true stops the chain, so no other handler sets the property on this
            // non-grid target.
            return true
        }

        val target = target as ComponentController<GridModel, *>
        val model = cloner.deepClone(target.model)

        if (model.gridViewDesignInfo == null) {
            model.gridViewDesignInfo = GridViewDesignInfo()
        }

        // The design info is tried first and the grid model second. If both fail, the method
        // returns before assigning the clone, so the controller keeps its old model.
        if (!setReflectiveProperty(model.gridViewDesignInfo, name, value)) {
            if (!setReflectiveProperty(model, name, value)) {
                LogUtil.error(this, "set grid property not success")
                return true
            }
        }
        target.model = model
        scheduleInvalidate(target)

        return true
    }

    /**
     * This handler is first in the chain, so every property of a GridLayoutController ends here.
     * The property is set on originalModel in place, and the displayed grid model is then rebuilt
     * from it.
     */
    private fun setRepeatingRowProperty(target: ComponentController<*, *>, name: String, value: String): Boolean {
        if (target !is GridLayoutController)
            return false

        val originalModel = target.model.originalModel
        setPropertyOrLog(originalModel, name, value)

        target.model = RepeatingRowGridBuilder.buildGridComponent(originalModel)
        scheduleInvalidate(target)

        return true
    }

    /**
     * Either mandatory flag is accepted. Turning it off clears the existing warnings of the
     * subtree before revalidation is queued.
     */
    private fun setMandatoryProperty(controller: ComponentController<*, *>, name: String, value: String) : Boolean {
        val isMandatory = name.equals("IsMandatory", true) || name.equals("IsMandatoryForDocument", true);
        if (!isMandatory) return false

        if (!ValueParser.parseBoolean(value))
        {
            clearValidationRecursive(controller)
        }
        updateClonedProperty(controller, name, value)
        scheduleValidateAll()
        return true
    }

    /**
     * A hidden component and its descendants lose their validation warnings before revalidation is
     * queued.
     */
    private fun setVisibleProperty(target: ComponentController<*, *>, name: String, value: String) : Boolean {
        if (!name.equals("IsVisible", true)) return false
        if (!ValueParser.parseBoolean(value))
        {
            clearValidationRecursive(target)
        }
        updateClonedProperty(target, name, value)
        scheduleValidateAll()
        return true
    }

    private fun <M> setPropertyOrLog(model: M, name: String, value: String) : Unit {
        if (setReflectiveProperty(model, name, value))
        {
            return
        }

        LogUtil.error(this, "property not found: " + name)
    }

    /**
     * Setting read-only clears the warnings of the subtree but queues no revalidation, unlike the
     * mandatory and visibility handlers.
     */
    private fun setReadOnlyProperty(target: ComponentController<*, *>, name: String, value: String): Boolean {
        if (name.equals("IsReadOnly", true)) {
            updateClonedProperty(target, name, value)

            if (ValueParser.parseBoolean(value)) {
                clearValidationRecursive(target)
            }

            return true
        }

        return false
    }

    /**
     * Clears the validation warnings of the target and all of its descendants.
     */
    private fun clearValidationRecursive(target: ComponentController<*, *>) {
        // Only editable components carry validation state; it is looked up in the root container's
        // edit-mode data by componentPath.
        if (target is EditableFormComponent) {
            val bindId = target.componentPath

            // remove validation state
            val state = target.manager.rootContainer.currentEditModeData()
            val dv = state.getValue(bindId)
            if (dv != null) {
                dv.validationWarning = null
                dv.warningPosition = null
                // The cleared value has to be written back with setValue.
                state.setValue(dv)
            }
        }

        // A null children copy ends the recursion at a leaf.
        val children = target.childrenCopy ?: return

        for (child in children) {
            clearValidationRecursive(child)
        }
    }

    private fun logPropertyUpdate(target: ComponentController<*, *>, name: String, value: String) {
        val key = target.computeKey()
        val model = target.model
        val targetName = when (model) {
            is ComponentData -> model.componentName + "(" + key + ")"
            else -> key
        }
        LogUtil.debug(ResultCalculator::class.java, "\t\t-> updateProperty: $targetName:$name->$value")
    }

    fun setComponentProperty(target: ComponentController<*, *>, type: Int, name: String, value: String) {
        logPropertyUpdate(target, name, value)

        // The || chain short-circuits, so the order decides which handler wins. For example, a
        // GridLayoutController never reaches the visibility handler.
        val handled =
                    setRepeatingRowProperty(target, name, value) ||
                        setVisibleProperty(target, name, value) ||
                        setGridProperty(target, type, name, value) ||
                        setEditableValueProperty(target, name, value) ||
                        setMandatoryProperty(target, name, value) ||
                        setReadOnlyProperty(target, name, value) ||
                        setDateTimeInputProperty(target, name, value) ||
                        setZIndexProperty(target, name, value)

        if (!handled) {
            updateClonedProperty(target, name, value)
        }
    }

    fun runPendingActions()
    {
        // An active job keeps polling until the queue is empty, so actions added meanwhile are
        // picked up by that job.
        if (pendingJob?.isActive == true) return

        // With no current activity, pendingJob becomes null and nothing runs; queued actions stay
        // for a later call.
        pendingJob = CoreApplication.getCurrentActivity()?.launch(Dispatchers.Main) {
            var action = actionQueue.poll()

            while (action != null) {
                val key = action.key

                LogUtil.info(ResultCalculator::class.java, "execute action: " + key)

                action.runnable.run()

                // Suspends between actions so the main thread can handle other work before the
                // next one.
                delay(1)

                action = actionQueue.poll()
            }
        }
    }

    private fun scheduleInvalidate(target: ComponentController<*, *>) {
        // Deduplicated, so several property changes on one target collapse into a single reload at
        // the end of the queue.
        enqueueAction("invalidate_" + target.debugPath, Runnable { markTargetDirty(target) }, true)
    }

    private fun markTargetDirty(target: ComponentController<*, *>) {
        target.reload(true)
    }

    private fun scheduleCalculation(target: ComponentController<*, *>) {
        // Not deduplicated: every calculation request for a target runs.
        enqueueAction("calculation_" + target.debugPath, Runnable { recalculateTarget(target) }, false)
    }

    private fun recalculateTarget(target: ComponentController<*, *>)
    {
        // The reload comes before the notification, so listeners see the recalculated state.
        target.reload(true)

        if (target is EditableFormComponent)
        {
            target.notifyValueChanged()
        }
    }

    private fun scheduleEditableValueUpdate(target: EditableFormComponent<*, *>, displayValue: String) {
        // Not deduplicated, so successive value updates run in order and the last one leaves the
        // final value.
        enqueueAction("updateEditableValue_" + target.debugPath, Runnable { setEditableValue(target, displayValue) }, false)
    }

    private fun setEditableValue(target: EditableFormComponent<*, *>, displayValue: String) {
        // The display value is set first, then saved, then validated, and listeners are notified
        // last.
        target.setDisplayValue(displayValue)
        target.saveValue();
        target.validate(true)

        target.notifyValueChanged()
    }

    // With deduplicate set, earlier queued actions with the same key are dropped first
    private fun enqueueAction(key: String, runnable: Runnable, deduplicate: Boolean) {
        if (deduplicate) {
            actionQueue.removeAll { action -> action.key == key }
        }

        actionQueue.add(QueuedAction(key, runnable))
    }

    private fun scheduleValidateAll() {
        // One shared key means at most one validate-all pass is waiting at any time.
        enqueueAction("validateAll", Runnable { validateAllComponents(this) }, true)
    }

    private fun validateAllComponents(calculator: ResultCalculator) {
        // Uses the registry given to the constructor, not the one passed to runCalculation.
        calculator.treeControl.focus.getValidationState()
    }

    fun  runCalculation(treeControl: ViewRegistry,  calculationId : String, target: ApiDataSource?) {
        val calculationMgr = treeControl.interactionHandler

        if (calculationMgr == null) {
            LogUtil.error(ResultCalculator::class.java, "runCalculation: Calculation Manager cannot be found")
            return
        }

        try {
            // For each data source, the results are computed, stored as data values, and each
            // result key is used as a component path to schedule refreshes.
            val run : (target: ApiDataSource) -> Unit = { dataSource ->
                val results = calculationMgr.calculate(dataSource, calculationId)
                storeCalculatedResults(dataSource, results)
                updateCalculatedComponents(treeControl, results.keys)
            }
            if (target != null) {
                run(target)
            } else {
                for (ds in treeControl.rootContainer.dataSources) {
                    run(ds)
                }
            }
        } catch (ex : Exception) {
            LogUtil.logException(ResultCalculator::class.java, ex)
        }
    }

    fun runWorkflow(
            bindId: String?,
            workflowId: String?,
            source: ComponentController<*, *>) {

        // Null, empty and whitespace-only ids are rejected before any data is collected.
        if (bindId == null || bindId.isBlank() || workflowId == null || workflowId.isBlank()) {
            LogUtil.error(this, "Cannot execute workflow, parameters are malformed")
            return
        }

        LogUtil.info(ResultCalculator::class.java, "\t\t-> runWorkFlow: " + bindId + "->" + workflowId)

        val focus = source.manager.focus

        if (focus !is HubDetailController)
        {
            LogUtil.error(ResultCalculator::class.java, "runWorkFlow: button used in non-detail view")

            // onFailed is called on every failure path, onStarted before the request,
            // and onCompleted only for a successful result.
            if (source is StateCallbacks)
            {
                source.onFailed()
            }

            return
        }

        // Keyed by path, so a later put for the same path replaces the earlier value.
        val dataMap = HashMap<String, DataValue>();

        if (focus.isNested)
        {
            val values = focus.getEditableFormData(false)

            for (dataValue in values)
            {
                val path = dataValue.path
                dataMap.put(path, dataValue)
            }
        }
        else {

            // A top-level detail first takes every data source's flattened values, then adds
            // components whose paths are still missing.
            for (mainController in focus.manager.rootContainer.dataSources) {
                val dataStore = mainController.dataStore
                val values = dataStore.flatten(false);

                for (dataValue in values)
                {
                    val path = dataValue.path
                    dataMap.put(path, dataValue)
                }
            }

            val controllers = focus.manager.tagIndex;
            for ((path, components) in controllers) {
                if (path == null || dataMap.containsKey(path))
                {
                    continue
                }

                // Only the first component registered under a path contributes a value.
                val component = components.iterator().next()

                if (component is EditableFormComponent) {
                    val data = component.buildDataValue()
                    if (data != null) {
                        // The value is deep-cloned so that setting its path does not change the
                        // component's own value.
                        val dataCopy = Cloner.standard().deepClone(data)
                        dataCopy.path = path
                        dataMap.put(path, dataCopy);
                    }
                }
            }
        }

        val isDataSourceSerialised = AppPreferences(CoreApplication.getAppContext()).isDataSourceSerialised
        // Filter sources are added last, so their fields override earlier values with the same
        // path.
        if (isDataSourceSerialised) {
            for (dataStore in focus.manager.rootContainer.filterSources) {
                for (field in dataStore.dataStore.flatten(false)) {
                    dataMap.put(field.path, field)
                }
            }
        }

        val dataArray = ArrayList(dataMap.values)
        var hubData = focus.hubData
        // Without existing hub data, new hub data is built from the focus schema id and the
        // session token; otherwise only its values are replaced.
        if (hubData == null) {
            val schemaId = focus.hubSchemaId
            val token = AuthSession.instance.token
            hubData = HubDataFactory.createHubData(schemaId, token, ServiceLocator.getInstance().patientContexts, dataArray, "", "", false, token, Date(), null, false)
        } else {
            hubData.values = dataArray
        }

        val data = WorkflowExecutionData()
        data.hubData = hubData
        data.patient = ServiceLocator.getInstance().currentPatient

        val executionInfo = WorkflowExecutionInfo()
        executionInfo.workflowId = workflowId;
        executionInfo.workflowExecutionData = data

        val wfExecutor : ApiTask<WorkflowExecutionResult> = ExecuteWorkflowById(executionInfo);

        val control = wfExecutor.apiControl
        control.logRequests = true

        control.notifyOnUi = false

        if (source is StateCallbacks)
        {
            // onStarted fires only after all the data has been built, just before the async call.
            source.onStarted()
        }

        wfExecutor.callAsync(CoreApplication.getCurrentActivity(), object : ApiTask.ResultCallback<WorkflowExecutionResult>() {
            override fun handleError(errNo: Int, err: String, exception: Exception): Boolean {
                if (source is StateCallbacks)
                {
                    source.onFailed()
                }
                return true
            }

            override fun onSuccess(res: WorkflowExecutionResult) {
                if (source is StateCallbacks)
                {
                    // A response is delivered through onSuccess even when the workflow reports
                    // failure, so the successful flag decides which callback fires.
                    if (res.successful) {
                        source.onCompleted()
                    }
                    else {
                        source.onFailed()
                    }
                }
            }
        });
    }

    /**
     * Runs two passes: first the exact result paths, then every address, data-format and graph
     * controller. A controller matched by both passes is scheduled twice, because calculations are
     * not deduplicated.
     */
    fun updateCalculatedComponents(treeControl: ViewRegistry, componentPaths : Set<String>) {
        val controllers = treeControl.tagIndex

        for (path in componentPaths) {
            val targets = controllers[path]

            if (targets == null) {
                LogUtil.warn(ResultCalculator::class.java, "updateCalculatedComponents: unable to find the controller $path")
                continue
            }

            for (target in targets) {
                scheduleCalculation(target)
            }
        }

        // also check refreshable components
        for (targets in controllers.values) {
            for (target in targets) {
                if (target is AddressDisplayTextBoxController
                        || target is DataFormatController
                        || target is GraphComponentController)
                {
                    scheduleCalculation(target)
                }
            }
        }
    }

    fun storeCalculatedResults(dataStore: ApiDataSource, calculatedResults: HashMap<String, String>) {
        // Only DataSourceBase stores are updated; results for any other ApiDataSource are dropped
        // without logging.
        if (dataStore !is DataSourceBase) return

        for ((key, value) in calculatedResults) {
            dataStore.dataStore.add(DataValue(key, value))
        }
    }
}
