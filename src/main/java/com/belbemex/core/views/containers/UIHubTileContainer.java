/*
 * Lays out hub layout views in a flow layout that is at least 100 dp square. showRetryDialog
 * builds a two-button dialog. Its positive button dismisses the dialog and asks the controller to
 * update every hub, so setController must be called first. Its negative button dismisses the
 * dialog and writes the timeout overlay text onto each registered layout view. setLayoutViews only
 * registers views; addLayouts attaches them as children.
 */
package com.belbemex.core.views.containers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.controllers.containers.HubTileContainerController;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.views.base.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Flow layout containing hub tiles, used for the tile view. This view handles
 * showing the retry dialog and set the overlay on the hub layout views when the hub timeout occurs.
 */
public class UIHubTileContainer extends FlowLayout
{

    private Context context;
    private HubTileContainerController controller;

    private AlertDialog retryDialog;
    private final List<HubLayoutView> layoutViews;

    public UIHubTileContainer(Context context)
    {
        super(context);
        this.context = context;
        applyMinimumSize();
        layoutViews = Collections.synchronizedList(new ArrayList<HubLayoutView>());
    }

    private void applyMinimumSize()
    {
        // dpToPx converts the 100 dp minimum to pixels for the current screen density.
        setMinimumWidth(DensityScaler.dpToPx(100));
        setMinimumHeight(DensityScaler.dpToPx(100));
    }

    public void setController(HubTileContainerController controller)
    {
        this.controller = controller;
    }

    /**
     * Each call builds a new dialog and overwrites retryDialog; both buttons dismiss whichever
     * dialog the field holds at click time.
     */
    public void showRetryDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("Request timed out. Would you like to retry?").setTitle("Info");
        dialogBuilder.setPositiveButton(ResourceIds.retry_dialog_positive, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,
                                int which)
            {
                retryDialog.dismiss();
                controller.updateAllHubs();
            }
        });
        dialogBuilder.setNegativeButton(ResourceIds.retry_dialog_negative, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,
                                int which)
            {
                retryDialog.dismiss();
                if (layoutViews != null)
                {
                    // The list is locked while it is iterated, as a synchronized list requires.
                    synchronized (layoutViews)
                    {
                        for (HubLayoutView layout : layoutViews)
                        {
                            layout.setOverlayText(context.getResources().getString(ResourceIds.hub_timeout_overlay));
                        }
                    }
                }
            }
        });

        retryDialog = dialogBuilder.create();
        retryDialog.show();

    }

    /**
     * Views are appended without removing earlier children, so calling this twice adds views that
     * already have a parent, and ViewGroup rejects that with IllegalStateException.
     */
    public void addLayouts()
    {
        synchronized (layoutViews)
        {
            for (HubLayoutView layout : layoutViews)
            {
                addView(layout);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
    }

    /**
     * Replaces the registered list only; views already attached by addLayouts stay as children.
     */
    public void setLayoutViews(Collection<HubLayoutView> layouts)
    {
        layoutViews.clear();
        layoutViews.addAll(layouts);
    }

}
