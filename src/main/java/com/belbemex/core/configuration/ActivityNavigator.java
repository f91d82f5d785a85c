/*
 * Routes the app to its screens: abstract hooks let each app decide how login, internal targets,
 * forms, hub assemblies and patient detail open, while the shared methods build intents for
 * browser, map, filtering, PDF and click-through screens. Session events (a server notification, a
 * verification request, a timeout) each look up the current activity from CoreApplication; on the
 * login screen they act in place, and on any other screen they relaunch the app's launch intent
 * with CLEAR_TOP, which closes the activities above it in the task. openUrl picks between an
 * external-browser prompt, openInternal, a document viewer and the in-app browser from its flag
 * and the URL.
 */
package com.belbemex.core.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreClickThroughActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.CoreLoginActivity;
import com.belbemex.core.ui.CoreMapActivity;
import com.belbemex.core.ui.PatientControlCentreActivity;
import com.belbemex.core.ui.draftcontainer.DraftHubLayoutsActivity;
import com.belbemex.core.ui.filter.DataSourceFilteringActivity;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;
import com.belbemex.core.ui.hyperlink.BrowserActivity;
import com.belbemex.core.ui.letters.PDFLetterActivity;

import unnamed.DataValueTree;
import unnamed.HubViewLauncher;

public abstract class ActivityNavigator extends HubViewLauncher {
    private Class<? extends CoreBaseActivity> mainActivityClass;


    public abstract void showLogin(Activity context, boolean finish);
    public abstract void openInternal(String target);
    public abstract void openForm(CoreBaseActivity context, EditableForm form, int liftId);

    public abstract void openDefault(CoreBaseActivity context);

    public abstract void openHubAssembly(Context activity, HubAssembly assembly,
                                         boolean withEdit, boolean withOffline);

    public abstract void openPatientDetail(CorePortalBaseActivity activity, String instanceId, String assemblySchemaId,
                                           boolean clearTop, boolean isModal, boolean isMHMode);

    /**
     * Shows the hub whose assembly openHubView registered under the schema id: as a modal
     * screen when it opens as a fragment or dialog, else full screen.
     */
    @Override
    public void showView(CorePortalBaseActivity owner, String title, String hubSchemaId, boolean rootView,
                         boolean asFragment, boolean asDialog) {
        HubAssembly assembly = HubAssemblyRegistry.getInstance().getAssembly(hubSchemaId);
        // rootView becomes openHubAssembly's withEdit argument, and withOffline is always false.
        openHubAssembly(owner, assembly, rootView, false);
    }

    /**
     * Builds the screen again, so it loads its content anew (for example in offline mode).
     */
    public void reloadActivity(Activity activity) {
        if (activity != null) {
            activity.recreate();
        }
    }
    public void openBrowser(Context context, String url){
        BrowserActivity.launchHtml(context, url);
    }

    /**
     * Hands the URL to BrowserActivity.launchPdf, where openBrowser uses launchHtml.
     */
    public void openWebPage(Context context, String url){
        BrowserActivity.launchPdf(context, url);
    }

