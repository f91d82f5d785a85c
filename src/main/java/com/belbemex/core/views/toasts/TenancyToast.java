/*
 * Inflates the tenancy toast layout into this LinearLayout and, when a name is given, sets its
 * text to a tenant or non-tenant label followed by that name. The constructor stores both fields
 * before calling setupView, because setupView reads them.
 */
package com.belbemex.core.views.toasts;


import com.belbemex.core.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;

public class TenancyToast extends LinearLayout {
    private boolean isTenant;
    private String name;

    public TenancyToast(Context context, boolean isTenant, String name) {
        super(context);
        this.isTenant = isTenant;
        this.name = name;
        setupView();
    }

    private void setupView() {
        // The cast means the Context must be an Activity, or a ClassCastException is thrown here;
        // passing this as root attaches the inflated layout to this view.
        View rootView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.tenancy_toast, this);
        // A null or empty name leaves the layout's text as inflated.
        if(name == null || name.equals("")){
            return;
        }
        TextView titleText = (TextView) rootView.findViewById(R.id.tenancy_toast_text);
        if(this.name != null) {
            if(!isTenant){
                // The text is the label, one space, then the name, so a name of "Unit 4" gives the
                // label followed by " Unit 4".
                titleText.setText(getContext().getResources().getString(ResourceIds.non_tenant_label) + " " + this.name);
            }
            else{
                titleText.setText(getContext().getResources().getString(ResourceIds.tenant_label) + " " + this.name);
            }
        }
    }
}
