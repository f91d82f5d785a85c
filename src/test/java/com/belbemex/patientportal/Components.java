package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belbemex.core.controllers.containers.HubLayoutController;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.containers.HubLayoutView;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import unnamed.DataComponentView;

/**
 * A served component, placed on a home tile the way a hub's layout places its components
 * (HubLayoutController's task: the screen's component factory, setConfig, refresh, addComponentView).
 * The component's JSON is the one the stand-in serves in its detail views (seed.json "Details").
 */
final class Components {

    private Components() {
    }

    static DataComponentView place(Activity home, String tileText, String detail, String componentName) throws Exception {
        ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JsonNode found = find(AppStart.server().stored("Details").path(detail), componentName);
        String text = json.writeValueAsString(found).replace("{server}", AppStart.server().rootUrl());
        ComponentData data = json.readValue(text, ComponentData.class);
        HubLayoutView tile = tile(home.getWindow().getDecorView(), tileText);
        HubLayoutController controller = tile.getController();
        DataComponentView component = ((CoreBaseActivity) home).createCoreHelper().createComponent(data, controller, false);
        component.setConfig(controller.getConfig());
        component.refresh();
        tile.addComponentView(component.getView());
        return component;
    }

    private static JsonNode find(JsonNode node, String componentName) {
        if (node.has("ControlId") && componentName.equals(node.path("ComponentName").asText())) {
            return node;
        }
        for (JsonNode child : node) {
            JsonNode found = find(child, componentName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view or one below it shows the text. */
    static boolean shows(View view, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The home tile that shows the text. */
    static HubLayoutView tile(View view, String text) {
        if (view instanceof HubLayoutView && shows(view, text)) {
            return (HubLayoutView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HubLayoutView found = tile(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
