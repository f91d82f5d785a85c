/*
 * Keeps a worklist's columns in two lists: columnDefinition as received, and
 * visibleColumnsInOrder, a separate display list that insertColumn and removeColumn rearrange.
 * setColumnDefinition fills the display list from the received one. The two index methods
 * translate positions between the lists by finding the same ColumnDefinition through indexOf,
 * which uses equals.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class WorklistBehaviourResults {

    @JsonProperty("ColumnDefinition")
    private List<ColumnDefinition> columnDefinition;
    @JsonProperty("WorklistId")
    private String worklistId;
    /**
     * Starts empty and is left out of JSON. setColumnDefinition appends to it rather than
     * replacing it, so calling the setter twice lists every column twice.
     */
    @JsonIgnore
    private ArrayList<ColumnDefinition> visibleColumnsInOrder = new ArrayList<>();

    /**
     * Returns the display list, not the received list, so this getter writes the current display
     * order under "ColumnDefinition".
     */
    public List<ColumnDefinition> getColumnDefinition() {
        return visibleColumnsInOrder;
    }

    /**
     * @param columnDef column to find index for
     * @return the index of the column in the original unordered list.
     */
    public int getOriginalColumnIndex(ColumnDefinition columnDef){
        // Returns -1 when the argument or the received list is null, and also when indexOf finds
        // no match.
        if (columnDef != null && columnDefinition != null) {
            return columnDefinition.indexOf(columnDef);
        }
        return -1;
    }

    /**
     * @param unorderedColIndex index of column in the original unordered list.
     * @return the index of the correspond column in the reordered list.
     */
    public int getVisibleColumnIndex(int unorderedColIndex){
        if (visibleColumnsInOrder != null && columnDefinition != null){
            // An out-of-range index makes get throw rather than return -1. Example: received
            // [A,B,C] and display [B,C] after removeColumn(0); passing 1 finds B and returns 0,
            // while passing 0 finds A and returns -1.
            ColumnDefinition column = columnDefinition.get(unorderedColIndex);
            if (column != null){
                return visibleColumnsInOrder.indexOf(column);
            }
        }
        return -1;
    }

    public String getWorklistId() {
        return worklistId;
    }

    public void insertColumn(ColumnDefinition insertColumn,int visibleColumnIndex){
        // An index equal to the size appends and a larger index is skipped quietly. A negative
        // index passes this check, and add then throws.
        if (visibleColumnsInOrder != null && visibleColumnsInOrder.size() >= visibleColumnIndex){
            visibleColumnsInOrder.add(visibleColumnIndex,insertColumn);
        }
    }

    public ColumnDefinition removeColumn(int visibleColumnIndex){
        if (visibleColumnsInOrder != null && columnDefinition != null){
            int removeIndex = visibleColumnIndex;
            // -1 gives null and so does an index past the end. Other negative values reach remove,
            // which throws. The method also returns null until setColumnDefinition has given a
            // non-null list.
            if (removeIndex != -1 && visibleColumnsInOrder.size() > removeIndex){
                return visibleColumnsInOrder.remove(removeIndex);
            }
        }
        return null;
    }

    /**
     * Putting the annotation on the setter makes deserialisation run through it, so the display
     * list gets filled.
     */
    @JsonProperty
    public void setColumnDefinition(List<ColumnDefinition> columnDefinition) {
        this.columnDefinition = columnDefinition;
        if (columnDefinition != null && !columnDefinition.isEmpty()) {
            for (int i = 0; i < columnDefinition.size(); i++) {
                visibleColumnsInOrder.add(columnDefinition.get(i));
            }
        }
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

}
