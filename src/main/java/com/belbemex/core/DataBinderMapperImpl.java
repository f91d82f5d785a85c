/*
 * Resolves a data-binding layout id to the generated binding for it, and a root-view tag back to
 * its layout id, for this module's ten layouts. layoutIdMap turns a resource layout id into a
 * small internal number, and getDataBinder branches on that number. LayoutTagHolder holds the
 * reverse map, from tag string to resource id, for getLayoutId. Layouts this mapper doesn't know
 * yield null or 0, and collectDependencies returns further mappers that cover other modules'
 * layouts. The two static tables must list the same layouts, and their tag strings must match
 * those checked in the switch.
 */
package com.belbemex.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BottomNavigationBinding;
import unnamed.CommunicationPreferencesBinding;
import unnamed.FilterOptionRowBindingImpl;
import unnamed.SortOptionRowBindingImpl;
import unnamed.UiFlowLayoutBindingImpl;
import unnamed.HubItemBindingImpl;
import unnamed.ImageImportBindingImpl;
import unnamed.ItemRevisionBindingImpl;
import unnamed.ToggleFormBindingImpl;

/**
 * Maps this module's data-binding layout ids to their generated bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a resource layout id to an internal number from 1 to 10. SparseIntArray.get returns 0
     * for an absent key, so the numbering starts at 1 and 0 means the layout isn't registered
     * here.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(10);

    static {
        // Each number put here needs a matching case label in getDataBinder. A layout registered
        // without a case falls through to the final return null.
        layoutIdMap.put(R.layout.filterOptionRow, 1);
        layoutIdMap.put(R.layout.sortOptionRow, 2);
        layoutIdMap.put(R.layout.UI_FLOW_LAYOUT, 3);
        layoutIdMap.put(R.layout.UI_HUB_NAVIGATION, 4);
        layoutIdMap.put(R.layout.imageImportComponent, 5);
        layoutIdMap.put(R.layout.hubItemSplitView, 6);
        layoutIdMap.put(R.layout.gallerySplitViewItem, 7);
        layoutIdMap.put(R.layout.itemRevision, 8);
        layoutIdMap.put(R.layout.toggleForm, 9);
        layoutIdMap.put(R.layout.view_comm_preferences_component, 10);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For an id that isn't among the ten, the lookup gives 0 and the method returns null
        // instead of throwing.
        int mappedId = layoutIdMap.get(layoutId);
        if (mappedId <= 0) {
            return null;
        }
        // A registered layout must carry its generated tag on the root.
        Object tag = view.getTag();
        // The tag is only checked after the id is known to belong to this module, so a view whose
        // layout isn't registered here never throws.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case accepts only the exact tag string for its layout, ending in _0. Any other
        // non-null tag throws IllegalArgumentException, and the message names the tag that was
        // received.
        switch (mappedId) {
            case 1:
                if ("layout/filter_option_row_0".equals(tag)) {
                    return new FilterOptionRowBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for filter_option_row is invalid. Received: " + tag);
            case 2:
                if ("layout/sort_option_row_0".equals(tag)) {
                    return new SortOptionRowBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for sort_option_row is invalid. Received: " + tag);
            case 3:
                if ("layout/ui_flow_layout_0".equals(tag)) {
                    return new UiFlowLayoutBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for ui_flow_layout is invalid. Received: " + tag);
            case 4:
                if ("layout/ui_hub_navigation_0".equals(tag)) {
                    return new BottomNavigationBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for ui_hub_navigation is invalid. Received: " + tag);
            case 5:
                if ("layout/image_import_component_0".equals(tag)) {
                    return new ImageImportBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for image_import_component is invalid. Received: " + tag);
            case 6:
                if ("layout/hub_item_split_view_0".equals(tag)) {
                    return new HubItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for hub_item_split_view is invalid. Received: " + tag);
            case 7:
                if ("layout/gallery_split_view_item_0".equals(tag)) {
                    return new HubItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for gallery_split_view_item is invalid. Received: " + tag);
            case 8:
                if ("layout/item_revision_0".equals(tag)) {
                    return new ItemRevisionBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_revision is invalid. Received: " + tag);
            case 9:
                if ("layout/toggle_form_0".equals(tag)) {
                    return new ToggleFormBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for toggle_form is invalid. Received: " + tag);
            case 10:
                if ("layout/view_comm_preferences_component_0".equals(tag)) {
                    return new CommunicationPreferencesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_comm_preferences_component is invalid. Received: " + tag);
        }
        // Reached only if layoutIdMap holds a number that has no case below.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of this module's layouts has more than one root.
        if (views != null && views.length != 0 && layoutIdMap.get(layoutId) > 0) {
            // This overload throws only when the first root of a registered layout has no tag. For
            // every other input, registered or not, it returns null.
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value as an unknown tag, so callers need only test for 0.
        if (tag == null) {
            return 0;
        }
        // A tag that is absent from the map, such as one belonging to another module, gives 0.
        Integer tmpVal = LayoutTagHolder.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The returned mappers cover layouts outside this module, and each call builds new
        // instances of them.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.belbemex.coredep.DataBinderMapperImpl());
        return result;
    }

    /**
     * Lazily initialised holder: Java initialises this class, and so fills the map, only when
     * tagToLayoutId is first read from getLayoutId.
     */
    private static class LayoutTagHolder {
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(10);

        static {
            // Keys must equal the tag strings tested in getDataBinder. Values are resource ids,
            // not the 1 to 10 numbers used by layoutIdMap.
            tagToLayoutId.put("layout/filter_option_row_0", R.layout.filterOptionRow);
            tagToLayoutId.put("layout/sort_option_row_0", R.layout.sortOptionRow);
            tagToLayoutId.put("layout/ui_flow_layout_0", R.layout.UI_FLOW_LAYOUT);
            tagToLayoutId.put("layout/ui_hub_navigation_0", R.layout.UI_HUB_NAVIGATION);
            tagToLayoutId.put("layout/image_import_component_0", R.layout.imageImportComponent);
            tagToLayoutId.put("layout/hub_item_split_view_0", R.layout.hubItemSplitView);
            tagToLayoutId.put("layout/gallery_split_view_item_0", R.layout.gallerySplitViewItem);
            tagToLayoutId.put("layout/item_revision_0", R.layout.itemRevision);
            tagToLayoutId.put("layout/toggle_form_0", R.layout.toggleForm);
            tagToLayoutId.put("layout/view_comm_preferences_component_0", R.layout.view_comm_preferences_component);
        }
    }
}