    public void openUrl(Context context, String url, boolean external) {
        // An external link only shows a confirmation; the ACTION_VIEW intent is sent from the
        // positive button, letting the system choose the handler, and Cancel just dismisses the
        // dialog.
        if (external){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title reads "Leave " followed by the app's label resource.
            builder.setTitle("Leave " + context.getResources().getString(context.getApplicationInfo().labelRes));
            builder.setMessage("This web page is trying to open your device’s default web browser. Do you want to open it?");
            builder.setPositiveButton("Open Browser", (dialogInterface, i) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        } else {
            // The prefix is stripped before routing, so "internal:settings" reaches openInternal
            // as "settings"; this test comes before the network check, so internal targets open
            // offline too.
            String app = "internal:";
            if (url.startsWith(app)) {
                openInternal(url.substring(app.length(),url.length()));
            } else if(!NetworkHelper.isNetworkAvailable()) {
                // Both branches below need a network; without one only this dialog shows.
                NetworkHelper.showNoNetworkDialog(context);
            } else if(url.trim().endsWith(".pdf") || url.trim().endsWith(".doc")
                    || url.trim().endsWith(".docx") || url.trim().endsWith(".txt")) {
                // Document links, judged by a trimmed, case-sensitive suffix of .pdf, .doc, .docx
                // or .txt, open through the online viewer; "a.pdf " matches, while "A.PDF" goes to
                // the plain launch below.
                BrowserActivity.launchUrl(context, toViewerUrl(url));
            } else {
                BrowserActivity.launchUrl(context, url);
            }
        }
    }

    /**
     * Wraps the document URL in the Google Docs viewer address; the URL is appended as given.
     */
    private static String toViewerUrl(String url) {
        return "https://docs.google.com/viewer?url=" + url;
    }

    /**
     * Logs the message as an error under the CommsBroker tag even when no activity is current;
     * then shows it in an alert on the login screen, or on any other screen relaunches the app
     * with the message in the NOTIFICATION_MESSAGE extra.
     */
    public void showNotification(String message) {
        LogUtil.errorWithTag(CommsBroker.class.getSimpleName(), message);
        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof CoreLoginActivity) {
            // runOnUiThread puts the dialog on the UI thread whichever thread calls this.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showAlertDialog("Authorization issue", message, true, null);
                }
            });
        } else {
            //logged in state, restart app
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only this restart adds NEW_TASK; showVerification and restartApp use CLEAR_TOP
            // alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("NOTIFICATION_MESSAGE", message);
            activity.startActivity(intent);
        }
    }

    /**
     * Same split as showNotification: on the login screen a non-null value calls
     * requireVerification and null does nothing; on other screens the app relaunches even for
     * null, carrying VERIFICATION_VALUE only when a value exists.
     */
    public void showVerification(final String verificationValue) {
        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof CoreLoginActivity) {
            if (verificationValue != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CoreLoginActivity) activity).requireVerification(verificationValue);
                    }
                });
            }
        } else {
            //logged in state, restart app
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (verificationValue != null) {
                intent.putExtra("VERIFICATION_VALUE", verificationValue);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing when no activity is tracked or the login screen is already current; otherwise
     * relaunches the launch activity with CLEAR_TOP.
     */
    public void restartApp() {
        final Activity activity = CoreApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof CoreLoginActivity)) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * The session's idle time has run out: the session ends, as on auto-logout, and the login
     * screen shows.
     */
    public void handleTimeout() {
        final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        // Background work is cancelled before login data is cleared, and both finish before the
        // restart; with no current activity only restartApp runs, and it returns at once.
        if (activity != null) {
            activity.cancelBackgroundWork();
            activity.clearAllLoginData();
        }
        restartApp();
    }

    public void openMainScreen(CoreBaseActivity activity) {
        if (mainActivityClass != null) {
            Intent mainIntent = new Intent(activity, mainActivityClass);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mainIntent);
        } else {
            openDefault(activity);
        }
    }

    /**
     * The patient editor of the control centre's edit button. No editor screen exists in the code, so
     * this opens the main screen.
     */
    public void showPatientEditor(CoreBaseActivity activity, boolean clearTop) {
        openMainScreen(activity);
    }

    public void openClickThrough(Context context, HubAssembly layout) {
        CoreClickThroughActivity.launch(context, layout);
    }

    public void openDraftLayouts(Context context, String api) {
        DraftHubLayoutsActivity.start(context, api);
    }

    public void openLocalFiltering(CoreBaseActivity activity, DataValueTree data, String api, LocalDataFilteringActivity.FilterResult handler, CoreBaseActivity.ActivityResultCallback callback) {
        Intent intent = LocalDataFilteringActivity.createIntent(activity, data, handler, api);
        // With a null activity nothing starts and the callback is not registered.
        if (activity != null) {
            activity.startActivityWithCallback(intent, callback);
        }
    }

    public void openMap(Context context, String address, String postcode) {
        Intent intent = new Intent(context, CoreMapActivity.class);
        // postcode is added only when non-null, while formattedAddress is put even when null.
        if (postcode != null) {
            intent.putExtra("postcode", postcode);
        }
        intent.putExtra("formattedAddress", address);
        context.startActivity(intent);
    }

    public void openDataSourceFilter(CoreBaseActivity activity, HubDataSource source, CoreBaseActivity.ActivityResultCallback callback) {
        Intent intent = DataSourceFilteringActivity.createIntent(activity, source);
        if (activity != null) {
            activity.startActivityWithCallback(intent, callback);
        }
    }


    public void openPatientControlCentre(CoreBaseActivity activity, boolean enableOffline) {
        PatientControlCentreActivity.start(activity, enableOffline);
    }

    public void openPdfLetter(Context context, String title, String path) {
        // The title and file path travel to PDFLetterActivity as the "title" and "filePath"
        // extras.
        Intent intent = new Intent(context, PDFLetterActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filePath", path);
        context.startActivity(intent);
    }
}
