/*
 * ORMLite entity for file-index rows that belong to a briefcase batch, adding a batch number, a
 * Cache or Briefcase mode and an encrypted flag to the inherited FileDBIndex columns. Its unique
 * key is computed from mode and batch number instead of being set directly.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BriefcaseFileDBIndex")
public class BriefcaseFileDBIndex extends FileDBIndex {
    public enum Mode {
        Cache,
        Briefcase;
    }

    public static final String COL_BRIEFCASE_BATCH_NUMBER = "briefcaseBatchNumber";
    public static final String COL_MODE = "mode";
    public static final String COL_ENCRYPTED = "encrypted";

    @DatabaseField(columnName = COL_BRIEFCASE_BATCH_NUMBER)
    private int briefcaseBatchNumber;
    @DatabaseField(columnName = COL_MODE)
    private BriefcaseFileDBIndex.Mode mode;
    @DatabaseField(columnName = COL_ENCRYPTED)
    private boolean encrypted;

    public int getBriefcaseBatchNumber() {
        return briefcaseBatchNumber;
    }

    public BriefcaseFileDBIndex.Mode getMode() {
        return mode;
    }

    @Override
    public String getUniqueKey() {
        // Example: mode Briefcase and batch 12 give "Briefcase12". Throws NullPointerException
        // while mode is unset. The parent maps uniqueKey with useGetSet, so ORMLite reads this
        // override when writing the row and stores the derived value.
        return mode.name() + briefcaseBatchNumber;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setBriefcaseBatchNumber(int briefcaseBatchNumber) {
        this.briefcaseBatchNumber = briefcaseBatchNumber;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setMode(BriefcaseFileDBIndex.Mode mode) {
        this.mode = mode;
    }
}
