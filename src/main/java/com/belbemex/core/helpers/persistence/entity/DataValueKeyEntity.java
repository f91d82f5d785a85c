/*
 * Maps the DataSourceKeyEntity table, whose single dataSourceId column is a caller-supplied string
 * primary key.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DataSourceKeyEntity")
public class DataValueKeyEntity {

    private static final String DATA_SOURCE_ID = "dataSourceId";

    @DatabaseField(columnName = DATA_SOURCE_ID, id = true)
    public String id;
}
