/*
 * Lists draft hubs in a ListView and opens the draft layouts of the tapped hub. inflateLayout must
 * run first, because it creates the list both setters use. Rows are matched to items by position,
 * so the labels given to setListItems and the items given to setHubSelectionListener must have the
 * same order and length.
 */
package com.belbemex.core.views.containers;


import com.belbemex.core.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultItem;
import com.belbemex.core.views.base.RapportContainerFrame;

import java.util.ArrayList;
import java.util.List;

public class UIDraftHubLayoutContainer extends RapportContainerFrame
{

    private ListView hubList;

    public UIDraftHubLayoutContainer(final Context context)
    {
        super(context);
    }

    public void inflateLayout()
    {
        // Inflating with attachToRoot returns this container, so the full-size params apply to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.draft_hub_layout_container, this, true);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        hubList = view.findViewById(R.id.draft_hub_list);

    }

    public void setHubSelectionListener(final List<DraftHubDetailsResultItem> items)
    {
        hubList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // The clicked position indexes straight into items; the disabled placeholder row
                // never reaches this.
                CoreApplication.getInstance().getActivityNavigator().openDraftLayouts(getContext(),items.get(position).getDraftHubId());
            }
        });
    }

    public void setListItems(final List<String> items)
    {
        // Null or empty input shows a single placeholder entry that cannot be clicked.
        if (items != null && !items.isEmpty())
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, items);
            hubList.setAdapter(adapter);
        } else
        {
            List<String> placeholder = new ArrayList<String>();
            placeholder.add("<no hubs to display>");
            hubList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, placeholder)
            {
                @Override
                public boolean isEnabled(final int position)
                {
                    return false;
                }
            });
        }
        hubList.invalidate();
    }


}
