/*
 * Adds a header background colour to the font settings inherited from Style, with no Jackson
 * annotations or defaults of its own.
 */
package com.belbemex.core.models.components.letterscomponent;

public class HeaderStyle extends Style {

    private String headerBackgroundColour;

    public String getHeaderBackgroundColour() {
        return headerBackgroundColour;
    }

    public void setHeaderBackgroundColour(String headerBackgroundColour) {
        this.headerBackgroundColour = headerBackgroundColour;
    }
}
