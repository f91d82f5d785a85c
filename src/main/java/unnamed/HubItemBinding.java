package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belbemex.core.views.containers.HubLayoutView;

/**
 * Holds the views of one hub tile: its frame, the hub layout in it, and the notice shown when the
 * hub's summary is unavailable.
 */
public abstract class HubItemBinding extends ViewDataBinding {
    public final FrameLayout hubView;
    public final HubLayoutView hubLayoutView;
    public final TextView summaryUnavailableView;

    protected HubItemBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout hubView, HubLayoutView hubLayoutView, TextView summaryUnavailableView) {
        super(bindingComponent, root, localFieldCount);
        this.hubView = hubView;
        this.hubLayoutView = hubLayoutView;
        this.summaryUnavailableView = summaryUnavailableView;
    }
}
