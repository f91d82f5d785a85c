/*
 * Shows a help dialog from the dialog_help layout that displays the app's version name and offers
 * two buttons. Clear data asks the hosting CoreBaseActivity to reset the session, and cancel
 * dismisses the dialog. The window is 90% of the screen width, capped at 400dp.
 */
package com.belbemex.patientportal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.ui.CoreBaseActivity;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView versionText;
    private Button clearDataButton;
    private Button cancelButton;

    /**
     * Must run after setContentView, since the lookups search the dialog's content.
     */
    private void bindViews(Dialog dialog) {
        versionText = dialog.findViewById(R.id.tvVersion);
        clearDataButton = dialog.findViewById(R.id.btnClearData);
        cancelButton = dialog.findViewById(R.id.btnCancel);

        clearDataButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_help);
        bindViews(dialog);
        try {
            Activity activity = getActivity();
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionText.setText(String.format(getString(R.string.help_dialog_version_s), info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The version line is hidden if the package lookup fails.
            versionText.setVisibility(View.GONE);
        }
        Point point = ViewUtils.getScreenSize(getContext());
        Window window = dialog.getWindow();
        if (window != null) {
            // For example, a 1000 px wide screen gives 900 px, which is then replaced by the 400dp
            // pixel value if that is smaller.
            int width = (int) (point.x * 0.9);
            int maxWidth = DensityScaler.dpToPx(400);
            width = width > maxWidth ? maxWidth : width;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == clearDataButton) {
            FragmentActivity activity = getActivity();
            // Only a CoreBaseActivity can reset the session; under any other host the click is
            // logged and the dialog stays open.
            if (!(activity instanceof CoreBaseActivity)) {
                LogUtil.error(HelpDialogFragment.class, "onClick: activity is not CoreBaseActivity");
                return;
            }
            ((CoreBaseActivity) activity).resetSession();
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
