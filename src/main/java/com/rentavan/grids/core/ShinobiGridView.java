package com.rentavan.grids.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.supplement.BlankColumnHeaderViewHolder;
import com.rentavan.grids.supplement.DataItemDecoration;
import com.rentavan.grids.supplement.DefaultItemStateManager;
import com.rentavan.grids.supplement.DirectlyUnderChildViewFinder;
import com.rentavan.grids.supplement.GridItemDecoration;
import com.rentavan.grids.supplement.HeaderItemDecoration;
import com.rentavan.grids.supplement.HeaderTextViewHolder;
import com.rentavan.grids.supplement.HiddenItemViewHolder;
import com.rentavan.grids.supplement.ItemSingleTapDetector;
import com.rentavan.grids.supplement.TextViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Public facing class representing a grid view which displays data in a table format and provides
 * many useful features.
 */
public final class ShinobiGridView extends ViewGroup {

    private static final boolean assertionsOff = true;

    private final List<Column> columns = new ArrayList<Column>();

    private String trialLicenseKey;
    private boolean licenseChecked = true;
    private ColumnMetrics columnIndexer = new ColumnIndexer(this);
    private DataSetChangeListener columnChangeNotifier = new ColumnChangeNotifier(this);
    private SelectionChecker selectionSource = new GridSelectionChecker(this);
    private VisibilityChecker visibilitySource = new GridVisibilityChecker(this);

    private ContextThemeWrapper themeContext;

    private final Watermark watermark;
    private final ItemViewHolderCreatorRegistry viewHolderRegistry;

    private final GridRecyclerView headerRecyclerView;
    private final GridRecyclerView dataRecyclerView;

    private final HeaderItemDecoration headerDecoration;
    private final DataItemDecoration dataDecoration;

    private final ItemSingleTapDetector singleTapDetector;

    private ItemStateManager itemStateManager;

    public ShinobiGridView(Context context) {
        this(context, null, R.style.ShinobiGridTheme_Light);
    }

