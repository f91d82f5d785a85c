package com.rentavan.grids.core;

import java.util.List;

/**
 * Each call builds a new calculator, so its captured widths match the layout state passed in.
 */
final class ColumnCalculatorFactory {

    ColumnWidthCalculator create(ShinobiGridLayoutManager.LayoutState layoutState, List<Column> columns) {
        return new ColumnWidthCalculator(columns, layoutState);
    }

}
