/*
 * Provides the shared frame for every form row: a vertical layout holding a title, a content slot
 * and an error panel, into which each subclass's own layout is inflated. Because this constructor
 * runs before subclass initialisers, the subclass views already exist when those initialisers look
 * them up through findViewCached. Subclasses exchange their values as lists of strings through
 * getInputValues and setInputValues and report validation through setError.
 */
package com.belbemex.core.medwayordering.ui.sdi


import com.belbemex.core.R
import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belbemex.core.medwayordering.model.SupplementaryItemRow
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Base class for generating row in form.
 */
abstract class InputBase(
    context: Context,
    contentViewId: Int,
    val model: SupplementaryItemRow,
) :
    LinearLayout(context) {

    /**
     * A getter, so each access clones a fresh inflater wrapped in Theme_MedwayOrdering; views
     * inflated through it take that theme whatever the host context's theme is.
     */
    val inflater: LayoutInflater
        get() = LayoutInflater.from(context).cloneInContext(
            ContextThemeWrapper(
                context, R.style.Theme_MedwayOrdering
            )
        )

    /**
     * Declared above init so it is initialised before init calls findViewCached; moving it below
     * would leave it unset at that point.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        orientation = LinearLayout.VERTICAL

        layoutTransition = LayoutTransition()

        inflater.inflate(R.layout.sdi_input_base, this, true)

        val title = findViewCached<TextView>(R.id.tvSdiTitle)!!
        val titleBuilder = SpannableStringBuilder()
        titleBuilder.append(model.conceptTerm)
        // Appends a red " *" after the term; for a term of length 6 the span covers indices 6 to
        // 8.
        if (model.conceptMandatory == true) {
            val mandatoryMarker =
                ForegroundColorSpan(Color.RED)
            val st = titleBuilder.length
            titleBuilder.append(" *")
            titleBuilder.setSpan(
                mandatoryMarker, st, titleBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        title.text = SpannedString(titleBuilder)

        // The subclass layout goes inside the content slot of the shared frame, below the title.
        inflater.inflate(contentViewId, findViewCached<FrameLayout>(R.id.flSdiContent))

        val padding = resources.getDimension(R.dimen.sdi_horizontal_padding).toInt()

        setPadding(padding, 0, padding, 0)
    }

    /** Looks up a child view by id, remembering views that were found. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // An id that is not found returns null without being cached, so a later call searches
        // again. The cast is unchecked, so a wrong T fails with ClassCastException where the
        // caller uses the view.
        val res = viewCache.getOrPut(id) { findViewById(id) ?: return null }
        return res as T
    }

    /**
     * Null hides the error panel; any other string shows it with that message.
     */
    fun setError(error: String?) {
        findViewCached<LinearLayout>(R.id.llErrorPanel)!!.visibility =
            if (error != null) View.VISIBLE else View.GONE
        findViewCached<TextView>(R.id.tvErrorMessage)!!.text = error
    }

    abstract fun getInputValues(): List<String>?

    abstract fun setInputValues(values: List<String>?)
}
