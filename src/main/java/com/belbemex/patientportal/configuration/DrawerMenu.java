/*
 * Builds the app's navigation drawer: it binds the drawer's fixed menu views, sets their colour
 * and visibility from configuration, and lists the current user's favourite hubs as extra menu
 * items. updateNavDrawer and showHubs both call refresh, which binds the views again, styles them
 * and, when a current patient exists, reloads favourites from FavoriteHubStore and renders them.
 * Every click reaches onClick. When the current activity is a hub activity with a controller, the
 * click is first sent to that controller as a MENU event and handled only in its Runnable.
 * handleMenuClick then matches the view against the bound views, or reads a NavigationRequest tag
 * for favourites.
 */
package com.belbemex.patientportal.configuration;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.HubNavigationPresenter;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.BelbemexHubActivity;
import com.belbemex.patientportal.helpers.FavoriteHubStore;
import com.belbemex.patientportal.ui.AppPolicyActivity;
import com.belbemex.patientportal.ui.FavouriteManagerActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.belbemex.patientportal.ui.PrivacyActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ComponentController;
import unnamed.ServiceLocator;

/**
 * Navigation drawer with override for some click events.
 */
class DrawerMenu extends HubNavigationPresenter implements View.OnClickListener {

    /**
     * To hold rendered favourites nav items.
     */
    private LinearLayout favouritesContainer;
    /**
     * These view fields are set in bindViews on each refresh, so refresh must have run before a
     * click reaches handleMenuClick, which reads their ids.
     */
    private TextView favouritesManagerView;
    private FrameLayout noFavouritesView;
    private TextView signOutView;
    private TextView appSettingsView;
    private TextView termsOfUseView;
    private TextView privacyPolicyView;
    /**
     * Rebuilt by refresh only when a current patient exists; renderFavourites treats null the same
     * as an empty list.
     */
    private ArrayList<NavigationRequest> favourites;
    /**
     * Looks the views up in the given activity on every refresh, so the fields follow the latest
     * activity; all five fixed menu items send their clicks to this object's onClick.
     */
    private void bindViews(Activity activity) {
        favouritesContainer = activity.findViewById(R.id.llFavourites);
        noFavouritesView = activity.findViewById(R.id.flNoFavourites);
        signOutView = activity.findViewById(R.id.tvSignOut);
        appSettingsView = activity.findViewById(R.id.tvAppSettings);
        termsOfUseView = activity.findViewById(R.id.tvTermsOfUse);
        privacyPolicyView = activity.findViewById(R.id.tvPrivacyPolicy);
        favouritesManagerView = activity.findViewById(R.id.tvFavouritesManager);

        signOutView.setOnClickListener(this);
        appSettingsView.setOnClickListener(this);
        favouritesManagerView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        termsOfUseView.setOnClickListener(this);
    }

    /**
     * Checks the fixed menu items by id first. Any other view that carries a NavigationRequest
     * tag, as the favourite items do, becomes a navigation. The current activity must be a
     * CorePortalBaseActivity because of the cast.
     */
    private void handleMenuClick(final View view) {
        CorePortalBaseActivity activity = (CorePortalBaseActivity) CoreApplication.getCurrentActivity();
        if (view.getId() == signOutView.getId()) {
            // Cookies and login data are cleared before restartApp, so the restarted app finds
            // neither.
            NetworkHelper.clearWebCookies(activity);
            activity.clearAllLoginData();
            activity.restartApp();
        } else if (view.getId() == favouritesManagerView.getId()) {
            FavouriteManagerActivity.start(activity);
        } else if (view.getId() == appSettingsView.getId()) {
            PatientAppSettingsActivity.start(activity);
        }  else if (view.getId() == privacyPolicyView.getId()) {
            //privacy policy - URL
            if (!NetworkHelper.isNetworkAvailable()) {
                // Without a network the policy page is not opened; only the dialog is shown.
                NetworkHelper.showNoNetworkDialog(activity);
            }
            else {
                PrivacyActivity.launch(activity, PatientConfiguration.getPatientInstance().getPrivacyPolicyUrl(), R.string.title_privacy_policy);
            }
        } else if (view.getId() == termsOfUseView.getId()) {
            //terms of use
            PatientConfiguration configuration = PatientConfiguration.getPatientInstance();
            // Default terms are shown in-app through AppPolicyActivity with no network check; only
            // a configured terms URL needs a connection.
            if (configuration.isDefaultTermsAndConditions()) {
                AppPolicyActivity.start(activity, "Terms of Use");
            }
            else {
                if (!NetworkHelper.isNetworkAvailable()) {
                    NetworkHelper.showNoNetworkDialog(activity);
                }
                else {
                    PrivacyActivity.launch(activity, configuration.getTermsAndConditionsUrl(), R.string.title_terms_of_use);
                }
            }
        } else if (view.getTag() instanceof NavigationRequest) {
            NavigationRequest request = (NavigationRequest) view.getTag();
            dispatchNavigation(activity, request);
        }
    }

