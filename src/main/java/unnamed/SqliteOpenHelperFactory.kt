/*
 * Implements SqliteOpenHelper.Factory by passing the configuration's context, name, callback,
 * useNoBackup and allowDataLoss into a new SqliteOpenHelperImpl on each call.
 */
package unnamed

class SqliteOpenHelperFactory : SqliteOpenHelper.Factory {
    override fun create(configuration: SqliteOpenHelper.Configuration): SqliteOpenHelper {
        return SqliteOpenHelperImpl(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackup,
            configuration.allowDataLoss
        )
    }
}
