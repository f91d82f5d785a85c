/*
 * Hosts hub layout views in a scroll container whose direction comes from the model's orientation
 * type. The constructor inflates one of two layouts, finds the scroll view that layout contains,
 * and applies the model's borders and background to it. Callers pass views to setLayouts and
 * attach them with addLayouts; clearLayouts detaches them but keeps the list. The scroll offset is
 * static, so every instance shares it and it outlives any one view.
 */
package com.belbemex.core.views.containers;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.models.base.BackgroundBorderModel;
import com.belbemex.core.models.hub.HubNavigationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HubNavigationView extends FrameLayout
{
    private HubNavigationModel model;
    /**
     * -1 means nothing has been saved yet.
     */
    private static int savedScroll = -1;

    private HorizontalScrollView horizontalScroll;
    private NestedScrollView verticalScroll;
    private LinearLayout layoutContainer;
    /**
     * Iterating this list requires holding its lock, which addLayouts does; the clear and addAll
     * in setLayouts are two separate locked calls.
     */
    private final List<HubLayoutView> layoutViews = Collections.synchronizedList(new ArrayList<HubLayoutView>());

    public HubNavigationView(Context context, HubNavigationModel model)
    {
        super(context);
        this.model = model;
        initView(context);
    }

    private void findViews()
    {
        horizontalScroll = findViewById(R.id.hub_navigation_horizontal_scroll);
        verticalScroll = findViewById(R.id.hub_navigation_vertical_scroll);
        layoutContainer = findViewById(R.id.hub_navigation_container);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Orientation type 2 gives wrap-content width and full height; any other value gives full
        // width and wrap-content height. inflate with a root returns that root, so the params are
        // set on this view.
        if (model.getOrientationType() == 2)
        {
            inflater.inflate(R.layout.hub_navigation_side, this)
                    .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else
        {
            inflater.inflate(R.layout.hub_navigation_top, this)
                    .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        findViews();

        BackgroundBorderModel bgModel = new BackgroundBorderModel();
        bgModel.setAllBordersColour(model.getAllBordersColour());
        bgModel.setAllBordersWeight(model.getAllBordersWeight());
        // Without a model background, a fixed colour string is used.
        if (model.getBackgroundColour() != null)
        {
            bgModel.setBackgroundColour(model.getBackgroundColour());
        } else
        {
            bgModel.setBackgroundColour("#ffffff");
        }
        // Only the scroll view that the inflated layout contains receives the styling; the
        // horizontal one is checked first.
        if (horizontalScroll != null)
        {
            BackgroundBorders.apply(bgModel, horizontalScroll);
        } else if (verticalScroll != null)
        {
            BackgroundBorders.apply(bgModel, verticalScroll);
        }
    }

    /**
     * Views are appended without removing earlier ones, so calling this twice without clearLayouts
     * adds children that already have a parent, which ViewGroup rejects with
     * IllegalStateException.
     */
    public void addLayouts()
    {
        synchronized (layoutViews)
        {
            for (HubLayoutView layout : layoutViews)
            {
                layoutContainer.addView(layout);
            }
        }
    }

    public void clearLayouts()
    {
        if (layoutContainer != null)
        {
            layoutContainer.removeAllViews();
        }
    }

    public void setLayouts(Collection<HubLayoutView> layouts)
    {
        layoutViews.clear();
        layoutViews.addAll(layouts);
    }

    /**
     * The saved offset is written only when something is saved and it differs from the current
     * offset, and it is applied to whichever axis this view scrolls on.
     */
    public void restoreScroll()
    {
        if (savedScroll >= 0)
        {
            if (horizontalScroll != null)
            {
                if (horizontalScroll.getScrollX() != savedScroll)
                {
                    horizontalScroll.setScrollX(savedScroll);
                }
            } else if (verticalScroll != null)
            {
                if (verticalScroll.getScrollY() != savedScroll)
                {
                    verticalScroll.setScrollY(savedScroll);
                }
            }
        }
    }

    public void saveScroll()
    {
        if (horizontalScroll != null)
        {
            savedScroll = horizontalScroll.getScrollX();
        } else if (verticalScroll != null)
        {
            savedScroll = verticalScroll.getScrollY();
        }
    }
}
