/*
 * Maps one ORMLite row that links a patient to a named sub-worklist within a worklist. The
 * three-argument constructor builds the primary key from all three values and also keeps each
 * value in its own column.
 */
package com.belbemex.core.models.worklist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DbSubWorklistPatientPair")
public class DbSubWorklistPatientPair {

    /**
     * These column names are shared with the field annotations, so queries built with these
     * constants match the stored columns.
     */
    public static final String PATIENT_ID = "patientId";

    public static final String SUB_WORKLIST_NAME = "subWorklistName";
    public static final String WORKLIST_ID = "worklistId";

    @DatabaseField(columnName = PATIENT_ID)
    private String patientId;

    /**
     * Primary key: worklist W1, sub-worklist Ward and patient P9 give W1:Ward:P9. String
     * concatenation writes a null part as the text null.
     */
    @DatabaseField(id = true)
    private String rowId;

    @DatabaseField(columnName = SUB_WORKLIST_NAME)
    private String subWorklistNme;

    @DatabaseField(columnName = WORKLIST_ID)
    private String worklistId;


    /**
     * Leaves every field null. ORMLite uses it when loading rows; code that creates rows should
     * use the three-argument constructor so the row id is set.
     */
    @Deprecated
    public DbSubWorklistPatientPair()
    {
        // Required by ORMLite
    }


    public String getPatientId()
    {
        return patientId;
    }


    public String getRowId()
    {
        return rowId;
    }


    public String getSubWorklistNme()
    {
        return subWorklistNme;
    }


    public String getWorklistId()
    {
        return worklistId;
    }


    public void setPatientId( String patientId )
    {
        this.patientId = patientId;
    }


    public void setRowId( String rowId )
    {
        this.rowId = rowId;
    }


    public void setSubWorklistNme( String subWorklistNme )
    {
        this.subWorklistNme = subWorklistNme;
    }


    public void setWorklistId( String worklistId )
    {
        this.worklistId = worklistId;
    }


    /**
     * @param patientId
     * @param subWorklistName
     * @param worklistId
     */
    public DbSubWorklistPatientPair( String patientId,
                                     String subWorklistName,
                                     String worklistId )
    {
        // Concatinate worklistId:subWorklistName:patientId
        setRowId( worklistId + ":" + subWorklistName + ":" + patientId );
        setPatientId( patientId );
        setSubWorklistNme( subWorklistName );
        setWorklistId( worklistId );
    }

}
