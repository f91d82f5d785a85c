/*
 * Holds a query string with optional positional arguments and binds them onto a ParamBinder: bind
 * passes the whole array to the companion, which walks it in order and picks one binder call per
 * value type.
 */
package unnamed

import android.annotation.SuppressLint

class BindableQuery @JvmOverloads constructor(
        private val query: String,
        private val bindArgs: Array<Any?>? = null
) : ListenerHolder {

    override fun name(): String {
        return query
    }

    override fun bind(statement: ParamBinder) {
        ArgBinder.bindAll(statement, bindArgs)
    }

    companion object ArgBinder {
        private fun bindArg(statement: ParamBinder, index: Int, value: Any?) {
            // Int, Short and Byte widen to long, Float widens to double, and Boolean becomes 1 or
            // 0. Any other type, such as a List, throws IllegalArgumentException.
            when (value) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, value)
                is Float -> statement.bindDouble(index, value.toDouble())
                is Double -> statement.bindDouble(index, value)
                is Long -> statement.bindLong(index, value)
                is Int -> statement.bindLong(index, value.toLong())
                is Short -> statement.bindLong(index, value.toLong())
                is Byte -> statement.bindLong(index, value.toLong())
                is String -> statement.bindString(index, value)
                // Bind Booleans as Long values
                is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
                else -> throw IllegalArgumentException("Cannot bind $value at index $index Supported " +
                        "types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String")
            }
        }

        @JvmStatic
        @SuppressLint("SyntheticAccessor")
        fun bindAll(statement: ParamBinder, os: Array<Any?>?) {
            if (os == null) return
            var i = 0
            for (`object` in os) {
                // Pre-increment makes positions start at 1, so args [5, "x", true] bind as long 5
                // at 1, string "x" at 2 and long 1 at 3.
                bindArg(statement, ++i, `object`)
            }
        }
    }
}
