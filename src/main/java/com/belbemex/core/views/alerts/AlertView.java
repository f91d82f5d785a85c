/*
 * Renders one alert as a card: subtype and type lines, an inactive badge, a description and three
 * formatted dates. The constructor runs three steps in a fixed order: look up the text views in
 * the inflated layout, set the font on each, then copy the alert's fields into them. Each later
 * step relies on the fields set by the first. Every view is null-checked, so a layout lacking some
 * ids still works and those parts are skipped.
 */
package com.belbemex.core.views.alerts;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.alerts.ContextAlertDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Component view class for showing short alert subtype information */

@SuppressLint("ViewConstructor")
public class AlertView extends LinearLayout {


    private TextView subTypeView;
    private TextView typeView;
    private TextView descriptionView;
    private TextView fromView;
    private TextView toView;
    private TextView createdView;
    private TextView extraView;
    private TextView inactiveBadge;

    private ContextAlertDetail detail;


    /**
     * The context must be an Activity because bindViews casts it to reach the layout inflater. A
     * null alertDetail yields the card with its layout text unchanged.
     */
    public AlertView(Context context, ContextAlertDetail alertDetail){
        super(context);

        detail = alertDetail;

        bindViews();
        applyTypeface();
        bindDetail();

    }


    /* Retrieve the fields from the Layout xml file and store them in local references */
    private void bindViews(){
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.alertView, null);

        subTypeView = (TextView) layout.findViewById(R.id.alertSubType);
        typeView = (TextView) layout.findViewById(R.id.alertType);
        descriptionView = (TextView) layout.findViewById(R.id.alertDescription);
        fromView = (TextView) layout.findViewById(R.id.alertFrom);
        toView = (TextView) layout.findViewById(R.id.alertTo);
        createdView= (TextView) layout.findViewById(R.id.alertCreated);
        extraView= (TextView) layout.findViewById(R.id.alertExtra);
        inactiveBadge = (TextView) layout.findViewById(R.id.alertInactive);

        // Add the new layout to the parent view
        this.addView(layout);
    }


    /* By default Android font is used. Specify custom font to components */
    private void applyTypeface(){
        // One typeface from the shared cache, index 2, is applied to every text view.
        Typeface tf = TypefaceCache.getTypeface(this.getContext(), 2);

        if (subTypeView != null){
            subTypeView.setTypeface(tf);
        }
        if (typeView != null){
            typeView.setTypeface(tf);
        }
        if (inactiveBadge != null){
            inactiveBadge.setTypeface(tf);
        }

        if (descriptionView != null){
            descriptionView.setTypeface(tf);
            // Adds 6 pixels of extra line spacing with multiplier 1, so wrapped description lines
            // sit further apart.
            descriptionView.setLineSpacing(6f, 1f);
        }
        if (fromView != null){
            fromView.setTypeface(tf);
        }
        if (toView != null){
            toView.setTypeface(tf);
        }
        if (createdView != null){
            createdView.setTypeface(tf);
        }
        if (extraView != null){
            extraView.setTypeface(tf);
        }
    }


    /* Format Date Object into String */

    public static String formatDate(Date date){
        final String OLD_FORMAT = "dd-MMM-yyyy";

        // The pattern gives a two-digit day, an abbreviated month name and a four-digit year,
        // joined by hyphens. Locale.UK fixes the month names regardless of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.UK);

        // Null input gives null, which bindDetail treats as "leave this view's text alone".
        if (date != null){
            return sdf.format(date);
        }
        return null;
    }


    /* If a ContextAlertDetail is supplied its small description is bound to the view */

    private void bindDetail(){
        if (detail == null){
            return;
        }

        // SUBTYPE - SUBTYPECOMMENT + (SUBTYPE)
        String subType = detail.getSubType();
        String subTypeComment = detail.getSubTypeComment();
        String subTypeOut = "";
        // Builds "comment (subtype)". With only a subtype it yields " (subtype)" with a leading
        // space, and with neither it yields an empty string that clears the view.
        if(subTypeView != null){
            if(subTypeComment != null){
                subTypeOut += subTypeComment;
            }
            if(subType != null){
                subTypeOut += " (" + subType + ")";
            }

            subTypeView.setText(subTypeOut);
        }

        // TYPE - TYPECOMMENT + (TYPE)
        String type = detail.getType();
        String typeComment = detail.getTypeComment();
        String typeOut = "";

        if(typeView != null){
            if (typeComment != null){
                typeOut += typeComment;
            }
            if (type != null){
                typeOut += " (" + type + ")";
            }
            typeView.setText(typeOut);
        }


        // Boolean Active
        Boolean active = detail.getActive();
        // A missing flag counts as active, matching how AlertsView lists such alerts under the
        // active filter.
        if(active == null){
            // if null -> active by default
            active = true;
        }

        if(inactiveBadge != null){
            if(!active){
                inactiveBadge.setVisibility(View.VISIBLE);
            }else{
                inactiveBadge.setVisibility(View.GONE);
            }
        }

        // A null or empty description leaves the layout's own text in place rather than blanking
        // it.
        if (detail.getDescription() != null && !detail.getDescription().equals("")){
            if (descriptionView != null){
                descriptionView.setText(detail.getDescription());
            }
        }

        // Each date is shown only if present; a null date keeps whatever text the layout defines.
        String formatedFrom = formatDate(detail.getFrom());
        if (formatedFrom != null){
            if (fromView != null){
                fromView.setText(formatedFrom);
            }
        }

        String formatedTo = formatDate(detail.getTo());
        if (formatedTo != null){
            if (toView != null){
                toView.setText(formatedTo);
            }
        }

        String formatedCreated = formatDate(detail.getCreated());
        if (formatedCreated != null){
            if (createdView != null){
                createdView.setText(formatedCreated);
            }
        }

    }
}
