/*
 * Shows a modal spinner that closes after a timeout, when the activity pauses, or when its dismiss
 * button is tapped. It reports through a callback whether the button closed it (true) or something
 * else did (false). The Launcher writes the timeout and an optional message into a
 * WaitingViewModel scoped to the activity and then shows the fragment, which reads that same
 * ViewModel instance. For this reason show or showWithMessage must set the timeout before the
 * dialog is created. The result travels back through the ViewModel's dismissed LiveData, which the
 * Launcher observes.
 */
package com.belbemex.core.helpers.editableform


import com.belbemex.core.R
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.belbemex.core.helpers.threading.ResultListener
import com.belbemex.core.helpers.threading.WaitingTask
import com.belbemex.core.helpers.ui.DensityScaler
import com.belbemex.core.ui.CoreBaseActivity

internal class WaitingDialog : DialogFragment(), DialogInterface.OnShowListener {

    companion object Launcher {

        private fun obtainModel(activity: FragmentActivity) = ViewModelProviders.of(activity).get(WaitingViewModel::class.java)

        fun show(activity: CoreBaseActivity, timeout: Int, dismissedCallback: ResultListener<Boolean>) {
            val dialog = WaitingDialog()
            val model = obtainModel(activity)
            // Resets to null so that a result left by an earlier dialog is not delivered to the
            // new observer as soon as it attaches.
            model.dismissed.value = null
            model.timeout.value = timeout
            model.dismissed.observe(activity) {
                notifyDismissed(model, activity, dismissedCallback, it)
            }
            dialog.show(activity.supportFragmentManager, WaitingDialog::class.java.simpleName)
        }

        fun showWithMessage(activity: CoreBaseActivity, timeout: Int, message: String?, dismissedCallback: (Boolean) -> Unit) {
            val dialog = WaitingDialog()
            val model = obtainModel(activity)
            model.dismissed.value = null
            model.timeout.value = timeout
            model.message.value = message
            model.dismissed.observe(activity) {
               notifyDismissedFunction(model, activity, dismissedCallback, it)
            }
            dialog.show(activity.supportFragmentManager, WaitingDialog::class.java.simpleName)
        }

        private fun notifyDismissed(model: WaitingViewModel, activity: CoreBaseActivity, dismissedCallback: ResultListener<Boolean>, it: Boolean?) {
            // Null means still waiting; the first real result removes the observers so the
            // callback runs once.
            if (it != null) {
                model.dismissed.removeObservers(activity)
                dismissedCallback.onResult(it)
            }
        }

        private fun notifyDismissedFunction(model: WaitingViewModel, activity: CoreBaseActivity, dismissedCallback: (Boolean) -> Unit, it: Boolean?) {
            if (it != null) {
                model.dismissed.removeObservers(activity)
                dismissedCallback.invoke(it)
            }
        }

    }

    private var waitingTask: WaitingTask? = null;

    private val model: WaitingViewModel by lazy {
        obtainModel(activity!!)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.dialogTheme)
        dialog.setContentView(R.layout.waitingDialog)
        dialog.setOnShowListener(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)

        // The timeout is multiplied by 1000 before it is passed to WaitingTask, so 30 becomes
        // 30000. It must have been set by the Launcher, or the !! throws.
        waitingTask = WaitingTask.start(activity!!, model.timeout.value!! * 1000L) {
            dismiss()
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.waitingDialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any close, including the timeout and onPause, reports false unless the button has
        // already reported true and removed the observer.
        model.dismissed.value = false
        waitingTask?.cancel(true)
    }

    /**
     * The dialog does not outlive the activity leaving the foreground; dismiss() then reports
     * false through onDismiss.
     */
    override fun onPause() {
        super.onPause()
        waitingTask?.cancel(true)
        dismiss()
    }

    override fun onShow(dialog: DialogInterface?) {
        requireView().findViewById<Button>(R.id.dismissButton).setOnClickListener(this::onDismissClicked)
        val size = DensityScaler.dpToPx(150)
        val drawable = LoadingSpinnerDrawable(context!!, size, size,  Color.parseColor("#3A3A3A"), 1000L, 60L)
        requireView().findViewById<ImageView>(R.id.spinnerImage).setImageDrawable(drawable)
        drawable.scheduleTicks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model.message.value?.let {
            requireView().findViewById<TextView>(R.id.messageText).text = it
        }
    }

    private fun onDismissClicked(view: View) {
        // Setting true before dismiss() lets the active observer receive true and detach before
        // onDismiss writes false.
        model.dismissed.value = true
        dismiss()
    }

    class WaitingViewModel : ViewModel() {
        val timeout = MutableLiveData<Int>()
        /**
         * Null while the dialog is open, true after the button, false after any other close.
         */
        val dismissed = MutableLiveData<Boolean>()
        val message = MutableLiveData<String>()
    }
}
