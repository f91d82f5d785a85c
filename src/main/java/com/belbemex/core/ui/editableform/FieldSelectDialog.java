/*
 * Shows a full-screen dialog that sets several hub records side by side, so the user can pick,
 * field by field, which record's value to keep, and then hands the picked values to the host
 * activity as one tree. The arguments travel as JSON in the fragment bundle and are read back in
 * onCreate. onCreateDialog binds the views, and populateTable turns each hub's values into a tree,
 * merges them into a master tree and builds the field list with buildColumns. FormTableAdapter
 * keeps a checked state for each hub-and-field cell; hubs are table columns and fields are rows,
 * so its getColumnCount gives the hub count and getRowCount the field count.
 */
package com.belbemex.core.ui.editableform;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ui.BlurHelper;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.views.worklist.FixedHeaderTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DataValueConverter;
import unnamed.DataValueTree;

/**
 * To use this dialog create a parent activity that implements {@link FormSubmitListener} interface.
 * 
 * @see FormSubmitListener
 */
public class FieldSelectDialog extends DialogFragment implements View.OnClickListener, FixedHeaderTable.TableItemClickListener {

	/**
	 * Serialized to JSON by newInstance and rebuilt in onCreate, so every field here must survive
	 * that JSON round trip.
	 */
	public static class FormArgs {
		public PatientSearchResult patient;
		public String title;
		public List<HubData> hubs;
	}

	/**
	 * One table row per flattened field path; grouped columns that share a bracketed group id
	 * share one groupMembers list, and groupHead points at the first column of their group name,
	 * which carries the label and counter.
	 */
	public static class FieldColumn {
		public DataValue value;
		boolean grouped;
		boolean showLabel;
		boolean groupStart;
		boolean groupEnd;
		String groupName;
		String fieldName;
		FieldColumn groupHead;
		List<FieldColumn> groupMembers;
	}

	/**
	 * Implemented by the hosting activity; notifyListener silently skips the call when the
	 * activity does not implement it.
	 */
	public static interface FormSubmitListener {
		public void onSubmit(DataValueTree data);
	}

	/**
	 * Splits a first path segment such as forms[3] into the group name forms and the item id 3;
	 * buildResult uses the same expression to renumber paths.
	 */
	private static final Pattern PATH_INDEX_PATTERN = Pattern.compile("(.+?)\\[(.+?)\\]");
	private static final String ARG_KEY = "key_parameter";

