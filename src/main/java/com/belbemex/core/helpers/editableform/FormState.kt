/*
 * Closed set of editable-form states: a date, time or date-time value, data-source paths, a named
 * API data source, or empty.
 */
package com.belbemex.core.helpers.editableform

import java.util.Date

sealed class FormState {
    class DateTimeState(val date: Date) : FormState()
    class DateState(val date: Date) : FormState()
    class TimeState(val date: Date) : FormState()
    class DataSourcesState(val dataSourcePaths: List<String>) : FormState()
    class ApiDataSourceState(val apiDsName: String, val apiDsPath: String) : FormState()
    object EmptyState : FormState()
}
