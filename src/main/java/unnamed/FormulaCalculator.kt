/*
 * Evaluates arithmetic formula definitions whose {name} placeholders are bound to form and
 * data-store values, and writes each result under an output property. prepareCalculation resolves
 * the variables of a HubCalculationSource into a CalculationData: plain properties, [ALL]
 * properties summed over repeating entries, and [*] properties kept per repeating row. It stores
 * that data by output property and passes it to evaluateFormulas. recalculateForController later
 * refreshes the plain entries that match an edited component and evaluates the affected stored
 * calculations again. The instance keeps the stored calculations and value caches across calls, so
 * prepareCalculation must run before recalculation can match anything.
 */
package unnamed

import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.ValidationUtil
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.calculation.HubCalculationSource
import java.util.regex.Pattern

abstract class FormulaCalculator {
    /**
     * Lazily matches a bracketed index followed by a dot, so splitting a path such as a[ALL].b
     * gives a and b, and the last piece is the leaf key.
     */
    private val indexPattern = Pattern.compile("\\[.+?]\\.")
    /**
     * Captures the text between braces, so {price} in a definition yields the placeholder name
     * price; the group is empty for {}.
     */
    private val placeholderPattern = Pattern.compile("\\{([^}]*)\\}")
    /**
     * Last non-empty value list per wildcard variable property, used when the store returns none.
     */
    private val cachedDataValueLists = HashMap<String, List<@JvmSuppressWildcards DataValue>>()
    /**
     * Holds the last DataValueControllerSet per plain variable property; once a value has been
     * seen, it is carried forward when both the view tree and the store return none.
     */
    private val cachedDataValueSets: @JvmSuppressWildcards HashMap<String, DataValueControllerSet?> = HashMap()
    /**
     * Prepared calculations keyed by output property; a later preparation for the same output
     * replaces the earlier one, and recalculateForController mutates these stored entries.
     */
    private val calculations = HashMap<String, CalculationData>()

