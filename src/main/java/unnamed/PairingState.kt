package unnamed

/**
 * Where a pairing request stands, as PairingViewModel reports it to the pairing screens. Null in
 * the live data means nothing is going on.
 */
sealed interface PairingState {

    /** The pairing claims are on their way to the portal. */
    object Pairing : PairingState

    /** The portal refused the pairing claims. */
    class Failed : PairingState

    /** The patient is paired with the account. */
    object Succeeded : PairingState

    /** The portal could not carry out the pairing. */
    enum class Error : PairingState {
        UNABLE_TO_IDENTIFY
    }
}
