/*
 * Drives a multi-step order wizard: step 0 picks catalogue items, step 1 takes order details
 * (priority, due date, infection risk, note), step 2 takes simple SDI answers, and higher steps
 * follow once those pass, as the step numbers used in validateOrder show. Catalogue, info,
 * infection-risk, priority and SDI data are fetched through medwayCommBroker in coroutines, then
 * published through live properties for observers. currentStep is the step shown and furthestStep
 * is the highest step reached; the selection and save methods raise, cap or reset both as data
 * loads or validation fails. submitOrder turns the stored selections into one request per patient.
 */
package com.belbemex.core.medwayordering.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.CommsResult
import com.belbemex.core.communication.ConnectionMode
import com.belbemex.core.communication.HttpErrorException
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.medwayordering.model.CatalogueItem
import com.belbemex.core.medwayordering.model.CatalogueItemsDetails
import com.belbemex.core.medwayordering.model.CatalogueItemsInfoResponse
import com.belbemex.core.medwayordering.model.InfectionRiskItem
import com.belbemex.core.medwayordering.model.OrderPriority
import com.belbemex.core.medwayordering.model.OrdersRequest
import com.belbemex.core.medwayordering.model.SupplementaryItemRow
import com.belbemex.core.medwayordering.ui.CatalogueItemViewModel
import com.belbemex.corex.helpers.formatDefault
import com.belbemex.corex.helpers.parseDate
import com.belbemex.corex.helpers.toJson
import com.belbemex.corex.helpers.LiveProperty
import com.belbemex.corex.helpers.NullableLiveProperty
import com.belbemex.corex.helpers.SingleEventLiveData
import com.belbemex.corex.helpers.observeForever
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CatalogueItemInfoFetcher
import unnamed.InfectionRiskFetcher
import unnamed.MedwayCatalogueRequest
import unnamed.MedwayOrderingBroker
import unnamed.OrderPriorityFetcher
import unnamed.OrdersByPatientCall
import unnamed.PatientDetailsFormatter
import unnamed.ServiceLocator
import unnamed.SimpleSdiRequest
import unnamed.awaitTask

/**
 * Every coroutine runs on the main dispatcher under one Job that onCleared cancels, and uncaught
 * exceptions go to the handler, which logs them.
 */
