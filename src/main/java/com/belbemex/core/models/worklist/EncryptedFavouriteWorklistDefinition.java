/*
 * Stores a favourite worklist definition as a database row through the JsonEncryptedDataWrapper
 * base. It adds plain columns for a user tag, the worklist id, a row key and the time the object
 * was built. Every row gets the same fixed user tag whatever UserId is passed in, so the key
 * depends on the worklist alone.
 */
package com.belbemex.core.models.worklist;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.helpers.persistence.entity.JsonEncryptedDataWrapper;
import com.belbemex.core.security.UserId;

import java.util.Date;

@DatabaseTable( tableName = "EncryptedFavouriteWorklistDefinition" )
public class EncryptedFavouriteWorklistDefinition
        extends JsonEncryptedDataWrapper< WorklistDefinition >
{

    public static final String COLUMN_USER_TAG      = "userHashTag";
    public static final String COLUMN_WORKLIST_ID   = "worklist_id";

    private static final String DATABASE_COMMON_USER_ID = "rapport_user";

    @DatabaseField( columnName = COLUMN_USER_TAG  )
    private String userHashTag;

    @DatabaseField( columnName = COLUMN_WORKLIST_ID )
    private String worklistId;

    @DatabaseField( id = true )
    private String rowId;

    @DatabaseField( columnName = "updatedDateTime" )
    private Date updatedDateTime;

    public EncryptedFavouriteWorklistDefinition() {
    }

    @Override
    protected Class<WorklistDefinition> getDataClass() {
        return WorklistDefinition.class;
    }

    public String getRowId()
    {
        return rowId;
    }

    public String getWorklistId() {
        return worklistId;
    }

    /**
     * Leaves the restored definition unchanged, unlike the patient and sub-worklist wrappers.
     */
    @Override
    protected void onDecryptData(WorklistDefinition worklistDefinition)
    {
        // Must be overriden
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

    public EncryptedFavouriteWorklistDefinition(UserId user, WorklistDefinition data)
            throws CryptoInitializationException {

        super(user, data);

        userHashTag = DATABASE_COMMON_USER_ID;
        // Requires the definition to have a summary. Worklist id W7 gives a key made of the fixed
        // tag, a colon and W7, so saving the same worklist again gives the same key.
        worklistId = data.getSummary().getWorklistId();
        rowId = userHashTag + ":" + worklistId;
        updatedDateTime = new Date();
    }
}
