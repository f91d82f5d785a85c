/*
 * Helpers for grid rows. They maintain the map from each row controller to its dependent rows,
 * renumber row levels after insertions and removals, keep integer index mappings in step with
 * those changes, and build the empty-collection message view. An instance also keeps a
 * pending-work counter: shouldAcceptTick raises and resets it in one-second windows, and
 * layout-completion callbacks lower it.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ComponentController;
import unnamed.ViewRegistry;

/**
 * Helpers for grid index mappings, row removal and tracking of pending layout work.
 */

public class GridUpdateHelper {
    /**
     * Outstanding work in the current window; raised by shouldAcceptTick and lowered by
     * finishPending.
     */
    private AtomicInteger pendingCount = new AtomicInteger();
    private long lastCheckMillis;

    /**
     * Gates ticks in one-second windows. More than 1000 ms after the last accepted tick, the
     * counter resets to 1 and the tick is accepted. Otherwise the counter is raised: above 1 the
     * tick is rejected and the increment undone, and at 1 or less the tick is accepted and the
     * window restarts. Example: accept at t=0 with count 1; a tick at t=200 makes 2, is rejected
     * and returns to 1; after a completion drops it to 0, a tick at t=400 makes 1 and is accepted.
     */
    public boolean shouldAcceptTick() {
        long ts = System.currentTimeMillis();
        if (ts - lastCheckMillis > 1000) {
            pendingCount.set(1);
            lastCheckMillis = ts;
            return true;
        } else {
            int count = pendingCount.incrementAndGet();
            if (count > 1) {
                finishPending();
                return false;
            } else {
                lastCheckMillis = ts;
                return true;
            }
        }
    }

    /**
     * Removes a row's map entry and every row listed under it, destroying their trees, detaching
     * them from the owner and, for a body owner, from its view. Returns -2 and lowers the pending
     * count when the row has no entry. Otherwise it returns the level of the last listed row,
     * removes that index from the root container's edit-mode data and renumbers the rest.
     */
    public int removeGridItem(GridRowController gridRowController, HashMap<GridRowController, ArrayList<GridRowController>> dependencyMap, AbstractGridController owner) {
        int level = -1;
        ArrayList<GridRowController> dependencies = dependencyMap.remove(gridRowController);
        if (dependencies == null) {
            finishPending();
            return -2;
        }
        boolean isBody = owner instanceof GridBodyController;
        for (GridRowController dependency : dependencies) {
            dependency.destroyTree();
            owner.removeChild(dependency);
            if (isBody) {
                ((GridBodyController) owner).getView().removeRow(dependency.getView());
            }
            level = dependency.getLevel();
        }
        owner.getManager().getRootContainer().currentEditModeData().removeIndex(owner.getPath(), level);

        // Every remaining row at or above the removed level moves down one; for example, after
        // removing level 3, rows at 4 and 5 become 3 and 4.
        Iterator<ArrayList<GridRowController>> iter = dependencyMap.values().iterator();
        while (iter.hasNext()) {
            for (GridRowController controller : iter.next()) {
                int controllerLevel = controller.getLevel();
                if (controllerLevel >= level) {
                    controller.setLevel(controllerLevel - 1);
                }
            }
        }
        return level;
    }

    /**
     * The row must have an entry in the map. If the row is in its own list it only records the
     * collapsed state; every other listed row is hidden when collapsing, and on expanding stays
     * visible only if it is both shown and visible.
     */
    public static void setRowCollapsed(GridRowController row, boolean collapsed, HashMap<GridRowController, ArrayList<GridRowController>> dependencyMap) {
        for (GridRowController dependency : dependencyMap.get(row)) {
            if (dependency != row) {
                dependency.setVisible(!collapsed && dependency.isShown() && dependency.isVisible());
            } else {
                dependency.setCollapseChecked(collapsed);
            }
        }
    }