	/**
	 * Returning true consumes every touch, so row-header checkboxes cannot be toggled by hand and
	 * only change through setHeaderChecked.
	 */
	private static final View.OnTouchListener NO_TOUCH_LISTENER = new View.OnTouchListener() {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Arguments are stored as a JSON string rather than as objects, so they are rebuilt after the
	 * fragment is recreated.
	 */
	public static FieldSelectDialog newInstance(FormArgs args) {
		String json = JsonUtils.toJson(args);
		FieldSelectDialog dialog = new FieldSelectDialog();
		Bundle arg = new Bundle();
		arg.putString(ARG_KEY, json);
		dialog.setArguments(arg);
		return dialog;
	}

	/**
	 * Trace for paths name, forms[1].a, forms[1].b, forms[2].a, other.x: name is ungrouped;
	 * forms[1].a starts a group and shows the label; forms[1].b joins its member list; forms[2].a
	 * starts a new list and marks forms[1].b as groupEnd; other.x gets its own list and label and,
	 * as the last grouped column, is marked groupEnd after the loop.
	 */
	private static List<FieldColumn> buildColumns(DataValueTree root) {
		List<DataValue> values = root.flatten(true);
		List<FieldColumn> res = new ArrayList<FieldColumn>(values.size());
		FieldColumn prevCol = null;
		//last row group name
		String prevName = null;
		//ID of last item group e.g. "1" for column with name forms[1].something
		String prevGroup = null;
		//Parent column of last group
		FieldColumn prevGroupHead = null;
		//Members of last group
		List<FieldColumn> prevGroupMembers = null;
		for (DataValue dv : values) {
			FieldColumn col = new FieldColumn();
			col.value = dv;
			// Clears the value kept on the column's DataValue; createDataView reads only its path
			// and looks up each hub's own value by that path.
			dv.setValue(null);
			String path = dv.getPath();
			// A path with no dot is an ungrouped top-level field; otherwise the first segment
			// names the group.
			String[] split = path.split("\\.");
			if (split.length == 1) {
				col.grouped = false;
				col.fieldName = path;
			}else {
				col.grouped = true;
				//Strip group name from field name
				col.fieldName = path.substring(split[0].length() + 1, path.length());
				
				Matcher matcher = PATH_INDEX_PATTERN.matcher(split[0]);
				//Group member represents part of group such as forms[3].myField
				if (matcher.matches()) {
					col.groupName = matcher.group(1);
					String newGroupId = matcher.group(2);
					//newGroup means we have started group of new items
					if (!newGroupId.equals(prevGroup) || !col.groupName.equals(prevName)) {
						col.groupStart = true;
						prevGroup = newGroupId;
						prevGroupMembers = new ArrayList<FieldColumn>();
						if (prevCol != null) {
							prevCol.groupEnd = true;
						}
					}
				}else {
					// A first segment without brackets starts a fresh member list for every
					// column, and groupStart stays false for these columns.
					col.groupName = split[0];
					prevGroupMembers = new ArrayList<FieldColumn>();
				}
				
				//Show column title if we represent different group (such as forms and someOtherAttribute)
				if (!col.groupName.equals(prevName)) {
					col.showLabel = true;
					prevName = col.groupName;
					prevGroupHead = col;
				}
				
				// Every column of the same group name points at the first column that showed the
				// label, even across item ids, so updateGroupCounter updates one shared counter.
				col.groupHead = prevGroupHead;
				prevGroupMembers.add(col);
				col.groupMembers = prevGroupMembers;
				prevCol = col;
			}
			res.add(col);
		}
		// Marks the final column as a group end only when it is grouped, because prevCol is
		// updated for grouped columns alone.
		FieldColumn lastCol = res.get(res.size()-1);
		if (prevCol == lastCol) {
			lastCol.groupEnd = true;
		}
		return res;
	}

	private Button submitButton;

	private FixedHeaderTable table;

	private Button cancelButton;
	private FormArgs args;
	private Bitmap backgroundBitmap;
	private FormTableAdapter adapter;

	private TextView hubHeader;
	private TextView patientHeader;
	private ImageButton closeButton;

	/**
	 * Must run before populateTable, which writes to the headers and table, and before adapter
	 * cells are built, which read cancelButton's height.
	 */
	private void bindViews(Dialog dialog) {
		closeButton = (ImageButton) dialog.findViewById(R.id.closeButton);
		submitButton = (Button) dialog.findViewById(R.id.submitButton);
		patientHeader = (TextView) dialog.findViewById(R.id.patientHeader);
		hubHeader = (TextView) dialog.findViewById(R.id.hubHeader);
		table = (FixedHeaderTable) dialog.findViewById(R.id.table);
		cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onColumnHeaderClick(View view, int position) {
		toggleColumn(position);
	}

	private void notifyListener(DataValueTree selected) {
		FragmentActivity activity = getActivity();
		if (activity instanceof FormSubmitListener) {
			((FormSubmitListener) activity).onSubmit(selected);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.fieldSelectDialog);
		bindViews(dialog);

		populateTable();

		if (backgroundBitmap != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), backgroundBitmap);
				window.setBackgroundDrawable(drawable);
			}
			backgroundBitmap = null;
		}
		return dialog;

	}

	private void populateTable() {
		PatientSearchResult patient = args.patient;
		String patientString = String.format(
			" <font color='#FFFFFF'> %s </font> <font color='#aaaaaa'> %s </font>",
			patient.getFullName(),
			patient.getNationalId() + " | " + patient.getGender() + " | "
				+ patient.getDateOfBirth());
		patientHeader.setText(Html.fromHtml(patientString));
		hubHeader.setText(args.title);
		List<HubData> hubs = args.hubs;
		ArrayList<DataValueTree> unfilteredEntries = new ArrayList<DataValueTree>(hubs.size());
		ArrayList<HubData> usedHubs = new ArrayList<HubData>(hubs.size());
		// The master tree gathers the union of all hubs' paths to define the rows; per-hub trees
		// hold the values shown in each column.
		DataValueTree masterTree = null;
		for (HubData hub : hubs) {
			if (hub == null || hub.getValues() == null) {
				continue;
			}
			DataValueTree converted = DataValueConverter.fromValues(hub.getValues());
			if (masterTree == null) {
				masterTree = converted;
				// The first tree becomes the master and will be merged into, so the first hub is
				// converted again to get a separate tree for its own column.
				converted = DataValueConverter.fromValues(hub.getValues());
			}else {
				masterTree.merge(converted);
			}
			unfilteredEntries.add(converted);
			usedHubs.add(hub);
		}
		// With no hub that has values, no adapter is created; buildResult then returns an empty
		// tree.
		if (masterTree == null) {
			return;
		}
		List<FieldColumn> columns = buildColumns(masterTree);
		table.setHorizontalDividerVisible(false);
		adapter = new FormTableAdapter(usedHubs, columns, unfilteredEntries);
		table.setTableViewCreator(adapter);
		table.setOnTableItemClickListener(this);
		final ViewTreeObserver vto = table.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes the auto-select run once, after the first layout.
				table.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Posting waits until the table has built its cells, because getValue and
				// getFieldColumn read state filled in by createDataView.
				table.post(new Runnable() {
					@Override
					public void run() {
						// These names swap the adapter's getters, so columnCount here is the field
						// count and rowCount the hub count.
						int columnCount = adapter.getRowCount();
						int rowCount = adapter.getColumnCount();
						// Pre-select ungrouped fields whose value is the same in every entry
						for (int col = 0; col < columnCount; col++) {
							if (!adapter.getFieldColumn(col).grouped) {
								boolean autoSelect = true;
								String lastValue = null;
								for (int row = 0; row < rowCount; row++) {
									DataValue dv = adapter.getValue(row, col);
									if (row == 0) {
										lastValue = dv == null ? null : dv.getValue();
										continue;
									}
									// Two missing values count as equal, so a field that is absent
									// in every hub is also pre-selected, and with a single hub
									// every ungrouped field is.
									boolean isEqual = lastValue == null ? dv == null : (dv != null && lastValue.equals(dv.getValue()));
									if (!isEqual) {
										autoSelect = false;
										break;
									}
								}
								if (autoSelect) {
									// The first hub's cell is the one checked; setCellChecked also
									// syncs the header checkbox.
									setCellChecked(0, col, true);
								}
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onDataCellClick(View view, int rowIndex, int columnIndex) {
		// Toggles the single cell; setCellChecked widens this to the whole group or clears the
		// rest of the field.
		setCellChecked(rowIndex, columnIndex, !adapter.isChecked(rowIndex, columnIndex));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Captures a blurred image of the activity's root view before the dialog is created;
		// onCreateDialog uses it as the window background.
		backgroundBitmap = BlurHelper.blurView(activity.findViewById(android.R.id.content).getRootView());
	}

	@Override
	public void onFixedCellClick(View view, int position) {
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			dismiss();
		}else if (v == cancelButton) {
			dismiss();
		}else if (v == submitButton) {
			// Submitting does not dismiss the dialog; only the close and cancel buttons do.
			DataValueTree root = buildResult();
			notifyListener(root);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewUtils.setBlurredBackground(getActivity(), getDialog());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = JsonUtils.fromJson(getArguments().getString(ARG_KEY), FormArgs.class);
	}

	@Override
	public void onRowHeaderClick(View view, int position) {
	}

	/**
	 * Collects checked values hub by hub and field by field, in table order. Each group item gets
	 * a new index per group name, starting at 0. For example, if hub 0 keeps forms[1] and hub 1
	 * keeps forms[1] and forms[2], the output paths are forms[0], forms[1] and forms[2].
	 * Unbracketed paths pass through unchanged.
	 */
	public DataValueTree buildResult() {
		if (adapter == null) {
			return DataValueConverter.fromValues(new ArrayList<DataValue>());
		}
		int rowCount = adapter.getColumnCount();
		int colCount = adapter.getRowCount();
		HashMap<String, Integer> groupIndexes = new HashMap<String, Integer>();
		List<DataValue> result = new ArrayList<DataValue>();
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				FieldColumn head = adapter.getFieldColumn(col);
				// The index is read before the groupEnd step below, so every member of one item
				// gets the same index.
				Integer groupIndex = groupIndexes.get(head.groupName);
				// Unchecked cells are skipped before the increment, so only a checked group end
				// advances its group's index.
				if (!adapter.isChecked(row, col)) {
					continue;
				}
				DataValue dv = adapter.getValue(row, col);
				if (dv != null) {
					DataValue copy = dv.createCopy();
					String path = copy.getPath();
					path = path.replaceFirst("(.+?)\\[(.+?)\\]", "$1[" + (groupIndex == null ? 0 : groupIndex) + "]");
					copy.setPath(path);
					result.add(copy);
				}
				// Whole groups are checked together, so a checked end column means the whole item
				// was output and the next item of that name takes the next index.
				if (head.groupEnd && head.grouped) {
					groupIndexes.put(head.groupName, groupIndex == null ? 1 : groupIndex + 1);
				}
			}
		}
		return DataValueConverter.fromValues(result);
	}

	/**
	 * position is a hub. If any field cell of that hub is unchecked, the whole hub is checked;
	 * otherwise it is cleared.
	 */
	public void toggleColumn(int position) {
		int columnCount = adapter.getRowCount();
		boolean shouldSet = false;
		for (int i = 0; i < columnCount; i++) {
			if (adapter.isChecked(position, i) == false) {
				shouldSet = true;
				break;
			}
		}
		for (int i = 0; i < columnCount; i++) {
			// Only group-start columns are passed on, because setCellChecked on one member already
			// updates the whole item and the counter once.
			if (adapter.isGrouped(i) && !adapter.isGroupStart(i)) {
				//We don't want partial groups
				continue;
			}
			setCellChecked(position, i, shouldSet);
		}
	}

	/**
	 * For a grouped column, returning early when the state is unchanged keeps the group counter
	 * from counting the same item twice.
	 */
	public void setCellChecked(int rowIndex, int columnIndex, boolean isChecked) {
		if (adapter.isGrouped(columnIndex)) {
			if (adapter.isChecked(rowIndex, columnIndex) == isChecked) {
				return;
			}
			adapter.setGroupChecked(rowIndex, columnIndex, isChecked);
			adapter.updateGroupCounter(columnIndex, isChecked);
			return;
		}
		// An ungrouped field keeps at most one checked hub, and its header checkbox follows the
		// state just set, even when that is unchecked.
		adapter.setCellSelected(rowIndex, columnIndex, isChecked);
		int rowCount = adapter.getColumnCount();
		//Only one item in column can be checked, so uncheck other items
		for (int row = 0; row < rowCount; row++) {
			if (row == rowIndex) {
				continue;
			}
			adapter.setCellSelected(row, columnIndex, false);
		}
		adapter.setHeaderChecked(columnIndex, isChecked);
	}

	/**
	 * Cells are indexed [hub][field]; rowCount holds the hub count and colCount the field count,
	 * and the overridden getters return them swapped to match the table's orientation.
	 */
	private class FormTableAdapter extends FixedHeaderTable.TableViewCreator {
		private class CellState {
			private DataValue value;
			private FieldColumn column;
			private View view;
			private boolean checked;
			/**
			 * Row-header views of this field, which setHeaderChecked and updateGroupCounter reach
			 * through the cells of hub 0.
			 */
			private HashSet<View> views = new HashSet<View>();
		}

		private final CharSequence EMPTY_TEXT;
		final LayoutInflater inflater;
		private final List<HubData> hubs;
		private final CellState[][] cells;
		private final int rowCount;
		private final int colCount;
		private final List<FieldColumn> columns;
		private final ArrayList<DataValueTree> unfilteredValues;

		FormTableAdapter(List<HubData> hubs, List<FieldColumn> columns, ArrayList<DataValueTree> unfilteredVal) {
			EMPTY_TEXT = Html.fromHtml("<font color='#bbbbbb'>&lt;empty&gt;</font>");
			this.hubs = hubs;
			this.columns = columns;
			unfilteredValues = unfilteredVal;
			inflater = getActivity().getLayoutInflater();
			rowCount = hubs.size();
			colCount = columns.size();
			cells = new CellState[rowCount][colCount];
			for (int row = 0; row < rowCount; row++) {
				for (int col = 0; col < colCount; col++) {
					cells[row][col] = new CellState();
				}
			}
		}

		/**
		 * A single-member group is drawn like an ungrouped cell; larger groups use start, end or
		 * middle pieces so an item reads as one joined block.
		 */
		private void styleCell(FieldColumn column, View view, boolean checked) {
			TextView tv = (TextView) view.findViewById(R.id.cellText);
			if (checked) {
				if (!column.grouped || column.groupMembers.size() == 1) {
					tv.setBackgroundResource(R.drawable.cellChecked);
				}else if (column.groupStart) {
					tv.setBackgroundResource(R.drawable.cellCheckedGroupStart);
				}else if (column.groupEnd) {
					tv.setBackgroundResource(R.drawable.cellCheckedGroupEnd);
				}else {
					tv.setBackgroundResource(R.drawable.cellCheckedGroupMiddle);
				}
			}else {
				if (!column.grouped || column.groupMembers.size() == 1) {
					tv.setBackgroundResource(R.drawable.cellUnchecked);
				}else if (column.groupStart) {
					tv.setBackgroundResource(R.drawable.cellUncheckedGroupStart);
				}else if (column.groupEnd) {
					tv.setBackgroundResource(R.drawable.cellUncheckedGroupEnd);
				}else {
					tv.setBackgroundResource(R.drawable.cellUncheckedGroupMiddle);
				}
			}

		}

		@Override
		public View createHeaderView(boolean row) {
			TextView tv = createTextCell();
			tv.setText("Fields");
			tv.setTextColor(Color.BLACK);
			tv.setMinimumHeight(0);
			int px = DensityScaler.dpToPx(5);
			tv.setPadding(px, DensityScaler.dpToPx(10), px, px);
			return tv;
		}

		@Override
		public View createDataView(int rowIndex, int columnIndex) {
			DataValueTree tree = unfilteredValues.get(rowIndex);
			FieldColumn column = columns.get(columnIndex);
			// Looks up the hub's own value by the master column's path, so a hub lacking that path
			// shows the grey empty marker.
			DataValue value = tree.getValue(column.value.getPath());
			CharSequence content = value == null ? EMPTY_TEXT : value.getValue();

			View rowView = inflater.inflate(R.layout.fieldDataCell, null);
			View groupTitle = rowView.findViewById(R.id.cellGroupTitle);
			TextView data = (TextView) rowView.findViewById(R.id.cellText);
			View leftIndicator = rowView.findViewById(R.id.leftIndicator);
			View leftIndicatorLine = rowView.findViewById(R.id.leftIndicatorLine);
			data.setText(content);
			if (!column.grouped) {
				leftIndicator.setVisibility(View.VISIBLE);
				leftIndicatorLine.setVisibility(View.GONE);
			}else {
				if (column.showLabel) {
					groupTitle.setVisibility(View.VISIBLE);
				}
				if (column.groupStart) {
					leftIndicator.setVisibility(View.VISIBLE);
					leftIndicatorLine.setVisibility(View.GONE);
				}
			}
			// The last field row gets bottom padding equal to the cancel button's layout height.
			if (columnIndex == colCount - 1) {
				//[from_left][from_top][from_right][cancel_button_height]
				rowView.setPadding(
					rowView.getPaddingLeft(),
					rowView.getPaddingTop(),
					rowView.getPaddingRight(),
					cancelButton.getLayoutParams().height);
			}
			styleCell(column, rowView, false);
			CellState cell = cells[rowIndex][columnIndex];
			cell.value = value;
			cell.column = column;
			cell.checked = false;
			cell.view = rowView;
			return rowView;
		}

		@Override
		public int getColumnCount() {
			return rowCount;
		}

		@Override
		public View createColumnHeaderView(int position, boolean column) {
			TextView col = createTextCell();
			col.setGravity(Gravity.CENTER_HORIZONTAL);
			col.setMinimumHeight(0);
			HubData hubData = hubs.get(position);
			Date date = hubData.getLastUpdated();
			if (date != null) {
				col.append(Html.fromHtml(String.format(
					"<font color='#000000'>%s</font>",
					DateUtils.DATE_TIME_FORMAT.format(date))));
			}
			date = hubData.getDateCreated();
			if (date != null) {
				col.append(Html.fromHtml(String.format(
					"<br/> <small color='gray'>Created %s</small>",
					DateUtils.DATE_FORMAT.format(date))));
			}
			return col;
		}

		@Override
		public int getRowCount() {
			return colCount;
		}

		@Override
		public View createRowHeaderView(int position, boolean header) {
			// Builds the header for one field; group label and counter appear only on the first
			// column of a group name.
			View view = inflater.inflate(R.layout.fieldRowHeader, null);
			View groupHeadFill = view.findViewById(R.id.groupHeadFill);
			TextView groupTitle = (TextView) view.findViewById(R.id.groupTitle);
			TextView groupCounter = (TextView) view.findViewById(R.id.groupCounter);
			TextView field = (TextView) view.findViewById(R.id.fieldName);
			CheckBox colCheck = (CheckBox) view.findViewById(R.id.columnCheck);
			colCheck.setOnTouchListener(NO_TOUCH_LISTENER);
			FieldColumn column = columns.get(position);
			field.setText(column.fieldName);
			if (!column.grouped) {
				colCheck.setVisibility(View.VISIBLE);
				groupTitle.setVisibility(View.GONE);
				groupCounter.setVisibility(View.GONE);
				int px = DensityScaler.dpToPx(5);
				field.setPadding(px, px, px, px);
			}else {
				colCheck.setVisibility(View.GONE);
				if (column.showLabel) {
					groupTitle.setVisibility(View.VISIBLE);
					groupCounter.setVisibility(View.VISIBLE);
					groupTitle.setText(column.groupName);
				}else {
					groupTitle.setVisibility(View.GONE);
					groupCounter.setVisibility(View.GONE);
				}
				if (column.groupMembers.size() == 1) {
					field.setBackgroundResource(R.drawable.groupSingleHeader);
				}else if (column.groupStart) {
					field.setBackgroundResource(R.drawable.groupStartHeader);
				}else if (column.groupEnd) {
					field.setBackgroundResource(R.drawable.groupEndHeader);
					groupHeadFill.setVisibility(View.GONE);
				}else {
					field.setBackgroundResource(R.drawable.groupMiddleHeader);
					groupHeadFill.setVisibility(View.GONE);
				}
			}
			// Registers this header with the field's cell in every hub, so header updates work
			// from any hub's cell.
			for (int col = 0; col < rowCount; col++) {
				cells[col][position].views.add(view);
			}
			if (position == colCount - 1) {
				view.setPadding(
					view.getPaddingLeft(),
					view.getPaddingTop(),
					view.getPaddingRight(),
					cancelButton.getLayoutParams().height);
			}
			return view;
		}

		/**
		 * Reads the column from hub 0's cell, so this and isGrouped and isGroupStart need at least
		 * one hub and createDataView to have run for that row.
		 */
		FieldColumn getFieldColumn(int column) {
			return cells[0][column].column;
		}

		protected TextView createTextCell() {
			int textPadding = DensityScaler.dpToPx(5);
			int minSize = DensityScaler.dpToPx(50);
			TextView col = new TextView(getActivity());
			col.setMaxWidth(DensityScaler.dpToPx(170));
			col.setBackgroundColor(Color.parseColor("#E3E3E3"));
			col.setPadding(textPadding, textPadding, textPadding, textPadding);
			col.setMinimumHeight(minSize);
			return col;
		}

		public DataValue getValue(int row, int column) {
			return cells[row][column].value;
		}

		boolean isGrouped(int column) {
			return cells[0][column].column.grouped;
		}

		boolean isGroupStart(int column) {
			return cells[0][column].column.groupStart;
		}

		boolean isChecked(int row, int column) {
			return cells[row][column].checked;
		}

		/**
		 * Applies the state to every column of the clicked item in this hub, using the member list
		 * shared by that item.
		 */
		void setGroupChecked(int rowIndex, int columnIndex, boolean isChecked) {
			FieldColumn head = cells[rowIndex][columnIndex].column;
			List<FieldColumn> members = head.groupMembers;
			for (FieldColumn column : members) {
				int columnPosition = columns.indexOf(column);
				setCellSelected(rowIndex, columnPosition, isChecked);
			}
		}

		void setHeaderChecked(int columnIndex, boolean isChecked) {
			for (View v : cells[0][columnIndex].views) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.columnCheck);
				cb.setChecked(isChecked);
			}
		}

		void setCellSelected(int row, int column, boolean isChecked) {
			CellState cell = cells[row][column];
			cell.checked = isChecked;
			styleCell(cell.column, cell.view, isChecked);
		}

		/**
		 * Adds or subtracts one from the count of checked items, shown on the group head's header
		 * and parsed back from its text.
		 */
		void updateGroupCounter(int columnIndex, boolean b) {
			int adjustment = b ? 1 : -1;
			FieldColumn head = cells[0][columnIndex].column.groupHead;
			int headPos = columns.indexOf(head);
			for (View v : cells[0][headPos].views) {
				TextView groupCounter = (TextView) v.findViewById(R.id.groupCounter);
				String text = groupCounter.getText().toString();
				int value = Integer.parseInt(text);
				groupCounter.setText(value + adjustment + "");
			}
		}

	}
}
