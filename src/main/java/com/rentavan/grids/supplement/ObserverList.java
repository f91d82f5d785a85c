package com.rentavan.grids.supplement;

import java.util.ArrayList;
import java.util.List;

/** A wrapper around an ArrayList of observers, with convenience functionality */
class ObserverList<T> {

    private final List<T> items = new ArrayList<T>();

    void forEachItem(Consumer<T> consumer) {
        // The size is read once, so items added by a consumer during the loop are not visited in
        // this pass. Consumers must not remove items during the loop, or get throws
        // IndexOutOfBoundsException.
        int size = size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                consumer.accept(items.get(i));
            }
        }
    }

    /**
     * Add an item listener to the chain unless it's already in there
     *
     * @param itemListener the itemListener to add to the chain
     */
    void add(T itemListener) {
        // A duplicate by equals is ignored, so a listener is visited once per pass.
        if (items.contains(itemListener)) {
            return;
        }
        items.add(itemListener);
    }

    /** Remove an item listener from the chain */
    void remove(T itemListener) {
        // Removing an item that is not in the list does nothing.
        items.remove(itemListener);
    }

    /** @return the size of the listeners list */
    int size() {
        return items.size();
    }

    /**
     * Represents an operation to be performed on an element in a sequence.
     *
     * @param <T> the type of the element.
     */
    interface Consumer<T> {
        void accept(T t);
    }
}
