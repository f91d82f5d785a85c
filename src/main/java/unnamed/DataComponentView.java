/*
 * Base controller for components bound to a data value by path. A value is read by resolving
 * getComponentPath() against the config source. When the document is restored, a point-in-time
 * value may be copied from its source into the root container's reference store. Rendering sets
 * layout params from the model's dp geometry, then sets visibility, then logs a debug warning.
 * Press callbacks are registered and fired under the instance lock and run only after isFinished()
 * is true. The static helpers turn alignment text, typeface ids and sizes into TextView and
 * Gravity settings.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.controllers.containers.gridlayout.GridColumnController;
import com.belbemex.core.controllers.containers.gridlayout.GridRowController;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.views.base.ZIndexComponentLayout;

import java.util.ArrayList;
import java.util.Map;

public abstract class DataComponentView<M extends ComponentData, V extends View> extends ComponentController<M, V> {
    /**
     * Created on the first addListener call. It stays null until then, which firePressListeners
     * allows for.
     */
    private ArrayList<EditableFormComponent.Callback> listeners;

    /**
     * Case-insensitive. Null or any other text gives NO_GRAVITY.
     */
    public static int parseHorizontalGravity(String alignment) {
        if (alignment != null) {
            switch (alignment.toLowerCase()) {
                case "center":
                    return Gravity.CENTER_HORIZONTAL;
                case "left":
                    return Gravity.LEFT;
                case "right":
                    return Gravity.RIGHT;
                default:
                    return Gravity.NO_GRAVITY;
            }
        } else {
            return Gravity.NO_GRAVITY;
        }
    }

    /**
     * Case-insensitive. Null or any other text gives NO_GRAVITY.
     */
    public static int parseVerticalGravity(String alignment) {
        if (alignment != null) {
            switch (alignment.toLowerCase()) {
                case "bottom":
                    return Gravity.BOTTOM;
                case "center":
                    return Gravity.CENTER_VERTICAL;
                case "top":
                    return Gravity.TOP;
                default:
                    return Gravity.NO_GRAVITY;
            }
        } else {
            return Gravity.NO_GRAVITY;
        }
    }

    /**
     * A null asset id leaves the current typeface unchanged.
     */
    public static void applyTypeface(Integer assetId, TextView textView) {
        if (assetId != null) {
            Typeface typeface = TypefaceCache.getTypeface(textView.getContext(), assetId.intValue());
            textView.setTypeface(typeface);
        }
    }

    /**
     * TextView.setTextSize(float) takes scaled-pixel units, and the double is narrowed to a float.
     */
    public static void applyTextSize(double size, TextView textView) {
        textView.setTextSize((float) size);
    }

    /**
     * Runs only when forced debug is on. It warns when the model supports editable forms but this
     * controller is not an EditableFormComponent and already has a view.
     */
    private void warnIfNotEditable() {
        if (CoreApplication.getInstance().isForceDebug()) {
            ComponentData data = this.getModel();
            if (data.getSupportsEditableForms() && !(this instanceof EditableFormComponent) && this.getView() != null) {
                String componentName = data.getComponentName();
                String componentId = data.getControlId();
                LogUtil.warn(DataComponentView.class, "Component " + componentName + " with id of " + componentId + " supports editable forms, but is not currently editable");
            }
        }
    }

    /**
     * Returns null when there is no current value, or when the value carries no metadata map.
     */
    public String getMetadataValue(String key) {
        DataValue value = this.getCurrentValue();
        if (value == null) {
            return null;
        } else {
            Map<String, String> metadata = value.getMetadata();
            return metadata == null ? null : (String) metadata.get(key);
        }
    }

    public String getDisplayValue() {
        return this.getValueString();
    }

    /**
     * An empty or whitespace-only local property counts as having no segment, so null is returned.
     */
    @Override
    protected String getPathSegment() {
        String property = this.getModel().getLocalProperty();
        if (property != null && property.trim().length() != 0) {
            return property;
        }
        return null;
    }

    /**
     * False when there is no manager or no root container. Otherwise it reports whether the root
     * container says the document is saved.
     */
    public boolean isFlagSet() {
        return this.getManager() != null && this.getManager().getRootContainer() != null ? this.getManager().getRootContainer().isDocumentSaved() : false;
    }

    /**
     * Both conditions must hold: the model flag, and, only when the parent is a grid column, that
     * column's permission. Any other parent does not restrict.
     */
    public boolean isDynamic() {
        ComponentController parent = this.getParent();
        boolean columnAllowsDynamic = true;
        if (parent instanceof GridColumnController) {
            columnAllowsDynamic = ((GridColumnController) parent).getModel().isAllowDynamic();
        }

        return this.getModel().getIsDynamicComponent() && columnAllowsDynamic;
    }

    /**
     * Walks up from this controller through every parent. It returns false at the first hidden
     * one, or at a grid row whose layout form type is 1 and whose page is not visible.
     */
    public boolean isVisibleInHierarchy() {
        ComponentController current = this;
        while (current != null) {
            if (!current.isVisible()) {
                return false;
            }
            if (current instanceof GridRowController) {
                GridRowController row = (GridRowController) current;
                if (row.getParentLayout().getModel().getGridLayoutFormType() == 1 && !row.getModel().isPageVisible()) {
                    return false;
                }
            }
            current = current.getParent();
        }
        return true;
    }

    protected void onPress() {
        LogUtil.debug(this, "OnPress");
    }

    /**
     * Needs getView() to be non-null. Special component types stretch to the parent's height.
     * Every other type gets its model height as a minimum height.
     */
    protected void applyLayout() {
        V nativeView = this.getView();
        nativeView.setLayoutParams(this.createLayoutParams());
        ComponentType type = ComponentType.fromGuid(this.getModel().getControlId());
        if (type.special) {
            ViewUtils.matchParentHeight(nativeView);
        } else {
            nativeView.setMinimumHeight(this.getHeightPx());
        }

    }

    /**
     * A hidden component is GONE, so it takes no layout space.
     */
    public void updateVisibility() {
        if (this.isVisible()) {
            this.getView().setVisibility(View.VISIBLE);
        } else {
            this.getView().setVisibility(View.GONE);
        }

    }

    /**
     * Returns false without touching any store unless the model is point-in-time.
     */
    public boolean copyPointInTimeValue() {
        return this.getModel().isPointInTime() ? this.copyValueToStore(this.getComponentPath()) : false;
    }

    @Override
    public boolean isVisible() {
        // A negative z-index hides the component even when the model's visible flag is set.
        return this.getModel().getIsVisible() && this.getModel().getZIndex() >= 0;
    }

    @Override
    protected void onRestore(Bundle savedInstanceState, boolean firstTime) {
        super.onRestore(savedInstanceState, firstTime);
        // Once the root document is saved, restoring no longer copies the point-in-time value.
        if (this.isFlagSet()) {
            return;
        }
        this.copyPointInTimeValue();

    }

    @Override
    protected void onRender(Bundle savedInstanceSate, boolean restoring) {
        // Layout params are set before visibility, and the warning needs the view to exist.
        this.applyLayout();
        this.updateVisibility();
        this.warnIfNotEditable();

    }

    /**
     * Used by getHeightPx when the model height is zero or negative. getDefaultWidth plays the
     * same role for width.
     */
    protected float getDefaultHeight() {
        return 1.0F;
    }

    protected float getDefaultWidth() {
        return 1.0F;
    }

    /**
     * Shares the instance lock with firePressListeners, so another thread cannot add a listener
     * while the list is being iterated.
     */
    public synchronized void addListener(EditableFormComponent.Callback listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        this.listeners.add(listener);
    }

    /**
     * Reads the value at path from the filter or source found by the root container. It stores a
     * copy in the reference store only when that store has nothing at path and the source is
     * available and holds a value. It returns true only when a copy was stored.
     */
    protected boolean copyValueToStore(String path) {
        ApiDataSource dstStore = getManager().getRootContainer().findFilterOrSource(path, false, false);
        IndexedDataStore srcStore = getManager().getRootContainer().getReferenceDataStore();
        DataValue currentDstValue = srcStore.getValue(path);

        // Only copy when the target has no value yet
        if (currentDstValue == null && dstStore != null) {
            if (dstStore.isAvailable()) {
                DataValue v = dstStore.getValue(path);
                if (v != null) {
                    srcStore.setValue(v.createCopy());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing until isFinished() is true. Then onPress runs first, followed by each
     * registered callback in the order it was added.
     */
    public final synchronized void firePressListeners() {
        if (this.isFinished()) {
            this.onPress();
            if (this.listeners != null) {
                for (EditableFormComponent.Callback listener : this.listeners) {
                    listener.onCallback();
                }
            }
        }

    }

    /**
     * Null when the model has no path or there is no config source.
     */
    public DataValue getCurrentValue() {
        return this.getValueByPath(this.getComponentPath());
    }

    public DataValue getValueByPath(String path) {
        if (path == null) {
            return null;
        } else {
            ApiDataSource config = this.getConfig();
            return config != null ? config.getValue(path) : null;
        }
    }

    /**
     * Widths and heights of -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT values.
     * Special types fill the parent and get no margins. Dock mode fills the width and uses the
     * model's left and right margins. Dynamic components wrap their height. For example, a
     * non-special, non-dock model with top 12.6 and left 3.2 gets margins dpToPx(13) and
     * dpToPx(3).
     */
    public ZIndexComponentLayout.LayoutParams createLayoutParams() {
        ComponentData model = this.getModel();
        boolean isDockMode = model.isEnableDockMode();
        boolean isSpecial = ComponentType.fromGuid(this.getModel().getControlId()).special;
        int width = !isDockMode && !isSpecial ? this.getWidthPx() : -1;
        int height = !isSpecial ? (this.isDynamic() ? -2 : this.getHeightPx()) : -1;
        ZIndexComponentLayout.LayoutParams lp = new ZIndexComponentLayout.LayoutParams(width, height);
        lp.zIndex = model.getZIndex();
        float top = model.getTop();
        float left = model.getLeft();
        if (!isSpecial) {
            lp.topMargin = DensityScaler.dpToPx(Math.round(top));
            if (isDockMode) {
                lp.leftMargin = DensityScaler.dpToPx(model.getLeftMargin());
                lp.rightMargin = DensityScaler.dpToPx(model.getRightMargin());
            } else {
                lp.leftMargin = DensityScaler.dpToPx(Math.round(left));
            }
        }

        return lp;
    }

    public String getComponentPath() {
        // Gives null whenever the model has no path, whatever getPath() would return.
        return this.getModel().getPath() == null ? null : this.getPath();
    }

    @Override
    public String toString() {
        String value = this.getValueString();
        return value != null ? value + ":" + super.toString() : super.toString();
    }

    /**
     * Rounds dp before scaling. A model height of 40.4 becomes dpToPx(40), and a height of 0 falls
     * back to the default 1.0, which becomes dpToPx(1).
     */
    public int getHeightPx() {
        float height = this.getModel().getHeight();
        if (height <= 0.0F) {
            height = this.getDefaultHeight();
        }

        return DensityScaler.dpToPx(Math.round(height));
    }

    public int getWidthPx() {
        float width = this.getModel().getWidth();
        if (width <= 0.0F) {
            width = this.getDefaultWidth();
        }

        return DensityScaler.dpToPx(Math.round(width));
    }

    public String getValueString() {
        DataValue value = this.getValueByPath(this.getComponentPath());
        return value == null ? null : value.getValue();
    }

    /**
     * Drops the last path segment and strips the bracketed part from the new last segment. For
     * example, "a.b[2].c" splits into a, b[2] and c, the parent name becomes b, and the result is
     * "a.b". A path with fewer than two segments, or no path, gives "".
     */
    public String getParentName() {
        String path = this.getComponentPath();
        if (path == null) {
            return "";
        } else {
            String[] pathArray = path.split("\\.");
            if (pathArray.length < 2) {
                return "";
            } else {
                // The regex is greedy, so everything from the first "[" to the last "]" in the
                // segment is removed.
                String parentName = pathArray[pathArray.length - 2].replaceAll("\\[.+\\]", "");
                StringBuilder sb = new StringBuilder();

                for(int i = 0; i < pathArray.length - 1; ++i) {
                    if (i == pathArray.length - 2) {
                        sb.append(parentName);
                    } else {
                        sb.append(pathArray[i]);
                        sb.append(".");
                    }
                }

                return sb.toString();
            }
        }
    }

    @Override
    public String computeKey() {
        // The controller's key is the model's instance id.
        return getModel().getInstanceId();
    }
}
