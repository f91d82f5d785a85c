/*
 * Holds box styling read from JSON: a background colour and, for borders, a colour and weight for
 * all sides at once plus a separate pair for each side. Every setter stores its value unchanged.
 * Nothing here combines the all-borders pair with the per-side ones, so precedence between them is
 * left to whatever draws the box.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BackgroundBorderModel
{
    /**
     * Colours are kept as plain strings; no format is parsed or checked here, and a missing key
     * leaves null.
     */
    @JsonProperty("AllBordersColour")
    private String allBordersColour;

    /**
     * Weights are primitive ints, so a missing key reads as 0 and cannot be told apart from an
     * explicit zero weight.
     */
    @JsonProperty("AllBordersWeight")
    private int allBordersWeight;

    @JsonProperty("BackgroundColour")
    private String backgroundColour;

    /**
     * The four per-side pairs mirror each other, and a side's colour and weight are independent,
     * so one can be set without the other.
     */
    @JsonProperty("BorderBottomColour")
    private String borderBottomColour;

    @JsonProperty("BorderBottomWeight")
    private int borderBottomWeight;

    @JsonProperty("BorderLeftColour")
    private String borderLeftColour;

    @JsonProperty("BorderLeftWeight")
    private int borderLeftWeight;

    @JsonProperty("BorderRightColour")
    private String borderRightColour;

    @JsonProperty("BorderRightWeight")
    private int borderRightWeight;

    @JsonProperty("BorderTopColour")
    private String borderTopColour;

    @JsonProperty("BorderTopWeight")
    private int borderTopWeight;

    /**
     * Getters and setters are plain pass-throughs with no validation, so negative weights or empty
     * colours are kept as given.
     */
    public String getAllBordersColour()
    {
        return this.allBordersColour;
    }

    public int getAllBordersWeight()
    {
        return this.allBordersWeight;
    }

    public String getBackgroundColour()
    {
        return this.backgroundColour;
    }

    public String getBorderBottomColour()
    {
        return this.borderBottomColour;
    }

    public int getBorderBottomWeight()
    {
        return this.borderBottomWeight;
    }

    public String getBorderLeftColour()
    {
        return this.borderLeftColour;
    }

    public int getBorderLeftWeight()
    {
        return this.borderLeftWeight;
    }

    public String getBorderRightColour()
    {
        return this.borderRightColour;
    }

    public int getBorderRightWeight()
    {
        return this.borderRightWeight;
    }

    public String getBorderTopColour()
    {
        return this.borderTopColour;
    }

    public int getBorderTopWeight()
    {
        return this.borderTopWeight;
    }

    public void setAllBordersColour(String allBordersColour)
    {
        this.allBordersColour = allBordersColour;
    }

    public void setAllBordersWeight(int allBordersWeight)
    {
        this.allBordersWeight = allBordersWeight;
    }

    public void setBackgroundColour(String backgroundColour)
    {
        this.backgroundColour = backgroundColour;
    }

    public void setBorderBottomColour(String borderBottomColour)
    {
        this.borderBottomColour = borderBottomColour;
    }

    public void setBorderBottomWeight(int borderBottomWeight)
    {
        this.borderBottomWeight = borderBottomWeight;
    }

    public void setBorderLeftColour(String borderLeftColour)
    {
        this.borderLeftColour = borderLeftColour;
    }

    public void setBorderLeftWeight(int borderLeftWeight)
    {
        this.borderLeftWeight = borderLeftWeight;
    }

    public void setBorderRightColour(String borderRightColour)
    {
        this.borderRightColour = borderRightColour;
    }

    public void setBorderRightWeight(int borderRightWeight)
    {
        this.borderRightWeight = borderRightWeight;
    }

    public void setBorderTopColour(String borderTopColour)
    {
        this.borderTopColour = borderTopColour;
    }
    
    public void setBorderTopWeight(int borderTopWeight)
    {
        this.borderTopWeight = borderTopWeight;
    }

}
