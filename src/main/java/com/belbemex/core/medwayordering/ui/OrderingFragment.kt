/*
 * Drives the last stage of an order by watching the view model's current step and its error
 * events. Each step change reshapes the step dividers and the confirm panel. A download-failure
 * event opens a retry dialog that sends the current selection back to selectOrderItems. Submission
 * starts from the confirm button and runs only when the view model validates the order. It ends
 * either by finishing the activity or with a retry dialog that loops back into the same submission
 * path.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belbemex.core.ResourceIds
import com.belbemex.core.communication.CommsResult
import com.belbemex.core.helpers.editableform.WaitingDialog
import com.belbemex.core.medwayordering.viewmodel.MedwayOrderingViewModel
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.corex.helpers.observe
import com.belbemex.corex.helpers.observeUntil
import java.util.concurrent.TimeoutException

internal class OrderingFragment : MedwayOrderingBaseFragment() {
    /**
     * When validateOrder returns false this does nothing and gives no feedback. The result handler
     * returns true after handling a Success or a Fail. A Fail whose exception is a
     * TimeoutException selects the timeout message in the retry dialog.
     */
    private fun observeSubmission() {
        if (viewModel.validateOrder()) {
            viewModel.submitOrder().observeUntil(this@OrderingFragment) { result ->
                when(result) {
                    is CommsResult.Success -> showSubmittedMessage()
                    is CommsResult.Fail -> showRetryDialog(result.e is TimeoutException)
                }
                true
            }
        }
    }

    /**
     * Step 3 is the confirm step: only on that step is the confirm title enabled and the
     * description and button shown.
     */
    private fun updateConfirmState(step: Int) {
        val isConfirmStep = (step == 3)
        requireView().findViewById<TextView>(R.id.tvConfirmStep)!!.apply {
            isEnabled = isConfirmStep
        }
        requireView().findViewById<TextView>(R.id.tvConfirmDesc)!!.visibility = if (isConfirmStep) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btnConfirm)!!.visibility = if (isConfirmStep) View.VISIBLE else View.GONE

        // This throws if selectedOrderItems is null, on every step, not only on the confirm step.
        // A null isComplex counts as simple.
        val complexItems = viewModel.selectedOrderItems!!.filter { it.isComplex == true }

        // The branch order matters: a true sdisChanged wins over complex items, so the partial
        // panel stays hidden even when complex items exist.
        if (!isConfirmStep) {
            requireView().findViewById<LinearLayout>(R.id.llPartialSdiDesc)!!.visibility = View.GONE
        } else if (viewModel.sdisChanged == true) {
            requireView().findViewById<LinearLayout>(R.id.llPartialSdiDesc)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvConfirmDesc)!!.text = resources.getString(ResourceIds.confirmDescSdisChanged)
        } else if (complexItems.isNotEmpty()) {
            // Complex items are listed apart from the simple ones
            requireView().findViewById<LinearLayout>(R.id.llPartialSdiDesc)!!.visibility = View.VISIBLE

            // Names are joined in selection order, and a null name adds an empty entry. For
            // example, with items A (complex) and B (isComplex null), the complex list reads "A"
            // and the simple list reads "B".
            val complexItemNames = complexItems.map { it.catalogueItemName ?: "" }.joinToString(", ")
            val simpleItemNames = viewModel.selectedOrderItems!!.filter { it.isComplex != true }.map { it.catalogueItemName ?: "" }.joinToString(", ")

            requireView().findViewById<TextView>(R.id.tvSimpleItemsDesc)!!.text = resources.getString(ResourceIds.simpleItemsDesc, simpleItemNames)
            requireView().findViewById<TextView>(R.id.tvComplexItemsDesc)!!.text = resources.getString(ResourceIds.complexItemsDesc, complexItemNames)
            requireView().findViewById<TextView>(R.id.tvConfirmDesc)!!.text = resources.getString(ResourceIds.confirmDesc)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llPartialSdiDesc)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvConfirmDesc)!!.text = resources.getString(ResourceIds.confirmDesc)
        }
    }

    /**
     * Sets the three dividers for steps 0 to 3, and any other step leaves them as they were. The
     * safe calls make this a no-op once the view is gone, unlike updateConfirmState, which throws
     * through requireView.
     */
    private fun updateStepVisibility(step: Int) {
        when(step) {
            0 -> {
                view?.findViewById<View>(R.id.stepDividerStart)?.visibility = View.GONE
                view?.findViewById<View>(R.id.stepDividerCenter)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.stepDividerEnd)?.visibility = View.VISIBLE
            }
            1 -> {
                view?.findViewById<View>(R.id.stepDividerStart)?.visibility = View.GONE
                view?.findViewById<View>(R.id.stepDividerCenter)?.visibility = View.GONE
                view?.findViewById<View>(R.id.stepDividerEnd)?.visibility = View.VISIBLE
            }
            2 -> {
                view?.findViewById<View>(R.id.stepDividerStart)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.stepDividerCenter)?.visibility = View.GONE
                view?.findViewById<View>(R.id.stepDividerEnd)?.visibility = View.GONE
            }
            3 -> {
                view?.findViewById<View>(R.id.stepDividerStart)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.stepDividerCenter)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.stepDividerEnd)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Throws if the fragment is detached. Resubmit goes back through observeSubmission, so the
     * order is validated again before the retry. Cancel only closes the dialog.
     */
    private fun showRetryDialog(isTimeout: Boolean) {
        AlertDialog.Builder(activity!!)
            .setTitle(ResourceIds.submitOrderFailedTitle)
            .setMessage(if(isTimeout) ResourceIds.submitOrderTimeoutMessage else ResourceIds.submitOrderFailedMessage)
            .setNeutralButton(ResourceIds.resubmitOrder) { _, _ ->
                observeSubmission()
            }
            .setNegativeButton(ResourceIds.cancel, null)
            .show()
    }

    private fun showSubmittedMessage() {
        // When the waiting dialog's callback runs, the hosting activity is finished. The cast
        // requires the host to be a CoreBaseActivity.
        WaitingDialog.showWithMessage(activity as CoreBaseActivity, 3, "Your order has been submitted") {
            activity!!.finish()
        }
    }

    private fun showInfectionRiskError() {
        // Shown only while a context exists, and otherwise the error is dropped. Retry sends the
        // current selection again so the view model reloads the lists for it.
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Error")
                .setMessage("Unable to get infection risk from server")
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.retry) { _, _ ->
                    viewModel.selectOrderItems(viewModel.selectedOrderItems)
                }.show()
        }
    }

    private fun showPriorityError() {
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Error")
                .setMessage("Unable to load priorities from server")
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.retry) { _, _ ->
                    viewModel.selectOrderItems(viewModel.selectedOrderItems)
                }.show()
        }
    }

    /**
     * Unlike the two dialogs above, this one throws when no context is attached instead of
     * skipping the dialog.
     */
    private fun showSdiError() {
        AlertDialog.Builder(context!!)
            .setTitle("Cannot Load SDIs")
            .setMessage("SDIs have not been loaded for the current order\n\nYou can retry or cancel and try the order again later")
            .setNegativeButton(ResourceIds.cancel, null)
            .setNeutralButton(ResourceIds.retry) { _, _ ->
                viewModel.selectOrderItems(viewModel.selectedOrderItems)
            }.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated through the base fragment's themed inflater and not attached to container,
        // because the framework attaches the returned view.
        return getThemedInflater(inflater).inflate(R.layout.fragmentOrdering, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each confirm click runs the whole validate-then-submit path.
        requireView().findViewById<Button>(R.id.btnConfirm)!!.apply {
            setOnClickListener { observeSubmission() }
        }

        // Refers to the view model's companion object so the error constants below read as a
        // group. Events are matched by equality, and any other event value is ignored.
        val listDownloadFailedErrorMessages = MedwayOrderingViewModel

        viewModel::orderDetailErrorEvent.observe(this) { errorEvent ->
            when(errorEvent) {
                listDownloadFailedErrorMessages.infectionRiskLoadError -> {
                    showInfectionRiskError()
                }
                listDownloadFailedErrorMessages.priorityLoadError -> {
                    showPriorityError()
                }
                listDownloadFailedErrorMessages.sdiLoadError -> {
                    showSdiError()
                }
            }
        }

        // Both updates run on every step change, with the dividers updated first.
        viewModel::currentStep.observe(this) { step ->
            updateStepVisibility(step)
            updateConfirmState(step)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
