/*
 * Computes layout attributes for a tree of grid layout models by walking the header, body and
 * footer rows, their columns, and any grid layout nested in a column, to any depth.
 * createLayoutInfo is the entry point. It stores a minimum height on each row and flags bodies
 * that contain point-in-time components. If any component's control type is special, it marks the
 * tree as matching vertically and gives leaf columns a fixed default width; otherwise it computes
 * and stores a minimum content width from column widths, minimum widths and component extents.
 * Most results are written back onto the models, and the returned LayoutInfo sums up the flags the
 * caller needs.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridFooterModel;
import com.belbemex.core.models.base.gridlayout.GridHeaderModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;

import java.util.List;

import unnamed.ComponentType;

/**
 * Helper to compute and set layout attributes of a GridLayoutModel.
 */
public class GridLayoutHelper {

    /**
     * Set default column widths of any column models in header, body or footer gridlayoutModel to a width of 100
     * @param gridModel model to check for column models and their default widths
     */
    public static void setDefaultColumnWidths(GridLayoutModel gridModel) {
        GridHeaderModel headerModel = gridModel.getGridHeaderModel();
        if (headerModel != null) {
            setDefaultColumnWidthsInRows(headerModel.getGridRowModels());
        }

        GridBodyModel bodyModel = gridModel.getGridBodyModel();
        if (bodyModel != null) {
            setDefaultColumnWidthsInRows(bodyModel.getGridRowModels());
        }

        GridFooterModel footerModel = gridModel.getGridFooterModel();
        if (footerModel != null) {
            setDefaultColumnWidthsInRows(footerModel.getGridRowModels());
        }
    }

    /**
     * Null row lists and null column lists are skipped. A column that holds a nested layout gets
     * no width itself; the recursion sets the default on the leaf columns inside it instead.
     */
    private static void setDefaultColumnWidthsInRows(List<GridRowModel> rows) {
        if (rows == null) {
            return;
        }
        for (GridRowModel rowModel : rows) {
            List<GridColumnModel> columns = rowModel.getGridColumnModels();
            if (columns == null) {
                continue;
            }
            for (GridColumnModel columnModel : columns) {
                GridLayoutModel gridLayoutModel = columnModel.getGridLayoutModel();

                if (gridLayoutModel != null) {
                    setDefaultColumnWidths(gridLayoutModel);
                } else {
                    //Default column width of 100
                    columnModel.setWidth(100);
                    columnModel.setUnitToUseForWidthDefinition("1");
                }
            }
        }
    }
    /**
     * Return the widest row width of the header, footer and body of the model.
     */
    private static int computeMaxWidth(GridLayoutModel gridModel) {
        // Takes the largest of the header, footer and body row widths, starting from 0, so a model
        // with no sections or only empty rows yields 0. Example: header 300, footer 0 and body 450
        // give 450.
        int contentWidth = 0;

        GridHeaderModel headerModel = gridModel.getGridHeaderModel();
        if (headerModel != null) {
            int curWidth = computeRowsWidth(headerModel.getGridRowModels());
            if (curWidth > 0 ) {
                contentWidth = curWidth;
            }
        }

        GridFooterModel footerModel = gridModel.getGridFooterModel();
        if (footerModel != null) {
            int curWidth = computeRowsWidth(footerModel.getGridRowModels());
            if (contentWidth  < curWidth  ) {
                    contentWidth = curWidth ;
            }
        }

        GridBodyModel bodyModel = gridModel.getGridBodyModel();
        if (bodyModel != null) {
            int curWidth = computeRowsWidth(bodyModel.getGridRowModels());
            if (contentWidth  < curWidth  ) {
                contentWidth = curWidth ;
            }
        }

        return contentWidth ;
    }

