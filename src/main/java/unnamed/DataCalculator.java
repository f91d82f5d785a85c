/*
 * Evaluates formula-based calculation sources against a form's data and pushes the results back
 * into the view. initialize must run first: it stores the view registry, creates the
 * ResultCalculator, registers this object as interaction handler and root listener, builds the
 * property index and recalculates everything. Each source is run by calculate, which picks a
 * constant, single or repeating evaluation from its first variable's path. A single field edit
 * goes through recalculateForController, which uses the index to re-run only the sources that read
 * that field. Results are maps from output path to value string, and empty evaluations never
 * appear in them.
 */
package unnamed;

import com.rits.cloning.Cloner;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.calculation.CalculationVariable;
import com.belbemex.core.models.calculation.HubCalculationSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class DataCalculator extends FormulaCalculator implements DataSourceBase.Listener {
    private final ArrayList<HubCalculationSource> sources;
    /**
     * Maps source id to source for calculate; filled by initialize and refilled on every
     * recalculateAll.
     */
    private final HashMap<String, HubCalculationSource> sourcesById = new HashMap<>();
    private ViewRegistry viewRegistry;
    /**
     * Maps a lookup key of each input variable to the deep-cloned, path-normalized type-0 sources
     * that read it; it stays null until buildIndex runs.
     */
    private HashMap<String, Set<HubCalculationSource>> sourcesByProperty;
    private ResultCalculator resultCalculator;

    public DataCalculator(ArrayList<HubCalculationSource> sources) {
        this.sources = sources;
    }

    /**
     * A null values map is used for constant formulas. Any exception is logged and turned into "",
     * which every caller treats as "no result".
     */
    private String evaluate(HubCalculationSource source, HashMap<CalculationVariable, String> values) {
        try {
            String formula = source.getDefinition();
            String property = source.getOutputProperty();
            final String result = FormulaEvaluator.evaluate(formula, values);
            StringBuilder sb = new StringBuilder();
            if (values != null) {
                for (Map.Entry<CalculationVariable, String> entry : values.entrySet()) {
                    sb.append(entry.getKey().getProperty());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append(" ");
                }
            }
            LogUtil.debug(DataCalculator.class, "onValueChanged: update calculated result: "
                    + formula
                    + ": "
                    + sb
                    + "-> "
                    + property
                    + "="
                    + result);
            return result;
        } catch (Exception ex) {
            LogUtil.warn(DataCalculator.class, ex.getMessage());
            return "";
        }
    }

    private void calculateSingle(ApiDataSource dataStore,
                                 HubCalculationSource source,
                                 HashMap<String, String> results) {

        // When the superclass's prepareCalculation returns true, nothing is evaluated and results
        // stays unchanged.
        if (prepareCalculation(dataStore, source, results, viewRegistry)) return;

        List<CalculationVariable> variables = source.getVariables();
        String outputProperty = source.getOutputProperty();
        HashMap<CalculationVariable, String> values = new HashMap<>();
        for (CalculationVariable v : variables) {
            DataValue dv = dataStore.getValue(v.getProperty());
            // A variable with no stored value is left out, so the formula is evaluated without it
            // instead of aborting.
            if (dv == null) continue;
            String value = getMetadataOrValue(dv, v.getMetadataKey());
            values.put(v, value);
        }

        String result = evaluate(source, values);

        if (!result.isEmpty()) {
            results.put(outputProperty, result);
        }
    }

    private void calculateRepeating(ApiDataSource dataStore,
                                    HubCalculationSource source,
                                    HashMap<String, String> results) {

        if (prepareCalculation(dataStore, source, results, viewRegistry)) return;

        List<CalculationVariable> variables = source.getVariables();
        String outputProperty = source.getOutputProperty();
        // the first variable determines the repeating group
        String v = variables.get(0).getProperty();
        String[] vs = getIndexPattern().split(v);

        String rep = v.substring(0, v.lastIndexOf(vs[vs.length - 1]) - 1);
        List<DataValue> propertyCursor = PathUtil.findValues(dataStore.getDataStore().flatten(false), rep);

        // Groups every value under rep by its repeating prefix, keyed inside each group by the
        // path after that prefix and its dot.
        HashMap<String, HashMap<String, DataValue>> occurrences = new HashMap<>();
        for (DataValue dataValue : propertyCursor) {
            String path = dataValue.getPath();
            String parsedPath = PathUtil.getRepeatingPrefix(path);
            HashMap<String, DataValue> occurrence = occurrences.get(parsedPath);
            if (occurrence == null) {
                occurrence = new HashMap<>();
                occurrences.put(parsedPath, occurrence);
            }
            String p = dataValue.getPath().substring(parsedPath.length() + 1);
            occurrence.put(p, dataValue);
        }

        HashMap<String, CalculationVariable> inputPaths = new HashMap<>();
        for (CalculationVariable variable : variables) {
            String path = variable.getProperty();
            // Only paths containing [*] are made relative to their group; other paths stay whole
            // and so miss the occurrence map, falling back to the global lookups below.
            if (path.contains("[*]")) {
                String parsed = PathUtil.getRepeatingPrefix(path);

                path = path.substring(parsed.length() + 1);
            }
            inputPaths.put(path, variable);
        }

        String outp = outputProperty.replace(rep + ".", "");
        for (Map.Entry<String, HashMap<String, DataValue>> index : occurrences.entrySet()) {
            String indexedPath = index.getKey() + "." + outp;

            HashMap<String, DataValue> occurrence = index.getValue();
            HashMap<CalculationVariable, String> values = new HashMap<>();
            for (Map.Entry<String, CalculationVariable> entry : inputPaths.entrySet()) {
                String path = entry.getKey();
                CalculationVariable calculationVariable = entry.getValue();
                // A value is looked up in this occurrence first, then in the data store by the
                // same path, then through the view registry.
                DataValue data = occurrence.get(path);
                if(data == null){
                    data = dataStore.getValue(path);
                }
                if(data == null){
                    data = findDataValueSet(viewRegistry, new ArrayList<>(Collections.singletonList(path))).getDataValue();
                }
                if (data == null) {
                    LogUtil.error(DataCalculator.class, "evaluateRepeating: data is null");
                    // Stops gathering values for this occurrence only; the formula is still
                    // evaluated with whatever values were collected.
                    break;
                }
                String value = getMetadataOrValue(data, calculationVariable.getMetadataKey());
                values.put(calculationVariable, value);
            }
            String result = evaluate(source, values);

            // Each occurrence writes to its own prefix plus the relative output path, so one
            // source can yield several results.
            if (!result.isEmpty()) results.put(indexedPath, result);
        }
    }

    private void calculateConstant(HubCalculationSource source,
                                   HashMap<String, String> results) {
        String outputProperty = source.getOutputProperty();
        String result = evaluate(source, null);
        if (!result.isEmpty()) results.put(outputProperty, result);
    }

    /**
     * Only type-0 sources that have variables are indexed. They are deep-cloned so that
     * normalizing paths leaves the sources list untouched. The same clone is added under every
     * variable it reads, so an edit to any of its inputs finds it.
     */
    private void buildIndex() {
        sourcesByProperty = new HashMap<>();
        for (HubCalculationSource source : sources) {
            if(source.getType().intValue() == 0 &&
                     source.getVariables() != null) {
                HubCalculationSource tmp = Cloner.standard().deepClone(source);
                tmp.setOutputProperty(PathUtil.normalizePath(tmp.getOutputProperty()));
                for (CalculationVariable variable : tmp.getVariables()) {
                    String v = variable.getProperty();
                    variable.setProperty(PathUtil.normalizePath(v));
                    v = PathUtil.toLookupKey(v);

                    Set<HubCalculationSource> calcs = sourcesByProperty.get(v);
                    if (calcs == null) {
                        calcs = new HashSet<>();
                        sourcesByProperty.put(v, calcs);
                    }
                    calcs.add(tmp);
                }
            }
        }
    }

    @Override
    public void onChanged(ApiDataSource dataStore) {
        recalculateAll(true, dataStore);
    }

    @Override
    public HashMap<String, String> recalculateForController(EditableFormComponent<?, ?> controller) {
        if (controller.getFieldRecord(true) == null) {
            LogUtil.error(DataCalculator.class, "onValueChanged: cannot find dataStore");
            return null;
        }
        HashMap<String, String> results = super.recalculateForController(controller);
        if (results == null) {
            results = new HashMap<>();

            String property = controller.getComponentPath();
            String key = PathUtil.toLookupKey(property);
            Set<HubCalculationSource> calculations = sourcesByProperty.get(key);

            // No source reads this component, so there is nothing to store or refresh.
            if (calculations == null) return null;
            ApiDataSource dataStore = controller.getFieldRecord(true);

            String prefix = PathUtil.getRepeatingPrefix(property);
            for (HubCalculationSource calc : calculations) {
                HashMap<CalculationVariable, String> values = new HashMap<>();
                for (CalculationVariable v : calc.getVariables()) {
                    if (!prefix.isEmpty()) {
                        v = Cloner.standard().deepClone(v);
                        v.setProperty(prefix + "." + v.getProperty());
                    }
                    DataValue dv = dataStore.getValue(v.getProperty());
                    if (dv == null) {
                        LogUtil.error(DataCalculator.class, "onValueChanged: data is null");
                        return null;
                    }
                    String value = getMetadataOrValue(dv, v.getMetadataKey());
                    values.put(v, value);
                }
                String result = evaluate(calc, values);
                String output = calc.getOutputProperty();
                if (!prefix.isEmpty()) {
                    output = prefix + "." + output;
                }
                if (!result.isEmpty()) results.put(output, result);
            }
        }

        // Results are written to the record first, then the components showing these output paths
        // are refreshed, then queued actions run.
        resultCalculator.storeCalculatedResults(controller.getFieldRecord(true), results);
        resultCalculator.updateCalculatedComponents(viewRegistry, results.keySet());
        resultCalculator.runPendingActions();
        return results;
    }

    /**
     * resultCalculator and the index must exist before recalculateAll, which uses
     * resultCalculator, and before any change notifications reach recalculateForController, which
     * uses sourcesByProperty.
     */
    public void initialize(ViewRegistry viewRegistry) {
        this.viewRegistry = viewRegistry;
        viewRegistry.setInteractionHandler(this);

        resultCalculator = new ResultCalculator(viewRegistry);
        for (HubCalculationSource source : sources)
            sourcesById.put(source.getId(), source);

        viewRegistry.getRootContainer().addListener(this);

        buildIndex();
        recalculateAll(true, null);

    }

    @SneakyThrows
    public HashMap<String, String> calculate(ApiDataSource dataStore, String id) {
        HubCalculationSource source = sourcesById.get(id);
        if (source == null) throw new Exception("calculate: id cannot be found " + id);

        HashMap<String, String> results = new HashMap<>();

        List<CalculationVariable> variables = source.getVariables();
        if (variables != null && !variables.isEmpty()) {
            String v = variables.get(0).getProperty();
            // A first variable with no index-pattern match splits into one piece and is treated as
            // a plain field; more pieces mean a repeating group. Sources with no variables are
            // evaluated as constants.
            int count = getIndexPattern().split(v).length;
            if (count == 1) calculateSingle(dataStore, source, results);
            else calculateRepeating(dataStore, source, results);
        } else {
            calculateConstant(source, results);
        }
        String formula = source.getDefinition();
        LogUtil.debug(DataCalculator.class, "\t\t-> calculate:" + formula + " -> " + results);
        return results;
    }

    /**
     * With loadInheritedValues set, only type-0 sources are run; otherwise all of them are.
     * Pending actions run once, after the loop.
     */
    public void recalculateAll(boolean loadInheritedValues, ApiDataSource dataStore) {
        for (HubCalculationSource source : sources) {
            sourcesById.put(source.getId(), source);
            if(loadInheritedValues){
                if(source.getType().intValue() == 0) {
                    resultCalculator.runCalculation(viewRegistry, source.getId(), dataStore);
                }
            }else{
                resultCalculator.runCalculation(viewRegistry, source.getId(), dataStore);
            }
        }
        resultCalculator.runPendingActions();
    }
}
