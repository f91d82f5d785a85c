/*
 * Records an editable form for offline use by building a SimpleFileDBIndex of type "offline_form"
 * keyed by the current session user and the current patient, then writing index and form to that
 * user's FileDataDatabase. Both public methods take the user from AuthSession.instance, and
 * createOfflineIndex also needs a current patient from ServiceLocator.
 */
package unnamed;

import android.content.Context;

import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;

import java.io.IOException;

/**
 * Offline index helper.
 */
@Deprecated
public class OfflineFormIndexer {
    private static String buildKey(UserId uid, PatientSearchResult c) {
        // Joins the user id's string form and the patient id with no separator.
        return uid + c.getId();
    }

    private static String uniqueKeyOf(EditableForm form) {
        return form.getUniqueKey();
    }

    public static void saveIndex(Context context, SimpleFileDBIndex idx) throws IOException {
        FileDataDatabase.getInstance(context, AuthSession.instance.getCurrentUserId()).saveIndex(idx);
    }

    /**
     * Save and index editing form.
     */
    public static SimpleFileDBIndex createOfflineIndex(Context context, EditableForm data) {
        final AuthSession s = AuthSession.instance;
        final UserId attachedUserId = s.getCurrentUserId();
        String indexPath = buildKey(attachedUserId, ServiceLocator.getInstance().getCurrentPatient());
        // The form's rootHubName goes into the index's simple data and its unique key into the
        // index, before both are written together.
        SimpleFileDBIndex idx = new SimpleFileDBIndex(attachedUserId, "offline_form", indexPath);
        idx.setSimpleData(data.rootHubName);
        idx.setUniqueKey(uniqueKeyOf(data));
        FileDataDatabase database = FileDataDatabase.getInstance(context, s.getCurrentUserId());
        database.write(idx, data);
        return idx;
    }
}
