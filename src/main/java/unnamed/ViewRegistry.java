/*
 * Keeps the controllers of a view tree findable and tracks when their layout passes finish.
 * Controllers are indexed by computeKey in weak sets and by debug path through weak references, so
 * the registry does not keep them alive. A tag index keyed by component path is built lazily and
 * discarded on each register or unregister. beginLayout and endLayout bracket layouts, and
 * listeners are called when none is pending or the wait passes a timeout.
 */
package unnamed;

import com.belbemex.core.controllers.containers.gridlayout.GridDependencyMap;
import com.belbemex.core.controllers.containers.gridlayout.GridRowController;
import com.belbemex.core.helpers.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ViewRegistry {
    public interface LayoutListener {
        void onLayoutComplete(ViewRegistry manager);
    }

    /**
     * Weak-keyed sets drop collected controllers; unregister removes a key whose set has emptied.
     */
    private Map<String, Set<ComponentController>> typeIndex = new HashMap<>();
    private ConcurrentHashMap<String, WeakReference<ComponentController>> idIndex = new ConcurrentHashMap<>();
    /**
     * Set while listeners run, so an endLayout triggered from a listener does not notify again.
     */
    private boolean dispatchingLayout;
    /**
     * Holds controllers between beginLayout and endLayout; weak, so one collected mid-layout stops
     * counting.
     */
    private final Set<ComponentController> pendingLayout = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));;
    /**
     * Long.MAX_VALUE means no wait is being timed; endLayout then computes a negative wait, which
     * never exceeds the timeout.
     */
    private long lastLayoutTime = Long.MAX_VALUE;
    private final Set<LayoutListener> layoutListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Needs tagIndexCache to exist, so it is only called from getTagIndex after the map is
     * created.
     */
    private void indexByType(ComponentController view, String path){
        Set<ComponentController> tagViews= tagIndexCache.get(path);
        if (tagViews == null){
            tagViews = new HashSet<>();
            tagIndexCache.put(path, tagViews);
        }

        tagViews.add(view);
    }

    /**
     * Synchronized like getTagIndex, so an invalidation cannot interleave with a rebuild.
     */
    private synchronized void clearTagIndex(){
        tagIndexCache = null;
    }

    private void notifyLayoutComplete() {
        if (dispatchingLayout) {
            return;
        }
        dispatchingLayout = true;
        Set<LayoutListener> notifyList;
        LogUtil.debug(this, "OnGlobalSetViewLayout");
        synchronized (layoutListeners) {
            // The copy lets listeners add or remove listeners while being called. A failing
            // listener is logged and the rest still run, and listeners stay registered afterwards.
            notifyList = new HashSet<>(layoutListeners);
        }

        for(LayoutListener listener : notifyList){
            try{
                listener.onLayoutComplete(this);
            }catch(Exception e){
                LogUtil.logException(this, e);
            }
        }
        dispatchingLayout = false;
    }

    /**
     * Collects siblings whose key matches. For any other sibling except self it searches that
     * sibling's descendants, and the first non-empty result is returned alone.
     */
    private Set<ComponentController> findInSiblings(ComponentController self, Collection<? extends ComponentController> siblings, String key){
        Set<ComponentController> found = new HashSet<>();
        for(ComponentController sibling : siblings){
            if (key.equals(sibling.computeKey())){
                found.add(sibling);
            } else if (sibling != self){
                Set<ComponentController> related = findRelated(sibling, key);
                if (!related.isEmpty()){
                    return related;
                }
            }
        }
        return found;
    }

    /**
     * Climbs one parent per call. A matching parent is returned alone; otherwise the siblings of
     * source are searched, and failing that the walk repeats from the parent. A missing parent
     * ends it with an empty set.
     */
    private Set<ComponentController> findInAncestors(ComponentController source, String key){

        ComponentController parent = source.getParent();
        if (parent == null){
            return new HashSet<>();
        }
        if (key.equals(parent.computeKey())){
            Set<ComponentController> parentMatch = new HashSet<>();
            parentMatch.add(parent);
            return parentMatch;
        }
        Set<ComponentController> sibs = new HashSet<>();
        // Here the siblings are only the dependency list that contains source, or none if no list
        // contains it.
        if (parent instanceof GridDependencyMap){
            HashMap<GridRowController, ArrayList<GridRowController>> depMap = ((GridDependencyMap)parent).getDependencyMap();
            Collection<ArrayList<GridRowController>> collection = depMap.values();
            ArrayList<GridRowController> depencies = new ArrayList<>();
            for (ArrayList<GridRowController> deps : collection){
                if (deps.contains(source)) {
                    depencies = deps;
                    break;
                }
            }

           sibs = findInSiblings(source, depencies, key);
            if (!sibs.isEmpty()){
                return sibs;
            }
        } else {
            Set<ComponentController> children = parent.getChildrenCopy();
            sibs = findInSiblings(source, children, key);
            if (!sibs.isEmpty()){
                return sibs;
            }
        }
        if (!sibs.isEmpty()){
            return sibs;
        }
       return findInAncestors(parent, key);
    }

    /**
     * Depth-first; true as soon as any descendant reports isNested. A null children set counts as
     * none.
     */
    private boolean hasVisibleChild(ComponentController component){
        Set<ComponentController> checkSet = component.getChildrenCopy();
        if (checkSet != null) {
            for (ComponentController checkComponent : checkSet) {
                if (checkComponent.isNested()) {
                    return true;
                }
                boolean recurseBack = hasVisibleChild(checkComponent);
                if (recurseBack) {
                    return true;
                }
            }
        }
        return false;
    }

    private BehaviourManager resourceProvider;
    private DataCalculator interactionHandler;
    private boolean debugLayout = false;
    private EditableFormComponent stateListener;
    private ComponentController focusedView;
    private DataSourceRegistry rootContainer;
    private HashMap<String, Set<ComponentController>> tagIndexCache;

    public void setResourceProvider(BehaviourManager p){
        resourceProvider = p;
    }

    public void setInteractionHandler(DataCalculator h){
        interactionHandler = h;
    }

    public void setDebugLayout(boolean state){
        debugLayout = state;
    }

    public void setStateListener(EditableFormComponent l){
        stateListener = l;
    }

    void setFocus(ComponentController f){
        focusedView = f;
        register(focusedView);
    }

    public void setRootContainer(DataSourceRegistry c){
        rootContainer = c;
    }

    void register(ComponentController component){
        idIndex.put(component.getDebugPath(), new WeakReference<ComponentController>(component));

        String key = component.computeKey();
        Set<ComponentController> registrySet = typeIndex.get(key);
        if (registrySet == null){
            registrySet = Collections.newSetFromMap(new WeakHashMap<ComponentController, Boolean>());
            typeIndex.put(key, registrySet);
        }

        registrySet.add(component);
        //invalidate the tag index
        clearTagIndex();
    }

    /**
     * With nothing pending, the listener is called once at once and not kept. Otherwise it is
     * stored and called at each later completion until removed.
     */
    public void addLayoutListener(LayoutListener l){
        if (pendingLayout.isEmpty()){
            try {
                l.onLayoutComplete(this);
            }catch(Exception e){
                LogUtil.logException(this, e);
            }
        } else {
            layoutListeners.add(l);
        }
    }

    void beginLayout(ComponentController from){
        pendingLayout.add(from);
    }

    void endLayout(ComponentController from){
        long now = System.currentTimeMillis();
        long lastWait = (now - lastLayoutTime);
        lastLayoutTime = now;
        pendingLayout.remove(from);
        if (pendingLayout.isEmpty()){
            notifyLayoutComplete();
            lastLayoutTime = Long.MAX_VALUE;
        } else {
            // With 500 paths the timeout is max(3000, 500 * 10) = 5000 ms. If more than that
            // passed since markLayoutStart or the last endLayout while others are pending, the set
            // is cleared and listeners are notified anyway.
            long timeout = Math.max(3000, idIndex.size() * 10);
            if (lastWait > timeout){
                LogUtil.error(this, "layout timeout, reset running list");
                pendingLayout.clear();
                notifyLayoutComplete();
                lastLayoutTime = Long.MAX_VALUE;
            }
        }
    }

    public Set<ComponentController> findAllByType(String key){
        Set<ComponentController> matchList = typeIndex.get(key);
        if (matchList == null){
            return new HashSet<>();
        }
        // A copy, so callers may change it without touching the index.
        return new HashSet<>(matchList);
    }

    public Set<ComponentController> findRelated(ComponentController from, String key){
        Set<ComponentController> registrySet = typeIndex.get(key);
        if (registrySet == null){
            return new HashSet<>();
        }
        Set<ComponentController> relatedList = new HashSet<>();
        for(ComponentController component : registrySet){
            // Keeps controllers with this key that lie below from.
            if (from.isAncestorOf(component)){
                relatedList.add(component);
            }
        }
        return relatedList;
    }

    public ComponentController findById(String key){
        WeakReference<ComponentController> entryRef = idIndex.get(key);
        if (entryRef == null){
            return null;
        }
        // Null when the path was never registered or its controller has been collected.
        return entryRef.get();
    }

    public Set<ComponentController> findMatching(ComponentController source, String key){
        //look generically for any type by this key first
        Set<ComponentController> ancestors = typeIndex.get(key);
        // If no controller has this key, the ancestor walk is skipped.
        if (ancestors == null){
            return new HashSet<>();
        }
        return findInAncestors(source, key);
    }

    public ComponentController findMatchingRelated(ComponentController from, String key){
        Set<ComponentController> registrySet = typeIndex.get(key);
        if (registrySet == null){
            return null;
        }
        // Returns the first registered ancestor of from with this key; when several exist, which
        // comes first depends on set iteration order.
        for(ComponentController component : registrySet){
            if (component.isAncestorOf(from)){
                return component;
            }
        }
        return null;
    }

    public BehaviourManager getResourceProvider() {
        return resourceProvider;
    }

    public DataCalculator getInteractionHandler() {
        return interactionHandler;
    }

    public synchronized Map<String, Set<ComponentController>> getTagIndex(){
        // Returns the cached map itself, not a copy; it is rebuilt only after register or
        // unregister clears it.
        if (tagIndexCache != null){
            return tagIndexCache;
        }

        tagIndexCache = new HashMap<>();

        Collection<WeakReference<ComponentController>> allViews = idIndex.values();

        for(WeakReference<ComponentController> v : allViews){
            ComponentController view = v.get();
            // Only DataComponentView controllers are tagged; collected references give null and
            // fail this check.
            if (!(view instanceof DataComponentView)){
                continue;
            }

            DataComponentView tagView = (DataComponentView)view;
            String tagValue = tagView.getComponentPath();

            indexByType(view, tagValue);
            // A path containing "[*]" is also indexed under its normalized form. A null path is
            // stored under the null key.
            if (tagValue != null && tagValue.contains("[*]")) {
                indexByType(view, PathUtil.normalizePath(tagValue));
            }
        }
        return tagIndexCache;
    }

    public EditableFormComponent getStateListener() {
        return stateListener;
    }

    public ComponentController getFocus() {
        return focusedView;
    }

    public DataSourceRegistry getRootContainer() {
        return rootContainer;
    }

    public ComponentController getTopLevel(){
        ComponentController current = getFocus();

        // Each step moves to the focused controller of the parent's manager, crossing into
        // enclosing registries. The focus must be set, or this throws.
        while (current.getParent() != null){
            current = current.getParent().getManager().getFocus();
        }
        return current;
    }

    public boolean isLayoutBlocked(){
        ComponentController top = getTopLevel();
        // Blocked when any controller below the top level is nested.
        return hasVisibleChild(top);
    }

    void unregister(ComponentController from){
        String key = from.computeKey();
        Set<ComponentController> registrySet = typeIndex.get(key);
        if (registrySet != null){
            registrySet.remove(from);
            if (registrySet.isEmpty()){
                typeIndex.remove(key);
            }
        }
        idIndex.remove(from.getDebugPath());
        // Leaving the pending set fires no listener; completion waits for the next endLayout.
        pendingLayout.remove(from);
        clearTagIndex();
    }

    public void removeLayoutListener(LayoutListener l) {
        layoutListeners.remove(l);
    }

    void markLayoutStart() {
        // Starts timing, so the next endLayout measures its wait from here.
        lastLayoutTime = System.currentTimeMillis();
    }
}
