package unnamed;

/**
 * An entry of a list that a SimpleListAdapter shows; subclasses carry the entry's data.
 */
public abstract class AdapterItem {
}
