/*
 * Groups behaviours by the source id they declare and indexes trigger handlers by id, then binds
 * those behaviours to component controllers, either once a form's layout completes or when a
 * component tree is attached. Binding reads each trigger's type and either runs its handler at
 * once or registers a controller listener that runs it later. A handler run sorts its conditions,
 * folds each condition's expressions into one boolean, and runs the matching actions or
 * else-actions before flushing pending writes. attachToForm must come before any handler run,
 * because handler runs and actions use the resolver, evaluator and writer it creates.
 */
package unnamed;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.behaviour.Behaviour;
import com.belbemex.core.models.behaviour.BehaviourTrigger;
import com.belbemex.core.models.behaviour.ConditionalExpression;
import com.belbemex.core.models.behaviour.HandlerAction;
import com.belbemex.core.models.behaviour.TriggerCondition;
import com.belbemex.core.models.behaviour.TriggerHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BehaviourManager {
    /**
     * Weak-references set holds all component controllers that have been attached to this
     * BehaviourManager so far. The purpose of this set is to stop attaching a component controller
     * twice or more if that component and its children are traversed more than once.
     */
    private final Set<ComponentController> attachedComponents =
            Collections.newSetFromMap(new WeakHashMap<ComponentController, Boolean>());

    /**
     * Behaviours keyed by the source id each declares. The null or blank key stands for the
     * focused component in attachToForm, while attachComponent looks up by component.computeKey().
     */
    private final HashMap<String, Set<Behaviour>> behavioursBySource;

    /**
     * Trigger handlers keyed by id. A later handler with the same id replaces an earlier one.
     */
    private final HashMap<String, TriggerHandler> handlersById;

    /**
     * This field and the two below stay null until attachToForm assigns them.
     */
    private TargetResolver controlLookup;
    private ExpressionEvaluator expressionEvaluator;
    private ResultCalculator propertyWriter;

    /**
     * Neither list may be null, since both are walked with for-each.
     */
    public BehaviourManager(final List<Behaviour> behaviourDMs, final List<TriggerHandler> triggerHandlerDMs) {
        handlersById = new HashMap<>();
        behavioursBySource = new HashMap<>();

        /*categorize behaviour information to trigger handlers and behaviours*/
        for (Behaviour detailDM : behaviourDMs) {
            String sourceId = detailDM.getSourceId();
            // Each source's set is created the first time that source is seen, so all behaviours
            // with the same source share one set; a null source id is a valid HashMap key.
            Set<Behaviour> detail = behavioursBySource.get(sourceId);
            if (detail == null) {
                detail = new HashSet<>();
                behavioursBySource.put(sourceId, detail);
            }

            detail.add(detailDM);
        }

        for (TriggerHandler triggerHandler : triggerHandlerDMs) {
            // Duplicate ids keep the last handler in list order.
            handlersById.put(triggerHandler.getId(), triggerHandler);
        }
    }

    /**
     * Marks the controller as attached, then wires every trigger of the behaviour to its handler.
     * Type 1 runs at once; 2 runs at once unless disabled, then on each value change; 3 runs on
     * focus enter; 4 runs on touch loss and on focus exit; 5 runs on press.
     */
    private void bindBehaviour( Behaviour behavior, final ComponentController sourceController) {
        // Recorded before any trigger runs, so a later attachComponent on this controller returns
        // early, skipping its subtree as well.
        attachedComponents.add(sourceController);

        // initialize run connection by triggers
        List<BehaviourTrigger> behaviourTriggers = behavior.getBehaviourTriggers();
        if (behaviourTriggers != null) {
            for (BehaviourTrigger trigger : behaviourTriggers) {
                final TriggerHandler triggerHandler =
                        handlersById.get(trigger.getHandlerId());
                // A trigger whose handler id is not in handlersById is logged and skipped, and the
                // other triggers still bind.
                if (triggerHandler == null) {
                    LogUtil.error(this, "trigger handler not found: "+ trigger.getHandlerId());
                    continue;
                }

                // use a lambda function as a callback for trigger to handler execution
                int triggerType = trigger.getTriggerType();
                // There is no default branch, so any other trigger type binds nothing and logs
                // nothing.
                switch (triggerType) {
                    case 1:
                        // immediately run trigger handler
                        runTriggerHandler(sourceController, triggerHandler);
                        break;

                    case 5:
                        // press
                        if ((sourceController instanceof DataComponentView)) {
                            ((DataComponentView)sourceController).addListener(() -> onPressTriggered(sourceController, triggerHandler));
                        } else {
                            LogUtil.error(this, "onPress trigger set on non-editable control");
                        }
                        break;
                    // Two listeners are registered for one exit trigger, and the handler runs on
                    // each of the two events.
                    case 4:
                        // exit
                        if ((sourceController instanceof EditableFormComponent)) {
                            EditableFormComponent sourceControlFocusable =  (EditableFormComponent)sourceController;
                            sourceControlFocusable.addTouchLossListener(() -> onEditStarted(sourceController, triggerHandler));
                            sourceControlFocusable.addExitFocusListener(() -> onEditEnded(sourceController, triggerHandler));
                        } else {
                            LogUtil.error(this, "onExit trigger set on non-editable control");
                        }
                        break;
                    case 3:
                        // enter
                        if ((sourceController instanceof EditableFormComponent)) {
                            ((EditableFormComponent)sourceController).addEnterFocusListener(() -> onEnterTriggered(sourceController, triggerHandler));
                        } else {
                            LogUtil.error(this, "onEnter trigger set on non-editable control");
                        }
                        break;
                    // The immediate run does not depend on the controller type, so it happens even
                    // when the listener cannot be attached below.
                    case 2:
                        // value change
                        if (!trigger.isDisableRunningAtViewIsReady()) {
                            runTriggerHandler(sourceController, triggerHandler);
                        }

                        if ((sourceController instanceof EditableFormComponent)) {
                            ((EditableFormComponent)sourceController).addValueChangeListener((r, s) -> onValueChanged(sourceController, triggerHandler, r, s));
                        } else {
                            LogUtil.error(this, "Value change trigger set on non-editable control");
                        }
                        break;
                }

            }
        }
    }

    /**
     * Runs each action value as a formula against the source's manager; no targets are resolved.
     * Values without a comma are logged and skipped, and a null value list is logged once.
     */
    private void executeCalculation(final ComponentController  sourceController, HandlerAction action) {
        if (action.getHandlerActionValues() == null) {
            LogUtil.error(this, "actionValue is null");
            return;
        }
        for (String formula: action.getHandlerActionValues()) {
            LogUtil.debug(BehaviourManager.class, "\t->" + "executeCalculation: " + formula);
            int index = formula.indexOf(',');
            if (index < 0) {
                LogUtil.error(this, "set property value malformed: " + formula);
                continue;
            }

            // Only the text after the first comma is kept and trimmed; "Total, A+B" becomes "A+B".
            formula = formula.substring(index + 1).trim();
            propertyWriter.runCalculation(sourceController.getManager(), formula, null);
        }
    }

    /**
     * Each value is a property name, written as an empty string on every resolved target. When the
     * source implements StateCallbacks, onCompleted runs after each write. A null value list is
     * logged once per target.
     */
    private void executeClearPropertyAction(ComponentController sourceController, HandlerAction action) {
        // Null entries returned by the resolver are logged and skipped; the other targets are
        // still processed.
        for (ComponentController targetController : controlLookup.findActionTargets(sourceController, action.getTargetId())) {
            if (targetController == null) {
                LogUtil.error(this, "action target not found: " + action.getTargetId());
                continue;
            }

            if (action.getHandlerActionValues() == null) {
                LogUtil.error(this, "actionValue is null");
                continue;
           }

            LogUtil.debug(BehaviourManager.class, "\t->" + "executeClearProperty");
            for (String propertyItem: action.getHandlerActionValues()) {
                // Property names are passed as they are, without the trimming that
                // executeSetPropertyAction applies.
                propertyWriter.setComponentProperty(targetController, action.getTargetType(), propertyItem, "");

                if (sourceController instanceof StateCallbacks) {
                    ((StateCallbacks)sourceController).onCompleted();
                }
            }
        }
    }

    /**
     * Each value is "name,value", split at the first comma only, so "Text, a,b" writes "a,b" to
     * Text. For each well-formed item, a StateCallbacks source gets onStarted before the
     * write and onCompleted after it. Malformed items trigger neither callback.
     */
    private void executeSetPropertyAction(ComponentController sourceController, HandlerAction action) {
        for (ComponentController targetController : controlLookup.findActionTargets(sourceController, action.getTargetId())) {
            if (targetController == null) {
                LogUtil.error(this, "action target not found: " + action.getTargetId());
                continue;
            }

            if (action.getHandlerActionValues() == null) {
                LogUtil.error(this, "set property value/actionValue is null");
                continue;
            }

            for (String propertyItem : action.getHandlerActionValues()) {
                // calculates property name and value
                LogUtil.debug(BehaviourManager.class, "\t->" + "executeSetPropertyAction: " + propertyItem);
                // Only the first comma splits the item; a value with no comma is logged and
                // skipped before any callback runs.
                int index = propertyItem.indexOf(',');
                if (index < 0) {
                    LogUtil.error(this, "set property value malformed: " + propertyItem);
                    continue;
                }

                // The flag is taken before onStarted so the onCompleted below pairs with the same
                // item.
                boolean hasStateSequence = false;
                if (sourceController instanceof StateCallbacks) {
                    hasStateSequence = true;
                    ((StateCallbacks)sourceController).onStarted();
                }

                // Both halves are trimmed, so " Visible , 1 " writes "1" to "Visible"; an item
                // such as ",x" yields an empty name.
                String propertyName = propertyItem.substring(0, index).trim();
                String propertyValue = propertyItem.substring(index + 1).trim();

                propertyWriter.setComponentProperty(targetController, action.getTargetType(), propertyName, propertyValue);

                if (hasStateSequence) {
                    ((StateCallbacks)sourceController).onCompleted();
                }
            }
        }
    }

    /**
     * Splits each value at its first comma into a workflow name and value, both trimmed, and hands
     * them to runWorkflow with the source controller; no targets are resolved.
     */
    private void executeWorkflowAction(ComponentController sourceController, HandlerAction action) {
        if (action.getHandlerActionValues() == null) {
            LogUtil.error(this, "run workflow value/actionValue is null");
        } else {
            for (String workflowItem : action.getHandlerActionValues()) {
                LogUtil.debug(BehaviourManager.class, "\t->" + "executeWorkflowAction: " + workflowItem);

                int index = workflowItem.indexOf(',');
                if (index < 0) {
                    LogUtil.error(this, "set property value malformed: " + workflowItem);
                    continue;
                }

                String workflowName = workflowItem.substring(0, index).trim();
                String workflowValue = workflowItem.substring(index + 1).trim();
                propertyWriter.runWorkflow(workflowName, workflowValue, sourceController);
            }
        }
    }

    /**
     * The sender and new value are ignored; the handler runs exactly as it does for the other
     * triggers.
     */
    private void onValueChanged(ComponentController controller, TriggerHandler handler, Object sender, String newValue ) {
        runTriggerHandler(controller, handler);
    }

    private void onEnterTriggered(ComponentController controller, TriggerHandler handler) {
        runTriggerHandler(controller, handler);
    }

    private void onEditStarted(ComponentController controller, TriggerHandler handler) {
        runTriggerHandler(controller, handler);
    }

    private void onEditEnded(ComponentController controller, TriggerHandler handler) {
        runTriggerHandler(controller, handler);
    }

    private void onPressTriggered(ComponentController controller, TriggerHandler handler) {
        runTriggerHandler(controller, handler);
    }

    /**
     * With null conditions it returns before the final runPendingActions, so nothing is flushed.
     */
    private void runTriggerHandler(ComponentController controller, TriggerHandler handler) {
        if (handler.getTriggerConditions() == null) {
            LogUtil.error(this, "condition is null");
            return;
        } else {
            List<TriggerCondition> conditions = handler.getTriggerConditions();
            // Sorting is done in place, so the handler's own condition list is reordered on every
            // run.
            Collections.sort(conditions, TriggerCondition::compareTo);

            LogUtil.info(BehaviourManager.class, "onTriggerEntered: \"" + handler.getDescription() + "\"");
            for (TriggerCondition condition : conditions) {
                LogUtil.info(BehaviourManager.class, "\tCONDITION: \"" + condition.getDescription() + "\" START CHECKING");

                boolean shouldExecute = true;
                List<HandlerAction> actions = condition.getHandlerActions();
                // An always-true condition skips both checks below and runs its actions directly.
                if (!condition.isAlwaysTrue()) {
                    List<ConditionalExpression> expressions = condition.getConditionalExpressions();
                    if (expressions == null) {
                        LogUtil.error(this, "expression is null");
                        continue;
                    }

                    // A condition with no actions is skipped as a whole, so its else-actions do
                    // not run either.
                    if (actions == null || actions.isEmpty()) {
                        LogUtil.warn(this, "action is missing, TriggerHandler ID:" + handler.getId());
                        continue;
                    }

                    // Expressions are folded left to right with no precedence, starting from
                    // false. Example: A (operator 1, true) gives false & true = false, then B
                    // (operator 2, true) gives false | true = true.
                    shouldExecute = false;
                    for (ConditionalExpression expression : expressions) {
                        boolean isTrue;
                        // Every expression is evaluated, with no short-circuit, and one that
                        // throws counts as false.
                        try {
                            isTrue = expressionEvaluator.isExpressionTrue(controller, expression);
                        } catch (Exception e) {
                            LogUtil.logException(this, e);
                            isTrue = false;
                        }

                        // logical operator type 1 combines with AND, anything else with OR
                        if (expression.getLogicalOperatorType() != null && expression.getLogicalOperatorType() == 1) {
                            shouldExecute &= isTrue;
                        } else {
                            shouldExecute |= isTrue;
                        }
                    }
                }

                if (shouldExecute) {
                    LogUtil.info(BehaviourManager.class, "\tCONDITION: \"" + condition.getDescription() + "\" SATISFIED");

                    for (HandlerAction action : actions) {
                        executeAction(controller, action);
                    }
                } else {
                    LogUtil.info(BehaviourManager.class, "\tCONDITION: \"" + condition.getDescription() + "\" UNSATISFIED");

                    // Else-actions are optional; a null list means an unsatisfied condition does
                    // nothing.
                    List<HandlerAction> elseActions = condition.getElseHandlerActions();
                    if (elseActions != null) {
                        for (HandlerAction action : elseActions) {
                            executeAction(controller, action);
                        }
                    }
                }
            }
        }

        // all changes are applied in the end
        propertyWriter.runPendingActions();
    }

    /**
     * Maps the string action type to its executor: "1" set property, "2" workflow, "3" clear
     * property, "4" calculation. Other values are logged.
     */
    private void executeAction(ComponentController sourceController,
                               HandlerAction action) {
        switch (action.getHandlerActionType()) {
            case "1":
                executeSetPropertyAction(sourceController, action);
                break;
            case "2":
                executeWorkflowAction(sourceController, action);
                break;
            case "3":
                executeClearPropertyAction(sourceController, action);
                break;
            case "4":
                executeCalculation(sourceController, action);
                break;
            default:
                LogUtil.error(BehaviourManager.class, "unsupported action: "
                        + action.getHandlerActionType());
        }
    }

    /**
     * Attaches this BehaviourManager to the given ViewRegistry. Once the registry's layout is
     * complete, the behaviours are bound to their source components. This manager is also
     * registered as the registry's resource provider.
     */
    public void attachToForm(ViewRegistry viewRegistry) {
        // The resolver is created first because the evaluator is built on top of it.
        this.controlLookup = new TargetResolver(viewRegistry);
        this.expressionEvaluator = new ExpressionEvaluator(this.controlLookup);
        this.propertyWriter = new ResultCalculator(viewRegistry);

        viewRegistry.addLayoutListener(
                new ViewRegistry.LayoutListener() {
                    @Override
                    public void onLayoutComplete(ViewRegistry viewRegistry) {
                        // The listener removes itself, so behaviours are bound on the first layout
                        // completion only.
                        viewRegistry.removeLayoutListener(this);

                        // traverse the components and attach behaviours to
                        // them according to the selected triggers
                        for (Map.Entry<String, Set<Behaviour>> entry : behavioursBySource.entrySet()) {
                            String sourcePath = entry.getKey();
                            for (Behaviour behavior : entry.getValue()) {
                                Set<ComponentController> sourceControllers;
                                // A null or blank source binds the behaviour to whatever
                                // viewRegistry.getFocus() returns at layout completion.
                                if (sourcePath == null || sourcePath.trim().isEmpty()) {
                                    // empty source is considered to be the currently focused component
                                    sourceControllers = new HashSet<>();
                                    sourceControllers.add(viewRegistry.getFocus());
                                } else {
                                    sourceControllers =
                                            viewRegistry.findAllByType(sourcePath);

                                    // A source path that matches no components is logged, and that
                                    // behaviour is skipped.
                                    if (sourceControllers.isEmpty()) {
                                        LogUtil.error(this, "source controller not found: " + sourcePath);
                                        continue;
                                    }
                                }

                                for (ComponentController sourceController : sourceControllers) {
                                    bindBehaviour(behavior, sourceController);
                                }
                            }
                        }
                    }
                }
        );

        viewRegistry.setResourceProvider(this);
    }

    /**
     * Binds relevant behaviour(s) to the given top-level component and all its descendants
     * through a tree traversal (depth-first).
     */
    public void attachComponent(ComponentController component) {
        // Only controllers that received a bound behaviour are in attachedComponents, so a
        // controller without behaviours is walked again on each call.
        if (attachedComponents.contains(component)) {
            String key = component.getKey();
            LogUtil.debug(BehaviourManager.class, "this component has been attached: " + key);
            return;
        }

        // binding may run some trigger handlers immediately
        Set<Behaviour> relevantBehaviours = behavioursBySource.get(component.computeKey());
        if (relevantBehaviours != null) {
            for (Behaviour behaviour : relevantBehaviours) {
                bindBehaviour(behaviour, component);
            }
        }

        Set<ComponentController> children = component.getChildrenCopy();
        if (children != null) {
            // Recursion goes depth-first, finishing one child's whole subtree before the next
            // child.
            for (ComponentController child : children) {
                attachComponent(child);
            }
        }
    }
}
