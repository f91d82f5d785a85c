/*
 * Each property read executes the statement: timestamp through executeInsert, count through
 * executeUpdateDelete.
 */
package unnamed

import android.database.sqlite.SQLiteStatement

internal class SqliteStatementWrapper(private val delegate: SQLiteStatement) : AndroidSqliteStatement(delegate), TimestampedCount {
    override val timestamp : Long
        get() = delegate.executeInsert()

    override val count : Int
    get() = delegate.executeUpdateDelete()
}
