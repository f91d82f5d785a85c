/*
 * Builds the communication-preference UI: a frame that inflates its layout, static helpers that
 * fill linear layouts with provider or notification rows and open or close a contact-method bottom
 * sheet, and a full-screen dialog fragment for adding an email or phone entry. The row helpers
 * rebuild their container on each call and tag each row's views with the row index, so shared
 * listeners can tell rows apart. The bottom sheet lives in one static slot. The full-screen dialog
 * is added under the tag "FullscreenDialog", which its dismissal looks up again, and it reports a
 * valid new entry through the view-model listener before closing.
 */
package com.belbemex.core.views.components.communicationpreferences


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableList
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.helpers.ValidationUtil
import com.belbemex.core.models.components.CommPrefComponentModel
import com.belbemex.corex.helpers.parseColorOrDefault
import kotlin.jvm.JvmStatic
import unnamed.CommPrefViewModel

class UICommPrefComponent(context: Context) : FrameLayout(context) {
    @JvmField
    val commPrefViews = mutableMapOf<Int, View>()

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated layout directly as children of the frame.
        inflater.inflate(R.layout.commPrefComponent, this)
    }

    class CommPrefDialogs {
        companion object {
            /**
             * Only the most recently opened sheet is kept, so a close request can reach it from a
             * later call with no reference passed in.
             */
            private var dialog: BottomSheetDialog? = null

            @JvmStatic
            @SuppressLint("InflateParams")
            fun showContactDialog(
                target: View,
                showDialog: Boolean,
                phoneListener: View.OnClickListener,
                emailListener: View.OnClickListener,
                dismissListener: DialogInterface.OnDismissListener
            ) {
                // With showDialog true a new sheet replaces the slot each time; with false the
                // sheet opened last is dismissed, and nothing happens if none was ever opened.
                if (showDialog) {
                    val dialogView =
                        LayoutInflater.from(target.context).inflate(R.layout.contactMethodBottomSheet, null)
                    dialogView.findViewById<TextView>(R.id.phoneOption)
                        .setOnClickListener(phoneListener)
                    dialogView.findViewById<TextView>(R.id.emailOption)
                        .setOnClickListener(emailListener)

                    dialog = BottomSheetDialog(target.context)
                    dialog?.setContentView(dialogView)
                    dialog?.show()
                    // The dismiss listener is attached after show(), so it fires for any later
                    // dismissal, whether by the user or through the else branch.
                    dialog?.setOnDismissListener(dismissListener)
                } else {
                    dialog?.dismiss()
                }
            }

            @JvmStatic
            @SuppressLint("InflateParams")
            fun populateProviderList(
                target: LinearLayout,
                communicationPrefList: ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>,
                hasPrimary: Boolean,
                removable: Boolean,
                listener: View.OnClickListener
            ) {
                // Clearing first makes the call idempotent: calling it again after the list
                // changes rebuilds the rows rather than appending duplicates.
                target.removeAllViews()
                val inflater = LayoutInflater.from(target.context)
                // The index of the current row, stored as the tag on each of its views so the
                // click listener can find the matching list entry.
                var counter = 0
                // The colour comes from the configured action bar background, with R.color.primary
                // as the default.
                val textColor = parseColorOrDefault(
                    AppConfiguration.getInstance().actionBarBackground,
                    ContextCompat.getColor(target.context, R.color.primary)
                )
                for (pref in communicationPrefList) {
                    // Each pass inflates the same layout, so the views in every row share the same
                    // XML ids; replacing them with generated ids keeps ids unique inside the
                    // container.
                    val notifInflate = inflater.inflate(R.layout.itemCommPreferences, null)

                    val notifItemView = notifInflate.findViewById<LinearLayout>(R.id.providerItem)
                    notifItemView.id = View.generateViewId()
                    notifItemView.tag = counter

                    val primaryTextView = notifItemView.findViewById<TextView>(R.id.primaryLabel)
                    primaryTextView.id = View.generateViewId()
                    primaryTextView.tag = counter
                    primaryTextView.setTextColor(textColor)

                    val secondaryTextView = notifItemView.findViewById<TextView>(R.id.secondaryLabel)
                    secondaryTextView.id = View.generateViewId()
                    secondaryTextView.tag = counter
                    secondaryTextView.setTextColor(textColor)

                    val valueTextView = notifItemView.findViewById<TextView>(R.id.providerValue)
                    valueTextView.id = View.generateViewId()
                    valueTextView.tag = counter
                    valueTextView.text = pref.value

                    // With hasPrimary true, only row 0 shows the primary label and later rows keep
                    // its space as INVISIBLE, while the secondary label is GONE. With hasPrimary
                    // false, the primary label is GONE, and the secondary label is VISIBLE on row
                    // 0 and INVISIBLE below it. For three rows with hasPrimary true, the primary
                    // labels are VISIBLE, INVISIBLE, INVISIBLE.
                    primaryTextView.visibility =
                        if (counter == 0 && hasPrimary) View.VISIBLE
                        else if (hasPrimary) View.INVISIBLE
                        else View.GONE

                    secondaryTextView.visibility =
                        if (counter == 0 && !hasPrimary) View.VISIBLE
                        else if (hasPrimary) View.GONE
                        else View.INVISIBLE

                    val removeImageView = notifItemView.findViewById<ImageView>(R.id.removeProvider)
                    removeImageView.id = View.generateViewId()
                    // The tag combines the visible label's text with the row index, for example
                    // "<label text>.2" for the third row, which gives the shared listener both the
                    // kind of list and the position.
                    removeImageView.tag =
                        if (hasPrimary)
                            "${primaryTextView.text}.$counter"
                        else "${secondaryTextView.text}.$counter"
                    removeImageView.visibility = if (removable) View.VISIBLE else View.GONE
                    // Disabling as well as hiding keeps the listener from firing when rows are not
                    // meant to be removable.
                    removeImageView.isEnabled = removable
                    removeImageView.setOnClickListener(listener)

                    target.addView(notifItemView)

                    counter += 1
                }
            }

            @JvmStatic
            fun showFullscreenDialog(
                target: View,
                fragmentManager: FragmentManager?,
                showDialog: Boolean,
                confirmRequired: Boolean,
                existingList: ArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>,
                update: CommPrefViewModel.Listener,
                dismissed: java.lang.Runnable
            ) {
                // Does nothing when asked to hide or when no fragment manager is available. There
                // is no hide path here, because the dialog removes itself.
                if (showDialog && fragmentManager !== null) {
                    val fullscreenFragment = FullscreenCommPrefDialog(
                        fragmentManager,
                        confirmRequired,
                        existingList,
                        update,
                        dismissed
                    )
                    val transaction = fragmentManager.beginTransaction()
                    // This tag must match the one that dismissFragment looks up, or the fragment
                    // is never removed and the dismissed callback never runs.
                    transaction.add(fullscreenFragment, "FullscreenDialog").commit()
                }
            }

            @JvmStatic
            @SuppressLint("InflateParams")
            fun populateNotificationList(
                target: LinearLayout,
                notificationList: ObservableList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType>,
                listener: CompoundButton.OnCheckedChangeListener
            ) {
                // Rebuilds the rows from scratch on each call, the same way as
                // populateProviderList.
                target.removeAllViews()
                val inflater = LayoutInflater.from(target.context)
                var counter = 0
                for (pref in notificationList) {
                    val notifInflate = inflater.inflate(R.layout.itemNotificationPreferences, null)

                    val notifItemView = notifInflate.findViewById<LinearLayout>(R.id.notificationItem)
                    notifItemView.id = View.generateViewId()
                    notifItemView.tag = counter

                    val checkBox = notifItemView.findViewById<CheckBox>(R.id.notificationCheckBox)
                    checkBox.id = View.generateViewId()
                    // The checked state is set before the listener is attached, so restoring the
                    // saved state does not fire the listener for every row.
                    checkBox.isChecked = pref.enabled
                    // The listener gets the CompoundButton and can read this index back to find
                    // which notification type changed.
                    checkBox.tag = counter
                    checkBox.setOnCheckedChangeListener(listener)

                    val textView = notifItemView.findViewById<TextView>(R.id.notificationType)
                    textView.id = View.generateViewId()
                    textView.text = pref.type
                    textView.tag = counter

                    target.addView(notifItemView)

                    counter += 1
                }
            }
        }

    }

    /**
     * Adds one new entry. With confirmRequired true it asks for an email entered twice; with false
     * it asks for a phone number. The entry is checked against existingList before it is passed to
     * update.
     */
    class FullscreenCommPrefDialog(
        private val manager: FragmentManager,
        private val confirmRequired: Boolean,
        private val existingList: ArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>,
        private val update: CommPrefViewModel.Listener,
        private val dismissed: Runnable,
    ) : DialogFragment() {

        @JvmField
        val fragmentViews = mutableMapOf<Int, View>()
        private lateinit var dialogView  : View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Applies the full-screen style before the dialog window is created, which onCreate
            // does.
            setStyle(STYLE_NORMAL, R.style.fullscreenDialog)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            super.onCreateView(inflater, container, savedInstanceState)
            // The view is kept in a field because onSaveClicked reads the input fields from it
            // later.
            dialogView = inflater.inflate(R.layout.commPrefDetail, container, false)

            dialogView.findViewById<LinearLayout>(R.id.dialogHeader).setBackgroundColor(
                parseColorOrDefault(
                    AppConfiguration.getInstance().actionBarBackground,
                    ContextCompat.getColor(inflater.context, R.color.primary)
                )
            )

            val labelTextView = dialogView.findViewById<TextView>(R.id.dialogTitle)
            // The same flag that picks the input mode also picks the title: email when
            // confirmRequired is true, phone otherwise.
            labelTextView.text = resources.getString(
                if (confirmRequired) ResourceIds.addEmailTitle
                else ResourceIds.addPhoneTitle
            )

            val emailLayout =
                dialogView.findViewById<LinearLayout>(R.id.emailContainer)
            // Only one of the two input containers is shown, so the save handler reads only the
            // fields of the visible mode.
            emailLayout.visibility = if (confirmRequired) View.VISIBLE else View.GONE

            val phoneLayout =
                dialogView.findViewById<LinearLayout>(R.id.phoneContainer)
            phoneLayout.visibility = if (confirmRequired) View.GONE else View.VISIBLE

            val errorTextView = dialogView.findViewById<TextView>(R.id.errorText)

            val closeImageView = dialogView.findViewById<ImageView>(R.id.closeButton)
            closeImageView.setOnClickListener { onCloseClicked(it) }

            val saveButton = dialogView.findViewById<Button>(R.id.saveButton)
            saveButton.setOnClickListener { onSaveClicked(errorTextView, it) }

            return dialogView
        }

        private fun onCloseClicked(it: View) {
            dismissFragment(true)
        }

        private fun onSaveClicked(errorTextView: TextView, it: View) {
            // The error text is cleared and shown at the start of each attempt, and hidden again
            // only on success. A failed attempt always leaves one message visible.
            errorTextView.text = ""
            errorTextView.visibility = View.VISIBLE
            if (confirmRequired) {
                val emailField = dialogView.findViewById<TextInputEditText>(R.id.emailInput)
                val primaryEmail = emailField.text.toString().trim()

                val confirmEmailField = dialogView.findViewById<TextInputEditText>(R.id.confirmEmailInput)
                val confirmEmail = confirmEmailField.text.toString().trim()

                // Checks run in a fixed order (both filled, both valid, equal, not already
                // listed), and the first failure sets the only message shown.
                if (primaryEmail.isNotEmpty() && confirmEmail.isNotEmpty()) {
                    if (ValidationUtil.isValidEmail(primaryEmail) && ValidationUtil.isValidEmail(confirmEmail)) {
                        if (primaryEmail != confirmEmail) {
                            errorTextView.text =
                                resources.getString(ResourceIds.emailMismatch)
                        } else {
                            // Duplicates are found by exact string match after trimming, so
                            // addresses that differ only in letter case count as different.
                            val exists = existingList.any { it.value == primaryEmail }
                            if (exists) {
                                errorTextView.text =
                                    resources.getString(ResourceIds.emailExists)
                            } else {
                                // true marks the entry as an email. The listener is told before
                                // the dialog closes.
                                update.onProviderAdded(true, primaryEmail)
                                errorTextView.visibility = View.GONE

                                dismissFragment(true)
                            }
                        }
                    } else {
                        errorTextView.text = resources.getString(ResourceIds.emailInvalid)
                    }
                } else {
                    errorTextView.text = resources.getString(ResourceIds.emailRequired)
                }
            } else {
                val phoneField = dialogView.findViewById<TextInputEditText>(R.id.phoneInput)
                val primaryPhone = phoneField.text.toString().trim()

                if (primaryPhone.isEmpty()) {
                    errorTextView.text = resources.getString(ResourceIds.phoneRequired)
                } else {
                    if (ValidationUtil.isValidPhone(primaryPhone)) {
                        val exists = existingList.any {it.value == primaryPhone}
                        if (exists) {
                            errorTextView.text =
                                resources.getString(ResourceIds.phoneExists)
                        } else {
                            // Also rejects the same number written with or without a plus sign.
                            // "+15551234" is compared as "15551234", and "15551234" as
                            // "+15551234". replace removes every plus sign, not only the leading
                            // one.
                            val altPhone = if (primaryPhone.startsWith("+"))
                                primaryPhone.replace("+", "").trim()
                            else
                                "+$primaryPhone"
                            val existsAlt = existingList.any { it.value == altPhone }
                            if (existsAlt) {
                                errorTextView.text =
                                    ResourceIds.phoneExists.let { resources.getString(it) }
                            } else {
                                // false marks the entry as a phone number. The number is stored as
                                // typed, after trimming.
                                update.onProviderAdded(false, primaryPhone)
                                errorTextView.visibility = View.GONE

                                dismissFragment(true)
                            }
                        }
                    } else {
                        errorTextView.text = resources.getString(ResourceIds.phoneInvalid)
                    }
                }
            }
        }

        /**
         * Removes the fragment registered under "FullscreenDialog" and runs the dismissed
         * callback, but only when that fragment is found. close true also calls dismiss(). The
         * cancel and dismiss callbacks pass false because the dialog is already closing there.
         */
        private fun dismissFragment(close: Boolean) {
            manager.findFragmentByTag("FullscreenDialog")?.let {
                val ft = manager.beginTransaction()
                ft.remove(it).commit()
                dismissed.run()
            }

            if (close)
                dismiss()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Empties the view map once the view hierarchy is gone, so it holds no views that are
            // no longer attached.
            clearViews()
        }

        fun clearViews() {
            fragmentViews.clear()
        }

        /**
         * The window exists and is showing by onStart, so the size and flags set here take effect.
         * Set earlier, the style's default size would still apply.
         */
        override fun onStart() {
            super.onStart()

            // Stretch to full-width and height
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar colour has effect only when the window draws the system bar
                // backgrounds, so the flag is added before the colour is set.
                dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                dialog?.window?.statusBarColor = parseColorOrDefault(
                    AppConfiguration.getInstance().actionBarBackground,
                    ContextCompat.getColor(requireContext(), R.color.primary)
                )
                // Setting only LAYOUT_STABLE replaces any other system UI visibility flags already
                // set on the decor view.
                dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                dialog?.window?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            }
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            // A back press or an outside tap cancels the dialog. The fragment still has to be
            // removed and the caller told through dismissed.
            dismissFragment(false)
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // Runs for every way the dialog closes, including the dismiss() called from
            // dismissFragment(true).
            dismissFragment(false)
        }

        companion object

    }
}
