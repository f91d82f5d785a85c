package com.belbemex.core.controllers.containers.gridlayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface to obtain the dependency/level map of {@link GridRowController}s representing the current state of a grid.
 */

public interface GridDependencyMap {
    /**
     * Each row maps to the rows that depend on it. GridUpdateHelper expects that list to also
     * contain the row itself.
     */
    HashMap<GridRowController, ArrayList<GridRowController>> getDependencyMap();
}
