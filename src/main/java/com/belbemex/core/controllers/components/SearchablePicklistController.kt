/*
 * Runs a single-line picklist search: each text change clears the picked result and calls
 * updateSearch, which cancels any pending request. When nested, online and given three or more
 * characters, it asks PicklistSearchHelper for matches and shows the results or a red error in the
 * view. A picked item supplies the metadata, and the raw value when free text is disallowed. Focus
 * shows or hides the list.
 */
package com.belbemex.core.controllers.components

import android.os.Bundle
import android.text.InputType
import com.belbemex.core.communication.api.powerbi.SearchResults
import com.belbemex.core.models.components.SearchablePicklistModel
import com.belbemex.core.views.components.UISearchablePicklist
import unnamed.MultiLineTextBoxEditor

internal class SearchablePicklistController : MultiLineTextBoxEditor<SearchablePicklistModel, UISearchablePicklist>() {

    private var selectedResult: SearchResults.Result? = null

    /**
     * Created on first use with the model's search plugin and the activity as lifecycle owner;
     * activity!! throws if the activity is null at that moment.
     */
    private val searchHelper by lazy {
        PicklistSearchHelper(model.searchPlugin, activity!!)
    }

    override fun computeInputType(): Int {
        return super.computeInputType() and InputType.TYPE_TEXT_FLAG_MULTI_LINE.inv()
    }

    override fun onRender(prefs: Bundle?, isEnabled: Boolean) {
        super.onRender(prefs, isEnabled)

        view.setSingleLine(true)
        view.setMaxLines(1)

        textLinker?.apply {
            setEnterSubmits(true)
            setLineMode(1)
        }

        view.onItemSelected = ::onItemSelected
        view.setupView()
    }

    private fun updateSearch(text: String) {
        searchHelper.cancelSearch()

        // The cancel above runs first, so leaving early here still stops an earlier request.
        if (!isNested) {
            return
        }

        if (activity.isOfflineMode) {
            return
        }

        val freeText = model.isAllowFreeTextEntry()

        if (!freeText) {
            selectedResult = null
        }

        // Matches the helper's three-character minimum; shorter text clears the list, highlight
        // and error instead of searching.
        if (text.length < 3) {
            view.searchError = null
            view.searchHighlight = null
            view.searchResults = null
            return
        }

        view.setLoading(true)

        val freeTextResult = model.getFreeTextDefaultResult(text)

        searchHelper.search(text, freeText, freeTextResult, { results ->
            view.setLoading(false)
            // Empty results are an error only without free text; with free text, the typed entry
            // is shown as the only option.
            view.searchError = if (results.isEmpty() && !freeText) "no value found" else null
            view.searchHighlight = text
            view.searchResults = if (results.isEmpty() && freeText) arrayListOf(freeTextResult) else results
        }, { error ->
            view.setLoading(false)
            view.searchError = createErrorText(error)
            view.searchHighlight = null
            view.searchResults = null
        })
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)

        // Clear the clicked result because it's not valid
        selectedResult = null

        updateSearch(view.textValue)
    }

    private fun onItemSelected(result: SearchResults.Result) {
        selectedResult = result

        textLinker?.setText(result.value)

        releaseFocus()
    }

    override fun getRawValue(): Any {
        return if (!model.isAllowFreeTextEntry()) {
            // Without free text, typed text is ignored: only a picked result gives a value, else
            // an empty string.
            selectedResult?.value ?: ""
        }
        else {
            super.getRawValue()
        }
    }

    override fun getMetadataMap(): Map<String, String> {
        return selectedResult?.metadata?.toMutableMap() ?: LinkedHashMap()
    }

    override fun onEnterFocus() {
        super.onEnterFocus()
        view.setResultVisible(true)
    }

    override fun onExitFocus() {
        super.onExitFocus()
        view.setResultVisible(false)
    }

}
