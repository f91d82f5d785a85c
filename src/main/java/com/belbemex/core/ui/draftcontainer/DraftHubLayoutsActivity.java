/*
 * Shows the names of one draft hub's detail views as a list and opens the chosen one as a hub
 * assembly. The hub is looked up by the id in the launching intent from DraftHubRegistry, which
 * must already hold it. Each list position indexes both the names shown and the details list, so a
 * click maps straight back to its HubDetail.
 */
package com.belbemex.core.ui.draftcontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultItem;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.ui.CoreBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the detail views of one draft hub loaded by a draft hub container. Picking one opens it
 * with the draft hub's data sources.
 */
public class DraftHubLayoutsActivity extends CoreBaseActivity {

    private static final String EXTRA_DRAFT_HUB_ID = "draft_hub_id";

    /**
     * The id is the only extra; the hub itself stays in DraftHubRegistry and is looked up again in
     * onCreate.
     */
    public static void start(Context context, String draftHubId) {
        Intent intent = new Intent(context, DraftHubLayoutsActivity.class);
        intent.putExtra(EXTRA_DRAFT_HUB_ID, draftHubId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String draftHubId = getIntent().getStringExtra(EXTRA_DRAFT_HUB_ID);
        final DraftHubDetailsResultItem draftHub = DraftHubRegistry.get(draftHubId);
        if (draftHub == null) {
            // The registry was cleared since the list was shown.
            finish();
            return;
        }
        setTitle(draftHub.getDraftHubName());

        // A hub without detail views gets an empty list rather than null, so the screen still
        // opens, with no rows.
        final List<HubDetail> details = draftHub.getDetailsViews() != null ? draftHub.getDetailsViews() : new ArrayList<HubDetail>();
        List<String> names = new ArrayList<>();
        for (HubDetail detail : details) {
            names.add(detail.getName());
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The assembly combines the hub's id and name, the picked detail view and the hub's
            // data sources; the two remaining arguments are null.
            HubAssembly assembly = HubAssemblyRegistry.createFromDataSources(draftHub.getDraftHubId(),
                    draftHub.getDraftHubName(), details.get(position), null, draftHub.getDataSources(), null);
            getAppSettings().openHubAssembly(this, assembly, false, true);
        });
        setContentView(list);
    }
}
