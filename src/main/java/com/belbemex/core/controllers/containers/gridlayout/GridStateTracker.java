/*
 * Keeps an integer state for each grid item index in a map sorted by index, where an index with no
 * entry reads as state 0. Subclasses supply counting, index lookup and selection, and read or
 * change the shared map and listener through the package-private getters.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import java.util.Map;
import java.util.TreeMap;

import unnamed.ComponentController;
import unnamed.ResultCallback;

/**
 * Helper class for tracking state of grid items
 *
 */
public abstract class GridStateTracker implements ResultCallback, ComponentController.StateListener {
    /**
     * Keys stay in ascending order, so findSelectedKey returns the lowest index holding state 2.
     */
    private TreeMap<Integer, Integer> stateMap = new TreeMap<>();

    private StateListener listener;

    public abstract void prepareSelection();

    public abstract int indexOf(ComponentController controlData);

    public abstract int getCurrentIndex();

    public abstract boolean canSelect(int index);

    public abstract boolean select(int pointedIndex,
                                  boolean fromTapped);

    /**
     * @param index
     * @return state stored for the index, 0 if none
     */
    public int getState(int index) {
        Integer tempState = stateMap.get(index);
        // An index with no entry reads as 0.
        return tempState != null ? tempState : 0;
    }

    public abstract int getCount();

    /**
     * @return first index whose state is 2, -1 if there is none
     */
    public int findSelectedKey() {
        for (Map.Entry<Integer, Integer> tempEntry : stateMap.entrySet()) {
            // The stored Integer is unboxed here, so this compares values, not references.
            if (tempEntry.getValue() == 2) {
                return tempEntry.getKey();
            }
        }
        return -1;
    }

    StateListener getListener() {
        return listener;
    }

    TreeMap<Integer, Integer> getStateMap() {
        return stateMap;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {
        void onStateChanged();
    }

}
