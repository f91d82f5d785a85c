/*
 * Builds a full-width header row for one severity group, showing a severity label and an alert
 * count on a background colour chosen by severity. The constructor inflates the layout first and
 * then binds the data, because binding writes into the two text views found during inflation.
 */
package com.belbemex.core.views.alerts;


import com.belbemex.core.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class AlertHeader extends RelativeLayout{

    private TextView severityText;
    private TextView countText;
    private Integer severity;
    private Integer count;


    /**
     * The context must be an Activity, since initViews casts it to reach the layout inflater.
     */
    public AlertHeader(Context context, Integer severity, Integer count){
        super(context);

        this.severity = severity;
        this.count = count;

        initViews();
        bindData();
    }

    private void initViews(){
        // LinearLayout params suit a LinearLayout parent; width fills the parent and height wraps
        // the inflated row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);


        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.alertHeader, null);

        severityText = (TextView) layout.findViewById(R.id.alertHeaderSeverity);
        countText = (TextView) layout.findViewById(R.id.alertHeaderCount);
        this.addView(layout);
    }

    private void bindData(){
        // If either value is missing, the header stays as inflated, with no text or background
        // set.
        if (severity == null || count == null){
            return;
        }

        // Severity 0 to 4 runs from no risk to severe. Any other value leaves the label and
        // background untouched, while the count below is still set.
        switch ( severity){
            case 0:
                severityText.setText("No risk/Unknown");
                this.setBackgroundColor(getResources().getColor(R.color.severityNoRisk));
                break;
            case 1:
                severityText.setText("Low");
                this.setBackgroundColor(getResources().getColor(R.color.severityLow));
                break;
            case 2:
                severityText.setText("Mild");
                this.setBackgroundColor(getResources().getColor(R.color.severityMild));
                break;
            case 3:
                severityText.setText("Medium");
                this.setBackgroundColor(getResources().getColor(R.color.severityMedium));
                break;
            case 4:
                severityText.setText("Severe");
                this.setBackgroundColor(getResources().getColor(R.color.severitySevere));
                break;
        }

        String countFormated = "";
        // Only exactly 1 is singular: a count of 0 gives "0 Alerts", and 1 gives "1 Alert".
        if(count == 1){
            countFormated = count + " Alert";
        }else{
            countFormated = count + " Alerts";
        }

        countText.setText(countFormated);

    }
}
