/*
 * Loads the current patient's order summary in a coroutine and exposes its orders as sorted row
 * models. The result lands in orderSummary, whose observer from init rebuilds orderItemViewModels;
 * failures go to errorLoadOrderedItem instead. The scope's job is created lazily and cancelled on
 * clear.
 */
package com.belbemex.core.medwayordering.viewmodel

import androidx.annotation.Keep
import androidx.lifecycle.ViewModel

import com.belbemex.core.medwayordering.model.Order
import com.belbemex.core.medwayordering.model.OrderSummary
import com.belbemex.corex.helpers.LiveProperty
import com.belbemex.corex.helpers.NullableLiveProperty
import com.belbemex.corex.helpers.SingleEventLiveData
import com.belbemex.corex.helpers.observeForever
import com.belbemex.corex.helpers.parseDate

import kotlin.Lazy
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.MedwayOrderingBroker
import unnamed.OrderSummaryCall
import unnamed.ServiceLocator
import unnamed.awaitTask

class PendingOrderViewModel : ViewModel(), CoroutineScope {

    private val jobLazy: Lazy<CompletableJob> = lazy { Job() }

    private val job: CompletableJob by jobLazy

    override val coroutineContext: CoroutineContext
        get() = contextLazy.value

    private val contextLazy = lazy { job + Dispatchers.Main }

    private var orderSummary by NullableLiveProperty<OrderSummary>()

    var orderItemViewModels by LiveProperty<List<OrderItemViewModel>>()
        private set

    var errorLoadOrderedItem by NullableLiveProperty<Exception>(null, SingleEventLiveData())
        private set

    /**
     * Must be assigned before loadOrderSummary, otherwise the lateinit access fails inside the try
     * and is reported as errorLoadOrderedItem.
     */
    lateinit var medwayCommBroker: MedwayOrderingBroker

    init {
        this::orderSummary.observeForever { _, summary ->
            orderItemViewModels = summary?.orders?.map {
                OrderItemViewModel(
                        order = it
                )
            }?.sortedBy {
                // Sort key: the parsed due date in milliseconds, the string's hashCode when
                // parsing yields null, and 0 when there is no due date.
                it.order.dueDate?.let { c ->
                    c.parseDate()?.time ?: c.hashCode().toLong()
                } ?: 0L
            } ?: emptyList()
        }
    }

    fun loadOrderSummary() = launch {
        try {
            // A missing current patient fails the !! inside the try, so it also surfaces as
            // errorLoadOrderedItem.
            orderSummary = OrderSummaryCall(medwayCommBroker = medwayCommBroker, patientId = ServiceLocator.getInstance().currentPatient!!.externalId).awaitTask(true)
        } catch (ex: Exception) {
            errorLoadOrderedItem = ex
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Checking isInitialized avoids creating a job just to cancel it when nothing was ever
        // launched.
        if (jobLazy.isInitialized()) job.cancel()
    }

    @Keep
    data class OrderItemViewModel(
            val order: Order,
            var expended: Boolean = false
    )
}