    /**
     * Empties the container first, so repeated refreshes do not stack duplicate items; null or
     * empty favourites show the placeholder instead.
     */
    private void renderFavourites(CorePortalBaseActivity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        favouritesContainer.removeAllViews();
        if (favourites == null || favourites.isEmpty()) {
            noFavouritesView.setVisibility(View.VISIBLE);
            return;
        }

        noFavouritesView.setVisibility(View.GONE);
        for (NavigationRequest request : favourites) {
            // Inflated with attachToRoot false, so the container's layout params apply while the
            // view is added explicitly below.
            TextView favouriteView = (TextView)inflater.inflate(R.layout.item_nav_drawer, favouritesContainer, false);
            favouriteView.setText(request.modelId);
            favouriteView.setCompoundDrawablesWithIntrinsicBounds(request.dashboardPage, 0, 0, 0);
            // The tag is how handleMenuClick recognises a favourite and gets the request to
            // dispatch.
            favouriteView.setTag(request);
            favouriteView.setOnClickListener(this);
            favouritesContainer.addView(favouriteView);
        }
    }

    /**
     * {@inheritDoc}
     *
     * Default this nav drawer has favourites displayed.
     */
    @Override
    public void updateNavDrawer(CorePortalBaseActivity activity, DrawerLayout navDrawer) {
        // navDrawer is not used; the drawer content is rebuilt from the current activity's views.
        refresh(activity);
    }

    @Override
    public void navigateToHub(CorePortalBaseActivity activity, NavigationRequest request) {
        openHubFromRequest(activity, request);
    }

    @Override
    public void showHubs(CorePortalBaseActivity activity, List<Hub> hubs) {
        // The hubs argument is ignored; the items listed come from the favourites store, not from
        // this list.
        refresh(activity);
    }


    @Override
    public void openHubById(CorePortalBaseActivity activity, String hubId) {
        //Ignored
    }

    @Override
    public void onClick(final View view) {
        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof BelbemexHubActivity) {
            ComponentController controller = ((BelbemexHubActivity) activity).getHubController();
            if (controller != null) {
                // The click is handed to the hub controller as a MENU event, and the menu action
                // runs only when the controller runs this Runnable.
                controller.dispatchEvent(ComponentController.NavigationAction.MENU, new Runnable() {
                    @Override
                    public void run() {
                        activity.markRecreatedInstances();
                        handleMenuClick(view);
                    }
                });
            }
            else {
                // With no controller, or outside a hub activity (below), the click is handled at
                // once.
                handleMenuClick(view);
            }
        }
        else {
            handleMenuClick(view);
        }
    }

    public void refresh(CorePortalBaseActivity activity) {
        bindViews(activity);



        int headerColour = AppConfiguration.getInstance().getNavDrawerHeaderColour();
        // Zero means no header colour is configured, and the colour from the XML layout stays.
        if (headerColour != 0) {
            //override default colour from XML
            signOutView.setTextColor(headerColour);
            // setCompoundDrawableTintList exists only from API 23; older devices get the text
            // colour only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A single empty state set matches every view state, so the tint applies in all
                // states.
                ColorStateList list = new ColorStateList(new int[][] {new int[0]}, new int[] { headerColour } );
                signOutView.setCompoundDrawableTintList(list);
            }
        }

        PatientConfiguration configuration = PatientConfiguration.getPatientInstance();
        privacyPolicyView.setVisibility(configuration.getPrivacyPolicyUrl() != null ? View.VISIBLE : View.GONE);
        // Visibility mirrors the two terms branches in handleMenuClick: a URL, or the in-app
        // default terms.
        termsOfUseView.setVisibility(configuration.getTermsAndConditionsUrl() != null || configuration.isDefaultTermsAndConditions() ? View.VISIBLE : View.GONE);

        // With no current patient, the favourites field and the rendered list keep whatever the
        // last refresh left.
        if (ServiceLocator.getInstance().getCurrentPatient() == null) {
            return;
        }

        favourites = new ArrayList<>();

        try {
            // Favourites are stored per user, keyed by the current session's user id.
            List<Hub> loaded = new FavoriteHubStore(activity, AuthSession.instance.getCurrentUserId()).getFavoriteHubs();
            if (loaded != null) {
                for (Hub nextHub : loaded) {
                    if (nextHub != null) {
                        NavigationRequest request = new NavigationRequest(
                                nextHub.getHubName(),
                                nextHub.getHubId(),
                                R.drawable.ic_bookmark_grey);
                        favourites.add(request);
                    }
                }
            }

            // Rendering is inside the try. If loading throws, the old items stay on screen while
            // the favourites field is already an empty list.
            renderFavourites(activity);
        }
        catch (IOException e) {
            e.printStackTrace();
        }



    }
}
