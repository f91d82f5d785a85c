/*
 * ORMLite entity for one stored data value, identified by its key entity, briefcase batch,
 * optional index and path, with audit fields for who last updated it and when.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The table name differs from the class name, so raw queries must use "DataSourceDataEntity".
 */
@DatabaseTable(tableName = "DataSourceDataEntity")
public class DataValueContentEntity {

    public static final String COL_BRIEFCASE_BATCH_NUMBER = "briefcaseBatchNumber";
    private static final String COL_KEY = "key";
    public static final String COL_INDEX = "index";
    private static final String COL_PATH = "path";
    private static final String COL_VALUE_ENCRYPTED = "valueEncrypted";
    private static final String COL_LAST_UPDATED_BY = "lastUpdatedBy";
    private static final String COL_LAST_UPDATED_DATE = "lastUpdatedDate";
    private static final String COL_DATA_DICTIONARY_ID = "dataDictionaryId";
    private static final String COL_ID = "id";

    /**
     * Assigned by the database on insert; it is 0 until the row is created.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int id;

    /**
     * Only the referenced key's dataSourceId string is stored in this column; a loaded row's key
     * object has just its id filled in.
     */
    @DatabaseField(columnName = COL_KEY, foreign = true)
    public DataValueKeyEntity key;

    @DatabaseField(columnName = COL_BRIEFCASE_BATCH_NUMBER)
    public int briefcaseBatchNumber;

    /**
     * Boxed so the column can hold null, unlike briefcaseBatchNumber, which defaults to 0.
     */
    @DatabaseField(columnName = COL_INDEX)
    public Integer index;

    @DatabaseField(columnName = COL_PATH)
    public String path;

    /**
     * Stored exactly as assigned; this entity performs no encryption itself.
     */
    @DatabaseField(columnName = COL_VALUE_ENCRYPTED)
    public String valueEncrypted;

    @DatabaseField(columnName = COL_LAST_UPDATED_BY)
    public String lastUpdatedBy;

    @DatabaseField(columnName = COL_LAST_UPDATED_DATE)
    public Date lastUpdatedDate;

    @DatabaseField(columnName = COL_DATA_DICTIONARY_ID)
    public String dataDictionaryId;

}
