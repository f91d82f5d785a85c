/*
 * Turns a form component's configured default value into an EditableFormLiveData, either at once
 * or later when data source pages finish loading. parseDefaultValue sorts the string into a
 * literal, a date or time expression, an API data source reference or a list of data source paths,
 * and resolveDefaultValue acts on that result. Path defaults go through resolveRelativePaths,
 * which reads values whose page is already in range and queues page loads for the rest.
 * loadDataSourceValue and loadApiDefault then write into the same result object from refresh
 * callbacks, so callers must observe the returned LiveData rather than read it once.
 */
package com.belbemex.core.helpers.editableform

import com.belbemex.core.models.base.DataValue
import com.belbemex.corex.helpers.logError
import unnamed.DataSourceBase
import unnamed.EditableFormComponent
import unnamed.HubFilterDataSource
import java.util.regex.Pattern

internal object DefaultValueResolver {

    /**
     * Splits an indexed path into name, bracketed index and remainder: "items[3].name" gives
     * "items", "3" and ".name". The lazy groups stop at the first bracket pair.
     */
    private val PATH_PATTERN = Pattern.compile("(.+?)\\[(.+?)\\](.*)")

    /**
     * Resolves default value for editable component
     */
    fun resolveDefaultValue(controller: EditableFormComponent<*, *>): EditableFormLiveData? {
        // Returns null when no default is configured; otherwise the returned object may still be
        // empty and get its values later from data source callbacks.
        val defaultValue = controller.model.defaultValue
        if (defaultValue.isNullOrEmpty()) {
            return null
        }
        val pendingResult = EditableFormLiveData()
        // The demographic value is set first, but the parse below still runs and the branch it
        // picks can overwrite objectValues.
        if (defaultValue.startsWith("{demographics}")) {
            pendingResult.objectValues.value = listOf(DataSourceBase.resolveDemographic(defaultValue))
        }
        // Failures during parsing or lookup, such as a non-numeric index reaching toInt, are
        // printed, and the result is returned with whatever was set so far.
        try {
            when (val state = parseDefaultValue(defaultValue)) {
                is FormState.EmptyState -> {
                    pendingResult.objectValues.value = listOf(defaultValue)
                }
                is FormState.DateState -> {
                    pendingResult.objectValues.value = listOf(state.date)
                }
                is FormState.TimeState -> {
                    pendingResult.objectValues.value = listOf(state.date)
                }
                is FormState.DateTimeState -> {
                    pendingResult.objectValues.value = listOf(state.date)
                }
                is FormState.DataSourcesState -> {//name[index]
                    resolveRelativePaths(controller, state.dataSourcePaths, pendingResult)
                }
                is FormState.ApiDataSourceState -> {
                    loadApiDefault(controller, state.apiDsName, state.apiDsPath, pendingResult)
                }
                else -> {
                    this.logError(
                        "Unable to identify the default value: $defaultValue"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pendingResult
    }

    /**
     * Publishes the value already held at apiDsPath when there is one; then, if the source is
     * available, reloads the page holding the index and publishes again from the callback.
     */
    private fun loadApiDefault(controller: EditableFormComponent<*, *>, apiDsName: String, apiDsPath: String, pendingResult: EditableFormLiveData) {
        val dataSource = controller.manager
            .rootContainer
            .findByDataSourceName(apiDsName)
        if (dataSource == null) {
            this.logError("Unable to identify the api data source: $apiDsName")
            return
        }
        val dataValue = dataSource.getValue(apiDsPath)
        if (dataValue != null) {
            pendingResult.objectValues.value = listOf(dataValue.value ?: "")
            pendingResult.dataValues.value = listOf(dataValue)
        }

        if (dataSource.isAvailable()) {
            val m = PATH_PATTERN.matcher(apiDsPath)
            if (!m.matches()) {
                this.logError("Unable to recognise the path: $apiDsPath")
                return
            }
            val pathKey = m.group(1)
            val index = m.group(2).toInt()
            val perPage = dataSource.findIndex(pathKey)
            // Pages are 1-based: index 25 with perPage 10 gives 25 / 10 + 1 = 3.
            val pageNum = index / perPage + 1
            dataSource.refreshCount(controller.activity, pathKey, pageNum, perPage, false, true, true) { success ->
                if (success) {
                    val dataValue = dataSource.getValue(apiDsPath)
                    pendingResult.objectValues.value = listOf(dataValue?.value ?: "")
                    pendingResult.dataValues.value = listOf(dataValue)
                } else {
                    this.logError("Unable to load the default value from the api datasource: $apiDsName, $apiDsPath")
                }
            }

        } else {
            this.logError("Unable to identify the default value from $apiDsName by the path $apiDsPath")
        }
    }

    /**
     * Results are kept in path order in relativePath2Value; a null entry marks a value that is
     * still loading and holds back publishing until its load fills it.
     */
    private fun resolveRelativePaths(
        controller: EditableFormComponent<*, *>,
        relativePaths: List<String>,
        pendingResult: EditableFormLiveData
    ) {
        val relativePath2Value = LinkedHashMap<String, DataValue?>()
        val pendingLoads = ArrayList<() -> Unit>()

        for (relPath in relativePaths) {
            // Only the first dot-separated segment is checked for an index, so "items[3].name" is
            // tested as "items[3]".
            val pathKey = relPath.split(".").firstOrNull() ?: relPath
            val m = PATH_PATTERN.matcher(pathKey)
            if (!m.matches()) {
                // no index in the path: read the value directly
                controller.manager.rootContainer.findSourceWithFallback(pathKey, false, false, null)?.let { dataSource ->
                    val dataValue = dataSource.getValue(relPath)
                    if (dataValue != null) {
                        relativePath2Value[relPath] = dataValue
                    }
                }
                continue
            }
            val containerPath = m.group(1)
            val dataSource = controller.manager.rootContainer.findSourceWithFallback(containerPath, false, false, null)
            if (dataSource == null) {
                this.logError("getDefaultValues: dataStore not found: $relPath")
                continue
            }
            if (dataSource !is HubFilterDataSource) {
                this.logError("getDefaultValues: dataStore is not from Data Source: $relPath")
                continue
            }
            val offset = dataSource.getKeyIndex(containerPath)
            val perPage = dataSource.findIndex(containerPath)
            var correctPath = relPath
            val indexString = m.group(2)
            var pathIdx = indexString.toInt()
            // a negative index is counted from the data source offset
            if (indexString.startsWith("-")) {
                // Example: offset 20 and index -1 give 19, and "items[-1].name" is read as
                // "items[19].name", while the map still keys by the original relPath.
                pathIdx += offset
                correctPath = PATH_PATTERN.matcher(relPath).replaceFirst("$1[$pathIdx]$3")
            }
            val pageNumber = pathIdx / perPage + 1
            // If the page is already in range the value is read now; otherwise a null placeholder
            // is stored and the page load is queued.
            if (dataSource.isValidRange(containerPath, pageNumber, perPage)) {
                val dataValue = dataSource.getValue(correctPath)
                if (dataValue != null) {
                    relativePath2Value[relPath] = dataValue
                }
            } else {
                relativePath2Value[relPath] = null
                pendingLoads.add { loadDataSourceValue(dataSource, controller, containerPath, pageNumber, perPage, correctPath, relativePath2Value, relPath, pendingResult) }
            }

        }
        // Loads run only after the loop, so every placeholder is in the map before any callback
        // checks whether all values are present.
        for (load in pendingLoads) {
            load()
        }
        // Publishes only when nothing is pending; otherwise the last successful load publishes.
        // Paths that found no value were never added, so they do not block.
        if (relativePath2Value.values.all { it != null }) {
            pendingResult.objectValues.value = relativePath2Value.values.map { it?.value ?: "" }
            pendingResult.dataValues.value = relativePath2Value.values.toList()
        }
    }

    private fun loadDataSourceValue(
        dataSource: HubFilterDataSource,
        controller: EditableFormComponent<*, *>,
        pathKey: String,
        pageNumber: Int,
        perPage: Int,
        absolutePath: String,
        relativePath2Value: LinkedHashMap<String, DataValue?>,
        relPath: String,
        pendingResult: EditableFormLiveData
    ) {
        dataSource.refreshCount(controller.activity, pathKey, pageNumber, perPage, false, true, true) {
            if (it) {
                // A null from getValue leaves the entry pending; a failed refresh also leaves it
                // null, and in both cases this call's result is never published.
                relativePath2Value[relPath] = dataSource.getValue(absolutePath)
                if (relativePath2Value.values.all { it != null }) {
                    pendingResult.objectValues.value = relativePath2Value.values.map { it?.value ?: "" }
                    pendingResult.dataValues.value = relativePath2Value.values.toList()
                }
            } else {
                this.logError("Unable to load the default value from the datasource: $absolutePath")
            }
        }
    }

    /**
     * Is this default value looks like a data source default?
     */
    fun needsDataLookup(s: String?): Boolean {
        return when (parseDefaultValue(s)) {
            is FormState.ApiDataSourceState -> true
            is FormState.DataSourcesState -> true
            else -> false
        }
    }

    /**
     * Parses default values to structured form.
     */
    fun parseDefaultValue(s: String?): FormState? {
        // A string without braces is a literal default and gives EmptyState; a braced one that
        // matches none of the checks below gives null.
        if (s == null) {
            return null
        }
        val matcher = DateExpressionParser.bracedMatcher(s)
        if (!matcher.matches()) {
            return FormState.EmptyState
        }
        val function = matcher.group(1)
        // DateTime is tested before Date because any DateTime function name also starts with Date.
        if (function.startsWith("DateTime")) {
            val date = DateExpressionParser.parseDateTimeFunction(function)
            return FormState.DateState(date)
        }
        if (function.startsWith("Time")) {
            val date = DateExpressionParser.parseTimeFunction(function)
            return FormState.TimeState(date)
        }
        if (function.startsWith("Date")) {
            val date = DateExpressionParser.parseDateFunction(function)
            return FormState.DateTimeState(date)
        }
        val parsedApiDataSource = DateExpressionParser.parseApiDatasource(matcher)
        if (parsedApiDataSource != null) {
            return FormState.ApiDataSourceState(parsedApiDataSource.first, parsedApiDataSource.second)
        }
        val parsedDataSourcePaths = DateExpressionParser.parseDatasource(matcher)
        if (parsedDataSourcePaths != null) {
            return FormState.DataSourcesState(parsedDataSourcePaths)
        }
        return null
    }

    /**
     * Join object values to comma separated string.
     */
    fun joinValues(values: List<Any?>?): String? {
        // Null or empty input gives null; otherwise values are joined by commas, skipping nulls
        // after the first: [1, null, 2] gives "1,2".
        if (values == null) {
            return null
        }
        if (values.isEmpty()) {
            return null
        }
        return values.map { it?.toString() }
            .reduce { acc, s -> if (s == null) {
                acc
            } else {
                "$acc,$s"
            } }
    }

}
