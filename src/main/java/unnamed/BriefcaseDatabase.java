/*
 * Keeps briefcase batches per user and patient in an ORMLite table beside the file index table
 * handled by the base helper. A batch is created with the next batch number, later marked
 * completed with a timestamp, and looked up by user, patient and completion. Deleting a batch
 * first removes its Briefcase-mode index entries through the base helper's delete, then its own
 * row. A static single-thread executor runs the completion update and the completion-date lookup
 * one at a time in submission order; createBatch waits on the base class's databaseExecutor, and
 * the other queries run on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JavaType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.BriefcaseFileDBIndex;
import com.belbemex.core.helpers.persistence.entity.BriefcaseTable;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.UserId;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BriefcaseDatabase extends OrmDatabaseHelper<BriefcaseFileDBIndex> {
    /**
     * Shared by all instances; its single thread keeps a queued markBatchCompleted update ahead of
     * any findCompletedBatchDate submitted after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void deleteOldBriefcases(Context context, Date date) throws IOException, SQLException {
        BriefcaseDatabase database = new BriefcaseDatabase(context);

        database.removeBatchesOlderThan(date);
    }

    BriefcaseDatabase(Context context) {
        super(context, "briefcase.db", 26, BriefcaseFileDBIndex.class);
    }

    private void removeBatchesOlderThan(Date date) throws IOException, SQLException {
        // Rows without a completion date are skipped and the cut-off is strict, so a batch
        // completed exactly at date is kept; no user or patient filter applies.
        List<BriefcaseTable> table = getBriefcaseDao().queryBuilder().where().isNotNull("batchCompletionDate").and().lt("batchCompletionDate", date).query();

        if(table != null) {
            for(BriefcaseTable t: table) {
                deleteBatch(t.briefcaseBatchNumber);
            }

            LogUtil.debug(BriefcaseDatabase.class, String.format(Locale.UK, "deleteOldBriefcase: %d item removed since %s", table.size(), date));
        }
    }

    private Dao<BriefcaseTable,Integer> getBriefcaseDao() {
        return getDao(BriefcaseTable.class);
    }

    public static void resetDatabase(Context context) {
        BriefcaseDatabase database = new BriefcaseDatabase(context);

        database.recreateTables();
    }

    @Override
    public void recreateTables() {
        super.recreateTables();

        try {
            // Dropping with errors ignored lets this run whether or not the table exists; a
            // failure to drop or create is only printed.
            TableUtils.dropTable(connectionSource, BriefcaseTable.class, true);
            TableUtils.createTable(connectionSource, BriefcaseTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    Date findCompletedBatchDate(final UserId userId, final PatientSearchResult searchResult) throws InterruptedException, ExecutionException {
        // Runs on the single-thread executor while the caller blocks on get(), so an update queued
        // earlier by markBatchCompleted is applied first; the highest completed batch number for
        // the user and patient wins.
        Future<BriefcaseTable> ret = executor.submit(new Callable<BriefcaseTable>() {
            @Override
            public BriefcaseTable call() throws SQLException {
                String userIdVal = userId.toString();
                String patientId = searchResult.getId();


                return getBriefcaseDao().queryBuilder().orderBy("briefcaseBatchNumber",false).where().eq("patientIdHash", patientId).and().eq("usernameHash",userIdVal).and().eq("isBatchCompleted", Boolean.TRUE).queryForFirst();
            }
        });



        BriefcaseTable table = ret.get();
        // Null when no completed batch matches.
        return table == null ? null : table.batchCompletionDate;
    }

    public void markBatchCompleted(int batchId) throws IOException {
        try {
            // The update is built on the caller thread, where a SQLException becomes an
            // IOException, but runs later on the executor; the method returns before the row
            // changes, and a failure during the update is only printed.
            UpdateBuilder<BriefcaseTable,Integer> builder = getBriefcaseDao().updateBuilder();

            builder.updateColumnValue("isBatchCompleted", Boolean.TRUE);
            // The completion time is taken when the update is built, not when it runs.
            builder.updateColumnValue("batchCompletionDate", new Date());
            builder.where().idEq(batchId);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        builder.update();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public int createBatch(final UserId userId, final PatientSearchResult searchResult) throws IOException {

        Future<Integer> taskRet = databaseExecutor.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                String userIdVal = userId.toString();
                String patientId = searchResult.getId();

                Dao<BriefcaseTable, Integer> dao = getBriefcaseDao();

                int nextBatchId = 0;
                // The highest number across all users is used, e.g. with 4 as the highest the new
                // batch gets 5; an empty table gives 0.
                BriefcaseTable maxBatch = dao.queryBuilder().orderBy("briefcaseBatchNumber", false).queryForFirst();

                if (maxBatch != null) {
                    nextBatchId = maxBatch.briefcaseBatchNumber + 1;
                }

                BriefcaseTable table = new BriefcaseTable();
                table.briefcaseBatchNumber = nextBatchId;
                table.usernameHash = userIdVal;
                table.patientId = patientId;

                dao.create(table);

                return nextBatchId;
            }
        });

        try {
            // Blocks until the insert finishes; any failure, including the task's SQLException,
            // reaches the caller as an IOException.
            return taskRet.get();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void deleteBatch(int briefcaseBatchId) throws IOException {
        try {
            Dao<BriefcaseTable,Integer> briefcaseDao = getBriefcaseDao();
            // Only index entries of this batch in Briefcase mode are removed; entries in other
            // modes stay.
            List<BriefcaseFileDBIndex> table = getIndexDao().queryBuilder().where().eq("briefcaseBatchNumber", briefcaseBatchId).and().eq("mode", BriefcaseFileDBIndex.Mode.Briefcase).query();

            for(BriefcaseFileDBIndex file : table) {
                delete(file);
            }

            // The batch number serves as the row id here.
            briefcaseDao.deleteById(briefcaseBatchId);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public void deleteOlderBatches(UserId userId, PatientSearchResult searchResult, int minValue) throws IOException, SQLException {
        final String userIdVal = userId.toString();
        final String patientId = searchResult.getId();

        // The limit is strict: e.g. minValue 5 deletes this user's batches 0 to 4 for the patient
        // and keeps 5 onward.
        List<BriefcaseTable> table = getBriefcaseDao().queryBuilder().where().eq("usernameHash",userIdVal).and().lt("briefcaseBatchNumber", minValue).and().eq("patientIdHash", patientId).query();

        if(table != null) {
            for(BriefcaseTable t: table) {
                deleteBatch(t.briefcaseBatchNumber);
            }
        }
    }

    public int findCompletedBatchNumber(UserId userId, PatientSearchResult searchResult) throws SQLException {
        String userIdVal = userId.toString();
        String patientId = searchResult.getId();

        // Runs on the caller thread, not the executor, so a completion still queued by
        // markBatchCompleted may not be seen yet.
        BriefcaseTable table = getBriefcaseDao().queryBuilder().orderBy("briefcaseBatchNumber", false).where().eq("usernameHash",userIdVal).and().eq("patientIdHash", patientId).and().eq("isBatchCompleted",Boolean.TRUE).queryForFirst();

        // -1 means no completed batch matches.
        return table == null ? -1 : table.briefcaseBatchNumber;
    }

    public <T> T findFileForCompletedBatch(BriefcaseFileDBIndex index, JavaType type) throws IOException {
        try {
            Dao<BriefcaseTable,Integer> batchDao = getBriefcaseDao();
            // Entries for the key, highest batch number first.
            List<BriefcaseFileDBIndex> table = getIndexDao().queryBuilder().orderBy("briefcaseBatchNumber", false).where().eq("queryKey", index.getQueryKey()).and().eq("mode", BriefcaseFileDBIndex.Mode.Briefcase).query();

            BriefcaseFileDBIndex selectedIndex = null;
            SelectArg selectCompletedOfBriefcase = new SelectArg();
            // One prepared query is reused, with only the SelectArg value changed for each entry.
            PreparedQuery<BriefcaseTable> countQuery = batchDao.queryBuilder().where().eq("isBatchCompleted", Boolean.TRUE).and().eq("briefcaseBatchNumber", selectCompletedOfBriefcase).prepare();

            // The first entry whose batch is completed wins, which is the file from the highest
            // completed batch; if none is completed, selectedIndex stays null and that null goes
            // to readEntry.
            for(BriefcaseFileDBIndex dbIndex : table) {
                selectCompletedOfBriefcase.setValue(dbIndex.getBriefcaseBatchNumber());

                BriefcaseTable count = batchDao.queryForFirst(countQuery);

                if(count != null) {
                    selectedIndex = dbIndex;
                    break;
                }
            }
            LogUtil.logJson(this, selectedIndex);
            return readEntry(selectedIndex, type);
        } catch (SQLException | IOException _ex) {
            throw new IOException(_ex);
        }
    }

    public <T> T findLatestFile(BriefcaseFileDBIndex index, JavaType type) throws IOException {

        try {
            // Unlike findFileForCompletedBatch, this ignores completion and uses the given index's
            // own mode, taking the entry with the latest lastUpdateDate.
            BriefcaseFileDBIndex result = getIndexDao().queryBuilder().orderBy("lastUpdateDate", false).where().eq("queryKey", index.getQueryKey()).and().eq("mode", index.getMode()).queryForFirst();

            return readEntry(result, type);
        } catch (SQLException | IOException _ex) {
            throw new IOException(_ex);
        }

    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // The base tables are created first, then the batch table; a failure is printed and
        // creation continues.
        super.onCreate(sqliteDatabase, connectionSource);

        try {
            TableUtils.createTable(connectionSource, BriefcaseTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