    /**
     * Each row's width is the sum of its column widths, and the result is the width of the widest
     * row. Rows with a null column list are skipped and do not count.
     */
    private static int computeRowsWidth(List<GridRowModel> rows) {
        if (rows == null) {
            return 0;
        }

        int rowGroupWidth = 0;

        for (GridRowModel row : rows) {
            int rowWidth = 0;
            List<GridColumnModel> columns = row.getGridColumnModels();

            if (columns == null) {
                continue;
            }

            for (GridColumnModel column : columns) {
                final String SPECIFIED_VALUE = "0";

                // Each column starts from its minimum width. With unit "0" the column's own width
                // replaces that minimum, even when it is smaller. Otherwise the minimum can only
                // grow: for content type "0" it grows to the furthest right edge (left plus width)
                // of the non-docked components, and for content type "1" it grows to the nested
                // layout's widest row. Example: minWidth 50 and one undocked component at left 10
                // with width 80.5 give a sum of 90.5, which the cast truncates to 90.
                final int minWidth = column.getMinWidth();
                final int absolutColumnWidth = column.getWidth();
                final String widthUnits = column.getUnitToUseForWidthDefinition();
                int curWidth = minWidth;

                if (SPECIFIED_VALUE.equals(widthUnits)) {
                    curWidth = absolutColumnWidth ;
                } else {
                    final String contentType = column.getContentType();

                    //If component we want the size of the component.
                    if ("0".equals(contentType)) {
                        List<ComponentData> componentDatas = column.getComponents();
                        if (componentDatas != null) {
                            for (ComponentData componentData : componentDatas) {
                                if (!componentData.isEnableDockMode()) {
                                    float componentWidth = componentData.getWidth();
                                    float componentLeft = componentData.getLeft();

                                    float sum = componentWidth + componentLeft;
                                    if (curWidth < sum) {
                                        curWidth = (int)sum;
                                    }
                                }
                            }
                        }
                    } else if ("1".equals(contentType)) {
                        GridLayoutModel layoutModel = column.getGridLayoutModel();
                        if (layoutModel != null) {
                            int computeResult = computeMaxWidth(layoutModel);
                            if (curWidth < computeResult) {
                                curWidth = computeResult;
                            }
                        }
                    }
                }

                // Example: a unit "0" column of width 120 plus the 90 column above make a row of
                // 210. If another row is 150 wide, the method returns 210.
                rowWidth += curWidth;
            }

            if (rowGroupWidth < rowWidth) {
                rowGroupWidth = rowWidth;
            }
        }

        return rowGroupWidth;
    }

