/*
 * Data-binding mapper for a module with no binding layouts of its own: collectDependencies hands
 * lookups to the base adapters mapper, and both tables here are empty. As a result, getLayoutId
 * returns 0 and getDataBinder returns null.
 */
package com.belbemex.coredep;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    @Override
    public List<DataBinderMapper> collectDependencies()
    {
        // Capacity 1 fits the single dependency added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId)
    {
        // SparseIntArray.get returns 0 for a missing key, and the table is empty, so tmpVar is 0
        // and the exception branch is skipped.
        int tmpVar = emptyTagIds.get(layoutId);
        //noinspection PointlessBooleanExpression
        if (tmpVar > 0 && view.getTag() == null)
        {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId)
    {
        // A null or empty array returns null before any indexing. With tmpVar 0 the check
        // short-circuits, so views[0] is never read.
        int tmpVar = emptyTagIds.get(layoutId);
        //noinspection PointlessBooleanExpression
        if (views == null || views.length == 0 || !(tmpVar > 0 && views[0].getTag() == null))
        {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag)
    {
        if (tag == null)
        {
            return 0;
        }
        // The name table is empty, so any non-null tag also ends at 0.
        final Integer tmpVal = LayoutIdHolder.idsByName.get(tag);
        if (tmpVal != null)
        {
            return tmpVal.intValue();
        }
        return 0;
    }

    private static final SparseIntArray emptyTagIds;
    static
    {
        emptyTagIds = new SparseIntArray(0);
    }

    private static class LayoutIdHolder
    {
        static final HashMap<String, Integer> idsByName;
        static
        {
            idsByName = new HashMap<>(0);
        }
    }
}
