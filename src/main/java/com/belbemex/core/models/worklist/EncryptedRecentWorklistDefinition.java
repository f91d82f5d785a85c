/*
 * Stores a recently used worklist definition as a database row through the
 * JsonEncryptedDataWrapper base. It adds plain columns for a user tag, the worklist id, a row key
 * and an update time. The constructor sets the update time to the moment of construction and
 * derives the key from the definition's summary.
 */
package com.belbemex.core.models.worklist;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.helpers.persistence.entity.JsonEncryptedDataWrapper;
import com.belbemex.core.security.UserId;

import java.util.Date;

@DatabaseTable( tableName = "EncryptedRecentWorklistDefinition" )
public class EncryptedRecentWorklistDefinition
        extends JsonEncryptedDataWrapper< WorklistDefinition >
{

    public static final String COLUMN_USER_TAG      = "userHashTag";
    public static final String COLUMN_WORKLIST_ID   = "worklist_id";

    /**
     * Every row uses this fixed tag in place of the user, so recent worklists are keyed by
     * worklist id alone.
     */
    private static final String DATABASE_COMMON_USER_ID = "rapport_user";

    @DatabaseField( columnName = COLUMN_USER_TAG  )
    private String userHashTag;

    @DatabaseField( columnName = COLUMN_WORKLIST_ID )
    private String worklistId;

    @DatabaseField( id = true )
    private String rowId;

    @DatabaseField( columnName = "updatedDateTime" )
    private Date updatedDateTime;

    public EncryptedRecentWorklistDefinition() {
    }

    @Override
    protected Class< WorklistDefinition > getDataClass()
    {
        return WorklistDefinition.class;
    }

    public String getRowId()
    {
        return rowId;
    }

    /**
     * Holds the construction time unless replaced through setUpdatedDateTime, and can be read
     * without restoring the wrapped definition.
     */
    public Date getUpdatedDateTime() {
        return updatedDateTime;
    }

    public String getWorklistId() {
        return worklistId;
    }

    /**
     * Leaves the restored definition unchanged.
     */
    @Override
    protected void onDecryptData(WorklistDefinition worklistDefinition)
    {
        // Must be overriden
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setUpdatedDateTime(Date updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

    public EncryptedRecentWorklistDefinition(UserId user, WorklistDefinition data)
            throws CryptoInitializationException {

        super(user, data);

        // Set values for indexable columns
        userHashTag = DATABASE_COMMON_USER_ID;
        // Requires the definition to have a summary. Worklist id W7 gives a row key of the fixed
        // tag, a colon and W7.
        worklistId = data.getSummary().getWorklistId();
        rowId = userHashTag + ":" + worklistId;
        updatedDateTime = new Date();
    }
}
