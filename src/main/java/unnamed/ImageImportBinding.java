package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the image import component: its icon, its label and the imported image.
 */
public abstract class ImageImportBinding extends ViewDataBinding {
    public final ImageView icon;
    public final TextView label;
    public final ImageView thumbnail;

    protected ImageImportBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, TextView label, ImageView thumbnail) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.label = label;
        this.thumbnail = thumbnail;
    }
}
