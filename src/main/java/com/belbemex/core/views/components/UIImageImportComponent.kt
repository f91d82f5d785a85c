/*
 * A form field for importing an image. It inflates a data-bound layout with a thumbnail, an icon
 * and a label, and switches them between error, named-item, placeholder, editable and read-only
 * looks. inflateLayout must run first, because every other method reads the lateinit binding. A
 * click anywhere on the root goes to eventListener if one is set. Each state method hides the
 * thumbnail, and tints are applied only on Lollipop and newer.
 */
package com.belbemex.core.views.components


import com.belbemex.core.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.belbemex.core.ResourceIds
import unnamed.EditableFormComponent
import unnamed.ImageImportBinding

class UIImageImportComponent(context: Context) : FrameLayout(context), EditableFormComponent.EditableView, View.OnClickListener {
    /**
     * This is assigned by inflateLayout, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ImageImportBinding
    /**
     * This decides which look refreshEditableState shows, and it changes only through setEditable.
     */
    private var editable: Boolean = false

    var eventListener: ImportClickListener? = null

    fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout as a child of this FrameLayout.
        binding = DataBindingUtil.inflate(inflater, R.layout.imageImportComponent, this, true)
        binding.root.setOnClickListener(this)
    }

    fun showErrorWithTitle(title: String) {
        // Update UI for error state
        binding.thumbnail.visibility = View.GONE
        binding.icon.setImageResource(R.drawable.importError)
        binding.label.text = title
        // Below Lollipop the icon tint and the label color are left as they were, so only the icon
        // and the text change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.icon.imageTintList = ColorStateList.valueOf(Color.RED)
            binding.label.setTextColor(Color.RED)
        }
    }

    fun showNamedItem(name: String) {
        //Update UI for item named state
        binding.thumbnail.visibility = View.GONE
        binding.icon.setImageResource(R.drawable.importFile)
        binding.label.text = name

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val color = context.resources.getColor(R.color.importActive)
            binding.icon.imageTintList = ColorStateList.valueOf(color)
            binding.label.setTextColor(color)
        }
    }

    fun showPlaceholder() {
        // Update UI for placeholder state
        binding.thumbnail.visibility = View.GONE
        binding.icon.setImageResource(R.drawable.importPlaceholder)
        binding.label.setText(ResourceIds.imageImportPlaceholder)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val color = context.resources.getColor(R.color.importActive)
            // Clearing the tint lets the placeholder icon keep its own colors, unlike the other
            // states, which tint it.
            binding.icon.imageTintList = null
            binding.label.setTextColor(color)
        }
    }

    fun refreshEditableState() {
        binding.thumbnail.visibility = View.GONE
        val color: Int
        // Editable shows the edit icon and text in the active color, and read-only shows the file
        // icon in the inactive color.
        if (editable) {
            binding.icon.setImageResource(R.drawable.importEdit)
            binding.label.setText(ResourceIds.imageImportEditable)
            color = context.resources.getColor(R.color.importActive)
        } else {
            binding.icon.setImageResource(R.drawable.importFile)
            binding.label.setText(ResourceIds.imageImportReadOnly)
            color = context.resources.getColor(R.color.importInactive)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.icon.imageTintList = ColorStateList.valueOf(color)
            binding.label.setTextColor(color)
        }
    }

    @Deprecated("thumbnail is not supported in v1")
    fun setThumbnailImage(bitmap: Bitmap) {
        binding.thumbnail.setImageBitmap(bitmap)
        binding.thumbnail.visibility = View.VISIBLE
    }

    /**
     * View click events
     */
    override fun onClick(v: View?) {
        // The listener is copied to a local so the check and the call use the same one, and a
        // click with no listener is ignored.
        val l = eventListener
        if (l != null) {
            l.onImageClick()
        }
    }

    override fun setEditable(editable: Boolean) {
        // The new flag is redrawn at once, which replaces any error, named-item or placeholder
        // look.
        this.editable = editable
        refreshEditableState()
    }

    interface ImportClickListener {
        fun onImageClick()
    }
}
