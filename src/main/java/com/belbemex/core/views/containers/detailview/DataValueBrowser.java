/*
 * A ListView whose constructor removes the row divider, so list items sit flush against each
 * other.
 */
package com.belbemex.core.views.containers.detailview;

import android.content.Context;
import android.widget.ListView;

public class DataValueBrowser extends ListView {
	public DataValueBrowser(Context context) {
		super(context);

		setDivider(null);
	}
}
