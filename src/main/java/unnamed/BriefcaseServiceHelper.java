package unnamed;

import android.app.Activity;
import android.content.ServiceConnection;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.services.BoundService;
import com.belbemex.core.services.OfflineBriefcaseService;

import java.util.Date;

/**
 * What screens ask of the briefcase: start a patient's download, when it last completed, remove a
 * downloaded batch, and bind to the download service.
 */
public class BriefcaseServiceHelper {

    /**
     * Queues the patient's briefcase for the signed-in user and returns the task key.
     */
    public static String startBriefcase(Activity activity, PatientSearchResult patient) {
        return OfflineBriefcaseService.startFromActivity(activity, createRequest(patient));
    }

    /**
     * The task key that startBriefcase gives for this patient and user, without starting anything.
     */
    public static String getBriefcaseKey(Activity activity, PatientSearchResult patient) {
        return OfflineBriefcaseService.encodeRequest(createRequest(patient));
    }

    private static OfflineBriefcaseService.TaskRequest createRequest(PatientSearchResult patient) {
        OfflineBriefcaseService.TaskRequest request = new OfflineBriefcaseService.TaskRequest();
        request.patient = patient;
        request.userId = AuthSession.instance.getCurrentUserId();
        request.properties = ApiControlRegistry.getControl(request.userId).copyRequestProperties();
        request.name = patient.getId();
        return request;
    }

    /**
     * When the patient's newest completed briefcase finished; null if there is none.
     */
    public static Date getLastUpdated(PatientSearchResult patient) {
        UserId userId = AuthSession.instance.getCurrentUserId();
        try {
            return SessionProvider.getSession(CoreApplication.getAppContext(), userId).findCompletedBatchDate(userId, patient);
        } catch (Exception e) {
            LogUtil.logException(BriefcaseServiceHelper.class, e);
            return null;
        }
    }

    /**
     * Removes a downloaded batch; a task that never created one (a negative number) has nothing
     * to remove.
     */
    public static void delete(int batchNumber) {
        if (batchNumber < 0) {
            return;
        }
        try {
            SessionProvider.getSession(CoreApplication.getAppContext(), AuthSession.instance.getCurrentUserId()).deleteBatch(batchNumber);
        } catch (Exception e) {
            LogUtil.logException(BriefcaseServiceHelper.class, e);
        }
    }

    public static ServiceConnection bind(Activity activity, BoundService.ServiceConnectionCallback<OfflineBriefcaseService> callback) {
        return OfflineBriefcaseService.connect(activity, callback);
    }

    public static void unbind(Activity activity, ServiceConnection connection) {
        if (connection != null) {
            activity.unbindService(connection);
        }
    }
}
