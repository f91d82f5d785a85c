package com.belbemex.patientportal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbemex.core.medwayordering.component.UIMedwayOrderingComponent;
import com.belbemex.core.medwayordering.model.OrderPriority;
import com.belbemex.core.medwayordering.ui.OrderDetailsAccordion;
import com.belbemex.core.medwayordering.viewmodel.MedwayOrderingViewModel;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.ui.CoreDetailActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ComponentFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Medway ordering, the component of the Services tile's hub, against the stand-in's Medway API. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MedwayOrderingTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);

    @Test
    public void anOrderGoesFromTheCatalogueToThePendingOrders() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        CoreDetailActivity[] screen = new CoreDetailActivity[1];
        View ordering = openOrdering(home, screen);

        // the catalogue: open the drug levels group and put the level into the basket
        basketTheLevel(ordering);

        // order details: priority, due date (the day after tomorrow, as the picker sets it), the default infection risk, a note
        // (once the priorities, infection risks and the level's supplementary items have loaded)
        ScreenText.await(() -> ordering.findViewById(R.id.fOrderSdis) != null
                && ((ViewGroup) ordering.findViewById(R.id.fOrderSdis).findViewById(R.id.llAccordionEditContent)).getChildCount() > 0, 20000);
        View details = ordering.findViewById(R.id.fOrderDetails);
        ((Spinner) details.findViewById(R.id.spinnerPriority)).setSelection(2);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 2);
        ((EditText) details.findViewById(R.id.order_details_due_date_picker)).setText(DAY.format(due.getTime()));
        ((EditText) details.findViewById(R.id.order_details_note_input)).setText("Before the morning dose");
        details.findViewById(R.id.btnAccordionNext).performClick();

        // supplementary items the level needs: the time of the last dose and fasting
        View sdis = ordering.findViewById(R.id.fOrderSdis);
        ScreenText.await(() -> HubDetailTest.find(sdis, "Fasting") != null, 10000);
        ((EditText) sdis.findViewById(R.id.etSdiDate)).setText(DAY.format(Calendar.getInstance().getTime()) + " 08:00");
        ((CompoundButton) HubDetailTest.find(sdis, "Yes")).setChecked(true);
        sdis.findViewById(R.id.btnAccordionNext).performClick();
        ScreenText.await(() -> ordering.findViewById(R.id.btnConfirm).isShown(), 10000);
        assertNotNull(ScreenText.of(screen[0]), HubDetailTest.find(sdis, "Fasting: Yes"));

        // submitted: the screen closes after its message
        ordering.findViewById(R.id.btnConfirm).performClick();
        ScreenText.await(screen[0]::isFinishing, 20000);
        assertTrue(ScreenText.of(screen[0]), screen[0].isFinishing());

        // the pending orders, from what the Medway API stored
        View again = openOrdering(home, screen);
        ScreenText.await(() -> HubDetailTest.find(again, "Drug levels") != null, 20000);
        // the catalogue's menu action, as the screen's menu hands it to this component's catalogue
        // (the screen's menu goes to the first ordering component it holds, the hub's own)
        FragmentManager.findFragment(((ViewGroup) again).getChildAt(0)).getChildFragmentManager()
                .findFragmentByTag("catalogue").onOptionsItemSelected(new RoboMenuItem(R.id.menuCatalogueAction));
        ScreenText.await(() -> again.findViewById(R.id.pendingItemDueDate) != null, 20000);
        assertEquals("DUE BY " + new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(due.getTime()),
                ((TextView) again.findViewById(R.id.pendingItemDueDate)).getText().toString());
        assertNotNull(HubDetailTest.find(again, "Levetiracetam level"));
        up(again.findViewById(R.id.pendingItemName), R.id.pendingItemHeader).performClick();
        ScreenText.await(() -> HubDetailTest.find(again, "Urgent") != null, 5000);
        assertNotNull(ScreenText.of(screen[0]), HubDetailTest.find(again, "Before the morning dose"));
    }

    @Test
    public void aPriorityListAfterAnEmptyOneShowsThePrioritySpinnerAgain() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        CoreDetailActivity[] screen = new CoreDetailActivity[1];
        View ordering = openOrdering(home, screen);
        basketTheLevel(ordering);
        ScreenText.await(() -> ordering.findViewById(R.id.fOrderDetails) != null
                && ((Spinner) ordering.findViewById(R.id.fOrderDetails).findViewById(R.id.spinnerPriority)).getAdapter() != null, 20000);
        Spinner priority = ordering.findViewById(R.id.fOrderDetails).findViewById(R.id.spinnerPriority);

        // the priorities the basket's items offer: none at first (the spinner hidden), then the served ones
        MedwayOrderingViewModel model = ((OrderDetailsAccordion) FragmentManager.findFragment(priority)).getViewModel();
        List<OrderPriority> served = model.getAvailablePriorities();
        model.setAvailablePriorities(Collections.emptyList());
        assertEquals(View.GONE, priority.getVisibility());
        model.setAvailablePriorities(served);
        assertEquals(View.VISIBLE, priority.getVisibility());
        assertEquals("Urgent", priority.getItemAtPosition(2));
    }

    /** Opens the catalogue's drug levels group, puts the level into the basket and goes on to the order details. */
    private static void basketTheLevel(View ordering) throws Exception {
        ScreenText.await(() -> HubDetailTest.find(ordering, "Drug levels") != null, 20000);
        up(HubDetailTest.find(ordering, "Drug levels"), R.id.llHeader).performClick();
        ScreenText.await(() -> HubDetailTest.find(ordering, "Levetiracetam level") != null, 5000);
        up(HubDetailTest.find(ordering, "Levetiracetam level"), R.id.llContent).performClick();
        ScreenText.await(() -> HubDetailTest.find(ordering, "1 item in order") != null, 5000);
        ordering.findViewById(R.id.btnNext).performClick();
    }

    /**
     * Opens the Services tile's hub (into screen[0]) and returns its Medway ordering component: the
     * one its grid shows, or, while the detail grid shows it no room, the one the app's component
     * factory makes from the served detail view, added to the screen (the hub's own then stays
     * beside it, without room).
     */
    private static View openOrdering(PatientTileActivity home, CoreDetailActivity[] screen) throws Exception {
        CoreDetailActivity hub = (CoreDetailActivity) EmbeddedContentTest.openServices(home);
        screen[0] = hub;
        ScreenText.await(() -> PatientLettersTest.find(hub, UIMedwayOrderingComponent.class) != null && PatientLettersTest.find(hub, UIMedwayOrderingComponent.class).getHeight() > 0, 5000);
        View shown = PatientLettersTest.find(hub, UIMedwayOrderingComponent.class);
        if (shown != null && shown.getHeight() > 0) {
            return shown;
        }
        for (GridRowModel row : hub.getHubAssembly().getHubDetailView().getGridLayoutModel().getGridBodyModel().getGridRowModels()) {
            for (GridColumnModel column : row.getGridColumnModels()) {
                for (ComponentData c : column.getComponents()) {
                    if ("A9191FB9-8FA4-4067-8F6C-297068E7FB2D".equals(c.getControlId())) {
                        shown = new ComponentFactory(hub).createComponent(c, null, true).getView();
                        ((FrameLayout) hub.findViewById(android.R.id.content)).addView(shown);
                    }
                }
            }
        }
        return shown;
    }

    private static View up(View view, int id) {
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void anEmptiedBasketCountsNoItemsAndASearchTappedAgainStillMatchesItsQuery() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        CoreDetailActivity[] screen = new CoreDetailActivity[1];
        View ordering = openOrdering(home, screen);
        ScreenText.await(() -> HubDetailTest.find(ordering, "Drug levels") != null, 20000);
        View list = ordering.findViewById(R.id.rvCatalogItems);

        // the level put into the basket and taken out again: the basket's header counts no items
        up(HubDetailTest.find(list, "Drug levels"), R.id.llHeader).performClick();
        ScreenText.await(() -> HubDetailTest.find(list, "Levetiracetam level") != null, 5000);
        up(HubDetailTest.find(list, "Levetiracetam level"), R.id.llContent).performClick();
        ScreenText.await(() -> HubDetailTest.find(ordering, "1 item in order") != null, 5000);
        up(HubDetailTest.find(list, "Levetiracetam level"), R.id.llContent).performClick();
        ScreenText.await(() -> HubDetailTest.find(ordering, "1 item in order") == null, 5000);
        assertNotNull(ScreenText.of(screen[0]), HubDetailTest.find(ordering, "0 items in order"));

        // a query typed, the field left (the list shows its groups) and tapped again: only the matching level shows
        EditText search = ordering.findViewById(R.id.etSearch);
        search.requestFocus();
        search.setText("level");
        ScreenText.await(() -> HubDetailTest.find(list, "Drug levels") == null, 5000);
        list.requestFocus();
        ScreenText.await(() -> HubDetailTest.find(list, "Drug levels") != null, 5000);
        search.performClick();
        ScreenText.await(() -> HubDetailTest.find(list, "Drug levels") == null, 5000);
        assertNotNull(ScreenText.of(screen[0]), HubDetailTest.find(list, "Levetiracetam level"));
        assertNull(ScreenText.of(screen[0]), HubDetailTest.find(list, "Full blood count"));
    }
}
