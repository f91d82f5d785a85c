/*
 * Shows a grid body's records in a RecyclerView, one adapter item per record, each item holding a
 * group of row controllers built from the model's row templates. onRender must run first: it
 * creates the pager, row helper, layout manager and adapter, finds the ApiDataSource for the
 * body's path and hands it to applyDataSource, which sets the item count and page size. When the
 * source reports isSynced, pages are fetched on demand through refreshCount, with in-flight pages
 * tracked in loadingPages and the page's adapter range rebound when a fetch returns. Scrolling
 * calls refreshPager, which recomputes paging, updates the page label and buttons and adds sticky
 * page headers once there is more than one page. groupedRows and selectedRows hold the bound
 * groups and their collapsed positions, shared with GridUpdateHelper for collapse and removal.
 */
package com.belbemex.core.controllers.containers.gridlayout;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.filter.HasFilterView;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;
import com.belbemex.core.views.containers.gridlayout.GridRowView;
import com.belbemex.core.views.containers.gridlayout.RecyclerBodyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.ApiDataSource;
import unnamed.DataSourceRegistry;
import unnamed.FilteredDataNode;
import unnamed.TransformLinkResolver;

public class RecyclerBodyController
        extends AbstractGridController<GridBodyModel, RecyclerBodyView>
        implements RecyclerBodyView.PageControlListener, TransformLinkResolver.ValueRange, GridDependencyMap {

    private RecyclerView recyclerView;
    private PreRenderingLayoutManager layoutManager;
    private PageAdapter adapter;
    /**
     * Key is the header (first) row controller of a bound group; value is every row of that group,
     * header included. Entries are added in bindRows, dropped in clearRows and returned by
     * getDependencyMap.
     */
    private HashMap<GridRowController, ArrayList<GridRowController>> groupedRows = new HashMap<>();
    /**
     * Passed to showCollapseButton on header rows and showDivider on other rows in bindRowToggle;
     * setRowsCollapsible changes it and updates already bound groups.
     */
    private boolean collapsedState;
    /**
     * Adapter positions whose group is collapsed; bindRows re-collapses a group whose position is
     * listed here. It is created in the PageAdapter constructor, so it is null until onRender has
     * built the adapter.
     */
    private Set<Integer> selectedRows;

    /**
     * Passed to GridUpdateHelper.mapIndex to turn an adapter position into the level given to each
     * row. It comes from getCountsMap when an ordering is configured, shifts on addRow and
     * removeRow, and is set to null when a filter result is applied.
     */
    private HashMap<Integer, Integer> rowMapping;
    private Paginator pager;
    /**
     * When true the adapter reports exactly one item and bindRows fills it with the empty message
     * instead of rows.
     */
    private boolean noItems;

    private StickyHeaderDecoration itemDecoration;
    /**
     * Set by applyDataSource for full page views, paging-enabled models or sources holding a value
     * at the path; only then does bindRows check that the record's page is loaded.
     */
    private boolean hasPagedData;
    private String sourcePath;
    private boolean canAddRows;
    /**
     * Taken from dataSource.isSynced() in onRender; while false, ensurePageLoaded reports every
     * page as loaded and never fetches.
     */
    private boolean usesServerPaging;
    private ApiDataSource dataSource;
    private boolean hasFilterSource;
    private GridUpdateHelper rowHelper;
    /**
     * Holds the source in use before the first filter result; later filter results are built on
     * it, so filters do not stack on an earlier filtered node.
     */
    private ApiDataSource savedDataSource;
    /**
     * How many positions below the last visible one a deferred bind may still run for; set in
     * onRender from screen height and group height.
     */
    private int prerenderCount;

    /**
     * Page numbers with a refreshCount still outstanding; only touched from the fetch callbacks
     * and the two methods that start fetches.
     */
    private final HashSet<Integer> loadingPages = new HashSet<>();

    RecyclerBodyController(GridLayoutModelController parentLayout) {
        super(parentLayout);
    }

    /**
     * Returns true when the rows of page can be bound now. A page counts as loaded when the source
     * is not server paged or isValidRange accepts it; otherwise one fetch is started and false
     * makes the caller show a placeholder until notifyPageChanged rebinds the page's range and
     * bindRows calls back here.
     */
    private boolean ensurePageLoaded(final int page, final boolean prefetch) {
        if (!usesServerPaging || dataSource == null) return true;

        if (dataSource.isValidRange(sourcePath, page, pager.getPageSize())) {
            if (prefetch) {
                prefetchPages(page);
            }
            return true;
        }

        // A fetch for this page is already running; its callback will rebind the page, so no
        // second request is made.
        if (loadingPages.contains(page)) return false;
        loadingPages.add(page);

        dataSource.refreshCount(getActivity(), sourcePath, page, pager.getPageSize(),
                false, false, true, new ResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        loadingPages.remove(page);
                        if (result && prefetch) {
                            prefetchPages(page);
                        }
                        // Runs whether or not the fetch succeeded; the rebind calls bindRows,
                        // which asks ensurePageLoaded again, and with the page no longer in
                        // loadingPages an unloaded page is requested anew.
                        notifyPageChanged(page);
                    }
                });

        return false;
    }

    /**
     * Only a body that isNested reports false shows the empty message; a nested body always clears
     * noItems. Called when the item count is zero and when updatePaging returns false.
     */
    private void refreshNoItems() {
        if (isNested()) {
            noItems = false;
        } else {
            noItems = true;
        }
    }

    /**
     * Collapses or expands the group through GridUpdateHelper using the header's entry in
     * groupedRows, then records the position so a later rebind of the same position keeps the
     * state.
     */
    private void setGroupCollapsed(GridRowController row, boolean collapsed, int index) {
        GridUpdateHelper.setRowCollapsed(row, collapsed, groupedRows);

        if (collapsed) {
            selectedRows.add(index);
        } else {
            selectedRows.remove(index);
        }
    }

    private TextView createEmptyText() {
        return GridUpdateHelper.createEmptyMessageView(getView().getContext(), getModel());
    }

    /**
     * Placeholder for a record that is not bound yet; the loading variant below adds a spinner and
     * is used at page boundaries, both sized like a group.
     */
    private View createSpacerView() {
        View view = new View(getActivity());
        view.setMinimumHeight(getGroupMinHeight());
        view.setMinimumWidth(1);
        return view;
    }

    private View createLoadingContainer() {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setMinimumHeight(getGroupMinHeight());
        frameLayout.setMinimumWidth(1);
        frameLayout.addView(createProgressBar());
        return frameLayout;
    }

    private ProgressBar createProgressBar() {
        ProgressBar result = new ProgressBar(getActivity());
        result.setPadding(8, 0, 0, 0);
        result.setIndeterminateDrawable(
                getActivity().getResources().getDrawable(R.drawable.progress_indeterminate));
        return result;
    }

    private View createDividerView() {
        View view = new View(getActivity());
        view.setMinimumHeight(1);
        view.setMinimumWidth(1);
        return view;
    }

    /**
     * Falls back to 300 when the model gives zero or a negative height; for example a model value
     * of 0 yields 300, a value of 120 yields 120.
     */
    private int getGroupMinHeight() {
        int result = getModel().getRowsGroupMinHeight();
        if (result > 0)
            return result;
        return 300;
    }

    /**
     * Example: key "abc" at level 3 gives "k_collapse_abc[3]". The key is written by saveState
     * and read back in bindRows.
     */
    private String collapseKey(GridRowController row) {
        return "k_collapse_" + row.computeKey() + "[" + row.getLevel() + "]";
    }

    /**
     * Checked in order: filtering must be allowed and a source present; an editable source always
     * shows the filter; otherwise only full page views do, when the source is available or, while
     * refreshing, only if the portal activity has no filter action yet.
     */
    private boolean shouldShowFilter() {
        GridBodyModel model = getModel();
        if (!model.isAllowFilterAndSorting() || dataSource == null) return false;
        if (dataSource.canEdit()) return true;

        if (!model.isUseFullPageView()) return false;

        if (dataSource.isAvailable()) return true;

        if (dataSource.isRefreshing()) {
            // Casts the activity, so this path needs a CorePortalBaseActivity host.
            return ((CorePortalBaseActivity) getActivity()).getFilterAction() == null;
        }

        return false;
    }

    private void addItemDecoration() {
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * RecyclerView throws IllegalStateException if notified while it computes a layout, so in that
     * case the notify is posted to run afterwards; only the posted path also calls refreshPager.
     */
    private void notifyDataChanged() {
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    refreshPager();
                }
            });
        }
    }

    // --- Row removal ---

    private void removeRow(final GridRowController row) {
        // shouldAcceptTick lets GridUpdateHelper refuse a removal, and removeGridItem returns -2
        // when nothing should change; any other value is the removed index used to shift
        // rowMapping.
        if (!rowHelper.shouldAcceptTick()) return;

        int index = rowHelper.removeGridItem(row, groupedRows, this);
        if (index == -2) return;

        // An animator is installed on first removal if none is set, so notifyItemRemoved is
        // animated.
        if (recyclerView.getItemAnimator() == null) {
            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
        }

        rowMapping = GridUpdateHelper.removeIndexMapping(rowMapping, index);
        pager.decrementItemCount();
        refreshPager();

        // The row's view sits in the group's LinearLayout, which is the item view, so its parent
        // gives the adapter position; a negative result means it is not laid out and no notify is
        // sent.
        int adapterPosition = layoutManager.getPosition((View) row.getView().getParent());
        if (adapterPosition >= 0) {
            adapter.notifyItemRemoved(adapterPosition);
        }

        rowHelper.trackLayoutCompletion(recyclerView);
    }

    /**
     * Header rows get the collapse button, shown per collapsedState, whose click calls removeRow
     * on that header; other rows only get their divider shown per collapsedState.
     */
    private void bindRowToggle(final GridRowController row, boolean isHeader) {
        if (isHeader) {
            row.showCollapseButton(collapsedState);
            row.setCollapseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRow(row);
                }
            });
        } else {
            row.showDivider(collapsedState);
        }
    }

    /**
     * Pages are numbered from 1; with page 3 and page size 20 this rebinds positions 40 to 59.
     */
    private synchronized void notifyPageChanged(int page) {
        int pageSize = pager.getPageSize();
        adapter.notifyItemRangeChanged((page - 1) * pageSize, pageSize);
    }

    private void applyFilterResult(FilteredDataNode apiDataSource) {
        // The old mapping belonged to the previous source's order, so positions are used unmapped
        // after filtering; the list is rebound and scrolled back to the first record.
        rowMapping = null;
        applyDataSource(apiDataSource);
        refreshPager();
        notifyDataChanged();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Only for a source that is refreshing. It shows the loading dialog, fetches page 1 with the
     * full page or normal page size, and on completion re-applies the source, repages, rebinds and
     * scrolls to the top, without checking the result flag.
     */
    private void reloadFullPage() {
        if (dataSource == null || !dataSource.isRefreshing()) return;

        GridBodyModel model = getModel();
        int pageSize = model.isUseFullPageView()
                ? model.getFullPageNumberToRepeat()
                : model.getNumberToRepeat();

        final CoreBaseActivity activity = getActivity();
        activity.showLoadingDialog();

        dataSource.refreshCount(activity, sourcePath, 1, pageSize, true, true, true, new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                activity.hideProgress();
                applyDataSource(dataSource);
                refreshPager();
                notifyDataChanged();
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Prefetch window is two pages either side, clamped to the page range: page 1 of 10 covers 1
     * to 3, page 9 of 10 covers 7 to 10.
     */
    private void prefetchPages(int currentPage) {
        if (dataSource == null || currentPage <= 0) return;

        int start = Math.max(1, currentPage - 2);
        int end = Math.min(pager.getPageCount(), currentPage + 2);

        // The whole window is passed to matches first; each page in it that is neither valid nor
        // already loading then gets its own fetch, whose callback rebinds that page.
        dataSource.matches(sourcePath, start, end, pager.getPageSize());

        for (int i = start; i <= end; i++) {
            if (!loadingPages.contains(i) && !dataSource.isValidRange(sourcePath, i, pager.getPageSize())) {
                loadingPages.add(i);
                final int prefetchPage = i;

                dataSource.refreshCount(getActivity(), sourcePath, i, pager.getPageSize(),
                        false, false, true, new ResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                loadingPages.remove(prefetchPage);
                                notifyPageChanged(prefetchPage);
                            }
                        });
            }
        }
    }

    private void setupFilterBanner() {
        // The cast runs before the shouldShowFilter check, so every host activity must be a
        // CorePortalBaseActivity.
        final CorePortalBaseActivity portalActivity = (CorePortalBaseActivity) getActivity();

        if (!shouldShowFilter()) return;

        final Runnable filterAction = new Runnable() {
            @Override
            public void run() {
                if (dataSource.isRefreshing()) {
                    dataSource.runWithActivity(portalActivity, new Runnable() {
                        @Override
                        public void run() {
                            reloadFullPage();
                            portalActivity.refreshUi();
                        }
                    });
                } else if (dataSource.isAvailable()) {
                    dataSource.startFilterActivity(portalActivity,
                            sourcePath,
                            new ResultListener<LocalDataFilteringActivity.FilterResult>() {
                                @Override
                                public void onResult(LocalDataFilteringActivity.FilterResult result) {
                                    LogUtil.logJson(RecyclerBodyController.class, result);

                                    // The first filter result keeps the current source; every
                                    // later result wraps that same saved source in a new
                                    // FilteredDataNode.
                                    if (savedDataSource == null) {
                                        savedDataSource = dataSource;
                                    }

                                    FilteredDataNode filtered = new FilteredDataNode(savedDataSource, result);
                                    applyFilterResult(filtered);
                                }
                            });
                }
            }
        };

        HasFilterView filterView = dataSource.createFilterView(
                getActivity(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterAction.run();
                    }
                });

        // A source that supplies its own filter view gets it shown as the body's banner; otherwise
        // the action is handed to the activity's filter action.
        if (filterView != null) {
            getView().setFilterBanner(filterView.getView());
        } else {
            portalActivity.setFilterAction(true, filterAction);
        }
    }

    /**
     * Makes apiDataSource the current source and sets the pager's item count and page range from
     * it. The paged branch picks the page size and shows page controls; the other branch spans all
     * records as a single range.
     */
    private void applyDataSource(ApiDataSource apiDataSource) {
        GridBodyModel model = getModel();
        RecyclerBodyView view = getView();
        dataSource = apiDataSource;

        // setConfig marks hasFilterSource for any non-null source, which isStandalone then
        // reports.
        setConfig(apiDataSource);

        boolean hasLocalData = apiDataSource.hasValue(sourcePath);
        // The record count comes from getKeyIndex at the body's path.
        int itemCount = apiDataSource.getKeyIndex(sourcePath);
        pager.setItemCount(itemCount);

        if (model.isUseFullPageView() || model.isPagingEnabled() || hasLocalData) {
            hasPagedData = true;
            int pageSize = model.getNumberToRepeat();

            if (model.isUseFullPageView()) {
                pageSize = model.getFullPageNumberToRepeat();
            }

            pager.setPageSize(pageSize);

            // A page size of zero or less from the model is replaced by the source's findIndex
            // value for the path.
            if (pager.getPageSize() <= 0) {
                pager.setPageSize(apiDataSource.findIndex(sourcePath));
            }

            // Page buttons are shown only for control type 0; type 1 shows the range text in the
            // sorting label instead.
            view.setPageControlVisible(model.getPageControlType() == 0);
            view.setOnPageButtonClickListener(this);
            pager.updatePaging();
        } else {
            view.setPageControlVisible(false);
            pager.setFirstIndex(0);
            // With zero records the last index becomes -1 and the empty-state check runs.
            pager.setLastIndex(pager.getItemCount() - 1);

            if (pager.getItemCount() == 0) {
                refreshNoItems();
            }
        }
    }

    /**
     * Writes the visible range as 1-based text, moves the current page to the page of the first
     * fully visible record, and loads and prefetches that page when it changed.
     */
    private void updatePageControl() {
        GridBodyModel model = getModel();
        RecyclerBodyView view = getView();

        if (noItems) {
            view.setPageControlText("no item");
            return;
        }

        // For example, positions 0 to 9 fully visible give "1-10 of N items".
        int visibleStart = layoutManager.findFirstCompletelyVisibleItemPosition() + 1;
        int visibleEnd = layoutManager.findLastCompletelyVisibleItemPosition() + 1;

        // Both values were shifted by one above, so 0 here means a call reported no position. The
        // update stops there.
        if (visibleStart == 0 || visibleEnd == 0) return;

        int currentFirstPage = pager.getPageForIndex(visibleStart - 1);
        // A page change from scrolling triggers loading with prefetch, so neighbour pages are
        // requested before the user reaches them.
        if (pager.getCurrentPage() != currentFirstPage) {
            pager.setCurrentPage(currentFirstPage);
            ensurePageLoaded(currentFirstPage, true);
            pager.updatePaging();
        }

        // An inverted range or zero records produce "0-0 of N items".
        String pageText = visibleStart <= visibleEnd && pager.getItemCount() > 0
                ? String.format(Locale.UK, "%d-%d of %d items",
                visibleStart, visibleEnd, pager.getItemCount())
                : String.format(Locale.UK, "%d-%d of %d items", 0, 0, pager.getItemCount());

        // Control types other than 0 and 1 get no text.
        switch (model.getPageControlType()) {
            case 0:
                view.setPageControlText(pageText);
                break;
            case 1:
                view.setSortingText(pageText);
                break;
        }

        int currentPage = pager.getCurrentPage();
        view.updatePageButtons(currentPage, pager.getPageCount());
        pager.notifyListeners();
    }

    /**
     * Called on each scroll and after data changes; updatePaging returning false falls back to the
     * empty-state check.
     */
    private void refreshPager() {
        if (pager.updatePaging()) {
            if (noItems) {
                noItems = false;
            }
        } else {
            refreshNoItems();
        }

        // The sticky page header decoration is created once, the first time more than one page
        // exists; itemDecoration being set stops a second one, and the add is posted to run later
        // on the main thread.
        if (pager.getPageCount() > 1 && itemDecoration == null) {
            itemDecoration = new StickyHeaderDecoration(adapter);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    addItemDecoration();
                }
            });
        }

        updatePageControl();
    }

    @Override
    protected String getPathSegment() {
        return getModel().getProperty();
    }

    public void refreshItemDecoration() {
        if (itemDecoration == null) return;
        itemDecoration.clearCache();
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public HashMap<GridRowController, ArrayList<GridRowController>> getDependencyMap() {
        return groupedRows;
    }

    /**
     * Range bounds come from the pager's next first and last indexes without changing them.
     */
    @Override
    public int getMax() {
        return pager.peekNextLastIndex();
    }

    /**
     * A body whose path resolves to a source that is not filtering is not nested; otherwise the
     * base class decides.
     */
    @Override
    public boolean isNested() {
        DataSourceRegistry store = getManager().getRootContainer();
        String path = getPath();

        if (path != null) {
            ApiDataSource ds = store.findSourceWithFallback(
                    path, false, false, getModel().getFilterAndSortingSource());
            if (ds != null && !ds.isFiltering()) {
                return false;
            }
        }
        return super.isNested();
    }

    @Override
    public void saveState(Bundle out) {
        super.saveState(out);

        // Only groups whose header reports isChecked are saved, under collapseKey; bindRows reads
        // the same key back.
        for (GridRowController row : groupedRows.keySet()) {
            if (row.isChecked()) {
                out.putBoolean(collapseKey(row), true);
            }
        }

        // Page 1 is not stored because onRender defaults to page 1 when the key is absent.
        if (pager.getCurrentPage() != 1) {
            out.putInt("k_page", pager.getCurrentPage());
        }
    }

    @Override
    protected void onRender(Bundle savedState, boolean isPaused) {
        super.onRender(savedState, isPaused);

        // The pager and row helper are recreated on each render, so saved page state is only taken
        // from savedState below.
        this.pager = new Paginator();
        this.rowHelper = new GridUpdateHelper();
        GridBodyModel model = getModel();
        RecyclerBodyView view = getView();
        view.bindController(this);

        if (savedState != null) {
            pager.setCurrentPage(savedState.getInt("k_page", 1));
        }

        sourcePath = getPath();
        if (sourcePath == null) {
            LogUtil.error(this, "path not defined!");
            return;
        }

        DataSourceRegistry store = getManager().getRootContainer();

        dataSource = store.findSourceWithFallback(
                sourcePath,
                isNested(),
                model.hasPointInTimeChild(),
                model.getFilterAndSortingSource());

        recyclerView = view.getRecyclerView();
        // prerenderCount example: a 1920 pixel screen with a group height of 200 gives 1920/200 +
        // 5 = 14; without a group height it is 20.
        int screenHeight = ViewUtils.getScreenSize(getActivity()).y;

        if (model.getRowsGroupMinHeight() > 0) {
            prerenderCount = (screenHeight / model.getRowsGroupMinHeight()) + 5;
        } else {
            prerenderCount = 20;
        }

        PreRenderingLayoutManager lm = new PreRenderingLayoutManager(getActivity());
        lm.setPreRenderHeight(screenHeight);
        lm.setAutoMeasureEnabled(false);
        layoutManager = lm;
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must be built after layoutManager exists, since its constructor registers
        // the scroll state listener on it and also creates selectedRows.
        adapter = new PageAdapter(model.getGridRowModels());

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshPager();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        // One-shot listener for the first layout: it loads the current page, possibly restored
        // from savedState, then registers a second one-shot listener that posts one more
        // refreshPager after the next layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ensurePageLoaded(pager.getCurrentPage(), true);
                        refreshPager();

                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        recyclerView.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshPager();
                                            }
                                        });
                                    }
                                });
                    }
                });

        if (dataSource != null) {
            // Server paging is used only for a synced source.
            usesServerPaging = dataSource.isSynced();

            String orderBy = model.getOrderByProperty();
            String orderValue = model.getOrderByPropertyValue();
            String orderDir = model.getOrderByType();

            // All three ordering properties must be set, and the source available, before
            // rowMapping is taken from getCountsMap.
            if (orderBy != null && orderValue != null && orderDir != null) {
                if (dataSource.isAvailable()) {
                    rowMapping = dataSource.getCountsMap(
                            sourcePath, orderBy, orderDir, orderValue);
                    applyDataSource(dataSource);
                }
            }

            applyDataSource(dataSource);
        } else {
            refreshNoItems();
        }

        // Add is offered only to nested bodies; position types "1" and "2" set canAddRows, which
        // makes addRow insert at the top.
        if (isNested() && model.isCanAdd()) {
            boolean supportsAdd = "1".equals(model.getPositionTypeForAddBehaviour())
                    || "2".equals(model.getPositionTypeForAddBehaviour());
            canAddRows = supportsAdd;
            view.addAddRowButton(supportsAdd, model.isCanRemove(), model.getItemName());
        }

        setupFilterBanner();
    }

    @Override
    public int getMin() {
        return pager.peekNextFirstIndex();
    }

    @Override
    public synchronized void applyTo(Paginator.PageListener listener) {
        pager.addListener(listener);
    }

    /**
     * Collapses or expands all row groups in the body.
     */
    void selectAllRows(boolean select) {
        // Selecting adds every position from 0 to count-1; the groups collapse when rebound, since
        // bindRows checks selectedRows.
        if (select) {
            int count = pager.getItemCount();
            for (int i = 0; i < count; i++) {
                selectedRows.add(i);
            }
        } else {
            selectedRows.clear();
        }
        notifyDataChanged();
    }

    /**
     * hasFilterSource is only ever set to true here and never reset.
     */
    @Override
    public void setConfig(ApiDataSource value) {
        if (value != null) {
            hasFilterSource = true;
        }
        super.setConfig(value);
    }

    // --- PageControlListener ---

    @Override
    public void goToPreviousPage() {
        goToPage(pager.getCurrentPage() - 1);
    }

    @Override
    public void goToLastPage() {
        goToPage(pager.getPageCount());
    }

    @Override
    public void goToFirstPage() {
        goToPage(1);
    }

    public Paginator getPager() {
        return pager;
    }

    @Override
    public void goToNextPage() {
        goToPage(pager.getCurrentPage() + 1);
    }

    /**
     * Adds a new row at the appropriate position.
     */
    public void addRow() {
        // shouldAcceptTick lets GridUpdateHelper refuse the insert before anything changes.
        if (!rowHelper.shouldAcceptTick()) return;

        rowHelper.trackChildCompletion(this);

        int insertIndex;
        // With canAddRows the new record goes to position 0 after shifting group indices;
        // otherwise it goes after the last fully visible record, and -1 from an empty view becomes
        // 0.
        if (canAddRows) {
            GridUpdateHelper.shiftIndicesFrom(groupedRows, 0);
            insertIndex = 0;
        } else {
            insertIndex = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
            if (insertIndex < 0) insertIndex = 0;
        }

        // The insert position is recorded in the root container's edit-mode data for this path
        // before the adapter is told.
        getManager().getRootContainer().currentEditModeData()
                .addIndex(getPath(), insertIndex);

        rowMapping = GridUpdateHelper.insertIndexMapping(rowMapping, insertIndex);

        pager.incrementItemCount();
        refreshPager();
        recyclerView.scrollToPosition(insertIndex);
        adapter.notifyItemInserted(insertIndex);
    }

    @Override
    protected boolean isStandalone() {
        return hasFilterSource;
    }

    /**
     * Updates groups already bound; groups bound later read collapsedState in bindRowToggle.
     */
    public void setRowsCollapsible(boolean allowCollapse) {
        this.collapsedState = allowCollapse;
        for (Map.Entry<GridRowController, ArrayList<GridRowController>> entry : groupedRows.entrySet()) {
            entry.getKey().showCollapseButton(allowCollapse);
            entry.getKey().setCollapseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRow(entry.getKey());
                }
            });
            for (GridRowController c : entry.getValue()) {
                c.showDivider(allowCollapse);
            }
        }
    }

    @Override
    public int getTotal() {
        return pager.getItemCount();
    }

    @Override
    public String getPath() {
        // The model's own path is used when it is non-empty and not marked to prepend the parent
        // grid's path; otherwise the base class builds it.
        GridBodyModel model = getModel();
        if (!model.isPrependParentGridViewPath() && model.getPath() != null && !model.getPath().isEmpty()) {
            return model.getPath();
        }
        return super.getPath();
    }

    public void goToPage(int page) {
        // Pages outside 1 to pageCount are ignored. Page 3 with size 25 puts position 50 at the
        // top; the current page then updates through onScrolled and refreshPager.
        if (page > pager.getPageCount() || page < 1) return;
        layoutManager.scrollToPositionWithOffset((page - 1) * pager.getPageSize(), 0);
    }

    @Override
    protected boolean isAsyncRender() {
        return true;
    }

    /**
     * One adapter item per record with sticky headers per page. Binds made during scrolling are
     * queued in pendingRunnables and run in order from the callback given to
     * setScrollStateListener.
     */
    class PageAdapter
            extends RecyclerView.Adapter<RowGroupViewHolder>
            implements StickyHeaderAdapter<PageAdapter.PageViewHolder> {
        private ConcurrentLinkedQueue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<Runnable>();
        private final List<GridRowModel> rowModels;
        private final LayoutInflater inflater;

        PageAdapter(List<GridRowModel> item_models) {
            rowModels = item_models;
            selectedRows = new HashSet<>();
            inflater = LayoutInflater.from(getActivity());

            layoutManager.setScrollStateListener(new ResultListener<Void>() {
                @Override
                public void onResult(Void result) {
                    Runnable r;
                    while ((r = pendingRunnables.poll()) != null) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The single item in the empty state carries the message.
            return noItems ? 1 : pager.getItemCount();
        }

        @Override
        public long getHeaderId(int position) {
            // Header ids are 1-based page numbers: position 45 with page size 20 gives 45/20 + 1 =
            // 3.
            return position / pager.getPageSize() + 1L;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindHeaderViewHolder(PageViewHolder holder, int position) {
            int page = (int) getHeaderId(position);
            holder.label.setText("Page " + page);
        }

        @Override
        public void onBindViewHolder(final RowGroupViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Rows are built only while the list is idle; during scrolling the holder gets a
            // placeholder and a bind is queued.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                holder.bindRows(rowModels, position);
            } else {
                holder.clearRows();
                holder.addPlaceholder(position);

                // binding is deferred until scrolling settles
                pendingRunnables.add(new Runnable() {
                    @Override
                    public void run() {
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();

                        // The queued bind runs only if the position is still between the first
                        // visible item and prerenderCount items past the last visible one.
                        if (position >= firstVisible && position <= lastVisible + prerenderCount) {
                            holder.bindRows(rowModels, position);
                        }
                    }
                });
            }
        }

        @Override
        public PageViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.grid_page_header, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public RowGroupViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            return new RowGroupViewHolder(layout);
        }

        @Override
        public boolean onFailedToRecycleView(RowGroupViewHolder holder) {
            // Rows are cleared and true lets RecyclerView recycle the holder anyway.
            super.onFailedToRecycleView(holder);
            holder.clearRows();
            return true;
        }

        @Override
        public void onViewRecycled(RowGroupViewHolder holder) {
            super.onViewRecycled(holder);
            // Clearing removes the group's child controllers and its groupedRows entry, so
            // recycled holders leave no stale groups.
            holder.clearRows();
        }

        class PageViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            PageViewHolder(View itemView) {
                super(itemView);
                // The grid_page_header layout's root must be a TextView.
                label = (TextView) itemView;
            }
        }
    }

    /**
     * Holds one record's group: a LinearLayout of row views, the controllers created for it and
     * the header that keys its groupedRows entry.
     */
    class RowGroupViewHolder extends RecyclerView.ViewHolder {
        private GridRowController headerRow;
        private LinearLayout container;
        private List<GridRowController> rows;

        RowGroupViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
            container.setMinimumHeight(getModel().getRowsGroupMinHeight() + 2);
            rows = new ArrayList<>();
        }

        /**
         * Page boundary positions get the spinner container, others a blank spacer of the same
         * height.
         */
        void addPlaceholder(int position) {
            View placeholderView = pager.isPageBoundary(position)
                    ? createLoadingContainer()
                    : createSpacerView();
            container.addView(placeholderView);
        }

        /**
         * Rebuilds the group for position from scratch. Returns early with the empty message or,
         * for paged data, with a placeholder while the record's page is not loaded; otherwise it
         * creates one controller and view per row model between two divider views.
         */
        void bindRows(List<GridRowModel> rowModels, final int position) {
            clearRows();

            if (noItems) {
                container.addView(createEmptyText());
                return;
            }

            if (hasPagedData) {
                int page = pager.getPageForIndex(position);
                if (!ensurePageLoaded(page, false)) {
                    addPlaceholder(position);
                    return;
                }
            }

            // Integer.MIN_VALUE from mapIndex leaves the rows' level unset.
            int mappedPosition = GridUpdateHelper.mapIndex(position, rowMapping);

            int dividerColor = ValueParser.parseColor(getModel().getDividerColor());
            // clearRows has just removed this holder's own group, so the non-empty check depends
            // on other groups already bound.
            boolean needsDivider = dividerColor != 0 && !groupedRows.isEmpty();

            container.addView(createDividerView());

            GridRowController headerControl = null;
            int rowCount = rowModels.size();

            for (int i = 0; i < rowCount; i++) {
                GridRowModel rowModel = rowModels.get(i);
                rowModel.setEnableLocalPopupBase(true);

                GridRowView rowView = new GridRowView(getActivity());
                rowView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                GridRowController rowControl = new GridRowController(getParentLayout());
                rowControl.setModel(rowModel);
                rowControl.bindView(rowView);

                if (mappedPosition != Integer.MIN_VALUE) {
                    rowControl.setLevel(mappedPosition);
                }

                rows.add(rowControl);
                addChild(rowControl);

                rowControl.refresh();

                if (needsDivider) {
                    rowControl.updateSeparator(canAddRows, dividerColor);
                }

                container.addView(rowView);

                // The first row becomes the group's header and key in groupedRows.
                if (i == 0) {
                    if (headerRow != null) {
                        groupedRows.remove(headerRow);
                    }
                    headerRow = rowControl;
                    headerControl = rowControl;
                    bindRowToggle(rowControl, true);
                } else {
                    bindRowToggle(rowControl, false);
                }

                // Every row, the header included, is listed under the header. This is the map
                // setRowCollapsed and saveState read.
                ArrayList<GridRowController> children = groupedRows.get(headerControl);
                if (children == null) {
                    children = new ArrayList<>();
                    groupedRows.put(headerControl, children);
                }
                children.add(rowControl);

                // only the first row of a group gets the separator
                needsDivider = false;
            }

            container.addView(createDividerView());

            // The collapse button follows the model's collapsible flag; when collapsible, toggling
            // it calls setGroupCollapsed for this position.
            if (headerControl != null) {
                boolean isCollapsible = getModel().isCollapsible();
                headerControl.setCollapseButtonVisible(isCollapsible);

                if (isCollapsible) {
                    final GridRowController header = headerControl;
                    headerControl.setCollapseCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setGroupCollapsed(header, isChecked, position);
                        }
                    });

                    // Collapsed state is restored first from selectedRows, then from the saved
                    // bundle under the header's collapseKey, which uses the level set from the
                    // mapped position.
                    if (selectedRows.contains(position)) {
                        setGroupCollapsed(headerControl, true, position);
                    }

                    Bundle savedState = getSavedState();
                    if (savedState != null) {
                        boolean wasCollapsed = savedState.getBoolean(
                                collapseKey(headerControl), false);
                        if (wasCollapsed) {
                            setGroupCollapsed(headerControl, true, position);
                        }
                    }
                }
            }
        }

        /**
         * Removes this holder's child controllers and views and drops its group from groupedRows;
         * runs before each bind and when the holder is recycled.
         */
        void clearRows() {
            for (GridRowController row : rows) {
                removeChild(row);
            }
            rows.clear();
            container.removeAllViews();

            if (headerRow != null) {
                groupedRows.remove(headerRow);
                headerRow = null;
            }
        }
    }
}
