/*
 * Drives a letters table spread over two grids. It loads rows from a data source found by the
 * model's path, builds one column spec per model column, sizes the columns and header, and wires
 * up sorting, per-column filtering and opening a letter's content. Setup starts only after setView
 * and setModel have run, onRender has created the text measurer, and both grids have been
 * attached. The second attachment triggers, in order: loading rows, moving the primary column to
 * index 0, creating column specs, then styling and sizing. When the model clips the primary
 * column, column 0 lives in a pinned grid, the rest live in a scrolling grid, and two scroll
 * listeners keep them vertically aligned; otherwise every column goes into the scrolling grid.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.R;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.communication.api.ExecuteApiFeed;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.components.letterscomponent.HeaderStyle;
import com.belbemex.core.models.components.letterscomponent.LettersColumn;
import com.belbemex.core.models.components.letterscomponent.LettersColumn.Sort;
import com.belbemex.core.models.components.letterscomponent.LettersModel;
import com.belbemex.core.models.components.letterscomponent.Row;
import com.belbemex.core.models.components.letterscomponent.RowsStyle;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.components.letterscomponent.LettersColumnSpec;
import com.belbemex.core.views.components.letterscomponent.LettersGridCallback;
import com.belbemex.core.views.components.letterscomponent.LettersHeaderViewHolder;
import com.belbemex.core.views.components.letterscomponent.LettersRowViewHolder;
import com.belbemex.core.views.components.letterscomponent.UILettersComponent;
import com.rentavan.grids.core.Column;
import com.rentavan.grids.core.ShinobiGridView;
import com.rentavan.grids.supplement.GridItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@Deprecated
public class LettersPresenter extends DataComponentView<LettersModel, UILettersComponent> implements LettersGridCallback,
		ConfigurationChangeListener, LettersColumnSpec.FilterListener, LettersColumnSpec.HeaderTitleListener,
		LetterSelectListener {

	/**
	 * Read once, when the class loads, from the application context, so that context must exist
	 * before this class is first used. When the table overflows the screen, applyDynamicWidths
	 * shrinks wider columns toward this cap.
	 */
	private static final int maxColumnWidth = CoreApplication.getAppContext().getResources()
			.getDimensionPixelSize(R.dimen.letters_max_column_width);
	/**
	 * Added to the header height while the header is expanded, to make room for the filter row.
	 */
	private static final int headerExtraHeight = CoreApplication.getAppContext().getResources()
			.getDimensionPixelSize(R.dimen.letters_filter_row_height);

	/**
	 * Model columns in display order. After sortPrimaryColumnFirst, index 0 is the column that
	 * gets pinned, stretched to fill spare width and used to look up the chosen row in
	 * openDocument.
	 */
	private List<LettersColumn> columns;
	/**
	 * Every loaded row, unfiltered. filterColumn always filters from this list, so a loosened
	 * filter can bring rows back; each column spec holds the filtered and sorted view.
	 */
	private List<Row> rows = new ArrayList<>();
	private Context context;
	private UILettersComponent lettersComponent;
	private LettersModel lettersModel;
	/**
	 * Flipped by toggleHeaderExpanded. When true, the grids' header grows by headerExtraHeight and
	 * the column filters are enabled.
	 */
	private boolean headerExpanded;
	/**
	 * Zero means not yet measured. onConfigurationChanged resets it so titles are re-wrapped
	 * against new column widths.
	 */
	private int cachedHeaderHeight = 0;

	/**
	 * Holds the pinned first column. It is null when the model does not clip the primary column,
	 * or after onGridDetached, so every use checks for null.
	 */
	private ShinobiGridView primaryGrid;
	private ShinobiGridView scrollingGrid;
	/**
	 * Maps each model column to its spec. The linked map keeps insertion order, so style, filter
	 * and header passes visit columns in display order.
	 */
	private LinkedHashMap<LettersColumn, LettersColumnSpec> columnViews;
	private GridAdapterSpec rowAdapter;
	private TextMeasurer textMeasurer;

	// keeps the scrolling grid in step with the primary grid
	private final RecyclerView.OnScrollListener primaryScrollListener = new RecyclerView.OnScrollListener() {
		// While the primary grid is dragged, every listener is removed from the scrolling grid, so
		// the scrollBy calls made below are not echoed back; the secondary listener is added again
		// once the primary grid goes idle. The last state is kept so a repeated notification of
		// the same state does nothing.
		private int lastScrollState = 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (recyclerView == primaryGrid.getDataRecyclerView() && lastScrollState != newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					scrollingGrid.getDataRecyclerView().clearOnScrollListeners();
				} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					scrollingGrid.getDataRecyclerView().addOnScrollListener(secondaryScrollListener);
				}
				this.lastScrollState = newState;
			}

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// Purely horizontal movement is ignored; when dy is non-zero, dx is forwarded along
			// with it.
			if (dy == 0) {
				return;
			}

			if (recyclerView == primaryGrid.getDataRecyclerView()) {

				scrollingGrid.getDataRecyclerView().scrollBy(dx, dy);
			}
		}
	};

	/**
	 * Mirror of primaryScrollListener with the roles reversed: dragging the scrolling grid strips
	 * the pinned grid's listeners until that drag settles.
	 */
	private final RecyclerView.OnScrollListener secondaryScrollListener = new RecyclerView.OnScrollListener() {
		private int lastScrollState = 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (recyclerView == scrollingGrid.getDataRecyclerView() && lastScrollState != newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					primaryGrid.getDataRecyclerView().clearOnScrollListeners();
				} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					primaryGrid.getDataRecyclerView().addOnScrollListener(primaryScrollListener);
				}
				this.lastScrollState = newState;
			}

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (dy == 0) {
				return;
			}
			if (recyclerView == scrollingGrid.getDataRecyclerView()) {
				// primaryGrid is null when the primary column is not clipped
				if (primaryGrid != null) {
					primaryGrid.getDataRecyclerView().scrollBy(dx, dy);
				}
			}
		}
	};

	// Callbacks from the view / activity hosting it

	@Override
	protected void onRender(Bundle savedState, boolean isConfigurationChanged) {
		super.onRender(savedState, isConfigurationChanged);
		// Created before any width or height is measured, since every compute method measures text
		// through it.
		textMeasurer = new TextMeasurer(getActivity());
		lettersComponent.setLettersLifeCycleListener(this);
		// re-attach the grid fragment
		if (isConfigurationChanged) {
			lettersComponent.removeFragment();
			lettersComponent.attachFragment();
		}
	}

	/**
	 * Clearing both references makes setupGridsIfReady wait for both grids again. The next pair of
	 * attachments rebuilds the column specs and reloads the rows from scratch.
	 */
	@Override
	public void onGridDetached() {
		primaryGrid = null;
		scrollingGrid = null;
	}

	/**
	 * Runs the full setup once both grids are attached, whichever arrives last. Any later
	 * attachment while both are set repeats the whole setup with a fresh spec map.
	 */
	private void setupGridsIfReady() {
		if (primaryGrid != null && scrollingGrid != null) {
			// Without clipping there is no pinned grid: the reference is dropped and the fragment
			// released, so setupColumns puts column 0 into the scrolling grid with the rest.
			if (!lettersModel.isClipPrimaryColumn()) {
				primaryGrid = null;
				lettersComponent.releaseFragment();
			}
			columns = lettersModel.getLettersColumns();
			columnViews = new LinkedHashMap<>();
			CorePortalBaseActivity coreActivity = (CorePortalBaseActivity) context;
			// Registers for onConfigurationChanged, which re-sizes the columns when the screen
			// width changes.
			coreActivity.setConfigurationChangeListener(true, this);

			initializeLetters();
		}
	}

	@Override
	public void attachHeaderGrid(ShinobiGridView grid) {
		primaryGrid = grid;
		setupGridsIfReady();
	}

	@Override
	public void attachRowGrid(ShinobiGridView grid) {
		scrollingGrid = grid;
		setupGridsIfReady();
	}

	/**
	 * Screen width may have changed, so the cached header height is cleared and widths, row
	 * heights and header height are computed again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		lettersComponent.updateWidth();
		cachedHeaderHeight = 0;
		applyColumnSpacing();
	}

	@Override
	public void setModel(LettersModel componentModel) {
		super.setModel(componentModel);
		this.lettersModel = componentModel;

	}

	// SETUP

	@Override
	public void onHeaderTitleReady(TextView headerTextView) {
		// The header text must equal a column identifier: findColumn returns null otherwise, and
		// toggleSort would then fail on it. Each call advances that column's sort one step and
		// updates its icon.
		LettersColumn column = findColumn(headerTextView.getText().toString());
		toggleSort(column);
		setSortIcon(headerTextView, column);
	}

	@Override
	public void setView(UILettersComponent lettersComponent) {
		super.setView(lettersComponent);
		this.lettersComponent = lettersComponent;
		// Later code casts this context to CorePortalBaseActivity, and reads the letters feed
		// through it, so the component must be hosted in such an activity.
		this.context = this.lettersComponent.getContext();

	}

	// Main controller action to show the letters layout
	private void initializeLetters() {
		// The callback runs synchronously inside loadRows, and the order matters. Rows must be
		// loaded before the title counts them, and column 0 must be the primary column before
		// setupColumns pins it. The specs must also exist before registerListeners styles and
		// measures through them.
		loadRows(new ResultListener() {
			@Override
			public void onResult(Object result) {
				showTitleOrNothing();
				sortPrimaryColumnFirst();
				setupColumns();
				registerListeners();
			}
		});
	}

	// Calculate the widths

	private void applyDynamicWidths() {
		// Each column starts at its natural width. Then either the wide columns are capped so the
		// table fits, or column 0 is stretched to use the spare space.
		int screenWidth = ViewUtils.getScreenSize(context).x;
		int totalCalculatedWidth = 0;
		int defaultPrimaryColumnWidth = 0;
		// initial calculations
		int calculatedPrimaryColumnWidth = 0;

		// Natural width is the wider of the title (plus room for a sort icon) and the widest cell
		// value. The first branch also records column 0's width for stretching later.
		for (int i = 0; i < columns.size(); i++) {

			LettersColumn column = columns.get(i);
			int calculatedWidth;
			if (i == 0) {
				calculatedWidth = computeColumnWidth(column, false);
				defaultPrimaryColumnWidth = calculatedWidth;
				column.setCalculatedColumnWidth(calculatedWidth);
				totalCalculatedWidth += calculatedWidth;
			} else {
				calculatedWidth = computeColumnWidth(column, false);
				column.setCalculatedColumnWidth(calculatedWidth);
				totalCalculatedWidth += calculatedWidth;
			}

		}
		// modify columns to fit screen if needed
		if (totalCalculatedWidth > screenWidth) {
			// Overflow example, with a cap of 400 on a 1080 screen: widths 600, 500 and 200 total
			// 1300. The first two become max(400, title width), say 400 each, for a new total of
			// 1000.
			totalCalculatedWidth = 0;
			for (int i = 0; i < columns.size(); i++) {
				LettersColumn column = columns.get(i);
				int calculatedWidth = column.getCalculatedColumnWidth();
				if (calculatedWidth > maxColumnWidth) {
					calculatedWidth = Math.max(maxColumnWidth, computeColumnWidth(column, true));
					column.setCalculatedColumnWidth(calculatedWidth);
				}
				totalCalculatedWidth += calculatedWidth;
			}

			// this can be needed if maxwidth applied
			if (totalCalculatedWidth < screenWidth) {
				// Continuing the example, the other columns sum to 600, so column 0 becomes 1080 −
				// 600 = 480 and the table exactly fills the screen.
				int scrollableColumnsWidth = 0;
				for (int i = 1; i < columns.size(); i++) {
					scrollableColumnsWidth += columns.get(i).getCalculatedColumnWidth();
				}
				// fill remaining width
				columns.get(0).setCalculatedColumnWidth(screenWidth - scrollableColumnsWidth);
			}

		} else {
			// we have room on screen, but first column should stretch out
			calculatedPrimaryColumnWidth = (screenWidth - totalCalculatedWidth) + defaultPrimaryColumnWidth;
			// Spare-room example: on a 1080 screen, widths 300, 200 and 200 total 700, so column 0
			// becomes 300 + 380 = 680.
			columns.get(0).setCalculatedColumnWidth(calculatedPrimaryColumnWidth);
		}

		// Apply calculated values to grid and grid columns
		for (LettersColumn column : columns) {
			LettersColumnSpec columnSpec = columnViews.get(column);
			int calculatedWidth = column.getCalculatedColumnWidth();
			columnSpec.setWidth(calculatedWidth);
		}

		// Row height is taken after the widths are final, because cells wrap at their column
		// width. One height applies to every row in both grids, so pinned and scrolling rows line
		// up.
		int maxRowHeight = computeMaxRowHeight();

		scrollingGrid.setDefaultRowHeight(maxRowHeight);
		if (primaryGrid != null) {
			primaryGrid.setDefaultRowHeight(maxRowHeight);
		}

		updateLayoutParams();
	}

	// evenly width
	private void applyEvenWidths() {
		// Integer division: 1080 pixels over 7 columns gives 154 each and leaves 2 pixels unused.
		// There must be at least one column, or the division throws.
		int screenWidth = ViewUtils.getScreenSize(context).x;
		int columnWidth = screenWidth / columns.size();
		for (LettersColumn column : columns) {
			column.setCalculatedColumnWidth(columnWidth);
		}

		// In this mode the width goes to the grids as their default, rather than to each spec as
		// in the dynamic mode.
		scrollingGrid.setDefaultColumnWidth(columnWidth);
		if (primaryGrid != null) {
			primaryGrid.setDefaultColumnWidth(columnWidth);
		}

		int maxRowHeight = computeMaxRowHeight();
		scrollingGrid.setMinimumRowHeight(maxRowHeight);
		scrollingGrid.setDefaultRowHeight(maxRowHeight);
		if (primaryGrid != null) {
			primaryGrid.setMinimumRowHeight(maxRowHeight);
			primaryGrid.setDefaultRowHeight(maxRowHeight);
		}

		updateLayoutParams();
	}

	/**
	 * Acts only when a pinned grid exists: it gets exactly column 0's width and the scrolling grid
	 * gets the rest, e.g. 480 and 600 on a 1080 screen. Without pinning, the layout is left
	 * unchanged.
	 */
	private void updateLayoutParams() {
		int screenWidth = ViewUtils.getScreenSize(context).x;
		if (primaryGrid != null) {
			int primaryColumnWidth = columns.get(0).getCalculatedColumnWidth();

			LinearLayout.LayoutParams primaryLayout = new LinearLayout.LayoutParams(primaryColumnWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			primaryGrid.setLayoutParams(primaryLayout);

			int scrollWidth = screenWidth - primaryColumnWidth;
			LinearLayout.LayoutParams secondaryLayout = new LinearLayout.LayoutParams(scrollWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			scrollingGrid.setLayoutParams(secondaryLayout);
		}
	}

	/**
	 * With single true, returns only the title width. Otherwise returns the wider of the title and
	 * the widest display value over all loaded rows. The column's spec must already be in
	 * columnViews, since its styles drive the measuring.
	 */
	private int computeColumnWidth(LettersColumn column, boolean single) {
		// get title width
		String title = column.getColumnIdentifier();
		LettersColumnSpec columnSpec = columnViews.get(column);
		int titleWidth = textMeasurer.measureWidth(title, columnSpec.getHeaderStyle());
		// Sortable columns reserve an extra 40sp for the sort icon drawn beside the title.
		if (column.isSortable()) {
			titleWidth += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
					CoreApplication.getAppContext().getResources().getDisplayMetrics());

		}
		if (single) {
			return titleWidth;
		}

		int maxValueWidth = 0;
		for (Row row : rows) {
			String displayValue = row.getDisplayValue(column.getColumnIdentifier());
			// A null value keeps the current maximum, so it cannot change the result.
			int valueWidth = maxValueWidth;
			if (displayValue != null) {
				valueWidth = textMeasurer.measureWidth(displayValue, columnSpec.getRowsStyle());
			} else {
				LogUtil.error(LettersPresenter.class, "getSingleLineColumnWidth: displayValue is null");
			}

			if (valueWidth > maxValueWidth) {
				maxValueWidth = valueWidth;
			}
		}
		return Math.max(titleWidth, maxValueWidth);
	}

	/**
	 * Returns the tallest header title when each is wrapped at its column's calculated width, so
	 * widths must be set first. Returns zero when there are no columns.
	 */
	private int computeHeaderHeight() {
		int maxTitleHeight = 0;
		for (LettersColumn column : columns) {
			String text = column.getColumnIdentifier();
			LettersColumnSpec columnSpec = columnViews.get(column);
			int textHeight = textMeasurer.measureHeight(text, column.getCalculatedColumnWidth(),
					columnSpec.getHeaderStyle());
			if (textHeight > maxTitleHeight) {
				maxTitleHeight = textHeight;
			}
		}
		return maxTitleHeight;
	}

	/**
	 * Scans every cell of every loaded row, including rows hidden by filters, so row height stays
	 * the same as filters change.
	 */
	private int computeMaxRowHeight() {
		int tallestTextLine = 0;
		for (Row row : rows) {
			for (LettersColumn column : columns) {
				String text = row.getDisplayValue(column.getColumnIdentifier());
				int rowTextHeight = tallestTextLine;
				LettersColumnSpec columnSpec = columnViews.get(column);
				if (text != null) {
					rowTextHeight = textMeasurer.measureHeight(text, column.getCalculatedColumnWidth(),
							columnSpec.getRowsStyle());
				}
				if (rowTextHeight > tallestTextLine) {
					tallestTextLine = rowTextHeight;
				}
			}
		}
		return tallestTextLine;
	}

	// setup

	// calculate and adds columns
	private void setupColumns() {
		// The adapter starts with the full row list; applyFilteredRows later replaces it with the
		// filtered rows.
		rowAdapter = new GridAdapterSpec();
		rowAdapter.setRows(rows);
		lettersComponent.setAdaptor(rowAdapter);

		// add columns
		if (columns != null && !columns.isEmpty()) {

			// Each column gets its own spec over the full row list. Specs are registered in
			// columnViews before any styling or sizing looks them up.
			for (int i = 0; i < columns.size(); i++) {
				LettersColumn columnModel = columns.get(i);

				LettersColumnSpec columnSpec = new LettersColumnSpec(columnModel, rows, this, null);
				Column shinobiColumn = Column.create(columnSpec);

				columnViews.put(columnModel, columnSpec);

				if (columnModel.isFilterable()) {
					columnSpec.setFilterListener(this);
				}
				columnSpec.setLetterListener(this);

				// if we are pining primary grid make use of it, attach
				// subsequent columns to scrolling
				if (i == 0 && primaryGrid != null) {
					// Only column 0 is pinned, and only when a pinned grid exists.
					primaryGrid.addColumn(shinobiColumn);
				} else {
					scrollingGrid.addColumn(shinobiColumn);
				}
			}

		}

	}

	/**
	 * The changed column is filtered first, then all columns are intersected, so the grid shows
	 * only rows that pass every filter.
	 */
	@Override
	public void onFilterChanged(CharSequence charSequence, String columnIdentifier, boolean shouldClearOthers) {
		filterColumn(charSequence, columnIdentifier, shouldClearOthers);
		applyFilters();
		lettersComponent.refreshGrids();
	}

	/**
	 * Sets the column spec's rows to the loaded rows that match the filter, or to all loaded rows
	 * when the filter is null or empty. With shouldClearOthers, every other column is re-filtered
	 * from the full list with its own current text. Without it, the other specs keep their already
	 * intersected lists, so loosening this filter cannot bring back rows it removed earlier.
	 * Unknown identifiers are ignored.
	 */
	private void filterColumn(CharSequence filter, String columnIdentifier, boolean shouldClearOthers) {
		LettersColumn columnModel = findColumn(columnIdentifier);
		if (columnModel != null) {
			LettersColumnSpec columnView = columnViews.get(columnModel);

			if (filter == null || filter.length() == 0) {
				columnView.setRows(rows);
			} else {
				ArrayList<Row> filteredRows = new ArrayList<>();
				for (Row row : rows) {
					String text = filter.toString();
					if (matchesFilter(text, row, columnIdentifier)) {
						filteredRows.add(row);
					}
				}
				columnView.setRows(filteredRows);
			}

			if (shouldClearOthers) {
				clearOtherFilters(columnModel);
			}
		}
	}

	private LettersColumn findColumn(String identifier) {
		for (LettersColumn column : columns) {
			if (column.getColumnIdentifier().equals(identifier)) {
				return column;
			}
		}
		return null;
	}

	// keeps only the rows that pass the filter of every column
	private void applyFilters() {
		// Starts from all loaded rows and keeps only those present in every spec's list. For
		// example, specs holding {A,B,C} and {B,C,D} leave {B,C}.
		List<Row> onlyCommonRows = new ArrayList<>();
		onlyCommonRows.addAll(rows);

		for (Map.Entry<LettersColumn, LettersColumnSpec> set : columnViews.entrySet()) {
			LettersColumnSpec column = set.getValue();
			List<Row> rows = column.getRows();
			// A spec with no row list counts as matching nothing, which empties the result.
			if (rows == null) {
				rows = new ArrayList<>();
			}
			onlyCommonRows.retainAll(rows);
		}
		applyFilteredRows(onlyCommonRows);
	}

	/**
	 * Every spec and the adapter receive the same intersection, so each column shows the same rows
	 * in the same order.
	 */
	private void applyFilteredRows(List<Row> onlyCommonRows) {
		for (Map.Entry<LettersColumn, LettersColumnSpec> set : columnViews.entrySet()) {
			LettersColumnSpec column = set.getValue();
			column.setRows(onlyCommonRows);
		}

		rowAdapter.setRows(onlyCommonRows);
	}

	/**
	 * The icon is set as the left drawable; a sort other than ascending or descending shows the
	 * neutral icon.
	 */
	private void setSortIcon(TextView headerTextView, LettersColumn columnModel) {
		// show the icon of the current sort
		if (columnModel.getSort() == Sort.DESCENDING) {
			headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_descending, 0, 0, 0);
		} else if (columnModel.getSort() == Sort.ASCENDING) {
			headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_ascending, 0, 0, 0);
		} else {
			headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort, 0, 0, 0);
		}
	}

	// fetches from Api Data Provider
	private void loadRows(ResultListener resultListener) {
		// With no path, nothing loads and the result listener is never called, so the columns are
		// never set up.
		if (lettersModel.getPath() != null && !lettersModel.getPath().isEmpty()) {
			ApiDataSource ads = createDataSource();

			if (ads != null) {
				setConfig(ads);
				int size = ads.getKeyIndex(lettersModel.getPath());
				// Clearing first means a repeated load replaces the rows rather than appending to
				// them.
				rows.clear();
				for (int i = 0; i < size; i++) {
					// Row paths are indexed from the model path, and each column path is appended.
					// For example, path Items and index 2 give Items[2]., and a column path Date
					// reads Items[2].Date.
					String rowPath = lettersModel.getPath() + "[" + i + "].";

					Row rowModel = new Row();
					populateRowData(rowPath, rowModel);
					populateDocumentId(rowPath, rowModel);
					rows.add(rowModel);
				}

				if (resultListener != null) {
					resultListener.onResult(true);
				}
			} else {
				((CorePortalBaseActivity) context).setConfigurationChangeListener(false, null);

				// Without a data source, the configuration listener is unregistered. Setup still
				// proceeds with whatever rows are held, which is none on a first load.
				if (resultListener != null) {
					resultListener.onResult(true);
				}
			}

		}
	}

	private ApiDataSource createDataSource() {
		return getManager().getRootContainer().findSource(lettersModel.getPath(), isNested());
	}

	/**
	 * STRING matches a literal, case-insensitive substring. NUMBER matches a case-sensitive
	 * substring of the display value. DATE matches the same calendar day as the parsed filter. Any
	 * other type always matches.
	 */
	private boolean matchesFilter(String filter, Row row, String identifier) {
		boolean matchesFilter = true;
		ColumnDataType type = row.getDataType(identifier);

		switch (type) {
			case STRING: {
				String value = (String) row.getDataValue(identifier);
				// Quoting makes characters such as '.' or '*' literal, so filter a.b matches only
				// that exact text, while smi matches Smith.
				Pattern pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
				matchesFilter = value != null && pattern.matcher(value).find();
				break;
			}
			case NUMBER: {
				String value = row.getDisplayValue(identifier);
				if (value == null) {
					// filterColumn never passes an empty filter, so a null value matches only a
					// filter made entirely of whitespace.
					matchesFilter = filter == null || filter.trim().isEmpty();
				} else {
					matchesFilter = value.contains(filter);
				}

				break;
			}
			case DATE: {
				// An unparseable filter or a missing date rejects the row, so every row is hidden
				// while a date is only partly typed.
				Date filterDate = DateUtils.parseDate(filter);
				Date data = (Date) row.getDataValue(identifier);

				if (filterDate == null || data == null) {
					LogUtil.error(LettersPresenter.class, filter + " or " + data + " is not a date");
					matchesFilter = false;
				} else {
					matchesFilter = isSameDay(filterDate, data);
				}
				break;
			}
			default:
				break;
		}
		return matchesFilter;
	}

	/**
	 * Compares year, month and day in the default time zone and ignores the time, so 09:00 and
	 * 23:59 on the same date match.
	 */
	private boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

		return sameYear && sameMonth && sameDay;
	}

	private void populateDocumentId(String basePath, Row rowModel) {
		// The id is read from a fixed child of the row path. A row without it keeps no document
		// id, and openDocument passes that on to the feed.
		String documentPath = basePath + "$DocumentId";
		DataValue documentIdValue = getValueByPath(documentPath);
		if (documentIdValue != null) {
			rowModel.setDocumentId(documentIdValue.getValue());
		} else {
			LogUtil.info(this, "no document id is identified for " + documentPath);
		}
	}

	/**
	 * Each column records its data type, and its value or null, under its identifier. This lets
	 * matchesFilter and the display lookups find every column in every row.
	 */
	private void populateRowData(String basePath, Row rowModel) {
		if (this.columns != null && !this.columns.isEmpty()) {
			for (LettersColumn columnModel : this.columns) {
				String path = basePath + columnModel.getPath();
				String columnName = columnModel.getColumnIdentifier();
				DataValue dataValue = getValueByPath(path);
				rowModel.addDataType(columnName, columnModel.getDataType());
				if (dataValue != null) {
					rowModel.addDataValue(columnName, dataValue.getValue());
				} else {
					rowModel.addDataValue(columnName, null);
				}
			}
		}

	}

	/**
	 * Cycles NO, then ASCENDING, then DESCENDING, then back to ASCENDING; toggling never returns a
	 * column to NO.
	 */
	private void toggleSort(LettersColumn columnModel) {
		if (columnModel.getSort() == Sort.NO) {
			columnModel.setSort(Sort.ASCENDING);
		} else if (columnModel.getSort() == Sort.ASCENDING) {
			columnModel.setSort(Sort.DESCENDING);
		} else if (columnModel.getSort() == Sort.DESCENDING) {
			columnModel.setSort(Sort.ASCENDING);
		}

		// Only one column is sorted at a time: the others go back to NO and have their search
		// reset.
		resetOtherSorts(columnModel);

		LettersColumnSpec columnView = columnViews.get(columnModel);
		List<Row> rows = columnView.getRows();
		// Sorts this column spec's current, possibly filtered, list in place and then sets it
		// back.
		Collections.sort(rows, new RowSortComparator(columnModel.getColumnIdentifier(), columnModel.getSort()));
		columnView.setRows(rows);

		lettersComponent.refreshGrids();
	}

	/**
	 * Scroll syncing is needed only with a pinned grid. Styles are applied before
	 * applyColumnSpacing because the width and height measuring reads each spec's header and row
	 * styles.
	 */
	private void registerListeners() {
		// add another scroll listener to make the grids scroll together
		if (primaryGrid != null) {
			primaryGrid.getDataRecyclerView().addOnScrollListener(primaryScrollListener);
			scrollingGrid.getDataRecyclerView().addOnScrollListener(secondaryScrollListener);

			// main grid
			primaryGrid.registerItemViewHolderCreator(new LettersHeaderViewHolder.Creator());
			primaryGrid.registerItemViewHolderCreator(new LettersRowViewHolder.Creator());
		}
		// scrolling grid
		scrollingGrid.registerItemViewHolderCreator(new LettersHeaderViewHolder.Creator());
		scrollingGrid.registerItemViewHolderCreator(new LettersRowViewHolder.Creator());

		applyHeaderStyle();
		applyRowStyle();
		applyColumnSpacing();
	}

	private void applyRowStyle() {
		RowsStyle style = new RowsStyle();

		style.setFontColour(lettersModel.getRowFontColour());
		style.setFontSize(lettersModel.getRowFontSize());
		style.setFontWeight(lettersModel.getRowFontWeight());
		style.setTableBackgroundColour(lettersModel.getTableBackgroundColour());
		style.setZebraColour(lettersModel.getZebraColour());
		// for column divider with more than 2 columns
		boolean isClipped = lettersModel.isColumnDivider() && lettersModel.getLettersColumns().size() > 2;
		// Row cells skip divider padding only when dividers are shown and there are more than two
		// columns; header cells use the opposite divider condition.
		style.setUseNoDividerPadding(isClipped);

		if (columnViews != null && !columnViews.isEmpty()) {

			for (Map.Entry<LettersColumn, com.belbemex.core.views.components.letterscomponent.LettersColumnSpec> columnViewSet : columnViews
					.entrySet()) {
				com.belbemex.core.views.components.letterscomponent.LettersColumnSpec columnView = columnViewSet.getValue();
				columnView.setRowsStyle(style);
			}
		}

		// Without a pinned grid, the pinned decoration stays null, so each change to it is
		// guarded.
		GridItemDecoration scrollingDecoration = scrollingGrid.getDefaultDataItemDecoration();
		GridItemDecoration primaryDecoration = null;
		if (primaryGrid != null) {
			primaryDecoration = primaryGrid.getDefaultDataItemDecoration();
		}

		// set decorations
		if (!lettersModel.isColumnDivider()) {
			//hide vertical lines
			scrollingDecoration.setLineThickness(-1);
			if (primaryDecoration != null) {
				primaryDecoration.setLineThickness(-1);
			}

			if (lettersModel.getLettersColumns().size() > 2) {
				refreshColumnDecorations();
			}
		} else {
			// Column dividers take a darkened zebra colour.
			scrollingDecoration.setVerticalLineColor(
					ValueParser.darken(ValueParser.parseColor(lettersModel.getZebraColour())));
			if (primaryDecoration != null) {

				primaryDecoration.setVerticalLineColor(
						ValueParser.darken(ValueParser.parseColor(lettersModel.getZebraColour())));
			}

		}
		// Horizontal lines take the table background colour, so they blend into it.
		scrollingDecoration.setHorizontalLineColor(ValueParser.parseColor(lettersModel.getTableBackgroundColour()));
		if (primaryDecoration != null) {
			primaryDecoration.setHorizontalLineColor(ValueParser.parseColor(lettersModel.getTableBackgroundColour()));
		}
	}

	/**
	 * Asks every spec to clear. This is called when dividers are hidden and there are more than
	 * two columns.
	 */
	private void refreshColumnDecorations() {
		for (Map.Entry<LettersColumn, LettersColumnSpec> columnViewSet : columnViews.entrySet()) {
			LettersColumnSpec columnView = columnViewSet.getValue();
			if (columnView != null) {
				columnView.requestClear();
			}
		}
	}

	private void applyHeaderStyle() {
		HeaderStyle style = new HeaderStyle();
		style.setHeaderBackgroundColour(lettersModel.getHeaderBackgroundColour());
		style.setFontColour(lettersModel.getHeaderFontColour());
		style.setFontSize(lettersModel.getHeaderFontSize());
		style.setFontWeight(lettersModel.getHeaderFontWeight());
		// Header cells skip divider padding only when dividers are hidden and there are more than
		// two columns.
		style.setUseNoDividerPadding(!lettersModel.isColumnDivider() && lettersModel.getLettersColumns().size() > 2);
		if (columnViews != null && !columnViews.isEmpty()) {

			for (Map.Entry<LettersColumn, com.belbemex.core.views.components.letterscomponent.LettersColumnSpec> columnViewSet : columnViews
					.entrySet()) {
				com.belbemex.core.views.components.letterscomponent.LettersColumnSpec columnView = columnViewSet.getValue();
				columnView.setHeaderStyle(style);
			}

		}
		// remove line breaks
		GridItemDecoration scrollingDecoration = scrollingGrid.getDefaultHeaderItemDecoration();
		GridItemDecoration primaryDecoration = null;
		if (primaryGrid != null) {
			primaryDecoration = primaryGrid.getDefaultHeaderItemDecoration();
		}
		// As for rows, hidden dividers get a thickness of -1; shown dividers use a darkened header
		// background colour.
		if (!lettersModel.isColumnDivider()) {
			scrollingDecoration.setLineThickness(-1);
			if (primaryDecoration != null) {
				primaryDecoration.setLineThickness(-1);
			}
			if (lettersModel.getLettersColumns().size() > 2) {
				refreshColumnDecorations();
			}

		} else {
			scrollingDecoration.setVerticalLineColor(
					ValueParser.darken(ValueParser.parseColor(lettersModel.getHeaderBackgroundColour())));
			if (primaryDecoration != null) {
				primaryDecoration.setVerticalLineColor(
						ValueParser.darken(ValueParser.parseColor(lettersModel.getHeaderBackgroundColour())));
			}
		}
		// The line under the header is black at 56% opacity in both grids.
		scrollingDecoration.setHorizontalLineColor(ValueParser.withAlpha(Color.BLACK, 0.56f));
		if (primaryDecoration != null) {
			primaryDecoration.setHorizontalLineColor(ValueParser.withAlpha(Color.BLACK, 0.56f));
		}
	}

	/**
	 * Only Dynamic and Even resize; any other value leaves widths and header height unchanged. The
	 * value must not be null, since a switch on a null string throws.
	 */
	private void applyColumnSpacing() {
		String columnSpacing = lettersModel.getColumnSpacing();
		switch (columnSpacing) {
			case "Dynamic":
				applyDynamicWidths();
				applyHeaderHeight();
				break;
			case "Even":
				applyEvenWidths();
				applyHeaderHeight();
				break;
		}
	}

	/**
	 * Header height is measured once and then reused. If the measured height is zero, it is
	 * measured again on every call.
	 */
	private void applyHeaderHeight() {
		if (cachedHeaderHeight == 0) {
			cachedHeaderHeight = computeHeaderHeight();
		}

		// Example: a measured height of 48 with an extra 40 gives 88 when expanded and 48 when
		// collapsed.
		if (headerExpanded) {
			int expandedHeight = cachedHeaderHeight + headerExtraHeight;
			if (primaryGrid != null) {
				primaryGrid.setDefaultHeaderHeight(expandedHeight);
			}
			scrollingGrid.setDefaultHeaderHeight(expandedHeight);
		} else {
			if (primaryGrid != null) {
				primaryGrid.setDefaultHeaderHeight(cachedHeaderHeight);
			}
			scrollingGrid.setDefaultHeaderHeight(cachedHeaderHeight);
		}

		if (columnViews != null && !columnViews.isEmpty()) {
			for (Map.Entry<LettersColumn, com.belbemex.core.views.components.letterscomponent.LettersColumnSpec> columnViewSet : columnViews
					.entrySet()) {
				com.belbemex.core.views.components.letterscomponent.LettersColumnSpec
						columnView = columnViewSet.getValue();
				// Specs always get the collapsed height; only the grids carry the extra filter row
				// height.
				columnView.setHeaderHeight(cachedHeaderHeight);
				// change to reflect toggle
				columnView.setFilterEnabled(headerExpanded);
			}
		}

		// redraw grid
		lettersComponent.refreshContent();
	}

	/**
	 * Flips between the header with and without its filter row, and re-applies the heights.
	 */
	public void toggleHeaderExpanded() {
		headerExpanded = !headerExpanded;
		applyHeaderHeight();
	}

	/**
	 * Re-runs each other column's current filter text against the full row list, replacing the
	 * intersection stored in its spec.
	 */
	private void clearOtherFilters(LettersColumn columnModel) {
		for (Map.Entry<LettersColumn, LettersColumnSpec> columnViewSet : columnViews.entrySet()) {
			LettersColumnSpec column = columnViewSet.getValue();
			LettersColumn keyColumn = columnViewSet.getKey();
			// Compared by reference, so only that exact model instance is skipped.
			if (keyColumn != columnModel) {
				CharSequence searchText = column.getFilterText();
				filterColumn(searchText, keyColumn.getColumnIdentifier(), false);
			}
		}

	}

	private void resetOtherSorts(LettersColumn columnModel) {
		if (columns != null) {
			for (LettersColumn column : columns) {
				if (column != columnModel) {
					column.setSort(Sort.NO);
					LettersColumnSpec columnView = columnViews.get(column);
					if (columnView != null) {
						columnViews.get(column).resetSearch();
					}
				}
			}
		}

	}

	/**
	 * The position indexes column 0's current list, which after filtering and sorting matches what
	 * is on screen. A position outside that list throws.
	 */
	private void openDocument(int index) {
		PatientContexts paContexts = ServiceLocator.getInstance().getPatientContexts();
		String api = lettersModel.getContentApiFeed();
		List<Row> shownRows = columnViews.get(columns.get(0)).getRows();
		String documentId = shownRows.get(index).getDocumentId();

		ExecuteApiFeed apiFeed = new ExecuteApiFeed(paContexts, api, documentId);

		// Only success is handled; the content arrives asynchronously and is opened from this
		// callback.
		apiFeed.callAsync(getActivity(), new ApiTask.ResultCallback<APIDataSourceData>() {

			@Override
			public void onSuccess(APIDataSourceData result) {
				List<DataValue> values = result.getValues();
				if (values != null && !values.isEmpty()) {
					String mimeType = null;
					String content = null;
					for (DataValue dataValue : values) {
						// If a path repeats, the last value wins. A value that never arrives stays
						// null, and openLetterContent then shows an error.
						if (dataValue.getPath().equals("MimeType")) {
							mimeType = dataValue.getValue();
						} else if (dataValue.getPath().equals("Content")) {
							content = dataValue.getValue();
						}
					}
					openLetterContent(mimeType, content);
				}
			}

		});

	}

	/**
	 * The title is the list title, or the component name when there is none, followed by the count
	 * of all loaded rows, e.g. Letters (12).
	 */
	private void showTitleOrNothing() {
		if (context instanceof CoreBaseActivity) {
			CoreBaseActivity activity = (CoreBaseActivity) context;

			String lab = lettersModel.getLettersListTitle();

			if (lab != null) {
				lab = lab + " (" + rows.size() + ")";
				activity.setTitle(lab);
			} else {
				activity.setTitle(lettersModel.getComponentName() + " (" + rows.size() + ")");
			}
		}
	}

	/**
	 * A blank type or blank content shows an error; otherwise the content is dispatched by its
	 * MIME type.
	 */
	private void openLetterContent(String mimeType, String content) {
		if (mimeType == null || mimeType.trim().isEmpty() || content == null || content.trim().isEmpty()) {
			showAlert("Error", "Error retrieving letter contents");
			return;
		}

		switch (mimeType) {
			case "application/pdf":
				openPdfLetter(content);
				break;
			case "text/html":
				openHtmlLetter(content);
				break;
			default:
				showUnsupportedDocument(content);
				break;
		}
	}

	private void openHtmlLetter(String content) {
		try {
			// Flag 0 is Base64.DEFAULT, and invalid input throws IllegalArgumentException, which
			// is caught below. The decoded bytes are read with the platform charset and passed on
			// as text.
			byte[] decodedContent = Base64.decode(content, 0);
			String textContent = new String(decodedContent);
			CoreApplication.getInstance().getActivityNavigator().openBrowser(context, textContent);
		} catch (IllegalArgumentException ex) {
			showAlert("Error", "Could not open letter contents.");
			LogUtil.error(this, ex.getMessage());
		}
	}

	private void openPdfLetter(String content) {
		String folder = "Letters";
		// The folder is cleared before each write, so only the newest letter file is kept in it.
		CacheFiles.deleteCacheFile(folder);

		if (content != null) {
			try {

				byte[] decodedContent = Base64.decode(content, 0);

				// Empty decoded content opens nothing and shows no alert.
				if (decodedContent != null && decodedContent.length != 0) {
					try {
						String fileName = "Letter";
						String filePath = CacheFiles.writePdfToCache(fileName, folder, decodedContent);

						CoreApplication.getInstance().getActivityNavigator().openWebPage(context, filePath);

					} catch (NullPointerException e) {
						e.printStackTrace();
						showAlert("Error", "Could not open letter contents.");
					}
				}
			} catch (IllegalArgumentException ex) {
				showAlert("Error", "Could not open letter contents.");
				LogUtil.error(this, ex.getMessage());
			}
		}
	}

	private void showAlert(String title, String content) {
		getActivity().showErrorDialog(title, content);
	}

	/**
	 * The content is not used; only a warning is shown.
	 */
	private void showUnsupportedDocument(String content) {
		String error = "Doc or docx files are not currently supported";
		showAlert("Warning", error);
	}

	@Override
	public void openDocumentAt(int position) {
		openDocument(position);
	}

	private void sortPrimaryColumnFirst() {
		// Columns are first put in their configured order. Then the primary column, if one is
		// named and found, is moved to index 0; when identifiers repeat, the first match is used.
		Collections.sort(columns, new ColumnOrderComparator());
		String clipColumnIdentifier = lettersModel.getPrimaryColumn();
		if (clipColumnIdentifier == null || clipColumnIdentifier.trim().isEmpty()) {
			return;
		}
		// remove clip column
		LettersColumn clipColumn = null;
		for (Iterator<LettersColumn> iterator = columns.iterator(); iterator.hasNext();) {
			LettersColumn column = iterator.next();
			if (column.getColumnIdentifier().equals(clipColumnIdentifier)) {
				iterator.remove();
				clipColumn = column;
				break;
			}

		}
		// add clip column as first column
		if (clipColumn != null) {
			columns.add(0, clipColumn);
		}
	}
}
