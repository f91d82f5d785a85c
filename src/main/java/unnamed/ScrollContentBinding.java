/*
 * Abstract data-binding base for a scrolling layout. A subclass passes in the views it has
 * located, and this class keeps eight of them as public final fields for callers to use directly.
 * The binding component, root view and local field count go straight to ViewDataBinding.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

public abstract class ScrollContentBinding extends ViewDataBinding {

    public final Button primaryButton;
    public final FrameLayout containerLayout;
    public final ImageView iconFirst;
    public final ImageView iconSecond;
    public final ImageView iconThird;
    public final ImageView iconFourth;
    public final LinearLayout contentLayout;
    public final ScrollView scrollView;

    protected ScrollContentBinding(Object _bindingComponent, View _root,
                                   int _localFieldCount, Button primaryButton, FrameLayout containerLayout,
                                   ImageView iconFirst, ImageView iconSecond,
                                   ImageView iconThird,ImageView iconFourth,
                                   LinearLayout contentLayout,ScrollView scrollView) {
        // Each view argument is stored as given, so a view that the subclass passes as null stays
        // null.
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.containerLayout = containerLayout;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.iconFourth = iconFourth;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;

    }


}