    /**
     * Checks indices types and evaluates formulas using prepared calculation maps.
     *
     * @param calculationData prepared calculation data for specific output property
     *
     * @return true if all formulas can be evaluated
     */
    private fun evaluateFormulas(
        calculationData: CalculationData, results: HashMap<String, String>
    ): Boolean {
        // Works on copies of the maps so the stored values stay unconverted between evaluations.
        @Suppress("NAME_SHADOWING")
        val calculationData = calculationData.copy(
            allMap = ArrayList(calculationData.allMap.map { it.copy() }),
            starMap = ArrayList(calculationData.starMap.map { it.copy() }),
            normalMap = ArrayList(calculationData.normalMap.map { it.copy() })
        )
        // Also logged at the end as the calculation input, so the log shows the date-converted
        // values of the copies.
        val typesToLists = listOf(
            Pair(calculationData.allMap, IndexType.ALL),
            Pair(calculationData.normalMap, IndexType.NORMAL),
            Pair(calculationData.starMap, IndexType.STAR)
        )
        for ((list, indexType) in typesToLists) {
            for (calculationMap in list) {
                // Only DateTime entries are converted; an empty default stays empty, and only a
                // non-empty one is converted.
                if (calculationMap.dataType == ValueType.DATE.label) {
                    calculationMap.value =
                        formatValue(calculationMap.value, calculationMap.enableDateTimeInput)
                    val defaultValue = calculationMap.defaultValue
                    if (defaultValue != null) {
                        if (defaultValue.isNotEmpty()) {
                            calculationMap.defaultValue = formatValue(
                                defaultValue, calculationMap.enableDateTimeInput
                            )
                        }
                    }
                }
            }
            // The lists are modified in place, so this write-back assigns the same list instance
            // it came from.
            when (indexType) {
                IndexType.ALL -> calculationData.allMap = list
                IndexType.NORMAL -> calculationData.normalMap = list
                IndexType.STAR -> calculationData.starMap = list
            }
        }

        // Each placeholder occurrence is resolved by name, and a name used twice is processed
        // twice with the same outcome. copy keeps the same formulaMap instance, so entries written
        // here also land in the stored CalculationData and are overwritten by index on later runs.
        val matcher = placeholderPattern.matcher(calculationData.formula)
        while (matcher.find()) {
            val placeholder = matcher.group(1)
            placeholder?.let { placeholderName ->
                val placeholderList = ArrayList<@JvmSuppressWildcards CalculationMap>()

                for (calculationMap in calculationData.allMap) {
                    if (calculationMap.formulaName == placeholderName) {
                        placeholderList.add(calculationMap)
                    }
                }

                // ALL entries carry negative indices from the counter in prepareCalculation; an
                // empty value falls back to the default only when a default is set.
                for (calculationMap in placeholderList) {
                    val map = HashMap<String, String>()
                    if (calculationMap.value.isEmpty() && calculationMap.defaultValue != null) {
                        map[placeholderName] = calculationMap.defaultValue!!
                    } else {
                        map[placeholderName] = calculationMap.value
                    }
                    // formulaMap holds one map per index; NORMAL and ALL indices are unique, so each
                    // of their maps holds a single entry.
                    calculationData.formulaMap[calculationMap.index] = map
                }

                val starPlaceholderList = ArrayList<@JvmSuppressWildcards CalculationMap>()

                for (calculationMap in calculationData.starMap) {
                    if (calculationMap.formulaName == placeholderName) {
                        starPlaceholderList.add(calculationMap)
                    }
                }

                for (calculationMap in starPlaceholderList) {
                    val map = HashMap<String, String>()
                    if (calculationMap.value.isEmpty() && calculationMap.defaultValue != null) {
                        map[placeholderName] = calculationMap.defaultValue!!
                    } else {
                        map[placeholderName] = calculationMap.value
                    }
                    // STAR indices are row numbers shared by every [*] variable of that row, so
                    // getOrPut merges them into one map per row; {qty} and {price} in row 2 both
                    // end up in formulaMap["2"].
                    calculationData.formulaMap.getOrPut(calculationMap.index) { HashMap() }.putAll(map)
                }

                val normalPlaceholderList = ArrayList<@JvmSuppressWildcards CalculationMap>()
                for (calculationMap in calculationData.normalMap) {
                    if (calculationMap.formulaName == placeholderName) {
                        normalPlaceholderList.add(calculationMap)
                    }
                }

                for (calculationMap in normalPlaceholderList) {
                    val map = HashMap<String, String>()
                    if (calculationMap.value.isEmpty() && calculationMap.defaultValue != null) {
                        map[placeholderName] = calculationMap.defaultValue!!
                    } else {
                        map[placeholderName] = calculationMap.value
                    }
                    calculationData.formulaMap[calculationMap.index] = map
                }
            }
        }

        // Dropping the braces leaves bare names for the word-boundary replacements below; for
        // {a}*{b} with NORMAL values a=3 and b=4 the text becomes a*b, then 3*4.
        var formula = calculationData.formula.replace("{", "").replace("}", "")
        var success = true
        // Iterate NORMAL and ALL type details before STAR
        val sortedTypes = calculationData.formulaMap.filterKeys { key ->
            val index = key.toIntOrNull()
            // NORMAL and ALL indices come from a counter starting at -1, so negative keys select
            // them; keys that are not integers match neither filter and are ignored.
            index != null && index < 0
        }
        for (map in sortedTypes.values) {
            for (key in map.keys) {
                // Each name is used as a regex pattern between word boundaries, so only whole
                // names are replaced, and a name b leaves bb untouched.
                formula = formula.replace("\\b$key\\b".toRegex(), map[key]!!)
            }
        }

        // Calculation categories using calculation maps and formulas
        val calculationsMap = calculationData.formulaMap.filterKeys { key ->
            val index = key.toIntOrNull()
            // Non-negative keys are STAR row numbers; each row starts from its own copy of the
            // partly substituted formula.
            index != null && index >= 0
        }
        for (calculation in calculationsMap) {
            // The row number fills every * of the output property, so output total[*] and row 3
            // give total[3].
            val property = calculationData.outputProperty.replace("*", calculation.key)
            var defEquation = formula
            for (equation in calculation.value) {
                defEquation = defEquation.replace("\\b${equation.key}\\b".toRegex(), equation.value)
            }
            // An invalid row expression ends the whole evaluation with false and leaves results
            // already written for earlier rows in place; an evaluation exception only records an
            // empty result and continues.
            if (!ValidationUtil.isInvalidExpression(defEquation)) {
                try {
                    val result = FormulaEvaluator.calculateToString(defEquation)
                    results.put(property, result)
                } catch (e: Exception) {
                    e.printStackTrace()
                    results.put(property, "")
                    success = false
                }
            } else {
                LogUtil.errorWithTag(
                    FormulaCalculator::class.java.name,
                    "Cannot evaluate, invalid math expression => $defEquation for formula map ${calculation.value}"
                )
                return false
            }
        }

        // Without STAR variables, the fully substituted formula yields one result under the output
        // property as given; with STAR variables, only the per-row results are produced.
        if (!calculationData.types.contains(IndexType.STAR)) {
            if (ValidationUtil.isInvalidExpression(formula)) {
                LogUtil.errorWithTag(
                    FormulaCalculator::class.java.name, "Cannot evaluate, invalid math expression => $formula"
                )
                return false
            }

            try {
                val result = FormulaEvaluator.calculateToString(formula)
                results.put(calculationData.outputProperty, result)
            } catch (e: Exception) {
                e.printStackTrace()
                results.put(calculationData.outputProperty, "")
                success = false
            }
        }

        // success only gates the debug log: the method still returns true after an evaluation
        // exception, and the caller sees an empty string for that output instead.
        if (success) {
            LogUtil.debugWithTag(FormulaCalculator::class.java.name, "Calculation input => $typesToLists")
            LogUtil.debugWithTag(FormulaCalculator::class.java.name, "Calculated output => $results")
        }

        return true
    }

