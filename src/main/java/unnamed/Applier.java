/*
 * Declares producing a result from a view holder and a value.
 */
package unnamed;

public interface Applier<M,Result> {
    Result apply(BaseViewHolder<M> controller, M value);
}
