/*
 * Extends the font settings from Style with a table background colour and a zebra colour, both
 * stored as plain strings with no defaults or checks.
 */
package com.belbemex.core.models.components.letterscomponent;

public class RowsStyle extends Style {

    private String tableBackgroundColour;
    private String zebraColour;

    public String getTableBackgroundColour() {
        return tableBackgroundColour;
    }

    public String getZebraColour() {
        return zebraColour;
    }

    public void setTableBackgroundColour(String tableBackgroundColour) {
        this.tableBackgroundColour = tableBackgroundColour;
    }

    public void setZebraColour(String zebraColour) {
        this.zebraColour = zebraColour;
    }
}
