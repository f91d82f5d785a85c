package com.belbemex.patientportal;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belbemex.core.views.components.UIButtonGroup;
import com.belbemex.core.views.components.UICheckboxListComponent;
import com.belbemex.core.views.components.UIDataFormat;
import com.belbemex.core.views.components.UIDuration;
import com.belbemex.core.views.components.UIDynamicLabel;
import com.belbemex.core.views.components.UIHeightDisplayComponent;
import com.belbemex.core.views.components.UIImageBox;
import com.belbemex.core.views.components.UILabel;
import com.belbemex.core.views.components.UIMultiSelectListComponent;
import com.belbemex.core.views.components.UIRadioButton;
import com.belbemex.core.views.components.UISegmentedComponent;
import com.belbemex.core.views.components.UIShape;
import com.belbemex.core.views.components.UISingleSelectListComponent;
import com.belbemex.core.views.components.UISlider;
import com.belbemex.core.views.components.UITrueFalse;
import com.belbemex.core.views.components.UITrueFalseImage;
import com.belbemex.core.views.components.UIWeightDisplayComponent;
import com.belbemex.core.views.components.button.UIButton;
import com.belbemex.core.views.components.graphing.UIGraph;
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The component types the factory builds, each on the Health summary hub's detail view (seed d-summary) with the
 * values of the patient's Health summary document.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComponentTypesTest {

    @Test
    public void eachComponentTypeShowsItsModelsData() throws Exception {
        Activity hub = HubDetailTest.openTile(HubDetailTest.signedIn().get(), "Health summary", "Focal epilepsy").get();
        View screen = hub.getWindow().getDecorView();
        // the split container lists the appointments data source's rows once its page is applied
        ScreenText.await(() -> texts(view(screen, UISplitContainer.class)).contains("Epilepsy nurse"), 20000);
        String shown = ScreenText.of(hub);

        // text: label, dynamic label, data format, height, weight, duration
        assertEquals(shown, "Focal epilepsy", text(screen, UILabel.class));
        assertEquals(shown, "Alice Example", text(screen, UIDynamicLabel.class));
        assertEquals(shown, "943 476 5919 RX1234567", text(screen, UIDataFormat.class));
        assertEquals(shown, "5ft 6.14in", text(screen, UIHeightDisplayComponent.class));
        assertEquals(shown, "10st 1lbs 1.53oz", text(screen, UIWeightDisplayComponent.class));
        assertEquals(shown, "1h 35m", text(screen, UIDuration.class));

        // images and shapes: the image box's picture, the true/false image in its true state, the shape's fill
        assertNotNull(shown, ((UIImageBox) view(screen, UIImageBox.class)).getDrawable());
        assertTrue(shown, ((UITrueFalseImage) view(screen, UITrueFalseImage.class)).getTruthValue());
        assertEquals(shown, 0xff005eb8, ((ColorDrawable) view(screen, UIShape.class).getBackground()).getColor());
        assertTrue(shown, ((UITrueFalse) view(screen, UITrueFalse.class)).getSwitch().isChecked());

        // lists and choices: the document's selections
        assertEquals(shown, "Phone", text(screen, UISingleSelectListComponent.class));
        assertEquals(shown, "Aura,Headache", text(screen, UIMultiSelectListComponent.class));
        assertEquals(shown, List.of("Stress", "Illness"), checked(view(screen, UICheckboxListComponent.class)));
        assertEquals(shown, List.of("Generalised"), checked(view(screen, UIRadioButton.class)));
        assertEquals(shown, List.of("Partly"), checked(view(screen, UISegmentedComponent.class)));
        assertTrue(shown, texts(view(screen, UISlider.class)).contains("7"));
        // the button group's buttons are pictures, stacked by their z-index: the checked one is Work's (the second)
        View work = checkedButton(view(screen, UIButtonGroup.class));
        assertEquals(shown, 1, ((ViewGroup) work.getParent()).indexOfChild(work));

        // each button in its model's state (1 unpressed, 2 complete), the graph's placeholder, the split container's rows
        assertEquals(shown, List.of("Not reviewed", "Reviewed"), buttons(screen));
        // a filled button's colour (the model's default) behind its caption
        assertEquals(shown, 0xff555555, ((android.graphics.drawable.GradientDrawable) ((View) HubDetailTest.find(screen, "Not reviewed").getParent()).getBackground()).getColor().getDefaultColor());
        assertEquals(shown, hub.getString(com.belbemex.core.ResourceIds.graph_placeholder), text(screen, UIGraph.class));
        assertTrue(shown, texts(view(screen, UISplitContainer.class)).containsAll(List.of("Neurology outpatients", "Epilepsy nurse")));
    }

    /** The first view of exactly the kind (a single-select list is a multi-select list's subclass). */
    private static View view(View root, Class<? extends View> kind) {
        if (root.getClass() == kind) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The captions of the buttons under the view. */
    private static List<String> buttons(View view) {
        List<String> out = new ArrayList<>();
        if (view.getClass() == UIButton.class) {
            out.addAll(texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first shown text of the first component of the kind. */
    private static String text(View root, Class<? extends View> kind) {
        List<String> texts = texts(view(root, kind));
        return texts.isEmpty() ? null : texts.get(0);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the checked options under the view. */
    private static List<String> checked(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            out.add(((CompoundButton) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(checked(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static View checkedButton(View view) {
        if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = checkedButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
