/*
 * RecyclerView holder whose whole item view is a single header TextView.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder(val headerView: TextView) : RecyclerView.ViewHolder(headerView)
