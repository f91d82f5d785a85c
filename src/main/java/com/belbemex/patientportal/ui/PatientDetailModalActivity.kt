/*
 * Detail modal activity that keeps an editable flag, false by default, and provides no app bar
 * view.
 */
package com.belbemex.patientportal.ui

import com.belbemex.core.ui.CoreDetailModalActivity

import unnamed.AppBarActivityView

/**
 * Modal detail activity for the patient portal
 */
class PatientDetailModalActivity : CoreDetailModalActivity() {

    private var editable: Boolean = false
    fun isEditable() = editable
    fun setEditable(value: Boolean) { this.editable = value }

    override fun getAppBarView(): AppBarActivityView? {
        return null
    }
}
