/*
 * Drives the body of a grid: it finds a data source for its path, sizes a Paginator from it, and
 * builds one group of row controllers for each data index on the current page, or one static group
 * when the content type is "0". onRender creates the paginator and helper first. refreshView then
 * sets up paging and click handling and hands off to reloadRows, which may fetch a page
 * asynchronously before rebuildRows recreates the groups. rowGroups maps each group's first row to
 * all of its rows and is shared by collapsing, removal, state saving and behaviour attachment.
 * Local adds and removes adjust sortOrderMap and the paginator bounds instead of reloading.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.threading.DelayedTask;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.filter.HasFilterView;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;
import com.belbemex.core.views.containers.gridlayout.GridRowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.ApiDataSource;
import unnamed.BehaviourManager;
import unnamed.DataSourceRegistry;
import unnamed.FilteredDataNode;
import unnamed.TransformLinkResolver;
import unnamed.ViewRegistry;

public class GridBodyController extends AbstractGridController<GridBodyModel, GridBodyView>
        implements GridDependencyMap, GridBodyView.PageControlListener, TransformLinkResolver.ValueRange
{
    /**
     * Static, so every body controller reads the same value when refreshView enables row clicks.
     */
    private static boolean interceptRowTouches = true;

    /**
     * Key is the first row built for a group; the value is the list of all rows in that group,
     * including the key row itself.
     */
    private HashMap<GridRowController, ArrayList<GridRowController>> rowGroups = new HashMap<>();

    /**
     * Current data source. refreshView does nothing while this is null, and applyFilter replaces
     * it with a filtered node.
     */
    private ApiDataSource filterAndSorting;
    private Paginator paginator;
    /**
     * Set from getPath() in onRender and passed to every source query and refresh made afterwards.
     */
    private String sourcePath;
    /**
     * True when nested add mode places new rows at the start ("1" or "2"), which makes addRow
     * shift existing groups down.
     */
    private boolean addAtStart;
    /**
     * Set by setConfig whenever a non-null source is given; isStandalone reports it.
     */
    private boolean filterChanged;
    /**
     * Only set in full-page view when a sort is configured; updatePageLabel appends it for page
     * control type 1.
     */
    private String sortingLabel;

    private GridUpdateHelper gridHelper;
    /**
     * Taken from the source's isSynced(); when true, reloadRows asks the source to refresh the
     * page before rebuilding.
     */
    private boolean usePaging;

    /**
     * Index remapping for sorted rows and for rows added or removed locally.
     */
    private HashMap<Integer, Integer> sortOrderMap;

    /**
     * Unfiltered source that local filters are applied to.
     */
    private ApiDataSource cachedFilterSource;

    GridBodyController(GridLayoutModelController parent)
    {
        super(parent);
    }

    /**
     * Adds a TextView message as a row, so a later clearRows removes it with the other rows.
     */
    private void showEmptyView()
    {
        // Nested grids show no empty message of their own.
        if (isNested()) return;

        TextView msgLabel = GridUpdateHelper.createEmptyMessageView(
                getView().getContext(), getModel());
        getView().addRowView(msgLabel, true);
    }

    /**
     * Needs paginator to exist, so it may only run after onRender. The paginator is sized before
     * any rows are built because rebuildRows reads its first and last index.
     */
    private void refreshView()
    {
        if (filterAndSorting == null) return;

        GridBodyModel model = getModel();
        GridBodyView bodyView = getView();

        // Passing a non-null source through setConfig also marks filterChanged.
        setConfig(filterAndSorting);
        usePaging = filterAndSorting.isSynced();
        int totalCount = filterAndSorting.getKeyIndex(sourcePath);
        paginator.setItemCount(totalCount);

        // A page size of zero or less in the model means the source decides it: for example,
        // numberToRepeat 0 gives a page size of findIndex(sourcePath).
        int configuredCount = model.getNumberToRepeat();
        if (configuredCount <= 0)
        {
            configuredCount = filterAndSorting.findIndex(sourcePath);
        }
        paginator.setPageSize(configuredCount);
        paginator.updatePaging();

        // With no items the rows are cleared and the empty message shown, and finishLoad must
        // still be called so that loading completes.
        if (totalCount == 0)
        {
            clearRows();
            showEmptyView();
            finishLoad();
            return;
        }

        boolean showPageControls = model.isPagingEnabled() || model.isUseFullPageView();
        if (showPageControls)
        {
            boolean visibleWithPages = model.getPageControlType() == 0;
            bodyView.setPageControlVisible(visibleWithPages);
            bodyView.setOnPageButtonClickListener(this);
        }

        if (model.isUseFullPageView())
        {
            setupFullPageMode();
        }
        else
        {
            reloadRows();
        }

        // Row clicks open the detail page only for a top-level grid that allows click-through and
        // is not in full-page view; in every other case touches pass through to the rows.
        if (!model.isClickThroughAllowed() || super.isNested() || model.isUseFullPageView())
        {
            bodyView.setInterceptRowTouches(false);
            bodyView.setOnRowClickListener(null);
        }
        else
        {
            bodyView.setOnRowClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRowDetail();
                }
            });

            bodyView.setInterceptRowTouches(interceptRowTouches);
        }
    }

    /**
     * Builds, refreshes and attaches one controller per row model, then adds their views to the
     * body. It returns the group's list from rowGroups, or null when there are no models. A mapped
     * index of Integer.MIN_VALUE leaves the row level unset; onRender passes that value for static
     * content.
     */
    private ArrayList<GridRowController> addRowGroup(int logicalIndex, List<GridRowModel> rowModels, boolean prepend)
    {
        if (rowModels == null || rowModels.isEmpty()) return null;

        int remappedIndex = GridUpdateHelper.mapIndex(logicalIndex, sortOrderMap);
        GridBodyView bodyView = getView();
        ArrayList<GridRowController> expandedGroup = new ArrayList<>();
        GridRowController headerRef = null;

        for (GridRowModel rowModel : rowModels)
        {
            GridRowView grView = new GridRowView(bodyView.getContext());
            GridRowController gridRowController = new GridRowController(getParentLayout());
            gridRowController.setModel(rowModel);
            gridRowController.bindView(grView);

            if (remappedIndex != Integer.MIN_VALUE)
            {
                gridRowController.setLevel(remappedIndex);
            }
            addChild(gridRowController);
            gridRowController.refresh();

            expandedGroup.add(gridRowController);

            // The first row becomes the key. The map stores the same expandedGroup instance, so
            // rows added in later iterations also appear in that group.
            if (headerRef == null)
            {
                headerRef = gridRowController;
            }

            if (!rowGroups.containsKey(headerRef))
            {
                rowGroups.put(headerRef, expandedGroup);
            }
        }

        // Only the first row added gets the divider, and only when a divider color is set.
        int groupDividerColor = ValueParser.parseColor(getModel().getDividerColor());
        boolean separatorApplied = (groupDividerColor == Color.TRANSPARENT || rowGroups.isEmpty());

        int groupSize = expandedGroup.size();
        // When prepending, each view goes to the top, so the list is walked in reverse to keep the
        // group in its model order: rows A, B, C are added as C, B, A and end up reading A, B, C.
        for (int i = 0; i < groupSize; i++)
        {
            GridRowController row = prepend
                    ? expandedGroup.get(groupSize - 1 - i)
                    : expandedGroup.get(i);

            GridRowView gridRowView = row.getView();
            gridRowView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            bodyView.addRowView(gridRowView, prepend);

            if (!separatorApplied)
            {
                row.updateSeparator(prepend, groupDividerColor);
                separatorApplied = true;
            }
        }

        // Only the key row gets the collapse control. A group saved as collapsed under
        // collapseStateKey is collapsed again as soon as it is rebuilt.
        GridRowController mapKey = headerRef;
        if (mapKey != null)
        {
            mapKey.setCollapseButtonVisible(getModel().isCollapsible());
            mapKey.setCollapseCheckedListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    setGroupCollapsed(mapKey, isChecked);
                }
            });

            Bundle savedState = getSavedState();
            if (savedState != null)
            {
                if (savedState.getBoolean(collapseStateKey(mapKey), false))
                {
                    setGroupCollapsed(mapKey, true);
                }
            }

            return rowGroups.get(mapKey);
        }

        return null;
    }

    /**
     * Empties the view, the group map and the child controllers together, so none of them keeps a
     * row that the others no longer have.
     */
    private void clearRows()
    {
        getView().clearRows();
        rowGroups.clear();
        detachChildren();
    }

    private void setGroupCollapsed(GridRowController headerRow, boolean collapsed)
    {
        GridUpdateHelper.setRowCollapsed(headerRow, collapsed, rowGroups);
    }

    /**
     * Synchronized on the controller, as applyTo is. It is called either directly or from the
     * refreshCount callback in reloadRows.
     */
    private synchronized void rebuildRows()
    {
        GridBodyModel model = getModel();
        clearRows();

        // When updatePaging reports a page, one group is built for each index from first to last
        // inclusive: first 10 and last 19 give ten groups, each made from the same row models.
        // Otherwise the empty message is shown.
        if (paginator.updatePaging())
        {
            for (int i = paginator.getFirstIndex(); i <= paginator.getLastIndex(); i++)
            {
                addRowGroup(i, model.getGridRowModels(), false);
            }
        }
        else
        {
            showEmptyView();
        }

        // The label and finishLoad run after both branches, so an empty page still updates the
        // counter and completes loading.
        updatePageLabel();
        finishLoad();
    }

    private String collapseStateKey(GridRowController rowController)
    {
        // The level keeps groups with the same key apart; key "abc" at level 3 gives
        // "k_collapse_abc[3]". saveState writes this key and addRowGroup reads it back.
        return "k_collapse_" + rowController.computeKey() + "[" + rowController.getLevel() + "]";
    }

    /**
     * The banner appears if the model allows filtering and a source exists and the source can be
     * edited. In full-page view it also appears if the source is available, or if it is refreshing
     * while the activity is not offline.
     */
    private boolean shouldShowFilterBanner()
    {
        GridBodyModel model = getModel();
        if (!model.isAllowFilterAndSorting()) return false;
        if (filterAndSorting == null) return false;

        if (filterAndSorting.canEdit()) return true;
        if (model.isUseFullPageView()) return (filterAndSorting.isAvailable() || (filterAndSorting.isRefreshing() && !getActivity().isOfflineMode()));

        return false;
    }

    /**
     * A result of -2 from the helper skips the bookkeeping. Otherwise the index mapping drops the
     * removed index, and the page's last index and the item count each fall by one so that the
     * label matches.
     */
    private void removeRow(GridRowController gridRowController)
    {
        if (!gridHelper.shouldAcceptTick()) return;

        int removedIndex = gridHelper.removeGridItem(gridRowController, rowGroups, this);
        if (removedIndex != -2)
        {
            sortOrderMap = GridUpdateHelper.removeIndexMapping(sortOrderMap, removedIndex);
            paginator.setLastIndex(paginator.getLastIndex() - 1);
            paginator.decrementItemCount();
            updatePageLabel();
            gridHelper.trackLayoutCompletion(getView());
        }
    }

    /**
     * Rows are reloaded at once. After one second a task posted to the view scrolls to the top if
     * the body is off screen or only partly visible. All current rows are attached to the
     * behaviour manager on the next layout pass.
     */
    private void refreshAfterPageChange()
    {
        final GridBodyView bodyView = getView();
        reloadRows();

        DelayedTask.schedule(1000L, new Runnable()
        {
            @Override
            public void run()
            {
                getView().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Rect currentViewRect = new Rect();
                        if (!bodyView.getGlobalVisibleRect(currentViewRect)
                                || currentViewRect.height() < bodyView.getHeight())
                        {
                            ViewUtils.scrollToTopAndNotify(bodyView);
                        }
                    }
                });
            }
        });

        final BehaviourManager behaviourManager = getManager().getResourceProvider();
        if (behaviourManager == null) return;

        getManager().addLayoutListener(new ViewRegistry.LayoutListener()
        {
            @Override
            public void onLayoutComplete(ViewRegistry registry)
            {
                // Removes itself first so the attachment runs only once per page change.
                registry.removeLayoutListener(this);

                // Attach all current rows to the behaviour manager.
                for (ArrayList<GridRowController> group : rowGroups.values())
                {
                    for (GridRowController row : group)
                    {
                        behaviourManager.attachComponent(row);
                    }
                }
            }
        });
    }

    /*package*/ void setAllGroupsCollapsed(boolean collapsed)
    {
        Set<GridRowController> keys = rowGroups.keySet();
        for (GridRowController key : keys)
        {
            setGroupCollapsed(key, collapsed);
        }
    }

    // ---- GridDependencyMap ----

    @Override
    public HashMap<GridRowController, ArrayList<GridRowController>> getDependencyMap()
    {
        return rowGroups;
    }

    // ---- Public API ----

    public ArrayList<GridRowController> getFirstRowGroup()
    {
        try
        {
            return rowGroups.values().iterator().next();
        }
        catch (Exception e)
        {
            LogUtil.logException(this, e);
        }
        return null;
    }

    public Paginator getPaginator()
    {
        return paginator;
    }

    /**
     * The insert index is the page's first index when adding at the start, or one past its last
     * index otherwise, clamped to 0; an empty page with last index -1 gives 0. The index is
     * recorded in the edit-mode data and the sort mapping before the rows are built, and the
     * paginator grows by one item afterwards.
     */
    public void addRow()
    {
        if (!gridHelper.shouldAcceptTick()) return;
        gridHelper.trackChildCompletion(this);

        int logicalIndex;
        if (addAtStart)
        {
            logicalIndex = paginator.getFirstIndex() >= 0 ? paginator.getFirstIndex() : 0;
            // Existing groups at or after the insert point are shifted by the helper, so the new
            // group can take the freed index.
            GridUpdateHelper.shiftIndicesFrom(rowGroups, logicalIndex);
        }
        else
        {
            logicalIndex = paginator.getLastIndex() + 1 >= 0 ? paginator.getLastIndex() + 1 : 0;
        }

        DataSourceRegistry registry = getManager().getRootContainer();
        registry.currentEditModeData().addIndex(getPath(), logicalIndex);

        sortOrderMap = GridUpdateHelper.insertIndexMapping(sortOrderMap, logicalIndex);

        final ArrayList<GridRowController> addedRows = addRowGroup(logicalIndex, getModel().getGridRowModels(), addAtStart);

        paginator.setLastIndex(paginator.getLastIndex() + 1);
        paginator.incrementItemCount();
        updatePageLabel();

        // Attach the newly added rows to the behaviour manager.
        final BehaviourManager behaviourManager = getManager().getResourceProvider();
        if (behaviourManager == null) return;

        // The new rows exist only after layout, so attachment waits for the next layout pass and
        // the listener then unregisters itself.
        getManager().addLayoutListener(new ViewRegistry.LayoutListener()
        {
            @Override
            public void onLayoutComplete(ViewRegistry registry)
            {
                registry.removeLayoutListener(this);

                if (addedRows != null)
                {
                    for (GridRowController row : addedRows)
                    {
                        behaviourManager.attachComponent(row);
                    }
                }
            }
        });
    }

    /**
     * Shows the control on each group's key row and makes clicking it remove that group through
     * removeRow; dividers are toggled on every row of every group.
     */
    public void setRowsCheckable(boolean checkable)
    {
        for (final Map.Entry<GridRowController, ArrayList<GridRowController>> mapEntry : rowGroups.entrySet())
        {
            GridRowController headerRow = mapEntry.getKey();
            headerRow.showCollapseButton(checkable);

            final GridRowController headerRef = headerRow;
            headerRow.setCollapseClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeRow(headerRef);
                }
            });

            for (GridRowController row : mapEntry.getValue())
            {
                row.showDivider(checkable);
            }
        }
    }

    /**
     * Pages are 1-based; anything outside 1..pageCount is ignored, so goToLastPage with zero pages
     * does nothing. Asking for the current page does not reload.
     */
    public void goToPage(int page)
    {
        if (page > paginator.getPageCount()) return;
        if (page < 1) return;

        if (paginator.getCurrentPage() != page)
        {
            paginator.setCurrentPage(page);
            refreshAfterPageChange();
        }
    }

    @Override
    public void setConfig(ApiDataSource config)
    {
        if (config != null)
        {
            this.filterChanged = true;
        }
        super.setConfig(config);
    }

    @Override
    public void goToPreviousPage()
    {
        goToPage(paginator.getCurrentPage() - 1);
    }

    @Override
    public void goToFirstPage()
    {
        goToPage(1);
    }

    @Override
    public void goToNextPage()
    {
        goToPage(paginator.getCurrentPage() + 1);
    }

    @Override
    public void goToLastPage()
    {
        goToPage(paginator.getPageCount());
    }

    /**
     * The ValueRange values come from the paginator, with min and max taken from its peek of the
     * next first and last index.
     */
    @Override
    public int getTotal()
    {
        return paginator.getItemCount();
    }

    @Override
    public int getMin()
    {
        return paginator.peekNextFirstIndex();
    }

    @Override
    public int getMax()
    {
        return paginator.peekNextLastIndex();
    }

    @Override
    public synchronized void applyTo(Paginator.PageListener listener)
    {
        paginator.addListener(listener);
    }

    @Override
    protected boolean isAsyncRender()
    {
        return true;
    }

    @Override
    protected boolean shouldSkipRender()
    {
        return true;
    }

    @Override
    protected boolean isStandalone()
    {
        return filterChanged;
    }

    /**
     * A new Paginator and GridUpdateHelper are created on every render, so all paging state starts
     * from what savedState restores. "k_page" defaults to 1 because saveState writes it only for
     * other pages.
     */
    @Override
    protected void onRender(Bundle savedState, boolean refreshed)
    {
        super.onRender(savedState, refreshed);

        paginator = new Paginator();
        gridHelper = new GridUpdateHelper();

        GridBodyModel model = getModel();
        GridBodyView bodyView = getView();
        bodyView.bindController(this);

        if (savedState != null)
        {
            paginator.setCurrentPage(savedState.getInt("k_page", 1));
        }

        // Content type "0" renders the model's rows once as a single static group, with no data
        // source, paging or sorting.
        if ("0".equals(model.getContentType()))
        {
            List<GridRowModel> models = model.getGridRowModels();

            addRowGroup(Integer.MIN_VALUE, models, false);

            if (models == null || models.isEmpty())
            {
                showEmptyView();
            }
            finishLoad();
        }
        else
        {
            sourcePath = getPath();
            if (sourcePath == null)
            {
                LogUtil.error(this, "path not defined!");
                finishLoad();
                return;
            }
            DataSourceRegistry registry = getManager().getRootContainer();

            String pathSegment = model.getFilterAndSortingSource();

            filterAndSorting = registry.findSourceWithFallback(sourcePath, isNested(), model.hasPointInTimeChild(), pathSegment);

            if (filterAndSorting != null)
            {
                String sortKey = model.getOrderByProperty();
                String sortValue = model.getOrderByPropertyValue();
                String sortType = model.getOrderByType();
                // Sort remapping is used only when key, value and type are all set and the source
                // is available; the label is built only for full-page view.
                if (sortKey != null && sortValue != null && sortType != null)
                {
                    if (filterAndSorting.isAvailable())
                    {
                        sortOrderMap = filterAndSorting.getCountsMap(sourcePath, sortKey, sortType, sortValue);
                        if (model.isUseFullPageView())
                        {
                            sortingLabel = "Sort by " + sortKey + " (" + sortValue + ")";
                        }
                    }
                }

                refreshView();
            }
            else
            {
                showEmptyView();
                finishLoad();
            }

            if (isNested() && model.isCanAdd())
            {
                // Position types "1" and "2" both add at the start; any other value adds at the
                // end.
                addAtStart = ("1".equals(model.getPositionTypeForAddBehaviour())
                        || "2".equals(model.getPositionTypeForAddBehaviour()));

                getView().setInterceptRowTouches(false);
                getView().addAddRowButton(addAtStart, model.isCanRemove(), model.getItemName());
            }

        }

        // Runs on both content paths; shouldShowFilterBanner returns false when there is no
        // source.
        setupFilterBanner();

    }

    /**
     * Always rebuilds the rows. With synced paging the current page and page size are requested
     * from the source first, and the rebuild runs in the result callback whatever the Boolean
     * result is.
     */
    private void reloadRows()
    {
        attachToManager();

        if (isNested()) getView().setDeleteRowButtonChecked(false);

        if (usePaging && filterAndSorting != null)
        {
            filterAndSorting.refreshCount(getActivity(),
                    sourcePath, paginator.getCurrentPage(), paginator.getPageSize(), false, true, true,
                    new ResultListener<Boolean>()
                    {
                        @Override
                        public void onResult(Boolean result)
                        {
                            rebuildRows();
                        }
                    });
        }
        else
        {
            rebuildRows();
        }
    }

    private void updatePageLabel()
    {
        GridBodyModel model = getModel();
        GridBodyView bodyView = getView();

        String pageText;
        // A valid page is shown 1-based: first 0, last 9, 25 items gives "1-10 of 25 items". An
        // empty or inverted range shows "0-0 of N items". Locale.UK keeps the number format the
        // same on every device.
        if (paginator.getFirstIndex() <= paginator.getLastIndex() && paginator.getItemCount() > 0)
        {
            pageText = String.format(Locale.UK,
                    "%d-%d of %d items",
                    paginator.getFirstIndex() + 1,
                    paginator.getLastIndex() + 1,
                    paginator.getItemCount());
        }
        else
        {
            pageText = String.format(Locale.UK, "%d-%d of %d items",
                    0, 0, paginator.getItemCount());
        }

        // Type 0 writes the range to the page control and type 1 writes it to the sorting text,
        // with the sort label when there is one. Page buttons and listeners are updated for every
        // type.
        int pageControlType = model.getPageControlType();
        if (pageControlType == 0)
        {
            bodyView.setPageControlText(pageText);
        }
        else if (pageControlType == 1)
        {
            bodyView.setSortingText(sortingLabel != null ? pageText + ", " + sortingLabel : pageText);
        }

        bodyView.updatePageButtons(paginator.getCurrentPage(), paginator.getPageCount());
        paginator.notifyListeners();
    }

    private void setupFullPageMode()
    {
        GridBodyView bodyView = getView();
        GridBodyModel model = getModel();

        bodyView.setPageControlVisible(true);
        bodyView.setOnPageButtonClickListener(this);
        bodyView.setOnRowClickListener(null);
        bodyView.setInterceptRowTouches(false);

        // Page size is the smaller of the full-page count and the item count, and the page is
        // derived from the first index: first index 20 with page size 10 gives page 3. A zero size
        // sets page 0 to avoid dividing by zero.
        int fullPageCount = model.getFullPageNumberToRepeat();
        if (fullPageCount < paginator.getItemCount())
        {
            paginator.setPageSize(fullPageCount);
        }
        else
        {
            paginator.setPageSize(paginator.getItemCount());
        }
        if (paginator.getPageSize() > 0)
        {
            paginator.setCurrentPage(paginator.getFirstIndex() / paginator.getPageSize() + 1);
        }
        else
        {
            paginator.setCurrentPage(0);
        }

        reloadRows();
    }

    private void openRowDetail()
    {
        HubPageBuilder.INSTANCE.buildFingerprintPage(getParentLayout());
    }

    /**
     * Builds the filter UI and sets it on the view.
     */
    private void setupFilterBanner()
    {
        boolean filterEnabled = shouldShowFilterBanner();
        // The cast runs before the early return, so getActivity() must return a
        // CorePortalBaseActivity whenever this method is called.
        final CorePortalBaseActivity activity = (CorePortalBaseActivity) getActivity();

        if (!filterEnabled) return;

        final Runnable clickRunnable = new Runnable()
        {
            private void reloadFiltered()
            {
                reloadFilteredData();
            }

            @Override
            public void run()
            {
                // A refreshing source reloads page 1 through runWithActivity. An available source
                // opens the local filter screen and applies the result when it returns.
                if (filterAndSorting.isRefreshing())
                {
                    filterAndSorting.runWithActivity(activity, () -> reloadFiltered());
                }
                else if (filterAndSorting.isAvailable())
                {
                    filterAndSorting.startFilterActivity(activity, sourcePath, new ResultListener<LocalDataFilteringActivity.FilterResult>()
                    {
                        @Override
                        public void onResult(LocalDataFilteringActivity.FilterResult result)
                        {
                            LogUtil.logJson(GridBodyController.class, result);

                            // The first source seen is kept, so each later filter is built on that
                            // same source instead of on the previous filtered node.
                            if (cachedFilterSource == null)
                            {
                                cachedFilterSource = filterAndSorting;
                            }

                            FilteredDataNode filtered = new FilteredDataNode(cachedFilterSource, result);
                            applyFilter(filtered);
                        }
                    });
                }
            }
        };

        View.OnClickListener btnClickCallback = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickRunnable.run();
            }
        };

        // A filter view goes into the grid as a banner. Without one, the same click action is
        // given to the activity's filter action.
        HasFilterView filterView = filterAndSorting.createFilterView(activity, null, btnClickCallback);
        if (filterView != null)
        {
            getView().setFilterBanner(filterView.getView());
        }
        else
        {
            activity.setFilterAction(true, clickRunnable);
        }
    }

    /**
     * The old sort mapping refers to the previous source's order, so it is dropped before the
     * filtered node is shown.
     */
    private void applyFilter(FilteredDataNode filteredContainer)
    {
        sortOrderMap = null;
        filterAndSorting = filteredContainer;
        refreshView();
    }

    /**
     * Only acts on a refreshing source. Page 1 is fetched with the page size for the current view
     * mode, and the loading dialog is dismissed in the callback before the view is refreshed.
     */
    private void reloadFilteredData()
    {
        if (filterAndSorting == null || !filterAndSorting.isRefreshing()) return;

        GridBodyModel model = getModel();
        int pageSize = model.isUseFullPageView()
                ? model.getFullPageNumberToRepeat()
                : model.getNumberToRepeat();
        final CoreBaseActivity activity = getActivity();
        activity.showLoadingDialog();
        filterAndSorting.refreshCount(activity, sourcePath, 1, pageSize, true, true, true, new ResultListener<Boolean>()
        {
            @Override
            public void onResult(Boolean result)
            {
                activity.dismissProgressDialog();
                refreshView();
            }
        });
    }

    @Override
    protected String getPathSegment()
    {
        return getModel().getProperty();
    }

    /**
     * The model's own path wins unless it is empty or the model asks to prepend the parent grid's
     * path.
     */
    @Override
    public String getPath()
    {
        GridBodyModel model = getModel();

        if (model.isPrependParentGridViewPath()
                || model.getPath() == null || model.getPath().isEmpty())
        {
            return super.getPath();
        }

        return model.getPath();
    }

    /**
     * Looks the source up in the registry on every call. A source found for the path that is not
     * filtering makes the grid top-level; in any other case the parent decides.
     */
    @Override
    public boolean isNested()
    {
        DataSourceRegistry tree = getManager().getRootContainer();

        String path = getPath();
        if (path != null)
        {
            ApiDataSource dataSource = tree.findSourceWithFallback(path, false, false, getModel().getFilterAndSortingSource());

            if (dataSource != null && !dataSource.isFiltering())
            {
                return false;
            }
        }

        return super.isNested();
    }

    @Override
    protected void applyDesignInfo(boolean reload)
    {
        super.applyDesignInfo(reload);

        // On reload every group is expanded and its collapse control hidden. The body is rebuilt
        // only when the page size no longer matches the model; a nested grid then switches to the
        // edit-mode data.
        if (!reload) return;

        GridBodyModel model = getModel();
        Set<GridRowController> rowControllers = rowGroups.keySet();

        for (GridRowController gridRowController : rowControllers)
        {
            gridRowController.setCollapseButtonVisible(false);
            setGroupCollapsed(gridRowController, false);
        }

        int numberToRepeat = model.getNumberToRepeat();

        if (paginator.getPageSize() != numberToRepeat)
        {
            clearRows();
            if (isNested()) filterAndSorting = getManager().getRootContainer().currentEditModeData();

            refreshView();
        }

        int dividerColor = ValueParser.parseColor(model.getDividerColor());
        // rowControllers is a live view of rowGroups' keys, so after a rebuild this loop reaches
        // the new key rows.
        for (GridRowController controller : rowControllers)
        {
            controller.updateSeparator(false, dividerColor);
        }
    }

    @Override
    public void saveState(Bundle outState)
    {
        super.saveState(outState);

        Set<GridRowController> keys = rowGroups.keySet();

        // A checked key row is saved as collapsed under collapseStateKey, and addRowGroup reads
        // that key when the group is rebuilt.
        for (GridRowController groupKey : keys)
        {
            if (groupKey.isChecked())
            {
                outState.putBoolean(collapseStateKey(groupKey), true);
            }
        }
        // Persist the current page and the full-page mode.
        if (paginator.getCurrentPage() != 1) outState.putInt("k_page", paginator.getCurrentPage());
        if (getModel().isUseFullPageView()) outState.putBoolean("k_fp", true);
    }
}
