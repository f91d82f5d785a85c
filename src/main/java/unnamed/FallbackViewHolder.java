/*
 * Subclass of AdapterBase that only passes its WidgetRun on to the superclass constructor.
 */
package unnamed;

class FallbackViewHolder extends AdapterBase {
    public FallbackViewHolder(WidgetRun widgetRun) {
        super(widgetRun);
    }
}
