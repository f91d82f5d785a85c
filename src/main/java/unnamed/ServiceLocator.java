package unnamed;

import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.models.alerts.ContextAlerts;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.models.worklist.EpisodeContext;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;

/**
 * The signed-in session's shared state: the patient whose record the app shows (set at sign-in),
 * the patient contexts every request carries, and the patient's context alerts.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private volatile PatientSearchResult currentPatient;
    private volatile ContextAlerts contextAlerts;
    private volatile EpisodeContext episodeContext;

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * The session that holds the signed-in patient; one for the whole app.
     */
    public static ServiceLocator getPatientSession() {
        return instance;
    }

    public PatientSearchResult getCurrentPatient() {
        return currentPatient;
    }

    public void setPatient(PatientSearchResult patient) {
        this.currentPatient = patient;
    }

    /**
     * The contexts of the current patient, or null before a patient is set.
     */
    public PatientContexts getPatientContexts() {
        PatientSearchResult patient = currentPatient;
        return patient != null ? patient.getPatientContexts() : null;
    }

    /**
     * The id of the signed-in account, or null when nobody is signed in.
     */
    public String getCurrentUserId() {
        UserId userId = AuthSession.INSTANCE.getCurrentUserId();
        return userId != null ? userId.toString() : null;
    }

    public ContextAlerts getContextAlerts() {
        return contextAlerts;
    }

    public void setContextAlerts(ContextAlerts contextAlerts) {
        this.contextAlerts = contextAlerts;
    }

    /**
     * The episode the current patient is seen in (its id, type and site), or null when none is
     * set; callers then fall back to their own defaults.
     */
    public EpisodeContext getEpisodeContext() {
        return episodeContext;
    }

    public void setEpisodeContext(EpisodeContext episodeContext) {
        this.episodeContext = episodeContext;
    }

    /**
     * A new sign-in starts without the previous session's hubs and alerts.
     */
    public void onLogin() {
        contextAlerts = null;
        HubAssemblyRegistry.getInstance().clearAssemblies();
    }
}
