/*
 * Keeps one BriefcaseDatabase per user in a static map of weak references. When the old database
 * was collected or closed, it opens a fresh one keyed by a UserKeyProvider for that user.
 */
package unnamed;

import android.content.Context;

import com.belbemex.core.security.UserId;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class SessionProvider {
    private static HashMap<UserId, WeakReference<BriefcaseDatabase>> sessions = new HashMap<>();

    public static BriefcaseDatabase getSession(Context context, UserId userId) {
        WeakReference<BriefcaseDatabase> session = sessions.get(userId);
        BriefcaseDatabase db = session == null ? null : session.get();
        if (db == null || !db.isOpen()) {
            // The application context is used so the cached database does not hold on to the
            // caller's context.
            db = new BriefcaseDatabase(context.getApplicationContext());
            db.setKeyProvider(new UserKeyProvider(userId));
            sessions.put(userId, new WeakReference<>(db));
        }
        return db;
    }
}
