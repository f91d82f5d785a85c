/*
 * Declares closeable binding of null, text, double, long and byte-array values to indexed
 * parameters.
 */
package unnamed

import java.io.Closeable

interface ParamBinder : Closeable {
    fun bindNull(index: Int)
    fun bindString(index: Int, value: String)
    fun bindDouble(index: Int, value: Double)
    fun bindLong(index: Int, value: Long)
    fun bindBlob(index: Int, value: ByteArray)
}
