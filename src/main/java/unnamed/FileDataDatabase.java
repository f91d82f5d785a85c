/*
 * Hands out one database helper per user id, caching each under a weak reference and building a
 * new one when the cached helper is collected or closed. Each helper opens "file_data.db" with a
 * key provider for its user and is built on the application context.
 */
package unnamed;

import android.content.Context;

import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.security.UserId;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FileDataDatabase extends OrmDatabaseHelper<SimpleFileDBIndex> {
    /**
     * Entries whose helper was collected stay in the map until the next getInstance for that user
     * replaces them.
     */
    private static HashMap<UserId, WeakReference<FileDataDatabase>> instances = new HashMap<>();

    public static synchronized FileDataDatabase getInstance(Context context, UserId userId) {
        FileDataDatabase fileDataDatabase;
        synchronized (FileDataDatabase.class) {
            WeakReference<FileDataDatabase> weakReference = instances.get(userId);
            fileDataDatabase = weakReference == null ? null : weakReference.get();
            if (fileDataDatabase == null || !fileDataDatabase.isOpen()) {
                fileDataDatabase = new FileDataDatabase(context.getApplicationContext(), userId);
                instances.put(userId, new WeakReference<>(fileDataDatabase));
            }
        }
        return fileDataDatabase;
    }

    public static void resetDatabase(Context context) {
        // Clears the same file through a helper that has no user key provider.
        new OrmDatabaseHelper<>(context, "file_data.db", 26, SimpleFileDBIndex.class).clearDatabase();
    }

    private FileDataDatabase(Context context, UserId userId) {
        super(context, "file_data.db", 26, SimpleFileDBIndex.class);
        setKeyProvider(new UserKeyProvider(userId));
    }
}
