/*
 * Base for a tree of controllers, each binding a model of type M to an Android view of type V.
 * Children sit in a set ordered by key, each with a parent link, and the tree shares one
 * ViewRegistry. The root creates that registry when it renders, and addChild hands it to each
 * child. Rendering runs onPreRender, onRender and then onRestore, by default on the UI thread, and
 * reports its start and end to the registry. Saved state nests child bundles inside the parent's,
 * and navigation actions travel the tree depth first, collecting tasks on a stack that runs in
 * reverse order when no controller claims the action.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.controllers.containers.HubLayoutController;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubLayout;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class ComponentController<M, V extends View> implements View.OnAttachStateChangeListener {
    /**
     * Static switch, off here, that adds a debug log line at the start of each render.
     */
    private static boolean verboseLogging = false;

    /**
     * Bundle key under which saveState stores the bundles of all children, each under the key
     * childKey gives it.
     */
    protected static final String K_C_S = "k_c_s";
    /**
     * When true, setView tags the view with its controller and installs the long-click inspector;
     * a change affects only views set afterwards.
     */
    static private boolean debugInspect = false;

    private V view;
    private Bundle savedState;
    private ApiDataSource config;
    private M model;
	/**
	 * Created lazily by addChild and ordered by getKey. A child whose key equals one already
	 * present is not added to the set.
	 */
	private ConcurrentSkipListSet<ComponentController> children;
    private ComponentController parent;
    private String path;
    /**
     * Set by getPath after the first computation so later calls reuse path; refreshPath recomputes
     * path without clearing this flag.
     */
    private boolean pathResolved;
    private ViewRegistry manager;
    /**
     * pending is true from the start of renderView until finishRender, and refresh is ignored
     * while it is set; finished becomes true when finishRender runs.
     */
    private boolean pending;
    private boolean finished;

    public enum NavigationAction {
        BACK,
        DRAWER,
        MENU,
        EDIT,
        NAVIGATION,
        SORT,
        URL
    }

    public abstract String computeKey();
    public String getKey() {
        return computeKey();
    }

    public ApiDataSource getConfig() { return config; }
    public M getModel() { return model; }

    /**
     * For a key "x" this gives "_k_" followed by the decimal hash code of "x", so the entry name
     * stays the same across saves as long as the key does.
     */
    private static String childKey(ComponentController child) {
        return "_k_" + child.getKey().hashCode();
    }

    public ComponentController getParent() {
        return parent;
    }

    /**
     * Walks up to the root, and only the root picks a layout. In a portal activity it is the
     * activity's popup layout; otherwise it is a new FrameLayout, logged as an error and not
     * attached to any window.
     */
    protected FrameLayout getPopupBase() {
        CoreBaseActivity activity = getActivity();
        ComponentController controller = getParent();
        if (controller != null) {
            return controller.getPopupBase();
        }
        View res = null;
        if (activity instanceof CorePortalBaseActivity) {
            LogUtil.warn(this, "use activity popup base");
            res = ((CorePortalBaseActivity) activity).getPopupBaseLayout();
        } else {
            LogUtil.error(this, "flPopupBase not found");
            res = new FrameLayout(activity);
        }
        return (FrameLayout) res;
    }

    /**
     * Returns this node's own bundle if set. Otherwise it looks in the parent's saved state, under
     * K_C_S and then under this node's childKey, and caches what it finds. It returns null when no
     * ancestor holds state for this node.
     */
    protected Bundle getSavedState() {
        if (savedState != null) {
            return savedState;
        }
        ComponentController parent = this.parent;
        if (parent != null) {
            Bundle bundle = parent.getSavedState();
            if (bundle != null) {
                bundle = bundle.getBundle(K_C_S);
                if (bundle != null) {
                    return savedState = bundle.getBundle(childKey(this));
                }
            }
        }
        return null;
    }

    public ViewRegistry getManager() {
        return manager;
    }

    public V getView() {
        return view;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @Override
    public void onViewAttachedToWindow(View v) {}

    @Override
    public void onViewDetachedFromWindow(View v) {}

    /**
     * Depth first. This node's task, if any, is pushed before the node is asked to handle the
     * action, so a node that declines still leaves its task on the stack. Children are walked over
     * a copy, so a handler that adds or removes children does not disturb the loop, and the first
     * true ends the whole walk.
     */
    private boolean dispatchAction(ComponentController of, NavigationAction action, Stack<Runnable> stack) {
        Runnable task = createActionTask(action);
        if (task != null) {
            stack.push(task);
        }
        if (handleAction(of, action, stack)) return true;
        if (children == null) return false;
        for (ComponentController c: new ArrayList<>(children)) {
            if (c.dispatchAction(of, action, stack)) return true;
        }
        return false;
    }

    /**
     * Hook for subclasses: a non-null task is pushed on the stack as the action passes this node.
     */
    protected Runnable createActionTask(NavigationAction action) {
        return null;
    }

    /**
     * Hook for subclasses. When it returns true, dispatchEvent runs none of the stacked tasks; the
     * stack is passed in so the handler can use them.
     */
    protected boolean handleAction(ComponentController of, NavigationAction action, Stack<Runnable> stack) {
        return false;
    }

    /**
     * Clears pending first so renderView(true) is never skipped. With fullPull, the children's
     * state is saved, the children are detached and the node is rendered again from that state. An
     * empty bundle leaves the current savedState in place.
     */
    public void reload(boolean fullPull) {
        pending = false;
        if (fullPull) {
            Bundle bundle = new Bundle();
            saveState(bundle);
            detachChildren();
            if (bundle.isEmpty()) {
                renderView(true);
            } else {
                setSavedState(bundle);
                renderView(true);
            }
        } else {
            renderView(true);
        }
    }

    /**
     * Recomputes this node's path first and then each descendant's, because every child builds on
     * its parent's freshly set path.
     */
    public void refreshPath() {
        updatePath();
        Collection<ComponentController> collection = children;
        if (collection != null) {
            for (ComponentController c: collection) {
                c.refreshPath();
            }
        }
    }

    /**
     * The base version returns false at the root, so the result is true only when an ancestor's
     * override says so.
     */
    public boolean isNested() {
        ComponentController parent = this.parent;
        return parent != null && parent.isNested();
    }

    public boolean isFinished() {
        return finished;
    }

    public static void setDebugInspect(boolean debugInspect) {
        ComponentController.debugInspect = debugInspect;
    }

    public boolean isVisible() {
        V v = getView();
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Only children write here: each child saves into its own bundle, empty bundles are dropped,
     * and the rest go under K_C_S keyed by childKey. A node with no children, or none with state,
     * leaves bundle untouched.
     */
    public void saveState(Bundle bundle) {
        if (children != null) {
            Bundle data = new Bundle();
            for (ComponentController child: children) {
                Bundle b = new Bundle();
                child.saveState(b);
                if (!b.isEmpty()) {
                    data.putBundle(childKey(child), b);
                }
            }
            if (!data.isEmpty()) {
                bundle.putBundle(K_C_S, data);
            }
        }
    }

    public interface StateListener {
        public void onResult(ComponentController c, ValidationOutcome value);
    }

    protected ValidationOutcome validateView(V view) {
        return ValidationOutcome.CORRECT;
    }

    /**
     * Removes each child from the set, unregisters it from the shared registry and then empties
     * its own subtree the same way.
     */
    public void detachChildren() {
        if (children == null) return;
        for (Iterator<ComponentController> it = children.iterator(); it.hasNext();) {
            ComponentController child = it.next();
            it.remove();
            getManager().unregister(child);
            child.detachChildren();
        }
    }

    /**
     * The controller is unregistered even when this node has no child set.
     */
    public void removeChild(ComponentController controller) {
        if (children != null) {
            children.remove(controller);
            controller.detachChildren();
        }
        getManager().unregister(controller);
    }

    /**
     * A call without scheduling is dropped while a render is pending. A root, or a node without a
     * registry, gets a new ViewRegistry and takes focus in it before beginLayout is reported.
     */
    private void renderView(final boolean allowRenderScheduling) {
        if (pending && !allowRenderScheduling) return;
        pending = true;
        finished = false;
        if (manager == null || isRootNode()) {
            registerWithManager();
        }
        attachToManager();
        final Runnable render = new Runnable() {
            @Override
            public void run() {
                try {
                    if (verboseLogging) {
                        LogUtil.debug(this,"onSetViewLayout: " + ComponentController.this.toString());
                    }
                    // Looked up when the task runs, not when it is posted.
                    Bundle bundle = getSavedState();
                    onPreRender(bundle, allowRenderScheduling);
                    onRender(bundle, allowRenderScheduling);
                } catch (Exception ex) {
                    LogUtil.logException(this, ex);
                }
                // When skipped, pending stays true until finishLoad calls finishRender.
                if (!shouldSkipRender()) {
                    finishRender(allowRenderScheduling);
                } else {
                    getManager().markLayoutStart();
                }
            }
        };
        // runOnUiThread runs the task at once when already on the UI thread and posts it from any
        // other thread.
        if (isAsyncRender()) {
            runOnUi(render);
        } else {
            render.run();
        }
    }

    protected boolean shouldSkipRender() {
        return false;
    }

    protected boolean isAsyncRender() {
        return true;
    }

    protected void runOnUi(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Runs onRestore the same way as the render, with the savedState field rather than the bundle
     * passed to onRender. When the task is posted from a non-UI thread, finished, pending and
     * endLayout change before onRestore runs.
     */
    private void finishRender(boolean allowRenderScheduling) {
        Runnable restore = new Runnable() {
            @Override
            public void run() {
                try {
                    onRestore(savedState, allowRenderScheduling);
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                }
            }
        };
        if (isAsyncRender()) {
            runOnUi(restore);
        } else {
            restore.run();
        }
        finished = true;
        pending = false;
        getManager().endLayout(this);
    }

    /**
     * Root nodes ignore the parent's path. Parent path "a" and segment "b" give "a.b", and a null
     * segment keeps "a". A root with segment "r" gets "r", and with no segment and no parent path
     * the result is null.
     */
    private void updatePath() {
        path = null;
        if (!isRootNode()) {
            if (parent != null) {
                String parentPath = parent.getPath();
                if (parentPath != null) {
                    path = parentPath;
                }
            }
        }
        String section = getPathSegment();
        if (section != null) {
            if (path == null) {
                path = section;
            } else {
                path += "." + section;
            }
        }
    }

    /**
     * Subclasses return their part of the dotted path; null adds nothing.
     */
    protected String getPathSegment() {
        return null;
    }

    /**
     * Returning true makes this node start a new registry on each render and begin a fresh path.
     */
    protected boolean isRootNode() {
        return false;
    }

    protected void onPreRender(Bundle savedState, boolean allowRenderScheduling) {}
    protected abstract void onRender(Bundle savedState, boolean allowRenderScheduling);
    protected void onRestore(Bundle savedState, boolean allowRenderScheduling) {}

    /**
     * Calls onDestroy2 on this node first, then on the subtree depth first; the nodes stay in the
     * tree.
     */
    public void destroyTree() {
        onDestroy2();
        if (children != null) {
            for (ComponentController controller: children) {
                controller.destroyTree();
            }
        }
    }

    /**
     * An invisible node reports CORRECT without checking its subtree. Otherwise the result is the
     * most severe of this view's outcome and those of all children, each computed the same way.
     */
    public ValidationOutcome getValidationState() {
        V view = getView();
        ValidationOutcome res;
        if (isVisible()) {
            res = validateView(view);
            Collection<ComponentController> controllers = children;
            if (controllers != null) {
                for (ComponentController child: controllers) {
                    ValidationOutcome extra = child.getValidationState();
                    if (extra.isMoreSevereThan(res)) {
                        res = extra;
                    }
                }
            }
        } else {
            res = ValidationOutcome.CORRECT;
        }
        return res;
    }

    protected void onDestroy2() {}

    /**
     * Dropped while a render is already pending.
     */
    public final void refresh() {
        renderView(false);
    }

    /**
     * Completes the step renderView leaves out when shouldSkipRender returns true: onRestore, the
     * flags and endLayout.
     */
    protected final void finishLoad() {
        finishRender(false);
    }

    /**
     * Starts from child's parent, so a node is not its own ancestor.
     */
    public boolean isAncestorOf(ComponentController child) {
        ComponentController current = child.getParent();
        while(current != null) {
            if (current == this) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    protected void attachToManager() {
        getManager().beginLayout(this);
    }

    /**
     * successTask is pushed first, so it is the last task to run. The walk starts at the
     * registry's top-level controller, not at this node. If nothing claims the action, every
     * stacked task runs, latest pushed first.
     */
    public boolean dispatchEvent(NavigationAction action, Runnable successTask) {
        Stack<Runnable> stack = new Stack<>();
        stack.push(successTask);

        ViewRegistry manager = getManager();
        ComponentController controller = manager.getTopLevel();
        boolean res = controller.dispatchAction(controller, action, stack);
        if (!res) {
            while (!stack.isEmpty()) {
                stack.pop().run();
            }
        }
        return res;
    }

    /**
     * Offers the action to this node's children and, if none claims it, to the nodes after this
     * one through bubbleAction.
     */
    protected void dispatchToChildren(ComponentController of, NavigationAction action, Stack<Runnable> actions) {
        if (children != null) {
            for (ComponentController child: new ArrayList<>(children)) {
                if (child.dispatchAction(of, action, actions)) return;
            }
        }
        bubbleAction(of, action, actions);
    }

    /**
     * Always applied through runOnUi; a hidden view uses GONE and takes no layout space.
     */
    public void setVisible(final boolean visible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    getView().setVisibility(View.VISIBLE);
                } else {
                    getView().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each node resets before its children, and children are detached only after their own
     * subtrees were reset.
     */
    public void resetTree(boolean cleanState) {
        onReset(cleanState);
        if (cleanState) {
            clearSavedState();
			getManager().setDebugLayout(true);
        }
        if (children != null) {
            for (ComponentController controller: children) {
                controller.resetTree(cleanState);
            }
        }
        detachChildren();
    }

    protected void onReset(boolean cleanState) {}

    /**
     * Keys joined from the root down, for keys root, list and row giving "root->list->row".
     */
    public String getDebugPath() {
        ComponentController parent = getParent();
        return (parent == null ? "" : (parent.getDebugPath() + "->")) + getKey();
    }

    public String getPath() {
        if (!pathResolved) {
            updatePath();
            pathResolved = true;
        }
        return path;
    }

    /**
     * tailSet(this) holds this node and the siblings whose keys sort after it; this node is
     * removed so only the later ones are offered. At the root, or when the action came from this
     * node, every stacked task runs in reverse push order.
     */
    private void bubbleAction(ComponentController of, NavigationAction action, Stack<Runnable> stack) {
        ComponentController parent = this.parent;
        if (parent != null && of != this) {
            // offer the action to the siblings that follow this one, then to the parent chain
            NavigableSet<ComponentController> children = parent.children.tailSet(this);
            ArrayList<ComponentController> peers = new ArrayList<>(children);
            peers.remove(this);
            for (ComponentController c: peers) {
                if (c.dispatchAction(of, action, stack)) return;
            }
            if (parent.handleAction(of, action, stack)) return;
            parent.bubbleAction(of, action, stack);
        } else {
            while(!stack.isEmpty()) {
                stack.pop().run();
            }
        }
    }

    /**
     * Needs a view. It falls back to the application's current activity when the view's context is
     * not a CoreBaseActivity.
     */
    public CoreBaseActivity getActivity() {
        Context context = getView().getContext();
        return context instanceof CoreBaseActivity ? (CoreBaseActivity) context : CoreApplication.getCurrentActivity();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getPath();
    }

    /**
     * A copy of the set, so later additions or removals of children do not show in it; null when
     * no child was ever added.
     */
    public Set<ComponentController> getChildrenCopy() {
        return children == null ? null : children.clone();
    }

    public void setConfig(ApiDataSource config) {
        this.config = config;
    }

    public void setModel(M model) {
        this.model = model;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * The child takes the parent's manager, so the parent must have one, which it gets by
     * rendering. The comparator reads getKey, so a key must not change while its node is in the
     * set.
     */
    public synchronized void addChild(ComponentController child) {
        if (children == null) {
            children = new ConcurrentSkipListSet<>(new Comparator<ComponentController>() {
                @Override
                public int compare(ComponentController o1, ComponentController o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
        }
        children.add(child);
        child.parent = this;
        // Cleared so getSavedState looks the child's state up again in this node's bundle under
        // the child's key.
        child.savedState = null;
        child.manager = manager;
        manager.register(child);
    }

    /**
     * Registers this controller for the view's attach and detach events.
     */
    public void setView(V view) {
        this.view = view;
        view.addOnAttachStateChangeListener(this);
        if (debugInspect) {
            view.setTag(this);
            view.setLongClickable(true);
            view.setOnLongClickListener(LongClickInspector.inspectListener);
        }
    }

    /**
     * Clears the cached bundle and removes this node's entry from the parent's child bundles, so a
     * later getSavedState here finds nothing.
     */
    public void clearSavedState() {
        savedState = null;
        ComponentController parent = this.parent;
        if (parent != null) {
            Bundle parentState = parent.getSavedState();
            if (parentState != null) {
                parentState = parentState.getBundle(K_C_S);
                if (parentState != null) {
                    parentState.remove(childKey(this));
                }
            }
        }
    }

    /**
     * Each call makes a new registry, so a root replaces its registry on every render.
     */
    private void registerWithManager() {
        manager = new ViewRegistry();
        manager.setFocus(this);
    }

    private static class LongClickInspector {
        static final View.OnLongClickListener inspectListener = new View.OnLongClickListener() {
            // Clears an ImageView's picture, then pulses the background red from transparent to
            // opaque and back over two seconds, four times in all.
            private void flashView(final View tag) {
                if (tag instanceof ImageView) {
                    ((ImageView) tag).setImageDrawable(null);
                }
                tag.getBackground();
                ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 255f, 0f);
                colorAnimation.setRepeatMode(ValueAnimator.RESTART);
                colorAnimation.setDuration(2000);
                colorAnimation.setRepeatCount(3);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        tag.setBackgroundColor(Color.argb(((Float) animator.getAnimatedValue()).intValue(), 255, 0, 0));
                    }
                });
                colorAnimation.start();
            }

            // -2 and -1 are the Android values of WRAP_CONTENT and MATCH_PARENT; any other value
            // is shown as pixels.
            private String formatSize(int h) {
                return h == -2 ? "wrap_content" : h == -1 ? "match_parent" : h + "px";
            }

            @SuppressLint("DefaultLocale")
            @Override
            public boolean onLongClick(View v) {
                // The view's tag must be its controller, which setView sets only when
                // debugInspect is on.
                ComponentController tag = (ComponentController) v.getTag();
                Object taggedModel = tag.model;
                flashView(v);

                String component = "";
                String componentType = v.getClass().getSimpleName();
                String id = "";
                // Name and ID come from a ComponentData model, or otherwise from the assembly of a
                // HubLayoutController; a HubLayout model also appends its name to the ID.
                if (taggedModel != null) {
                    if (taggedModel instanceof ComponentData) {
					    ComponentData data = (ComponentData) taggedModel;
                        id = data.getControlId();
                        component = data.getComponentName();
					} else if (tag instanceof HubLayoutController) {
                        HubAssembly assembly = ((HubLayoutController) tag).getAssembly();
                        id = assembly.getHubSchemaId();
                        component = String.format("%s ( %d x %d )", assembly.getHubName(), assembly.getWidth(), assembly.getHeight());
                    }
				    if (taggedModel instanceof HubLayout) {
                        id += ": " + ((HubLayout) taggedModel).getName();
                    }
                }
                // The measured size is shown in dp, and the layout size as raw values.
                int h = DensityScaler.pxToDp(v.getHeight());
                int w = DensityScaler.pxToDp(v.getWidth());
                String lh = formatSize(v.getLayoutParams().height);
                String lw = formatSize(v.getLayoutParams().width);
                String parent = v.getParent() == null ? "null" : v.getParent().getClass().getSimpleName();

                String path = tag.getPath();
                String message = String.format("Class: %s;\nID: %s;\nName: %s;\nh:%ddp, w:%ddp; lh:%s, lw:%s;\nparent: %s\npath: %s", componentType, id, component, h, w, lh, lw, parent, path);
                PopupHelper.showText(v, message);
                LogUtil.debug(v, message);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        };
    }
}
