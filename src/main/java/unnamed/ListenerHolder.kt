/*
 * Contract for implementations that accept a ParamBinder via bind and report a String name.
 */
package unnamed

interface ListenerHolder {
    fun bind(binder: ParamBinder)

    fun name(): String
}