class MedwayOrderingViewModel(application: Application)
    : AndroidViewModel(application), CoroutineScope {

    /**
     * Shared ValidationResult instances, so every field marked invalid for the same reason holds
     * the same object.
     */
    companion object {
        val priorityLoadError = ValidationResult(
            false,
            "Unable to load priority"
        )
        val infectionRiskLoadError = ValidationResult(
            false,
            "Unable to load infection risks"
        )
        val sdiLoadError = ValidationResult(
            false,
            "Unable to load SDI(s)"
        )
        val validResult = ValidationResult(true, null)
        private val sdiRequiredChangeError = ValidationResult(false,"SDIs required may change as a result of editing the basket contents")
        val atLeastOneItemError = ValidationResult(false, "At least 1 item must be selected")
        private val dueDatePastError = ValidationResult(false, "The due date cannot be in the past")
        private val mandatoryError = ValidationResult(false, "This field is mandatory")
        private val detailTypes = listOf(
            "date/time",
            "free text",
            "text",
            "picklist",
            "radio button"
        )

        /**
         * Compares the lowercased concept type with detailTypes under the default locale; rows of
         * any other type are dropped from the offered SDIs and make sdisChanged true.
         */
        private fun matchesDetailType(sdiRow: SupplementaryItemRow): Boolean {
            return detailTypes.contains(sdiRow.conceptType.lowercase(Locale.getDefault()))
        }
    }


    /**
     * Must be assigned before any load or submit call, since each fetcher and the order call are
     * built from it.
     */
    lateinit var medwayCommBroker: MedwayOrderingBroker

    // sdisChanged is sent with each order to flag that the SDIs may differ from the ones shown.
    // loadSimpleSdis sets it true when no simple items are selected, or when some of the returned
    // SDIs are of a type that is not offered here
    var sdisChanged: Boolean? = null
        private set

    private val job = Job()
    /**
     * Main dispatcher plus the job plus a handler that logs exceptions instead of rethrowing them.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job + (CoroutineExceptionHandler { _, exception ->
            LogUtil.logException(this, exception)
    })

    /**
     * Flattened list of items from every catalogue group; each assignment triggers the observer in
     * init that rebuilds catalogueItemsViewModels.
     */
    var catalogueItems: List<CatalogueItemsDetails>? by NullableLiveProperty()
    var catalogueItemsViewModels: List<CatalogueItemViewModel>? by NullableLiveProperty()
    /**
     * Single-event so that observers get a given load failure only once.
     */
    var loadCatalogueItemsErrorEvent: ApiTask.ApiResult<List<CatalogueItem>>? by NullableLiveProperty(
        null,
        SingleEventLiveData()
    )

    /**
     * Keyed by an item's hasInfoLink value; filled by loadItemInfo and read by getInfoResponse.
     */
    val infoResponses = HashMap<String, CatalogueItemsInfoResponse>()
    var lastInfoLoadedItem: CatalogueItemViewModel? by NullableLiveProperty()

    /**
     * Item ids the current availablePriorities were fetched for, compared as a set with the
     * selection to skip a refetch.
     */
    private val loadedItemIds = HashSet<String>()
    /**
     * Ids of the non-complex items the current availableSimpleSdis were fetched for, used the same
     * way as loadedItemIds.
     */
    private val loadedSimpleSdiItemIds = HashSet<String>()

    var availablePriorities: List<OrderPriority>? by NullableLiveProperty()
    var availableInfectionRisks: List<InfectionRiskItem>? by NullableLiveProperty()
    var availableSimpleSdis: List<SupplementaryItemRow>? by NullableLiveProperty()
    /**
     * SDI rows that first appear after the SDI step was already completed; they are moved to the
     * end of availableSimpleSdis and cleared once SDIs are accepted.
     */
    val pinnedSdiRows = arrayListOf<SupplementaryItemRow>()

    var currentStep: Int by LiveProperty(
        1
    )
    var furthestStep: Int by LiveProperty(
        1
    )

    var selectedOrderItems: List<CatalogueItemsDetails>? by NullableLiveProperty()
    var selectedPriority: OrderPriority? by NullableLiveProperty()
    var selectedDueDate: Date? by NullableLiveProperty()
    var selectedInfectionRiskItem: InfectionRiskItem? by NullableLiveProperty()
    var selectedNote: String? by NullableLiveProperty()
    var selectedSdis: Map<SupplementaryItemRow, List<String>>? by NullableLiveProperty()


    var orderItemValidationResult: ValidationResult? by NullableLiveProperty()
    var orderDetailWarning:String? by NullableLiveProperty()
    var priorityValidationResult : ValidationResult? by NullableLiveProperty()
    var dueDateValidationResult : ValidationResult? by NullableLiveProperty()
    var infectionRiskValidationResult : ValidationResult? by NullableLiveProperty()
    var sdiValidationResults : Map<SupplementaryItemRow,ValidationResult>?by NullableLiveProperty()


    var orderDetailErrorEvent: ValidationResult? by NullableLiveProperty(
        null,
        SingleEventLiveData()
    )

    /**
     * Rebuilds the grouped item view models whenever catalogueItems changes; each view model gets
     * the shared list of its group and adds itself to it.
     */
    init {
        ::catalogueItems.observeForever { _, it ->
            catalogueItemsViewModels = it?.let {
                // One empty list per distinct group name; duplicate names collapse to a single
                // entry.
                val groupsDictionary = it.associate { item ->
                    item.catalogueItemGroupName to arrayListOf<CatalogueItemViewModel>()
                }.toMutableMap()
                groupsDictionary["Favourite"] = arrayListOf()
                // Favourite items come first as extra view models, so a favourite appears twice.
                // Example: A (group X, favourite) and B (group Y) give [A in Favourite, A in X, B
                // in Y].
                val items = it.filter { item -> item.hcpFavourite == true }.map { item ->
                    CatalogueItemViewModel(
                        item,
                        groupsDictionary["Favourite"]!!
                    ).apply {
                        isFavouriteGroup = true
                        groupsDictionary["Favourite"]!!.add(this)
                    }
                }.toMutableList()
                items.addAll(
                    it.map { item ->
                        CatalogueItemViewModel(item, groupsDictionary[item.catalogueItemGroupName]!!)
                            .apply {
                                groupsDictionary[item.catalogueItemGroupName]!!.add(this)
                            }
                    }
                )
                items.toList()
            } ?: emptyList()
        }
    }

    /**
     * Sets all three detail results on every call and returns false if any of them fails, so the
     * screen can show every error together.
     */
    private fun validateOrderDetails(priority: OrderPriority?, dueDate: Date?, infectionRisk: InfectionRiskItem?): Boolean{
        var validationResult = true
//        if not selected priority - show error
        if (priority == null && (availablePriorities?.size ?: 1) > 0) {
            priorityValidationResult = mandatoryError
            validationResult = false
        }else{priorityValidationResult = validResult}
        // check due date not today or in the past
        val tomorrow = GregorianCalendar().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND,0)
            set(Calendar.MILLISECOND,0)
        }
        if (dueDate == null)
        {
            dueDateValidationResult = mandatoryError
            validationResult = false
        }else if(dueDate.time < tomorrow.time.time){
            dueDateValidationResult = dueDatePastError
            validationResult = false
        }else{dueDateValidationResult = validResult}
