package com.belbemex.core.ui

/**
 * The hub detail screen the app opens for a hub assembly (CoreDetailActivity with nothing added);
 * the normal, modal and click-through detail screens build on it.
 */
open class BelbemexHubActivity : CoreDetailActivity()
