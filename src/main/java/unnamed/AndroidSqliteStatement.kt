/*
 * Adapts an Android SQLiteProgram to ParamBinder by forwarding every bind call and close unchanged
 * to the wrapped program, so parameter indexes follow SQLite's rule that the first parameter is 1.
 */
package unnamed

import android.database.sqlite.SQLiteProgram

open class AndroidSqliteStatement(private val delegate: SQLiteProgram) : ParamBinder {
    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }

    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun close() {
        delegate.close()
    }
}
