/*
 * Helpers for building SQL text with bound parameters: an empty String array and comma-separated
 * placeholder lists.
 */
package unnamed

object SqlPlaceholders
{
    @JvmField
    val EMPTY_STRING_ARRAY = arrayOf<String>()

    @JvmStatic
    fun newStringBuilder(): StringBuilder
    {
        return StringBuilder()
    }

    /**
     * Appends `identifierCount` comma-separated `?` placeholders to
     * `builder`.
     */
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, identifierCount: Int)
    {
        for (i in 0 until identifierCount)
        {
            builder.append("?")
            // Commas go only between items: count 3 gives "?,?,?"; zero or less appends nothing.
            if (i < identifierCount - 1)
            {
                builder.append(",")
            }
        }
    }
}
