/*
 * Flattens a DataValueTree into one list of display rows and shows them in a list view through an
 * ArrayAdapter. buildRows walks the tree recursively, emitting key/value rows first and then, for
 * each child folder, a title row followed by the folder's items, with items whose index key
 * reports isDefault kept apart from the others. onRender builds the rows from the model at depth
 * 0, logs the model and installs an adapter whose getView styles each recycled row view by its row
 * type.
 */
package unnamed;


import com.belbemex.core.R;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.views.containers.detailview.DataValueBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataValueTreeFragment extends ComponentController<DataValueTree, DataValueBrowser>
{
	/**
	 * One flattened display row; key and value are the texts shown, type is one of the constants
	 * below and depth is the nesting level it was built at.
	 */
	private static class Row2
	{
		public String key;
		public String value;
		public int type;
		public int depth;
	}

	/**
	 * Row types that getView switches on to pick visibility, background and side margins.
	 */
	private static final int KEY_VALUE = 0;
	private static final int EMBEDDED_ARRAY_TITLE = 1; // <key>[]
	private static final int EMBEDDED_ARRAY_VALUE = 2;
	private static final int ARRAY_TITLE = 3; // <key>[]
	private static final int ARRAY_VALUE = 4;
	private static final int ARRAY_VALUE_FOOTER = 5;
	private static final int ARRAY_FOOTER = 6;
	
	/**
	 * Recursive flattener; rows from a child are retyped wholesale, so every row a child returns,
	 * including its own title and footer rows, takes the child's type (EMBEDDED_ARRAY_VALUE or
	 * ARRAY_VALUE).
	 */
	private List<Row2> buildRows(DataValueTree dataSet, int depth)
	{
		List <Row2> rows = new ArrayList<>();

		HashMap<String, DataValue> values = dataSet.getValues();
		if (values != null)
		{
			// HashMap order is unspecified, so the order of key/value rows is not stable by key.
			for (Map.Entry<String, DataValue> v : values.entrySet())
			{
				String key = v.getKey();
				String value = v.getValue().getValue();
				
				Row2 row = new Row2();
				row.type = KEY_VALUE;
				row.key = key;
				row.value = value;

				// Append any metadata
				Map<String, String> metadata = v.getValue().getMetadata();
				// Metadata is folded into the value text, e.g. value "5" with {unit=kg} becomes
				// "5\n\tmetadata:\n\tunit=kg".
				if (metadata != null && !metadata.isEmpty())
				{
					row.value += "\n\tmetadata:";
					for (Map.Entry<String, String> md : metadata.entrySet())
					{
						row.value += "\n\t";
						row.value += md.getKey();
						row.value += "=";
						row.value += md.getValue();
					}	
				}
				
				row.depth = depth;
				rows.add(row);
			}			
		}
		
		//  Children
		HashMap<String, TreeMap<DataValueTree.IndexKey, DataValueTree>> children = dataSet.getChildren();
		if (children != null)
		{
			for (Map.Entry<String, TreeMap<DataValueTree.IndexKey, DataValueTree>> folder : children.entrySet())
			{
				String key = folder.getKey();
				
				// This title row is added for every folder, even one with no default items.
				Row2 titlerow = new Row2();
				titlerow.type = EMBEDDED_ARRAY_TITLE;
				titlerow.key = key;
				titlerow.depth = depth;
				rows.add(titlerow);
				
				// Process all the child items on the items to show in this folder
				Set<Map.Entry<DataValueTree.IndexKey, DataValueTree>> items = folder.getValue().entrySet();
				List <Row2> simpleArrayValues = new ArrayList<>();
				List <Row2> arrayValues = new ArrayList<>();

				// The inner map is a TreeMap, so items come out in IndexKey order.
				for (Map.Entry<DataValueTree.IndexKey, DataValueTree> item : items)
				{
					boolean isCompressible = item.getKey().isDefault();
					DataValueTree rawItem = item.getValue();
					
					if (isCompressible)
					{
						// Mark that these belong to the current group
						List<Row2> clokrows = buildRows(rawItem, depth + 1);
						for (Row2 row : clokrows)
						{
							row.type = EMBEDDED_ARRAY_VALUE;
						}
						simpleArrayValues.addAll(clokrows);
					}
					else
					{
						List<Row2> clokrows = buildRows(rawItem, depth + 1);
						for (Row2 row : clokrows)
						{
							row.type = ARRAY_VALUE;
						}
						arrayValues.addAll(clokrows);
						
						// Special marker to indicate that an item should be contained with boundaries
						Row2 marker = new Row2();
						marker.type = ARRAY_VALUE_FOOTER;
						marker.depth = depth;
						arrayValues.add(marker);
	
					}
				}
				
				// First we render compressible items
				rows.addAll(simpleArrayValues);
				
				// Example: two default items and two others, each with one value, give
				// EMBEDDED_ARRAY_TITLE, two EMBEDDED_ARRAY_VALUE, ARRAY_TITLE, ARRAY_VALUE,
				// ARRAY_VALUE_FOOTER, ARRAY_VALUE, ARRAY_FOOTER.
				if (!arrayValues.isEmpty())
				{
					titlerow = new Row2();
					titlerow.type = ARRAY_TITLE;
					titlerow.key = key;
					titlerow.depth = depth;
					rows.add(titlerow);
					
					rows.addAll(arrayValues);
					
					// Strip off the last footer marker we added
					rows.remove(rows.size()-1);
					
					// Because the list just ended with a per-item marker, the removal above always
					// drops a marker, which this closing footer replaces.
					Row2 footerrow = new Row2();
					footerrow.type = ARRAY_FOOTER;
					footerrow.depth = depth;
					rows.add(footerrow);
				}
			}
		}
		
		return rows;
	}

	@Override
	protected void onRender(Bundle b, boolean restoreState)
	{
		// Handle flattening the tree
		DataValueTree dataSet = getModel();
		List <Row2> rows = buildRows(dataSet, 0);
		
		LogUtil.logJson(this, dataSet);
		
		// Resource id 0 is passed because this getView override inflates its own layout and never
		// calls the default one.
		ArrayAdapter<Row2> adapter = new ArrayAdapter<Row2>(getView().getContext(), 0)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Process layout
				if (convertView == null)
				{
					// Recycled views keep the previous row's visibility, background and margins,
					// so every case below sets all three.
					convertView = View.inflate(getContext(), R.layout.dataValueRow, null);
				}
				
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.rowContent);
				TextView keyText = (TextView)convertView.findViewById(R.id.keyText);
				TextView valueText = (TextView)convertView.findViewById(R.id.valueText);
				View row = convertView.findViewById(R.id.rowFrame);
							
				final Row2 item = getItem(position);
				keyText.setText(item.key);
				valueText.setText(item.value);
				
				// 15dp inset applied on both sides to ARRAY_TITLE, ARRAY_VALUE and
				// ARRAY_VALUE_FOOTER rows.
				final int offset = DensityScaler.dpToPx(15);
				final int greyer = Color.rgb(237, 237, 237);
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
				switch (item.type)
				{
					case EMBEDDED_ARRAY_VALUE:
					{
						layout.setVisibility(View.VISIBLE);
						layout.setBackground(null);
						params.rightMargin = 0;
						params.leftMargin = 0;
						break;
					}
					case EMBEDDED_ARRAY_TITLE:
					{
						layout.setVisibility(View.VISIBLE);
						layout.setBackgroundColor(greyer);
						params.rightMargin = 0;
						params.leftMargin = 0;
						break;
					}
					case KEY_VALUE:
					{
						layout.setVisibility(View.VISIBLE);
						layout.setBackground(null);
						params.rightMargin = 0;
						params.leftMargin = 0;
						break;
					}
					case ARRAY_TITLE:
					{
						layout.setVisibility(View.VISIBLE);
						layout.setBackground(null);
						params.rightMargin = offset;
						params.leftMargin = offset;
						break;
					}
					case ARRAY_VALUE:
					{
						layout.setVisibility(View.VISIBLE);
						layout.setBackgroundColor(greyer);
						params.rightMargin = offset;
						params.leftMargin = offset;
						break;
					}
					case ARRAY_VALUE_FOOTER:
					{
						layout.setVisibility(View.GONE);
						layout.setBackground(null);
						params.rightMargin = offset;
						params.leftMargin = offset;
						break;
					}
					case ARRAY_FOOTER:
					{
						layout.setVisibility(View.GONE);
						layout.setBackground(null);
						params.rightMargin = 0;
						params.leftMargin = 0;
						break;
					}
				}
				layout.setLayoutParams(params);
				
				// The outer row frame copies the content margins so the whole row is inset, not
				// just its text.
				FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) row.getLayoutParams();
				rowParams.rightMargin = params.rightMargin;
				rowParams.leftMargin = params.leftMargin;
				row.setLayoutParams(rowParams);
				
				return convertView;
			}
		};
		
		adapter.addAll(rows);
		getView().setAdapter(adapter);
	}
	
	@Override
	public String computeKey()
	{
		// The list is keyed by the model's hash code as a string, so the key changes whenever that
		// hash does.
		return "" + getModel().hashCode();
	}
}
