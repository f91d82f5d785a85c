package unnamed

import android.text.Html

fun String?.displayText(): CharSequence = displayTextOrPlaceholder()

// Null or blank text (anything made only of chars <= ' ') is shown as a gray placeholder.
private fun String?.displayTextOrPlaceholder(): CharSequence {
    return if (this === null || this.trim { it <= ' ' }.isEmpty()) {
        // Escaped angle brackets render literally, so the gray placeholder shows as text.
        Html.fromHtml("<font color='gray'>&lt;NOT RECORDED&gt;</font>")
    } else this
}
