/*
 * Keeps a font colour, size and weight plus a padding flag, which HeaderStyle and RowsStyle
 * inherit by extending this class. It only stores values: there are no defaults, checks or JSON
 * annotations.
 */
package com.belbemex.core.models.components.letterscomponent;

public class Style {

    private String fontColour;
    /**
     * Size and weight are boxed, so they stay null until set; the padding flag is a primitive and
     * starts false.
     */
    private Integer fontSize;
    private Integer fontWeight;

    private boolean useNoDividerPadding;

    public String getFontColour() {
        return fontColour;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public Integer getFontWeight() {
        return fontWeight;
    }

    public boolean isUseNoDividerPadding() {
        return useNoDividerPadding;
    }

    public void setFontColour(String fontColour) {
        this.fontColour = fontColour;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(Integer fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setUseNoDividerPadding(boolean useNoDividerPadding) {
        this.useNoDividerPadding = useNoDividerPadding;
    }
}