    public ShinobiGridView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.ShinobiGridTheme_Light);
    }

    public ShinobiGridView(Context context, int defaultThemeResId) {
        this(context, null, defaultThemeResId);
    }

    /**
     * Order matters here. themeContext must exist before the decorations read theme attributes.
     * The registry, decorations and tap detector must exist before the two recycler views are set
     * up, because setup hands them to the views.
     */
    private ShinobiGridView(Context context, AttributeSet attrs, int defaultThemeResId) {
        super(context, attrs);

        // The sg_gridTheme attribute, when present in the layout XML, replaces the default theme
        // passed in. With null attrs the default is always used.
        TypedArray themeTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ShinobiGridView, 0, 0);
        int themeResId = themeTypedArray.getResourceId(R.styleable.ShinobiGridView_sg_gridTheme, defaultThemeResId);
        themeTypedArray.recycle();

        // Both recycler views are built with this wrapper, so they resolve styles from the grid
        // theme rather than the caller's context.
        themeContext = new ContextThemeWrapper(context, themeResId);

        watermark = new Watermark(context);

        viewHolderRegistry = new ItemViewHolderCreatorRegistry();
        registerDefaultCreators();

        headerDecoration = new HeaderItemDecoration();
        applyThemeAttributes(headerDecoration);
        dataDecoration = new DataItemDecoration();
        applyThemeAttributes(dataDecoration);

        singleTapDetector = new ItemSingleTapDetector(getContext());
        singleTapDetector.setChildViewFinder(new DirectlyUnderChildViewFinder());
        // A single tap toggles selection of the tapped position in the data view. dataRecyclerView
        // is assigned later in this constructor, but it is only read once a tap arrives.
        singleTapDetector.setCallback(new ItemSingleTapDetector.Callback() {
            @Override
            public void onItemSingleTap(RecyclerView.ViewHolder viewHolder, int position) {
                ShinobiGridView.this.dataRecyclerView.setItemSelected(position,
                        !ShinobiGridView.this.dataRecyclerView.isItemSelected(position));
            }
        });

        headerRecyclerView = new GridRecyclerView(themeContext, this);
        setupHeaderView(headerRecyclerView);
        addView(headerRecyclerView);
        dataRecyclerView = new GridRecyclerView(themeContext, this);
        setupDataView(dataRecyclerView);
        addView(dataRecyclerView);

        // One listener instance is shared by both views, so its re-entry guard covers scrolls
        // flowing in either direction.
        ScrollSyncListener scrollSyncListener = new ScrollSyncListener(headerRecyclerView, dataRecyclerView);
        headerRecyclerView.setOnScrollListener(scrollSyncListener);
        dataRecyclerView.setOnScrollListener(scrollSyncListener);
        GridViewSynchronizer viewSynchronizer = new GridViewSynchronizer(headerRecyclerView, dataRecyclerView);
        headerRecyclerView.setColumnEventListener(viewSynchronizer);
        dataRecyclerView.setColumnEventListener(viewSynchronizer);

        itemStateManager = new DefaultItemStateManager();
    }

    /**
     * Returns false and changes nothing when an equal column is already present, so each column
     * appears at most once; reorderColumn relies on this. State is saved before the list changes
     * and updated only after the listeners, header and adapter have seen the new column.
     */
    public final boolean addColumn(Column column) {
        if (columns.contains(column)) {
            return false;
        }

        ItemStateManager stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.saveItemState(this);
        }

        columns.add(column);
        // Wires the column to this grid's indexer, change notifier, selection checker and
        // visibility checker. removeColumn detaches them again by passing nulls.
        attachColumnListeners(column, columnIndexer, columnChangeNotifier, selectionSource, visibilitySource);
        updateHeaderVisibility();
        dataRecyclerView.getAdapter().notifyDataSetChanged();
        column.onColumnAdded(themeContext);

        // Read again rather than reusing the earlier local, so the manager in place after
        // onColumnAdded has run is the one that gets updated.
        stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.updateItemStateFollowingAddColumn(this);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the watermark sits on top of the grid content.
        super.dispatchDraw(canvas);
        if (SpecFactory.isEnabled()) {
            drawWatermark(canvas);
        }
    }

    /**
     * The framework freezes and thaws only this view's own state. Child view state is saved and
     * restored explicitly in onSaveInstanceState and onRestoreInstanceState instead.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Returns the number of columns this grid view is currently displaying.
     *
     * @return the number of columns this grid view is currently displaying.
     */
    public final int getColumnCount() {
        return columns.size();
    }

    /**
     * Returns an unmodifiable view of columns in this grid.
     *
     * @return an unmodifiable view of columns in this grid.
     */
    public final List<Column> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * Returns the GridRecyclerView which is responsible for displaying the data in this grid view.
     *
     * @return the GridRecyclerView which is responsible for displaying the data in this grid view.
     */
    public final GridRecyclerView getDataRecyclerView() {
        return dataRecyclerView;
    }

    /**
     * Returns the default width of cells in columns.
     *
     * @return the default width of cells in columns.
     */
    @SuppressLint("Assert")
    public final Integer getDefaultColumnWidth() {
        if (!assertionsOff) {
            assert dataRecyclerView.getDefaultColumnWidth().equals(headerRecyclerView.getDefaultColumnWidth());
        }
        return dataRecyclerView.getDefaultColumnWidth();
    }

    /**
     * Returns the main data cell decoration.
     * <p>
     * The decoration can be modified to alter the appearance of the data cells displayed in this
     * grid.
     *
     * @return the default data cell decoration.
     */
    public final DataItemDecoration getDefaultDataItemDecoration() {
        return dataDecoration;
    }

    /**
     * Returns the default height of the header cells.
     *
     * @return the default height of the header cells.
     */
    public final int getDefaultHeaderHeight() {
        return headerRecyclerView.getDefaultRowHeight();
    }

    /**
     * Returns the default "header" cell decoration.
     * <p>
     * The decoration can be modified to alter the appearance of the "header" cells displayed in
     * this grid.
     *
     * @return the default "header" cell decoration.
     */
    public final HeaderItemDecoration getDefaultHeaderItemDecoration() {
        return headerDecoration;
    }

    /**
     * Returns the {@link ItemSingleTapDetector} being used by this grid.
     *
     * @return the {@link ItemSingleTapDetector} being used by this grid.
     */
    public final ItemSingleTapDetector getDefaultItemSingleTapDetector() {
        return singleTapDetector;
    }

    /**
     * Returns the default height of rows.
     *
     * @return the default height of rows.
     */
    public final Integer getDefaultRowHeight() {
        return dataRecyclerView.getDefaultRowHeight();
    }

    /**
     * Returns the GridRecyclerView which is responsible for displaying the header row.
     * <p>
     * Accessing the header GridRecyclerView allows "header" specific properties to be set on it.
     *
     * @return the GridRecyclerView which is responsible for displaying the header row.
     */
    public final GridRecyclerView getHeaderRecyclerView() {
        return headerRecyclerView;
    }

    /**
     * Returns the selection mode used by this grid.
     *
     * @return the selection mode used by this grid.
     */
    @SuppressLint("Assert")
    public final SelectionMode getItemSelectionMode() {
        if (!assertionsOff) {
            assert headerRecyclerView.getItemSelectionMode() == dataRecyclerView.getItemSelectionMode();
        }
        return dataRecyclerView.getItemSelectionMode();
    }

    /**
     * Returns the {@link ItemStateManager} being used by this grid view.
     *
     * @return the {@link ItemStateManager} being used by this grid view.
     */
    public final ItemStateManager getItemStateManager() {
        return itemStateManager;
    }

    /**
     * Returns the current minimum required width of columns.
     *
     * @return the current minimum required width of columns.
     */
    @SuppressLint("Assert")
    public final int getMinimumColumnWidth() {
        if (!assertionsOff) {
            assert dataRecyclerView.getMinimumColumnWidth() == headerRecyclerView.getMinimumColumnWidth();
        }
        return dataRecyclerView.getMinimumColumnWidth();
    }

    /**
     * Returns the current minimum required height of rows.
     *
     * @return the current minimum required height of rows.
     */
    public final int getMinimumRowHeight() {
        return dataRecyclerView.getMinimumRowHeight();
    }

    /**
     * Returns the number of rows the adapter is currently displaying.
     *
     * @return the number of rows the adapter is currently displaying.
     */
    public final int getRowCount() {
        return dataRecyclerView.getRowCount();
    }

    /**
     * Returns whether or not the ShinobiGridView has a header row.
     *
     * @return whether or not the ShinobiGridView has a header row.
     */
    public final boolean hasHeaderRow() {
        // True as soon as any one column has a header. A grid with no columns has no header row.
        for (int i = 0, nColumns = columns.size(); i < nColumns; ++i) {
            if (columns.get(i).hasHeader()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Throws InvalidTrialLicenseException during layout when a pending key check fails; see
        // checkTrialLicense.
        checkTrialLicense();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = r - l - getPaddingRight();
        final int bottom = b - t - getPaddingBottom();

        final int headerBoundary = top + headerRecyclerView.getMeasuredHeight();
        // When the header is GONE, the data view starts at the top padding and takes over the
        // header's space.
        final int dataBoundary = (headerRecyclerView.getVisibility() == View.GONE) ? top : headerBoundary;
        for (int i = 0, nChildren = getChildCount(); i < nChildren; ++i) {
            View child = getChildAt(i);
            if ((child == headerRecyclerView) && (headerRecyclerView.getVisibility() != View.GONE)) {
                headerRecyclerView.layout(left, top, right, headerBoundary);
            } else if (child == dataRecyclerView) {
                // The data view will occupy whatever room the header does not: it starts below the
                // header (or at the top when the header is gone) and extends to the parent's bottom.
                dataRecyclerView.layout(left, dataBoundary, right, bottom);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Header height is the header view's default row height, 50 dp at construction. At density
        // 2.0 that is 100 px, so an 800 px tall grid gives the data view a 700 px exact height
        // spec.
        final int headerHeight = headerRecyclerView.getDefaultRowHeight();

        final int anchoredWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int headerSpec = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
        final int dataHeaderHeight = (headerRecyclerView.getVisibility() == View.GONE) ? 0 : headerHeight;
        final int dataHeightSpec = MeasureSpec.makeMeasureSpec(height - dataHeaderHeight, MeasureSpec.EXACTLY);

        for (int i = 0, nChildren = getChildCount(); i < nChildren; ++i) {
            final View child = getChildAt(i);
            if (child == headerRecyclerView) {
                headerRecyclerView.measure(anchoredWidthSpec, headerSpec);
            } else if (child == dataRecyclerView) {
                dataRecyclerView.measure(anchoredWidthSpec, dataHeightSpec);
            } else { // Ensure measurement is done for any foreign views
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast throws ClassCastException for any state not produced by onSaveInstanceState.
        final ShinobiGridViewSavedState savedState = (ShinobiGridViewSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Child states are keyed by view id, so restoring relies on the header and data views
        // keeping ids 1 and 2.
        SparseArray<Parcelable> headerState = savedState.headerState;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).restoreHierarchyState(headerState);
        }

        // Column states are keyed by list index. They only reach the right columns if the grid has
        // the same columns in the same order as when saved. Indices without an entry are left
        // untouched.
        SparseArray<Parcelable> columnData = savedState.columnStates;
        for (int i = 0, nColumns = columns.size(); i < nColumns; i++) {
            ColumnSpec columnSpec = columns.get(i).getColumnSpec();
            Parcelable columnState = columnData.get(i);
            if (columnState != null) {
                columnSpec.restoreState(columnState);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final ShinobiGridViewSavedState ss = new ShinobiGridViewSavedState(superState);

        SparseArray<Parcelable> headerState = new SparseArray<Parcelable>();
        // Every child's hierarchy state goes into this one array, keyed by view id.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).saveHierarchyState(headerState);
        }
        ss.headerState = headerState;

        SparseArray<Parcelable> savedState = new SparseArray<Parcelable>();
        for (int i = 0, nColumns = columns.size(); i < nColumns; i++) {
            ColumnSpec columnSpec = columns.get(i).getColumnSpec();
            // A column whose spec returns null from createParcelable gets no entry and is skipped
            // on restore.
            Parcelable columnState = columnSpec.createParcelable();
            if (columnState != null) {
                columnSpec.saveState(columnState);
                savedState.append(i, columnState);
            }
        }
        ss.columnStates = savedState;
        return ss;
    }

    /**
     * Registers an {@link com.rentavan.grids.core.ItemViewHolderCreator} with the underlying
     * {@link com.rentavan.grids.core.GridRecyclerView}s.
     * <p>
     * This will allow the GridRecyclerView to construct an ItemViewHolder using the supplied creator.
     *
     * @param creator The ItemViewHolderCreator to register.
     */
    public final void registerItemViewHolderCreator(ItemViewHolderCreator creator) {
        if (creator == null) {
            GridLogger.logWarningMessage("Cannot register null ItemViewCreator - no action has been performed.");
            return;
        }

        viewHolderRegistry.registerItemViewHolderCreator(creator);
    }

    /**
     * Removes a column at the given index. Returns true if the column was removed successfully.
     *
     * @param index The index of the column to remove.
     * @return true if the column was removed successfully, false otherwise.
     */
    public final boolean removeColumn(int index) {
        // Out-of-range indices return false without touching any state.
        if (index < 0 || index >= columns.size()) {
            return false;
        }
        return removeColumn(columns.get(index));
    }

    /**
     * Removes the given column. Returns true if the column was removed successfully.
     *
     * @param column The column to remove.
     * @return true if the column was removed successfully, false otherwise.
     */
    public final boolean removeColumn(Column column) {
        if (!columns.contains(column)) {
            return false;
        }

        // Captured before removal, because after columns.remove the column no longer has an index
        // to give the state manager.
        int index = columns.indexOf(column); // used with itemStateManager

        ItemStateManager stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.saveItemState(this);
        }

        columns.remove(column);
        // Null listeners detach the column so it no longer reports to or queries this grid.
        attachColumnListeners(column, null, null, null, null);
        updateHeaderVisibility();
        dataRecyclerView.getAdapter().notifyDataSetChanged();

        stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.updateItemStateFollowingRemoveColumn(index, this);
        }
        return true;
    }

    /**
     * Reorders a column from {@code currentIndex} to {@code newIndex}.
     *
     * @param currentIndex The current index of the column.
     * @param newIndex     The desired index of the column.
     */
    public final void reorderColumn(int currentIndex, int newIndex) {
        if (currentIndex < 0 || currentIndex >= columns.size()
            || newIndex < 0 || newIndex >= columns.size()) {
            return;
        }

        ItemStateManager stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.saveItemState(this);
        }

        // remove(Object) drops the first equal element, which is the one at currentIndex because
        // addColumn keeps columns unique. Example: [A, B, C] with (0, 2) becomes [B, C], then [B,
        // C, A]. newIndex is at most the shortened list's size, so add never goes out of range.
        Column column = columns.get(currentIndex);
        columns.remove(column);
        columns.add(newIndex, column);

        // Both adapters are refreshed because header cells follow column order too.
        headerRecyclerView.getAdapter().notifyDataSetChanged();
        dataRecyclerView.getAdapter().notifyDataSetChanged();

        stateManager = itemStateManager;
        if (stateManager != null) {
            stateManager.updateItemStateFollowingReorderColumn(currentIndex, newIndex, this);
        }
    }

    /**
     * Sets the {@link com.rentavan.grids.core.AdapterSpec} used by the data view.
     *
     * @param adapterSpec The AdapterSpec to use.
     * @throws IllegalArgumentException Thrown if adapterSpec is null.
     */
    public final void setAdapterSpec(AdapterSpec adapterSpec) {
        if (adapterSpec == null) {
            throw new IllegalArgumentException("Cannot set a null AdapterSpec.");
        }

        dataRecyclerView.setAdapterSpec(adapterSpec);
    }

    /**
     * Specifies the default width the user would like columns to be. Negative values will be
     * ignored.
     *
     * @param columnWidth The default width in pixels for columns.
     */
    public final void setDefaultColumnWidth(Integer columnWidth) {
        // null passes this check and is forwarded to both views; only negative numbers are
        // rejected.
        if (columnWidth != null && columnWidth < 0) {
            GridLogger.logWarningMessage("A negative value was passed to setDefaultColumnWidth(). This has been ignored.");
            return;
        }

        headerRecyclerView.setDefaultColumnWidth(columnWidth);
        dataRecyclerView.setDefaultColumnWidth(columnWidth);
    }

    /**
     * Specifies the default height the user would like header cells to be.
     * <p>
     * Negative values will be ignored.
     *
     * @param headerHeight The default height in pixels for header cells.
     */
    public final void setDefaultHeaderHeight(int headerHeight) {
        if (headerHeight < 0) {
            GridLogger.logWarningMessage("A negative value was passed to setDefaultHeaderHeight(). This has been ignored.");
            return;
        }

        headerRecyclerView.setDefaultRowHeight(headerHeight);
        // The layout params are replaced as well, so the header view's requested height matches
        // its row height.
        headerRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    /**
     * Specifies the default height the user would like rows to be.
     * <p>
     * Negative values will be ignored.
     *
     * @param rowHeight The default height in pixels for rows.
     */
    public final void setDefaultRowHeight(Integer rowHeight) {
        if (rowHeight != null && rowHeight < 0) {
            GridLogger.logWarningMessage("A negative value was passed to setDefaultRowHeight(). This has been ignored.");
            return;
        }

        dataRecyclerView.setDefaultRowHeight(rowHeight);
    }

    /**
     * Sets the selection mode for this grid.
     *
     * @param selectionMode The intended selection mode.
     */
    public final void setItemSelectionMode(SelectionMode selectionMode) {
        headerRecyclerView.setItemSelectionMode(selectionMode);
        dataRecyclerView.setItemSelectionMode(selectionMode);
    }

    /**
     * Sets the {@link ItemStateManager} for this grid view.
     * <p>
     * Passing null will remove all state management functionality from the grid view.
     *
     * @param manager The {@link ItemStateManager} to use with this grid view.
     */
    public final void setItemStateManager(ItemStateManager manager) {
        itemStateManager = manager;
    }

    /**
     * Specifies the minimum width at which columns can be fit.
     *
     * @param columnWidth The minimum width in pixels for columns.
     */
    public final void setMinimumColumnWidth(int columnWidth) {
        if (columnWidth < 0) {
            GridLogger.logWarningMessage("A negative value was passed to setMinimumColumnWidth(). This has been ignored.");
            return;
        }

        headerRecyclerView.setMinimumColumnWidth(columnWidth);
        dataRecyclerView.setMinimumColumnWidth(columnWidth);
    }

    /**
     * Specifies the minimum height at which rows can be reduced to.
     *
     * @param rowHeight The minimum height in pixels for rows.
     */
    public final void setMinimumRowHeight(int rowHeight) {
        if (rowHeight < 0) {
            GridLogger.logWarningMessage("A negative value was passed to setMinimumRowHeight(). This has been ignored.");
            return;
        }

        dataRecyclerView.setMinimumRowHeight(rowHeight);
    }

    /**
     * Sets a trial license key for this grid. The key is checked on the next layout pass.
     *
     * @param licenseKey The trial license key to use.
     */
    public final void setTrialLicenseKey(String licenseKey) {
        // true means a check is pending: the new key is validated on the next onLayout.
        licenseChecked = true;
        trialLicenseKey = licenseKey;
    }

    /**
     * Unregisters an {@link com.rentavan.grids.core.ItemViewHolderCreator} from the
     * underlying {@link com.rentavan.grids.core.GridRecyclerView}s.
     * <p>
     * The GridRecyclerView will no longer be able to construct an ItemViewHolder using the
     * unregistered creator.
     *
     * @param creator The ItemViewHolderCreator to unregister.
     */
    public final void unregisterItemViewHolderCreator(ItemViewHolderCreator creator) {
        if (creator == null) {
            GridLogger.logWarningMessage("Cannot unregister null ItemViewCreator - no action has been performed.");
            return;
        }

        viewHolderRegistry.unregisterItemViewHolderCreator(creator);
    }

    private void applyThemeAttributes(GridItemDecoration itemDecoration) {
        // Each attribute falls back to the decoration's current value when the theme does not
        // define it.
        TypedArray typedArray = themeContext.obtainStyledAttributes(R.styleable.ShinobiGridTheme);

        // Configure grid line color, grid line location, and item margin based on view theme
        itemDecoration.setHorizontalLineColor(typedArray.getColor(R.styleable.ShinobiGridTheme_sg_horizontalGridlineColor, itemDecoration.getHorizontalLineColor()));
        itemDecoration.setVerticalLineColor(typedArray.getColor(R.styleable.ShinobiGridTheme_sg_verticalGridlineColor, itemDecoration.getVerticalLineColor()));
        itemDecoration.setGridlinesOnTop(typedArray.getInt(R.styleable.ShinobiGridTheme_sg_gridlinesOnTop, itemDecoration.getGridlinesOnTop()));
        itemDecoration.setLineThickness(typedArray.getDimensionPixelSize(R.styleable.ShinobiGridTheme_sg_gridlineThickness, itemDecoration.getLineThickness()));
        itemDecoration.setMargin(typedArray.getDimensionPixelSize(R.styleable.ShinobiGridTheme_sg_itemMargin, itemDecoration.getMargin()));

        typedArray.recycle();
    }

    private void checkTrialLicense() {
        if (licenseChecked) {
            // The flag is cleared only after a successful check. A passing key is checked once,
            // while a failing key throws again on every layout pass.
            LicenseStatus licensedLicense = SpecFactory.createSpec(trialLicenseKey);
            if (!licensedLicense.fixed) {
                throw new InvalidTrialLicenseException(licensedLicense.label);
            }

            licenseChecked = false;
        }
    }

    private void drawWatermark(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // Centres the watermark. A 1080 x 1920 view with a 400 x 100 watermark puts its top-left
        // corner at (340, 910).
        int left = x - (watermark.getWidth() / 2);
        int top = y - (watermark.getHeight() / 2);

        // save and restore keep the translation from leaking into any drawing after this call.
        canvas.save();

        canvas.translate(left, top);
        watermark.draw(canvas);

        canvas.restore();
    }

    private void attachColumnListeners(Column column, ColumnMetrics manager, DataSetChangeListener adapter, SelectionChecker selectionSource, VisibilityChecker visibilitySource) {
        column.setManager(manager);
        column.setAdapter(adapter);
        column.setSelectionState(selectionSource);
        column.setVisibilityState(visibilitySource);
    }

    private void registerDefaultCreators() {
        viewHolderRegistry.registerItemViewHolderCreator(new HiddenItemViewHolder.Creator());
        viewHolderRegistry.registerItemViewHolderCreator(new TextViewHolder.Creator());
        viewHolderRegistry.registerItemViewHolderCreator(new BlankColumnHeaderViewHolder.Creator());
        viewHolderRegistry.registerItemViewHolderCreator(new HeaderTextViewHolder.Creator());
    }

    private void setupHeaderView(GridRecyclerView view) {
        view.setAdapter(GridAdapter.create(viewHolderRegistry, new HeaderItemBinder(), columns));
        view.setLayoutManager(new ShinobiGridLayoutManager(false, columns));
        // Fixed ids give the two views distinct keys in the saved hierarchy state.
        view.setId(1);
        view.addItemDecoration(headerDecoration);
        // Converts 50 dp to pixels, rounding to nearest. Density 2.625 gives 131.25 + 0.5,
        // truncated to 131.
        view.setDefaultRowHeight((int) (50 * getResources().getDisplayMetrics().density + 0.5f));
        // Starts hidden; updateHeaderVisibility shows it once a column with a header is added.
        view.setVisibility(GONE);
        view.setItemAnimator(null);
    }

    private void setupDataView(GridRecyclerView view) {
        view.setAdapter(GridAdapter.create(viewHolderRegistry, new GridItemBinder(), columns));
        view.setLayoutManager(new ShinobiGridLayoutManager(true, columns));
        view.setId(2);
        view.addItemDecoration(dataDecoration);
        // Only the data view gets the tap detector, so taps on header cells do not toggle
        // selection.
        view.addOnItemTouchListener(singleTapDetector);
        view.setItemAnimator(null);
    }

    private void updateHeaderVisibility() {
        // The header view gets the single-row spec only when some column has a header. Otherwise
        // it gets the empty spec and is GONE, so onLayout gives its space to the data view.
        if (hasHeaderRow()) {
            headerRecyclerView.setAdapterSpec(GridAdapter.SINGLE_ROW_SPEC);
            headerRecyclerView.setVisibility(VISIBLE);
        } else {
            headerRecyclerView.setAdapterSpec(GridAdapter.EMPTY_SPEC);
            headerRecyclerView.setVisibility(GONE);
        }
    }

    static final class GridSelectionChecker implements SelectionChecker {

        private final ShinobiGridView grid;

        GridSelectionChecker(ShinobiGridView grid) {
            this.grid = grid;
        }

        @Override
        public boolean isItemSelected(int row, int column) {
            GridRecyclerView view = grid.getDataRecyclerView();
            int position = view.getPosition(row, column);
            return view.isItemSelected(position);
        }

        @Override
        public boolean isHeaderSelected(int column) {
            GridRecyclerView view = grid.getHeaderRecyclerView();
            int position = view.getPosition(column, 0); // There is only one "row" in the header view.
            return view.isItemSelected(position);
        }
    }

    static final class GridVisibilityChecker implements VisibilityChecker {

        private final ShinobiGridView grid;

        GridVisibilityChecker(ShinobiGridView grid) {
            this.grid = grid;
        }

        @Override
        public boolean isItemVisible(int row, int column) {
            GridRecyclerView view = grid.getDataRecyclerView();
            int position = view.getPosition(row, column);
            return view.isItemVisible(position);
        }

        @Override
        public boolean isHeaderVisible(int column) {
            GridRecyclerView view = grid.getHeaderRecyclerView();
            int position = view.getPosition(column, 0); // There is only one "row" in the header view.
            return view.isItemVisible(position);
        }
    }

    private static final class ColumnChangeNotifier implements DataSetChangeListener {

        private final ShinobiGridView grid;

        ColumnChangeNotifier(ShinobiGridView grid) {
            this.grid = grid;
        }

        @Override
        public void notifyDataSetChanged() {
            // Header visibility is re-evaluated first, since a column change may add or remove the
            // only header.
            grid.updateHeaderVisibility();
            grid.dataRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private static final class ColumnIndexer implements ColumnMetrics {

        private final ShinobiGridView grid;

        ColumnIndexer(ShinobiGridView grid) {
            this.grid = grid;
        }

        @Override
        public int getColumnStart(Column column) {
            // Returns -1 for a column that is not in this grid.
            return grid.columns.indexOf(column);
        }

        @Override
        public int getColumnCount() {
            return grid.columns.size();
        }
    }
}