    /**
     * Lowers the pending count once, on the manager's next layout completion; the listener removes
     * itself first so later layouts do not lower it again.
     */
    public void trackChildCompletion(ComponentController controller) {
        controller.getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
            @Override
            public void onLayoutComplete(ViewRegistry target) {
                target.removeLayoutListener(this);
                finishPending();
            }
        });
    }

    /**
     * Same as trackChildCompletion, but lowers the count after the view's next global layout.
     */
    public void trackLayoutCompletion(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                finishPending();
            }
        });
    }

    private void finishPending() {
        pendingCount.decrementAndGet();
    }

    /**
     * Returns a new map where every key and value at or above the insertion index is moved up by
     * one, plus an identity entry for the new index; a null mapping stays null. Example: {0→0,
     * 1→2, 2→1} with insertion at 1 gives {0→0, 1→1, 2→3, 3→2}.
     */
    public static HashMap<Integer, Integer> insertIndexMapping(HashMap<Integer, Integer> currentMapping, int insertionIndex) {
        if (currentMapping != null) {
            //insert by shifting indices positions
            HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
            for (Map.Entry<Integer, Integer> entry : currentMapping.entrySet()) {
                Integer k = entry.getKey();
                Integer v = entry.getValue();
                if (k.intValue() >= insertionIndex) {
                    k++;
                }
                if (v.intValue() >= insertionIndex) {
                    v++;
                }
                tempMap.put(k, v);
            }
            tempMap.put(insertionIndex, insertionIndex);
            return tempMap;
        } else {
            return null;
        }

    }

    /**
     * Translates an index through the mapping; Integer.MIN_VALUE, a null mapping or an unmapped
     * index pass through unchanged.
     */
    public static int mapIndex(int index, HashMap<Integer, Integer> currentMapping) {
        if (index != Integer.MIN_VALUE) {
            if (currentMapping != null) {
                Integer mapped = currentMapping.get(index);
                if (mapped != null) {
                    index = mapped;
                }
            }
        }
        return index;
    }

    /**
     * Pass null for currentMapping if none exist yet
     */
    public static HashMap<Integer, Integer> removeIndexMapping(HashMap<Integer, Integer> currentMapping, int removalIndex) {
        // Finds the key whose value is the removal index and drops that entry, then moves later
        // keys down by one and values at or above the removal index down by one. Example: {0→0,
        // 1→2, 2→1} removing index 2 finds key 1 and gives {0→0, 1→1}.
        if (currentMapping != null) {
            int removalKey = 0;
            for (Map.Entry<Integer, Integer> entry : currentMapping.entrySet()) {
                if (entry.getValue().equals(removalIndex)) {
                    removalKey = entry.getKey().intValue();
                    break;
                }
            }
            //do a shift from here
            HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
            for (Map.Entry<Integer, Integer> entry : currentMapping.entrySet()) {
                Integer k = entry.getKey();
                Integer v = entry.getValue();
                if (k.intValue() == removalKey) {
                    continue;//skip the removed entry
                }
                if (k.intValue() >= removalKey) {
                    k--;
                }
                if (v.intValue() >= removalIndex) {
                    v--;
                }
                tempMap.put(k, v);
            }
            return tempMap;
        } else {
            return null;
        }
    }

    /**
     * Makes room for an inserted row: each listed row whose level is at or above the index moves
     * up one level.
     */
    public static void shiftIndicesFrom(HashMap<GridRowController, ArrayList<GridRowController>> dependencyMap, int index) {
        Collection<ArrayList<GridRowController>> controllers = dependencyMap.values();
        Iterator<ArrayList<GridRowController>> iter = controllers.iterator();
        while (iter.hasNext()) {
            ArrayList<GridRowController> list = iter.next();
            for (GridRowController controller : list) {
                int level = controller.getLevel();
                if (level >= index) {
                    controller.setLevel(level + 1);
                }
            }
        }
    }

    /**
     * Always returns a TextView. It is given text and styling only when the model leaves the
     * message enabled, and a null flag counts as enabled. A missing or empty model message falls
     * back to the default string resource; when disabled, the view is returned blank.
     */
    static TextView createEmptyMessageView(Context context, GridBodyModel model) {
        Boolean showEmptyMessage = model.isEnableEmptyCollectionMessage();
        String errorText = model.getEmptyCollectionMessage();
        TextView emptyMessageView = new TextView(context);
        if (showEmptyMessage == null || showEmptyMessage.booleanValue()) {
            if (errorText != null && !errorText.isEmpty()) {
                emptyMessageView.setText(errorText);
            } else {
                emptyMessageView.setText(context.getResources().getString(ResourceIds.defaultEmptyCollectionMessage));
            }
            emptyMessageView.setTypeface(TypefaceCache.getTypeface(context, 4));
            emptyMessageView.setTextColor(0xFF888888);
            // 20 dp converted to pixels for the current density, used on all four sides.
            int padding = DensityScaler.dpToPx(20);
            emptyMessageView.setPadding(padding, padding, padding, padding);
            emptyMessageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return emptyMessageView;
    }

}
