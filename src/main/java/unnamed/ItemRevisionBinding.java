package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of one row of a document's revision history.
 */
public abstract class ItemRevisionBinding extends ViewDataBinding {
    public final LinearLayout layoutStateChange;
    public final LinearLayout layoutUpdateReason;
    public final TextView tvDocStateFrom;
    public final TextView tvDocStateTo;
    public final TextView tvUpdateReason;
    public final TextView tvUpdatedBy;
    public final TextView tvUpdatedDate;
    public final TextView tvVersion;
    public final View viewNoSchemaVersion;

    protected ItemRevisionBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout layoutStateChange,
            LinearLayout layoutUpdateReason, TextView tvDocStateFrom, TextView tvDocStateTo, TextView tvUpdateReason,
            TextView tvUpdatedBy, TextView tvUpdatedDate, TextView tvVersion, View viewNoSchemaVersion) {
        super(bindingComponent, root, localFieldCount);
        this.layoutStateChange = layoutStateChange;
        this.layoutUpdateReason = layoutUpdateReason;
        this.tvDocStateFrom = tvDocStateFrom;
        this.tvDocStateTo = tvDocStateTo;
        this.tvUpdateReason = tvUpdateReason;
        this.tvUpdatedBy = tvUpdatedBy;
        this.tvUpdatedDate = tvUpdatedDate;
        this.tvVersion = tvVersion;
        this.viewNoSchemaVersion = viewNoSchemaVersion;
    }
}
