package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base class that provides databinding facilities.
 */
public abstract class BaseLayoutBinding extends ViewDataBinding 
{

	/** Image view bound from the layout */
	public final ImageView icon;
	
	/** First text view bound from the layout */
	public final TextView titleText;
	
	/** Second text view bound from the layout */
	public final TextView subtitleText;
	
	/**
	 * The three views are stored once and are final; the other arguments go unchanged to
	 * ViewDataBinding.
	 */
	protected BaseLayoutBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, TextView titleText, TextView subtitleText) 
	{
		super(bindingComponent, root, localFieldCount);

		this.icon = icon;
		this.titleText = titleText;
		this.subtitleText = subtitleText; 
	}
}
