/*
 * Deprecated graph controller that adds no behaviour; its rendering only defers to the
 * DataComponentView base class.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.models.components.graph.GraphModel;
import com.belbemex.core.views.components.graphing.UIGraph;

import unnamed.DataComponentView;

@Deprecated
public class GraphComponentController extends DataComponentView<GraphModel, UIGraph> {

    @Override
    protected void onRender(Bundle state, boolean readOnly) {
        super.onRender(state, readOnly);
    }

}
