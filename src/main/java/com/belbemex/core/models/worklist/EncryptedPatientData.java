/*
 * Stores one PatientData as a database row through the JsonEncryptedDataWrapper base, with plain
 * columns for the user tag, patient id, a composite row key and the last viewed date. The
 * constructor fills these columns from the user and the patient. When the wrapped object is handed
 * back, the date from the column is copied into it before the object goes to BriefcaseRepository.
 */
package com.belbemex.core.models.worklist;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.helpers.persistence.entity.JsonEncryptedDataWrapper;
import com.belbemex.core.security.UserId;

import java.util.Date;

import unnamed.BriefcaseRepository;

@DatabaseTable( tableName = "EncryptedPatientData" )
public class EncryptedPatientData
        extends JsonEncryptedDataWrapper< PatientData >
{

    /**
     * Column names shared with the field annotations, for use in queries on this table.
     */
    public static final String COLUMN_LAST_VIEWED_DATE = "lastViewedDate";
    public static final String COLUMN_PATIENT_ID       = "patientId";
    public static final String COLUMN_USER_ID          = "userHashTag";

    @DatabaseField( columnName = COLUMN_USER_ID )
    private String userHashTag;

    @DatabaseField( columnName = COLUMN_PATIENT_ID )
    private String patientDbId;

    @DatabaseField( id = true )
    private String rowId;

    @DatabaseField( columnName = COLUMN_LAST_VIEWED_DATE )
    private Date lastViewedDate;

    /**
     * Private, so other classes must use the constructor that takes a user and patient data.
     */
    private EncryptedPatientData() {
    }


    @Override
    protected Class< PatientData > getDataClass()
    {
        return PatientData.class;
    }


    public Date getLastViewedDate()
    {
        return lastViewedDate;
    }


    public String getPatientDbId()
    {
        return patientDbId;
    }


    public String getRowId()
    {
        return rowId;
    }

    public String getUserHashTag() {
        return userHashTag;
    }


    @Override
    protected void onDecryptData( PatientData patientData )
    {
        // The column value overwrites the date on the restored object, so a date changed through
        // setLastViewedDate is the one the caller sees. It is set before restorePatient runs.
        patientData.setLastViewedDate( lastViewedDate );
        BriefcaseRepository.restorePatient( patientData );
    }


    public void setLastViewedDate( Date lastViewedDate )
    {
        this.lastViewedDate = lastViewedDate;
    }


    /**
     * @param patientDbId the patientDbId to set
     */
    public void setPatientDbId( String patientDbId )
    {
        this.patientDbId = patientDbId;
    }


    /**
     * @param rowId the rowId to set
     */
    public void setRowId( String rowId )
    {
        this.rowId = rowId;
    }


    public void setUserHashTag( String userHashTag )
    {
        this.userHashTag = userHashTag;
    }


    public EncryptedPatientData( UserId user, PatientData patientData )
            throws CryptoInitializationException {
        super( user, patientData );

        // Set values for indexable columns
        userHashTag = user.toString();
        // Requires demographic data to be present. User U and patient id 42 give row key U:42, so
        // each user has at most one row per patient id.
        patientDbId = patientData.getDemographicData().getId();
        rowId = userHashTag + ":" + patientData.getDemographicData().getId();
        lastViewedDate = patientData.getLastViewedDate();

    }
}
