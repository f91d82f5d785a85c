/*
 * Adds patient-portal behaviour to the shared app bar helper. handleMenuItem turns the bookmark
 * item into a toggle: it takes the hub from one of two detail activities, reads that activity's
 * flag for "already a favorite", adds or removes the hub through FavoriteHubStore, swaps the icon,
 * flips the flag and invalidates the options menu so it is rebuilt. tintMenuToolbar runs the base
 * tinting and then hides the favorite and actions items. setupAppBar runs the base setup and then,
 * for portal pages with a toolbar, gives the tile activity a menu navigation icon and the app
 * title.
 */
package com.belbemex.patientportal.helpers;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.patientportal.ui.PatientDetailModalActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;

import java.io.IOException;

public class PatientAppbarDecorationHelper extends AppbarDecorationHelper {

    @Override
    public boolean handleMenuItem(CoreBaseActivity parent, MenuItem item) {

        // Only the add_favorite item is handled here; any other item falls through to return
        // false.
        if (R.id.add_favorite == item.getItemId()) {
            try {
                // keeps the IOException handler below valid
                if (false) {
                    throw (IOException) null;
                }
                //<editor-fold desc="hub resolution">
                // try to get the hub record from related activity
                HubAssembly hubAssembly = null;
                // Only these two activity types supply a hub. Any other parent, or a null
                // assembly, returns false before the store is touched.
                if (parent instanceof PatientDetailNormalActivity) {
                    hubAssembly = ((PatientDetailNormalActivity) parent).getHubAssembly();
                } else if (parent instanceof PatientDetailModalActivity) {
                    hubAssembly = ((PatientDetailModalActivity) parent).getHubAssembly();
                }
                if (hubAssembly == null) {
                    return false;
                }
                Hub hub = hubAssembly.getHub();
                // compute "isFavorite" (aka should be removed) based on activity type
                boolean isFavorite = false;
                // The flag comes from isHubInList on the normal activity and from isEditable on
                // the modal one. For example, when it is true the hub is removed, the icon becomes
                // the outline bookmark and the flag is set to false, so the next tap adds the hub
                // again.
                if (parent instanceof PatientDetailNormalActivity) {
                    isFavorite = ((PatientDetailNormalActivity) parent).isHubInList();
                } else if (parent instanceof PatientDetailModalActivity) {
                    isFavorite = ((PatientDetailModalActivity) parent).isEditable();
                }
                // A new store bound to the currently signed-in user is created on each tap.
                FavoriteHubStore favoritor = new FavoriteHubStore(parent, AuthSession.INSTANCE.getCurrentUserId());
                if (isFavorite) {
                    // The store call comes before the icon and flag updates. If it throws an
                    // IOException, the icon and flag stay as they were, the catch block logs the
                    // error and the method returns false.
                    favoritor.removeFavorite(hub);

                    item.setIcon(R.drawable.ic_bookmark_outline_white);

                    if (parent instanceof PatientDetailNormalActivity) {
                        ((PatientDetailNormalActivity) parent).setHubInList(false);
                    } else if (parent instanceof PatientDetailModalActivity) {
                        ((PatientDetailModalActivity) parent).setEditable(false);
                    }
                } else {
                    favoritor.addFavorite(hub);
                    item.setIcon(R.drawable.ic_bookmark_white);

                    if (parent instanceof PatientDetailNormalActivity) {
                        ((PatientDetailNormalActivity) parent).setHubInList(true);
                    } else if (parent instanceof PatientDetailModalActivity) {
                        ((PatientDetailModalActivity) parent).setEditable(true);
                    }
                }

                // notify page that favorite data changed
                if (parent instanceof PatientDetailNormalActivity) {
                    ((PatientDetailNormalActivity) parent).invalidateOptionsMenu();
                } else if (parent instanceof PatientDetailModalActivity) {
                    ((PatientDetailModalActivity) parent).invalidateOptionsMenu();
                }

                // Reports the item as handled only after the store write, the icon swap and the
                // flag flip have all happened.
                return true;
                //</editor-fold>
            } catch (IOException ex) {

                // After logging, control falls through to the final return false.
                LogUtil.logException(this, ex);
            }
        }

        // default policy - do nothing
        return false;
    }

    @Override
    public boolean tintMenuToolbar(CoreBaseActivity parent, Menu menu, Boolean plainToolbar) {

        // The base tinting runs first. Then each item is hidden if this menu contains it, since
        // findItem returns null for a missing id. The method always returns true.
        super.tintMenuToolbar(parent, menu, plainToolbar);

        // default policy - just turn off hub menu construct
        MenuItem addFavoriteButton = menu.findItem(R.id.add_favorite); // hub favorite feature
        if (addFavoriteButton != null) {
            addFavoriteButton.setVisible(false);
        }
        MenuItem actionsMenuButton = menu.findItem(R.id.menu_actions_menu);
        if (actionsMenuButton != null) {
            actionsMenuButton.setVisible(false);
        }

        return true;
    }

    @Override
    public void setupAppBar(AppBarLayout appbarLayout, CoreBaseActivity parent, boolean titleOverride, boolean hidePadLocker) {

        super.setupAppBar(appbarLayout, parent, titleOverride, hidePadLocker);
        // A null layout still gets the base setup above before this early return.
        if(appbarLayout == null) {
            return;
        }

        // Below items are only necessary for portal based pages, the default is to exit now
        if(!(parent instanceof CorePortalBaseActivity)) {
            // Non-portal activities stop after the base setup.
            return;
        }

        // The toolbar is looked up by id inside the given layout; if it is absent, the method ends
        // without further changes.
        Toolbar toolbar = (Toolbar) appbarLayout.findViewById(R.id.toolbar);
        if(toolbar == null) {
            return;
        }

        // Other specific stuff for portal based...
        if (parent instanceof PatientTileActivity) {
            // PatientTileActivity uses the menu icon
            toolbar.setNavigationIcon(R.drawable.ic_menu_white);
            parent.setTitle(R.string.app_label_name);
        }


    }
}
