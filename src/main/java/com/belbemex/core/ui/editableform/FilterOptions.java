/*
 * Holds the sort keys and visibility flags chosen on the filter panel; every show flag defaults to
 * true, so nothing is hidden unless switched off.
 */
package com.belbemex.core.ui.editableform;

public class FilterOptions {

    public boolean showRedacted = true;

    public enum SortKey {FORM, STATUS, CREATION_DATE, UPDATE_DATE}

    public SortKey sortKey = SortKey.FORM;
    public SortKey secondarySortKey = SortKey.UPDATE_DATE;
    public boolean showClosed = true;
    public boolean showSigned = true;
    public boolean showPending = true;
    public boolean showDrafts = true;

}
