/*
 * Holds typed references to the views of one form layout: a button, a frame layout, four image
 * views, a linear layout and a scroll view. They are handed in through the constructor and exposed
 * as final public fields.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

public abstract class FormLayoutBinding extends ViewDataBinding {
  public final Button button;

  public final FrameLayout frameLayout;

  public final ImageView imageView1;

  public final ImageView imageView2;

  public final ImageView imageView3;

  public final ImageView imageView4;

  public final LinearLayout linearLayout;

  public final ScrollView scrollView;

  protected FormLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, FrameLayout frameLayout, ImageView imageView1, ImageView imageView2,
      ImageView imageView3, ImageView imageView4, LinearLayout linearLayout, ScrollView scrollView) {
    // The ViewDataBinding base is built first from the binding component, root view and local
    // field count; the view references are stored afterwards.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.frameLayout = frameLayout;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.linearLayout = linearLayout;
    this.scrollView = scrollView;
  }
}
