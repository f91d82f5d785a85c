/*
 * Static network helpers: clearing WebView cookies, checking current connectivity, showing one
 * no-network dialog, and publishing connectivity changes through connectivityLiveData. The dialog
 * is tracked through a weak reference so that at most one is shown at a time. Dismissing it clears
 * the reference, so a later call can show a new one. observeConnectivity sets the current state
 * first and then registers a system listener that keeps the LiveData updated.
 */
package com.belbemex.core.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belbemex.core.R;
import com.belbemex.core.configuration.CoreApplication;

import java.lang.ref.WeakReference;

public class NetworkHelper {

    private static WeakReference<AlertDialog> dialogRef = null;
    /**
     * Declared as LiveData so that observers cannot write to it; this class casts it back to
     * MutableLiveData to publish values.
     */
    public static LiveData<Boolean> connectivityLiveData;
    public static int retryLimit = 2;

    static {
        connectivityLiveData = new MutableLiveData<Boolean>();
    }

    public static void clearWebCookies(Context context) {
        // On API 22 and later, cookies are removed asynchronously through CookieManager and
        // flushed to storage. Older versions go through CookieSyncManager, which is started before
        // the removal and synced after it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private static AlertDialog getDialog() {
        return  dialogRef != null ? dialogRef.get() : null;
    }

    public static boolean isNetworkAvailable() {
        Context context = CoreApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager, the network is treated as available.
        if (cm == null) return true;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private static void dismissDialog() {
        AppCompatDialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already collected, so the next showDialog builds a
        // fresh one.
        dialogRef = null;
    }

    public static void showNoNetworkDialog(Context context) {
        showDialog(context, context.getString(R.string.noNetworkMessage));
    }

    public static void showDialog(Context context, String message) {
        AlertDialog dialog = getDialog();
        // While a dialog is still alive, a new call does nothing and its message is dropped.
        if (dialog != null) return;

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.noNetworkTitle)
                .setMessage(message)
                .setPositiveButton(R.string.positiveButton, null)
                .setNegativeButton(R.string.wirelessSettingsButton, (dialog_, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    context.startActivity(intent);
                })
                .setOnDismissListener(dialog_ -> dismissDialog())
                .setCancelable(true)
                .create();

        dialog.show();
        // The weak reference means this static field alone does not keep the dialog, or its
        // context, alive.
        dialogRef = new WeakReference<>(dialog);
    }

    public static void observeConnectivity(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager ==  null) {
            LogUtil.error(NetworkHelper.class, "connectivityManager not found");
            return;
        }
        // The initial state is set synchronously with setValue, which LiveData only allows on the
        // main thread.
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        ((MutableLiveData<Boolean>) connectivityLiveData).setValue(isConnected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Default-network callbacks run off the main thread, hence postValue below; each call
            // of this method registers one more callback.
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    ((MutableLiveData<Boolean>) connectivityLiveData).postValue(Boolean.valueOf(true));
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    ((MutableLiveData<Boolean>) connectivityLiveData).postValue(Boolean.valueOf(false));
                }
            });
        }
        else {
            // Before API 24 the CONNECTIVITY_ACTION broadcast is used. onReceive runs on the main
            // thread, so setValue is allowed, and the state is read again from the
            // ConnectivityManager on every broadcast.
            BroadcastReceiver networkCallback = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // if no network is available networkInfo will be null, otherwise check if we are connected
                    boolean state = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
                    ((MutableLiveData<Boolean>) connectivityLiveData).setValue(state);
                }
            };
            context.registerReceiver(networkCallback, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
