/*
 * Contract for building menu items for a given ListenerHolder.
 */
package unnamed

interface ItemProvider {
    fun getItems(holder: ListenerHolder): List<MenuItemModel>
}
