/*
 * Shows a list of health services, each as an inflated row with logo, name, connect switch and
 * disconnect button, plus an unlink button and an empty-state text. addService builds a row,
 * stores the id, name, logo URL and status in a small holder object and binds it. Row holders are
 * inner instances, so their clicks and switch touches report back through the component's single
 * HealthServiceListener. Each notification is skipped while no listener is set.
 */
package com.belbemex.core.views.components.portal;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.threading.ImageTask;
import com.belbemex.core.ui.CoreBaseActivity;

public class UIHealthServiceComponent extends FrameLayout implements View.OnClickListener {

    private Button unlinkButton;
    private HealthServiceListener listener;
    private LinearLayout container;
    private TextView noServiceText;

    public UIHealthServiceComponent(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.healthServiceComponent, this);
        initViews();
    }

    private void initViews() {
        unlinkButton = findViewById(R.id.unlinkButton);
        noServiceText = findViewById(R.id.emptyText);
        container = findViewById(R.id.serviceContainer);
        unlinkButton.setOnClickListener(this);

        // The enabled state is listed first because the first matching state wins; the empty state
        // set matches anything else, so a disabled button shows gray text.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        AppConfiguration.getInstance().getLoginButtonBackgroundColour(),
                        Color.GRAY
                }
        );
        unlinkButton.setTextColor(colorStateList);
    }

    public HealthServiceRowHolder addService(
            String id, String name, String logoUrl, int serviceStatus) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching so the container's layout params apply, then added
        // explicitly.
        View view = inflater.inflate(R.layout.healthServiceRow, container, false);
        container.addView(view);
        HealthServiceRowHolder holder = new HealthServiceRowHolder(view);
        HealthServiceInfo2 info = new HealthServiceInfo2();
        info.serviceId = id;
        info.name = name;
        info.logoUrl = logoUrl;
        info.status = serviceStatus;

        holder.bind(info);
        return holder;
    }

    /**
     * Removes the row views only; holders returned by addService keep pointing at the removed
     * views.
     */
    public void clearServices() {
        container.removeAllViews();
    }

    /**
     * Sets the switch directly without rebinding, so the status text and disconnect button stay as
     * the last bind left them.
     */
    public void setItemChecked(HealthServiceRowHolder holder, boolean status) {
        holder.connectSwitch.setChecked(status);
    }

    @Override
    public void onClick(View v) {
        if (v == unlinkButton) {
            if (listener != null) {
                listener.onUnlinkClicked();
            }
        }
    }

    public void setEventListener(HealthServiceListener listener) {
        this.listener = listener;
    }

    private void notifySelected(HealthServiceInfo2 info) {
        if (listener != null) {
            listener.onServiceSelected(info.serviceId, info.name);
        }
    }

    private void notifyUnlinked(HealthServiceInfo2 info) {
        if (listener != null) {
            listener.onServiceUnlinked(info.serviceId);
        }
    }

    public interface HealthServiceListener {
        void onUnlinkClicked();

        void onServiceSelected(String healthService, String name);

        void onServiceUnlinked(String healthService);
    }

    /**
     * Plain data for one row; status 1 means connected, and any other value means not connected.
     */
    private static class HealthServiceInfo2 {
        String serviceId;
        String name;
        String logoUrl;
        int status;
    }

    /**
     * Non-static so its listeners can reach the enclosing component's notify methods.
     */
    public class HealthServiceRowHolder implements View.OnClickListener {

        private final View itemView;
        private ImageView logoView;
        private Switch connectSwitch;
        private TextView nameText, statusText;
        private Button actionButton;

        private HealthServiceInfo2 serviceInfo;

        @SuppressLint("ClickableViewAccessibility")
        HealthServiceRowHolder(View view) {
            logoView = view.findViewById(R.id.serviceLogo);
            connectSwitch = view.findViewById(R.id.serviceSwitch);
            nameText = view.findViewById(R.id.serviceName);
            statusText = view.findViewById(R.id.serviceStatus);
            actionButton = view.findViewById(R.id.disconnectButton);
            itemView = view;
            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);

            // The switch does not toggle itself; a touch reports the service as selected instead
            connectSwitch.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        HealthServiceRowHolder.this.getComponent().notifySelected(serviceInfo);
                    }
                    // Returning true consumes every touch event, which keeps the switch from
                    // toggling; only ACTION_DOWN reports the selection, so one tap selects once.
                    return true;
                }
            });
        }

        void bind(HealthServiceInfo2 info) {
            this.serviceInfo = info;
            nameText.setText(info.name);
            // Clears the logo before loading so no earlier image stays in the view.
            logoView.setImageDrawable(null);
            Context context = logoView.getContext();
            // Uses the view's context as lifecycle owner when it is a CoreBaseActivity, otherwise
            // the application's current activity.
            ImageTask.load((context instanceof CoreBaseActivity) ? (LifecycleOwner) context : CoreApplication.getCurrentActivity(),
                    logoView,
                    info.logoUrl);
            String status = "";
            int color = 0;

            // Any status other than 1 counts as not connected: e.g. 0 or 2 clear the switch and
            // hide the disconnect button, while 1 checks it and shows the button. The status text
            // is hidden in both cases.
            if (info.status != 1) {
                status = "Not Connected";
                color = getResources().getColor(R.color.notConnected);
                connectSwitch.setChecked(false);
                statusText.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            } else {
                status = "Connected";
                color = getResources().getColor(R.color.connected);
                connectSwitch.setChecked(true);
                statusText.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
            statusText.setText(status);
            statusText.setTextColor(color);

        }

        /**
         * A tap on the disconnect button reports an unlink for this row's service; a tap elsewhere
         * on the row reports it as selected.
         */
        @Override
        public void onClick(View v) {
            if (v == actionButton) {
                getComponent().notifyUnlinked(serviceInfo);
            } else if (v == itemView) {
                getComponent().notifySelected(serviceInfo);
            }
        }

        final UIHealthServiceComponent getComponent() {
            return UIHealthServiceComponent.this;
        }
    }

    public void setNoHealthServiceVisible(boolean isVisible) {
        noServiceText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setUnlinkButtonEnable(boolean enable) {
        unlinkButton.setEnabled(enable);
    }
}