    /**
     * Turns a date value into the text used in formulas. Without date-time input the value first
     * goes through DateUtils.truncateToDay; DateUtils.toMinutesString then converts it, and a null
     * result becomes empty text. An empty value is replaced by DateUtils.nowTimestamp, called with
     * true when date-time input is off.
     */
    private fun formatValue(value: String, enableDateTimeInput: Boolean): String {
        if (value.isEmpty()) {
            return DateUtils.nowTimestamp(!enableDateTimeInput) ?: ""
        }

        val valueInput = if (!(enableDateTimeInput)) {
            DateUtils.truncateToDay(value)
        } else {
            value
        }

        return DateUtils.toMinutesString(valueInput) ?: ""
    }

    /**
     * Tries each tag or ID in order against the view tree's tag index and examines only the first
     * controller of the first non-empty entry. A DataComponentView ends the search with its
     * current value, else its value text wrapped as a DataValue under the matched tag, else no
     * value. Other controllers move on to the next tag. The date-time flag is read only from a
     * DatePickerField, and no match gives no value with the flag off.
     */
    fun findDataValueSet(
        treeControl: ViewRegistry, tagsAndIDs: ArrayList<@JvmSuppressWildcards String?>
    ): DataValueControllerSet {
        for (tagOrId in tagsAndIDs) {
            val componentControllers = treeControl.tagIndex[tagOrId]
            if (!componentControllers.isNullOrEmpty()) {
                val componentController = componentControllers.iterator().next()
                if (componentController is DataComponentView) {
                    var isEnableDateTimeInput = false
                    if (componentController is DatePickerField) {
                        isEnableDateTimeInput = componentController.model.isEnableDateTimeInput
                    }
                    val dataValue = componentController.currentValue
                    if (dataValue != null) {
                        return DataValueControllerSet(dataValue, isEnableDateTimeInput)
                    }

                    componentController.valueString?.let {
                        return DataValueControllerSet(DataValue(tagOrId, it), isEnableDateTimeInput)
                    } ?: return DataValueControllerSet(null, isEnableDateTimeInput)
                }
            }
        }

        return DataValueControllerSet(null, false)
    }

    fun getIndexPattern(): Pattern = indexPattern
    /**
     * Prefers the metadata entry under metadataKey, then the plain value, and returns empty text
     * when both are missing or the value itself is null.
     */
    protected fun getMetadataOrValue(value: DataValue?, metadataKey: String?): String {
        return value?.metadata?.get(metadataKey) ?: value?.value ?: ""
    }