//        if infection risks are available but none is selected show error
        if ((availableInfectionRisks?.size ?: 0) > 0 && infectionRisk == null) {
            infectionRiskValidationResult = mandatoryError
            validationResult = false
        } else{infectionRiskValidationResult = validResult}
        return validationResult
    }

    /**
     * Sets the error only on failure; selectOrderItems writes the valid result itself after a
     * pass.
     */
    private fun validateSelectedItems(newSelectedItems: List<CatalogueItemsDetails>?): Boolean {
        return if (newSelectedItems?.isNotEmpty() != true) {
//            show error only if nothing is selected
            orderItemValidationResult = atLeastOneItemError
            false
        }
        else{
            true
        }
    }

    /**
     * When sdisChanged is true, validation passes without touching sdiValidationResults.
     */
    private fun validateSdis(newSelectedSdis: Map<SupplementaryItemRow, List<String>>?): Boolean{
//        skip validation if sdis have changed
        if (sdisChanged == true) return true
//        create sdi validation result dict and work through the sdis validating mandatory to be selected
        val newSdiValidationResults = linkedMapOf<SupplementaryItemRow,ValidationResult>()
        var validation = true
        availableSimpleSdis?.forEach {
            newSdiValidationResults[it] = validResult
            val selectedValue = newSelectedSdis?.get(it)
            // A mandatory row fails when its selection is missing or an empty list.
            if (it.conceptMandatory == true && selectedValue?.isNotEmpty() != true){
                newSdiValidationResults[it] = mandatoryError
                validation = false
            }
        }
        sdiValidationResults = newSdiValidationResults
        return validation
    }

    /**
     * Loaded once per view model; a null response is stored as an empty list, which makes the
     * infection risk optional in validateOrderDetails.
     */
    private suspend fun loadInfectionRisks(): Boolean {
        if (availableInfectionRisks != null) {
            return true //already loaded
        }
        try {
            availableInfectionRisks =
                InfectionRiskFetcher(medwayCommBroker).awaitTask(true) ?: emptyList()
        } catch (error: Throwable) {
            furthestStep = 0
            currentStep = 0
            orderDetailErrorEvent = infectionRiskLoadError
            return false
        }
        return true
    }

    /**
     * Expects every selected item to carry a catalogueItemID.
     */
    private suspend fun loadPriorities(): Boolean {
        val selectedItems = selectedOrderItems
        val selectedItemIds = selectedItems?.map { it.catalogueItemID!! } ?: emptyList()
        // Reuses the cache only when the id set matches and the list is non-empty, so an empty
        // result is fetched again on every call.
        if (loadedItemIds == selectedItemIds.toSet() && availablePriorities?.isNotEmpty() == true) {
            return true //already loaded
        }
        // Cleared before fetching, so a failed fetch leaves no ids that could match the next
        // selection.
        loadedItemIds.clear()
        try {
            availablePriorities =
                OrderPriorityFetcher(medwayCommBroker, selectedItemIds).awaitTask(true) ?: emptyList()
            loadedItemIds.addAll(selectedItemIds)
        } catch (error: Throwable) {
            furthestStep = 0
            currentStep = 0
            orderDetailErrorEvent = priorityLoadError
            return false
        }
        return true
    }

    /**
     * Requires selectedOrderItems to be set; only non-complex items are sent for SDIs.
     */
    private suspend fun loadSimpleSdis(): Boolean {
        // only the non-complex selected items are checked for simple SDIs
        val simpleSelectedItems = selectedOrderItems!!.filter{it.isComplex != true}
        if (simpleSelectedItems.isEmpty()) {
            // because no SDIs will be offered we can just set this true here
            sdisChanged = true
            availableSimpleSdis = null
            return true
        }
        val selectedItemIds = simpleSelectedItems.map { it.catalogueItemID!! }
        if (loadedSimpleSdiItemIds == selectedItemIds.toSet() && availableSimpleSdis?.isNotEmpty() == true) {
            return true //already loaded
        }
        loadedSimpleSdiItemIds.clear()
        val existingSDIs = availableSimpleSdis

        try {
            var returnedSDIList : List<SupplementaryItemRow>
            try{
            // An HTTP 500 is treated as no SDIs; any other HTTP error is rethrown to the outer
            // catch.
            val response = SimpleSdiRequest(medwayCommBroker, selectedItemIds).awaitTask(true)
                returnedSDIList = response?.supplementaryItemRows ?: emptyList()}
            catch (error:HttpErrorException){
                if (error.errorCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    returnedSDIList = emptyList()
                }else{throw error}
            }
            val sortedResponse =
                returnedSDIList.sortedBy { it.conceptTerm }
            val filteredResponse =
                sortedResponse.filter { matchesDetailType(it) }
            // if not the first sdi step then care about if its a new SDI
            pinnedSdiRows.clear()
            // furthestStep above 2 means the SDI step was already completed; rows absent from the
            // previous list (by equality) are then pinned as new.
            if (furthestStep > 2) {
                pinnedSdiRows.addAll(filteredResponse.filter { !(existingSDIs?.contains(it) ?: false)})
            }
            // flag when some of the returned SDIs are of a type that is not offered
            sdisChanged = (sortedResponse.isNotEmpty()) && filteredResponse.size != sortedResponse.size
            // newly added SDIs are moved to the end of the list
            val rearrangedList = filteredResponse.toMutableList()
            // Example: filtered [A, B, C] with pinned [B] becomes [A, C, B].
            rearrangedList.removeAll(pinnedSdiRows)
            rearrangedList.addAll(pinnedSdiRows)
            availableSimpleSdis = rearrangedList
            loadedSimpleSdiItemIds.addAll(selectedItemIds)
        } catch (error: Throwable) {
            furthestStep = 0
            currentStep = 0
            orderDetailErrorEvent = sdiLoadError
            return false
        }
        return true
    }

    /**
     * Only ever raises furthestStep.
     */
    private fun advanceFurthestStep(next: Int) {
        if (next > furthestStep) {
            furthestStep = next
        }
    }

    /**
     * Only ever lowers furthestStep.
     */
    private fun limitFurthestStep(to: Int) {
        if (furthestStep > to) {
            furthestStep = to
        }
    }

    /**
     * Returns null when the item has no info link or its info has not been loaded.
     */
    fun getInfoResponse(item: CatalogueItemsDetails): CatalogueItemsInfoResponse? {
        return item.hasInfoLink?.let {
            infoResponses[it]
        }
    }

    /**
     * Checks the steps in order and moves currentStep to the first one that fails; later checks
     * are not run, so their results keep earlier values.
     */
    fun validateOrder(): Boolean{
        if (!validateSelectedItems(selectedOrderItems)){
            currentStep = 0
            return false
        }
        if (!validateOrderDetails(selectedPriority, selectedDueDate, selectedInfectionRiskItem)){
            currentStep = 1
            return false
        }
        if (!validateSdis(selectedSdis)){
            currentStep = 2
            return false
        }
        return true
    }

    /**
     * When already loaded, reassigning the same list re-notifies observers and rebuilds the view
     * models without a new fetch.
     */
    fun loadCatalogueItems() = launch {
        if (catalogueItems != null) {
            catalogueItems = catalogueItems
            return@launch
        }

        try {
            catalogueItems = MedwayCatalogueRequest(medwayCommBroker).awaitTask(true)
                .toMutableList().let {
                    val output = mutableListOf<CatalogueItemsDetails>()
                    for (item in it) {
                        output.addAll(item.catalogueItems ?: emptyList())
                    }
                    output.toList()
                }
        } catch (error: Throwable) {
            // The failure is wrapped in an ApiResult whose exception wraps the original error.
            val result = ApiTask.ApiResult<List<CatalogueItem>>()
            result.exception = Exception(error)
            loadCatalogueItemsErrorEvent = result
        }
    }

    /**
     * Items without an info link are skipped. lastInfoLoadedItem is set only after the response is
     * stored, so observers can read it through getInfoResponse.
     */
    fun loadItemInfo(item: CatalogueItemViewModel) = launch {
        val details = item.details
        val infoId = details.hasInfoLink ?: return@launch
        try {
            infoResponses[infoId] = CatalogueItemInfoFetcher(medwayCommBroker, infoId).awaitTask()
            lastInfoLoadedItem = item
        } catch (error: Exception) {
            // the info stays unavailable when loading fails
        }
    }

    /**
     * Requires both selected items and a non-empty priority list; otherwise it returns to step 0
     * and emits atLeastOneItemError in either case. On success it opens step 1 and emits
     * validResult.
     */
    fun refreshStepState() = launch {
//        check if basket contents are valid, if not return to basket selection screen
        if (selectedOrderItems?.isNotEmpty() != true || availablePriorities?.isNotEmpty() != true){
            furthestStep = 0
            currentStep = 0
            orderDetailErrorEvent = atLeastOneItemError
            return@launch
        }
        advanceFurthestStep(1)
        currentStep = 1
        orderDetailErrorEvent = validResult
        return@launch
    }

    /**
     * Cancelling the job stops any pending load or submit coroutine.
     */
    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /**
     * Warns that SDI answers may change only when some were already given.
     */
    fun resetSelectionStep(){
        currentStep = 0
        if (selectedSdis?.isNotEmpty() == true) orderItemValidationResult = sdiRequiredChangeError
    }

    /**
     * Opens step 2 only when SDIs are offered and sdisChanged is not true; otherwise it submits an
     * empty answer set, which passes validation and moves on past the SDI step.
     */
    fun advanceToSdiStep() = launch {
        // check entered on basket screen are still valid
        if (selectedOrderItems?.isNotEmpty() != true){
            furthestStep = 0
            currentStep = 0
            orderDetailErrorEvent = atLeastOneItemError
            return@launch
        }
        advanceFurthestStep(2)
        if (availableSimpleSdis?.isNotEmpty() == true && sdisChanged != true){
            currentStep = 2
        }else{
           selectSdis(emptyMap())
        }
    }

    /**
     * An empty or null selection only sets the item error and changes nothing else.
     */
    fun selectOrderItems(newSelectedItems: List<CatalogueItemsDetails>?) {
        if (!validateSelectedItems(newSelectedItems)) return
        selectedOrderItems = newSelectedItems
        orderItemValidationResult = validResult
        // Loads run in order and each stops the chain on failure: infection risks, then
        // priorities, then SDIs.
        launch {
            if (!loadInfectionRisks()) {
                furthestStep = 0
                return@launch
            }
            // Snapshot of the priorities before reloading; a different serialised form afterwards
            // means the selection changed the priority options.
            val orderPrioritiesJson = availablePriorities.toJson()
            if (!loadPriorities()) {
                furthestStep = 0
                return@launch
            }
            if (!loadSimpleSdis()) {
                furthestStep = 0
                return@launch
            }
            // Changed priorities clear the chosen priority and cap progress at step 1; the warning
            // is shown only when an earlier non-empty snapshot existed.
            if (orderPrioritiesJson != availablePriorities.toJson()) {
                selectedPriority = null
                limitFurthestStep(1)
                if (!orderPrioritiesJson.isNullOrEmpty())
                {
                    orderDetailWarning = "Due to a change in items ordered, some information needs to be re-entered."
                }
                refreshStepState()
                return@launch
            }
            // Filter through previous selectedSdis to remove any that are no longer in the set of available ones.
            val newSdis = availableSimpleSdis?.map {it.conceptId} ?: emptyList()
            // Drops answers whose conceptId is no longer offered.
            selectedSdis = selectedSdis?.filter { (it.key.conceptId in newSdis) }

            // advanceToSdiStep launches a separate main-dispatcher coroutine that runs after this
            // one, so its step choice overrides the assignment below.
            if (furthestStep >= 2) {
                if (pinnedSdiRows.isEmpty()){
//                    without new SDIs the step is only shown again when the selection is not valid
                    if (!validateSdis(selectedSdis)) advanceToSdiStep()
                }else{advanceToSdiStep()}
            }

            advanceFurthestStep(1)
            currentStep = furthestStep
        }
    }

    /**
     * Invalid answers keep the wizard on step 2 and cap progress there; valid ones are stored,
     * progress reaches at least step 3, and pinned rows are cleared.
     */
    fun selectSdis(sdi: Map<SupplementaryItemRow, List<String>>) {
        if (!validateSdis(sdi)) {
            limitFurthestStep(2)
            currentStep = 2
        }else{
            selectedSdis = sdi
            advanceFurthestStep(3)
            currentStep = furthestStep
            pinnedSdiRows.clear()
//            reassign to notify observers
            availableSimpleSdis = availableSimpleSdis
        }
    }

    /**
     * Nothing is stored when validation fails; the result fields then show the errors.
     */
    fun saveOrderDetails(priority: OrderPriority?, dueDate: Date?, infectionRisk: InfectionRiskItem?, note: String?) {
        if(validateOrderDetails(priority, dueDate, infectionRisk)){
            orderDetailWarning = null
            selectedPriority = priority
            selectedDueDate = dueDate
            selectedInfectionRiskItem = infectionRisk
            selectedNote = note
            advanceFurthestStep(2)
            // When later steps were already reached, jump straight back to the furthest one;
            // otherwise continue through the SDI step.
            if (furthestStep != 2){
                currentStep = furthestStep
            }else{advanceToSdiStep()}
        }
    }


    /**
     * Returns a single-event LiveData that receives exactly one success or failure result from the
     * coroutine.
     */
    fun submitOrder(): LiveData<CommsResult<Unit>> {
        val output = SingleEventLiveData<CommsResult<Unit>>()
        launch {
            val value = try {
                // One SDI entry per answered row, carrying every selected value and the row's
                // template version.
                val sdis = selectedSdis?.map {
                    OrdersRequest.OrderSDIs(
                        it.key.conceptId,
                        it.value.map { concept ->
                            OrdersRequest.OrderSDIs.ConceptResponse(concept)
                        },
                        it.key.templateVersionId
                    )
                } ?: emptyList()
                // The !! lookups here and below throw when a value is missing, and the catch turns
                // that into a failure result.
                val patient = ServiceLocator.getInstance().currentPatient!!
                val patientData = OrdersRequest.PatientData(
                    patient.dateOfBirth.parseDate()?.let { date ->
                        date.formatDefault()
                    } ?: patient.dateOfBirth,
                    PatientDetailsFormatter.getGender(patient),
                    patient.externalId,
                    PatientDetailsFormatter.getFullNameInCuiStandard(patient)
                )
                // One order per selected item, all sharing the same note, due date, risk, episode
                // and priority.
                val orders = selectedOrderItems!!.map {
                    OrdersRequest.Order(
                        notes = selectedNote,
                        dueDate = (selectedDueDate!!).formatDefault(),
                        infectionRisk = OrdersRequest.Order.InfectionRisk(selectedInfectionRiskItem!!.riskId),
                        isComplex = sdisChanged == true,
                        linkEpisode = medwayCommBroker.episodeId,
                        linkEpisodeType = medwayCommBroker.episodeTypeId,
                        orderItem = it.catalogueItemID!!,
                        priority = selectedPriority!!.orderPriorityId
                    )
                }
                val payload = OrdersRequest(
                    orderSDIs = sdis,
                    orders = orders,
                    patientData = patientData
                )
                // The call runs on the IO dispatcher with retries off, so a failed submit is
                // reported instead of being sent again.
                withContext(Dispatchers.IO) {
                    OrdersByPatientCall(medwayCommBroker, payload).apply {
                        apiControl.retryEnabled = false
                    }.awaitTask()
                }
                CommsResult.success(Unit, ConnectionMode.Network)

            } catch (error: Exception) {
                CommsResult.failure(error)
            }
            output.sendEvent(value)
        }
        return output
    }
}
