/*
 * Centered placeholder text view for a graph: it shows a fixed placeholder string from the
 * resources, spans the parent's full width and is only as tall as its text.
 */
package com.belbemex.core.views.components.graphing;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.belbemex.core.ResourceIds;

@Deprecated
public class UIGraph extends AppCompatTextView
{
	public UIGraph(Context context)
	{
		super(context);
		this.setText(context.getResources().getString(ResourceIds.graph_placeholder));
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
	}
}
