package unnamed;

/**
 * Something done with a list entry and the row that shows it.
 */
public interface ItemAction<T extends AdapterItem, R> {

    R apply(BaseViewHolder<T> viewHolder, T item);
}
