package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.worklist.EncryptedSubWorklist;
import com.belbemex.core.models.worklist.PatientData;
import com.belbemex.core.models.worklist.SubWorklist;
import com.belbemex.core.models.worklist.WorklistSummaryResult;
import com.belbemex.core.security.UserId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The downloaded worklists of one user, each stored encrypted under that user's key, and the
 * clean-up of old briefcase downloads.
 */
public class BriefcaseRepository extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "worklists.db";

    private final Context context;
    private final UserId userId;

    private BriefcaseRepository(Context context, UserId userId) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        this.userId = userId;
    }

    public static BriefcaseRepository forUser(Context context, UserId userId) {
        return new BriefcaseRepository(context.getApplicationContext(), userId);
    }

    /**
     * Removes every user's stored worklists.
     */
    public static void clearAll(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Order in the server's list is not part of the JSON, so it is given back from the list
     * position after decryption; sorting uses it to break ties.
     */
    public static void restoreSubWorklist(SubWorklist subWorklist) {
        if (subWorklist.getWorklistDataResults() != null && subWorklist.getWorklistDataResults().getPatientData() != null) {
            List<PatientData> patients = subWorklist.getWorklistDataResults().getPatientData();
            for (int i = 0; i < patients.size(); i++) {
                patients.get(i).setDefaultOrder(i);
                restorePatient(patients.get(i));
            }
        }
    }

    /**
     * A patient stored without column data gets an empty list, which getColumnDataMap needs.
     */
    public static void restorePatient(PatientData patientData) {
        if (patientData.getColumnData() == null) {
            patientData.setColumnData(new ArrayList<>());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, EncryptedSubWorklist.class);
        } catch (java.sql.SQLException e) {
            LogUtil.logException(this, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, EncryptedSubWorklist.class, true);
        } catch (java.sql.SQLException e) {
            LogUtil.logException(this, e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Records that the worklist's patients finished downloading on the given date. Saving the
     * same worklist again replaces the earlier record.
     */
    public void save(UserId userId, String worklistName, WorklistSummaryResult summary, Date downloadDate) {
        try {
            SubWorklist subWorklist = new SubWorklist();
            subWorklist.setName(worklistName);
            subWorklist.setCreatedDate(downloadDate);
            subWorklist.setDownloadCompletedDate(downloadDate);
            EncryptedSubWorklist row = new EncryptedSubWorklist(userId, subWorklist);
            row.setRowId(EncryptedSubWorklist.getRowId(userId, worklistName, summary));
            row.setUserHashTag(userId.toString());
            row.setDownloadCompletedDate(downloadDate);
            getSubWorklistDao().createOrUpdate(row);
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
    }

    /**
     * Drops this user's worklists (none when nobody is signed in) and all briefcase batches completed more than the given number
     * of days ago.
     */
    public void sync(int days) {
        Date cutoff = new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
        try {
            DeleteBuilder<EncryptedSubWorklist, String> delete = getSubWorklistDao().deleteBuilder();
            delete.where().eq(EncryptedSubWorklist.COLUMN_USER_ID, String.valueOf(userId))
                    .and().lt(EncryptedSubWorklist.COLUMN_DOWNLOAD_COMPLETED_DATE, cutoff);
            delete.delete();
            BriefcaseDatabase.deleteOldBriefcases(context, cutoff);
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
    }

    private Dao<EncryptedSubWorklist, String> getSubWorklistDao() throws java.sql.SQLException {
        return getDao(EncryptedSubWorklist.class);
    }
}
