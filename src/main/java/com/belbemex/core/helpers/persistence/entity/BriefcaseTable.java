package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * This table contains information about batches in app briefcase.
 */
@DatabaseTable(tableName = "BriefcaseTable")
public class BriefcaseTable {

    /**
     * The patient column is named "patientIdHash" while the field is patientId, so queries must
     * use these constants rather than field names.
     */
    public static final String COL_BRIEFCASE_BATCH_NUMBER = "briefcaseBatchNumber";
    public static final String COL_USERNAME_HASH = "usernameHash";
    public static final String COL_PATIENT_ID = "patientIdHash";
    public static final String COL_BATCH_COMPLETION_DATE = "batchCompletionDate";
    public static final String COL_IS_BATCH_COMPLETED = "isBatchCompleted";
    public static final String COL_EXCLUDED_FROM_DOWNLOADED_PATIENTS = "excludedFromDownloadedPatients";

    /**
     * The unique identifier of the batch.
     */
    @DatabaseField(columnName = COL_BRIEFCASE_BATCH_NUMBER, id = true)
    public int briefcaseBatchNumber;
    /**
     * The hash of the username (not the raw username)
     */
    @DatabaseField(columnName = COL_USERNAME_HASH)
    public String usernameHash;
    /**
     * Stored under the "patientIdHash" column, not a column named patientId.
     */
    @DatabaseField(columnName = COL_PATIENT_ID)
    public String patientId;
    @DatabaseField(columnName = COL_BATCH_COMPLETION_DATE)
    public Date batchCompletionDate;
    /**
     * A primitive boolean, so a row built without setting it is saved as false.
     */
    @DatabaseField(columnName = COL_IS_BATCH_COMPLETED)
    public boolean isBatchCompleted;
    /**
     * Indicates if the patient should be excluded from the queries that find the downloaded
     * patients.
     */
    @DatabaseField(columnName = COL_EXCLUDED_FROM_DOWNLOADED_PATIENTS)
    public boolean excludedFromDownloadedPatients;

}