    /**
     * Recalculates formulas when user updated form's value.
     *
     * @param controller is controller that value was changed
     *
     * @return null if list of formulas cannot be evaluated or map with new calculated values
     */
    open fun recalculateForController(controller: EditableFormComponent<*, *>): HashMap<String, String>? {
        LogUtil.debugWithTag(FormulaCalculator::class.java.name, "notifyValueChanged")

        val calculationsMap = HashMap<String, String>()
        var matched = false
        // Only NORMAL entries are refreshed; ALL and STAR values keep what prepareCalculation
        // resolved.
        for ((_, calculationData) in calculations) {
            var changed = false
            for (calculationMap in calculationData.normalMap) {
                // Every calculation whose NORMAL entries use this property is evaluated again.
                if (calculationMap.key == controller.componentPath) {
                    // The field record is read again for each matching entry and looked up by that
                    // entry's own property key.
                    val dataValue = controller.getFieldRecord(true)
                    val rawValue = getMetadataOrValue(
                        dataValue?.getValue(calculationMap.key), calculationMap.metaDataKey
                    )
                    // Numeric text is normalised through Double, so 5 is stored as 5.0; text that
                    // is neither a non-empty date nor a number falls back to the default or empty
                    // text.
                    val metaValue = rawValue.toDoubleOrNull()

                    if (calculationMap.dataType == ValueType.DATE.label && rawValue.isNotEmpty()) {
                        // Date text is kept as entered and converted during evaluation.
                        calculationMap.value = rawValue
                    } else if (metaValue != null) {
                        calculationMap.value = metaValue.toString()
                    } else {
                        calculationMap.value = calculationMap.defaultValue ?: ""
                    }
                    changed = true
                }
            }
            if (changed) {
                matched = true
                // Results of all affected calculations collect in one map, but a single
                // evaluateFormulas failure discards them all by returning null.
                if (!evaluateFormulas(calculationData, calculationsMap)) return null
            }
        }

        // null also means that no stored calculation uses the changed component.
        return if (matched) calculationsMap else null
    }

