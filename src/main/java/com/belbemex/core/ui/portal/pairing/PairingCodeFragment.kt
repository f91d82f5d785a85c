/*
 * Collects a pairing code one character per box across five boxes and passes it to the shared view
 * model. Each box takes a single upper-case character. A TextWatcher restyles the box and moves
 * focus on when a character arrives, and Delete on an empty box steps back. Filling the last box,
 * or releasing Enter there, submits the code once every box has text. The view model's
 * validationResult drives the error label and the box colours.
 */
package com.belbemex.core.ui.portal.pairing


import com.belbemex.core.R
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belbemex.core.ResourceIds
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.corex.helpers.logException
import unnamed.AuthResult

class PairingCodeFragment : PairingStepFragment() {
    override val pageIndex: Int = 0

    /**
     * Built on first use from the inflated view, so it must not be read before onCreateView
     * returns. The list order is the order in which focus moves.
     */
    private val codeFields by lazy {
        listOf<EditText>(
                requireView().findViewById<EditText>(R.id.etCode1)!!,
                requireView().findViewById<EditText>(R.id.etCode2)!!,
                requireView().findViewById<EditText>(R.id.etCode3)!!,
                requireView().findViewById<EditText>(R.id.etCode4)!!,
                requireView().findViewById<EditText>(R.id.etCode5)!!
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragmentPairingCode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvCodeHint)!!.run {
            val builder = SpannableStringBuilder().apply {
                append(resources.getText(ResourceIds.pairingCodeIntro))
                val helpTextColour = ForegroundColorSpan(resources.getColor(R.color.accent))
                // Marks where the intro ends, so the accent span covers the space and the
                // highlighted text after it.
                val helpPosition = this.length
                append(" ")
                append(resources.getText(ResourceIds.pairingCodeIntroHighlight))
                setSpan(helpTextColour, helpPosition, this.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            text = SpannedString(builder)
        }

        for (field in this.codeFields) {
            field.apply {
                // LengthFilter(1) caps each box at one character, which is what lets one typed
                // character complete a box.
                filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(1),
                        InputFilter.AllCaps()
                )
                addTextChangedListener(CodeTextWatcher(this))
                setOnKeyListener { v, i, keyEvent -> onFieldKey(this, v, i, keyEvent) }
            }
        }
        view.findViewById<Button>(R.id.btnHelp)!!.setOnClickListener { onSubmitClicked(it) }
        // Every change, including back to null, updates the label and restyles all boxes.
        viewModel.validationResult.observe(this, { showCodeError(it) })
    }

    /**
     * A null validation result means no error is showing.
     */
    private fun hasNoPairingError(): Boolean {
        return viewModel.validationResult.getValue() == null
    }

    /**
     * While an error is set, the error style wins over the empty and filled looks.
     */
    private fun updateFieldStyle(field: EditText) {
        if (hasNoPairingError()) {
            if (field.text.isNullOrEmpty()) {
                field.setBackgroundResource(R.drawable.bgCodeEmpty)
            } else {
                field.setBackgroundResource(R.drawable.bgCodeFilled)
            }
            field.setTextColor(Color.WHITE)
        } else {
            field.setBackgroundResource(R.drawable.bgCodeError)
            field.setTextColor(resources.getColor(R.color.errorText))
        }
    }

    private fun focusField(index: Int) {
        this.codeFields[index].requestFocus()
    }

    /**
     * For example, the third box gives index 3, so the fourth box gets focus. The fifth box gives
     * 5, which equals the size, so the code submits only if no box is blank.
     */
    private fun focusNextField(ref: EditText) {
        val index = this.codeFields.indexOf(ref) + 1
        if (index < this.codeFields.size) {
            focusField(index)
        } else if (allFieldsFilled()) {
            submitCode()
        }
    }

    private fun submitCode() {
        // Move the focus out of the EditText
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        pairingActivity.hideKeyboard()

        // Only reached after allFieldsFilled, so this list holds five non-blank one-character
        // strings in box order.
        val codes = mutableListOf<String>()
        for (field in this.codeFields) {
            codes.add(field.text.toString())
        }
        viewModel.submitCodes(codes)
    }

    private fun focusPreviousField(ref: EditText) {
        val index = this.codeFields.indexOf(ref) - 1
        // On the first box the index is -1, so focus stays where it is.
        if (index >= 0) {
            focusField(index)
        }
    }

    private fun allFieldsFilled(): Boolean {
        for (field in codeFields) {
            // A space counts as not filled, because blank text fails this check.
            if (field.text.isNullOrBlank()) {
                return false
            }
        }
        return true
    }

    /**
     * Always returns false, so the EditText still handles the key itself. Delete on a box with
     * text removes the character normally. Enter advances only on ACTION_UP, so one press moves
     * focus once.
     */
    private fun onFieldKey(ref: EditText, view: View, key: Int, keyEvent: KeyEvent): Boolean {
        when (key) {
            KeyEvent.KEYCODE_DEL -> {
                if (ref.text.isNullOrEmpty()) {
                    focusPreviousField(ref)
                    return false
                }
            }
            KeyEvent.KEYCODE_ENTER -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    focusNextField(ref)
                }
            }
        }
        return false
    }

    private fun onSubmitClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        showHelpSheet()
    }

    /**
     * A null result hides the label. Authenticated shows the message. Failed clears the text but
     * leaves the label visible.
     */
    private fun showCodeError(result: AuthResult?) {
        requireView().findViewById<TextView>(R.id.tvCodeError)!!.run {
            text = when (result) {
                null -> {
                    null
                }
                is AuthResult.Authenticated -> {
                    "Please input all the pairing code"
                }
                is AuthResult.Failed -> {
                    null
                }
            }
        }
        // updateFieldStyle reads the view model's current value, which here is the result just
        // delivered.
        this.codeFields.forEach {
            updateFieldStyle(it)
        }
        requireView().findViewById<TextView>(R.id.tvCodeError)!!.run {
            visibility = if (result == null) View.GONE else View.VISIBLE
        }
    }

    private fun showHelpSheet() {
        val sheet = BottomSheetDialog(pairingActivity)
        val sheetView = sheet.layoutInflater.inflate(R.layout.sheetPairingHelp, null)
        sheet.setContentView(sheetView)
        // Size the sheet by half of the screen height
        try {
            // Peeks at half the screen height. If sizing fails, the error is logged and the sheet
            // is still shown.
            BottomSheetBehavior.from((sheetView.parent) as View).setPeekHeight(ViewUtils.getScreenSize(pairingActivity).y / 2)
        } catch (ex: Exception) {
            sheet.logException(ex)
        }

        sheet.show()
    }

    private inner class CodeTextWatcher(private val editText: EditText) : TextWatcher {
        private var wasEmpty: Boolean = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            this.wasEmpty = s.isNullOrEmpty()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            updateFieldStyle(this.editText)
            // Focus moves on only when the box now holds text, so clearing a box restyles it
            // without moving focus.
            if (s?.length ?: 0 > 0) {
                focusNextField(this.editText)
            }
        }
    }
}
