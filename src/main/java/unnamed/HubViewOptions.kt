package unnamed

/**
 * How HubViewLauncher.openHubView shows a hub: the title, whether as a dialog, and whether the
 * assembly is only kept in memory (never shown as a fragment).
 */
class HubViewOptions(val title: String?, val asDialog: Boolean, val inMemoryMode: Boolean)
