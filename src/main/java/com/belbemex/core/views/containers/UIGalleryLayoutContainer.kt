/*
 * Hosts a flow layout of hub item views inside a FrameLayout, inflating its layout into this
 * container the first time binding is read. Later calls add or clear item views, style the
 * separator's border, set vertical padding and centring, and toggle an empty-collection message.
 * All of them reach the views through that one lazily created binding.
 */
package com.belbemex.core.views.containers


import com.belbemex.core.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.ui.BorderDrawable
import com.belbemex.core.helpers.ui.BorderSpec
import com.belbemex.core.views.base.FlowLayout
import unnamed.UiFlowLayoutBinding
import unnamed.HubItemBinding
import unnamed.toPixelsInt

class UIGalleryLayoutContainer(context: Context) : FrameLayout(context) {

    /**
     * Inflates with attachToRoot true, so the first call to any method that reads binding adds the
     * layout as a child of this container.
     */
    private val bindingLazy = lazy {
        val binding : UiFlowLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.UI_FLOW_LAYOUT, this, true)

        binding
    }

    val binding: UiFlowLayoutBinding by bindingLazy

    fun addItemView(itemBinding: HubItemBinding, layoutParams: FlowLayout.LayoutParams) {
        binding.flowLayout.addView(itemBinding.root, layoutParams)
    }

    fun clearItems() {
        binding.flowLayout.removeAllViews()
    }

    /**
     * Sets a border of the given width and colour on the separator view, or removes it
     * when the width is 0 or no colour is given.
     */
    fun setBorder(border: Int, borderColour: String?) {
        if (border == 0 || borderColour == null) {
            binding.separatorView.background = null
        } else {
            val borderSpec = BorderSpec()
            // The same converted width is applied as padding on every side.
            borderSpec.setAllPaddings(border.toPixelsInt())
            // A colour string that cannot be parsed becomes 0, which is a fully transparent colour
            // int.
            borderSpec.setAllColours(ValueParser.parseColorOrNull(borderColour) ?: 0)
            binding.separatorView.background = BorderDrawable(borderSpec)
        }
    }

    fun setContentPadding(top: Int, bottom: Int) {
        // Looks the view up through binding, so the layout is inflated before the lookup.
        val flowLayout = binding.root.findViewById<FlowLayout>(R.id.flowLayout)
        // Left and right padding are set to 0, replacing any horizontal padding already on the
        // layout.
        flowLayout!!.setPadding(0, top.toPixelsInt(), 0, bottom.toPixelsInt())
    }

    fun setCentralisedHorizontal(centralised: Boolean) {
        binding.flowLayout.setCentraliseHorizontal(centralised)
    }

    fun setEmptyCollectionMessageVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden message takes no space.
        binding.textView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
