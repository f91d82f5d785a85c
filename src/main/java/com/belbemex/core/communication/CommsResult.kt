/*
 * Holds the outcome of a communication call: either a result plus the ConnectionMode it came from,
 * or the Throwable that made it fail.
 */
package com.belbemex.core.communication

sealed class CommsResult< T > {
    companion object {
        fun < T > failure( e: Throwable ): Fail< T > {
            return Fail( e )
        }

        fun < T > success( o: T, source: ConnectionMode ) : Success< T > {
            return Success( o, source )
        }
    }

    data class Success< T >( val result: T, val source: ConnectionMode ) : CommsResult< T >()

    data class Fail< T >( val e: Throwable ) : CommsResult< T >()
}
