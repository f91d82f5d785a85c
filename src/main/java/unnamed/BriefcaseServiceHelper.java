package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.services.BoundService;
import com.belbemex.core.services.OfflineBriefcaseService;

import java.io.IOException;
import java.util.Date;

/**
 * The screens' way to the offline briefcase: binding to the download service, starting a
 * patient's download for the signed-in user, and reading or deleting the user's downloaded
 * batches in the user's briefcase database.
 */
public final class BriefcaseServiceHelper {

    private BriefcaseServiceHelper() {
    }

    public static ServiceConnection bind(Activity activity, BoundService.ServiceConnectionCallback<OfflineBriefcaseService> callback) {
        return OfflineBriefcaseService.connect(activity, callback);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    /**
     * Starts the download of the patient's briefcase and returns its task key, the key the
     * service's listeners and tasks go by; null when nobody is signed in.
     */
    public static String startBriefcase(Activity activity, PatientSearchResult patient) {
        OfflineBriefcaseService.TaskRequest request = createRequest(patient);
        return request == null ? null : OfflineBriefcaseService.startFromActivity(activity, request);
    }

    /**
     * The task key that startBriefcase gives for this patient and user, without starting anything.
     */
    public static String getBriefcaseKey(Activity activity, PatientSearchResult patient) {
        OfflineBriefcaseService.TaskRequest request = createRequest(patient);
        return request == null ? null : OfflineBriefcaseService.encodeRequest(request);
    }

    /**
     * When the patient's latest completed download finished for the signed-in user, or null.
     */
    public static Date getLastUpdated(PatientSearchResult patient) {
        UserId userId = AuthSession.instance.getCurrentUserId();
        if (userId == null || patient == null) {
            return null;
        }
        try {
            return ApiControlRegistry.getControl(userId).getControl().findCompletedBatchDate(userId, patient);
        } catch (Exception e) {
            LogUtil.error(BriefcaseServiceHelper.class, "Unable to read the briefcase date: " + e);
            return null;
        }
    }

    /**
     * Deletes a downloaded batch (a task's result) and its files; negative results have none.
     */
    public static void delete(int batchNumber) {
        UserId userId = AuthSession.instance.getCurrentUserId();
        if (userId == null || batchNumber < 0) {
            return;
        }
        try {
            ApiControlRegistry.getControl(userId).getControl().deleteBatch(batchNumber);
        } catch (IOException e) {
            LogUtil.error(BriefcaseServiceHelper.class, "Unable to delete briefcase batch " + batchNumber + ": " + e);
        }
    }

    private static OfflineBriefcaseService.TaskRequest createRequest(PatientSearchResult patient) {
        UserId userId = AuthSession.instance.getCurrentUserId();
        if (userId == null || patient == null) {
            return null;
        }
        OfflineBriefcaseService.TaskRequest request = new OfflineBriefcaseService.TaskRequest();
        request.patient = patient;
        request.name = patient.getFullName();
        request.userId = userId;
        request.properties = ApiControlRegistry.getControl(userId).copyRequestProperties();
        return request;
    }
}