    /**
     * Returns true as soon as any component's control type, looked up from its control id, has its
     * special flag set. A null or empty list gives false.
     */
    private static boolean containsFlaggedComponents(List<ComponentData> componentDatas) {
        if (componentDatas == null || componentDatas.isEmpty()) {
            return false;
        } else {
            for (ComponentData componentData : componentDatas) {
                ComponentType controlType = ComponentType.fromGuid(componentData.getControlId());

                if (controlType.special) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Checks the header, body and footer in that order and stops at the first section that has a
     * flagged component at any depth. A null layout gives false.
     */
    private static boolean containsFlaggedLayout(GridLayoutModel gridLayoutModel) {
        boolean result = false;

        if (gridLayoutModel != null) {
            GridHeaderModel headerModel = gridLayoutModel.getGridHeaderModel();
            if (headerModel != null) {
                result |= containsFlaggedRows(headerModel.getGridRowModels());
            }

            if (result) {
                return true;
            }

            GridBodyModel bodyModel = gridLayoutModel.getGridBodyModel();
            if (bodyModel != null) {
                result |= containsFlaggedRows(bodyModel.getGridRowModels());
            }

            if (result) {
                return true;
            }

            GridFooterModel footerModel = gridLayoutModel.getGridFooterModel();
            if (footerModel != null) {
                result |= containsFlaggedRows(footerModel.getGridRowModels());
            }
        }

        return result;
    }

    /**
     * For each column, the direct components are checked first and the nested layout second,
     * through a recursive call to containsFlaggedLayout. A true from the nested layout is kept in
     * result and returned at the next column's check or at the end.
     */
    private static boolean containsFlaggedRows(List<GridRowModel> rows) {
        boolean result = false;

        if (rows != null) {
            for (GridRowModel row : rows) {
                List<GridColumnModel> columns = row.getGridColumnModels();
                if (columns != null) {
                    for (GridColumnModel columnModel : columns) {
                        result |= containsFlaggedComponents(columnModel.getComponents());
                        if (result) {
                            return true;
                        }

                        result |= containsFlaggedLayout(columnModel.getGridLayoutModel());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns -1 without storing anything when the model is null. Otherwise it clamps the widest
     * row width to at least 0, stores it as the model's minimum content width, and returns it.
     */
    private static int computeAndSetMinContentWidth (GridLayoutModel model) {

        int result = -1;

        if (model == null) {
            return result;
        }

        result = computeMaxWidth(model);
        if (result <= 0) {
            result = 0;
        }
        model.setMinimumContentWidth(result);

        return result;
    }

    /**
     * For each row, the tallest column height in dp is converted to pixels and stored as the row's
     * minimum height; it is 0 when no column has a positive height or the column list is null. The
     * method returns the sum of those pixel heights. Along the way each column's nested layout is
     * processed, so nested rows get their own minimum heights. Example: columns of 20 and 40 dp
     * give a 40 dp row, and rows of 40 and 30 dp return the sum of their separately converted
     * pixel values.
     */
    private static int computeRowsMinHeight(List<GridRowModel> rows) {
        if (rows == null) {
            return 0;
        }

        int minHeight = 0;

        for (GridRowModel row : rows) {
            List<GridColumnModel> columns = row.getGridColumnModels();

            int maxHeight = 0;

            if (columns != null) {
                 for (GridColumnModel column : columns) {
                     int curHeight = column.getHeight();
                     if (curHeight > maxHeight) {
                        maxHeight = curHeight;
                     }

                     computeMinHeights(column.getGridLayoutModel());
                }
            }

            maxHeight = DensityScaler.dpToPx(maxHeight);

            row.setMinHeight(maxHeight);

            minHeight += maxHeight;
        }

        return minHeight;
    }

    /**
     * Sets minimum heights on every row in the tree. Only the body also stores the total of its
     * row heights as the rows group minimum height; the header and footer totals are discarded. A
     * null model does nothing, which ends the recursion for columns without a nested layout.
     */
    public static void computeMinHeights(GridLayoutModel model) {

        if (model == null) {
            return;
        }

        GridHeaderModel headerModel = model.getGridHeaderModel();
        if (headerModel != null) {
            computeRowsMinHeight(headerModel.getGridRowModels());
        }

        GridFooterModel footerModel = model.getGridFooterModel();
        if (footerModel != null) {
            computeRowsMinHeight(footerModel.getGridRowModels());
        }

        GridBodyModel bodyModel = model.getGridBodyModel();
        if (bodyModel != null) {
            int groupMinHeight = computeRowsMinHeight(bodyModel.getGridRowModels());
            bodyModel.setRowsGroupMinHeight(groupMinHeight);
        }
    }

    /**
     * Fully expand tree from the GridLayoutModel root and flag wether any component especially subcomponent is a point in time component.
     *
     * @param gridLayoutModel Model to traverse for point in time components.
     * @return true if there is at least one point in time component in model tree, false otherwise.
     */
    public static boolean hasPointInTimeLayout(GridLayoutModel gridLayoutModel) {
        boolean result = false;

        if (gridLayoutModel == null) {
            return result;
        }

        GridHeaderModel headerModel = gridLayoutModel.getGridHeaderModel();
        if (headerModel != null) {
            result = hasPointInTimeRows(headerModel.getGridRowModels());
        }

        GridFooterModel footerModel = gridLayoutModel.getGridFooterModel();
        if (footerModel != null) {
            result |= hasPointInTimeRows(footerModel.getGridRowModels());
        }

        // Unlike the header and footer results, the body result is also stored on the body model.
        // The body is checked even when the header or footer has already found one, so each body
        // reached gets its flag set.
        GridBodyModel bodyModel = gridLayoutModel.getGridBodyModel();
        if (bodyModel != null) {
            boolean hasPointInTimeChild  = hasPointInTimeRows(bodyModel.getGridRowModels());
            bodyModel.setHasPointInTimeChild(hasPointInTimeChild);
            if (hasPointInTimeChild) {
                String name = bodyModel.getName();
                String id = bodyModel.getId();

                LogUtil.debug(GridLayoutHelper.class, "PIT GridBody found: " + name + " - " +id);
            }

            result |= hasPointInTimeChild ;
        }

        return result;
    }

    /**
     * A column with a nested layout is judged only by that layout, not by its own components.
     * Otherwise its components are scanned up to the first point-in-time one. The break leaves
     * only that component loop, so later columns and rows are still visited and can log their own
     * finds.
     */
    private static boolean hasPointInTimeRows(List<GridRowModel> rows) {
        boolean result = false;

        if (rows == null) {
            return result;
        }

        for (GridRowModel rowModel : rows) {
            List<GridColumnModel> columns = rowModel.getGridColumnModels();
            if (columns != null) {
                for (GridColumnModel columnModel : columns) {
                    GridLayoutModel gridLayoutModel = columnModel.getGridLayoutModel();
                    // Nested layouts are always traversed so their bodies get flagged too
                    if (gridLayoutModel != null) {
                        boolean nestedResult = hasPointInTimeLayout(gridLayoutModel);
                        result |= nestedResult;
                    } else {
                        final List<ComponentData> components = columnModel.getComponents();
                        if (components != null) {

                            for (ComponentData componentData : components) {
                                    if (componentData.isPointInTime()) {
                                        String componentName = componentData.getComponentName();
                                        String instanceId = componentData.getInstanceId();
                                        LogUtil.debug(GridLayoutHelper.class, "PIT component found: " + componentName + " - " +instanceId);

                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                }
            }
        }

        return result;
    }

    /**
     * Result of createLayoutInfo, whose package-private fields it fills directly. minContentWidth
     * stays 0 when matchVertical is true, because no content width is computed in that case.
     */
    public static class LayoutInfo {
        boolean useRecyclerView;
        int minContentWidth;
        boolean matchVertical;
        boolean pagingNavigationPinned;

        public int getMinContentWidth() {
            return minContentWidth;
        }

        public boolean isMatchVertical() {
            return matchVertical;
        }

        public boolean isPagingNavigationPinned() {
            return pagingNavigationPinned;
        }

        public boolean isUseRecyclerView() {
            return useRecyclerView;
        }
    }

    /**
     * Returns null when the detail or its grid layout model is null. Otherwise it runs, in this
     * order, the minimum-height pass, the point-in-time pass (kept only for the flags it writes
     * onto body models) and the special-component check. It then copies the recycler flag and the
     * pinned-paging flag from the model.
     */
    public LayoutInfo createLayoutInfo(HubDetail detail) {

        LayoutInfo result = null;

        if (detail == null) {
            return result;
        }

        GridLayoutModel gridLayoutModel = detail.getGridLayoutModel();
        if (gridLayoutModel == null) {
            return result;
        }

        result = new LayoutInfo();

        computeMinHeights(gridLayoutModel);
        hasPointInTimeLayout(gridLayoutModel);

        result.useRecyclerView = gridLayoutModel.isUseRecyclerView();

        final boolean isMatchVertical = containsFlaggedLayout(gridLayoutModel);
        result.matchVertical = isMatchVertical;

        // Flagged layouts match vertically with default column widths; others get a computed minimum content width
        if (isMatchVertical) {
            // The model's match-vertical flag is only ever set to true here.
            gridLayoutModel.setMatchVertical(isMatchVertical);
            setDefaultColumnWidths(gridLayoutModel);
        } else {
            result.minContentWidth  = computeAndSetMinContentWidth(gridLayoutModel);
        }

        result.pagingNavigationPinned = gridLayoutModel.isPagingNavigationPinned();

        return result;
    }
}
