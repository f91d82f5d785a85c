package unnamed

import android.view.View

/**
 * Shows a gone or invisible view, and hides a visible one (as GONE).
 */
fun View.toggleVisibility() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}
