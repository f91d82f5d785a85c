/*
 * Callback contract for objects told when the device configuration changes.
 */
package unnamed;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
	
	public void onConfigurationChanged(Configuration newConfig);
}