    /**
     * Builds a CalculationData for one source, evaluates it into calculationMapToTransform and
     * keeps it for recalculation. It returns false without storing anything when a variable type
     * is neither Numeric nor DateTime, when a wildcard data point has no value, or when some
     * variable resolved no data.
     */
    fun prepareCalculation(
        hubDataStore: ApiDataSource,
        source: @JvmSuppressWildcards HubCalculationSource,
        calculationMapToTransform: @JvmSuppressWildcards HashMap<String, String>,
        treeControl: ViewRegistry,
    ): Boolean {
        val definition = source.definition
        val property = source.outputProperty
        val calculationData = CalculationData(formula = definition, outputProperty = property)

        // Index counter for NORMAL and ALL entries that counts down from -1, keeping them apart
        // from STAR row numbers, which are non-negative.
        var transformer = -1
        for (variable in source.variables) {
            // Overwritten for each variable, so the field ends up holding the last variable's
            // type.
            calculationData.dataType = variable.dataType
            if (variable.dataType != ValueType.NUMERIC.label && variable.dataType != ValueType.DATE.label) {
                return false
            }

            // A property is plain unless it contains the literal [ALL] or [*] marker.
            if (!variable.property.contains(IndexType.ALL.pattern) && !variable.property.contains(IndexType.STAR.pattern)) {
                var dataValueSet = findDataValueSet(treeControl, arrayListOf(variable.property))

                // The store's value takes precedence over the view's value, while the view still
                // supplies the date-time flag.
                val resolved = DataValueControllerSet(
                    hubDataStore.getValue(variable.property), dataValueSet.enableDateTimeInput
                )
                if (resolved.dataValue != null) dataValueSet = resolved

                // When neither source has a value, the value cached for this property by an
                // earlier preparation is reused.
                if (dataValueSet.dataValue == null) {
                    val cached = cachedDataValueSets[variable.property]
                    if (cached != null) dataValueSet.dataValue = cached.dataValue
                }
                cachedDataValueSets[variable.property] = dataValueSet

                val metaValue = getMetadataOrValue(dataValueSet.dataValue, variable.metadataKey)
                // second = true makes every plain variable add its own NORMAL entry to types,
                // which the final size check counts.
                calculationData.addMap(
                    indicesType = IndexType.NORMAL, calculationMap = CalculationMap(
                        dataType = variable.dataType, formulaName = variable.name, key = variable.property,
                        index = transformer.toString(), value = metaValue, defaultValue = variable.defaultValue,
                        metaDataKey = variable.metadataKey, enableDateTimeInput = dataValueSet.enableDateTimeInput
                    ), second = true
                )

                transformer--
            } else {
                var replace = ArrayList<@JvmSuppressWildcards DataValue>()
                // For list[ALL].amount the split gives list and amount, so nodeId becomes
                // list[ALL] and keyId amount; the minus one drops the dot before the leaf.
                val split = indexPattern.split(variable.property)
                val nodeId = variable.property.substring(0, variable.property.lastIndexOf(split[split.size - 1]) - 1)
                val keyId = variable.property.substring(variable.property.lastIndexOf(split[split.size - 1]))

                // Every flattened store entry found under nodeId whose path contains keyId is a
                // candidate data point.
                val valuesList = PathUtil.getAllDataWildCard(hubDataStore.dataStore?.flatten(false), nodeId)
                val filteredValueList = valuesList.filterTo(mutableListOf()) { it.path.contains(keyId) }

                // An empty lookup reuses the last non-empty list for this property; a non-empty one
                // refreshes that cache.
                if (filteredValueList.isEmpty() && cachedDataValueLists.containsKey(variable.property)) {
                    cachedDataValueLists[variable.property]?.let { replace = ArrayList(it) }
                } else if (filteredValueList.isNotEmpty()) {
                    cachedDataValueLists[variable.property] = filteredValueList
                    replace = ArrayList(filteredValueList)
                }

                val dataPointsMap: @JvmSuppressWildcards HashMap<String, HashMap<String, DataValue>> =
                    HashMap()
                // Groups data points by the prefix from PathUtil.getRepeatingPrefix, each keyed by
                // the rest of its path after the prefix and one separator character.
                for (dataPoint in replace) {
                    val dataPath = PathUtil.getRepeatingPrefix(dataPoint.path)
                    var dataPointMap = dataPointsMap[dataPath]
                    if (dataPointMap == null) {
                        dataPointMap = HashMap()
                        dataPointsMap[dataPath] = dataPointMap
                    }
                    dataPointMap[dataPoint.path.substring(dataPath.length + 1)] = dataPoint
                }

                // true only for this variable's first data point, so its type is counted once in
                // types however many points follow.
                var first = true
                for ((dataPath, values) in dataPointsMap) {
                    for ((tag, _) in values) {
                        // The view is searched by the bare tag and by the prefixed path, but the
                        // grouped store value taken next replaces the view's value whenever
                        // present.
                        var dataValueSet = findDataValueSet(
                            treeControl, arrayListOf(
                                tag, "$dataPath.$tag"
                            )
                        )

                        val resolved = DataValueControllerSet(
                            dataPointsMap[dataPath]?.get(tag), dataValueSet.enableDateTimeInput
                        )
                        if (resolved.dataValue == null) resolved.dataValue = hubDataStore.getValue(tag)
                        if (resolved.dataValue != null) dataValueSet = resolved

                        if (dataValueSet.dataValue == null) {
                            LogUtil.errorWithTag(FormulaCalculator::class.java.name, "Data value is null")
                            return false
                        }

                        val metaValue = getMetadataOrValue(dataValueSet.dataValue, variable.metadataKey)
                        // ALL points of one variable share its formula name and property, so
                        // addMap folds them into one summed entry; the counter is still
                        // decremented per point.
                        if (variable.property.contains(IndexType.ALL.pattern)) {
                            calculationData.addMap(
                                indicesType = IndexType.ALL, calculationMap = CalculationMap(
                                    dataType = variable.dataType, formulaName = variable.name,
                                    key = variable.property, index = transformer.toString(), value = metaValue,
                                    defaultValue = variable.defaultValue, metaDataKey = variable.metadataKey,
                                    enableDateTimeInput = dataValueSet.enableDateTimeInput
                                ), second = first
                            )
                            transformer--
                        } else if (variable.property.contains(IndexType.STAR.pattern)) {
                            val key = dataPath
                            val value = metaValue
                            // The row number is the text inside the first bracket pair of the
                            // prefix, so prefix list[2] gives index 2, and the prefix itself
                            // becomes the entry key.
                            val start = key.indexOf("[") + 1
                            val end = key.indexOf("]")
                            val data = key.substring(start, end)
                            calculationData.addMap(
                                indicesType = IndexType.STAR, calculationMap = CalculationMap(
                                    dataType = variable.dataType, formulaName = variable.name,
                                    key = key, index = data, value = value,
                                    defaultValue = variable.defaultValue, metaDataKey = variable.metadataKey,
                                    enableDateTimeInput = dataValueSet.enableDateTimeInput
                                ), second = first
                            )
                        }
                        first = false
                    }
                }
            }
        }
        // Each resolved variable adds exactly one entry to types, so equal sizes mean every
        // variable produced data, and a wildcard without data points makes preparation fail. The
        // data is stored before evaluation, so it is kept even when evaluation returns false.
        return if (calculationData.types.size > 0 && calculationData.types.size == source.variables.size) {
            calculations[calculationData.outputProperty] = calculationData
            evaluateFormulas(calculationData, calculationMapToTransform)
        } else {
            false
        }
    }

