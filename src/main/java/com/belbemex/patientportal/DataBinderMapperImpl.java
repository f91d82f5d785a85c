/*
 * Maps layout resource ids and view tags to generated data-binding classes for the single layout
 * registered here, view_login_bg, and lists the library and core mappers as dependencies for all
 * other layouts. getDataBinder looks the layout id up in layoutIdMap, then requires the root
 * view's tag to match the expected tag string before it builds a ViewLoginBgBindingImpl.
 * getLayoutId does the reverse lookup, from tag to layout id, through LayoutTagHolder.
 */
package com.belbemex.patientportal;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.graphnethealth.mygmphr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ViewLoginBgBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to an internal index; SparseIntArray.get returns 0 for ids it does
     * not hold, so 0 means the layout is not handled here.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(R.layout.view_login_bg, 1);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int mappedId = layoutIdMap.get(layoutId);
        // An unregistered layout skips all tag checks and falls through to return null.
        if (mappedId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if (mappedId == 1) {
                // Only this exact tag is accepted; a registered layout with any other tag throws
                // instead of returning null.
                if ("layout/view_login_bg_0".equals(tag)) {
                    return new ViewLoginBgBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for view_login_bg is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This overload only checks that the first view has a tag, and it returns null even for
        // the registered layout.
        if (views != null && views.length != 0 && layoutIdMap.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The map lives in a nested holder class, so it is built only when this lookup first runs.
        Integer tmpVal = LayoutTagHolder.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.belbemex.core.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutTagHolder {
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(1);

        static {
            tagToLayoutId.put("layout/view_login_bg_0", R.layout.view_login_bg);
        }
    }
}
