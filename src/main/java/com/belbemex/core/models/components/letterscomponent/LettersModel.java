/*
 * Holds the settings of a letters table component: header and row font styling, table and zebra
 * colours, column spacing, a title, a primary column name, two API feed strings and the column
 * definitions. Jackson fills the fields from capitalised JSON keys, and init assigns fallback
 * styling after the superclass's own initialisation. Column definitions arrive as JSON text that
 * setLettersColumns parses into LettersColumn objects. Two boolean flags, column divider and
 * primary column clipping, are declared at the end of the class and default to false.
 */
package com.belbemex.core.models.components.letterscomponent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

public class LettersModel extends ComponentData {

    @JsonProperty("HeaderBackgroundColour")
    private String headerBackgroundColour;
    @JsonProperty("HeaderFontColour")
    private String headerFontColour;
    /**
     * Weights and sizes are boxed Integers, so they can hold null when a setter passes null; init
     * gives them 2 and 12.
     */
    @JsonProperty("HeaderFontWeight")
    private Integer headerFontWeight;
    @JsonProperty("HeaderFontSize")
    private Integer headerFontSize;
    @JsonProperty("Property")
    private String property;
    @JsonProperty("RowFontColour")
    private String rowFontColour;
    @JsonProperty("RowFontWeight")
    private Integer rowFontWeight;
    @JsonProperty("RowFontSize")
    private Integer rowFontSize;
    @JsonProperty("TableBackgroundColour")
    private String tableBackgroundColour;
    @JsonProperty("ZebraColour")
    private String zebraColour;
    /**
     * Stored as text; nothing here checks it against the identifiers in lettersColumns.
     */
    @JsonProperty("PrimaryColumn")
    private String primaryColumn;
    @JsonProperty("MetaDataApiFeed")
    private String metaDataApiFeed;
    @JsonProperty("ContentApiFeed")
    private String contentApiFeed;

    /**
     * Filled by setLettersColumns, which parses JSON text into LettersColumn objects.
     */
    @JsonProperty("Columns")
    private List<LettersColumn> lettersColumns;
    @JsonProperty("ColumnSpacing")
    private String columnSpacing;
    @JsonProperty("LettersListTitle")
    private String lettersListTitle;

    public LettersModel() {
    }

    public String getColumnSpacing() {
        return columnSpacing;
    }

    public String getContentApiFeed() {
        return contentApiFeed;
    }

    public String getHeaderBackgroundColour() {
        return headerBackgroundColour;
    }

    public String getHeaderFontColour() {
        return headerFontColour;
    }

    public Integer getHeaderFontSize() {
        return headerFontSize;
    }

    public Integer getHeaderFontWeight() {
        return headerFontWeight;
    }

    public List<LettersColumn> getLettersColumns() {
        return lettersColumns;
    }

    public String getLettersListTitle() {
        return lettersListTitle;
    }

    public String getMetaDataApiFeed() {
        return metaDataApiFeed;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public String getProperty() {
        return property;
    }

    public String getRowFontColour() {
        return rowFontColour;
    }

    public Integer getRowFontSize() {
        return rowFontSize;
    }

    public Integer getRowFontWeight() {
        return rowFontWeight;
    }

    public String getTableBackgroundColour() {
        return tableBackgroundColour;
    }

    public String getZebraColour() {
        return zebraColour;
    }

    @Override
    protected void init() {
        // Calling super.init first keeps the superclass's setup; the assignments below then
        // overwrite these fields each time init runs.
        super.init();

        // Every colour default is the same six-character string with no leading hash.
        headerBackgroundColour = "000000";

        headerFontColour = "000000";
        // Header and row text get the same defaults: weight 2 and size 12.
        headerFontWeight = 2;
        headerFontSize = 12;
        tableBackgroundColour = "000000";
        zebraColour = "000000";
        rowFontWeight = 2;
        rowFontColour = "000000";
        rowFontSize = 12;
        // Spacing is free text, not an enum, so any string set later is accepted without a check.
        columnSpacing = "Even";
    }

    /**
     * Both flags are plain booleans that start false and are left alone by init.
     */
    public boolean isClipPrimaryColumn() {
        return clipPrimaryColumn;
    }

    public boolean isColumnDivider() {
        return columnDivider;
    }

    public void setClipPrimaryColumn(boolean clipPrimaryColumn) {
        this.clipPrimaryColumn = clipPrimaryColumn;
    }

    public void setColumnDivider(boolean columnDivider) {
        this.columnDivider = columnDivider;
    }

    public void setColumnSpacing(String columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public void setContentApiFeed(String contentApiFeed) {
        this.contentApiFeed = contentApiFeed;
    }

    public void setHeaderBackgroundColour(String headerBackgroundColour) {
        this.headerBackgroundColour = headerBackgroundColour;
    }

    public void setHeaderFontColour(String headerFontColour) {
        this.headerFontColour = headerFontColour;
    }

    public void setHeaderFontSize(Integer headerFontSize) {
        this.headerFontSize = headerFontSize;
    }

    public void setHeaderFontWeight(Integer headerFontWeight) {
        this.headerFontWeight = headerFontWeight;
    }

    @JsonProperty
    public void setLettersColumns(String lettersColumnsJson) {
        // Each call replaces the whole list; there is no null check here, so null text is handled
        // however JsonUtils.fromJsonList handles it.
        lettersColumns = JsonUtils.fromJsonList(lettersColumnsJson, LettersColumn.class);
    }

    public void setLettersListTitle(String lettersListTitle) {
        this.lettersListTitle = lettersListTitle;
    }

    public void setMetaDataApiFeed(String metaDataApiFeed) {
        this.metaDataApiFeed = metaDataApiFeed;
    }

    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setRowFontColour(String rowFontColour) {
        this.rowFontColour = rowFontColour;
    }

    public void setRowFontSize(Integer rowFontSize) {
        this.rowFontSize = rowFontSize;
    }

    public void setRowFontWeight(Integer rowFontWeight) {
        this.rowFontWeight = rowFontWeight;
    }

    public void setTableBackgroundColour(String tableBackgroundColour) {
        this.tableBackgroundColour = tableBackgroundColour;
    }

    public void setZebraColour(String zebraColour) {
        this.zebraColour = zebraColour;
    }

    /**
     * Lets subclasses build the model from an existing ComponentData through the superclass
     * constructor.
     */
    protected LettersModel(ComponentData componentData) {
        super(componentData);
    }
    @JsonProperty("ColumnDivider")
    private boolean columnDivider;
    /**
     * A plain boolean, so a missing ClipPrimaryColumn key leaves it false.
     */
    @JsonProperty("ClipPrimaryColumn")
    private boolean clipPrimaryColumn;
}
