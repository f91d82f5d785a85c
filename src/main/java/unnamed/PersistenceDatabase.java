package unnamed;

import android.content.Context;

import com.belbemex.core.helpers.persistence.entity.ImageDataFileDBIndex;

/**
 * The process-wide store of image data that responses carried inline (see ImageCache). Images are
 * not user data, so it has no key provider and its files are not encrypted.
 */
public class PersistenceDatabase extends OrmDatabaseHelper<ImageDataFileDBIndex> {
    private static PersistenceDatabase instance;

    private PersistenceDatabase(Context context) {
        super(context, "persistence.db", 1, ImageDataFileDBIndex.class);
    }

    public static synchronized PersistenceDatabase getInstance(Context context) {
        if (instance == null || !instance.isOpen()) {
            instance = new PersistenceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static void resetDatabase(Context context) {
        getInstance(context).clearDatabase();
    }
}
