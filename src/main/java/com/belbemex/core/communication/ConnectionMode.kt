/*
 * Declares two connection modes, Network and Offline, as enum constants.
 */
package com.belbemex.core.communication

enum class ConnectionMode {
    Network,
    Offline
}