    /**
     * pattern is the literal marker searched for in variable properties.
     */
    private enum class IndexType(val pattern: String) {
        ALL("[ALL]"), STAR("[*]"), NORMAL("")
    }

    /**
     * label is compared with a variable's dataType text; prepareCalculation rejects any other
     * type.
     */
    private enum class ValueType(val label: String) {
        NUMERIC("Numeric"), DATE("DateTime")
    }

    /**
     * Everything prepared for one output property: the definition, one types entry per resolved
     * variable, the entry lists by kind, and formulaMap, which evaluateFormulas fills with
     * substitution values by index.
     */
    private data class CalculationData(
        var dataType: String = "",
        val formula: String = "",
        val outputProperty: String = "",
        val types: ArrayList<@JvmSuppressWildcards IndexType> = ArrayList(),
        // Index and formula name, value (contains name and value)
        val formulaMap: HashMap<String, HashMap<String, String>> = HashMap(),
        var allMap: ArrayList<@JvmSuppressWildcards CalculationMap> = ArrayList(),
        var starMap: ArrayList<@JvmSuppressWildcards CalculationMap> = ArrayList(),
        var normalMap: ArrayList<@JvmSuppressWildcards CalculationMap> = ArrayList()
    ) {
        /**
         * Records the type when it is new or when second is set, then merges the entry into the
         * list for its kind.
         */
        fun addMap(indicesType: IndexType, calculationMap: CalculationMap, second: Boolean) {
            if (!this.types.contains(indicesType) || second) {
                this.types.add(indicesType)
            }

            when (indicesType) {
                // An ALL entry that matches an existing one by formula name and key is summed into
                // it, so 2 then 3.5 gives 5.5. If either side is not numeric, the existing entry
                // takes the new entry's default or empty text. Only a first occurrence is
                // appended.
                IndexType.ALL -> {
                    var result = true
                    val filteredCalculationMapValue = ArrayList<@JvmSuppressWildcards CalculationMap>()
                    for (map in this.allMap) {
                        if (map.formulaName == calculationMap.formulaName && map.key == calculationMap.key) {
                            filteredCalculationMapValue.add(map)
                        }
                    }

                    for (map in filteredCalculationMapValue) {
                        val value = map.value.toDoubleOrNull()
                        val value2 = calculationMap.value.toDoubleOrNull()
                        if (value != null && value2 != null) {
                            map.value = (value + value2).toString()
                        } else {
                            map.value = calculationMap.defaultValue ?: ""
                        }
                        result = false
                    }

                    if (result) {
                        this.allMap.add(calculationMap)
                    }
                }

                // STAR entries are always appended, one per row and variable.
                IndexType.STAR -> this.starMap.add(calculationMap)
                // A repeated NORMAL entry overwrites the existing value, using the default when
                // the new value is empty.
                IndexType.NORMAL -> {
                    var result = true
                    val filteredCalculationMapValue = ArrayList<@JvmSuppressWildcards CalculationMap>()
                    for (map in this.normalMap) {
                        if (map.formulaName == calculationMap.formulaName && map.key == calculationMap.key) {
                            filteredCalculationMapValue.add(map)
                        }
                    }

                    for (map in filteredCalculationMapValue) {
                        map.value =
                            if (calculationMap.value.isEmpty()) calculationMap.defaultValue ?: "" else calculationMap.value
                        result = false
                    }

                    if (result) {
                        this.normalMap.add(calculationMap)
                    }
                }
            }
        }
    }

    /**
     * One variable binding. index is a negative counter value for NORMAL and ALL entries and a row
     * number for STAR. key is the variable property, or the row prefix for STAR, and value is raw
     * text that evaluateFormulas converts for dates.
     */
    private data class CalculationMap(
        val dataType: String,
        val formulaName: String,
        val key: String,
        val index: String,
        var value: String,
        var defaultValue: String?,
        val metaDataKey: String?,
        val enableDateTimeInput: Boolean
    )

    /**
     * Pairs a resolved value with the date-time input flag; both fields are mutable so callers can
     * swap in a value from another source.
     */
    data class DataValueControllerSet(
        var dataValue: @JvmSuppressWildcards DataValue?, var enableDateTimeInput: Boolean
    )
}
