/*
 * Stores DataValue lists in a local ORMLite database under a composite key of user, hashed patient
 * id and a subclass-defined key, encrypting each value with CryptoManager. saveValues builds the
 * key row and content rows and hands both inserts to one shared single-thread executor, so the key
 * row is written before its content rows but after saveValues returns. loadValues and nextIndex
 * query synchronously, joining content rows to the key row rebuilt from the same inputs and
 * filtering by batch number and index.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.facebook.crypto.exception.CryptoInitializationException
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.belbemex.core.helpers.persistence.entity.DataValueContentEntity
import com.belbemex.core.helpers.persistence.entity.DataValueKeyEntity
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.core.security.CryptoManager
import com.belbemex.core.security.UserId
import java.sql.SQLException
import java.util.concurrent.Executors

abstract class DataValueDbHelper<Key>(context: Context)
    : OrmLiteSqliteOpenHelper(context.applicationContext, "datavalues.db", null, 5)
{

    companion object
    {
        // Shared by every helper instance; being single-threaded, it runs tasks one at a time in
        // submission order, which keeps each key insert ahead of the content inserts that
        // reference it.
        private val executor = Executors.newSingleThreadExecutor()

        // Errors here are printed only and never reach the saveValues caller.
        private fun insertKeyEntity(helper: DataValueDbHelper<*>, keyEntity: DataValueKeyEntity)
        {
            try { helper.keyDao.createIfNotExists(keyEntity) }
            catch (e: SQLException) { e.printStackTrace() }
        }

        private fun insertContentEntities(helper : DataValueDbHelper<*>, entityList: ArrayList<DataValueContentEntity>)
        {
            try
            {
                // All creates run inside one ORMLite batch call; an exception is printed and not
                // rethrown.
                helper.contentDao.callBatchTasks {
                    entityList.forEach { helper.contentDao.create(it) }
                }
            } catch (ex: Exception) { ex.printStackTrace() }
        }
    }

    /**
     * Both DAOs are looked up on first use, not at construction.
     */
    private val contentDao: Dao<DataValueContentEntity, Int> by lazy { getDao(DataValueContentEntity::class.java) }
    private val keyDao: Dao<DataValueKeyEntity, String> by lazy { getDao(DataValueKeyEntity::class.java) }

    fun recreateTables()
    {
        try
        {
            // Drops pass ignoreErrors, so a missing table does not stop the rebuild; key and
            // content tables are dropped and created together.
            TableUtils.dropTable<DataValueKeyEntity, Any>(connectionSource, DataValueKeyEntity::class.java, true)
            TableUtils.dropTable<DataValueContentEntity, Any>(connectionSource, DataValueContentEntity::class.java, true)
            TableUtils.createTable(connectionSource, DataValueKeyEntity::class.java)
            TableUtils.createTable(connectionSource, DataValueContentEntity::class.java)
        } catch (e: SQLException)
        { e.printStackTrace() }
    }

    @Throws(CryptoInitializationException::class)
    fun saveValues(key: Key, values: List<DataValue>, userId: UserId, patient: PatientSearchResult, briefcaseBatchNumber: Int)
    {
        val keyEntity = buildKeyEntity(userId, patient, key)

        // Queued before any encryption below, so the key row may be written even if a later
        // encryption throws.
        executor.submit { insertKeyEntity(this, keyEntity) }

        val contentEntityList = ArrayList<DataValueContentEntity>()

        values.forEach { value ->

            if (value.value == null)
                // Values whose value is null are skipped and never stored.
                return@forEach

            val contentEntity = DataValueContentEntity()

            contentEntity.briefcaseBatchNumber = briefcaseBatchNumber
            contentEntity.key = keyEntity
            val path = value.path

            // The offset is taken from each path, as their prefixes can differ in length. Example:
            // "items[12].name" gives offset 5, end 8 and index 12.
            val pathDelimiterOffset = path.indexOf("[", 0)

            val indexEndDelimiterOffset = path.indexOf("]", pathDelimiterOffset)

            contentEntity.path = path
            contentEntity.dataDictionaryId = value.dataDictionaryId
            contentEntity.lastUpdatedBy = value.lastUpdatedBy
            contentEntity.lastUpdatedDate = value.lastUpdatedDate
            // When parsing fails the index is stored as null: "name" has no brackets, both offsets
            // are -1, and substring(0, -1) throws.
            contentEntity.index = try
            {
                path.substring(pathDelimiterOffset + 1, indexEndDelimiterOffset).toInt()
            }
            catch (ignore: Exception)
            {
                null
            }

            val data = value.value

            // Encryption runs on the calling thread, so a CryptoInitializationException reaches
            // the caller before any content is queued.
            contentEntity.valueEncrypted = CryptoManager.instance.encrypt(userId, data)

            contentEntityList.add(contentEntity)
        }
        executor.submit { insertContentEntities(this, contentEntityList) }
    }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource)
    {
        try
        {
            TableUtils.createTable(connectionSource, DataValueKeyEntity::class.java)
            TableUtils.createTable(connectionSource, DataValueContentEntity::class.java)
        }
        catch (e: SQLException)
        {
            e.printStackTrace()
        }
    }

    /**
     * Any version change drops and rebuilds both tables, discarding all stored values.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int)
    {
        recreateTables()
    }

    @Throws(SQLException::class)
    fun loadValues(key: Key, userId: UserId, patient: PatientSearchResult, briefcaseBatchNumber: Int, minIndex: Int, maxIndex: Int) : List<DataValue>
    {
        val dataValueKeyEntity = buildKeyEntity(userId, patient, key)

        val keyQueryBuilder = keyDao.queryBuilder()
        val contentQueryBuilder = contentDao.queryBuilder()
        // The key is rebuilt from the same user, patient and key inputs as saveValues, so only
        // rows saved under that triple match.
        keyQueryBuilder.where().idEq(dataValueKeyEntity.id)
        // Keeps rows of the given batch with index from minIndex to maxIndex, both inclusive, in
        // ascending order.
        contentQueryBuilder
            .orderBy("index", true).where()
            .eq("briefcaseBatchNumber", briefcaseBatchNumber).and()
            .ge("index", minIndex).and()
            .le("index", maxIndex)
        contentQueryBuilder.join(keyQueryBuilder)

        val contentList = contentQueryBuilder.query()

        val dataList = ArrayList<DataValue>()

        contentList.forEach {

            val dataValue = DataValue()

            dataValue.path = it.path
            dataValue.dataDictionaryId = it.dataDictionaryId
            // Index and batch number are not copied back; decryption uses the userId passed in,
            // which must match the one given to saveValues.
            dataValue.value = CryptoManager.instance.decrypt(userId, it.valueEncrypted)

            dataValue.lastUpdatedBy = it.lastUpdatedBy
            dataValue.lastUpdatedDate = it.lastUpdatedDate

            dataList.add(dataValue)
        }

        return dataList
    }

    @Throws(SQLException::class)
    fun nextIndex(key: Key, userId: UserId, patient: PatientSearchResult, briefcaseBatchNumber: Int) : Int
    {
        val dataValueKeyEntity = buildKeyEntity(userId, patient, key)

        val keyQueryBuilder = keyDao.queryBuilder()
        val contentQueryBuilder = contentDao.queryBuilder()

        keyQueryBuilder.where().idEq(dataValueKeyEntity.id)
        contentQueryBuilder
            .orderBy("index", false).where()
            .eq("briefcaseBatchNumber", briefcaseBatchNumber)
        contentQueryBuilder.join(keyQueryBuilder)

        // Sorting index descending and taking the first row yields the largest stored index, so a
        // highest index of 4 gives 5; no rows for this key and batch gives 0.
        val result = contentQueryBuilder.queryForFirst()
        return result?.let { it.index + 1 } ?: 0
    }

    private fun buildKeyEntity(userId: UserId, patient: PatientSearchResult, key: Key): DataValueKeyEntity
    {
        val userIdString = userId.toString()
        val patientIdHash = CryptoManager.instance.sha256Hash(patient.id)
        val keyString = keyToString(key)

        return DataValueKeyEntity()
            .apply {
                // Plain concatenation, so the same user, patient and key always produce the same
                // id, letting createIfNotExists skip a key already stored.
                id = userIdString + patientIdHash + keyString
            }
    }

    /**
     * Must return the same string for equal keys, since it becomes part of the stored id.
     */
    protected abstract fun keyToString(key: Key): String
}
