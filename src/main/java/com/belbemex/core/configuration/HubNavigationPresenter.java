/*
 * Keeps the current hub navigation model and item list, fills the navigation drawer header, and
 * routes hub navigation requests. setupNavDrawer prepares the header from the activity's app bar
 * settings and the current patient, then hands off to the subclass's updateNavDrawer.
 * dispatchNavigation sends each NavigationRequest to a weakly held NavigationListener while one is
 * still alive, and otherwise calls the subclass's navigateToHub directly. Replacing the navigation
 * model clears the HubNavigationController cache first.
 */
package com.belbemex.core.configuration;


import com.belbemex.core.R;
import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belbemex.core.controllers.containers.HubNavigationController;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubNavigationModel;
import com.belbemex.core.models.hub.NativeHubNavigationItem;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.PatientDetailsFormatter;
import unnamed.ServiceLocator;

public abstract class HubNavigationPresenter {
    private HubNavigationModel navigationModel;
    private List<NativeHubNavigationItem> navigationItems;

    /**
     * Held weakly so a registered listener can still be garbage collected; once it is,
     * dispatchNavigation falls back to navigateToHub.
     */
    private WeakReference<NavigationListener> listenerRef;

    /**
     * Opens the hub by its id, as the favourites manager does. A null id does nothing.
     */
    protected static void openHubFromRequest(CorePortalBaseActivity portalActivity,
                                             NavigationRequest request){
        // Only hubId is read here; dashboardPage and modelId in the request are ignored.
        String hubId = request.hubId;
        if (hubId != null) {
            CoreApplication.getInstance().getActivityNavigator().openHubView(portalActivity, hubId,
                    true, null);
        }
    }

    public void setupNavDrawer(CorePortalBaseActivity portalActivity, DrawerLayout drawer) {
        // Both header views are looked up in the portal activity's layout and used directly, so
        // that layout must contain them.
        LinearLayout headerLayout = portalActivity.findViewById(R.id.navDrawerHeader);
        TextView headerText = (TextView)portalActivity.findViewById(R.id.navDrawerHeaderText);
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();

        // In browser mode the whole header is hidden, and neither colour nor patient name is
        // applied.
        if(portalActivity.isBrowserMode()){
            headerLayout.setVisibility(View.GONE);
        }
        else{
            // set up background colours
            Integer drawerColour = portalActivity.getAppbarDefinition().navDrawerHeaderColour;
            // A null colour keeps the layout's own background.
            if(drawerColour != null){
                headerLayout.setBackgroundColor(drawerColour);
            }

            // update navigation drawer header text
            if(patient != null){
                // With no current patient the header text is left as it is.
                String name = PatientDetailsFormatter.getName(patient);
                headerText.setText(name);
            }
        }

        // Runs in both modes, after the header is prepared.
        updateNavDrawer(portalActivity, drawer);
    }

    public abstract void updateNavDrawer(CorePortalBaseActivity portalActivity, DrawerLayout drawer);

    public abstract void navigateToHub(CorePortalBaseActivity portalActivity,
                                       NavigationRequest request);

    public abstract void openHubById(CorePortalBaseActivity portalActivity, String hubId);

    public abstract void showHubs(CorePortalBaseActivity portalActivity, List<Hub> hubs);

    // dispatch to listener when set, otherwise navigate directly
    protected void dispatchNavigation(CorePortalBaseActivity portalActivity,
                                      NavigationRequest request){
        if(listenerRef != null){
            NavigationListener listener = listenerRef.get();
            if(listener != null){
                // When the listener is a finishing Activity, navigateToHub runs and the listener
                // is still notified on the next line; for any other live listener only the
                // listener acts.
                if(listener instanceof Activity && ((Activity) listener).isFinishing()){
                    // finishing listener activity: navigate from the portal activity as well
                    navigateToHub(portalActivity, request);
                }
                listener.onNavigationRequested(request);
            }
            else{
                // Reached when the listener has been garbage collected; the branch below covers a
                // listener that was never set.
                navigateToHub(portalActivity, request);
            }
        }
        else{
            navigateToHub(portalActivity, request);
        }
    }


    /**
     * The constructor takes modelId first, then hubId and dashboardPage, which differs from the
     * field order.
     */
    public static class NavigationRequest{
        public String hubId;
        public int dashboardPage;
        public String modelId;

        public NavigationRequest(String modelId, String hubId, int dashboardPage) {
            this.hubId = hubId;
            this.dashboardPage = dashboardPage;
            this.modelId = modelId;
        }
    }
    public interface NavigationListener{
        void onNavigationRequested(NavigationRequest request);
    }

    public HubNavigationModel getNavigationModel() {
        return navigationModel;
    }

    public List<NativeHubNavigationItem> getNavigationItems(){
        return navigationItems;
    }

    /**
     * After this both getters return null until new values are set.
     */
    public void clearNavigation(){
        navigationModel = null;
        navigationItems = null;
    }

    public void setNavigationModel(HubNavigationModel model){
        // The cache is cleared on every call, even when the same model is passed again.
        HubNavigationController.clearCache();
        this.navigationModel = model;
    }

    public void setNavigationItems(List<NativeHubNavigationItem> items){ this.navigationItems = items; }

    public void setNavigationListener(NavigationListener listener){
        // Replaces any earlier listener; passing null makes listenerRef.get() return null, so
        // dispatch falls back to navigateToHub.
        listenerRef = new WeakReference<>(listener);
    }
}
