/*
 * Plain Exception subclass that carries only a message, with no cause.
 */
package unnamed

class MessageException(message: String) : Exception(message)
