/*
 * Stores a SubWorklist as a database row through the JsonEncryptedDataWrapper base, with plain
 * columns for the user tag, a composite row key and the download completion date. The constructor
 * fills these from the user and the sub-worklist. getDecryptedData copies the download date from
 * the column onto the object returned by the base class, and onDecryptData passes a restored
 * sub-worklist to BriefcaseRepository.
 */
package com.belbemex.core.models.worklist;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.helpers.persistence.entity.JsonEncryptedDataWrapper;
import com.belbemex.core.security.UserId;

import java.util.Date;

import unnamed.BriefcaseRepository;

@DatabaseTable( tableName = "EncryptedSubWorklist" )
public class EncryptedSubWorklist
        extends JsonEncryptedDataWrapper< SubWorklist >
{

    public static final String COLUMN_USER_ID                 = "userHashTag";
    public static final String COLUMN_DOWNLOAD_COMPLETED_DATE = "COLUMN_DOWNLOAD_COMPLETED_DATE";

    @DatabaseField( columnName = COLUMN_USER_ID )
    private String userHashTag;

    @DatabaseField( id = true )
    private String rowId;

    @DatabaseField( columnName = COLUMN_DOWNLOAD_COMPLETED_DATE )
    private Date     downloadCompletedDate;

    public EncryptedSubWorklist() {
    }

    /**
     * Joins the user, the sub-worklist name and the summary's toString with colons, in that order.
     * Rows written under one summary text are found again only while that toString output stays
     * the same.
     */
    public static String getRowId(UserId user, String name, WorklistSummaryResult summary) {
        return  user.toString() + ":" + name + ":" + summary.toString();
    }


    @Override
    protected Class< SubWorklist > getDataClass()
    {
        return SubWorklist.class;
    }


    public Date getDownloadCompletedDate()
    {
        return downloadCompletedDate;
    }


    public String getUserHashTag() {
        return userHashTag;
    }


    @Override
    protected void onDecryptData( SubWorklist subWorklist )
    {
        BriefcaseRepository.restoreSubWorklist( subWorklist );
    }


    @Override
    public SubWorklist getDecryptedData( UserId userId )
    {
        // The stored column takes precedence over any date inside the restored data, so calling
        // setDownloadCompletedDate on this row changes what callers receive.
        SubWorklist worklist = super.getDecryptedData( userId );
        worklist.setDownloadCompletedDate( downloadCompletedDate );
        return worklist;
    }


    public void setDownloadCompletedDate( Date downloadCompletedDate )
    {
        this.downloadCompletedDate = downloadCompletedDate;
    }


    public void setRowId( String rowId )
    {
        this.rowId = rowId;
    }


    public void setUserHashTag( String userHashTag )
    {
        this.userHashTag = userHashTag;
    }


    public EncryptedSubWorklist( UserId user, SubWorklist data )
            throws CryptoInitializationException {
        super( user, data );

        // Set values for indexable columns
        WorklistSummaryResult summaryResult = data.getWorklistDefinition().getSummary();
        String name = data.getName();
        userHashTag = user.toString();
        rowId = getRowId(user, name, summaryResult);
        downloadCompletedDate = data.getDownloadCompletedDate();
    }

    public String getRowId()
    {
        return rowId;
    }
}
