/*
 * Base ORMLite entity indexing a stored file by user folder, folder, query key, unique key, last
 * update date and full path. Subclasses preset these values in their constructors or override
 * getUniqueKey to derive the key.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "FileDBIndex")
public class FileDBIndex {
    public static final String COL_QUERY_KEY = "queryKey";
    public static final String COL_UNIQUE_KEY = "uniqueKey";
    public static final String COL_LAST_UPDATE_DATE = "lastUpdateDate";

    private static final String COL_USER_FOLDER_NAME = "userFolderName";
    private static final String COL_FOLDER_NAME = "folderName";
    private static final String COL_FILE_NAME = "fileName";
    private static final String COL_FILE_FULL_PATH = "fileFullPath";

    /**
     * Database-generated primary key; stays 0 until the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField(columnName = COL_USER_FOLDER_NAME)
    private String userFolderName;
    @DatabaseField(columnName = COL_FOLDER_NAME)
    private String folderName;
    @DatabaseField(columnName = COL_QUERY_KEY)
    private String queryKey;
    /**
     * ORMLite reads and writes this column through getUniqueKey and setUniqueKey, so a subclass
     * override of the getter decides what is stored.
     */
    @DatabaseField(columnName = COL_UNIQUE_KEY, useGetSet = true) //workaround for setter for subclass
    private String uniqueKey;
    @DatabaseField(columnName = COL_LAST_UPDATE_DATE)
    private Date lastUpdateDate;
    @DatabaseField(columnName = COL_FILE_FULL_PATH)
    private String fileFullPath;

    /**
     * Example: "my file.v2" becomes "my_file_v2" and "a--b" becomes "a_b". A null name throws
     * NullPointerException.
     */
    public static String fixFileName(String fileName) { //replace each run of non-word chars with an underscore
        return fileName.replaceAll("[^\\w0-9]+", "_");
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public long getRowId() {
        return rowId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getUserFolderName() {
        return userFolderName;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setUserFolderName(String userFolderName) {
        this.userFolderName = userFolderName;
    }
}
